/*
 * Records microphone audio to an AMR narrow-band file through one shared MediaRecorder and reports
 * the input level while recording. startRecording first stops any earlier recording, then polls
 * the recorder's peak amplitude every 400 ms on a Handler and passes a scaled value to the
 * registered RecordCallBack. stopRecording ends the polling and releases the recorder, and
 * cancleRecording also deletes the file.
 */
package cn.lorvinia.watch.common;

import android.media.MediaRecorder;
import android.os.Handler;

import cn.lorvinia.watch.param.ParamsUtils;

import java.io.File;
import java.io.IOException;

public class MediaRecordManager {

	static MediaRecordManager manager = null;

	MediaRecorder recorder = null;

	String fileName = "";

	public interface RecordCallBack {
		public void getVolumn(float volume);
	}

	RecordCallBack callback = null;

	private MediaRecordManager() {
	}

	public static synchronized MediaRecordManager getInstance() {
		if (manager == null) {
			manager = new MediaRecordManager();
		}
		return manager;
	}

	public void setRecordCallBack(RecordCallBack callback) {
		this.callback = callback;
	}

	public void startRecording(String fileName) {
		stopRecording();
		this.fileName = fileName;
		recorder = new MediaRecorder();

		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setOutputFile(fileName);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			recorder.prepare();
			recorder.start();
			// Polling starts only after start succeeds, so if prepare or start throws, the
			// exception is printed and no volume updates follow.
			handler.post(runnable);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopRecording() {
		// Removing the callback first keeps the runnable from reading a recorder that is about to
		// be released.
		handler.removeCallbacks(runnable);
		if (recorder != null)
			try {
				// stop can throw a RuntimeException, and the finally block still releases the
				// recorder and clears the field.
				recorder.stop();
				recorder.reset();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				recorder.release();
				recorder = null;
			}
		fileName = "";
	}

	public void cancleRecording() {
		// stopRecording() clears fileName, so keep it for the delete
		String name = fileName;
		stopRecording();
		File file = new File(name);
		if (file.exists())
			file.delete();
	}

	/**
	 * Created without a Looper argument, so it posts to the Looper of the thread that builds the
	 * first instance.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				float minAngle = 1.1423974f;
				// getMaxAmplitude gives the peak since its last call, scaled against 0x8000; for
				// example, a peak of 16384 yields 100 × minAngle × 0.5, about 57.1.
				float angle = 100f * minAngle * recorder.getMaxAmplitude() / 0x8000;
				callback.getVolumn(angle);
			}
			// Reschedules itself every 400 ms until stopRecording removes it, whether or not a
			// callback is set.
			handler.postDelayed(this, 400);
		}
	};
	
	public void initMIError(){
		try {
			// Starts and at once cancels a recording to temp.amr in the voice cache directory, so
			// the file is deleted again; any exception is only printed.
			startRecording(ParamsUtils.voiceCacheDir + File.separator +"temp.amr");
			cancleRecording();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
