/*
 * Builds a Umeng web share (link, title, thumbnail and description) either for an activity message
 * or for a book. It then opens the share panel with WeChat Moments, Sina Weibo, QQ, QZone and
 * WeChat friends. Both builders end in StartShare, which records an analytics event and attaches a
 * listener that shows a toast for the result on each known platform. StartShare casts its context
 * to Activity, so callers must pass an Activity.
 */
package com.ixneren.microbookroom.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.ActiveMsg;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.foundation.WebParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtil {

    private Context context;

    private static ShareUtil mShareUtil;

    /**
     * Lazily created on the first call; every later call returns the same instance.
     */
    public static ShareUtil getInstance() {
        if (mShareUtil == null) {
            mShareUtil = new ShareUtil();
        }
        return mShareUtil;
    }


    /**
     * 修改分享活动内容
     */
    public static void setShareContentActive(final Context context, ActiveMsg msg) {
        UMImage image = new UMImage(context, R.drawable.share_icon);//资源文件
        UMWeb web;
        web = new UMWeb(msg.getTarget());
        web.setTitle(msg.getTitle());//标题
        web.setThumb(image);  //缩略图
        // The description falls back to the title when the content is null, the literal text
        // "null", or empty.
        if (msg.getContent() != null && !msg.getContent().equals("null") &&
                !msg.getContent().equals("")) {
            web.setDescription(msg.getContent());
        } else {
            web.setDescription(msg.getTitle());//描述
        }

        StartShare(context, web);
    }

    /**
     * 修改分享内容，书籍信息改变
     */
    public static void setShareContent(final Context context, BookInfoNew book) {
        UMImage image;
        String shareText = "";
        int temp = book.getBookType();
        // Book type 0 produces "reading" wording, type 1 produces "listening" wording, and any
        // other type gets a neutral recommendation.
        switch (temp) {
            case 0:
                shareText = "好书推荐-我正在阅读《" + book.getBookName() + "》";
                break;
            case 1:
                shareText = "好书推荐-我正在收听《" + book.getBookName() + "》";
                break;
            default:
                shareText = "好书推荐-《" + book.getBookName() + "》";
                break;
        }
        String web = "";
        int bookType = book.getBookType();
        if (bookType == 0) {
            // Type 0 links carry t=0, plus the mapped source as f, the share id and bookKind.
            web = "http:" + WebParams.BASE_URL_WITH_APP + "DownloadApp/index?id=" + book.getBookId() + "&t=0";
            // Worked example: a bookFrom of 2 or 3 becomes f=1 and a bookFrom of 1 becomes f=0,
            // while any other value, such as 5, is passed through unchanged as f=5.
            int bookFrom = book.getBookFrom();
            // map the book source to the share link's "f" parameter
            switch (bookFrom) {
                case 1:
                    bookFrom = 0;
                    break;
                case 2:
                case 3:
                    bookFrom = 1;
                    break;
            }
            web += "&f=" + bookFrom;
            web += "&shId=" + book.getBookShId();
            web += "&bookKind=" + book.getBookKind();
        } else {
            // Every non-zero type uses t=1 with f fixed at 0 and no bookKind parameter.
            web = "http:" + WebParams.BASE_URL_WITH_APP + "DownloadApp/index?id=" + book.getBookId() + "&t=1&f=0" + "&shId=" + book.getBookShId();
        }

        // Unlike the activity share, the thumbnail here comes from the book's cover path instead
        // of a bundled drawable.
        image = new UMImage(context, book.getBookCoverPath());

        UMWeb web1 = new UMWeb(web);
        web1.setTitle(shareText);//标题
        web1.setThumb(image);  //缩略图
        web1.setDescription("静下来，读本好书");//描述

        StartShare(context, web1);
    }

    public static void StartShare(Context context, UMWeb web) {


        // The event is counted each time the panel opens, before the user picks a platform or the
        // share completes.
        MobclickAgent.onEvent(context, ConstantUtil.UMSHARE_EVENTID);

        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Log.e("SHARE_MEDIA", share_media.getName());
                // Matches on the platform's name string; a platform whose name is not listed only
                // gets the log line and no toast.
                switch (share_media.getName()) {
                    case "wxtimeline":
                        Toast.makeText(context, "微信朋友圈分享成功了", Toast.LENGTH_LONG).show();
                        break;
                    case "wxsession":
                        Toast.makeText(context, "微信好友分享成功了", Toast.LENGTH_LONG).show();
                        break;
                    case "qq":
                        Toast.makeText(context, "QQ好友分享成功了", Toast.LENGTH_LONG).show();
                        break;
                    case "qzone":
                        Toast.makeText(context, "QQ空间分享成功了", Toast.LENGTH_LONG).show();
                        break;
                    case "sina":
                        Toast.makeText(context, "新浪微博分享成功了", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                // Uses the same name-to-platform mapping as onResult, but shows failure messages
                // and writes no log.
                switch (share_media.getName()) {
                    case "wxtimeline":
                        Toast.makeText(context, "微信朋友圈分享失败了", Toast.LENGTH_LONG).show();
                        break;
                    case "wxsession":
                        Toast.makeText(context, "微信好友分享失败了", Toast.LENGTH_LONG).show();
                        break;
                    case "qq":
                        Toast.makeText(context, "QQ好友分享失败了", Toast.LENGTH_LONG).show();
                        break;
                    case "qzone":
                        Toast.makeText(context, "QQ空间分享失败了", Toast.LENGTH_LONG).show();
                        break;
                    case "sina":
                        Toast.makeText(context, "新浪微博分享失败了", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        };
        // A Context that is not an Activity makes this cast throw ClassCastException; the display
        // list sets which platforms the panel offers and in what order.
        new ShareAction((Activity) context).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener)
                .open();
    }
}
