/*
 * Binds a list of album models to list rows. Each row shows a thumbnail of the album's most recent
 * image, loaded from a local file, along with the album name, its image count and a marker shown
 * only for the selected album. The adapter keeps a reference to the caller's list rather than a
 * copy, so the caller changes that list and then notifies the adapter to redraw. Each marker is
 * tagged with its album name, so the owning screen can find and hide a visible marker without
 * going through the adapter.
 */
package cn.lorvinia.watch.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.model.AlbumModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
    Context context = null;
    ArrayList<AlbumModel> albumModels = null;

    public AlbumAdapter(Context context, ArrayList<AlbumModel> albumModels) {
        super();
        this.context = context;
        this.albumModels = albumModels;
    }

    @Override
    public int getCount() {
        return albumModels.size();
    }

    @Override
    public Object getItem(int position) {
        return albumModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay tied to an album when the list is
        // refilled or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumAdapterHolder holder = null;
        // A null convertView means no recycled row is available; the holder cached in the view's
        // tag lets later recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_albumitem, null);
            holder = new AlbumAdapterHolder();
            holder.album_image = (ImageView) convertView.findViewById(R.id.album_image);
            holder.album_name = (TextView) convertView.findViewById(R.id.album_name);
            holder.album_count = (TextView) convertView.findViewById(R.id.album_count);
            holder.album_choice = (ImageView) convertView.findViewById(R.id.album_choice);
            convertView.setTag(holder);
        } else {
            holder = (AlbumAdapterHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage("file://" + albumModels.get(position).getRecent(), holder.album_image, getPhotoSelectorImageOptions());
        holder.album_name.setText(albumModels.get(position).getName());
        holder.album_count.setText(albumModels.get(position).getCount() + "张");

        if (albumModels.get(position).isCheck()) {
            holder.album_choice.setVisibility(View.VISIBLE);
        } else {
            holder.album_choice.setVisibility(View.INVISIBLE);
        }
        // Tagging with the album name lets the screen locate this marker by findViewWithTag when
        // another album is chosen.
        holder.album_choice.setTag(albumModels.get(position).getName());
        return convertView;
    }

    //获取照片的DisplayImageOptions
    public static DisplayImageOptions getPhotoSelectorImageOptions() {
        // A new options object is built on every call, and getView calls this for each bound row.
        // RGB_565 decodes at two bytes per pixel, and power-of-two sampling shrinks large images
        // on decode; both cut memory use.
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
     * Caches a row's child views so that a recycled row is rebound without looking them up again.
     */
    class AlbumAdapterHolder {
        ImageView album_image = null;
        TextView album_name = null;
        TextView album_count = null;
        ImageView album_choice = null;
    }
}
