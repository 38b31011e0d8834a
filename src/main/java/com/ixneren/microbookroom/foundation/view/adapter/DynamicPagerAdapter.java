/*
 * Feeds a ViewPager from a list of LazyView pages, building each page's view only when the pager
 * first asks for it. instantiateItem gets the view from the LazyView, attaches it to the container
 * and returns a CacheInfo. The pager then hands that CacheInfo back as the page key to
 * isViewFromObject, getItemPosition, setPrimaryItem and destroyItem. Each page gets onInstantiate
 * first, then onVisibleHint(true) or onVisibleHint(false) as it gains or loses primary status, and
 * finally onDestroy. After the list is edited, notifyDataSetChanged makes getItemPosition search
 * the list with LazyView.equals to keep, move or drop each live page.
 */
package com.ixneren.microbookroom.foundation.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.microbookroom.foundation.util.LogUtil;

import java.util.List;

public abstract class DynamicPagerAdapter<T extends LazyView> extends PagerAdapter {

    protected List<T> mLazyViews;
    /**
     * Page keys stored under the position they were created at; destroyItem stores null in the
     * slot rather than deleting it.
     */
    protected SparseArray<CacheInfo> mCacheInfos;
    protected Context mContext;
    /**
     * Page currently shown as primary, kept so it can be told it is hidden when another page takes
     * over; cleared when that page is destroyed.
     */
    protected CacheInfo mCurPrimaryItem;

    public DynamicPagerAdapter(Context context, List<T> lazyViews) {
        mLazyViews = lazyViews;
        mContext = context;
        mCacheInfos = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return mLazyViews != null ? mLazyViews.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object cacheInfo) {
        // The pager passes back the CacheInfo returned by instantiateItem, so a view matches when
        // it is that page's provided view.
        if (null != cacheInfo) {
            return view == ((CacheInfo) cacheInfo).getView();
        }
        return view == cacheInfo;
    }

    @Override
    public int getItemPosition(@NonNull Object cacheInfo) {
        CacheInfo info = (CacheInfo) cacheInfo;
        if (null != info) {
            int oldPosition = info.position;
            // Re-locates the page in the current list. For example, a page created at 2 whose
            // LazyView is now at index 1 has its position updated to 1, and 1 is returned. A page
            // that is no longer found falls through to POSITION_NONE, so the pager destroys it.
            int realPosition = findRealPosition(info);
            if (realPosition >= 0) {
                if (realPosition == oldPosition) {
                    // 位置没变
                    LogUtil.d("位置没变，old：" + oldPosition + "real：" + realPosition);
                    return POSITION_UNCHANGED;
                } else {
                    // 已移动位置
                    LogUtil.d("位置变了，old：" + oldPosition + "real：" + realPosition);
                    info.updatePosition(realPosition);
                    return realPosition;
                }
            } else {
                // 已从原数组移除
                LogUtil.d("移除了，old：" + oldPosition);
            }
        } else {
            LogUtil.d("数据不存在");
        }
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        CacheInfo info = (CacheInfo) object;
        // Hints are sent only on a real change of primary page: the old page is told it is hidden
        // before the new one is told it is visible, and repeated calls for the same page send
        // nothing.
        if (mCurPrimaryItem != info) {
            if (mCurPrimaryItem != null) {
                mCurPrimaryItem.onVisibleHint(false);
            }
            if (info != null) {
                info.onVisibleHint(true);
            }
            mCurPrimaryItem = info;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        T info = mLazyViews.get(position);
        View targetView = info.provide();
        if (targetView != null) {
            // LazyView caches its view, so a rebuilt page may hand back a view that still has a
            // parent; it is taken out before being added again.
            if (targetView.getParent() != null) {
                container.removeView(targetView);
            }
            container.addView(targetView);
        }
        CacheInfo<T> cacheInfo = new CacheInfo<>(info, position);
        cacheInfo.onInstantiate();
        mCacheInfos.put(position, cacheInfo);
        return cacheInfo;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object cacheInfo) {
        CacheInfo info = (CacheInfo) cacheInfo;
        if (info != null) {
            View view = info.getView();
            if (view != null && view.getParent() != null) {
                container.removeView(view);
            }
            info.onDestroy();
            // Dropping the primary reference keeps a later setPrimaryItem from sending a hidden
            // hint to a destroyed page.
            if (info == mCurPrimaryItem) {
                mCurPrimaryItem = null;
            }
        }
        mCacheInfos.put(position, null);
    }

    /**
     * Returns the first index whose element equals the page's LazyView, which means identity
     * unless a subclass overrides equals(LazyView). Returns -1 when the page or its LazyView is
     * null or no longer in the list.
     */
    private int findRealPosition(CacheInfo info) {
        if (info != null && info.lazyView != null) {
            LazyView target = info.lazyView;
            int size = mLazyViews.size();
            for (int i = 0; i < size; i++) {
                T source = mLazyViews.get(i);
                if (target.equals(source)) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Page key that pairs a LazyView with its last known pager position; its hooks and getView
     * forward to the LazyView, and they do nothing or return null when the LazyView is null.
     */
    protected static class CacheInfo<T extends LazyView> {
        T lazyView;
        int position;

        public CacheInfo(T view, int position) {
            lazyView = view;
            this.position = position;
        }

        public void onVisibleHint(boolean visible){
            if(lazyView!=null){
                lazyView.onVisibleHint(visible);
            }
        }

        public void onInstantiate(){
            if(lazyView!=null){
                lazyView.onInstantiate();
            }
        }

        public void onDestroy(){
            if(lazyView!=null){
                lazyView.onDestroy();
            }
        }

        public void updatePosition(int position) {
            this.position = position;
        }

        /**
         * provide() inflates on its first call, so asking for the view here can build it.
         */
        public View getView() {
            return lazyView != null ? lazyView.provide():null;
        }
    }

}
