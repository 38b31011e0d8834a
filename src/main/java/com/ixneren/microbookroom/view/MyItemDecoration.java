/*
 * Spaces the items of a three-column grid by column (adapter position % 3): 7 dp above and 10 dp
 * below each item, no space on the grid's outer edges, and 10 dp on each inner side, so
 * neighboring items sit 20 dp apart.
 */
package com.ixneren.microbookroom.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MyItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    public MyItemDecoration(Context context) {
        super();
        this.context = context;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = convertDpToPixel(7);
        outRect.bottom = 0;

        // Position 4 gives 4 % 3 = 1, the middle column, with 10 dp on both sides. A view with no
        // layout position (-1) matches no case and keeps zero sides and bottom.
        switch (parent.getChildLayoutPosition(view)%3){
            case 0:
                outRect.left = convertDpToPixel(0);
                outRect.right = convertDpToPixel(10);
                outRect.bottom = convertDpToPixel(10);

                break;
            case 1:
                outRect.left = convertDpToPixel(10);
                outRect.right = convertDpToPixel(10);
                outRect.bottom = convertDpToPixel(10);
                break;
            case 2:
                outRect.left = convertDpToPixel(10);
                outRect.right= convertDpToPixel(0);
                outRect.bottom = convertDpToPixel(10);
                break;

        }

    }

    /**
     * Truncates after scaling: at density 2.625, 7 dp gives 18 px.
     */
    private int convertDpToPixel(int dp){
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
