/*
 * Image view showing one of four playback icons picked by an int state. It starts with the initial
 * play icon, which matches the default mState.
 */
package com.ixneren.reader;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixneren.microbookroom.R;

public class AudioStateImageView extends ImageView{
    public static final int STATE_INIT_TRY = 0;
    public static final int STATE_INIT_PLAY = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;

    public int mState = STATE_INIT_PLAY;

    public AudioStateImageView(Context context) {
        super(context);
        setImageResource(R.mipmap.ic_audio_init_play);
    }

    public AudioStateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
        setImageResource(R.mipmap.ic_audio_init_play);
    }

    /**
     * Setting the current state again does nothing. An unknown value is still stored in mState but
     * shows the try icon.
     */
    public void setState(int state){
        if (this.mState == state) return;
        this.mState = state;
        switch (state) {
            case STATE_INIT_TRY:
                setImageResource(R.mipmap.ic_audio_try);
                break;
            case STATE_INIT_PLAY:
                setImageResource(R.mipmap.ic_audio_init_play);
                break;
            case STATE_PLAYING:
                setImageResource(R.mipmap.ic_audio_playing);
                break;
            case STATE_PAUSE:
                setImageResource(R.mipmap.ic_audio_pause);
                break;
            default:
                setImageResource(R.mipmap.ic_audio_try);
                break;
        }
    }

    /**
     * True for either of the two initial states, meaning playback has not yet gone to playing or
     * paused.
     */
    public boolean isInitState(){
        return mState == STATE_INIT_PLAY || mState == STATE_INIT_TRY;
    }
}
