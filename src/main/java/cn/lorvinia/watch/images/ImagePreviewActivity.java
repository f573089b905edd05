/*
 * Shows a list of images full screen in a ViewPager, one per page. The list of URI strings comes
 * from the "images" extra. ImagePagerAdapter builds an ImageView for each page and loads it
 * through Universal Image Loader. Tapping any image closes the activity. showIndex keeps a
 * "current/total" label in step with the selected page.
 */
package cn.lorvinia.watch.images;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvinia.watch.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 全屏浏览图片
 * 	 extra：images（file://开头的图片地址列表）
 */
public class ImagePreviewActivity extends Activity {

    ViewPager imagepreview_pager = null;
    TextView imagepreview_index = null;
    /**
     * Never null after onCreate, because a missing extra becomes an empty list. Both showIndex and
     * the adapter depend on that.
     */
    ArrayList<String> images = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_imagepreview);

        // The intent must carry extras; only the list inside them may be absent.
        images = getIntent().getExtras().getStringArrayList("images");
        if (images == null) {
            images = new ArrayList<String>();
        }

        imagepreview_index = (TextView) findViewById(R.id.imagepreview_index);
        imagepreview_pager = (ViewPager) findViewById(R.id.imagepreview_pager);
        imagepreview_pager.setAdapter(new ImagePagerAdapter());
        imagepreview_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager does not call onPageSelected for the page shown first, so the label is set
        // here for position 0.
        showIndex(0);
    }

    private void showIndex(int position) {
        // With zero or one image the label is blank. Otherwise position 0 of 3 shows "1/3".
        if (images.size() > 1) {
            imagepreview_index.setText((position + 1) + "/" + images.size());
        } else {
            imagepreview_index.setText("");
        }
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The view is added to the container before loading so that the loader targets an
            // attached, full-size view.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(images.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page view that the pager discards; instantiateItem builds a new one if
            // the page returns.
            container.removeView((View) object);
        }
    }
}
