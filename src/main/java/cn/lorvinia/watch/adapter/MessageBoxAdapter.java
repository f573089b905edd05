/*
 * Renders a list of notification messages, one row each, with a type icon, a date-and-hour stamp
 * and the message text. getView reuses recycled rows through a tag-held holder and reads each
 * model fresh on every bind.
 */
package cn.lorvinia.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.model.MessageBoxModel;

import java.util.ArrayList;

public class MessageBoxAdapter extends BaseAdapter
{
	ArrayList<MessageBoxModel> models = null;
	Context context = null;
	public MessageBoxAdapter(Context context,ArrayList<MessageBoxModel> models)
	{
		this.context = context;
		this.models = models;
	}
	@Override
	public int getCount()
	{
		return this.models.size();
	}

	@Override
	public Object getItem(int position)
	{
		return models.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MessageBoxHolder holder;
		if(convertView == null)
		{
			holder = new MessageBoxHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_messagebox, null);
			holder.messagebox_item_time = ((TextView)convertView.findViewById(R.id.messagebox_item_time));
			holder.messagebox_item_messagetype = ((ImageView)convertView.findViewById(R.id.messagebox_item_messagetype));
			holder.messagebox_item_messagecontext = ((TextView)convertView.findViewById(R.id.messagebox_item_messagecontext));
			convertView.setTag(holder);
		}
		else
			holder = (MessageBoxHolder)convertView.getTag();
		
		// Types 1 and 2 share the location icon, 3 shows SOS, 4 watch switched on and 5 low
		// battery. Any other value, including 0, falls back to the system icon.
		switch (models.get(position).getType())
		{
		case 1:
			holder.messagebox_item_messagetype.setImageResource(R.drawable.message_center_locus_icon);
			break;
		case 2:
			holder.messagebox_item_messagetype.setImageResource(R.drawable.message_center_locus_icon);
			break;
		case 3:
			holder.messagebox_item_messagetype.setImageResource(R.drawable.message_center_sos_icon);
			break;
		case 4:
			holder.messagebox_item_messagetype.setImageResource(R.drawable.message_center_watch_open_icon);
			break;
		case 5:
			holder.messagebox_item_messagetype.setImageResource(R.drawable.message_battery_low_icon);
			break;
		default:
			holder.messagebox_item_messagetype.setImageResource(R.drawable.message_center_system_icon);
			break;
		}
		// Date and hour are joined with a single space, exactly as the model stores them.
		holder.messagebox_item_time.setText(models.get(position).getTime_date()+" "+models.get(position).getTime_hour());
		holder.messagebox_item_messagecontext.setText(models.get(position).getContent());
		return convertView;
	}
	
	/**
	 * Holds the three views of a row, so recycled rows avoid repeated lookups.
	 */
	class MessageBoxHolder
	{
		TextView messagebox_item_time = null;
		ImageView messagebox_item_messagetype = null;
		TextView messagebox_item_messagecontext = null;
	}
}
