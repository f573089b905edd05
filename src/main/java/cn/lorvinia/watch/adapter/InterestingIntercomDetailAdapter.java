/*
 * Binds a chat-style list of voice messages. A message goes on the right when its sender id equals
 * the logged-in account's mobile number, and on the left otherwise. getView fills a recycled
 * holder for each row: time label, avatar, bubble width scaled to the clip's duration, and send or
 * receive state. It also attaches listeners that start playback animations, retry failed uploads
 * or open a delete popup. A static path-to-animation map and a static playingPath are shared by
 * every instance: play clicks fill them, stopVoicePlayAnim clears them, and getView reads
 * playingPath so a rebuilt row restarts or resets its animation. Deleting removes the message from
 * the database and from the list, then calls the delete listener, which must be set beforehand.
 */
package cn.lorvinia.watch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.family.FamilyDetailActivity;
import cn.lorvinia.watch.activity.interestintercom.InterestingIntercomDetailActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.MediaPlayManager;
import cn.lorvinia.watch.common.VoiceFileManager;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.model.MessageDetailModel;
import cn.lorvinia.watch.param.ParamsUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class InterestingIntercomDetailAdapter extends BaseAdapter
{
	Context context = null;
	ArrayList<MessageDetailModel> models = null;
	/**
	 * Conversation id; together with the account's mobile it builds the table name
	 * "wu_<sid>_<mobile>" used for read-state updates and deletes.
	 */
	String sid = "";
	
	/**
	 * Static, so every adapter instance shares it. Sent messages are keyed by file name and
	 * received ones by VoiceFileManager.getFilePath. Each play click adds an entry, and only
	 * stopVoicePlayAnim removes one.
	 */
	private static volatile HashMap<String, AnimationDrawable> audioPathAnimMap = new HashMap<String, AnimationDrawable>();
	/**
	 * Key of the clip now playing, in the same form as the map keys. It starts as null and becomes
	 * "" once stopVoicePlayAnim matches it. getView compares against it so rows rebuilt
	 * mid-playback keep animating.
	 */
	private static String playingPath = null;
	public InterestingIntercomDetailAdapter(Context context,ArrayList<MessageDetailModel> models, String sid)
	{
		this.context = context;
		this.models = models;
		this.sid = sid;
	}
	
	@Override
	public int getCount()
	{
		return models.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.models.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		// A holder caches both the right (mine) and left (others') view sets, because a recycled
		// row may have shown either side before.
		final InterestingIntercomDetailHolder holder;
		if(convertView == null)
		{
			holder = new InterestingIntercomDetailHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_interestingintercomdetail, null);
			holder.content_time = ((TextView)convertView.findViewById(R.id.content_time));
			holder.right_content_layout = ((RelativeLayout)convertView.findViewById(R.id.right_content_layout));
			holder.right_message_layout = ((LinearLayout)convertView.findViewById(R.id.right_message_layout));
			holder.right_audio_antt_view = convertView.findViewById(R.id.right_audio_antt_view);
			holder.right_audio_duration = (TextView)convertView.findViewById(R.id.right_audio_duration);
			holder.right_audio_unread_notify = convertView.findViewById(R.id.right_audio_unread_notify);
			holder.right_message_state_failed = (ImageView)convertView.findViewById(R.id.right_message_state_failed);
			holder.right_progressBar1 = (ProgressBar)convertView.findViewById(R.id.right_progressBar1);
			holder.right_content_user_portrait = (CircleImageView)convertView.findViewById(R.id.right_content_user_portrait);
			
			holder.left_content_layout = ((RelativeLayout)convertView.findViewById(R.id.left_content_layout));
			holder.left_message_layout = ((LinearLayout)convertView.findViewById(R.id.left_message_layout));
			holder.left_audio_antt_view = convertView.findViewById(R.id.left_audio_antt_view);
			holder.left_audio_duration = (TextView)convertView.findViewById(R.id.left_audio_duration);
			holder.left_audio_unread_notify = convertView.findViewById(R.id.left_audio_unread_notify);
			holder.left_message_state_failed = (ImageView)convertView.findViewById(R.id.left_message_state_failed);
			holder.left_progressBar1 = (ProgressBar)convertView.findViewById(R.id.left_progressBar1);
			holder.left_content_user_portrait = (CircleImageView)convertView.findViewById(R.id.left_content_user_portrait);
			holder.left_content_user_uname = (TextView)convertView.findViewById(R.id.left_content_user_uname);
			// Storing the holder as the tag lets recycled views skip the findViewById lookups
			// above.
			convertView.setTag(holder);
		}
		else
			holder = (InterestingIntercomDetailHolder)convertView.getTag();
		
		//显示消息时间
		holder.content_time.setText(CommonUtils.getPrivateMessageTimeFormat(models.get(position).getMessage_detail_mtime()));
		
		//与上一条消息间隔超过一分钟才显示时间
		if(position == 0)
			holder.content_time.setVisibility(View.VISIBLE);
		else
		{
			// The gap is compared in milliseconds against 60000. Example: mtimes 10:00:00 and
			// 10:01:30 give 90000, so the time is shown; a gap of exactly 60000 hides it. Row 0
			// always shows its time.
			if((models.get(position).getMessage_detail_mtime() - models.get(position-1).getMessage_detail_mtime()) > 1000*60)
				holder.content_time.setVisibility(View.VISIBLE);
			else
				holder.content_time.setVisibility(View.GONE);
		}		
		
		// Each state view gets a per-message tag made of the file name plus a side-specific
		// suffix, such as "<filename>_pb_mine". These tags are reset on every bind, so a recycled
		// view never keeps the previous message's tag.
		holder.right_message_state_failed.setTag(models.get(position).getMessage_detail_filename()+"_image_mine");
		holder.right_progressBar1.setTag(models.get(position).getMessage_detail_filename()+"_pb_mine");
		holder.left_message_state_failed.setTag(models.get(position).getMessage_detail_filename()+"_image_other");
		holder.left_progressBar1.setTag(models.get(position).getMessage_detail_filename()+"_pb_other");
		
		// The listeners capture this index. They are re-attached on every bind, so a recycled view
		// always acts on the message now shown.
		final int itemPosition = position;
		
		// A message counts as mine only when its sender id matches the account mobile exactly;
		// every other sender falls into the left branch.
		if(models.get(position).getMessage_detail_sendid().equals(ParamsUtils.getAccount(context).getMobile()))
		{//对讲发送方为我
			
			//布局显示控制---显示右侧，隐藏左侧
			holder.right_content_layout.setVisibility(View.VISIBLE);
			// Both halves are set on every bind because the view may come from the opposite side.
			// Below, the bubble width is 50 dp plus 15 dp per second: a 4-second clip gives 110
			// dp, converted to pixels by dip2px. A non-numeric duration makes parseInt throw.
			holder.left_content_layout.setVisibility(View.GONE);
			
			//右侧布局
			holder.right_audio_unread_notify.setVisibility(View.GONE);
			//头像逻辑
			if(ParamsUtils.allFamilyMembers != null && ParamsUtils.allFamilyMembers.get(models.get(position).getMessage_detail_sendid()) != null)
			{
				String avatar;
				// Member entries are "name&&avatar". The avatar is taken only when split yields
				// exactly two parts: "Mom&&pic.jpg" gives pic.jpg. "Mom" or "Mom&&" yields one
				// part, because split drops trailing empties, and so an empty avatar.
				if(ParamsUtils.allFamilyMembers.get(models.get(position).getMessage_detail_sendid()).split("&&").length != 2)
					avatar = "";
				else
					avatar = ParamsUtils.allFamilyMembers.get(models.get(position).getMessage_detail_sendid()).split("&&")[1];
				
				ImageLoader.getInstance().displayImage(avatar, holder.right_content_user_portrait, CommonUtils.getFamilyAvatarDisplayImageOptions());
			}
			else
				holder.right_content_user_portrait.setImageResource(R.drawable.family_avatar);
			//头像点击事件
			
			holder.right_content_user_portrait.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
						Intent intent = new Intent(context,FamilyDetailActivity.class);
						Bundle bundle = new Bundle();
						// The member map is read again at click time, so the details passed can
						// differ from what was rendered if the map changed in between.
						if(ParamsUtils.allFamilyMembers != null && ParamsUtils.allFamilyMembers.get(models.get(itemPosition).getMessage_detail_sendid()) != null)
						{
							String temp_avatar;
							if(ParamsUtils.allFamilyMembers.get(models.get(itemPosition).getMessage_detail_sendid()).split("&&").length != 2)
								temp_avatar = "";
							else
								temp_avatar = ParamsUtils.allFamilyMembers.get(models.get(itemPosition).getMessage_detail_sendid()).split("&&")[1];
							bundle.putString("avatar",temp_avatar);//头像路径
							// The call name is the first part. The length is 0 only when the value
							// consists solely of separators such as "&&".
							bundle.putString("callname", ParamsUtils.allFamilyMembers.get(models.get(itemPosition).getMessage_detail_sendid()).split("&&").length == 0 ? "" : ParamsUtils.allFamilyMembers.get(models.get(itemPosition).getMessage_detail_sendid()).split("&&")[0]);//别名
						}
						else
						{
							bundle.putString("avatar","");
							bundle.putString("callname", "");
						}
						// The uid sent is always the logged-in user's id, since on this side the
						// sender is that user.
						bundle.putString("uid",ParamsUtils.getAccount(context).get_id());//当前登录用户id
						intent.putExtras(bundle);
						context.startActivity(intent);
				}
			});
			//声音时间长度
			holder.right_audio_duration.setText(models.get(position).getMessage_detail_duration()+"\"");
			
			//消息主体宽度逻辑---每秒增加15dp的长度
			holder.right_message_layout.getLayoutParams().width = CommonUtils.dip2px(context, 50 + 15 * Integer.parseInt(models.get(position).getMessage_detail_duration()));
			
			//消息状态显示
			if(models.get(position).getMessage_detail_state().equals("0"))
			{// 发送中-0  成功-1  失败-2
				// Only states "0", "1" and "2" change these two views; any other state leaves
				// whatever visibility the recycled row had.
				holder.right_message_state_failed.setVisibility(View.GONE);
				holder.right_progressBar1.setVisibility(View.VISIBLE);
			}
			else if(models.get(position).getMessage_detail_state().equals("1"))
			{
				holder.right_message_state_failed.setVisibility(View.GONE);
				holder.right_progressBar1.setVisibility(View.GONE);
			}
			else if(models.get(position).getMessage_detail_state().equals("2"))
			{
				// State "2" reveals the retry icon. Its listener checks the state again at click
				// time, so a message that has since succeeded is not re-sent.
				holder.right_message_state_failed.setVisibility(View.VISIBLE);
				holder.right_progressBar1.setVisibility(View.GONE);
			}
			
			//右侧消息发送失败重发消息逻辑
			holder.right_message_state_failed.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//重新上传语音类型消息
					if(models.get(itemPosition).getMessage_detail_state().equals("2"))
					{
						((InterestingIntercomDetailActivity)context).reupload(models.get(itemPosition).getMessage_detail_filename());
						// The activity is notified first, then the upload restarts. The cast
						// requires this adapter's context to be an
						// InterestingIntercomDetailActivity.
						VoiceFileManager.getInstance().uploadFile(context, models.get(itemPosition));
					}
				}
			});
			//获取动画view
			final View animView = holder.right_audio_antt_view;
			//播放语音
			holder.right_message_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//启动声音播放动画
					AnimationDrawable animationDrawable = (AnimationDrawable)animView.getBackground();
					// Sent clips are keyed by file name, the same form that the getView check and
					// the delete popup use for this side.
					audioPathAnimMap.put(models.get(itemPosition).getMessage_detail_filename(), animationDrawable);
					playingPath = models.get(itemPosition).getMessage_detail_filename();
					animationDrawable.start();
					MediaPlayManager.getInstance(context).startPlay(models.get(itemPosition).getMessage_detail_filename());
				}
			});

			//删除消息
			holder.right_message_layout.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					showPop(v, parent, models.get(itemPosition).getMessage_detail_id(), itemPosition, models.get(itemPosition).getMessage_detail_filename());
					// Received clips pass the full file path instead. The delete popup compares
					// the path it gets with playingPath, so each side must pass the key it used
					// when playing.
					return false;
				}
			});
			
			//因为列表可能随时刷新正在播放的声音被刷新掉，导致动画停止，所以刷新页面时需要设置动画状态
			AnimationDrawable ad = (AnimationDrawable)holder.right_audio_antt_view.getBackground();
			// Rows built during playback restart the animation. Any other row whose animation is
			// running is stopped, because a recycled view may carry the animation of another clip.
			if (playingPath != null && playingPath.equals(models.get(position).getMessage_detail_filename()))
				ad.start();
			else
			{
				if(ad.isRunning())
				{
					ad.stop();
					// Rewinding to frame 0 leaves the icon in its idle frame rather than frozen
					// mid-animation.
					ad.selectDrawable(0);
				}
			}
		}
		else
		{//对讲发送方非我
			//布局显示控制---隐藏右侧，显示左侧
			holder.right_content_layout.setVisibility(View.GONE);
			holder.left_content_layout.setVisibility(View.VISIBLE);
			
			//声音时间长度
			holder.left_audio_duration.setText(models.get(position).getMessage_detail_duration()+"\"");
			
			//消息主体宽度逻辑---每秒加15dp的长度
			holder.left_message_layout.getLayoutParams().width = CommonUtils.dip2px(context, 50 + 15 * Integer.parseInt(models.get(position).getMessage_detail_duration()));
			
			//头像、昵称
			if(!CommonUtils.checkIsPhoneFromPush(models.get(position).getMessage_detail_sendid()))
			{
				// When checkIsPhoneFromPush says the sender is not a phone, the row shows the
				// device's own nickname and avatar instead of a family member's.
				holder.left_content_user_uname.setText(ParamsUtils.getDevice(context).getNickName());
				ImageLoader.getInstance().displayImage(ParamsUtils.getDevice(context).getAvatar(), holder.left_content_user_portrait, CommonUtils.getFamilyAvatarDisplayImageOptions());
			}
			else if(ParamsUtils.allFamilyMembers != null && ParamsUtils.allFamilyMembers.get(models.get(position).getMessage_detail_sendid()) != null)
			{				
				String avatar;
				if(ParamsUtils.allFamilyMembers.get(models.get(position).getMessage_detail_sendid()).split("&&").length != 2)
					avatar = "";
				else
					avatar = ParamsUtils.allFamilyMembers.get(models.get(position).getMessage_detail_sendid()).split("&&")[1];
				
				ImageLoader.getInstance().displayImage(avatar, holder.left_content_user_portrait,CommonUtils.getFamilyAvatarDisplayImageOptions());
				// Same "name&&avatar" split as above. The name falls back to "未命名" only when split
				// returns no parts; an entry without a separator still yields its whole text as
				// the name.
				holder.left_content_user_uname.setText(ParamsUtils.allFamilyMembers.get(models.get(itemPosition).getMessage_detail_sendid()).split("&&").length==0 ? "未命名":ParamsUtils.allFamilyMembers.get(models.get(itemPosition).getMessage_detail_sendid()).split("&&")[0]);
			}
			else
			{
				holder.left_content_user_uname.setText("未命名");
				holder.left_content_user_portrait.setImageResource(R.drawable.family_avatar);
			}
			
			//是否已读逻辑
			if(models.get(position).getMessage_detail_read() == 1)//已读
				holder.left_audio_unread_notify.setVisibility(View.GONE);
			else//未读
				holder.left_audio_unread_notify.setVisibility(View.VISIBLE);			

			//接收消息的状态显示
			if(models.get(position).getMessage_detail_state().equals("10"))
			{
				holder.left_message_state_failed.setVisibility(View.GONE);
				holder.left_progressBar1.setVisibility(View.VISIBLE);
			}
			else if(models.get(position).getMessage_detail_state().equals("11"))
			{
				holder.left_message_state_failed.setVisibility(View.GONE);
				holder.left_progressBar1.setVisibility(View.GONE);
			}
			else if(models.get(position).getMessage_detail_state().equals("12"))
			{
				holder.left_message_state_failed.setVisibility(View.VISIBLE);
				holder.left_progressBar1.setVisibility(View.GONE);
			}
			
			final View left_audio_unread_notify = holder.left_audio_unread_notify;
			
			final View animView = holder.left_audio_antt_view;
			//播放语音
			holder.left_message_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Playback starts only for state "11". Clips in state "10" (progress bar
					// shown) or "12" (failure icon shown) ignore taps.
					if(models.get(itemPosition).getMessage_detail_state().equals("11"))
					{
						//启动声音播放动画
						AnimationDrawable ad = (AnimationDrawable)animView.getBackground();
						// Received clips are keyed by their full local path, not by file name as
						// sent ones are.
						audioPathAnimMap.put(VoiceFileManager.getFilePath(models.get(itemPosition), context), ad);
						playingPath = VoiceFileManager.getFilePath(models.get(itemPosition), context);
						ad.start();
						//隐藏未读logo
						if(models.get(itemPosition).getMessage_detail_read() == 0)
						{
							left_audio_unread_notify.setVisibility(View.GONE);
							//将该条消息标记为已读，并更新数据库
							models.get(itemPosition).setMessage_detail_read(1);
							// The message is marked read both in memory and in the conversation
							// table, matched by file name, so a re-bind or reload will not show
							// the dot again.
							DBModel.getInstance(context).updateUnReadMessage("wu_" + sid + "_" + ParamsUtils.getAccount(context).getMobile(), models.get(itemPosition).getMessage_detail_filename());
						}
						MediaPlayManager.getInstance(context).startPlay(VoiceFileManager.getFilePath(models.get(itemPosition), context));
					}
				}
			});
			//删除消息
			holder.left_message_layout.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// The full path is passed, matching the key used when this clip was played.
					showPop(v, parent, models.get(itemPosition).getMessage_detail_id(), itemPosition, VoiceFileManager.getFilePath(models.get(itemPosition), context));
					return false;
				}
			});
			
			//因为列表可能随时刷新正在播放的声音被刷新掉，导致动画停止，所以刷新页面时需要设置动画状态
			AnimationDrawable ad = (AnimationDrawable)holder.left_audio_antt_view.getBackground();
			// Same animation restore as the right side, compared against the full path.
			if (playingPath != null && playingPath.equals(VoiceFileManager.getFilePath(models.get(position), context)))
				ad.start();
			else
			{
				if(ad.isRunning())
				{
					ad.stop();
					ad.selectDrawable(0);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Stops and rewinds the animation stored for the given key, then drops its entry. If the key
	 * is the playing one, playingPath is set to "" so getView stops restarting that animation. A
	 * null key does nothing. A key missing from the map still clears a matching playingPath.
	 */
	public void stopVoicePlayAnim(String path)
	{		
		if(path != null)
		{
			if(audioPathAnimMap.containsKey(path))
			{
				AnimationDrawable anim = audioPathAnimMap.get(path);
				if(anim!=null && anim.isRunning())
				{
					anim.stop();
					anim.selectDrawable(0);
				}
				audioPathAnimMap.remove(path);
			}
			if(playingPath != null && playingPath.equals(path))
				playingPath = "";
		}
	}
	
	/**
	 * Shows a popup with a delete action for one message. The path must be the same key the row
	 * used for playback, so deleting a playing clip can be detected.
	 */
	public void showPop(View v, ViewGroup parent, final String message_detail_id, final int position, final String path)
	{
		final PopupWindow pop ;
		
		View view_pop = LayoutInflater.from(context).inflate(R.layout.view_interestingintercomdetail_pop, null);
		
		pop = new PopupWindow(view_pop,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);	
		
		TextView view_interestingintercomdetail_pop_delete = (TextView)view_pop.findViewById(R.id.view_interestingintercomdetail_pop_delete);
		view_interestingintercomdetail_pop_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pop.dismiss();
				// A playing clip is handed to MediaPlayManager.stopPlay. Any other clip only has
				// its animation stopped and its map entry removed.
				if(path.equals(playingPath))
					MediaPlayManager.getInstance(context).stopPlay();
				else
					stopVoicePlayAnim(path);
				// The database row is removed first, then the list item by the position captured
				// at long-press time. notifyDataSetChanged then re-binds the rows, which shift up
				// by one.
				DBModel.getInstance(context).deleteMessage("wu_" + sid + "_" + ParamsUtils.getAccount(context).getMobile(), message_detail_id, path);
				models.remove(position);
				notifyDataSetChanged();
				// The listener is called with no null check, so setOnDeleteListener must run
				// before any delete is tapped.
				deleteListener.delete();
			}
		});
		
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		// A background drawable is well known to be needed on older Android for outside touches to
		// dismiss a PopupWindow.
		pop.setBackgroundDrawable(new BitmapDrawable());
		
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// The x offset is measured from the horizontal centre: a 1080 px screen with a 200 px view
		// at x=600 gives 700 - 540 = 160 px right. The y offset is measured from the bottom: the
		// screen height minus the view's top, plus 20 dp, so the popup sits just above the bubble.
		pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, location[0] + v.getWidth()/2 - CommonUtils.getScreenWidth(context)/2, CommonUtils.getScreenHeight(context) - location[1] + CommonUtils.dip2px(context, 20));
	}
	
	/**
	 * Called after a delete has updated both the database and the list.
	 */
	public interface OnDeleteListener
	{
		public void delete();
	}
	
	public OnDeleteListener deleteListener;
	public void setOnDeleteListener(OnDeleteListener deleteListener)
	{
		this.deleteListener = deleteListener;
	}
	
	/**
	 * Caches the views of one row; both side groups are filled once at inflate time.
	 */
	class InterestingIntercomDetailHolder
	{
		TextView content_time = null;
		//右侧
		RelativeLayout right_content_layout = null;
		LinearLayout right_message_layout = null;
		View right_audio_antt_view = null;
		TextView right_audio_duration = null;
		View right_audio_unread_notify = null;
		ImageView right_message_state_failed = null;
		ProgressBar right_progressBar1 = null;
		CircleImageView right_content_user_portrait = null;
		//左侧
		RelativeLayout left_content_layout = null;
		LinearLayout left_message_layout = null;
		View left_audio_antt_view = null;
		TextView left_audio_duration = null;
		View left_audio_unread_notify = null;
		ImageView left_message_state_failed = null;
		ProgressBar left_progressBar1 = null;
		CircleImageView left_content_user_portrait = null;
		TextView left_content_user_uname = null;
		
	}
}
