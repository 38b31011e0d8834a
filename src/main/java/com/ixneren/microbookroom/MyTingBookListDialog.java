/*
 * Shows a book's chapters in a dialog where the user ticks chapters to download, and marks each
 * chapter as downloaded when the local database already holds a matching record. initData fills
 * the shared chapter list from a list the caller passes in. Pulling up on the list fetches a
 * token, then the next page of episodes from the cloud audio list service, and appends them to the
 * same list. The confirm button passes the ticked, not yet downloaded chapters to the subclass
 * through confirmChapters; the cancel button calls cancelSelected and closes the dialog.
 * bookInfoNew is set by initData and read by selection and paging, so initData must run before
 * either.
 */
package com.ixneren.microbookroom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.adapter.ChapterListAdapter;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.bean.CloudListenBookList;
import com.ixneren.microbookroom.bean.Token;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.BookUtils;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public abstract class MyTingBookListDialog extends Dialog implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Backs the adapter; initData and each loaded page append to it, and selection scans it.
     */
    private List<ChapterInfoNew> mChapterList;
    private Context mContext;
    private ChapterListAdapter mChapterAdapter;
    private PullToRefreshListView mChapterLv;
    private BookInfoNew bookInfoNew;
    private TextView tv_sure_right;
    private TextView tv_cancle_left;

    public MyTingBookListDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;

        // Created before initDialog because the adapter built there is given this list.
        mChapterList = new ArrayList<>();
        // initDialog runs before setListeners, which uses the two buttons that initDialog finds.
        initDialog();
        setListeners();
    }

    /**
     * Appends rather than replaces, so a second call adds its chapters after the first set. A null
     * list changes nothing and shows no toast; for a non-empty list bookInfoNew must be non-null,
     * because it is read for each chapter.
     */
    public void initData(List<ChapterInfoNew> chapterList, BookInfoNew bookInfoNew) {
        this.bookInfoNew = bookInfoNew;

        if (chapterList != null) {
            for (int i = 0; i < chapterList.size(); i++) {
                ChapterInfoNew chapterInfoNew = chapterList.get(i);
                // Fallback name built from the one-based position: the first chapter (i = 0) with
                // no name becomes 第1章节.
                String chapterName = "第" + (i + 1) + "章节";
                if (TextUtils.isEmpty(chapterInfoNew.getChapterName())) {
                    chapterInfoNew.setChapterName(chapterName);
                }

                // Books with source 3 are matched in the database by book and chapter id, all
                // others by audio and episode ids; a found record marks the chapter as already
                // downloaded.
                if (bookInfoNew.getBookFrom() == 3) {
                    if (DBUtils.getInstance().getChapterInfoNewByBookId(chapterInfoNew.getBookId(), chapterInfoNew.getChapterId()) == null) {
                        chapterInfoNew.setDownload(false);
                    } else {
                        chapterInfoNew.setDownload(true);
                    }
                } else {
                    if (DBUtils.getInstance().getChapterInfoNewByShId(chapterInfoNew.getAudioShId(), chapterInfoNew.getAudioEpisodeShId()) == null) {
                        chapterInfoNew.setDownload(false);
                    } else {
                        chapterInfoNew.setDownload(true);
                    }
                }

                mChapterList.add(chapterInfoNew);
            }

            // Reached only when the given list was empty and nothing was loaded before, so the
            // dialog warns and closes instead of showing an empty list.
            if (mChapterList.size() <= 0) {
                Toast.makeText(mContext, "没有需要下载的章节，请下载其他书籍。", Toast.LENGTH_SHORT).show();
                dismiss();
            } else {
                mChapterAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        tv_cancle_left.setOnClickListener(this);
        tv_sure_right.setOnClickListener(this);
    }

    /**
     * 初始化dialog
     */
    private void initDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_chapter_list, null);
        setContentView(view);
        mChapterLv = view.findViewById(android.R.id.list);
        // Only the pull from the end is enabled, so onPullUpToRefresh is the only paging trigger
        // and onPullDownToRefresh stays empty.
        mChapterLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mChapterLv.setScrollingWhileRefreshingEnabled(true);
        mChapterLv.setOnRefreshListener(this);

        tv_sure_right = view.findViewById(R.id.tv_sure_right);
        tv_cancle_left = view.findViewById(R.id.tv_cancle_left);

        mChapterAdapter = new ChapterListAdapter(mContext, mChapterList);
        mChapterLv.setAdapter(mChapterAdapter);

        // Touches outside do not close the dialog, which leaves the two buttons as the on-screen
        // way to close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle_left:
                // The subclass is told before the dialog closes.
                cancelSelected(bookInfoNew);
                dismiss();
                break;
            case R.id.tv_sure_right:
                // If nothing is ticked, or only already downloaded chapters are ticked, a hint is
                // shown. Otherwise the selection goes to the subclass and the dialog stays open,
                // so closing is left to confirmChapters.
                if (getSelectedChapters().size() <= 0) {
                    Toast.makeText(mContext, "请选择要下载的章节。", Toast.LENGTH_SHORT).show();
                } else
                    confirmChapters(getSelectedChapters());
                break;
        }
    }

    /**
     * Collects chapters that are ticked and not yet downloaded, and stamps each one with this
     * dialog's book id and its storage path. The file name joins book id and chapter id, so book
     * 12, chapter 5 becomes 12-5.mp3 under the path ConstantUtil builds for book 12.
     */
    private List<ChapterInfoNew> getSelectedChapters() {
        List<ChapterInfoNew> list = new ArrayList<>();

        for (ChapterInfoNew chapterInfoNew : mChapterList) {
            if (chapterInfoNew.isChecked() && !chapterInfoNew.isDownload()) {
                chapterInfoNew.setBookId(bookInfoNew.getBookId());
                chapterInfoNew.setChapterPath(ConstantUtil.getChapterStoragePath(chapterInfoNew.getBookId(), chapterInfoNew.getBookId() + "-" + chapterInfoNew.getChapterId() + ".mp3"));
                list.add(chapterInfoNew);
            }
        }

        return list;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Paging takes two requests: a token first, then the chapter page in getChapterInfos. Each
        // path here that does not reach getChapterInfos ends the refresh, so the spinner stops.
        OkGo.<String>get(WebParams.GET_TOKEN).execute(new StringCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                Token tokenInfo = JSONObject.parseObject(data, Token.class);

                if (tokenInfo == null) {
                    mChapterLv.onRefreshComplete();
                    return;
                }

                if (tokenInfo.success && tokenInfo.result != null) {
                    String token = tokenInfo.result.token;
                    // The page number comes from how many rows the adapter already shows, so it
                    // moves forward as pages are appended.
                    getChapterInfos(token, BookUtils.getPage(mChapterAdapter.getCount()));
                } else {
                    mChapterLv.onRefreshComplete();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

                ToastUtils.showToast("获取token失败...");
                mChapterLv.onRefreshComplete();
            }
        });
    }

    /**
     * Loads one page of 20 episodes for this book's audio and appends them as chapters.
     */
    private void getChapterInfos(String token, int page) {
        final String audioShId;     //音频的id
        // Uses the book's own audio id when present, otherwise the audio id of the first chapter
        // in the list.
        if (TextUtils.isEmpty(bookInfoNew.getBookShId())) {
            audioShId = mChapterList.get(0).getAudioShId();
        } else {
            audioShId = bookInfoNew.getBookShId();
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        paramsMap.put("audioShId", audioShId);
        paramsMap.put("page", "" + page);
        paramsMap.put("pageSize", "" + 20);

        OkGo.<String>get(ConstantUtil.getURL(WebParams.CLOUD_AUDIO_LIST, paramsMap)).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Ends the refresh before parsing, so the spinner stops whatever the response
                // holds.
                mChapterLv.onRefreshComplete();

                CloudListenBookList bookList = JSONObject.parseObject(s, CloudListenBookList.class);

                if (bookList.success) {
                    int pageAll = bookList.totalPage;
                    // A page past totalPage means everything is already listed; with totalPage 3,
                    // asking for page 4 shows the all-loaded toast and adds nothing.
                    if (page > pageAll) {
                        ToastUtils.showToast("已加载全部");
                        return;
                    }

                    List<CloudListenBookList.CloudListBookBean> bookBeanList = bookList.list;
                    if (bookBeanList != null) {
                        for (int i = 0; i < bookBeanList.size(); i++) {
                            CloudListenBookList.CloudListBookBean cloudListBookBean = bookBeanList.get(i);

                            ChapterInfoNew chapterInfoNew = new ChapterInfoNew();
                            chapterInfoNew.setChapterId("" + cloudListBookBean.id);
                            chapterInfoNew.setBookId(bookInfoNew.getBookId());
                            chapterInfoNew.setChapterName(cloudListBookBean.name);
                            chapterInfoNew.setAudioShId(audioShId);
                            chapterInfoNew.setAudioEpisodeShId(cloudListBookBean.shId);

                            // Cloud chapters are always matched by audio and episode ids, unlike
                            // initData, which switches on the book source.
                            if (DBUtils.getInstance().getChapterInfoNewByShId(chapterInfoNew.getAudioShId(), chapterInfoNew.getAudioEpisodeShId()) == null) {
                                chapterInfoNew.setDownload(false);
                            } else {
                                chapterInfoNew.setDownload(true);
                            }

                            mChapterList.add(chapterInfoNew);
                        }

                        mChapterAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

                ToastUtils.showToast("获取章节信息失败...");
                mChapterLv.onRefreshComplete();
            }
        });
    }

    /**
     * Receives the ticked, undownloaded chapters with book id and path already set; the dialog is
     * not dismissed, so the implementation decides when to close it.
     */
    public abstract void confirmChapters(List<ChapterInfoNew> chapterList);

    /**
     * Called with the book from initData just before the dialog dismisses itself.
     */
    public abstract void cancelSelected(BookInfoNew bookInfoNew);
}
