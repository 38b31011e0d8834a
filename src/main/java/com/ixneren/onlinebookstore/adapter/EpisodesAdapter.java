/*
 * Binds a list of EpisodesBean rows to a ListView. Each row shows the episode name, a play-state
 * indicator, and either a download icon or a downloaded label, chosen by whether ReaderBizManager
 * returns a local audio file path for the book's shId and that episode. The constructor subscribes
 * one observer to the "audioitemevent" channel of LiveEventBus with observeForever, and release
 * removes that same observer. Incoming play and download events are matched to a row by id, shId
 * and audio id, and only that row is rebound in place through updateItem, so setHostListView must
 * be called before any event arrives. Clicks are reported back through the Listener by position.
 */
package com.ixneren.onlinebookstore.adapter;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.reader.AudioItemEvent;
import com.ixneren.reader.ReaderBizManager;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;

public class EpisodesAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, so getCount, getView and the position lookups all read the caller's
     * current list contents.
     */
    private ArrayList<EpisodesBean> list;
    /**
     * getView reads getShId from this on every bind, so it must be set before the list first
     * draws.
     */
    public AudioDetailBean audioDetailBean;

    Listener listener;
    /**
     * The last play event that matched a row. It is kept so that later binds, including recycled
     * views, restore the indicator for that episode.
     */
    private AudioItemEvent mItemPlayEvent;
    private AudioItemEvent mItemDownloadEvent;
    /**
     * Created once and reused, so observeForever and removeObserver get the same instance. A fresh
     * instance would never be removed from the bus.
     */
    private Observer<AudioItemEvent> mPlayingObserver;


    /**
     * updateItem uses this to map a list position to the child view currently on screen.
     */
    private ListView mHostListView;

    public EpisodesAdapter(Context context, ArrayList<EpisodesBean> dataList, Listener listener){
        list = dataList;
        mContext = context;
        this.listener = listener;
        // observeForever is not tied to any lifecycle, so events keep arriving until release is
        // called.
        LiveEventBus.get().with("audioitemevent", AudioItemEvent.class)
                .observeForever(getPlayingObserver());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the four child views in the row's tag, so recycled rows skip findViewById.
     */
    class EpisodesViewHolder{
        TextView nameTv;
        ImageView stateImg;
        ImageView downImg;
        TextView existTV;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EpisodesViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new EpisodesViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.episodes_item,null);
            viewHolder.stateImg = (ImageView) convertView.findViewById(R.id.state_img);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.chapter_name_tv);
            viewHolder.downImg = (ImageView) convertView.findViewById(R.id.down_img);
            viewHolder.existTV = (TextView) convertView.findViewById(R.id.tv_exist);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (EpisodesViewHolder) convertView.getTag();
        }

        final EpisodesBean bean = list.get(position);

        // Both branches set both views, because a recycled row may still carry the other state.
        if (!TextUtils.isEmpty(ReaderBizManager.get().getLocalAudioFilePath(audioDetailBean.getShId(), bean))) {
            viewHolder.downImg.setVisibility(View.GONE);
            viewHolder.existTV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.downImg.setVisibility(View.VISIBLE);
            viewHolder.existTV.setVisibility(View.GONE);
        }

        viewHolder.nameTv.setText(bean.getName());
        // A new listener is made on each bind and captures the current position, so a recycled row
        // reports the position it now shows.
        viewHolder.downImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              listener.OnItemClickListener(position);
            }
        });
        // The last play event is kept, so every bind of its matching row shows its state. Other
        // rows hide the indicator.
        if (mItemPlayEvent != null&& checkEquals(mItemPlayEvent.playData,bean)) {
            // A visibleType of 1 shows the indicator, and any other value hides it.
            if(mItemPlayEvent.visibleType==1){
                viewHolder.stateImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.stateImg.setVisibility(View.INVISIBLE);
            }
        }else{
            viewHolder.stateImg.setVisibility(View.INVISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the row whose indicator is already visible does nothing. Any other row
                // asks the listener to play.
                if(viewHolder.stateImg.getVisibility() == View.VISIBLE){

                } else {
                    listener.onPlay(position);
                }
            }
        });
        return convertView;
    }
    private Observer getPlayingObserver() {
        if(mPlayingObserver==null){
            mPlayingObserver = new Observer<AudioItemEvent>() {

                @Override
                public void onChanged(@Nullable AudioItemEvent event) {
                    handleAudioItemEvent(event);
                }
            };
        }
        return mPlayingObserver;
    }

    /**
     * Events that match no row return -1 and change nothing, so mItemPlayEvent keeps its previous
     * value. A matched download event also rebinds its row, which queries the local path again and
     * can swap the download icon for the label.
     */
    private synchronized void handleAudioItemEvent(AudioItemEvent event) {

        if(TextUtils.equals("audioitemplayevent",event.eventType)){
            int position = findTargetPosition(event.playData);
            if(position!=-1){
                mItemPlayEvent=event;
                updateItem(position);
            }
        } else  if(TextUtils.equals("audioitemdownloadevent",event.eventType)){
            int position = findTargetPosition(event.downloadData);
            if(position!=-1){
                mItemDownloadEvent=event;
                updateItem(position);
            }

        }

    }

    /**
     * Linear scan that returns the first matching index. It returns -1 when the list is null,
     * empty, or has no match.
     */
    private int findTargetPosition(EpisodesBean audioChapter) {

        if(list!=null&&!list.isEmpty()){
            for(int i = 0; i<list.size(); i++){
                if(checkEquals(audioChapter,list.get(i))){
                    return i;
                }
            }
        }
        return -1;
    }
    private int findTargetPosition(ChapterInfoNew audioDownload) {
        if(list!=null&&!list.isEmpty()){
            for(int i = 0; i<list.size(); i++){
                if(checkEquals(audioDownload,list.get(i))){
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean checkEquals(EpisodesBean lhs,EpisodesBean rhs) {
        // All three fields must agree. The ids are compared with == and shId with
        // TextUtils.equals.
        return lhs.getId()==rhs.getId()&&TextUtils.equals(lhs.getShId(),rhs.getShId())&&lhs.getAudioId()==rhs.getAudioId();

    }
    private boolean checkEquals(ChapterInfoNew lhs,EpisodesBean rhs) {
        // The bean's numeric ids are turned into strings before comparing. For example, chapterId
        // "12" matches a bean with id 12, and bookId must equal the bean's audio id.
        return TextUtils.equals(lhs.getChapterId(),String.valueOf(rhs.getId()))
                &&TextUtils.equals(lhs.getAudioEpisodeShId(),rhs.getShId())
                &&TextUtils.equals(lhs.getBookId(),String.valueOf(rhs.getAudioId()));

    }

    /**
     * Only rows on screen are rebound. For example, if rows 5 to 12 are visible, position 8 takes
     * child 3 and passes it to getView as convertView, which reuses its holder. Off-screen rows
     * return false and pick up the stored state on their next bind.
     */
    private boolean updateItem(int position) {

        int visibleFirstPosi = mHostListView.getFirstVisiblePosition();
        int visibleLastPosi = mHostListView.getLastVisiblePosition();

        if (position >= visibleFirstPosi && position <= visibleLastPosi) {
            View itemView = mHostListView.getChildAt(position - visibleFirstPosi);
            getView(position, itemView, mHostListView);
            return true;
        }
        return false;
    }
        public void setHostListView(ListView hostListView) {
        mHostListView = hostListView;
    }

    public void release() {
        // Without this, the bus keeps holding the observer, and through it the adapter.
        LiveEventBus.get().with("audioitemevent", AudioItemEvent.class).removeObserver(getPlayingObserver());

    }

    /**
     * Both callbacks receive the row position in the list.
     */
    public interface Listener{

        void onPlay(int index);

        void OnItemClickListener(int index);

    }

}
