/*
 * Started for a result, this screen waits for one of three taps. The camera or gallery button sets
 * RESULT_OK with an int "type" extra and finishes; cancel just finishes. The caller reads the
 * extra in onActivityResult.
 */
package net.renvifen.waawor.android.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.lorvinia.watch.R;

/**
 * 选择图片来源的对话框（Activity）
 * 	 返回int型的type：-1拍照，-2从相册选择；取消时不返回
 */
public class PictureChooserDialog extends AppCompatActivity implements View.OnClickListener {

    public static final int TYPE_CAMERA = -1;
    public static final int TYPE_GALLERY = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picturechooser);
        findViewById(R.id.picturechooser_camera).setOnClickListener(this);
        findViewById(R.id.picturechooser_gallery).setOnClickListener(this);
        findViewById(R.id.picturechooser_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picturechooser_camera) {
            choose(TYPE_CAMERA);
        } else if (id == R.id.picturechooser_gallery) {
            choose(TYPE_GALLERY);
        } else {
            // Cancel, and any other view wired to this listener, finishes without setResult, so
            // the caller gets RESULT_CANCELED with no data; the back key does the same.
            finish();
        }
    }

    private void choose(int type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        // setResult comes before finish so the chosen type is part of the result handed back.
        setResult(RESULT_OK, intent);
        finish();
    }
}
