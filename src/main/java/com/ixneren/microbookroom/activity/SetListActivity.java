/*
 * Settings screen with one toggle stored under "wifi" via SharedPreferenceUtil, defaulting to
 * false. initData reads the stored value and draws the checkbox to match. Each tap on the row
 * flips the value, redraws the checkbox, sets FBReaderApplication.noWifiEnable to match and saves
 * it. Turning the toggle off also pauses every download task and posts true on the "pause_success"
 * LiveEventBus channel.
 */
package com.ixneren.microbookroom.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.SharedPreferenceUtil;
import com.ixneren.onlinebookstore.ActionBarManager;
import com.ixneren.onlinebookstore.BaseActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;

import okserver.download.DownloadManager;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class SetListActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout mWifCheckBoxRL;
    /**
     * Current toggle state, loaded in initData and flipped on each tap.
     */
    private Boolean mIsSelected;
    private SharedPreferenceUtil sp;
    private RelativeLayout mWifiRL;
    /**
     * Convenience launcher; callers pass any Context to open this screen.
     */
    public static void start(Context context){
        Intent starter = new Intent(context, SetListActivity.class);
        context.startActivity(starter);
    }
    @Override
    public void initView() {
        setContentView(R.layout.activity_set_list_layout);
        mWifCheckBoxRL = (RelativeLayout) bindId(R.id.rl_wifi_selected);
        mWifiRL = (RelativeLayout) bindId(R.id.rl_wifi_item);
    }

    @Override
    public void initData() {
        ActionBarManager.init(this, "设置", true,null,null);
        sp = new SharedPreferenceUtil(this);
        // The stored value comes back as an Object and is cast to Boolean; false when nothing was
        // saved.
        mIsSelected = (Boolean) sp.getData("wifi",false);
        if (mIsSelected){
            mWifCheckBoxRL.setBackgroundResource(R.drawable.icon_book_selected);
        }else {
            mWifCheckBoxRL.setBackgroundResource(R.drawable.icon_book_noselected);
        }
    }

    @Override
    public void initListener() {
        mWifiRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.rl_wifi_item:
               mIsSelected = !mIsSelected;
               if (mIsSelected){
                   mWifCheckBoxRL.setBackgroundResource(R.drawable.icon_book_selected);
                   FBReaderApplication.noWifiEnable = true;
               }else {
                   mWifCheckBoxRL.setBackgroundResource(R.drawable.icon_book_noselected);
                   // Downloads are paused before the global flag is cleared.
                   stopAllTask();
                   FBReaderApplication.noWifiEnable = false;
               }
               // Saved on each tap, so the next launch of this screen shows the last choice.
               sp.saveData("wifi",mIsSelected);
               break;
           default:
               break;
       }
    }

    private void stopAllTask() {
        DownloadManager.getInstance().pauseAllTask();
        // Notifies observers of "pause_success" that the downloads were paused.
        LiveEventBus.get().with("pause_success").post(true);
    }
}
