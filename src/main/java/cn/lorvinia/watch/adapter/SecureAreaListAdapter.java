/*
 * Backs a grid of secure areas: each cell is inflated from adapter_securearealist once, and its
 * two text views are cached in a SecureAreaHolder kept as the view's tag. Recycled cells are then
 * refilled from the model at their position. The adapter keeps the caller's list reference rather
 * than a copy.
 */
package cn.lorvinia.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.model.SercureAreaItemModel;

import java.util.ArrayList;

/**
 * 安全区域列表（GridView）的适配器：每个格子显示一个区域的名称和半径。
 */
public class SecureAreaListAdapter extends BaseAdapter {
    Context context = null;
    ArrayList<SercureAreaItemModel> models = null;

    public SecureAreaListAdapter(Context context, ArrayList<SercureAreaItemModel> models) {
        this.context = context;
        this.models = models;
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
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SecureAreaHolder holder;
        // Only a freshly inflated view gets a new holder; a recycled convertView already carries
        // one in its tag, which skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_securearealist, parent, false);
            holder = new SecureAreaHolder();
            holder.securearealist_name = (TextView) convertView.findViewById(R.id.securearealist_name);
            holder.securearealist_radius = (TextView) convertView.findViewById(R.id.securearealist_radius);
            convertView.setTag(holder);
        } else {
            holder = (SecureAreaHolder) convertView.getTag();
        }

        holder.securearealist_name.setText(models.get(position).getName());
        // The radius is wrapped as 半径…米, so a radius of 500 shows as 半径500米.
        holder.securearealist_radius.setText("半径" + models.get(position).getRadius() + "米");

        return convertView;
    }

    /**
     * Caches the name and radius views of one cell so getView can refill them without searching
     * the layout again.
     */
    class SecureAreaHolder {
        TextView securearealist_name = null;
        TextView securearealist_radius = null;
    }
}
