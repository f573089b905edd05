/*
 * Activity that shows an hour picker and a minute picker, seeded from intent extras. When the
 * commit view is tapped, it returns the chosen values to the caller with RESULT_OK and finishes.
 */
package net.renvifen.waawor.android.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorvinia.watch.R;

import net.simonvt.numberpicker.NumberPicker;

public class TimePickerDialog extends Activity {
	NumberPicker numberPicker_hour = null;
	NumberPicker numberPicker_minute = null;
	TextView numberPicker_commit = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertdialog_timepicker);
		init();
	}

	private void init() {
		numberPicker_hour = (NumberPicker) findViewById(R.id.numberPicker_hour);
		// Extras must be present. maxHour, minHour and currentHour set the hour range and its
		// starting value, and the range is set before the value.
		numberPicker_hour.setMaxValue(getIntent().getExtras().getInt("maxHour"));
		numberPicker_hour.setMinValue(getIntent().getExtras().getInt("minHour"));
		numberPicker_hour.setValue(getIntent().getExtras().getInt("currentHour"));
		numberPicker_minute = (NumberPicker) findViewById(R.id.numberPicker_minute);
		// Minutes always span 0–59, whatever the hour range is.
		numberPicker_minute.setMaxValue(59);
		numberPicker_minute.setMinValue(0);
		numberPicker_minute.setValue(getIntent().getExtras().getInt(
				"currentMinute"));
		numberPicker_commit = (TextView) findViewById(R.id.numberPicker_commit);
		numberPicker_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("hour", numberPicker_hour.getValue());
				bundle.putInt("minute", numberPicker_minute.getValue());
				// pos is echoed back unchanged so the caller can tell which entry the result
				// belongs to. Leaving without commit sets no result, so the caller gets the
				// default canceled result.
				bundle.putInt("pos", getIntent().getExtras().getInt("pos"));
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				TimePickerDialog.this.finish();
			}

		});
	}

}
