/*
 * Builds the reading and listening history list. It loads local history rows, fetches up to 100
 * remote history entries using the app token, and merges the two. It writes progress back to the
 * local database, sorts the list newest first and hands it to the view. A remote entry missing
 * locally becomes a new bean with a computed percent, while one already present gets its server id
 * copied into the database row and the in-memory bean. On a network error the local list alone is
 * sorted and shown; on an unsuccessful response only the error text reaches the view.
 */
package com.ixneren.shelves.presenter;

import android.text.TextUtils;

import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.Log;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;
import com.ixneren.shelves.bean.AudioPlayProgressBean;
import com.ixneren.shelves.bean.ViewBookBean;
import com.ixneren.shelves.bean.ViewBookListJson;
import com.ixneren.shelves.bean.ViewHisBean;
import com.ixneren.shelves.contract.MyViewBookListContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class MyViewPresenter implements MyViewBookListContract.Presenter{
    MyViewBookListContract.View iMyView;

    public MyViewPresenter(MyViewBookListContract.View iMyView) {
        this.iMyView = iMyView;
    }

    @Override
    public void getMyViewBookList(int PageNo, int PageSize) {

        // The local list is loaded before the request and captured by the observer, which then
        // appends to it in onNext. The casts to ArrayList below require getViewHis to return an
        // ArrayList.
        final List<ViewHisBean> mAllbookInfoNewsList = DBUtils.getInstance().getViewHis();
        NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
        // The request always asks for page 1 with 100 entries, whatever values the caller passes
        // in.
        netWorks.getMyView(FBReaderApplication.token, 1, 100, new Observer<ViewBookListJson>() {
            @Override
            public void onCompleted() {
                Log.d("MyViewPresenter","onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.d("MyViewPresenter",String.valueOf(e.getMessage()));
                // On failure the user still sees local history, sorted by the same date rule as
                // the success path.
                ListSort(mAllbookInfoNewsList);
                iMyView.showBookList((ArrayList<ViewHisBean>) mAllbookInfoNewsList,mAllbookInfoNewsList.size());
            }

            @Override
            public void onNext(ViewBookListJson viewBookListJson) {
                if(viewBookListJson.getSuccess()){
                    int length = 0;
                    ArrayList<ViewBookBean> list = viewBookListJson.getList();
                    if(list!=null){
                        length = list.size();
                    }
                    // A null remote list leaves the length at 0, so the merge loop is skipped and
                    // only local entries are sorted and shown.
                    for (int i = 0;i<length;i++){
                        Boolean isBookHav = false;
                        for (ViewHisBean bean :mAllbookInfoNewsList) {
                            // Matching compares the local string book id with the numeric resource
                            // id turned into text, so resource id 42 matches book id "42".
                            if (bean.getBookId().equals(""+viewBookListJson.getList().get(i).getResourceId())) {
                                isBookHav = true;
                                break;
                            }
                        }
                        //不存在此书
                        if (!isBookHav) {
                            ViewHisBean bean = new ViewHisBean();
                            bean.setBookId(""+viewBookListJson.getList().get(i).getResourceId());
                            bean.setDate(viewBookListJson.getList().get(i).getLastTime());
                            if(viewBookListJson.getList().get(i).getResourceType().equals("AUDIO")){
                                List<AudioPlayProgressBean> audioPlayProgressVoList = viewBookListJson.getList().get(i).getAccountAudioPlayProgressVoList();
                                if(audioPlayProgressVoList!=null&&!audioPlayProgressVoList.isEmpty()&&audioPlayProgressVoList.get(0)!=null){
                                    int timestamp = viewBookListJson.getList().get(i).getAccountAudioPlayProgressVoList().get(0).getTimestamp();
                                    //播放进度 index
                                    int audioLength = viewBookListJson.getList().get(i).getAccountAudioPlayProgressVoList().get(0).getEpisodeLength();//播放总时长 totalPage
                                    int audioProgress ;
                                    if(timestamp>0 && audioLength>0){
                                        // Audio percent is timestamp*100/episodeLength in integer
                                        // math. For example, 30 of 600 gives 5, while 3 of 600
                                        // gives 0 and is raised to 1, so any started episode shows
                                        // at least 1.
                                        audioProgress = timestamp *100/audioLength;
                                        if(audioProgress==0){
                                            bean.setReadNumPer(1);
                                        }else{
                                            bean.setReadNumPer(audioProgress);
                                        }
                                        bean.setEpisodeName(viewBookListJson.getList().get(i).getAccountAudioPlayProgressVoList().get(0).getEpisodeName());
                                    }else {
                                        // When either value is not positive the percent is 0 and
                                        // no episode name is set.
                                        bean.setReadNumPer(0);
                                    }

                                }else {
                                    bean.setReadNumPer(0);
                                }
                            }else{
                                // For non-audio items, a non-zero info value is read as a percent
                                // and rounded up, so 12.3 becomes 13. Otherwise the percent is
                                // index * 100 / totalPage with a minimum of 1, or 0 when totalPage
                                // is 0. Non-empty info must be numeric text.
                                if(DBUtils.getInstance().getBookInfobyBookId(viewBookListJson.getList().get(i).getResourceId() + "") != null){
                                    if(!TextUtils.isEmpty(viewBookListJson.getList().get(i).getInfo())) {
                                        if(Double.parseDouble(viewBookListJson.getList().get(i).getInfo())!= 0)
                                            bean.setReadNumPer((int)Math.ceil(Double.parseDouble(viewBookListJson.getList().get(i).getInfo())));
                                        else if(viewBookListJson.getList().get(i).getTotalPage()!=0) {
                                            // For example, index 5 of 1000 pages gives 0 and
                                            // becomes 1, while index 250 of 1000 gives 25.
                                            if(viewBookListJson.getList().get(i).getIndex()*100/viewBookListJson.getList().get(i).getTotalPage()<1)
                                                bean.setReadNumPer(1);
                                            else
                                                bean.setReadNumPer(viewBookListJson.getList().get(i).getIndex()*100/viewBookListJson.getList().get(i).getTotalPage());
                                        }else
                                            bean.setReadNumPer(0);
                                    }else if(viewBookListJson.getList().get(i).getTotalPage()!=0) {
                                        if(viewBookListJson.getList().get(i).getIndex()*100/viewBookListJson.getList().get(i).getTotalPage()<1)
                                            bean.setReadNumPer(1);
                                        else
                                            bean.setReadNumPer(viewBookListJson.getList().get(i).getIndex()*100/viewBookListJson.getList().get(i).getTotalPage());
                                    }else
                                        bean.setReadNumPer(0);
                                }else if(viewBookListJson.getList().get(i).getTotalPage()!=0) {
                                    if(viewBookListJson.getList().get(i).getIndex()*100/viewBookListJson.getList().get(i).getTotalPage()<1)
                                        bean.setReadNumPer(1);
                                    else
                                        bean.setReadNumPer(viewBookListJson.getList().get(i).getIndex()*100/viewBookListJson.getList().get(i).getTotalPage());
                                }else
                                    bean.setReadNumPer(0);
                            }

                            // These fields are copied for every new bean, and the local flag is
                            // set to 1 for beans built from remote entries.
                            bean.setBookName(viewBookListJson.getList().get(i).getName());
                            bean.setBookCoverPath(viewBookListJson.getList().get(i).getCoverImgUrl());
                            bean.setBookShId(viewBookListJson.getList().get(i).getShId());
                            bean.setLocalFlag(1);
                            bean.setId(viewBookListJson.getList().get(i).getId());
                            bean.setResourceType(viewBookListJson.getList().get(i).getResourceType());
                            // The new bean joins the captured list, so it takes part in matching
                            // for the remaining entries in this response.
                            mAllbookInfoNewsList.add(bean);
                        }
                        else {
                            // For a book already in history, the stored row gets the server id and
                            // is saved back through addViewHis. Then every in-memory bean with the
                            // same book id gets that id too, since the loop below does not stop at
                            // the first match.
                            ViewHisBean viewHis = DBUtils.getInstance().getViewHis(""+viewBookListJson.getList().get(i).getResourceId());
                            viewHis.setId(viewBookListJson.getList().get(i).getId());
                            DBUtils.getInstance().addViewHis(viewHis);
                            for (int j = 0;j<mAllbookInfoNewsList.size();j++){
                                if(mAllbookInfoNewsList.get(j).getBookId().equals(""+viewBookListJson.getList().get(i).getResourceId())){
                                    mAllbookInfoNewsList.get(j).setId(viewBookListJson.getList().get(i).getId());
                                }
                            }
                        }


                        // Progress sync runs for every remote entry, whether it was just added or
                        // already present.
                        if(!viewBookListJson.getList().get(i).getResourceType().equals("AUDIO")){
                        //更新本地阅读进度
                        Double InfoPer = 0.0;
                        if(!TextUtils.isEmpty(viewBookListJson.getList().get(i).getInfo()))
                            InfoPer = Double.parseDouble(viewBookListJson.getList().get(i).getInfo());
                        // A non-zero info value is saved as its ceiling with index -1, so "12.3"
                        // stores 13. Otherwise index*100/totalPage is stored with a minimum of 1,
                        // but only when both values are positive; else the local progress is left
                        // unchanged.
                        if(viewBookListJson.getList().get(i).getInfo() != null && InfoPer != 0){
                            DBUtils.getInstance().updateBookReadNum(""+viewBookListJson.getList().get(i).getResourceId(),(int)Math.ceil(InfoPer),-1);
                        }else{
                            int mIndex = viewBookListJson.getList().get(i).getIndex();//当前下标index
                            int totalPage =viewBookListJson.getList().get(i).getTotalPage();//全本总页数 totalPage
                            if(mIndex> 0 && totalPage>0){
                                int mReadNumPer = mIndex*100/totalPage;
                                if(mReadNumPer<1)
                                    DBUtils.getInstance().updateBookReadNum(""+viewBookListJson.getList().get(i).getResourceId(),1,mIndex);
                                else
                                    DBUtils.getInstance().updateBookReadNum(""+viewBookListJson.getList().get(i).getResourceId(),mReadNumPer,mIndex);
                            }
                        }
                        }else{
                            // Listening progress is keyed by the sh id, with an empty second
                            // argument. It is written only when timestamp and length are both
                            // positive, using the same integer percent and minimum of 1 as above.
                            List<AudioPlayProgressBean> audioPlayProgressVoList = viewBookListJson.getList().get(i).getAccountAudioPlayProgressVoList();
                            if(audioPlayProgressVoList!=null&&!audioPlayProgressVoList.isEmpty()&&audioPlayProgressVoList.get(0)!=null){
                                int timestamp = viewBookListJson.getList().get(i).getAccountAudioPlayProgressVoList().get(0).getTimestamp();
                                String episodeName =viewBookListJson.getList().get(i).getAccountAudioPlayProgressVoList().get(0).getEpisodeName();
                                int audioLength = viewBookListJson.getList().get(i).getAccountAudioPlayProgressVoList().get(0).getEpisodeLength();//播放总时长 totalPage
                                int audioProgress ;
                                if(timestamp>0 && audioLength>0){
                                    audioProgress = timestamp *100/audioLength;
                                    if(audioProgress<1)
                                        //更新本地收听进度
                                        DBUtils.getInstance().updateBookListenProcess(viewBookListJson.getList().get(i).getShId(),"",episodeName,1);
                                    else
                                        //更新本地收听进度
                                        DBUtils.getInstance().updateBookListenProcess(viewBookListJson.getList().get(i).getShId(),"",episodeName,audioProgress);
                                }
                            }
                        }

                    }
                    // Sorting happens after all merges, so newly added remote entries sit among
                    // the local ones by date.
                    ListSort(mAllbookInfoNewsList);
                    iMyView.showBookList((ArrayList<ViewHisBean>) mAllbookInfoNewsList,mAllbookInfoNewsList.size());
                }else{
                    iMyView.showMessage(viewBookListJson.getErrorText());
                }

            }
        });

    }
    /**
     * With fewer than two entries there is nothing to order, so the sort and date parsing are
     * skipped.
     */
    private void ListSort(List<ViewHisBean> mAllbookInfoNewsList) {
        if (mAllbookInfoNewsList.size() < 2)
            return;
        // 按日期倒序排列
        Collections.sort(mAllbookInfoNewsList, (o1, o2) -> {
            // Dates must match yyyy-MM-dd HH:mm:ss. A fresh formatter is created for each
            // comparison.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date1 = new Date(sdf.parse(o1.getDate()).getTime());
                Date date2 = new Date(sdf.parse(o2.getDate()).getTime());

                // An earlier first date returns 1, which places it after the second, so the most
                // recent entries come first.
                if (date1.before(date2)) {
                    return 1;
                } else if (date1.equals(date2))
                    return 0;
                else
                    return -1;
            } catch (Exception e) {
                // A date that fails to parse, including a null date, makes the pair compare as
                // equal, so their relative order is left to the sort's stability.
                e.printStackTrace();
            }
            return 0;
        });
    }

}
