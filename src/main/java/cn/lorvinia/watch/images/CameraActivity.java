/*
 * Runs the system camera and returns the photo's file path to the caller. The target file is named
 * and stored in the path field before the camera starts. path is saved in instance state, so it
 * survives if this activity is recreated while the camera is in front. onActivityResult uses that
 * stored path: RESULT_OK returns it under "path", and any other result deletes the file.
 */
package cn.lorvinia.watch.images;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.param.ParamsUtils;

import java.io.File;

/**
 * 调用系统相机拍照，照片保存在ParamsUtils.tempDir下
 * 	 返回RESULT_OK和照片路径path；取消拍照返回RESULT_CANCELED
 */
public class CameraActivity extends Activity {

    /**
     * Request code used to match the camera's reply in onActivityResult.
     */
    private static final int REQUEST_CAPTURE = 1;

    String path = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle means the activity was recreated while the camera was open. Launching
        // again would open a second camera; the pending result will still arrive and use the
        // restored path.
        if (savedInstanceState != null) {
            // 相机返回前本界面被回收了
            path = savedInstanceState.getString("path");
        } else {
            takePhoto();
        }
    }

    private void takePhoto() {
        CommonUtils.initFolder();
        File dir = new File(ParamsUtils.tempDir);
        // Names are made unique by the millisecond timestamp, so two captures in the same
        // millisecond would share a file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // path must be set before the camera starts so that onSaveInstanceState and
        // onActivityResult can both use it.
        path = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the image to this file. The result is therefore
        // taken from path, not from the returned data intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToast(this, "没有找到可用的相机", R.color.lorvinia_black_alert);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies with any other request code are ignored and the activity stays open.
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("path", path);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            } else {
                // Removes the file reserved for the photo when the capture is cancelled or fails.
                // The boolean result is ignored, so a file that was never written is not an error.
                new File(path).delete();
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
