/*
 * Loads pages of audio from the server for the audio list screen and hands them to the View. Each
 * of the four getters builds a NetWorks client on WebParams.SERVER_URL and sends
 * FBReaderApplication.token with its page arguments. Each registers an anonymous Observer. A
 * successful AudioListJson goes to showAudioList with its list and a total, an unsuccessful one
 * goes to showMessage with its error text, and an error calls stopLoad. The View is set once in
 * the constructor and receives every result.
 */
package com.ixneren.onlinebookstore.presenter;

import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.onlinebookstore.bean.AudioListJson;
import com.ixneren.onlinebookstore.contract.AudioListContract;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class AudioListPresenter implements AudioListContract.Presenter{
    /**
     * Receives every callback result; it is assigned only by the constructor.
     */
    AudioListContract.View iAudioListView;

    public AudioListPresenter(AudioListContract.View iAudioListView) {
        this.iAudioListView = iAudioListView;
    }

    private Long categoryId;
    private Long parentId;

    //设置单击Item进来的categoryId和parentId
    public void setCategoryId(Long categoryId,Long parentId){
        this.categoryId = categoryId;
        this.parentId = parentId;
    }
    //新音频
    @Override
    public void getNewAudio(int page,int pageSize) {
        // A new client is built on every request, and the token is read at call time, so a token
        // changed between calls is picked up.
        NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
        // The first int is sent as the page and the second as the page size, so getNewAudio(2, 20)
        // requests page 2 with 20 items.
        netWorks.getSearchAudioList(FBReaderApplication.token,
                page, pageSize,"","", new Observer<AudioListJson>() {
                    // Nothing happens on completion, so stopLoad is reached only through onError
                    // or an unsuccessful onNext.
                    @Override
                    public void onCompleted() {

                    }

                    // Only stops loading; no message reaches the View for a failed request.
                    @Override
                    public void onError(Throwable e) {
                        iAudioListView.stopLoad();
                    }

                    @Override
                    public void onNext(AudioListJson audioListJson) {
                        if(audioListJson.getSuccess()){
                            // Takes the total from getObject(), while the other three getters use
                            // getTotalCount().
                            iAudioListView.showAudioList(audioListJson.getList(),
                                    audioListJson.getObject());
                        }
                        else{
                            // Stops loading before the error text is shown; getMoreAudio and
                            // getClassifyAudioList show the message without calling stopLoad.
                            iAudioListView.stopLoad();
                            iAudioListView.showMessage(audioListJson.getErrorText());
                        }
                        }
                });
    }

    /**
     * @param category
     * @param page
     * @param pageSize
     */
    @Override
    public void getMoreAudio(String category, int page,int pageSize) {
        NetWorks worker = new NetWorks(WebParams.SERVER_URL);
        // Sends only the token, page and pageSize to getRecommendAudio.
        worker.getRecommendAudio(FBReaderApplication.token,
                page, pageSize,new Observer<AudioListJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        iAudioListView.stopLoad();
                    }

                    @Override
                    public void onNext(AudioListJson audioListJson) {
                        if(audioListJson.getSuccess()){
                            iAudioListView.showAudioList(audioListJson.getList(),audioListJson.getTotalCount());
                        }else{
                            iAudioListView.showMessage(audioListJson.getErrorText());
                        }
                    }
                });
    }

    //人气音频
    @Override
    public void getPopularityAudio(int page,int pageSize) {
        NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
        // Goes to the popularity list endpoint with the same token, page and pageSize arguments as
        // the other getters.
        netWorks.getPolularityAudioList(FBReaderApplication.token, page, pageSize, new Observer<AudioListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iAudioListView.stopLoad();
            }

            @Override
            public void onNext(AudioListJson audioListJson) {
                if(audioListJson.getSuccess()){
                    iAudioListView.showAudioList(audioListJson.getList(),audioListJson.getTotalCount());
                }else {
                    // As in getNewAudio, an unsuccessful response both stops loading and shows the
                    // error text.
                    iAudioListView.stopLoad();
                    iAudioListView.showMessage(audioListJson.getErrorText());
                }
            }
        });
    }

    @Override
    public void getClassifyAudioList(long categoryId, long channelId, String key, int page, int pageSize) {
        NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
        // The network call takes channelId before categoryId, the reverse of this method's
        // parameter order, so keep that order when editing either side.
        netWorks.getClassifyAudioList(channelId,categoryId,
                FBReaderApplication.token,
                page, pageSize, new Observer<AudioListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iAudioListView.stopLoad();
            }

            @Override
            public void onNext(AudioListJson audioListJson) {
                if(audioListJson.getSuccess()){
                    iAudioListView.showAudioList(audioListJson.getList(),audioListJson.getTotalCount());
                }else{
                    // Shows the error text only, so the loading state is left as it was on this
                    // path.
                    iAudioListView.showMessage(audioListJson.getErrorText());
                }
            }
        });
    }

}
