/*
 * Hosts a book's table of contents and its bookmarks as two pages of a ViewPager, switched by
 * swiping or by two tab buttons. initData reads the book type, file name, book id, FBReader book
 * and BookInfoNew from the intent and builds both fragments. initView then wires the pager, the
 * back button and the tabs. selectTab recolours the tab pair so the active tab is filled red with
 * white text; it runs on page selection, on tab taps, and once for the starting left page.
 */
package com.ixneren.microbookroom.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.fragment.BookCatalogsFragment;
import com.ixneren.microbookroom.fragment.BookMarksFragment;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.fbreader.book.Book;

public class BookCatalogsActivity extends FragmentActivity {
    private final String mTag = "BookTitlesActivity";
    private MPagerAdapter mAdapter;
    private ViewPager mPager;
    private RelativeLayout ll_dir_tabs_menu;
    private List<Fragment> mFragments;
    private Button ib_tab_button_left, ib_tab_button_right;
    /**
     * Pager indices: 0 is the catalog fragment and 1 the bookmarks fragment, matching the order
     * they are added in initData.
     */
    private final int LEFT_PAGER_TAG = 0;
    private final int RIGHT_PAGER_TAG = 1;
    private BookInfoNew mBookInfo;
    private Book bookExtra;
    private String bookID;
    private int currentBookType;
    private ImageButton ib_list_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_directory);
        // initData runs first because setting the pager adapter in initView reads mFragments
        // through getCount.
        initData();
        initView();
    }

    protected void initView() {
        mPager = (ViewPager) findViewById(R.id.vp_dir_home_pager);
        mAdapter = new MPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        // Only onPageSelected is overridden here, replacing the base listener's version, so
        // swiping to a page recolours the tabs.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        ib_list_back = findViewById(R.id.ib_list_back);
        ib_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_dir_tabs_menu = (RelativeLayout) findViewById(R.id.ll_dir_tabs_menu);
        ib_tab_button_left = (Button) findViewById(R.id.ib_tab_button_left);
        ib_tab_button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(LEFT_PAGER_TAG);
                // ViewPager reports a selection only when the page changes, so the tab is also
                // recoloured directly, which covers tapping the tab already shown.
                selectTab(LEFT_PAGER_TAG);
            }
        });
        ib_tab_button_right = (Button) findViewById(R.id.ib_tab_button_right);
        ib_tab_button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(RIGHT_PAGER_TAG);
                selectTab(RIGHT_PAGER_TAG);
            }
        });
        // The pager starts on page 0, so the left tab is highlighted to match.
        selectTab(LEFT_PAGER_TAG);
    }

    private void initData() {
        // getExtras() is read for each value, so the activity expects to be started with extras
        // present.
        currentBookType = getIntent().getExtras().getInt("currentBookType");
        String mFileName = getIntent().getExtras().getString("mFileName");
        bookID = getIntent().getExtras().getString("bookID");
        // The book, type and file name go to both fragments; the catalog also gets the BookInfoNew
        // and the bookmarks get the book id.
        bookExtra = FBReaderIntents.getBookExtra(getIntent());
        mBookInfo = (BookInfoNew) getIntent().getSerializableExtra("mBookInfo");
        mFragments = new ArrayList<Fragment>();
        mFragments.add(BookCatalogsFragment.getInstance(bookExtra, currentBookType, mFileName, mBookInfo));
        mFragments.add(BookMarksFragment.getInstance(bookExtra, currentBookType, mFileName, bookID));
    }

    /**
     * The button backgrounds are cast to GradientDrawable, so the layout must give both buttons
     * shape drawables. The selected button gets a #c74949 fill with white text and the other a
     * transparent fill with #c74949 text; any index other than 0 or 1 changes nothing.
     */
    private void selectTab(int tabIndex) {
        int selectedColor = Color.parseColor("#c74949");
        int selectedFilColor = Color.parseColor("#00000000");
        int unSelectedColor = Color.parseColor("#ffffff");
        GradientDrawable bt0Drawable = (GradientDrawable) ib_tab_button_left.getBackground();
        GradientDrawable bt1Drawable = (GradientDrawable) ib_tab_button_right.getBackground();
        switch (tabIndex) {
            case LEFT_PAGER_TAG:
                bt0Drawable.setColor(selectedColor);
                bt1Drawable.setColor(selectedFilColor);
                ib_tab_button_left.setTextColor(unSelectedColor);
                ib_tab_button_right.setTextColor(selectedColor);
                break;
            case RIGHT_PAGER_TAG:
                bt0Drawable.setColor(selectedFilColor);
                bt1Drawable.setColor(selectedColor);
                ib_tab_button_left.setTextColor(selectedColor);
                ib_tab_button_right.setTextColor(unSelectedColor);
                break;
        }
    }

    /**
     * Serves the two prepared fragments by position from mFragments.
     */
    public class MPagerAdapter extends FragmentPagerAdapter {

        public MPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }


    /**
     * Base listener with empty callbacks, subclassed in initView.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mFragments.get(position);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
