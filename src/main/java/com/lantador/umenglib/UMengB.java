/*
 * Saves the image behind a content Uri as a JPEG at quality 80, first decoding it at a reduced
 * size close to the screen's longer side. The work runs in an AsyncTask. On success the handler
 * receives a Message whose obj is the given path; on failure it receives nothing.
 * decodeScaledBitmap opens the Uri twice: once to read only the bounds, then to decode with a
 * computed inSampleSize.
 */
package com.lantador.umenglib;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.umeng.fb.image.b;
import com.umeng.fb.util.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UMengB extends b{

	private static final String CLASS_TAG = UMengB.class.getName();
	
	/**
	 * 保存压缩过后的图片到文件
	 * @param context 上下文
	 * @param uri 图片的uri
	 * @param path 名称
	 * @param handler 保存成功后接收消息
	 */
	public static void saveCompressedImage(final Context context,
										   final Uri uri,
										   final String path,
										   final Handler handler) {
		// doInBackground keeps the decoding and file writing off the UI thread, and onPostExecute
		// notifies the handler back on the UI thread.
		new AsyncTask<Void, Boolean, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return compressImageToFile(context, uri, path);
			}

			@Override
			protected void onPostExecute(Boolean isSuccessed) {
				super.onPostExecute(isSuccessed);
				
				// When compression fails, nothing is sent to the handler, so callers get no
				// message at all.
				if (isSuccessed) {
					Message msg = new Message();
					msg.obj = path;
					handler.sendMessage(msg);
				}
			}
		}.execute();
	}

	/**
	 * Returns false only when an exception is thrown during decoding, opening the file or
	 * compressing, and in that case the partly written file is deleted.
	 */
	private static boolean compressImageToFile(Context context, Uri uri, String path) {
		FileOutputStream fileOutputStream = null;
		String filePath = c.b(context, path);
		File file = new File(filePath);
		Bitmap bitmap = null;
		boolean isSuccess = true;

		try {
			bitmap = a(decodeScaledBitmap(context, uri));

			fileOutputStream = new FileOutputStream(file);
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
			}
		} catch (Exception e) {
			isSuccess = false;
			file.delete();
			e.printStackTrace();
		} finally {
			// Runs on both the success and the failure path, so the decoded pixels are released
			// either way.
			recycleBitmap(bitmap);
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}

	private static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	

	/**
	 * Synchronized on the class, so concurrent saves decode one image at a time.
	 */
	private static synchronized Bitmap decodeScaledBitmap(final Context context, final Uri bitmapUri) throws IOException {
		
		
		Bitmap retBitmap = null;
		ContentResolver resolver = context.getContentResolver();

		InputStream in = resolver.openInputStream(bitmapUri);

		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, op);
		in.close();

		// The bounds stay -1 when the stream cannot be decoded, so null is returned without
		// opening the Uri a second time.
		if (op.outWidth != -1 && op.outHeight != -1) {
			// 图片的原始长边
			int sourceLongerSide = op.outHeight > op.outWidth ? op.outHeight : op.outWidth;
			
			//屏幕的长边
			int screenLongerSide = getLongerScreenSide(context);
			
			int screenLongerRatio = 0;
			
			if (sourceLongerSide > screenLongerSide) {
				// For example, a 4000-pixel long side on a 1920-pixel screen gives 4000/1920 - 1 =
				// 1, so inSampleSize becomes 2 and the long side is decoded at about 2000 pixels.
				screenLongerRatio = sourceLongerSide / screenLongerSide - 1;
			}

			//解码该图
			op.inJustDecodeBounds = false;
			// A ratio of 0 gives inSampleSize 1, which decodes at full size; the decoder rounds
			// other values down to a power of two.
			op.inSampleSize = screenLongerRatio + 1;
			in = resolver.openInputStream(bitmapUri);
			retBitmap = BitmapFactory.decodeStream(in, null, op);
			in.close();
		}

		return retBitmap;
	}


	//获取屏幕的长边
	private static int getLongerScreenSide(Context context) {
		int retVal = 0;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display displayDevice = windowManager.getDefaultDisplay();
		displayDevice.getMetrics(displayMetrics);
		// Taking the larger of height and width makes the result the same in either orientation.
		retVal = displayMetrics.heightPixels > displayMetrics.widthPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels;
		return retVal;
	}
	
}
