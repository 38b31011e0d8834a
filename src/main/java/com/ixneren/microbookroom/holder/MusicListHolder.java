/*
 * Holds one row of the music list: initView inflates the music_list_item layout and keeps its
 * title, total-time and current-status views in fields for the holder to use.
 */
package com.ixneren.microbookroom.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.UIUtils;

public class MusicListHolder extends BaseHolder {
    ImageView iv_music_current_statu;
    TextView tv_music_title;
    TextView tv_music_total_time;



    @Override
    protected View initView() {

        View view=UIUtils.inflate(R.layout.music_list_item);
        // Each view is found once here and kept in a field, so later updates need no repeated
        // findViewById lookups.
        tv_music_title=(TextView)view.findViewById(R.id.tv_music_title);
        tv_music_total_time=(TextView)view.findViewById(R.id.tv_music_total_time);
        iv_music_current_statu=(ImageView)view.findViewById(R.id.iv_music_current_statu);



        return view;
    }

    @Override
    public void refreshView() {

    }
}
