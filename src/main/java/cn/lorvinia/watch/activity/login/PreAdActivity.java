/*
 * Shows an intro screen: a three-page ViewPager of PreAdFragment pages, a row of three dot images,
 * and a highlight image that slides along the dots as the pages scroll. The highlight's positions
 * are computed once, after the first layout pass, and each scroll event interpolates between them.
 * Buttons open LoginActivity, RegisterActivity, and a WebDetailActivity given a title and page
 * address. When restored from saved state, the activity finishes at once instead of rebuilding.
 */
package cn.lorvinia.watch.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.WebDetailActivity;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.fragment.login.PreAdFragment;

import java.util.ArrayList;

public class PreAdActivity extends BaseActivity {


    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    Button mRegisterMenu;
    Button mLoginMenu;
    TextView pre_ad_about = null;
    LinearLayout pre_ad_indicator = null;
    ImageView imageview_press = null;
    /**
     * Drives both the adapter's page count and the number of dot images created in init().
     */
    int totalCount = 3;
    ArrayList<ImageView> images = null;
    /**
     * The per-dot slot width, computed in onGlobalLayout from the indicator's width minus the dot
     * margins.
     */
    float radio = 0.0f;
    int pathLength = 0;
    /**
     * x1, x2 and x3 are the highlight's x positions over the first, second and third dots. All
     * stay 0 until the global layout callback fills them in.
     */
    float x1 = 0.0f;
    float x2 = 0.0f;
    float x3 = 0.0f;
    float y = 0.0f;


    @Override
    public int initContentView() {
        return R.layout.activity_pre_ad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onSaveInstanceState always sets appRecycle, so any restored instance finishes right away
        // instead of rebuilding the intro.
        if (savedInstanceState != null && savedInstanceState.getBoolean("appRecycle")) {
            finish();
        } else {
            setShowTipWindow(false);
            images = new ArrayList<>();
            init();
        }
    }

    private void init() {
        imageview_press = (ImageView) findViewById(R.id.imageview_press);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the highlight linearly with the scroll progress. Example: position 1 at
                // offset 0.5 gives x1 + 1.5 × (x2 - x1). The dot spacing is even (x3 - x2 equals
                // x2 - x1, both radio + pathLength), so progress 2 lands exactly on x3.
                imageview_press.setTranslationX(x1 + (x2 - x1) * (position + positionOffset));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        pre_ad_indicator = (LinearLayout) findViewById(R.id.pre_ad_indicator);
        // Each dot gets 5 px of margin on both sides, 10 px per dot. The onGlobalLayout math
        // subtracts this total (30 px for three dots).
        for (int i = 0; i < totalCount; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;

            ImageView imageview = new ImageView(this);
            imageview.setImageResource(R.drawable.pre_ad_circle_normal);
            pre_ad_indicator.addView(imageview, params);
            images.add(imageview);
        }

        // Positions and widths are zero until layout runs, so the math waits for the third dot's
        // first global layout. The listener is removed first so it runs only once.
        images.get(2).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                images.get(2).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The operands are ints, so the division truncates before the result becomes a
                // float. Example: an indicator 100 px wide gives (100 - 30) / 3 = 23. Then x1 = X
                // + 5, x2 = X + 23 + 15, x3 = X + 46 + 25, where X is the indicator's x.
                radio = (pre_ad_indicator.getWidth() - 30) / 3;
                pathLength = 10;
                y = pre_ad_indicator.getY();
                x1 = pre_ad_indicator.getX() + (float) (pathLength / 2);
                x2 = pre_ad_indicator.getX() + radio + (float) (3 * pathLength / 2);
                x3 = pre_ad_indicator.getX() + 2 * radio + (float) (5 * pathLength / 2);
                imageview_press.setTranslationX(x1);
                // The highlight is placed at the indicator's y and starts over the first dot.
                imageview_press.setTranslationY(y);
            }
        });

        mLoginMenu = (Button)findViewById(R.id.pre_ad_login_menu);
        mLoginMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(PreAdActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            }
        });
        mRegisterMenu = (Button)findViewById(R.id.pre_ad_register_menu);
        mRegisterMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(PreAdActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
            }
        });


        pre_ad_about = (TextView) findViewById(R.id.pre_ad_about);
        pre_ad_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreAdActivity.this, WebDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "了解ACME");
                bundle.putString("url", "http://www.acme-watch.example/");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are numbered from 1, so pager positions 0 to 2 map to arguments 1 to 3.
            return PreAdFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return totalCount;
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the launching intent back with RESULT_OK to whatever started this screen for a
        // result.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Sets the flag that makes a restored onCreate finish instead of rebuilding.
        outState.putBoolean("appRecycle", true);
    }
}
