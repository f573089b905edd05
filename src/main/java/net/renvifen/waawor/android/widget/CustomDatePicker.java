/*
 * Shows a dialog with a custom layout that holds a date picker and a time picker, makes one of
 * them visible depending on the requested mode, and keeps the dialog title in step with the
 * current pick. Each change updates shared fields for the title text and the chosen year, month,
 * day, hour and minute. Tapping the confirm view dismisses the dialog and hands those fields to
 * the caller's callback. Two static helpers walk a view tree to find NumberPicker children and a
 * NumberPicker's EditText.
 */
package net.renvifen.waawor.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.lorvinia.watch.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CustomDatePicker {

	private Context context;
	private AlertDialog dialog;
	private TextView alertTitle = null;
	private DatePicker datePicker;
	private TimePicker timepicker;
	private TextView alertConfir;
	private String result = null;
	/**
	 * Month is kept 1-based. In Date mode the hour and minute fields keep their earlier values,
	 * which are 0 on a fresh instance, and in Time mode the date fields do the same.
	 */
	private int selectYear = 0;
	private int selectMonth = 0;
	private int selectDay = 0;
	private int selectHour = 0;
	private int selectMinutes = 0;

	public enum CustomPicker {
		/**
		 * The name and index arguments are discarded; the switch below relies only on which
		 * constant is passed.
		 */
		Date("Date", 1), Time("Time", 2);
		private CustomPicker(String type, int index) {
		}
	}

	public interface DateChangeCallBack {
		public void nowDate(int year, int monthOfYear, int dayOfMonth,
				int hourOfDay, int minute);
	}

	public CustomDatePicker(Context context) {
		this.context = context;
	}

	public void createCustomDatePicker(CustomPicker flag,
			final DateChangeCallBack callBack) {
		dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own content when it is first shown and would otherwise overwrite the custom layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.custom_alert_dialog);
		alertTitle = (TextView) window.findViewById(R.id.alertDialogTitle);
		datePicker = (DatePicker) window.findViewById(R.id.alertDialogDatePicker);
		timepicker = (TimePicker) window.findViewById(R.id.alertDialogTimePicker);
		Calendar calendar = Calendar.getInstance();
		switch (flag) {
		case Date:
			// Calendar months are 0-based, so a MONTH of 2 is shown as 3, while the picker below
			// is initialised with the raw 0-based value.
			result = calendar.get(Calendar.YEAR) + "/"
					+ (calendar.get(Calendar.MONTH) + 1) + "/"
					+ calendar.get(Calendar.DAY_OF_MONTH);
			alertTitle.setText(result);
			selectYear = calendar.get(Calendar.YEAR);
			selectMonth = calendar.get(Calendar.MONTH) + 1;
			selectDay = calendar.get(Calendar.DAY_OF_MONTH);
			datePicker.setVisibility(View.VISIBLE);
			timepicker.setVisibility(View.GONE);
			datePicker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							result = year + "/" + (monthOfYear + 1) + "/"
									+ dayOfMonth;
							alertTitle.setText(result);
							selectYear = year;
							selectMonth = monthOfYear + 1;
							selectDay = dayOfMonth;
						}
					});
			break;
		case Time:
			// Only the minute is zero-padded: hour 9 and minute 5 give "9:05", and the hour is
			// never padded.
			if (calendar.get(Calendar.MINUTE) < 10) {
				result = calendar.get(Calendar.HOUR_OF_DAY) + ":0"
						+ calendar.get(Calendar.MINUTE);
			} else {
				result = calendar.get(Calendar.HOUR_OF_DAY) + ":"
						+ calendar.get(Calendar.MINUTE);
			}
			alertTitle.setText(result);
			selectHour = calendar.get(Calendar.HOUR_OF_DAY);
			selectMinutes = calendar.get(Calendar.MINUTE);
			datePicker.setVisibility(View.GONE);
			timepicker.setVisibility(View.VISIBLE);
			// 24-hour mode keeps the picker's hour in the same 0–23 range as HOUR_OF_DAY.
			timepicker.setIs24HourView(true);
			timepicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timepicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			timepicker
					.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
						@Override
						public void onTimeChanged(TimePicker view,
								int hourOfDay, int minute) {
							if (minute < 10) {
								result = hourOfDay + ":0" + minute;
							} else {
								result = hourOfDay + ":" + minute;
							}
							alertTitle.setText(result);
							selectHour = hourOfDay;
							selectMinutes = minute;
						}
					});
			break;
		}
		// Confirm dismisses the dialog and then passes the current field values, with the month
		// already 1-based, to the callback. Closing the dialog any other way never calls the
		// callback.
		alertConfir = (TextView) window.findViewById(R.id.alertDialogConfirm);
		alertConfir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callBack.nowDate(selectYear, selectMonth, selectDay,
						selectHour, selectMinutes);
			}
		});
	}

	/**
	 * Depth-first search that looks only into direct NumberPicker children and nested
	 * LinearLayouts. As soon as a nested LinearLayout yields at least one picker, that list is
	 * returned and any pickers collected at this level are dropped. A null group gives an empty
	 * list.
	 */
	public static List<NumberPicker> findNumberPicker(ViewGroup dp) {
		List<NumberPicker> NumberPickerList = new ArrayList<NumberPicker>();
		List<NumberPicker> childList;
		if (dp != null) {
			for (int i = 0; i < dp.getChildCount(); i++) {
				View child = dp.getChildAt(i);

				if (child instanceof NumberPicker) {
					NumberPickerList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					childList = findNumberPicker((ViewGroup) child);
					if (childList.size() > 0) {
						return childList;
					}
				}
			}
		}
		childList = NumberPickerList;
		return childList;
	}

	/**
	 * Returns the first direct EditText child, or null when np is null or has none; deeper
	 * descendants are not searched.
	 */
	public static EditText findEditText(NumberPicker np) {
		EditText editText = null;
		if (np != null) {
			for (int i = 0; i < np.getChildCount(); i++) {
				View child = np.getChildAt(i);
				if (child instanceof EditText) {
					editText = (EditText) child;
					return editText;
				}
			}
		}
		return editText;
	}
}
