/*
 * Binds a list of LoveHistoryModel entries to ListView rows, one row per list element in list
 * order. Each row shows the entry's text as the title and its t_time as the time, plus a label and
 * an icon picked from its delay value. Rows are recycled through a view holder: getView inflates a
 * row once, caches its four child views in a NotificationHistoryHolder stored as the row's tag,
 * and reuses them whenever the list hands back a convertView.
 */
package cn.lorvinia.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.model.LoveHistoryModel;

import java.util.ArrayList;

public class NotificationHistoryAdapter extends BaseAdapter {

	Context context = null;
	ArrayList<LoveHistoryModel> models = null;
	/**
	 * The inflation parent for every row, used in place of the parent argument that getView
	 * receives.
	 */
	ListView acturalListView = null;

	public NotificationHistoryAdapter(Context context,ArrayList<LoveHistoryModel> models,ListView parent){
		this.context = context;
		this.models = models;
		this.acturalListView = parent;
	}
	
	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id shifts whenever entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationHistoryHolder holder = null;
		if(convertView == null){
			holder = new NotificationHistoryHolder();
			// Inflating against the list with attachToRoot false gives the row the list's layout
			// parameters but leaves adding the row to the ListView.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_notificationhistory, acturalListView,false);
			holder.notificationhistory_title = (TextView) convertView.findViewById(R.id.notificationhistory_title);
			holder.notificationhistory_type = (TextView) convertView.findViewById(R.id.notificationhistory_type);
			holder.notificationhistory_type_image = (ImageView) convertView.findViewById(R.id.notificationhistory_type_image);
			holder.notificationhistory_time = (TextView) convertView.findViewById(R.id.notificationhistory_time);
			convertView.setTag(holder);
		}else{
			// A recycled row already carries its holder, so no findViewById lookups are repeated.
			holder = (NotificationHistoryHolder) convertView.getTag();
		}
		// A delay of 0 selects the first label with the type1 icon and a delay of 1 selects the
		// second label with the type2 icon; each branch sets both views together.
		if(models.get(position).getDelay() == 0){
			holder.notificationhistory_type.setText("即时播报");
			holder.notificationhistory_type_image.setImageResource(R.drawable.notificationhistory_message_type1);
		} else if(models.get(position).getDelay() == 1){
			holder.notificationhistory_type.setText("定时播报");
			holder.notificationhistory_type_image.setImageResource(R.drawable.notificationhistory_message_type2);
		}
		holder.notificationhistory_title.setText(models.get(position).getText());
		holder.notificationhistory_time.setText(models.get(position).getT_time());
		return convertView;
	}

	class NotificationHistoryHolder{
		TextView notificationhistory_title = null;
		TextView notificationhistory_type = null;
		ImageView notificationhistory_type_image = null;
		TextView notificationhistory_time = null;
	}
}
