/*
 * Handles debug broadcasts. onReceive switches on the action string: for the coverage action it
 * writes a coverage file and then asks JacocoHelper for the pull command. For the two float
 * actions it toggles the audio float window's event subscription. Other actions are logged and
 * ignored.
 */
package com.ixneren.microbookroom.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.utils.JacocoHelper;
import com.ixneren.reader.floatview.FloatWindowManager;

/**
 * 调试用广播（仅 Debug 包由 FBReaderApplication 注册）：
 * <ul>
 * <li>com.ixneren.microbookroom.action.jacoco：生成覆盖率文件，并打印导出命令；</li>
 * <li>com.ixneren.microbookroom.action.audiofloat.on / .off：打开 / 关闭听书悬浮窗。</li>
 * </ul>
 * e.g. adb shell am broadcast -a com.ixneren.microbookroom.action.audiofloat.off
 */
public class MagicMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_JACOCO = "com.ixneren.microbookroom.action.jacoco";
    public static final String ACTION_AUDIO_FLOAT_ON = "com.ixneren.microbookroom.action.audiofloat.on";
    public static final String ACTION_AUDIO_FLOAT_OFF = "com.ixneren.microbookroom.action.audiofloat.off";

    private static final String TAG = "MagicMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or one without an action, is ignored before anything is logged.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        LogUtil.d(TAG, "action: " + action);
        switch (action) {
            case ACTION_JACOCO:
                JacocoHelper.generateEcFile(true);
                JacocoHelper.getAdbPullCmd();
                break;
            case ACTION_AUDIO_FLOAT_ON:
                // 重新订阅播放事件，有音频时立即显示
                FloatWindowManager.get().setBusToggle(true);
                FloatWindowManager.get().show();
                break;
            case ACTION_AUDIO_FLOAT_OFF:
                // Turning the float off only drops the event subscription; unlike the on case, no
                // show call follows.
                FloatWindowManager.get().setBusToggle(false);
                break;
            default:
                break;
        }
    }
}
