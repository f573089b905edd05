/*
 * Dialog that lists the given strings, reports the tapped position to a listener and then closes.
 * A separate cancel view only closes it. The content is built in onCreate from the context,
 * strings and listener passed to the four-argument constructor. The entry whose text is "解除绑定" is
 * drawn in red, and every other entry uses a blue color resource.
 */
package net.renvifen.waawor.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.lorvinia.watch.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyChoiceLodingDialog extends AlertDialog {
	Context context = null;
	String[] arrays = null;
	OnDialogItemClickListener lis = null;

	protected MyChoiceLodingDialog(Context context) {
		super(context);

	}

	protected MyChoiceLodingDialog(Context context, int theme) {
		super(context, theme);

	}

	/**
	 * Only this constructor sets context, arrays and lis, and onCreate reads all three. arrays
	 * must be non-null, and clis must be non-null before any item is tapped.
	 */
	public MyChoiceLodingDialog(Context context, int theme, String[] arrays,
			OnDialogItemClickListener clis) {
		super(context, theme);
		this.context = context;
		this.arrays = arrays;
		this.lis = clis;
	}

	protected MyChoiceLodingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(
				R.layout.alertdialog_menu_layout, null);
		ListView dialog_list = (ListView) view.findViewById(R.id.dialog_list);
		TextView dialog_cancel_text = (TextView) view
				.findViewById(R.id.dialog_cancel_text);
		// dialog中的列表
		ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
		// Each string becomes a one-key map so that SimpleAdapter can bind its "desp" value to the
		// row's text view.
		for (int i = 0; i < arrays.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("desp", arrays[i]);
			lists.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, lists,
				R.layout.adapter_alertdialog_menu_onlytext,
				new String[] { "desp" }, new int[] { R.id.alertdialog_text, }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View localView = super.getView(position, convertView, parent);
				TextView textview = (TextView) localView
						.findViewById(R.id.alertdialog_text);
				// Both branches set a color because rows are recycled through convertView;
				// otherwise a row that once showed the red entry would keep red text.
				if (textview.getText().equals("解除绑定")) {
					textview.setTextColor(Color.RED);
				} else {
					textview.setTextColor(context.getResources().getColor(
							R.color.lorvinia_blue));
				}
				return localView;
			}
		};
		dialog_list.setAdapter(adapter);
		dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener is called with the row's index in arrays before the dialog is
				// dismissed.
				lis.click(position);
				MyChoiceLodingDialog.this.dismiss();
			}

		});
		// 给dialog设置listener
		dialog_cancel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyChoiceLodingDialog.this.dismiss();
			}
		});
		setContentView(view);
	}

	public interface OnDialogItemClickListener {
		public void click(int position);
	}
}
