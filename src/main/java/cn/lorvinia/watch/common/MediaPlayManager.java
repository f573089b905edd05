/*
 * Plays one audio file at a time through a single shared MediaPlayer and switches the output
 * route. getInstance creates the lone instance and, on that first call only, fetches the system
 * AudioManager that the routing and headset methods use. startPlay tears down the previous player
 * before building a new one, and the file path goes to the optional callback Handler as a Message
 * when playback completes, fails, or is stopped mid-play by stopPlay.
 */
package cn.lorvinia.watch.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class MediaPlayManager {

	private static MediaPlayManager manager = null;
	private static AudioManager audioManager = null;
	MediaPlayer player = null;
	Handler handler = null;
	/**
	 * Path from the last startPlay call; it starts empty, so a first call with a non-empty path
	 * takes the stopPlay branch.
	 */
	String fileName = "";

	public void setCallbackHandler(Handler handler){
		this.handler = handler;
	}
	
	public static MediaPlayManager getInstance(Context context) {
		if (manager == null) {
			synchronized (MediaPlayManager.class) {
				if (manager == null) {
					manager = new MediaPlayManager();
					audioManager = (AudioManager) context
							.getApplicationContext().getSystemService(
									Context.AUDIO_SERVICE);
				}
			}
		}
		return manager;
	}

	public void startPlay(final String fileName) {
		// Replaying the same path stops silently, while switching paths goes through stopPlay,
		// which tells the handler the earlier file stopped if it was still playing.
		if(this.fileName.equals(fileName)){
			stopSamePlay();
		}else{
			stopPlay();
		}
		this.fileName = fileName;
		// A missing file leaves player null after the stop above, with fileName already updated
		// and no message sent.
		if (new File(fileName).exists()) {
			player = new MediaPlayer();

			try {
				player.setDataSource(fileName);
				player.prepare();
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						player.start();
					}

				});
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlay();
						if(handler != null){
							Message m = new Message();
							m.obj = fileName;
							handler.sendMessage(m);
						}
					}

				});
			} catch (Exception e) {
				// Any setup failure releases the player and reports the path to the handler just
				// as a finished playback does.
				e.printStackTrace();
				stopPlay();
				if(handler != null){
					Message m = new Message();
					m.obj = fileName;
					handler.sendMessage(m);
				}
			}
		}
	}

	public void stopPlay() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
				if(handler != null){
					Message m = new Message();
					m.obj = fileName;
					handler.sendMessage(m);
				}
			}
			player.release();
		}
		player = null;
	}
	
	public void stopSamePlay() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		}
		player = null;
	}

	public boolean isWiredHeadsetOn(){
		// Relies on getInstance having run, since that is the only place the static audioManager
		// is assigned.
		return audioManager.isWiredHeadsetOn();
	}
	
	//切换到外放
	public void changeToSpeak(){
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		if(player != null && player.isPlaying()){
			// With the same fileName, startPlay takes the stopSamePlay branch, so the file
			// restarts from the beginning on the new route and no stop message is sent.
			startPlay(fileName);
		}
	}
	
	//切换到耳机
	public void changeToHeadset(){
		audioManager.setSpeakerphoneOn(false);
		if(player != null && player.isPlaying()){
			startPlay(fileName);
		}
	}
	
	//切换到听筒
	public void changeToEarphone(){
		// Devices newer than Honeycomb get the communication mode, and older ones get the in-call
		// mode.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}else{
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
		audioManager.setSpeakerphoneOn(false);
		if(player != null && player.isPlaying()){
			startPlay(fileName);
		}
	}
	
	public boolean isPlaying(){
		return player == null?false:player.isPlaying();
	}
}
