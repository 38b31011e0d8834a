/*
 * Shows one banner image and posts the tapped banner on the LiveEventBus channel "click_adimg".
 * newInstance stores the index in the fragment arguments but keeps the banner list in a static
 * field. Every instance therefore reads the list passed to the most recent newInstance call.
 * onCreateView loads the image of the banner at the stored index.
 */
package com.ixneren.onlinebookstore.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.onlinebookstore.bean.BannerBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private SimpleDraweeView image_item;

    /**
     * Static, so all instances share it and each newInstance call overwrites it.
     */
    private static List<BannerBean> bannerList = new ArrayList<>();

    public static GuideFragment newInstance(int index, List<BannerBean> list) {
        GuideFragment fragment = new GuideFragment();
        bannerList = list;
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(args);
        return fragment;
    }

    private Picasso picasso;

    private int width = 0;

    public GuideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.welcome_item_layout,
                container, false);
        image_item = (SimpleDraweeView) rootView.findViewById(R.id.image_item);
        int index = getArguments().getInt(ARG_SECTION_NUMBER);
        // With a null or empty list the view is returned with no image and no click handler;
        // otherwise the index must lie within the list.
        if (bannerList != null && !bannerList.isEmpty()) {
            final BannerBean item = bannerList.get(index);
            picasso = Picasso.with(getActivity());
            width = 242;
            EliteFresco.get().sourceNet(item.getImgUrl(), R.mipmap.ic_banner_default).build().intoTarget(image_item);

            image_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Observers of "click_adimg" for BannerBean receive the banner that was
                    // tapped.
                    LiveEventBus.get()
                            .with("click_adimg", BannerBean.class)
                            .post(item);
                }
            });
        }

        return rootView;
    }
}
