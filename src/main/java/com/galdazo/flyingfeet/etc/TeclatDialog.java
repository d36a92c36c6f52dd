/*
 * Numeric keypad dialog whose buttons all share one click handler. That handler edits the text of
 * a single EditText display. On the article, quantity or price key it parses that text, reports it
 * through OnBotoneraListener and dismisses the dialog. Digit, zero, comma, sign and clear keys
 * only change the display. The X key stores the integer part of the display as a first factor and
 * sets the multiplicador and multi flags, which the digit keys and the article key then read.
 * Without a listener, a result key still closes the dialog but nothing is reported.
 */
package com.galdazo.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdazo.flyingfeet.R;

import java.math.BigDecimal;

/**
 * Classe de teclat numèric
 */
public class TeclatDialog extends Dialog {
	
	String numPrimerString;
	/**
	 * Integer part of the display when X was pressed, e.g. 12 for "12,7". It is 0 when that text
	 * is not an int, is reset to 0 by C, and is sent as the first argument of onMultiArticle.
	 */
	Integer numPrimer;
	String preuString;
	BigDecimal preu;
	String quantitatString;
	Integer quantitat;
	String articleString;
	Integer article;
	/**
	 * Set by X and cleared only by C. While true, the article key reports a multiplication
	 * (numPrimer with the displayed price) through onMultiArticle instead of an article number.
	 */
	boolean multiplicador=false;
	/**
	 * Set by X and cleared by the next digit or zero key, which then starts the display afresh
	 * instead of appending to the first factor.
	 */
	boolean multi=false;
	
	
	
	Context context;
	
	public TeclatDialog(Context context) {
		super(context);
		this.context = context;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
 
        wmlp.gravity = Gravity.CENTER;
        wmlp.y = 0;           
 
        setContentView(R.layout.dialog_teclat);
        
        // Touching outside closes the dialog without any listener call.
        setCanceledOnTouchOutside(true);
        
        botonera();
        
		// Scaling runs last, once the layout is inflated and the buttons are wired, on the root
		// view found by id.
		Scaler.scaleLayout(context, findViewById(R.id.dialeg_teclat_layout_root), false);
    }
    
    /**
     * Wires all 17 buttons to one listener. Digits, comma, C, minus and X are told apart by their
     * label text, while the article, quantity and price keys are told apart by view id, so
     * relabelling a key in the layout changes which branch it takes.
     */
    protected void botonera(){
    	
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
        Button buttonC = (Button) findViewById(R.id.dialog_teclat_botoBorrar);
        Button buttonResta = (Button) findViewById(R.id.dialog_teclat_botoRestar);
        Button buttonMulti = (Button) findViewById(R.id.dialog_teclat_botoMultiplicar);
        Button buttonArticle = (Button) findViewById(R.id.dialog_teclat_botoPlat);
        Button buttonQuantitat = (Button) findViewById(R.id.dialog_teclat_botoQuantitat);
        Button buttonPreu = (Button) findViewById(R.id.dialog_teclat_botoPreu);
        
        
        
        //Creem el listener una sola vegada i  l'emprem a tots els botons
        View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every wired view is a Button, which extends TextView, so the cast holds and the
				// label can be read.
				TextView tecla = (TextView)v;	            	
				String num = tecla.getText().toString();
				EditText calculadoraEditText;
				// The label test below compares strings, so only the single characters 1 to 9
				// match the first branch. "0", "," and "-" sort before "1", and "C" and "X" sort
				// after "9", so they reach later branches.
				int id = tecla.getId();
				
				//Comprobem quina es la tecla pitjada
				if(num.compareTo("1")>=0 && num.compareTo("9")<=0){
					calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString;
					// Before X, or after X once the first digit has been typed, a digit replaces a
					// lone "0" or is appended, e.g. "0" then 5 gives "5", and "5" then 2 gives
					// "52".
					if(multiplicador==false){			
						calculadoraEditTextString = calculadoraEditText.getText().toString();
								
						if(calculadoraEditTextString.equalsIgnoreCase("0")){
							calculadoraEditTextString = num;
						}else{
							calculadoraEditTextString += num;
						}
						calculadoraEditText.setText(calculadoraEditTextString);
						calculadoraEditText.invalidate();
					}else if(multi){
						calculadoraEditTextString= "";
						if(calculadoraEditTextString.equalsIgnoreCase("0")){
							calculadoraEditTextString = num;
							multi=false;
						}else{
							calculadoraEditTextString += num;
							multi=false;
						}
						calculadoraEditText.setText(calculadoraEditTextString);
						calculadoraEditText.invalidate();
					}else{
						calculadoraEditTextString = calculadoraEditText.getText().toString();
								
						if(calculadoraEditTextString.equalsIgnoreCase("0")){
							calculadoraEditTextString = num;
						}else{
							calculadoraEditTextString += num;
						}
						calculadoraEditText.setText(calculadoraEditTextString);
						calculadoraEditText.invalidate();
					}
				}else if(num.equals("0")){
					calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					
					// Zero right after X starts the second factor as "0". Otherwise a zero is
					// appended unless the display is exactly "0", so leading zeros never build up.
					if(multi){
						calculadoraEditTextString = "0";
						multi=false;
					}else if(!calculadoraEditTextString.equalsIgnoreCase("0")){
						calculadoraEditTextString += "0";
					}					
					
					calculadoraEditText.setText(calculadoraEditTextString);
					calculadoraEditText.invalidate();
				}else if(num.equals(",")){
					calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					
					// A comma is added at most once: after "0" it gives "0,", on an empty display
					// it adds nothing, and when a comma is already present the text is unchanged.
					if(calculadoraEditTextString.equalsIgnoreCase("0")){
						calculadoraEditTextString += ",";
					}else if(calculadoraEditTextString.equalsIgnoreCase("")){
						calculadoraEditTextString = "";
					}else if(calculadoraEditTextString.indexOf(",")==(-1)){
						calculadoraEditTextString += ",";
					}
					
					calculadoraEditText.setText(calculadoraEditTextString);
					calculadoraEditText.invalidate();
				}else if(num.equals("C")){
					//Omplim el edittext amb 0
					calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					calculadoraEditTextString = "0";
					// Clearing also resets the pending multiplier value and the multiplicador
					// flags.
					numPrimerString = null;
					numPrimer = 0;
					multiplicador = false;
					multi = false;
					calculadoraEditText.setText(calculadoraEditTextString);
					calculadoraEditText.invalidate();
				}else if(num.equals("-")){
					//Canvia el signe del valor
					calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					// The sign toggles: without a minus, one is prefixed, so "5" becomes "-5";
					// with one, every minus is removed.
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					
					//Comprobem si es negatiu
					if(calculadoraEditTextString.indexOf("-")==(-1)){
						calculadoraEditTextString = "-"+calculadoraEditTextString;
					}else{
						calculadoraEditTextString = calculadoraEditTextString.replace("-", "");
					}
					
					calculadoraEditText.setText(calculadoraEditTextString);
					calculadoraEditText.invalidate();
				}else if(num.equals("X")){
					//Multiplicador
					
					//Comprobem si la primera part infromada es un float
					calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					
					// Only the part before the first comma is kept, e.g. "3,5" gives 3. A comma at
					// index 0 fails the >0 test, so the whole text then fails to parse and gives
					// 0, as do values above Integer.MAX_VALUE.
					if(calculadoraEditTextString.indexOf(",")>0){
						//Es un float, el trunquem											
						String[] trosos = calculadoraEditTextString.split(",");
						numPrimerString = trosos[0];
						try{
							numPrimer = Integer.parseInt(numPrimerString);			            							
						}catch(Exception pex){
							//No es un enter
							numPrimer = 0;
						}
					}else{
						//es un enter
						try{
							numPrimer = Integer.parseInt(calculadoraEditTextString);			            							
						}catch(Exception pex){
							//No es un enter
							numPrimer = 0;
						}
					}    
					// The display keeps showing the first factor, and multi makes the next digit
					// or zero replace it.
					multi=true;
					multiplicador = true;
					calculadoraEditText.setText(calculadoraEditTextString);
					calculadoraEditText.invalidate();
					
				}else if(id==R.id.dialog_teclat_botoPlat){
					
					calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					
					// On an empty display the key does nothing and the dialog stays open.
					if(calculadoraEditTextString.length()==0){
						//No fem res							
					}else{
						//Comprobem si es article o multiplicador
						if(multiplicador==false){
							//Es article
							//Comprobem si la primera part infromada es un float
							if(calculadoraEditTextString.indexOf(",")>0){
								//Es un float, el trunquem											
								String[] trosos = calculadoraEditTextString.split(",");
								// Same truncation as X: "7,9" reports article 7, and text that is
								// not an int reports 0.
								articleString = trosos[0];
								try{
									article = Integer.parseInt(articleString);			            							
								}catch(Exception pex){
									//No es un enter
									article = 0;
								}
							}else{
								//es un enter
								try{
									article = Integer.parseInt(calculadoraEditTextString);			            							
								}catch(Exception pex){
									//No es un enter
									article = 0;
								}
							}    
							
							//Comprobemos si existeix el listener 
				            if (onBotoneraListener != null) { 
				                onBotoneraListener.onArticle(article);            
				            }
							// The dialog closes whether or not a listener is set.
							dismiss();
						}else if(multiplicador==true){
							//Es multiplicador o Preu
							preuString = calculadoraEditTextString.replace(",", ".");
			            	preu = new BigDecimal(preuString);
			            	
			            	//Comprobemos si existeix el listener 
			                if (onBotoneraListener != null) { 
			                    onBotoneraListener.onMultiArticle(numPrimer, preu);            
			                }		       
							dismiss();				            						             					
	            		}
					}
				}else if(id==R.id.dialog_teclat_botoQuantitat){
					//Quantitat
					
					calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					
					if(calculadoraEditTextString.length()==0){
						//No fem res							
					}else{
						//Comprobem si la primera part infromada es un float
						if(calculadoraEditTextString.indexOf(",")>0){
							//Es un float, el trunquem											
							String[] trosos = calculadoraEditTextString.split(",");
							// Same truncation as X: "4,9" reports quantity 4, and text that is not
							// an int reports 0.
							quantitatString = trosos[0];
							try{
								quantitat = Integer.parseInt(quantitatString);			            							
							}catch(Exception pex){
								//No es un enter
								quantitat = 0;
							}
						}else{
							//es un enter
							try{
								quantitat = Integer.parseInt(calculadoraEditTextString);			            							
							}catch(Exception pex){
								//No es un enter
								quantitat = 0;
							}
						}
						
						//Comprobemos si existeix el listener 
						if (onBotoneraListener != null) { 
							onBotoneraListener.onQuantitat(quantitat);            
						}
						dismiss();
					}
				}else if(id==R.id.dialog_teclat_botoPreu){					
					calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					
					if(calculadoraEditTextString.length()==0){
						//No fem res							
					}else{
						// Unlike article and quantity, the price keeps its decimals and sign, e.g.
						// "-1,25" reports -1.25.
						preuString = calculadoraEditTextString.replace(",", ".");
						preu = new BigDecimal(preuString);
						
						//Comprobemos si existeix el listener 
						if (onBotoneraListener != null) { 
							onBotoneraListener.onPreu(preu);            
						}
						dismiss();
					}
				}		
				
			}
		};
		
		//Assignem el listener al onclick de cada boto de la botonera
		button0.setOnClickListener(clickListener);
		button1.setOnClickListener(clickListener);
		button2.setOnClickListener(clickListener);
		button3.setOnClickListener(clickListener);
		button4.setOnClickListener(clickListener);
		button5.setOnClickListener(clickListener);
		button6.setOnClickListener(clickListener);
		button7.setOnClickListener(clickListener);
		button8.setOnClickListener(clickListener);
		button9.setOnClickListener(clickListener);
		buttonComa.setOnClickListener(clickListener);
		buttonC.setOnClickListener(clickListener);
		buttonResta.setOnClickListener(clickListener);
		buttonMulti.setOnClickListener(clickListener);
		buttonArticle.setOnClickListener(clickListener);
		buttonQuantitat.setOnClickListener(clickListener);
		buttonPreu.setOnClickListener(clickListener);
		
		
    }
    
    /** Listener callback */
    public interface OnBotoneraListener {
        /**
         * onArticle and onQuantitat get whole numbers truncated from the display, onPreu gets the
         * full decimal value, and onMultiArticle gets the integer first factor stored by X plus
         * the decimal second factor.
         */
        public void onArticle(Integer article);
        public void onQuantitat(Integer quantitat);
        public void onPreu(BigDecimal preu);
        public void onMultiArticle(Integer quantitat, BigDecimal preu);
    }
 
    /**
     * Null until setOnBotoneraListener is called; each result key checks for null before calling
     * it.
     */
    private OnBotoneraListener onBotoneraListener;
    
    public OnBotoneraListener getOnBotoneraListener() {
        return onBotoneraListener;
    }
 
    public void setOnBotoneraListener(OnBotoneraListener botoneraListener) {
    	this.onBotoneraListener = botoneraListener;
    }

}
