/*
 * Shows one button for each configured notice button and sends a notice through AvisosTablet when
 * that button's text dialog is confirmed. onCreate loads the buttons from BotoAvisDAO, binds them
 * through AvisosAdapter, and registers an AvisHandler with the AvisosTablet singleton. That
 * singleton posts message 1 to the handler when a reply arrives, so the pending counts are
 * redrawn. Clicking a button opens AvisosTextDialog; on a confirmed dismiss, the button's old
 * pending notices are deleted and one pending notice is stored and published for each detail row.
 * Each row's second button shows how many notices are pending for its button.
 */
package com.galdazo.flyingfeet.etc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galdazo.flyingfeet.R;
import com.galdazo.flyingfeet.model.AvisPendent;
import com.galdazo.flyingfeet.model.AvisPendentDAO;
import com.galdazo.flyingfeet.model.BotoAvis;
import com.galdazo.flyingfeet.model.BotoAvisDAO;
import com.galdazo.flyingfeet.model.DetallBotoAvis;
import com.galdazo.flyingfeet.model.DetallBotoAvisDAO;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressLint("InflateParams") 
public class AvisosDialog extends Dialog {
	
	Params params = Params.getInstance();
	private Button btSortir;
	private ListView lvBotons;
	private LinearLayout llMain;
	private List<BotoAvis> botonsAvis;
	private String msgAvis;
	
	private AvisosAdapter avisosAdapter;
	private AvisHandler avisHandler;
	
	Context context;
	
	public AvisosDialog(Context context) {
		
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setTitle(R.string.avisar);
		setContentView(R.layout.dialog_avisos);
		// Touching outside dismisses the dialog directly; only the Exit button below clears the
		// handler in AvisosTablet.
		setCanceledOnTouchOutside(true);
		
		botonsAvis = new BotoAvisDAO().list();

		llMain = (LinearLayout) findViewById(R.id.dialog_avisos_llMain);
		lvBotons = (ListView) findViewById(R.id.dialog_avisos_lvBotons);
				
		btSortir = (Button) findViewById(R.id.dialog_avisos_btSortir);
		btSortir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler is unregistered before the dialog closes, so replies that arrive
				// later no longer post refresh messages to it.
				AvisosTablet.getInstance().setAvisHandler(null);
				dismiss();
			}
		});
		
		avisosAdapter = new AvisosAdapter();		
		lvBotons.setAdapter(avisosAdapter);

		Scaler.scaleLayout(context, 600, 1024, llMain, false, 0.97f);
		
		avisHandler = new AvisHandler(this);
		// From here on, AvisosTablet.messageArrived sends what=1 to this handler whenever a reply
		// deletes one of this tablet's pending notices.
		AvisosTablet.getInstance().setAvisHandler(avisHandler);
	}
	
	public class AvisosAdapter extends BaseAdapter {

		public AvisosAdapter() {
		}

		@Override
		public int getCount() {
			return botonsAvis.size();
		}

		@Override
		public BotoAvis getItem(int position) {
			return botonsAvis.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View llItem;
			
			if (convertView == null) {
				LayoutInflater liInflater = LayoutInflater.from(context);
				llItem = liInflater.inflate(R.layout.item_avis, null);
				Scaler.scaleLayout(context, llItem, false);
			} else {
				llItem = convertView;
			}
									
			// A new DAO is made for each row; it serves the pending count below and the click
			// callbacks.
			final AvisPendentDAO apDAO = new AvisPendentDAO();
			
			// Dades del botó
			final BotoAvis ba = getItem(position);
			Button btBoto = (Button) llItem.findViewById(R.id.item_avis_btBoto); 
			btBoto.setText(ba.getDescripcio());
			// The tag carries the BotoAvis; the dismiss callback reads it back from the clicked
			// view to get the button's code.
			btBoto.setTag(ba);
			btBoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) 
				{								
					msgAvis = "Proves";
					final AvisosTextDialog atd = new AvisosTextDialog(context); 					
					atd.show();
					// The listener is attached after show(). isEnviar is true only when Send was
					// pressed with non-empty text, so closing the text dialog any other way sends
					// nothing.
					atd.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) 
						{
							if (atd.isEnviar())
							{
								msgAvis = atd.getMissatge();
								
								// Abans d'enviar l'avis, esborrem els pendents antics 
								BotoAvis ba = (BotoAvis) v.getTag();
								// Removing this button's earlier pending notices first means the
								// count afterwards reflects only this send.
								apDAO.deletePendentsBoto(ba.getCodi());
								// Enviem tants avisos com detalls hi hagi per a aquest boto 
								List<DetallBotoAvis> detallBotonsAvis = new DetallBotoAvisDAO().list(ba.getCodi()); 
								// For example, a button with three detail rows stores and
								// publishes three notices, each with its own pending id, and opens
								// three result alerts.
								for (DetallBotoAvis dba : detallBotonsAvis) 
								{
									// Guardem l'avis com a avis pendent i guardem el seu ID
									AvisPendent ap = new AvisPendent();
									ap.setCodiBoto(dba.getBotoAvis());
									// Persisting assigns the id that goes into the message, so the
									// "R" reply can name which pending row to delete.
									apDAO.persist(ap);
									
									String text;								
									// Format A:tabletId:pendingId:type:code:text. The text goes
									// last so it may contain colons, which matches split(":", 6)
									// in AvisosTablet.messageArrived, e.g. "A:4:17:T:2:Come to the
									// bar".
									if (AvisosTablet.send("A"+":"+params.getIdTablet()+":"+ap.getId().toString()+":"+dba.getTipus()+":"+dba.getCodi()+":"+msgAvis)) 
										text = context.getString(R.string.av_s_enviat); 
									else 
									{
										text = context.getString(R.string.error_l_av_s_no_s_ha_pugut_enviar_); 
										// Si no s'ha pogut enviar, l'esborrem de la cua de pendents
										apDAO.delete(ap.getId());
									}
								
									new AlertDialog.Builder(context).
									setMessage(text).
									setCancelable(false).
									setPositiveButton("OK", null).
									create().
									show();									
								}

								// Redraws the rows so the pending-count buttons show the new
								// totals.
								avisosAdapter.notifyDataSetChanged();
							}
						}
					});														
				}
			});
								
			Button btBotoPendents = (Button) llItem.findViewById(R.id.item_avis_btBotoPendents); 
			// The number of rows AvisPendentDAO.list returns for this button's code, queried again
			// each time the row is drawn.
			btBotoPendents.setText(String.valueOf(apDAO.list(ba.getCodi()).size()));				
			
			return llItem;
	    }
	}

	/**
	 * Receives the messages AvisosTablet posts through Utils.sendMessage. Code 1 means a reply
	 * removed a pending notice, so the list is redrawn; other codes are ignored.
	 */
	static class AvisHandler extends Handler {
	    
		private final WeakReference<AvisosDialog> mTarget;
	    private final AvisosDialog avisosDialog;
	    
	    AvisHandler(AvisosDialog target) {
	        mTarget = new WeakReference<AvisosDialog>(target);
	        avisosDialog = mTarget.get();
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	        
	    	// 1: s'ha rebut la resposta d'un avís
	    	if (msg.what == 1)
				avisosDialog.avisosAdapter.notifyDataSetChanged();
	    }
	}	
}
