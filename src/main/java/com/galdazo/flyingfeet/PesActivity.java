/*
 * A numeric keypad screen where the user types a weight and hands it back to the activity that
 * started it. onCreate shows the table, dining room and order id of the Tiquet passed in, then
 * botonera attaches one shared click listener to the keypad keys. That listener edits the text in
 * the calculator field and turns the action keys on or off. The four flags given to botonera
 * decide which action keys can ever be enabled, and the fields multiplicador and multi carry a
 * pending "a x b" entry from one click to the next. The weight key parses the field, rounds it to
 * three decimals and returns it under "pes" with RESULT_OK; the other action keys store a parsed
 * value in a field and reset the keypad through clear.
 */
package com.galdazo.flyingfeet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.Scaler;
import com.galdazo.flyingfeet.model.Menjador;
import com.galdazo.flyingfeet.model.Taula;
import com.galdazo.flyingfeet.model.TaulaDAO;
import com.galdazo.flyingfeet.model.Tiquet;

import java.math.BigDecimal;

/**
 * Keypad state lives in plain fields, so every branch of the listener and clear read and write the
 * same values between clicks.
 */
public class PesActivity extends Activity{

	/**
	 * Differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can tell it apart
	 * from both; the only setResult call here passes RESULT_OK.
	 */
	public static final int RESULT_ESBORRAT = -2;
	
	/**
	 * Order taken from the launching intent; only its table id and its own id are read.
	 */
	private Tiquet tiquet;
	private Taula taula;
	
	private TextView tvNomTaula;
	private TextView tvNomMenjador;
	private TextView tvIdComanda;
	
	/**
	 * Typed weight as text and as a value; the value is what the weight key rounds and returns.
	 */
	String quantitatString;	
	BigDecimal quantitat;
	
	boolean multiplicador = false;  // variable que ens indica que aviat hi haura preu per ser multiplicat
	boolean multi = false;          // variable que s'activa al multiplicar, si es premut el = el numero es posa a "0" si no
	
	/**
	 * Integer part of the first factor, parsed when X is pressed; clear drops the text and sets
	 * the value back to 0.
	 */
	String numPrimerString;
	Integer numPrimer;
	
	/**
	 * Integer part typed before a comma, read when the dish or chair key parses the display.
	 */
	String articleString;
	
	/**
	 * Price and discount are parsed with the comma swapped for a dot, since BigDecimal only
	 * accepts a dot as the decimal separator.
	 */
	String preuString;
	BigDecimal preu;
	
	String dteString;
	BigDecimal dte;

	/**
	 * The listener clamps the dish number to 1..9 and the chair number to 1..99; text that fails
	 * to parse becomes 1.
	 */
	Integer plat;
	Integer cadira;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pes);
		
		// Runs after setContentView because botonera finds its keys in this layout. With all four
		// flags false, the minus, multiply, price, discount and chair keys are never enabled, so
		// the digits enable only the weight key.
		botonera( false, false, false , false); // parametre 1 s'activa si boto restar, parametre 2 s'activa si preu, parametre 3 s'activa si boto dte
				
		Scaler.scaleLayout(getApplicationContext(), findViewById(R.id.pes_llMain), false);
		
		// The launching intent must carry a serialized Tiquet under "tiquet", because its table id
		// is read on the next lines.
		tiquet = (Tiquet) getIntent().getSerializableExtra("tiquet");
		
		// Looks up the order's table; if none is found, the table and dining room labels keep
		// their layout text.
		TaulaDAO dao = new TaulaDAO();
		taula = dao.find(tiquet.getIdTaula());
		
		tvNomTaula = (TextView) findViewById (R.id.pes_tvNomTaula);
		tvNomMenjador = (TextView) findViewById (R.id.pes_tvNomMenjador);
		tvIdComanda = (TextView) findViewById(R.id.pes_tvIdComanda);
		
		if (taula != null){
			tvNomTaula.setText(taula.getDescripcio());
			Menjador menjador = taula.getMenjador();
			if (menjador != null){
				tvNomMenjador.setText(menjador.getNom());
			}
		}
		
		if (tiquet != null){
			tvIdComanda.setText(tiquet.getId().toString());
		}	
		
	}
	
	//Metodo principal de la teclat, el que te toda la logica implementada 
	protected void botonera(final boolean botoResta, final boolean botoPreu, final boolean botoDte, final boolean botoCadira) {

		// Keys are looked up here and the flags are captured by the listener below, so they stay
		// fixed for the keys it is attached to.
		Button button0 = (Button) findViewById(R.id.dialog_teclat_boto0);
		Button button1 = (Button) findViewById(R.id.dialog_teclat_boto1);
		Button button2 = (Button) findViewById(R.id.dialog_teclat_boto2);
		Button button3 = (Button) findViewById(R.id.dialog_teclat_boto3);
		Button button4 = (Button) findViewById(R.id.dialog_teclat_boto4);
		Button button5 = (Button) findViewById(R.id.dialog_teclat_boto5);
		Button button6 = (Button) findViewById(R.id.dialog_teclat_boto6);
		Button button7 = (Button) findViewById(R.id.dialog_teclat_boto7);
		Button button8 = (Button) findViewById(R.id.dialog_teclat_boto8);
		Button button9 = (Button) findViewById(R.id.dialog_teclat_boto9);
		Button buttonComa = (Button) findViewById(R.id.dialog_teclat_botoComa);
		Button buttonC = (Button)findViewById(R.id.dialog_teclat_botoBorrar);
		Button buttonResta = (Button)findViewById(R.id.dialog_teclat_botoRestar);
		Button buttonMulti = (Button)findViewById(R.id.dialog_teclat_botoMultiplicar);
		Button buttonDte = (Button)findViewById(R.id.dialog_teclat_boto_dte);
		Button buttonPlat = (Button)findViewById(R.id.dialog_teclat_botoPlat);
		Button buttonQuantitat = (Button)findViewById(R.id.dialog_teclat_botoQuantitat);
		Button buttonPreu = (Button)findViewById(R.id.dialog_teclat_botoPreu);		
		Button buttonCadira = (Button)findViewById(R.id.dialog_teclat_botoCadira);
		
		//Els botons de sota (desactivats):
		Button buttonB1 = (Button)findViewById(R.id.dialog_teclat_B1);
		Button buttonB2 = (Button)findViewById(R.id.dialog_teclat_B2);
		Button buttonB3 = (Button)findViewById(R.id.dialog_teclat_B4);
		
		// Empty label used to blank the action keys until a typed value gives them a meaning.
		String codeSuccess = "";
		
		//Es dibuixa la botonera
			buttonDte.setEnabled(false);
			buttonDte.setText(codeSuccess);
			// The grey 196,196,196 text goes with setEnabled(false) to show a disabled key; white
			// is used when a key is switched on.
			buttonDte.setTextColor(Color.rgb(196,196,196));
		
			buttonPlat.setEnabled(false);
			buttonPlat.setText(codeSuccess);
			buttonPlat.setTextColor(Color.rgb(196,196,196));
			
			buttonMulti.setEnabled(false);	
			buttonMulti.setText(codeSuccess);
			buttonMulti.setTextColor(Color.rgb(196,196,196));
			
			buttonQuantitat.setEnabled(false);
			// The weight key keeps its R.string.pes label and is the one key that returns a
			// result.
			buttonQuantitat.setText(R.string.pes);
			buttonQuantitat.setTextColor(Color.rgb(196,196,196));
			
			buttonPreu.setEnabled(false);
			buttonPreu.setText(codeSuccess);
			buttonPreu.setTextColor(Color.rgb(196,196,196));
			
			buttonResta.setEnabled(false);
			buttonResta.setText(codeSuccess);
			buttonResta.setTextColor(Color.rgb(196,196,196));
			
			// The chair label is blanked only when chairs are not in use; clear later puts
			// R.string.cadira on it when they are.
			if (!botoCadira){
				buttonCadira.setText(codeSuccess);
			}
			buttonCadira.setEnabled(false);
			buttonCadira.setTextColor(Color.rgb(196,196,196));
			
		//Els botons de sota (desactivats):
			buttonB1.setEnabled(false);
			// The three bottom keys are only disabled; this method gives them no listener.
			buttonB1.setTextColor(Color.rgb(196,196,196));
			buttonB2.setEnabled(false);
			buttonB2.setTextColor(Color.rgb(196,196,196));
			buttonB3.setEnabled(false);
			buttonB3.setTextColor(Color.rgb(196,196,196));
			
			View.OnClickListener ocl;
			ocl = new View.OnClickListener() {
						
				// Digit, zero, comma, C, minus and X are recognised by the key's label. The dish,
				// chair, weight, price and discount keys are recognised by id, since their labels
				// are blank or change (the dish key becomes "=" after X).
				public void onClick(View v) {
					
					// The cast works because Button extends TextView; the label is read fresh on
					// each click.
					TextView n = (TextView) v;
					String num = n.getText().toString();
					int id = n.getId();
		
					// A zero only enables the discount key here; the zero itself is handled
					// further down, because "0" sorts below "1" and falls outside the digit range.
					if (num.equals("0") && (botoDte == true)){
						buttonDte.setEnabled(true);
						buttonDte.setTextColor(Color.WHITE);
					}
				
					// The range test compares strings, so any label that sorts between "1" and "9"
					// counts as a digit; "," and "-" sort below "1" and "C", "X" and "=" sort
					// above "9", so each reaches its own branch.
					if ( (num.compareTo("1") >= 0) && (num.compareTo("9") <= 0 )){   // es un numero entre "1" i "9"
						
						if(botoDte == true){
							buttonDte.setEnabled(true);
							buttonDte.setTextColor(Color.WHITE);
						}
						
						// The dish key is kept disabled while typing even though its text turns
						// white.
						buttonPlat.setEnabled(false);
						buttonPlat.setTextColor(Color.WHITE);
						if ((botoPreu == true) && !multiplicador){
							buttonMulti.setEnabled(true);
							buttonMulti.setTextColor(Color.WHITE);
						}
						if (botoCadira == true){
							buttonCadira.setEnabled(true);
							buttonCadira.setTextColor(Color.WHITE);
						}
						// This is the only place the weight key becomes enabled, on a digit from 1
						// to 9; clear disables it again.
						buttonQuantitat.setEnabled(true);
						buttonQuantitat.setTextColor(Color.WHITE);
						if (botoPreu == true){
							buttonPreu.setEnabled(true);
							buttonPreu.setTextColor(Color.WHITE);
						}
						if (botoResta == true){
							buttonResta.setEnabled(true);
							buttonResta.setTextColor(Color.WHITE);
						}
						
						// The field is looked up on every click rather than held in a field.
						EditText calculadoraEditText = (EditText)findViewById(R.id.dialog_teclat_etPantallaCalc);						
						String calculadoraEditTextString="0"; 
						
						// Plain entry: a lone "0" is replaced by the digit and anything else gets
						// the digit appended. For example "0" then 5 gives "5", then 3 gives "53",
						// and "0," then 5 gives "0,5".
						if (!multiplicador){
							calculadoraEditTextString = calculadoraEditText.getText().toString();
							if (calculadoraEditTextString.equalsIgnoreCase("0")){
								calculadoraEditTextString = num;
							} else
								calculadoraEditTextString += num;
						
							calculadoraEditText.setText(calculadoraEditTextString);
							calculadoraEditText.invalidate();
								
						}
						// Si multiplicador = true
						else{
							calculadoraEditTextString = calculadoraEditText.getText().toString();
							// Si ja s'havia premut la "x"
							if (calculadoraEditTextString.indexOf("x") > 0) {
								// Once an "x" is present the second factor is being typed, so the
								// discount, weight and price keys are switched off again; the cut
								// string is used only by the multi branch.
								calculadoraEditTextString = calculadoraEditTextString.split("x")[0];
								
								buttonDte.setEnabled(false);
								buttonDte.setTextColor(Color.rgb(196,196,196));
								buttonQuantitat.setEnabled(false);
								buttonQuantitat.setTextColor(Color.rgb(196,196,196));
								buttonPreu.setEnabled(false);
								buttonPreu.setTextColor(Color.rgb(196,196,196));
								
							}
							
							//multi : cert quan al sub-menu multiplicador, no primer numero 
							if (multi){
								// multi is true only right after X. The first digit rebuilds "a x
								// b" from the first factor, so "3x" plus 5 gives "3x5", and a
								// first factor of "0" leaves just the digit. multi is then
								// cleared, so later digits take the branch below and simply
								// append, giving "3x56".
								buttonPlat.setEnabled(false);
								if (botoCadira == true){
									buttonCadira.setEnabled(true);
								}
								
								if (calculadoraEditTextString.equalsIgnoreCase("0")){
									calculadoraEditTextString = num;
									multi = false;					 // volem introduir el segon num
								} else{
									calculadoraEditTextString += ("x" + num);
									multi = false;					 // no volem entrar mes de 2 nums
								}
								
								calculadoraEditText.setText(calculadoraEditTextString);
								calculadoraEditText.invalidate();
								
							} else{   // si no estem ficant el segon numero
								calculadoraEditTextString = calculadoraEditText.getText().toString();
								if (calculadoraEditTextString.equalsIgnoreCase("0")){
									calculadoraEditTextString = num;
								} else
									calculadoraEditTextString += num;
								calculadoraEditText.setText(calculadoraEditTextString);
								calculadoraEditText.invalidate();
							}
						}
					} else if (num.equals("0")){  //si el caracter es 0
							
							EditText calculadoraEditText = (EditText)findViewById(R.id.dialog_teclat_etPantallaCalc);						
							String calculadoraEditTextString = calculadoraEditText.getText().toString(); 
							
							// A zero is appended unless the display is exactly "0", so leading
							// zeros never pile up: "0" stays "0" and "12" becomes "120".
							if (!calculadoraEditTextString.equalsIgnoreCase("0")){
								calculadoraEditTextString += "0";
								calculadoraEditText.setText(calculadoraEditTextString);
								calculadoraEditText.invalidate();
							} else {
								calculadoraEditText.setText(calculadoraEditTextString);
								calculadoraEditText.invalidate();
							}
						} else if (num.equals(",")){  //si el caracter es coma
							EditText calculadoraEditText = (EditText)findViewById(R.id.dialog_teclat_etPantallaCalc);						
							String calculadoraEditTextString = calculadoraEditText.getText().toString(); 							
							// A comma is added at most once: "0" becomes "0,", "12" becomes "12,",
							// "12,5" stays the same and an empty display stays empty.
							if (calculadoraEditTextString.equalsIgnoreCase("0")){
								calculadoraEditTextString += ",";
							} else if (calculadoraEditTextString.equalsIgnoreCase("")){
								calculadoraEditTextString = "";
							} else if (calculadoraEditTextString.indexOf(",") == -1){
								calculadoraEditTextString += ",";
							}
						
							calculadoraEditText.setText(calculadoraEditTextString);
							calculadoraEditText.invalidate();
						} else if (num.equals("C")){  //si el caracter es borrar
								// C resets the display and the multiplication state; the chair
								// flag is passed so clear can restore the chair label.
								clear(botoCadira);
						} else if (num.equals("-")){  //si el caracter es menys
							EditText calculadoraEditText = (EditText)findViewById(R.id.dialog_teclat_etPantallaCalc);						
							String calculadoraEditTextString = calculadoraEditText.getText().toString(); 							
							// Minus toggles a sign: "12" becomes "-12", and pressing again removes
							// every "-" to give "12".
							if (calculadoraEditTextString.indexOf("-") == -1){
								calculadoraEditTextString = "-" + calculadoraEditTextString;
							} else{
								calculadoraEditTextString = calculadoraEditTextString.replace("-","");
							}
							calculadoraEditText.setText(calculadoraEditTextString);
							calculadoraEditText.invalidate();
						} else if (num.equals("X")){  //si el caracter es multiplicar
							
							EditText calculadoraEditText = (EditText)findViewById(R.id.dialog_teclat_etPantallaCalc);						
							String calculadoraEditTextString = calculadoraEditText.getText().toString(); 
								
								// X switches every action key off and relabels the dish key "="
								// but leaves it disabled while the second factor is typed.
								buttonDte.setEnabled(false);
								buttonDte.setTextColor(Color.rgb(196,196,196));
								buttonPlat.setText("=");
								buttonPlat.setEnabled(false);
								buttonPlat.setTextColor(Color.rgb(196,196,196));
								buttonCadira.setEnabled(false);
								buttonCadira.setTextColor(Color.rgb(196,196,196));
								buttonQuantitat.setEnabled(false);
								buttonQuantitat.setTextColor(Color.rgb(196,196,196));
								buttonPreu.setEnabled(false);
								buttonPreu.setTextColor(Color.rgb(196,196,196));
								buttonMulti.setEnabled(false);
								buttonMulti.setTextColor(Color.rgb(196,196,196));
								
								
								// cas en que tinguessim pes decimal
								if (calculadoraEditTextString.indexOf(",") > 0){
									// Only the integer part of the first factor is kept, so "12,5"
									// gives 12; text that does not parse, such as "-", gives 0.
									String[] trosos = calculadoraEditTextString.split(",");
									numPrimerString = trosos[0];
									
									try {
										numPrimer = Integer.parseInt(numPrimerString);
									} catch (Exception e) {
										numPrimer = 0;
									}
								} else{  // sense decimals
									try {
										numPrimer = Integer.parseInt(calculadoraEditTextString);
									} catch (Exception e) {
										numPrimer = 0;
									}
								}
								
								// The "x" is appended only once, and multi and multiplicador are
								// set only along with it, so a second X leaves the state
								// unchanged; "12,5" becomes "12,5x".
								if (calculadoraEditTextString.indexOf("x") == -1){
									calculadoraEditTextString += "x";
									multi = true;
									multiplicador = true;
								}
															
								calculadoraEditText.setText(calculadoraEditTextString);
								calculadoraEditText.invalidate();
								
						} else if (id == R.id.dialog_teclat_botoPlat){  //si el caracter es afegir plat
							EditText calculadoraEditText = (EditText)findViewById(R.id.dialog_teclat_etPantallaCalc);						
							String calculadoraEditTextString = calculadoraEditText.getText().toString(); 							
							// With no pending multiplication the dish key reads a dish number;
							// otherwise it reads the second factor as a price.
							if (calculadoraEditTextString.length() != 0){   //ja s'havia ficat el nº
								// si no estem posant el preu multiplicat
								if (!multiplicador){
									// Only the part before the comma counts. It is clamped to 1..9
									// and unparsable text gives 1, so "12,5" gives 12, then 9,
									// while "0" and "-3" give 1.
									if (calculadoraEditTextString.indexOf(",") > 0){
										String[] trosos = calculadoraEditTextString.split(",");
										articleString = trosos[0];
										try {
											plat = Integer.parseInt(articleString);
										} catch (Exception e) {
											plat = 1;
										}
										if (plat > 9){
											plat = 9;
										}
										if (plat <= 0){
											plat = 1;
										}
										
										clear(botoCadira);
									} else{
										try {
											plat = Integer.parseInt(calculadoraEditTextString);
										} catch (Exception e) {
											plat = 1;
										}
										if (plat > 9){
											plat = 9;
										}
										if (plat <= 0){
											plat = 1;
										}
										clear(botoCadira);
									}
								}// Cas en que estem ficant el preu per ser multiplicat
								else if (multiplicador){
									
									// The text after the "x" is taken as the price, so "3x2,5"
									// gives "2,5", read as 2.5; without an "x" the whole display
									// is used.
									if (calculadoraEditTextString.indexOf("x") > 0){//  si no es el primer 
										calculadoraEditTextString = calculadoraEditTextString.split("x")[1];									
									} 
									preuString = calculadoraEditTextString.replace(",", ".");
									preu = new BigDecimal(preuString);
									clear(botoCadira);
								}
							}
						}  else if (id == R.id.dialog_teclat_botoCadira){  // si es afegir cadira
								EditText calculadoraEditText = (EditText)findViewById(R.id.dialog_teclat_etPantallaCalc);						
								String calculadoraEditTextString = calculadoraEditText.getText().toString(); 							
								if (calculadoraEditTextString.length() != 0){   //ja s'havia ficat el nº
									// Same parsing as the dish number but clamped to 1..99: "150"
									// gives 99, "7,5" gives 7 and unparsable text gives 1.
									if (calculadoraEditTextString.indexOf(",") > 0){
										String[] trosos = calculadoraEditTextString.split(",");
										articleString = trosos[0];
										try {
											cadira = Integer.parseInt(articleString);
										} catch (Exception e) {
											cadira = 1;
										}
										if (cadira > 99){
											cadira = 99;
										}
										if (cadira <= 0){
											cadira = 1;
										}
										clear(botoCadira);
									} else{
										try {
											cadira = Integer.parseInt(calculadoraEditTextString);
										} catch (Exception e) {
											cadira = 1;
										}
										if (cadira > 99){
											cadira = 99;
										}
										if (cadira <= 0){
											cadira = 1;
										}
										clear(botoCadira);
									}
							}										
							} else if (id == R.id.dialog_teclat_botoQuantitat){  // si es el boto quantitat
									EditText calculadoraEditText = (EditText)findViewById(R.id.dialog_teclat_etPantallaCalc);						
									String calculadoraEditTextString = calculadoraEditText.getText().toString(); 
									
									if (calculadoraEditTextString.length() != 0){   //ja s'havia ficat el nº
										// When the display holds an "x", only the text after it is
										// returned, so "3x1,5" yields 1.500.
										if (calculadoraEditTextString.indexOf("x") > 0){//  si no es el primer 
											calculadoraEditTextString = calculadoraEditTextString.split("x")[1];										
										} 
										quantitatString = calculadoraEditTextString.replace(",", ".");
										quantitat = new BigDecimal(quantitatString);
										
										// Rounds half up to exactly three decimals: "1,2345" gives
										// 1.235 and "2" gives 2.000.
										quantitat = quantitat.setScale(3, BigDecimal.ROUND_HALF_UP); // s'escurça el nº a 3 decimals
											
										Intent intent_back = new Intent();    // Invent que retorna el nº "pes" a la classe demanadora per fer-hi una gestió mes endavant
					
										// toPlainString never uses exponent notation, so the
										// caller receives plain digits with a dot and three
										// decimals.
										intent_back.putExtra("pes", quantitat.toPlainString());
										// The result is set before finish so that the caller
										// receives it when this screen closes.
										setResult(RESULT_OK, intent_back);				
										finish();
									}											
							} else if (id == R.id.dialog_teclat_botoPreu){  // si es el boto preu
									EditText calculadoraEditText = (EditText)findViewById(R.id.dialog_teclat_etPantallaCalc); 							
									String calculadoraEditTextString = calculadoraEditText.getText().toString(); 
									
									if (calculadoraEditTextString.length() != 0){   //ja s'havia ficat el nº
										if (calculadoraEditTextString.indexOf("x") > 0){//  si no es el primer 
											calculadoraEditTextString = calculadoraEditTextString.split("x")[1];									
										} 
										// The price keeps its full typed precision and, unlike the
										// weight, is not rounded.
										preuString = calculadoraEditTextString.replace(",", ".");
										preu = new BigDecimal(preuString);
										clear(botoCadira);
									}										
							} else if (id == R.id.dialog_teclat_boto_dte){  // si es el boto dte
									EditText calculadoraEditText = (EditText)findViewById(R.id.dialog_teclat_etPantallaCalc); 							
									String calculadoraEditTextString = calculadoraEditText.getText().toString(); 
									
									if (calculadoraEditTextString.length() != 0){   //ja s'havia ficat el nº
										// The discount is read from the whole display with the
										// comma changed to a dot, without rounding.
										dteString = calculadoraEditTextString.replace(",", ".");
										dte = new BigDecimal(dteString);
										clear(botoCadira);
									}										
							}					
	          
				}
			};

		// Every key except the three bottom ones shares this listener, which tells them apart by
		// label or by id.
		button0.setOnClickListener(ocl);
		button1.setOnClickListener(ocl);
		button2.setOnClickListener(ocl);
		button3.setOnClickListener(ocl);
		button4.setOnClickListener(ocl);
		button5.setOnClickListener(ocl);
		button6.setOnClickListener(ocl);
		button7.setOnClickListener(ocl);
		button8.setOnClickListener(ocl);
		button9.setOnClickListener(ocl);
		buttonComa.setOnClickListener(ocl);
		buttonC.setOnClickListener(ocl);
		buttonResta.setOnClickListener(ocl);
		buttonMulti.setOnClickListener(ocl);
		buttonPlat.setOnClickListener(ocl);
		buttonCadira.setOnClickListener(ocl);
		buttonQuantitat.setOnClickListener(ocl);
		buttonPreu.setOnClickListener(ocl);
		buttonDte.setOnClickListener(ocl);
				
	} 
	
	//Esborra els valors d'algunes variables de la pantalla
	private void clear(boolean botoCadira){
		  // Common reset after a value is stored or C is pressed: the display goes back to "0",
		  // the first factor is dropped, multiplication mode is turned off and the action keys are
		  // disabled.
		  Button buttonResta = (Button)findViewById(R.id.dialog_teclat_botoRestar);
		  Button buttonMulti = (Button)findViewById(R.id.dialog_teclat_botoMultiplicar);
		  Button buttonDte = (Button)findViewById(R.id.dialog_teclat_boto_dte);
		  Button buttonPlat = (Button)findViewById(R.id.dialog_teclat_botoPlat);
		  Button buttonCadira = (Button)findViewById(R.id.dialog_teclat_botoCadira);
		  Button buttonQuantitat = (Button)findViewById(R.id.dialog_teclat_botoQuantitat);
		  Button buttonPreu = (Button)findViewById(R.id.dialog_teclat_botoPreu);		
		  EditText calculadoraEditText = (EditText)findViewById(R.id.dialog_teclat_etPantallaCalc);
		  
		  String calculadoraEditTextString = calculadoraEditText.getText().toString();
		
		  // The text just read is discarded; the display always becomes "0", which the digit and
		  // zero branches treat as an empty entry.
		  calculadoraEditTextString = "0";
		  numPrimerString = null;
		  numPrimer = 0;
		  multiplicador = false;
		  
		  calculadoraEditText.setText(calculadoraEditTextString);
		  
		  calculadoraEditText.invalidate();
		  
		  buttonDte.setEnabled(false);
		  // Blanking the dish label also removes the "=" that X put there.
		  buttonDte.setText("");
		  buttonDte.setTextColor(Color.rgb(196,196,196));
		  buttonPlat.setText("");
		  buttonPlat.setEnabled(false);
		  buttonPlat.setTextColor(Color.rgb(196,196,196));
		  // The chair key gets its R.string.cadira label back when chairs are in use and is left
		  // blank otherwise.
		  if (!botoCadira){
			buttonCadira.setText("");
		  } else{
			buttonCadira.setText(R.string.cadira);
		  }
		  buttonCadira.setEnabled(false);
		  buttonCadira.setTextColor(Color.rgb(196,196,196));
		  buttonMulti.setEnabled(false);
		  buttonMulti.setTextColor(Color.rgb(196,196,196));
		  // The weight key's label is not touched, so it keeps the R.string.pes text that botonera
		  // set.
		  buttonQuantitat.setEnabled(false);
		  buttonQuantitat.setTextColor(Color.rgb(196,196,196));
		  buttonPreu.setEnabled(false);
		  buttonPreu.setTextColor(Color.rgb(196,196,196));
		  buttonResta.setEnabled(false);
		  buttonResta.setTextColor(Color.rgb(196,196,196));     
	}
}
