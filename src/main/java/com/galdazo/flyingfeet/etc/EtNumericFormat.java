/*
 * Attached to an EditText as its focus and editor-action listener, this swaps the field between a
 * plain editable number and a formatted display. Gaining focus strips the grouping separators,
 * turns the locale decimal separator into '.', and selects all. Losing focus parses that text and
 * formats it with the mask, or with #,##0.00 when no mask was given; text that fails to parse
 * stays as typed. Pressing Done clears focus, which triggers the formatting, and non-empty text in
 * either direction then notifies onChangeListener.
 */
package com.galdazo.flyingfeet.etc;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EtNumericFormat implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
	String mask;
	char gs;
	char ds;

	private OnChangeListener onChangeListener = null;

	public EtNumericFormat(String mask) {
		this.mask = mask;
	}

	public EtNumericFormat() {
		this.mask = null;
	}

	{
		gs = (new DecimalFormatSymbols(Locale.getDefault())).getGroupingSeparator();
		ds = (new DecimalFormatSymbols(Locale.getDefault())).getDecimalSeparator();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String text = ((EditText) v).getText().toString();

		if (text != null) {
			if (text.length() > 0) {
				if (hasFocus) {
					// The backslash makes the separator literal in the regex, since '.' would
					// match any character; e.g. with '.' grouping and ',' decimals, 1.234,50
					// becomes 1234.50.
					text = text.replaceAll("\\" + gs, "");
					text = text.replace(ds, '.');
					((EditText) v).setText(text);
					((EditText) v).selectAll();
				} else {
					try {
						if (mask != null) {
							DecimalFormat df = new DecimalFormat(mask);
							text = df.format(Double.valueOf(text));
						} else {
							DecimalFormat df = new DecimalFormat("#,##0.00");
							text = df.format(Double.valueOf(text));
						}
					} catch (Exception e) {
					}
					((EditText) v).setText(text);
				}

				if (onChangeListener != null) {
					onChangeListener.onChange(v);
				}
			}
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			v.clearFocus();
		}

		return false;
	}

	public OnChangeListener getOnChangeListener() {
		return this.onChangeListener;
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public interface OnChangeListener {
		public void onChange(View v);
	}

}
