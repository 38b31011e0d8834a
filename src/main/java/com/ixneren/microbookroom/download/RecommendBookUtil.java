package com.ixneren.microbookroom.download;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.bean.RecommendBook;
import com.ixneren.microbookroom.bean.Token;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * Fetches pushed book notices from the server and counts the ones that have no local record.
 */
public class RecommendBookUtil {

    /**
     * total receives the server's totalPage field, not an item count.
     */
    public interface QuerySuccessListen {
        void success(List<RecommendBook> readRecommendBooks,int total);
        void netError(String  msg);
    }

    public interface QueryCountSuccessListen{
        void success(Context context ,int count);
    }

    /**
     * Fetches a fresh token on every call and does not store it, unlike getNotReadCount. If the
     * reply parses but carries no token, the failure is only logged and the listener gets no
     * callback.
     */
    public void getToken(final int page, final int pageSize, final String beginDate , final QuerySuccessListen listen){
        OkGo.<String>get(WebParams.GET_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        try {
                            Token token = JSONObject.parseObject(response, Token.class);
                            if(token!=null && token.success && token.result!=null){
                                String ticket=token.result.token;
                                // This runs inside the try, so an exception thrown while building
                                // the query is also reported as a token failure.
                                queryRecommendBook(ticket,page,pageSize,beginDate,listen);
                            } else {
                                LogUtils.e("RecommendBook", "获取token失败");
                            }
                        } catch (Exception e) {
                            LogUtils.e("RecommendBook", String.valueOf(e.getMessage()));
                            listen.netError("获取token失败");
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.e("RecommendBook", String.valueOf(e.getMessage()));
                        listen.netError("获取token失败");
                    }
                });
    }

    //查询推荐书单推荐书籍
    private void queryRecommendBook(String token,int page, int pageSize, String beginDate , final QuerySuccessListen listen){
        String urlstr=WebParams.SERVER_ADDRESS+"booknotice/listBookNoticeByPushed";

        Map<String,String> libParams = new HashMap<>();
        libParams.put("token",token);
        libParams.put("page",""+page);
        libParams.put("pageSize",""+pageSize);
        libParams.put("beginDate",beginDate);
        urlstr = ConstantUtil.getURL(urlstr, libParams);

        LogUtils.e("queryRecommendBook",urlstr);
        OkGo.<String>get(urlstr)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response,  Call call,  Response response2) {
                        LogUtils.e("queryRecommendBook",response);
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // An unsuccessful reply is reported through netError with the same text as
                        // a network failure.
                        if (jsonObject.getBoolean("success")) {
                            List<RecommendBook> shows=new ArrayList<>();
                            if(jsonObject.getJSONArray("list")!=null){
                                // The array is written back to text and parsed again to turn each
                                // element into a RecommendBook. A missing list yields an empty
                                // result.
                                shows = JSONObject.parseArray(jsonObject.getJSONArray("list").toString(), RecommendBook.class);
                            }
                            listen.success(shows,jsonObject.getInteger("totalPage"));

                        }else {
                            LogUtils.e("queryBookShelfData", "远程书单记录查询失败");
                            listen.netError("远程书单记录查询失败");
                        }
                    }

                    @Override
                    public void onError( Call call,  Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.e("queryBookShelfData", "远程书单记录查询失败");
                        listen.netError("远程书单记录查询失败");
                    }
                });
    }
    public void getNotReadCount(final Context conetxt,  final String beginDate , final QueryCountSuccessListen listen){
        // Reuses the cached application token when it is non-empty. The token must not be null,
        // because equals is called on it.
        if(FBReaderApplication.token.equals("")){
            OkGo.<String>get(WebParams.GET_TOKEN)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String response, Call call, Response response2) {
                            try {
                                Token token = JSONObject.parseObject(response, Token.class);
                                if(token!=null && token.success && token.result!=null){
                                    // The chained assignment caches the fetched token app-wide, so
                                    // later calls skip this request.
                                    String ticket=FBReaderApplication.token=token.result.token;
                                    queryNotReadRecommendBook(conetxt,ticket,beginDate,listen);
                                } else {
                                    LogUtils.e("RecommendBook", "获取token失败");
                                }
                            } catch (Exception e) {
                                LogUtils.e("RecommendBook", String.valueOf(e.getMessage()));
                            }
                        }
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            LogUtils.e("RecommendBook", String.valueOf(e.getMessage()));
                        }
                    });
        }else {
            queryNotReadRecommendBook(conetxt,FBReaderApplication.token,beginDate,listen);
        }
    }


    private void queryNotReadRecommendBook(final Context context , String token, String beginDate, final QueryCountSuccessListen listen){
        String urlstr=WebParams.SERVER_ADDRESS+"booknotice/listBookNoticeByPushed";
        Map<String,String> libParams = new HashMap<>();
        libParams.put("token",token);
        libParams.put("page","1");
        // Only the first 1000 notices are counted. With 1200 pushed since beginDate, at most 1000
        // can be reported unread.
        libParams.put("pageSize","1000");//全部查询,理论上不会有那么多数据。
        libParams.put("beginDate",beginDate);
        urlstr = ConstantUtil.getURL(urlstr, libParams);
        LogUtils.e("queryNotReadRecommendBook",urlstr);
        OkGo.<String>get(urlstr)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response,  Call call,  Response response2) {
                        LogUtils.e("queryRecommendBook",response);
                        // Any exception in this block is logged as a JSON parse failure, including
                        // a database failure or one thrown by the listener.
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(response);
                            if (jsonObject.getBoolean("success")) {
                                List<RecommendBook> shows=new ArrayList<>();
                                if(jsonObject.getJSONArray("list")!=null){
                                    shows = JSONObject.parseArray(jsonObject.getJSONArray("list").toString(), RecommendBook.class);
                                    int notReadCount=0;
                                    for(RecommendBook book:shows){
                                        // A notice counts as unread when no local record has its
                                        // detailUrl. A null detailUrl is looked up as the string
                                        // "null".
                                        if(DBUtils.getInstance().getRecommendBook(""+book.getDetailUrl()).size()==0){
                                            notReadCount++;//本地没有记录的数据为未阅读数据
                                        }
                                    }
                                    // Called only when the list is present. A missing list, an
                                    // unsuccessful reply, a parse error or a network error gives
                                    // no callback.
                                    listen.success(context,notReadCount);
                                }


                            }else {
                                LogUtils.e("queryRecommendBook", "推荐查询失败");
                            }
                        } catch (Exception e) {
                            LogUtils.e("queryRecommendBook", "Json解析失败");
                        }

                    }
                    @Override
                    public void onError( Call call,  Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.e("queryRecommendBook", "推荐查询失败");
                    }
                });
    }
}
