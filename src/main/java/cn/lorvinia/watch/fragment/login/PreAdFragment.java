/*
 * Shows one page of a three-page intro. newInstance stores a 1-based page number in the fragment's
 * arguments, and onCreateView reads it back to choose that page's text.
 */
package cn.lorvinia.watch.fragment.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorvinia.watch.R;

/**
 * 欢迎页的一页（共3页）
 */
public class PreAdFragment extends Fragment {

    private static final String ARG_PAGE = "page";

    /** 每一页的介绍文字 */
    private static final String[] TEXTS = new String[]{
            "随时查看宝贝的位置，守护宝贝安全",
            "语音对讲，和宝贝说说心里话",
            "记录宝贝的运动，陪伴宝贝健康成长"
    };

    /**
     * Use this factory rather than the constructor: onCreateView calls getArguments(), which is
     * null for a fragment built without arguments.
     */
    public static Fragment newInstance(int page) {
        PreAdFragment fragment = new PreAdFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pre_ad, container, false);
        // The page must be 1 to 3 because it indexes TEXTS after subtracting one, so page 2 shows
        // TEXTS[1]. A missing key falls back to page 1, and any other value throws
        // ArrayIndexOutOfBoundsException.
        int page = getArguments().getInt(ARG_PAGE, 1);
        TextView pre_ad_text = (TextView) view.findViewById(R.id.pre_ad_text);
        pre_ad_text.setText(TEXTS[page - 1]);
        return view;
    }
}
