/*
 * Shows the book cover on the play screen. onCreateView builds a FrameLayout holding one
 * ImageView, centred and sized to 60% of the screen width, then calls refreshView. refreshView
 * fills the image either through Glide from the stored path or with the default drawable. The
 * cover path comes only from the one-argument constructor, and reset and editListenList do nothing
 * here.
 */
package com.ixneren.microbookroom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;

/**
 * 播放页的封面页：居中显示书的封面（本地路径或网址），没有封面时显示默认图。
 */
public class MusicPlayDetailFragment extends MusicFragment {

    private String mCoverPath;
    private ImageView mCoverView;

    /**
     * 由系统重建时使用；没有封面路径时显示默认图
     */
    public MusicPlayDetailFragment() {
    }

    /**
     * The path is kept only in this field, not in the fragment's arguments.
     */
    public MusicPlayDetailFragment(String coverPath) {
        this.mCoverPath = coverPath;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        mCoverView = new ImageView(getActivity());
        mCoverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCoverView.setAdjustViewBounds(true);
        // On a 1080-pixel-wide screen the cover is 648 pixels wide; its height follows the image
        // because adjustViewBounds is on.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        root.addView(mCoverView, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        refreshView();
        return root;
    }

    @Override
    public void refreshView() {
        if (mCoverView == null) {
            return;
        }
        if (TextUtils.isEmpty(mCoverPath)) {
            mCoverView.setImageResource(R.drawable.book_bg);
        } else {
            Glide.with(this).load(mCoverPath).into(mCoverView);
        }
    }

    @Override
    public void reset(int currentPlay) {
    }

    @Override
    public void editListenList(boolean isShow) {
    }
}
