package com.ixneren.microbookroom.foundation.view.banner;

import android.support.annotation.NonNull;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Page snapping for BannerPanel: a fling or a slow drag ends on exactly one page. Each time the
 * list comes to rest on a page after it has moved (a drag, a fling or a smooth scroll),
 * onSnap receives that page's view.
 * <p>
 * The constructor attaches the snap to the RecyclerView, which also makes it the view's
 * OnFlingListener; passing it to setOnFlingListener afterwards is therefore harmless.
 */
public class BannerSnap extends PagerSnapHelper {

    private boolean moved = false;

    public BannerSnap(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dx != 0 || dy != 0) {
                    moved = true;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && moved) {
                    settle(rv);
                }
            }
        });
    }

    /**
     * Reports the page only once it is aligned; while PagerSnapHelper is still correcting the
     * offset, the next idle state reports it.
     */
    private void settle(RecyclerView rv) {
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int[] distance = calculateDistanceToFinalSnap(layoutManager, snapView);
        if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
            return;
        }
        moved = false;
        onSnap(snapView);
    }

    /**
     * 页面停稳时回调；snapView为当前完整显示的页面
     */
    protected void onSnap(View snapView) {
    }
}
