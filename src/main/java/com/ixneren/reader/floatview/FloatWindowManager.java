/*
 * Shows the currently playing audio (cover, title and progress) in one overlay window that floats
 * above other apps, and turns the user's taps on it into playback commands. init builds the window
 * and its layout params once, registers activity lifecycle callbacks to track whether the app is
 * in front, and subscribes to LiveEventBus channels. Events on "audio_server_event" refresh the
 * view; command 516 also stores the audio and episode list and calls show, which adds the window
 * only when audio data exists, the bus toggle is on, the app is in front and the detail screen is
 * not visible. hide removes both subscriptions, so setOnFront, setBusToggle or
 * setAudioDetailVisible must call observeSth again before updates resume. Most state is static and
 * shared, and callers reach it through get(), calling init before anything else.
 */
package com.ixneren.reader.floatview;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.SharedPreferenceUtil;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.reader.AudioReaderEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

public class FloatWindowManager {

    /**
     * Created lazily in get() with double-checked locking; volatile so other threads see the
     * instance only once it is fully built.
     */
    private volatile static FloatWindowManager instance;
    /**
     * Set only at the end of init, so inflation, lifecycle registration and subscription run once
     * even if init is called again.
     */
    private volatile static boolean hasInit;
    /**
     * View references live in static fields so that every path through the singleton updates the
     * same inflated window.
     */
    private static SimpleDraweeView photoIV;
    private static ImageView stateIV;
    private static TextView titleTV;
    private static TextView progressTV;
    private static ImageView closeIV;
    private static FrameLayout contentLayout;
    /**
     * True only between a successful addView and the next hide; show checks it so the view is
     * never added twice.
     */
    private static volatile boolean isShowing;
    /**
     * Set true by command 516 and false by reset or pause; it decides which command the state
     * button sends.
     */
    private static volatile boolean isPlaying;
    /**
     * Last curProgress from a 516 event, read as a percentage by formatProgress; a value of
     * exactly 0 makes buildAudioEvent mark the event as a replay.
     */
    private float lastProgress = 0f;

    private static WindowManager windowManager;
    private static WindowManager.LayoutParams wmParams;
    private static FloatWindowLayout floatView;
    private SharedPreferenceUtil sp;
    private ObjectAnimator objectAnimator;
    /**
     * Stays false until the lifecycle callbacks see a first activity start, so show does nothing
     * before that.
     */
    private volatile static boolean isOnFront;
    private volatile boolean busToggle = true;
    private volatile static boolean audioDetailVisible;
    /**
     * Records whether going to the background actually removed a visible window, so returning to
     * the front re-shows it only in that case.
     */
    private volatile boolean isHideByBack = false;
    private AudioDetailBean audioDetailBean;
    private List<EpisodesBean> episodeList;
    /**
     * shId of the audio for which the permission prompt was last shown; the prompt repeats only
     * when a different audio is shown.
     */
    private volatile String tipAudioShId = null;

    /**
     * Built when the user taps play while paused and held until "audio_play_response" allows it,
     * then sent and cleared.
     */
    private AudioReaderEvent pendingEvent = null;

    /**
     * Both observers are created once and reused so hide can remove the same instance that
     * observeSth registered.
     */
    private Observer<AudioReaderEvent> mAudioEventObserver;

    private Observer<Boolean> mConfirmResObserver;

    private FloatWindowManager(){

    }

    public void init(Application application) {
        if (hasInit) return;
        sp = new SharedPreferenceUtil(application);
        //初始化view
        if (floatView == null) {
            // Inflated with no parent because the view is attached straight to the window manager,
            // not to an activity layout.
            floatView = (FloatWindowLayout) LayoutInflater.from(application).inflate(R.layout.layout_floatview, null);
            contentLayout = (FrameLayout) floatView.findViewById(R.id.layout_content);
            closeIV = (ImageView) floatView.findViewById(R.id.iv_close);
            photoIV = (SimpleDraweeView) floatView.findViewById(R.id.iv_photo);
            stateIV = (ImageView) floatView.findViewById(R.id.iv_state);
            titleTV = (TextView) floatView.findViewById(R.id.tv_title);
            progressTV = (TextView) floatView.findViewById(R.id.tv_progress);
            setViewListener();
        }

        if (windowManager == null) {
            windowManager = (WindowManager) application.getSystemService(application.WINDOW_SERVICE);
        }
        if (wmParams == null) {
            wmParams = new WindowManager.LayoutParams();
            // API 26 and above only accept the application overlay type for windows drawn over
            // other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            wmParams.format = PixelFormat.RGBA_8888;
            // Not focusable, so key events and the keyboard stay with whatever is underneath.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Measured with unspecified specs to learn the natural size before layout, needed to
            // place the window initially.
            floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));
            final int[] screenSize= ScreenUtil.getAppSize();
            // With LEFT|TOP gravity x and y are offsets from the top-left; for a 1080x1920 screen
            // and a 300x200 view, x=780 and y=860, so the window starts at the right edge,
            // vertically centred.
            wmParams.x = screenSize[0] - floatView.getMeasuredWidth() ;
            wmParams.y = (screenSize[1] - floatView.getMeasuredHeight())/2 ;
            //设置悬浮窗口长宽数据
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT ;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT ;
        }

        //监听前后台
        listenFrontBack(application);
        observeSth();
        hasInit = true;
    }

    public static FloatWindowManager get(){
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * A single counter across all activities: the first start marks the app as in front and the
     * last stop marks it as in the background.
     */
    private void listenFrontBack(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int activityStartCount = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                activityStartCount++;
                if (activityStartCount == 1) {
                    //龙行应用切到前台
                    setOnFront(true);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                if (activityStartCount == 0) {
                    //龙行应用切到后台
                    setOnFront(false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public synchronized void show(){
        // Each blocking condition is rechecked here, so callers may call show freely;
        // audioDetailBean is non-null past this line because isAudioExist checked it.
        if(!isAudioExist() || !busToggle || !isOnFront || audioDetailVisible){
            return;
        }

        try {
            if (!isShowing) {

                if (Build.VERSION.SDK_INT >= 23)
                {
                    Context context= EnvConfig.application;
                    // Without the overlay permission the settings page is opened once per audio
                    // and the window is not added; a later show call retries.
                    if(!Settings.canDrawOverlays(context)){
                        if(!TextUtils.equals(tipAudioShId,audioDetailBean.getShId())) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + context.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            tipAudioShId = audioDetailBean.getShId();
                            ToastUtils.showToast("悬浮窗播放需要开启权限");
                        }
                    }else {
                        windowManager.addView(floatView, wmParams);
                        isShowing = true;
                    }
                }else {
                    // Below API 23 the permission cannot be queried, so a hint is shown once per
                    // audio and the window is added anyway; if addView throws, the catch block
                    // leaves isShowing false.
                    if(!TextUtils.equals(tipAudioShId,audioDetailBean.getShId())) {
                        tipAudioShId = audioDetailBean.getShId();
                        ToastUtils.showToast("如悬浮窗播放未显示，请确认已添加悬浮窗权限");
                    }
                    windowManager.addView(floatView, wmParams);
                    isShowing = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isShowing = false;
        }
    }

    private boolean isAudioExist() {
        return audioDetailBean != null && episodeList != null && !episodeList.isEmpty();
    }

    /**
     * Always stops the animation and drops both subscriptions, even when nothing is showing; the
     * return value tells setOnFront whether a window was actually removed.
     */
    public synchronized boolean hide(){
        endAnim();
        LiveEventBus.get().with("audio_server_event").removeObserver(getAudioEventObserver());
        LiveEventBus.get().with("audio_play_response").removeObserver(getConfirmResObserver());
        if (isShowing) {
            if(windowManager != null && floatView != null){
                // Removed synchronously so the view can be added again straight away.
                windowManager.removeViewImmediate(floatView);
            }
            isShowing = false;
            return true;
        }
        return false;
    }

    private void setViewListener(){
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               hide();
            }
        });

        // While playing, command 259 is posted at once; otherwise command 260 is parked in
        // pendingEvent and a confirmation request is posted, and the reply decides whether it is
        // sent.
        stateIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPlaying){
                    sendCommand(259,-1,lastProgress);
                }else {
                    pendingEvent = buildAudioEvent(260,-1,lastProgress);
                    LiveEventBus.get().with("audio_play_confirm").post(pendingEvent);
                }
            }
        });

        floatView.setEventListener(new FloatWindowLayout.EventListener() {
            @Override
            public void onClick(MotionEvent event) {
                Rect rect = new Rect();
                contentLayout.getHitRect(rect);
                // Only taps inside the content area open the detail screen; NEW_TASK is needed
                // because the view's context is the application, not an activity.
                if(rect.contains((int)event.getX(),(int)event.getY())){
                    Context context = floatView.getContext();
                    Intent intent = new Intent(context, AudioDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("audioId", audioDetailBean.getId());
                    intent.putExtra("audioShId", audioDetailBean.getShId());
                    context.startActivity(intent);
                }
            }
        });

        floatView.setOnTouchListener(new View.OnTouchListener() {
            int lastX, lastY,paramX,paramY,innerX,innerY;

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Saves the touch point inside the view, the raw screen point and the
                        // window position at touch-down, so each move is applied as an offset from
                        // the start.
                        innerX = (int)event.getX();
                        innerY = (int)event.getY();
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = wmParams.x;
                        paramY = wmParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Rect rect = new Rect();
                        contentLayout.getHitRect(rect);
                        // Dragging only happens when touch-down began inside the content area.
                        // Example: down at raw (500,800) with window at (780,860), then a move to
                        // (450,850), gives a window at (730,910).
                        if(rect.contains(innerX,innerY)){
                            int dx = (int) event.getRawX() - lastX;
                            int dy = (int) event.getRawY() - lastY;
                            wmParams.x = paramX + dx;
                            wmParams.y = paramY + dy;
                            windowManager.updateViewLayout(floatView, wmParams);
                        }
                        break;
                }
                // Returning false leaves the event to the view's own touch handling, so taps still
                // reach the click listeners.
                return false;
            }
        });
    }


    private AudioReaderEvent buildAudioEvent(int command,int seekPosition,float seekProgress) {
        AudioReaderEvent.Builder builder = new AudioReaderEvent.Builder();
        builder.audioDetail(audioDetailBean)
                .playList(episodeList)
                .seekPosition(seekPosition)
                .seekProgress(seekProgress)
                .command(command);
        // A zero progress, as set by reset, marks the event as a replay from the start.
        if(lastProgress == 0){
            builder.replay();
        }
        AudioReaderEvent audioReaderEvent = builder.client();
        return audioReaderEvent;
    }

    /**
     * Sends with the stored command, position and progress, then clears the field so one tap
     * yields at most one command.
     */
    private void sendPendingEvent(){
        if(pendingEvent != null){
            sendCommand(pendingEvent.command,pendingEvent.seekPosition,pendingEvent.seekProgress);
            pendingEvent = null;
        }
    }

    /**
     * Builds the event from the current audio, episode list and lastProgress before posting it to
     * "audio_client_event".
     */
    private synchronized void sendCommand(int command,int seekPosition,float seekProgress){
        AudioReaderEvent audioReaderEvent = buildAudioEvent(command,seekPosition,seekProgress);
        LiveEventBus.get().with("audio_client_event", AudioReaderEvent.class).post(audioReaderEvent);
    }

    /**
     * Uses observeForever, so delivery does not depend on any activity lifecycle; hide is the only
     * place that removes these observers.
     */
    private void observeSth(){
        LiveEventBus.get().with("audio_server_event", AudioReaderEvent.class)
                .observeForever(getAudioEventObserver());

        LiveEventBus.get().with("audio_play_response", Boolean.class)
                .observeForever(getConfirmResObserver());
    }

    private Observer getAudioEventObserver(){
        if(mAudioEventObserver == null){
            mAudioEventObserver = new Observer<AudioReaderEvent>() {
                @Override
                public void onChanged(@Nullable AudioReaderEvent audioReaderEvent) {
                    handleAudioServerEvent(audioReaderEvent);
                }
            };
        }
        return mAudioEventObserver;
    }

    private Observer getConfirmResObserver(){
        if(mConfirmResObserver == null){
            mConfirmResObserver = new Observer<Boolean>(){
                @Override
                public void onChanged(@Nullable Boolean toBePlayed) {
                    // Replies are ignored while the detail screen is visible, leaving pendingEvent
                    // in place.
                    if(audioDetailVisible){
                        return;
                    }
                    // A true reply sends at once; otherwise the command is sent only on Wi-Fi or
                    // when the saved "wifi" preference allows mobile data, and a toast explains
                    // any refusal.
                    if(toBePlayed){
                        sendPendingEvent();
                    }else {
                        Context context = EnvConfig.application;
                        if(ConstantUtil.isNetworkConnected(context)){
                            if (ConstantUtil.isWifi(context) || sp.getData("wifi", false)) {
                                sendPendingEvent();
                            } else {
                                ToastUtils.showToast("请前往我的——右上角设置允许使用流量播放");
                            }
                        }else {
                            ToastUtils.showToast("网络异常！");
                        }
                    }
                }
            };
        }
        return mConfirmResObserver;
    }

    private synchronized void handleAudioServerEvent(AudioReaderEvent audioReaderEvent){
        switch (audioReaderEvent.command){
            case 513://刷新播放
                AudioDetailBean audioDetailBean  = audioReaderEvent.audioDetail;
                EpisodesBean episodesBean  = audioReaderEvent.curPlayData;
                // The title is the audio name and the episode name joined by a dash.
                titleTV.setText(audioDetailBean.getName()+"-"+episodesBean.getName());
                EliteFresco.get()
                        .sourceNet(audioDetailBean.getCoverImgUrl())
                        .build()
                        .intoTarget(photoIV);
                break;
            case 514:
                reset(audioReaderEvent.curPlayData);
                break;
            case 515:
                reset(audioReaderEvent.curPlayData);
                break;
            // The audio and episode list are stored before show, so its isAudioExist check passes;
            // the close button is hidden while playing.
            case 516://连续播放
                closeIV.setVisibility(View.INVISIBLE);
                stateIV.setImageResource(R.mipmap.ic_floatview_playing);
                updateProgress(audioReaderEvent);
                this.audioDetailBean = audioReaderEvent.audioDetail;
                episodeList = audioReaderEvent.playList;
                show();
                isPlaying = true;
                // A no-op if an animator already exists, so repeated 516 events do not restart the
                // rotation.
                startAnim();
                break;
            case 517:
                showPause();
                break;
            case 519:
                reset(audioReaderEvent.curPlayData);
                break;
            default:
                break;
        }
    }

    private synchronized void startAnim() {
        if(objectAnimator == null) {
            objectAnimator = ObjectAnimator.ofFloat(photoIV, "rotation", 0, 360);
            // One full turn every 30 seconds, repeated without end at a constant speed.
            objectAnimator.setDuration(30 * 1000L);
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.start();
        }
    }

    private synchronized void endAnim() {
        // The animator is cleared only when it was running, and the next startAnim then builds a
        // new one.
        if (objectAnimator != null && objectAnimator.isRunning()) {
            objectAnimator.end();
            objectAnimator = null;
        }
    }

    /**
     * Zeroes the progress, so for a 04:55 episode the text becomes "00:00/04:55", and the next
     * play request is marked as a replay.
     */
    private synchronized void reset(EpisodesBean curPlayData){
        isPlaying = false;
        stateIV.setImageResource(R.mipmap.ic_floatview_pause);
        closeIV.setVisibility(View.VISIBLE);
        int duration = getEpisodeDuration(curPlayData);
        lastProgress = 0;
        String progress = formatProgress(duration, lastProgress);
        progressTV.setText(progress);
        endAnim();
    }

    private synchronized void showPause(){
        isPlaying = false;
        stateIV.setImageResource(R.mipmap.ic_floatview_pause);
        closeIV.setVisibility(View.VISIBLE);
        endAnim();
    }

    private void updateProgress(AudioReaderEvent event){
        EpisodesBean episodesBean  = event.curPlayData;
        int duration = getEpisodeDuration(episodesBean);
        // When the episode has no usable length, the duration carried by the event is used
        // instead.
        if(duration == 0){
            duration = event.duration;
        }
        float curProgress = event.curProgress;
        lastProgress = curProgress;
        String progress = formatProgress(duration, curProgress);
        progressTV.setText(progress);
    }

    /**
     * Converts "minutes:seconds" into seconds, e.g. "04:55" gives 4*60+55 = 295; a null episode or
     * an empty string gives 0.
     */
    private int getEpisodeDuration(EpisodesBean episodesBean){
        int duration = 0;
        //audioTimeMi 格式为 分:秒，如 04:55
        if (episodesBean != null && !TextUtils.isEmpty(episodesBean.getAudioTimeMi())) {
            String[] timeSplit = episodesBean.getAudioTimeMi().split(":");
            duration = Integer.parseInt(timeSplit[0]) * 60 + Integer.parseInt(timeSplit[1]);
        }
        return duration;
    }


    /**
     * progress is a percentage of duration: with 295 s and 40, nowTime is 118, so the text is
     * "01:58/04:55".
     */
    private String formatProgress(int duration,float progress) {
        int totalMinute = duration / 60;
        int totalSec = duration % 60;
        int nowTime = (int) (duration * progress / 100);
        int nowMinute = nowTime / 60;
        int nowSec = nowTime % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(formatNumber(nowMinute)).append(":").append(formatNumber(nowSec)).append("/");
        sb.append(formatNumber(totalMinute)).append(":").append(formatNumber(totalSec));
        return sb.toString();
    }

    /**
     * Pads values below 10 with a leading zero so minutes and seconds always show two digits.
     */
    private String formatNumber(int num){
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    /**
     * Showing the detail screen hides the window and blocks show; leaving it only re-subscribes,
     * so the window comes back on the next 516 event.
     */
    public synchronized void setAudioDetailVisible(boolean visible){
        if(visible){
            hide();
            audioDetailVisible = true;
        }else {
            audioDetailVisible = false;
            observeSth();
        }
    }

    /**
     * The field is static, so writing it through this sets the shared flag read by show.
     */
    private synchronized void setOnFront(boolean isOnFront){
        if(isOnFront){
            this.isOnFront = true;
            observeSth();
            if(isHideByBack){
                show();
                isHideByBack = false;
            }
        }else {
            this.isOnFront = false;
            // Going to the background removes the window and remembers whether one was actually
            // visible.
            boolean isHide = hide();
            isHideByBack = isHide;
        }
    }

    /**
     * Turning the toggle on only re-subscribes; turning it off hides the window and makes show
     * refuse until it is on again.
     */
    public synchronized void setBusToggle(boolean open){
        if(open){
            busToggle = true;
            observeSth();
        }else {
            busToggle = false;
            hide();
        }
    }
}
