/*
 * Spaces the items of a three-column grid by giving each one margins based on its column, found as
 * adapter position % 3: 16 dp above and 10 dp below, 15 dp on the outer edge of the first and last
 * columns, and 12 dp on inner sides.
 */
package com.ixneren.microbookroom.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MyInnerItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    public MyInnerItemDecoration(Context context) {
        super();
        this.context = context;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = convertDpToPixel(16);
        outRect.bottom = 0;

        // Position 5 gives 5 % 3 = 2, the right column, with 12 dp on the left and 15 dp on the
        // right. A view with no layout position (-1) matches no case, so its sides and bottom stay
        // 0.
        switch (parent.getChildLayoutPosition(view)%3){
            case 0:
                outRect.left = convertDpToPixel(15);
                outRect.right = convertDpToPixel(12);
                outRect.bottom = convertDpToPixel(10);

                break;
            case 1:
                outRect.left = convertDpToPixel(12);
                outRect.right = convertDpToPixel(12);
                outRect.bottom = convertDpToPixel(10);
                break;
            case 2:
                outRect.left = convertDpToPixel(12);
                outRect.right= convertDpToPixel(15);
                outRect.bottom = convertDpToPixel(10);
                break;

        }

    }

    /**
     * Scales by screen density and truncates: at density 1.5, 15 dp gives 22 px.
     */
    private int convertDpToPixel(int dp){
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
