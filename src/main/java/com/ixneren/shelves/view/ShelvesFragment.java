/*
 * Holds three shelf lists (viewing history, downloads and collections) as child fragments in one
 * container, switching between them from a popup menu anchored on the title text. Each child is
 * created on its first selection and after that only hidden or shown, so its state survives
 * switching; curFragment records which one is showing. The right-hand image opens a delete screen
 * with the current child's list. A sticky "switch_shelf_fragment" event selects a child by
 * simulating a tap on its menu item. initView must run before initData and initListener, because
 * the menu items they use are created in initPopView.
 */
package com.ixneren.shelves.view;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.DeviceAttribute;
import com.ixneren.onlinebookstore.BaseFragment;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;

public class ShelvesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created lazily on first selection and kept afterwards; each is null until then, which
     * hiddenAllFragment checks.
     */
    private MyViewFragment myViewFragment;
    private MyCollectionFragment myCollectionFragment;
    public MyDownLoadFragment myDownLoadFragment;

    private ImageView img_common_right;
    private TextView text_common_left;

    /**
     * Updated only after the matching child has been created and shown, so onClick can use that
     * child without a null check. It starts at 0 because initData shows the history list first.
     */
    private int curFragment = 0;// 0 我的书架，1 我的下载，2 我的收藏

    @Override
    public int initLayoutId() {
        return R.layout.fragment_shelves_layout;
    }

    @Override
    public void initView() {
        img_common_right = (ImageView) bindId(R.id.img_common_right);
        text_common_left = (TextView) bindId(R.id.text_common_left);
        // Builds the popup now so that myViewTv and the other menu items exist before initData
        // selects one.
        initPopView(getActivity());
    }

    @Override
    public void initData() {
        // The first display shows the history list without hiding anything, since no other child
        // has been added yet.
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        selected();
        myViewTv.setSelected(true);
        if (myViewFragment == null) {
            myViewFragment = new MyViewFragment();
            transaction.add(R.id.myshelves_container, myViewFragment).show(
                    myViewFragment);
        } else {
            transaction.show(myViewFragment);
        }
        transaction.commit();
    }

    @Override
    public void initListener() {
        img_common_right.setOnClickListener(this);
        text_common_left.setOnClickListener(this);
        // Registered after initPopView has created the menu items, because the event handler
        // clicks them.
        observeSwitchEvent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_right:
                // Each case passes the current child's list to its delete screen under the key
                // "booklist". An ArrayList goes through the Serializable extra, so its items must
                // be serializable too.
                switch (curFragment) {
                    case 0:// 我的书架删除
                        Intent intent = new Intent(getActivity(), MyViewDeleteActivity.class);
                        intent.putExtra("booklist", myViewFragment.getmBookList());
                        startActivity(intent);
                        break;
                    case 1://我的下载删除
                        Intent intent1 = new Intent(getActivity(), MyDownLoadDeleteActivity.class);
                        // The result of getmBookInfoList is cast to ArrayList, so it must be one
                        // at runtime or the cast throws ClassCastException.
                        intent1.putExtra("booklist", (ArrayList) myDownLoadFragment.getmBookInfoList());
                        startActivity(intent1);
                        break;
                    case 2://我的收藏删除
                        Intent intent2 = new Intent(getActivity(), MyCollectionDeleteActivity.class);
                        intent2.putExtra("booklist", myCollectionFragment.getmBookList());
                        startActivity(intent2);
                        break;
                }
                break;
            case R.id.text_common_left:
                // Opening the menu dims the whole window to 0.3 alpha, and the popup's dismiss
                // listener sets it back to 1.
                pop.showAsDropDown(text_common_left);
                backgroundAlpha(0.3f);
                break;
            // Every menu case runs the same steps in order: hide every existing child, clear all
            // selection states, mark the chosen item and add or show its fragment in one
            // transaction. It then updates the title, records curFragment and closes the popup.
            case R.id.my_view_tv: {
                FragmentTransaction transaction = getChildFragmentManager()
                        .beginTransaction();
                hiddenAllFragment(transaction);
                selected();
                myViewTv.setSelected(true);
                if (myViewFragment == null) {
                    myViewFragment = new MyViewFragment();
                    transaction.add(R.id.myshelves_container, myViewFragment).show(
                            myViewFragment);
                } else {
                    transaction.show(myViewFragment);
                }
                transaction.commit();
                text_common_left.setText(myViewTv.getText());
                curFragment = 0;
                pop.dismiss();
                break;
            }
            case R.id.my_down_tv: {
                FragmentTransaction transaction = getChildFragmentManager()
                        .beginTransaction();
                hiddenAllFragment(transaction);
                selected();
                myDownTv.setSelected(true);
                if (myDownLoadFragment == null) {
                    myDownLoadFragment = new MyDownLoadFragment();
                    transaction.add(R.id.myshelves_container, myDownLoadFragment).show(
                            myDownLoadFragment);
                } else {
                    transaction.show(myDownLoadFragment);
                }
                transaction.commit();
                text_common_left.setText(myDownTv.getText());
                curFragment = 1;
                pop.dismiss();
                break;
            }
            case R.id.my_collection_tv: {
                FragmentTransaction transaction = getChildFragmentManager()
                        .beginTransaction();
                hiddenAllFragment(transaction);
                selected();
                mycollectionTv.setSelected(true);
                if (myCollectionFragment == null) {
                    myCollectionFragment = new MyCollectionFragment();
                    transaction.add(R.id.myshelves_container,
                            myCollectionFragment).show(myCollectionFragment);
                } else {
                    transaction.show(myCollectionFragment);
                }
                transaction.commit();
                text_common_left.setText(mycollectionTv.getText());
                curFragment = 2;
                pop.dismiss();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Changes the alpha of the host activity's window, so the dimming covers the whole screen and
     * not just this fragment.
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = alpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    private TextView mycollectionTv, myViewTv, myDownTv;
    private PopupWindow pop;

    private View popView;

    /**
     * The popup is one third of the screen wide, for example 360 px on a 1080 px screen, and its
     * height wraps the menu. Being focusable and outside-touchable lets a tap elsewhere close it,
     * which fires the dismiss listener that restores the window alpha.
     */
    private void initPopView(Activity activity) {
        popView = LayoutInflater.from(activity).inflate(
                R.layout.pop_more_layout, null);
        mycollectionTv = (TextView) popView.findViewById(R.id.my_collection_tv);
        mycollectionTv.setOnClickListener(this);
        myViewTv = (TextView) popView.findViewById(R.id.my_view_tv);
        myViewTv.setOnClickListener(this);
        myDownTv = (TextView) popView.findViewById(R.id.my_down_tv);
        myDownTv.setOnClickListener(this);
        pop = new PopupWindow(popView,
                DeviceAttribute.getScreenWidth(activity) / 3,
                WindowManager.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(popView);
        pop.setAnimationStyle(R.style.mypopwindow_anim_style);
        pop.setBackgroundDrawable(new ColorDrawable(0x000000));
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Clears all three menu items, and callers then select exactly one.
     */
    public void selected() {
        myViewTv.setSelected(false);
        mycollectionTv.setSelected(false);
        myDownTv.setSelected(false);
    }

    /**
     * Hides every child that exists and skips those not yet created.
     */
    private void hiddenAllFragment(FragmentTransaction transaction) {
        if (myDownLoadFragment != null)
            transaction.hide(myDownLoadFragment);
        if (myCollectionFragment != null)
            transaction.hide(myCollectionFragment);
        if (myViewFragment != null)
            transaction.hide(myViewFragment);
    }

    private void observeSwitchEvent(){
        LiveEventBus.get()
                .with("switch_shelf_fragment", String.class)
                .observeSticky(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String option) {
                        // Each known value replays the tap on its menu item, so it runs the same
                        // switching path as a user tap, and unknown values are ignored. Because
                        // the subscription is sticky, the last posted value may also be delivered
                        // as soon as this fragment starts observing.
                        switch (option){
                            case "my_download_fragment":
                                myDownTv.performClick();
                                break;
                            case "my_collection_fragment":
                                mycollectionTv.performClick();
                                break;
                            case "my_view_fragment":
                                myViewTv.performClick();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }
}
