/*
 * Dialog that asks for a description and, when built with a non-null price, a price too; a null
 * price hides the price field. The Accept and Cancel buttons record their outcome in the canceled
 * flag before closing. The caller reads isCanceled, getDescripcio and getPreu after the dialog
 * closes, and these getters read the EditTexts that onCreate looks up.
 */
package com.galdazo.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galdazo.flyingfeet.R;

import java.math.BigDecimal;

public class TexteDialog extends Dialog {
	BigDecimal preu;
	private Context context;
	private EditText etDescripcio;
	private EditText etPreu;
	private Button btAcceptar;
	private Button btCancelar;
	private LinearLayout llMain;
	private boolean canceled;
	
	
	/**
	 * _preu only sets the starting text of the price field; getPreu returns whatever the field
	 * holds, not this value.
	 */
	public TexteDialog(Context context, BigDecimal _preu){
		super(context);
		this.context = context;
		this.preu = _preu;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_texte);
		// Only the buttons and Back close the dialog; Back cancels it, as the Cancel button does.
		setCanceledOnTouchOutside(false);
		llMain = (LinearLayout) findViewById(R.id.dialog_texte_llMain);
		etDescripcio = (EditText) findViewById(R.id.dialog_texte_etDescripcio);
		etPreu = (EditText) findViewById(R.id.dialog_texte_etPreu);
		btCancelar = (Button) findViewById(R.id.dialog_texte_btCancelar);
		btCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCanceled(true);
				cancel();
				
			}
		});
		btAcceptar = (Button) findViewById(R.id.dialog_texte_btAcceptar);
		btAcceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets the flag, so an earlier cancel on the same instance does not stay
				// recorded after Accept.
				setCanceled(false);
				dismiss();
				
			}
		});
		if(preu!=null){
			// The initial price is shown rounded half up to two decimals, e.g. 1.231 displays as 1.23.
			etPreu.setText(preu.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		}else{
			etPreu.setVisibility(View.GONE);
		}
		
		Scaler.scaleLayout(context, llMain, false);
	}
	
	@Override
	public void cancel() {
		setCanceled(true);
		super.cancel();
	}
	
	public String getDescripcio(){
		return etDescripcio.getText().toString();
	}
	
	public BigDecimal getPreu(){
		BigDecimal preu;
		// Parses the field text as typed: "2.50" gives 2.50, while empty text or a comma as in
		// "2,50" throws and yields 0.0.
		try{
			preu = new BigDecimal(etPreu.getText().toString());
		}catch(Exception ex){
			preu = new BigDecimal("0.0");
		}
		
		return preu;
	}


	public boolean isCanceled() {
		return canceled;
	}


	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
	
}
