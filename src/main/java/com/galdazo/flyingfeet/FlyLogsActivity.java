/*
 * Shows every log entry from FlyLogDAO in a list, loaded once in onCreate into the flylog field.
 * The inner adapter reads that field for its count, its items and the row contents. The list is
 * not reloaded while the screen is open, and leaving returns RESULT_CANCELED.
 */
package com.galdazo.flyingfeet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.flyingfeet.model.FlyLog;
import com.galdazo.flyingfeet.model.FlyLogDAO;

import java.util.List;

public class FlyLogsActivity extends Activity {

	Button btCancelar;
	ListView lvFlyLogs;

	List<FlyLog> flylog;
	Adapter flyLogsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_flylogs);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		lvFlyLogs = (ListView) findViewById(R.id.despeses_lvDespeses);
		flylog = new FlyLogDAO().list();
		flyLogsAdapter = new Adapter(getApplicationContext());
		lvFlyLogs.setAdapter(flyLogsAdapter);

		btCancelar = (Button) findViewById(R.id.despeses_btSortir);
		btCancelar.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				FlyLogsActivity.this.finish();
			}
		});
	}

	/**
	 * Backs the list directly with the activity's flylog field, so that field must be assigned
	 * before setAdapter.
	 */
	private class Adapter extends BaseAdapter {
		private Context context;

		public Adapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return flylog.size();
		}

		@Override
		public FlyLog getItem(int position) {
			return flylog.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The entry id, narrowed to int and then widened back to the long the list expects.
			return flylog.get(position).getId().intValue();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row is reused as is; every field below is set on each call, so no text,
			// colour or visibility from a previous entry remains.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.flylog_item_llista, null);
			}

			final String data = flylog.get(position).getDataHora();
			final String tag = flylog.get(position).getTag();
			final String msg = flylog.get(position).getMsg();

			TextView tvData = (TextView) v.findViewById(R.id.flylog_item_tvData);
			TextView tvTag = (TextView) v.findViewById(R.id.flylog_item_tvTag);
			TextView tvMsg = (TextView) v.findViewById(R.id.flylog_item_tvMsg);

			tvData.setText(data);
			
			// Tags ending in "!" are shown in red and all others in black; the colour is set in
			// both cases because rows are recycled.
			if (tag.endsWith("!")) {
				tvTag.setTextColor(Color.RED);
			} else {
				tvTag.setTextColor(Color.BLACK);
			}
			
			tvTag.setText(tag);

			// An empty message hides its view entirely rather than leaving a blank line.
			if (flylog.get(position).getMsg().equals("")) {
				tvMsg.setVisibility(View.GONE);
			} else {
				tvMsg.setVisibility(View.VISIBLE);
				tvMsg.setText(msg);
			}

			return v;
		}
	}

}
