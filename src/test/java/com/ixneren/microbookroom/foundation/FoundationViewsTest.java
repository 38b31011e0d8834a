/*
 * Checks two shared views inside an activity built by Robolectric. CommonStateLayout must show
 * exactly one layer after each state call. TipDialog must show the texts it was given, apply its
 * cancel options, and call the receiver and dismiss on a button click. The main looper is idled
 * after each show and click so that the fragment transaction and the click handling run before the
 * assertions.
 */
package com.ixneren.microbookroom.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.foundation.view.dialog.TipDialog;
import com.ixneren.microbookroom.foundation.view.widget.CommonStateLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationViewsTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Walks the direct children and returns the one visible child, or null if there is none. A
     * second visible child fails the assertion, which makes every call a check that only one layer
     * shows.
     */
    private static View shown(CommonStateLayout layout) {
        View visible = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                assertEquals("one layer at a time", null, visible);
                visible = child;
            }
        }
        return visible;
    }

    private static String text(View layer, int id) {
        // Every layer and dialog text is read through a TextView id, so a view of another type
        // under that id fails with a ClassCastException.
        return ((TextView) layer.findViewById(id)).getText().toString();
    }

    @Test
    public void commonStateLayoutSwitchesBetweenItsStates() {
        View content = new TextView(activity);
        CommonStateLayout layout = new CommonStateLayout(activity);
        layout.setContentLayer(content);
        activity.setContentView(layout);

        // Before any state call, a new layout already shows the loading layer.
        assertEquals("请稍后~", text(shown(layout), R.id.tv_loading));

        layout.onNoData();
        assertEquals("暂无数据~", text(shown(layout), R.id.tv_nodata));

        layout.onNoNet();
        View noNet = shown(layout);
        assertEquals("网络异常~", text(noNet, R.id.tv_nonet));

        layout.onContent();
        // The content state shows the very view passed to setContentLayer.
        assertEquals(content, shown(layout));

        // Going back to loading after content shows the loading layer again, so states can be
        // switched in any order.
        layout.onLoading();
        assertEquals("请稍后~", text(shown(layout), R.id.tv_loading));
    }

    @Test
    public void tipDialogShowsItsTextsAndCallsBack() {
        final List<String> calls = new ArrayList<>();
        TipDialog.EventReceiver receiver = new TipDialog.EventReceiver() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };

        TipDialog dialog = TipDialog.get().title("退出").tip("确定要退出吗？").confirm("确定").receiver(receiver);
        dialog.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        assertEquals("退出", text(root, R.id.tv_title));
        assertEquals("确定要退出吗？", text(root, R.id.tv_tip));
        assertEquals("确定", text(root, R.id.tv_confirm));
        // Without noCancel, the cancel button is shown even though no cancel text was set.
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_cancel).getVisibility());
        // A dialog built without cancelable(true) is not cancelable.
        assertFalse(dialog.isCancelable());

        root.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[confirm]", calls.toString());
        // A confirm click both calls onConfirm and removes the dialog fragment.
        assertFalse(dialog.isAdded());

        // noCancel hides both the cancel button and its separator. cancelable is set on its own,
        // independent of noCancel.
        TipDialog noCancel = TipDialog.get().title("提示").tip("t").noCancel(true).cancelable(true).receiver(receiver);
        noCancel.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, noCancel.getView().findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(View.GONE, noCancel.getView().findViewById(R.id.handle_seperator).getVisibility());
        assertTrue(noCancel.isCancelable());

        // The same receiver is reused, so the call list accumulates to confirm then cancel.
        TipDialog withCancel = TipDialog.get().title("提示").tip("t").receiver(receiver);
        withCancel.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        withCancel.getView().findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[confirm, cancel]", calls.toString());
    }
}
