/*
 * Dialog built from the no-connection layout that lets the user choose what to do next. A short
 * press on the yes or no button calls onSi or onNo, and a long press on either button calls
 * onConfigurar. Every choice dismisses the dialog, and the listener is optional. The last MySQL
 * error recorded in Params is loaded into tvError, which a long press on the message text makes
 * visible.
 */
package com.galdazo.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdazo.flyingfeet.R;

public class NoConnexioDialog extends Dialog {

	private Context context;
	
	private LinearLayout llMain;
	private TextView tvError;
	private TextView tvMissatge;
	private Button btSi;
	private Button btNo;
	
    private OnDialogListener onDialogListener;
	
	public NoConnexioDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_no_connexio);
		// Touching outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		llMain = (LinearLayout)findViewById(R.id.dialog_no_connexio_llMain);
		
		tvError = (TextView)findViewById(R.id.dialog_no_connexio_tvError);
		// Read once when the dialog is first created, so the text is the error stored in Params at
		// that moment.
		tvError.setText(Params.getInstance().getMySQLUltimError());
		
        tvMissatge = (TextView)findViewById(R.id.dialog_no_connexio_tvMissatge);
        tvMissatge.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				tvError.setVisibility(View.VISIBLE);
				// Returning false leaves the long press unconsumed; its only effect is to make the
				// error text visible.
				return false;
			}
		});
        
		btSi = (Button)findViewById(R.id.dialog_no_connexio_btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after the dialog is shown;
                // with none set, the button just dismisses the dialog.
                if(onDialogListener != null){
                    onDialogListener.onSi();
                }
                NoConnexioDialog.this.dismiss();
            }
        });
        btSi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onDialogListener != null){
                    onDialogListener.onConfigurar();
                }
                NoConnexioDialog.this.dismiss();
                // Returning true consumes the long press, so the short-click handler does not also
                // fire onSi after onConfigurar.
                return true;
            }
        });
        
        btNo = (Button)findViewById(R.id.dialog_no_connexio_btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDialogListener != null){
                    onDialogListener.onNo();
                }
                NoConnexioDialog.this.dismiss();
            }
        });
        btNo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(onDialogListener != null){
                    onDialogListener.onConfigurar();
                }
                NoConnexioDialog.this.dismiss();
                return true;
			}
		});
        
        Scaler.scaleLayout(context, llMain, false);
	}
	
	public interface OnDialogListener {
        public void onSi();
        public void onNo();
        public void onConfigurar();
    }
	
    public OnDialogListener getOnDialogListener() {
		return onDialogListener;
	}
    
    public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}
}
