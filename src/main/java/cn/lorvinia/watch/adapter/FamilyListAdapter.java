/*
 * Lists family members with avatar, name, mobile number and a join button for members in state 1,
 * adding " （主账号）" to the main account's row. The main account id is derived from the stored
 * account on every bind. Pressing the join button passes that row's uid to
 * FamilyListActivity.agreeJoin, so the context given to the constructor must be that activity or
 * the cast fails at click time.
 */
package cn.lorvinia.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.family.FamilyListActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.model.FamilyModel;
import cn.lorvinia.watch.param.ParamsUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FamilyListAdapter extends BaseAdapter
{
	Context context = null;
	ArrayList<FamilyModel> models = null;

	public FamilyListAdapter(Context context, ArrayList<FamilyModel> models)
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		FamilyListHolder holder;
		if (convertView == null)
		{
			// Inflating against the parent with attachToRoot false applies the row's layout params
			// without adding the view to the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_familylist, parent, false);
			holder = new FamilyListHolder();
			holder.adapter_familylist_avatar = (CircleImageView) convertView
					.findViewById(R.id.adapter_familylist_avatar);
			holder.adapter_familylist_name = (TextView) convertView.findViewById(R.id.adapter_familylist_name);
			holder.adapter_familylist_relation = (TextView) convertView.findViewById(R.id.adapter_familylist_relation);
			holder.adapter_familylist_join = (TextView) convertView.findViewById(R.id.adapter_familylist_join);
			convertView.setTag(holder);
		} else
		{
			holder = (FamilyListHolder) convertView.getTag();
		}

		// 主账号的 id：自己没有上级时就是自己
		String supuid = "";
		// An empty parentid means the signed-in account is itself the main account. For example,
		// an account with parentid "" and _id "a1" gives "a1", and a sub-account with parentid
		// "a1" also gives "a1", so both mark the same row.
		if (ParamsUtils.getAccount(context).getParentid().equals(""))
		{
			supuid = ParamsUtils.getAccount(context).get_id();
		} else
		{
			supuid = ParamsUtils.getAccount(context).getParentid();
		}

		// Only an exact uid match gets the suffix; both branches fall back to "未命名" when the call
		// name is empty.
		if (models.get(position).getUid().equals(supuid))
		{
			holder.adapter_familylist_name.setText(
					(models.get(position).getCallname().equals("") ? "未命名" : models.get(position).getCallname()) + " （主账号）");
		} else
		{
			holder.adapter_familylist_name
					.setText(models.get(position).getCallname().equals("") ? "未命名" : models.get(position).getCallname());
		}

		holder.adapter_familylist_relation.setText(models.get(position).getMobile());
		// Only state 1 shows the button; other states use GONE so the button takes no space.
		if (models.get(position).getState() == 1)
		{
			holder.adapter_familylist_join.setVisibility(View.VISIBLE);
		} else
		{
			holder.adapter_familylist_join.setVisibility(View.GONE);
		}

		// A new listener is set on each bind, replacing the one from the view's earlier row, so a
		// recycled button always sends the uid of the current position.
		holder.adapter_familylist_join.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				agreeJoin(models.get(position).getUid());
			}
		});

		ImageLoader.getInstance().displayImage(models.get(position).getFace(), holder.adapter_familylist_avatar,
				CommonUtils.getFamilyAvatarDisplayImageOptions());

		return convertView;
	}

	/**
	 * Forwards to the hosting activity; the cast throws ClassCastException if the adapter was
	 * built with any other context.
	 */
	private void agreeJoin(String uid)
	{
		((FamilyListActivity) context).agreeJoin(uid);
	}

	class FamilyListHolder
	{
		CircleImageView adapter_familylist_avatar = null;
		TextView adapter_familylist_name = null;
		TextView adapter_familylist_relation = null;
		TextView adapter_familylist_join = null;
	}
}
