/*
 * Lets the user type or pick a notice text and reports, after the dialog closes, whether it should
 * be sent. onCreate loads the stored texts from TextAvisDAO into the list through
 * AvisosTextAdapter, and tapping a text copies it into the edit field. Send sets enviar and
 * dismisses only when the field is not empty; Cancel clears enviar and cancels. Callers read
 * isEnviar and getMissatge in an OnDismissListener, as AvisosDialog does.
 */
package com.galdazo.flyingfeet.etc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.flyingfeet.R;
import com.galdazo.flyingfeet.model.TextAvis;
import com.galdazo.flyingfeet.model.TextAvisDAO;

import java.util.List;

@SuppressLint("InflateParams") 
public class AvisosTextDialog extends Dialog {
	
	private EditText etMissatge;
	private Button btEnviar;
	private Button btCancelar;
	private ListView lvBotons;
	private LinearLayout llMain;
	private List<TextAvis> textesAvis;
	/**
	 * It is false by default, so closing with Back or by touching outside counts as not sending.
	 */
	private boolean enviar = false;
	
	private AvisosTextAdapter avisosTextAdapter;
	
	Context context;
	
	public AvisosTextDialog(Context context) {
		
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setTitle("Avisar");
		setContentView(R.layout.dialog_avisos_text);
		setCanceledOnTouchOutside(true);
		
		textesAvis = new TextAvisDAO().list();

		llMain = (LinearLayout) findViewById(R.id.dialog_avisos_text_llMain);
		etMissatge = (EditText) findViewById(R.id.dialog_avisos_text_etMissatge);		
		lvBotons = (ListView) findViewById(R.id.dialog_avisos_text_lvTexts);
				
		btCancelar = (Button) findViewById(R.id.dialog_avisos_text_btSortir);
		btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enviar = false;
				// cancel() also leads to dismiss, so the caller's dismiss listener still runs and
				// sees enviar as false.
				cancel();
			}
		});

		btEnviar = (Button) findViewById(R.id.dialog_avisos_text_btEnviar);
		btEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// An empty field keeps the dialog open and shows a message; any non-empty text,
				// even spaces alone, is accepted.
				if (etMissatge.getText().length() > 0)
				{
					enviar = true;
					dismiss();
				}
				else
					Utils.missatge(context, R.string.cal_triar_o_escriure_un_text_per_l_avis);
			}
		});
		
		avisosTextAdapter = new AvisosTextAdapter();		
		lvBotons.setAdapter(avisosTextAdapter);

		Scaler.scaleLayout(context, 600, 1024, llMain, false, 0.97f);
	}
	
	public boolean isEnviar() {
		return enviar;
	}

	public void setEnviar(boolean enviar) {
		this.enviar = enviar;
	}
	
	public String getMissatge()
	{
		// Reads the field live, so when called from the dismiss listener it returns the text
		// present when Send was pressed.
		return etMissatge.getText().toString();
	}

	public class AvisosTextAdapter extends BaseAdapter {

		public AvisosTextAdapter() {
		}

		@Override
		public int getCount() {
			return textesAvis.size();
		}

		@Override
		public TextAvis getItem(int position) {
			return textesAvis.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View llItem;
			
			if (convertView == null) {
				LayoutInflater liInflater = LayoutInflater.from(context);
				llItem = liInflater.inflate(R.layout.item_avis_text, null);
				Scaler.scaleLayout(context, llItem, false);
			} else {
				llItem = convertView;
			}
									
			// Dades del missatge
			TextAvis ta = getItem(position);
			TextView tvText = (TextView) llItem.findViewById(R.id.item_avis_text_tvText);
			tvText.setText(ta.getAvis());
			// The tag lets the shared click handler read the TextAvis of whichever row was tapped.
			tvText.setTag(ta);
			tvText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					TextAvis ta = (TextAvis) v.getTag();
					// Replaces anything already typed; the user can still edit the text before
					// pressing Send.
					etMissatge.setText(ta.getAvis());
				}
			});
			
			return llItem;
	    }
	}
}
