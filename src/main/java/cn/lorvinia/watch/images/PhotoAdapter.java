/*
 * Binds a list of photo models to grid cells, each showing either a camera tile or a local image
 * with a checkbox. A model whose original path is the empty string stands for the camera tile.
 * Every other model is loaded from its path and drawn checked (darkened, with a pressed checkbox)
 * or unchecked, according to its checked flag. The list is the caller's own, so selection changes
 * made elsewhere appear after the caller notifies the adapter or redraws the cell itself.
 */
package cn.lorvinia.watch.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.model.PhotoModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
    Context context = null;
    ArrayList<PhotoModel> photoModels = null;

    public PhotoAdapter(Context context, ArrayList<PhotoModel> photoModels) {
        super();
        this.context = context;
        this.photoModels = photoModels;
    }

    @Override
    public int getCount() {
        return photoModels.size();
    }

    @Override
    public Object getItem(int position) {
        return photoModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoAdapterHolder holder = null;
        // The holder is created only for a newly inflated cell and stored in its tag, so recycled
        // cells reuse the looked-up views.
        if (convertView == null) {
            holder = new PhotoAdapterHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_photoitem, null);
            holder.adapter_photoselector_image = (ImageView) convertView.findViewById(R.id.adapter_photoselector_image);
            holder.adapter_photoselector_checkbox = (ImageView) convertView.findViewById(R.id.adapter_photoselector_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (PhotoAdapterHolder) convertView.getTag();
        }
        // Cells are recycled, so each branch resets what the other sets. The camera branch cancels
        // any pending load so that a late-finishing image cannot replace the camera icon, clears
        // the gray filter and hides the checkbox.
        if (photoModels.get(position).getOriginalPath().equals("")) {
            ImageLoader.getInstance().cancelDisplayTask(holder.adapter_photoselector_image);
            holder.adapter_photoselector_image.clearColorFilter();
            holder.adapter_photoselector_image.setImageResource(R.drawable.ic_camera);
            holder.adapter_photoselector_checkbox.setVisibility(View.GONE);
        } else {
            // The checkbox must be made visible again because a recycled cell may have last shown
            // the camera tile.
            holder.adapter_photoselector_checkbox.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + photoModels.get(position).getOriginalPath(), holder.adapter_photoselector_image, getPhotoSelectorImageOptions());
            //判断是否选中
            if (photoModels.get(position).isChecked()) {
                holder.adapter_photoselector_checkbox.setImageResource(R.mipmap.ic_checkbox_pressed);
                // GRAY with MULTIPLY scales each color channel by the gray value, darkening the
                // image to mark it selected. The grid click handler in the selection screen
                // repeats these same steps, so a tap and a later rebind look the same.
                holder.adapter_photoselector_image.setDrawingCacheEnabled(true);//开启缓存
                holder.adapter_photoselector_image.buildDrawingCache();
                holder.adapter_photoselector_image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                holder.adapter_photoselector_checkbox.setImageResource(R.mipmap.ic_checkbox_normal);
                // Clearing the filter undoes darkening left over from a recycled selected cell.
                holder.adapter_photoselector_image.clearColorFilter();
            }
        }
        return convertView;
    }

    //获取照片的DisplayImageOptions
    public static DisplayImageOptions getPhotoSelectorImageOptions() {
        // These are the same options the album list uses: the launcher icon while loading or on
        // failure, memory and disk caching, and EXIF orientation applied. The view is reset before
        // each load so a recycled cell does not keep showing its previous image.
        return new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_launcher) // 加载失败图片
                .showImageOnLoading(R.drawable.ic_launcher) // 加载中图片
                .showImageForEmptyUri(R.drawable.ic_launcher) // 加载空图片

                .cacheInMemory(true)//开启内存缓存
                .cacheOnDisk(true)//开启本地文件缓存
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)//设置最低配置
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//可以缩放
                .build();
    }

    /**
     * Caches a cell's image and checkbox views for reuse by recycled cells.
     */
    class PhotoAdapterHolder {
        ImageView adapter_photoselector_image = null;
        ImageView adapter_photoselector_checkbox = null;
    }
}
