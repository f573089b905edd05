/*
 * Lets the user confirm a centred square crop of the image named by the "path" extra. onCreate
 * decodes it at reduced size into the bitmap field and shows it. The confirm button calls
 * cropSquare, which cuts the largest centred square from that bitmap and writes it as a JPEG in
 * ParamsUtils.tempDir. Its path is returned under "path" with RESULT_OK. Cancel and the toolbar's
 * back arrow just finish without setting a result. The decoded bitmap belongs to this activity
 * from onCreate until onDestroy recycles it.
 */
package cn.lorvinia.watch.images;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.param.ParamsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：显示图片，确定后把图片中间的正方形保存到ParamsUtils.tempDir下
 * 	 extra：path（原图路径）；返回RESULT_OK和裁剪后的路径path
 */
public class CropActivity extends BaseActivity {

    /** 解码时短边至少保留的像素 */
    private static final int MIN_SIDE = 640;

    ImageView crop_image = null;
    Button crop_cancel = null;
    Button crop_confirm = null;
    /**
     * Decoded source image shown in crop_image and read by cropSquare. It stays null if decoding
     * failed.
     */
    Bitmap bitmap = null;

    @Override
    public int initContentView() {
        return R.layout.activity_crop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);

        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("裁剪头像");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        crop_image = (ImageView) findViewById(R.id.crop_image);
        crop_cancel = (Button) findViewById(R.id.crop_cancel);
        crop_confirm = (Button) findViewById(R.id.crop_confirm);

        // The intent must carry extras; getExtras() returning null would throw here.
        bitmap = decodeBitmap(getIntent().getExtras().getString("path"));
        // A null bitmap means the file could not be decoded. Returning early leaves the buttons
        // without listeners, so cropSquare never runs on a null bitmap.
        if (bitmap == null) {
            CommonUtils.showToast(this, "图片读取失败，请重新选择", R.color.lorvinia_black_alert);
            finish();
            return;
        }
        crop_image.setImageBitmap(bitmap);

        crop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        crop_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = cropSquare();
                // On a save failure the screen stays open so the user can press confirm again.
                if (path == null) {
                    CommonUtils.showToast(CropActivity.this, "图片保存失败，请重试", R.color.lorvinia_black_alert);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 按比例缩小解码，短边不小于MIN_SIDE
     */
    private Bitmap decodeBitmap(String path) {
        // The first pass with inJustDecodeBounds reads only the image size. It allocates no
        // pixels, so sample can be chosen before the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        // sample doubles while halving once more still leaves the short side at least MIN_SIDE.
        // For 3000x4000, 3000/2 and 3000/4 are at least 640 but 3000/8 is 375, so sample is 4 and
        // the decode is about 750x1000. Any short side under 1280 keeps sample at 1.
        while (shortSide / (sample * 2) >= MIN_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // If the file cannot be read, the bounds pass sets outWidth and outHeight to -1. The loop
        // then never runs and this decode returns null.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 取图片中间的正方形，保存为新文件
     *
     * @return 新文件的路径，失败为null
     */
    private String cropSquare() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        // Offsets centre the square on the longer axis. For 750x1000, side is 750 and the square
        // starts at (0, 125). A square source may come back as the same Bitmap object.
        Bitmap square = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);

        CommonUtils.initFolder();
        File dir = new File(ParamsUtils.tempDir);
        File file = new File(dir, "CROP_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG at quality 90. The return value of compress is not checked, so only an
            // IOException counts as failure.
            square.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file so a failed save leaves nothing behind in the temp
            // folder.
            file.delete();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // When createBitmap returned the source itself, recycling it here would break the
            // displayed image. It is then left for onDestroy.
            if (square != bitmap) {
                square.recycle();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            // The view is cleared before recycling so that it never draws a recycled bitmap.
            crop_image.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }
}
