/*
 * Lists call contacts as rows of name and mobile number, with an arrow shown only for contacts
 * whose subAccount value is not 1. Rows are recycled through a holder kept in the view's tag, and
 * data is read straight from the list given to the constructor.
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
import cn.lorvinia.watch.model.EmapCallContactModel;

import java.util.ArrayList;

public class EmapCallContactAdapter extends BaseAdapter
{
	Context context = null;
	ArrayList<EmapCallContactModel> models = null;

	public EmapCallContactAdapter(Context context, ArrayList<EmapCallContactModel> models)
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
		EmapCallContactHolder holder;
		if (convertView == null)
		{
			holder = new EmapCallContactHolder();
			// A null parent here means the row root's layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_emapcallcontact, null);
			holder.adapter_emapcallcontact_relation = (TextView) convertView
					.findViewById(R.id.adapter_emapcallcontact_relation);
			holder.adapter_emapcallcontact_mobile = (TextView) convertView
					.findViewById(R.id.adapter_emapcallcontact_mobile);
			holder.adapter_emapcallcontact_arror = (ImageView) convertView
					.findViewById(R.id.adapter_emapcallcontact_arror);
			convertView.setTag(holder);
		} else
		{
			holder = (EmapCallContactHolder) convertView.getTag();
		}

		// An empty call name shows the placeholder "未命名"; equals is called on the name itself, so
		// a null name would throw.
		holder.adapter_emapcallcontact_relation
				.setText(models.get(position).getCallName().equals("") ? "未命名" : models.get(position).getCallName());
		holder.adapter_emapcallcontact_mobile.setText(models.get(position).getMobile());
		// 说明是副账号不应该修改
		if (models.get(position).getSubAccount() == 1)
		{
			// Only the exact value 1 hides the arrow; 0, 2 or any other value shows it. Both
			// branches are needed because a reused row would otherwise keep the arrow state of its
			// last position.
			holder.adapter_emapcallcontact_arror.setVisibility(View.GONE);
		} else
		{
			holder.adapter_emapcallcontact_arror.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class EmapCallContactHolder
	{
		TextView adapter_emapcallcontact_relation = null;
		TextView adapter_emapcallcontact_mobile = null;
		ImageView adapter_emapcallcontact_arror = null;
	}

}
