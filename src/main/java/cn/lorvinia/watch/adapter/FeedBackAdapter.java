/*
 * Shows a feedback conversation of Reply objects as chat rows, placing user replies on the right
 * and developer replies on the left, each as text or image according to content_type. One inflated
 * layout holds both sides, and getView switches visibility so only the matching side and content
 * view show. User image replies are loaded from a local file path with the options from
 * getPhotoSelectorImageOptions, and tapping one opens ImagePreviewActivity with that single image.
 * Developer image replies are not drawn.
 */
package cn.lorvinia.watch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.images.ImagePreviewActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;

/**
 * 
 * 消息 -- 意见反馈
 *
 */
public class FeedBackAdapter extends BaseAdapter
{
	ArrayList<Reply> replys = null;
	Context context = null;

	public FeedBackAdapter(Context context, ArrayList<Reply> replys)
	{
		this.context = context;
		this.replys = replys;
	}

	@Override
	public int getCount()
	{
		return replys.size();
	}

	@Override
	public Object getItem(int position)
	{
		return replys.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		FeedBackAdapterHolder holder;
		if (convertView == null)
		{
			holder = new FeedBackAdapterHolder();
			// This single layout contains both the right and left bubbles, so every bind must hide
			// the side not in use.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_feedback, null);

			// 用户自己回复
			holder.umeng_right_content_layout = (RelativeLayout) convertView
					.findViewById(R.id.umeng_right_content_layout);
			holder.umeng_right_message_textview = (TextView) convertView
					.findViewById(R.id.umeng_right_message_textview);
			holder.umeng_right_message_image = (ImageView) convertView.findViewById(R.id.umeng_right_message_image);

			// 开发者回复
			holder.umeng_left_content_layout = (RelativeLayout) convertView.findViewById(R.id.umeng_left_content_layout);
			holder.umeng_left_message_textview = (TextView) convertView.findViewById(R.id.umeng_left_message_textview);
			holder.umeng_left_message_image = (ImageView) convertView.findViewById(R.id.umeng_left_message_image);

			convertView.setTag(holder);
		} else
		{
			holder = (FeedBackAdapterHolder) convertView.getTag();

		}

		// 判断开发者回复还是用户回复
		// type : [user_reply, dev_reply]
		// content_type:[text_reply, image_reply]

		// 用户回复
		if (replys.get(position).type.equals("user_reply"))
		{
			// 用户自己回复的，显示在右侧
			holder.umeng_right_content_layout.setVisibility(View.VISIBLE);
			// Both layouts are set on each bind because a recycled view may last have shown the
			// other side.
			holder.umeng_left_content_layout.setVisibility(View.GONE);
			// 判断用户回复是图片回复还是文字回复
			if (replys.get(position).content_type.equals("text_reply"))
			{
				// 文本回复
				holder.umeng_right_message_textview.setVisibility(View.VISIBLE);
				holder.umeng_right_message_image.setVisibility(View.GONE);
				holder.umeng_right_message_textview.setText(replys.get(position).content);
			} else if (replys.get(position).content_type.equals("image_reply"))
			{
				// 图片
				holder.umeng_right_message_textview.setVisibility(View.GONE);
				holder.umeng_right_message_image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("file://" + replys.get(position).content,
						holder.umeng_right_message_image, getPhotoSelectorImageOptions());
			}

			// 点击图片，放大显示
			holder.umeng_right_message_image.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// position is final, so the click reads the reply at that position when
					// tapped. The preview receives a one-item list under the key "images".
					ArrayList<String> images = new ArrayList<String>();
					images.add("file://" + replys.get(position).content);
					Intent intent = new Intent(context, ImagePreviewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("images", images);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}

			});

		} else if (replys.get(position).type.equals("dev_reply"))
		{
			// 开发者回复，在左侧显示

			holder.umeng_right_content_layout.setVisibility(View.GONE);
			// Only the values user_reply and dev_reply for type are handled; any other value
			// changes no view.
			holder.umeng_left_content_layout.setVisibility(View.VISIBLE);

			if (replys.get(position).content_type.equals("text_reply"))
			{
				// 文本回复
				holder.umeng_left_message_textview.setVisibility(View.VISIBLE);
				holder.umeng_left_message_image.setVisibility(View.GONE);
				holder.umeng_left_message_textview.setText(replys.get(position).content);
			} else if (replys.get(position).content_type.equals("image_reply"))
			{
				// 图片回复不显示
				holder.umeng_left_message_textview.setVisibility(View.GONE);
				// For developer image replies both content views are hidden, leaving only the left
				// layout visible.
				holder.umeng_left_message_image.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Builds options that show the feedback default drawable while loading, on failure and for an
	 * empty URI. They cache in memory and on disk, and reset the view before loading so a recycled
	 * image view does not keep the previous picture. Decoding honours EXIF orientation and uses
	 * RGB_565 at power-of-two sample sizes to cut memory use. A new options object is built on
	 * every call; being static, it needs no adapter instance.
	 */
	public static DisplayImageOptions getPhotoSelectorImageOptions()
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.feedback_default_avantar)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.drawable.feedback_default_avantar)
				// 设置图片在下载期间显示的图片
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片解码类型
				.showImageForEmptyUri(R.drawable.feedback_default_avantar)// 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)// 设置最常用的图片格式，既最省内存的格式
				.build();
		return options;
	}

	/**
	 * Holds both sides' views so one row can show either a user or a developer reply.
	 */
	class FeedBackAdapterHolder
	{
		// 用户自己回复
		RelativeLayout umeng_right_content_layout = null;
		TextView umeng_right_message_textview = null;
		ImageView umeng_right_message_image = null;
		// 开发者回复
		RelativeLayout umeng_left_content_layout = null;
		TextView umeng_left_message_textview = null;
		ImageView umeng_left_message_image = null;
	}

}
