/*
 * Holds its own chapter list, which the inner adapter reads directly, so every change to it is
 * followed by notifyDataSetChanged. refreshView replaces the whole list from the database. A tap
 * either forwards the position to Actions.playMedia, or in edit mode confirms and runs
 * deleteChapter, which also keeps MediaPlayerService.currCapterPos aligned with the shorter list.
 * Actions come from the constructor or, after the system recreates the fragment, from the attached
 * activity.
 */
package com.ixneren.microbookroom.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.service.MediaPlayerService;
import com.ixneren.microbookroom.utils.DBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放页的章节列表：点击播放该章节；编辑模式下点击删除该章节（记录和文件）。
 * The list shows the downloaded chapters (state 4) of the book the player service has open (prefs
 * "currentOpenMedia"/"currentBookId"); refreshView reloads it. The chapter playing is
 * MediaPlayerService.currCapterPos. The activity decides, through its {@link Actions}, how to play
 * (playMedia), how to reload the service's list (refreshPlayList) and how to reload the player after
 * the playing chapter was deleted (reset). The support library adds only fragments of public
 * static classes, so the activity passes its actions instead of subclassing this fragment.
 */
public class MusicListFragment extends MusicFragment implements AdapterView.OnItemClickListener {

    /**
     * 播放页对章节列表操作的响应
     */
    public interface Actions {
        /**
         * 播放指定位置的章节
         */
        void playMedia(int position);

        /**
         * 正在播放的章节被删除后，重新载入该位置的章节（等于章节数时清空时间）
         */
        void reset(int listen_edit);

        /**
         * 章节删除后，让播放服务重新读取该书的章节列表
         */
        void refreshPlayList(String currentPlayBookId);
    }

    /**
     * Title colour of the playing row; the leading ff alpha makes it opaque.
     */
    private static final int CURRENT_COLOR = 0xffc74949;

    /**
     * Starts empty rather than null so the adapter and the click bounds check work before the
     * first load.
     */
    private List<ChapterInfoNew> mChapters = new ArrayList<>();
    private MusicListAdapter mAdapter;
    private boolean mIsEdit = false;
    private Actions mActions;

    /**
     * 由系统重建时使用；章节由 refreshView 重新读取，动作取自实现了 Actions 的 activity
     */
    public MusicListFragment() {
    }

    /**
     * The chapters are copied into this fragment's own list, so later changes to the caller's list
     * do not reach it; until a book id is stored, getCurrentBookId takes the book from the first
     * of these.
     */
    public MusicListFragment(List<ChapterInfoNew> chapters, Actions actions) {
        if (chapters != null) {
            mChapters.addAll(chapters);
        }
        mActions = actions;
    }

    public void playMedia(int position) {
        if (mActions != null) {
            mActions.playMedia(position);
        }
    }

    public void refreshPlayList(String currentPlayBookId) {
        if (mActions != null) {
            mActions.refreshPlayList(currentPlayBookId);
        }
    }

    @Override
    public void reset(int currentPlay) {
        if (mActions != null) {
            mActions.reset(currentPlay);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used only when the constructor gave no actions; after recreation the no-arg constructor
        // leaves mActions null, and if the activity does not implement Actions, taps and deletions
        // reach no player.
        if (mActions == null && activity instanceof Actions) {
            mActions = (Actions) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        mAdapter = new MusicListAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Runs after the adapter exists, so the first load is shown without waiting for an outside
        // refresh.
        refreshView();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter lets refreshView and editListenList still update data while no view
        // exists.
        mAdapter = null;
    }

    @Override
    public void refreshView() {
        String bookId = getCurrentBookId();
        // With no book id the current list is kept unchanged.
        if (bookId != null) {
            mChapters = DBUtils.getInstance().getChaptersByBookId(bookId, 4);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void editListenList(boolean isShow) {
        mIsEdit = isShow;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Ignores a position outside the list, such as a tap delivered after a refresh shrank it.
        if (position < 0 || position >= mChapters.size()) {
            return;
        }
        if (!mIsEdit) {
            playMedia(position);
            // Reloading redraws the rows, so the highlight follows currCapterPos as it stands
            // after playMedia.
            refreshView();
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage("确定删除“" + mChapters.get(position).getChapterName() + "”吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is captured when the dialog opens; deleteChapter rechecks
                        // the upper bound because the list may have shrunk since.
                        deleteChapter(position);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 删除章节：数据库记录、音频文件，并同步播放服务的列表和当前位置
     */
    private void deleteChapter(int position) {
        if (position >= mChapters.size()) {
            return;
        }
        ChapterInfoNew chapter = mChapters.get(position);
        String bookId = chapter.getBookId();
        // Read before anything changes so the comparisons below use the index from before removal.
        int current = MediaPlayerService.currCapterPos;
        DBUtils.getInstance().deleteChapterById(chapter.getBookId(), chapter.getChapterId());
        if (chapter.getChapterPath() != null) {
            new File(chapter.getChapterPath()).delete();
        }
        mChapters.remove(position);
        // Runs after the database record is gone, so the service reloads the book's list without
        // this chapter.
        refreshPlayList(bookId);
        // Example: playing index 5 and deleting index 2 moves the playing index to 4; deleting
        // index 7 leaves it at 5.
        if (position < current) {
            // The playing chapter moved up one place in the list.
            MediaPlayerService.currCapterPos = current - 1;
        } else if (position == current) {
            // Loads the chapter that took its place, or clears the times when it was the last.
            reset(position);
            // If the index is still past the end, for example after deleting index 3 of 4
            // chapters, it is clamped to the last index, or to 0 when the list is now empty.
            if (MediaPlayerService.currCapterPos >= mChapters.size()) {
                MediaPlayerService.currCapterPos = Math.max(0, mChapters.size() - 1);
            }
        }
        if (mChapters.isEmpty()) {
            // 没有章节的书不再保留
            DBUtils.getInstance().deleteBookInfo(bookId, 1);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 播放服务最近打开的书；还未打开时取构造时传入的章节所属的书
     */
    private String getCurrentBookId() {
        if (getActivity() != null) {
            SharedPreferences preferences = getActivity().getSharedPreferences(
                    MediaPlayerService.CURRENT_OPEN_MEDIA, Context.MODE_PRIVATE);
            // An empty stored id counts as missing, just like an absent one.
            String bookId = preferences.getString("currentBookId", null);
            if (bookId != null && bookId.length() > 0) {
                return bookId;
            }
        }
        return mChapters.isEmpty() ? null : mChapters.get(0).getBookId();
    }

    private class MusicListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mChapters.size();
        }

        @Override
        public Object getItem(int position) {
            return mChapters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false);
                holder = new ViewHolder();
                holder.tv_music_title = (TextView) convertView.findViewById(R.id.tv_music_title);
                holder.tv_music_total_time = (TextView) convertView.findViewById(R.id.tv_music_total_time);
                holder.iv_music_current_statu = (ImageView) convertView.findViewById(R.id.iv_music_current_statu);
                // Saved once for each inflated row, so a recycled row that was highlighted gets
                // its layout colours back.
                holder.titleColors = holder.tv_music_title.getTextColors();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChapterInfoNew chapter = mChapters.get(position);
            // Compares this list's positions with the service's index, so both lists must keep the
            // same order.
            boolean isCurrent = position == MediaPlayerService.currCapterPos;
            holder.tv_music_title.setText(chapter.getChapterName());
            if (isCurrent) {
                holder.tv_music_title.setTextColor(CURRENT_COLOR);
            } else {
                holder.tv_music_title.setTextColor(holder.titleColors);
            }
            holder.tv_music_total_time.setText(Formatter.formatFileSize(parent.getContext(), chapter.getFileSize()));
            // Edit mode takes precedence, so the playing row shows the delete icon too.
            if (mIsEdit) {
                // 编辑模式：每行显示删除图标
                holder.iv_music_current_statu.setImageResource(android.R.drawable.ic_delete);
                holder.iv_music_current_statu.setVisibility(View.VISIBLE);
            } else if (isCurrent) {
                holder.iv_music_current_statu.setImageResource(android.R.drawable.ic_media_play);
                holder.iv_music_current_statu.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so titles stay aligned across rows.
                holder.iv_music_current_statu.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView tv_music_title;
        TextView tv_music_total_time;
        ImageView iv_music_current_statu;
        ColorStateList titleColors;
    }
}
