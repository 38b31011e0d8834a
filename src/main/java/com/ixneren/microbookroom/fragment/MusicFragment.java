package com.ixneren.microbookroom.fragment;

import android.support.v4.app.Fragment;

/**
 * Base for music list pages; subclasses implement refresh, reset and edit mode.
 */
public abstract class MusicFragment extends Fragment {
    /**
     * 刷新页面
     */
    public abstract void refreshView();

    public abstract void reset(int currentPlay);

    /**
     * 是否显示删除框
     * @param isShow true:显示删除框 false:dont show
     */
    public abstract void editListenList(boolean isShow);
}
