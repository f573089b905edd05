/*
 * Backs a list of profiles, one row each, showing the avatar, the nickname and a marker on the row
 * whose sid matches the device stored by ParamsUtils for this context. Inflated rows are reused
 * through a holder kept in the view's tag. The list is held by reference, so changes to it show
 * once notifyDataSetChanged is called.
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
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.model.SettingProfileModel;
import cn.lorvinia.watch.param.ParamsUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class BabyCenterAdapter extends BaseAdapter
{
	/**
	 * Kept as given, not copied; getCount and getView read it directly, so a null list makes them
	 * throw.
	 */
	ArrayList<SettingProfileModel> models = null;
	Context context = null;

	public BabyCenterAdapter(Context context, ArrayList<SettingProfileModel> models)
	{
		this.context = context;
		this.models = models;
	}

	@Override
	public int getCount()
	{
		return models.size();
	}

	@Override
	public Object getItem(int position)
	{
		return models.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it follows the row and not the profile if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BabyCenterHolder holder;
		if (convertView == null)
		{
			holder = new BabyCenterHolder();
			// Inflating with a null parent means layout params from the row's root element are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_babycenter, null);
			holder.baby_icon = (CircleImageView) convertView.findViewById(R.id.baby_icon);
			holder.baby_name = (TextView) convertView.findViewById(R.id.baby_name);
			holder.baby_icon_me = (ImageView) convertView.findViewById(R.id.baby_icon_me);
			convertView.setTag(holder);
		} else
		{
			holder = (BabyCenterHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(models.get(position).getFace(),
				holder.baby_icon, CommonUtils.getAvatarDisplayImageOptions());
		holder.baby_name.setText(models.get(position).getNick());
		// 标记当前选中的设备
		if (models.get(position).getSid().equals(ParamsUtils.getDevice(context).getSid()))
		{
			holder.baby_icon_me.setVisibility(View.VISIBLE);
		} else
		{
			// Both branches set visibility because a recycled row keeps the marker state of its
			// previous position; INVISIBLE still keeps the marker's space in the row.
			holder.baby_icon_me.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class BabyCenterHolder
	{
		CircleImageView baby_icon = null;
		TextView baby_name = null;
		ImageView baby_icon_me = null;
	}

}
