/*
 * Lists friends with avatar, nickname, a sentence built from the date they became friends, and a
 * gender icon. Rows are recycled through a holder kept in the view's tag, and every field is
 * rewritten on each bind, so a reused row never shows the previous friend's data.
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
import cn.lorvinia.watch.model.FriendsModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FriendsListAdapter extends BaseAdapter
{
	Context context = null;
	ArrayList<FriendsModel> models = null;

	public FriendsListAdapter(Context context, ArrayList<FriendsModel> models)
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FriendsListHolder holder;
		if (convertView == null)
		{
			// Inflating against the parent with attachToRoot false applies the row's layout params
			// without adding the view to the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_friendslist, parent, false);
			holder = new FriendsListHolder();
			holder.friendslist_avatar = (CircleImageView) convertView.findViewById(R.id.friendslist_avatar);
			holder.friendslist_name = (TextView) convertView.findViewById(R.id.friendslist_name);
			holder.friendslist_maketime = (TextView) convertView.findViewById(R.id.friendslist_maketime);
			holder.friendslist_sex = (ImageView) convertView.findViewById(R.id.friendslist_sex);
			convertView.setTag(holder);
		} else
		{
			holder = (FriendsListHolder) convertView.getTag();
		}

		// The avatar uses the shared options from CommonUtils; the URL is taken as given from the
		// model.
		ImageLoader.getInstance().displayImage(models.get(position).getFace(), holder.friendslist_avatar,
				CommonUtils.getAvatarDisplayImageOptions());
		holder.friendslist_name.setText(models.get(position).getFnick());
		// 日期格式为 年-月-日
		String year = models.get(position).getFdate().split("-")[0];
		String month = models.get(position).getFdate().split("-")[1];
		String day = models.get(position).getFdate().split("-")[2];
		holder.friendslist_maketime.setText("你们于" + year + "年" + month + "月" + day + "日成为朋友");
		
		// Only exactly "女" gets the girl icon; any other value, including an empty string, gets
		// the boy icon, and a null gender throws.
		if(models.get(position).getGender().equals("女")){
			holder.friendslist_sex.setImageResource(R.drawable.ic_friends_girl);
		}else{
			holder.friendslist_sex.setImageResource(R.drawable.ic_friends_boy);
		}

		return convertView;
	};

	class FriendsListHolder
	{
		CircleImageView friendslist_avatar = null;
		TextView friendslist_name = null;
		TextView friendslist_maketime = null;
		ImageView friendslist_sex = null;
	}

}
