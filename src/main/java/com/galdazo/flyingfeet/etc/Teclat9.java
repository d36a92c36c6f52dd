/*
 * Builds a scaled nine-key pad from the teclat9 layout and keeps the number of the last key
 * pressed. The value starts at 0 and stays 0 until a key is pressed or setVal is called. The
 * caller places getView in its own UI and reads getVal when it needs the choice.
 */
package com.galdazo.flyingfeet.etc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galdazo.flyingfeet.R;

import java.math.BigDecimal;

@SuppressLint("InflateParams")
public class Teclat9 {
	private int val = 0;
	private View view;

	public Teclat9(Context context) {

		this.val = 0;

		this.view = LayoutInflater.from(context).inflate(R.layout.teclat9, null);
		Scaler.scaleLayout(context, view, false);

		Button bt1 = (Button) view.findViewById(R.id.teclat9_num1);
		Button bt2 = (Button) view.findViewById(R.id.teclat9_num2);
		Button bt3 = (Button) view.findViewById(R.id.teclat9_num3);
		Button bt4 = (Button) view.findViewById(R.id.teclat9_num4);
		Button bt5 = (Button) view.findViewById(R.id.teclat9_num5);
		Button bt6 = (Button) view.findViewById(R.id.teclat9_num6);
		Button bt7 = (Button) view.findViewById(R.id.teclat9_num7);
		Button bt8 = (Button) view.findViewById(R.id.teclat9_num8);
		Button bt9 = (Button) view.findViewById(R.id.teclat9_num9);

		// One listener is shared by all nine buttons and tells them apart by view id. Each press
		// overwrites the stored value, so only the last key counts.
		View.OnClickListener onClick = new View.OnClickListener() {
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.teclat9_num1:
					val = 1;
					break;
				case R.id.teclat9_num2:
					val = 2;
					break;
				case R.id.teclat9_num3:
					val = 3;
					break;
				case R.id.teclat9_num4:
					val = 4;
					break;
				case R.id.teclat9_num5:
					val = 5;
					break;
				case R.id.teclat9_num6:
					val = 6;
					break;
				case R.id.teclat9_num7:
					val = 7;
					break;
				case R.id.teclat9_num8:
					val = 8;
					break;
				case R.id.teclat9_num9:
					val = 9;
					break;
				}

			}
		};

		bt1.setOnClickListener(onClick);
		bt2.setOnClickListener(onClick);
		bt3.setOnClickListener(onClick);
		bt4.setOnClickListener(onClick);
		bt5.setOnClickListener(onClick);
		bt6.setOnClickListener(onClick);
		bt7.setOnClickListener(onClick);
		bt8.setOnClickListener(onClick);
		bt9.setOnClickListener(onClick);
	}

	public View getView() {
		return view;
	}

	/**
	 * Wraps the stored int in a new BigDecimal on each call, for example 7 becomes 7 with scale 0.
	 */
	public BigDecimal getVal() {
		return new BigDecimal(val);
	}

	public void setVal(int val) {
		this.val = val;
	}

}
