/*
 * Lets the user pick an organisation, either by drilling down through a region tree or by
 * searching by name, and returns the pick to the caller as an activity result. Region lists and
 * the remembered default organisation are loaded through UserInfoManager as RxJava streams. Each
 * loaded list is wrapped in OrgItem, sorted, and copied into the single mOrgItems list that the
 * adapter shows. After each change to that list, refreshLetters rebuilds the side letter index and
 * checkNodata switches between the list and the empty message. Tapping a region with children
 * shows those children and a breadcrumb label, tapping a leaf region or submitting a search loads
 * organisations, and tapping an organisation ends the activity with it.
 */
package com.ixneren.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.KeyboardUtil;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.widgets.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

/**
 * 请选择所属机构
 */
public class OrgListActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Request code that startForResult passes to startActivityForResult; callers match it in
     * onActivityResult before reading the CHOOSE_ORG extra.
     */
    public static final int REQ_CHOOSE_ORG = 1;

    /**
     * Breadcrumb row. It is hidden while name search is active and shown again when the search
     * text is cleared.
     */
    private HorizontalScrollView mRegionControlLayout;
    private LinearLayout mCommonOrgLayout;
    private TextView mCommonOrgTV;

    private RelativeLayout mSearchLayout;
    /**
     * Breadcrumb labels. Country resets to the top-level regions. Stage and city keep the
     * RegionInfo they show in their tag, so a tap returns to that level. Region names the leaf
     * whose organisations are listed.
     */
    private TextView mCountryTV;
    private TextView mStageTV;
    private TextView mCityTV;
    private TextView mRegionTV;
    private TextView mOrgSearchTV;
    private ClearEditText mOrgSearchET;

    private LetterIndexLayout mLettersLayout;
    private RecyclerView mListView;
    private TextView mNodataTV;

    private OrgListAdapter mListAdapter;
    /**
     * The one list behind the adapter. It is cleared and refilled in place rather than replaced,
     * because the adapter was built around this instance.
     */
    private List<OrgItem> mOrgItems;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Distinct first letters in list order, paired with the index of the first item for each
     * letter; refreshLetters rebuilds both together.
     */
    private List<String> mLetters;
    private SimpleArrayMap<String, Integer> mLettersMap;

    /**
     * Set by readDefaultOrg. While it is null the common-organisation row stays hidden.
     */
    private OrgInfo mDefaultOrg;

    /**
     * Kept so onDestroy can unsubscribe pending loads. Each new load overwrites the earlier handle
     * of its kind.
     */
    private Subscription mRegionSubscription;
    private Subscription mOrgSubscription;
    private Subscription mDefaultOrgSubscription;

    /**
     * Opens the picker. On RESULT_OK, the result for REQ_CHOOSE_ORG carries an OrgInfo under
     * CHOOSE_ORG.
     */
    public static void startForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, OrgListActivity.class), REQ_CHOOSE_ORG);
    }

    /**
     * Finds every view. initData and initListener dereference these fields, so this must run
     * before them.
     */
    @Override
    public void initView() {
        super.initView();
        mRegionControlLayout = (HorizontalScrollView) findViewById(R.id.layout_region_control);
        mCommonOrgLayout = (LinearLayout) findViewById(R.id.layout_common_org);
        mCommonOrgTV = (TextView) findViewById(R.id.tv_common_org);
        mSearchLayout = (RelativeLayout) findViewById(R.id.layout_search);
        mOrgSearchTV = (TextView) findViewById(R.id.tv_org_search);
        mOrgSearchET = (ClearEditText) findViewById(R.id.et_org_name);
        mCountryTV = (TextView) findViewById(R.id.tv_country);
        mStageTV = (TextView) findViewById(R.id.tv_stage);
        mCityTV = (TextView) findViewById(R.id.tv_city);
        mRegionTV = (TextView) findViewById(R.id.tv_region);

        mLettersLayout = (LetterIndexLayout) findViewById(R.id.layout_letter_index);
        mListView = (RecyclerView) findViewById(R.id.listview_data);
        // Kept in a field so the letter index can scroll the list directly.
        mLinearLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(mLinearLayoutManager);
        mNodataTV = (TextView) findViewById(R.id.tv_nodata);
    }

    /**
     * Creates the shared list and its adapter, then starts the first region load. initListener
     * installs the adapter's listener, so the adapter must already exist when it runs.
     */
    @Override
    public void initData() {
        mOrgItems = new ArrayList<>();
        mListAdapter = new OrgListAdapter(this, mOrgItems);
        mListView.setAdapter(mListAdapter);
        mLetters = new ArrayList<>(27);
        mLettersMap = new SimpleArrayMap<>(27);
        showInitData();
    }

    @Override
    public void initListener() {
        mCommonOrgLayout.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);
        mCountryTV.setOnClickListener(this);
        mStageTV.setOnClickListener(this);
        mCityTV.setOnClickListener(this);
        // Each row carries either an OrgInfo or a RegionInfo: an organisation finishes the
        // activity, a region drills down.
        mListAdapter.setItemViewListener(new OrgItemViewListener() {
            @Override
            public void onClickOrgItem(OrgInfo item) {
                selectOrg(item);
            }

            @Override
            public void onClickRegionItem(RegionInfo item) {
                onClickRegion(item);
            }
        });
        mLettersLayout.setLetterListener(new LetterIndexLayout.OnLetterListener() {
            @Override
            public void onLetter(String letter) {
                LogUtils.d("onLetter", letter);
                // '#' jumps to the top; any other letter jumps to the first row with that letter,
                // as refreshLetters recorded it. Example: sorted items A1, A2, B1 give the map
                // A→0, B→2, so tapping B scrolls to row 2.
                if (TextUtils.equals("#", letter)) {
                    mLinearLayoutManager.scrollToPosition(0);
                } else {
                    mLinearLayoutManager.scrollToPosition(mLettersMap.get(letter));
                }
            }

            @Override
            public void onTouchUp() {

            }
        });
        mOrgSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only when the field becomes empty. It then leaves search mode, restores the
                // placeholder, the common row and the breadcrumbs, and reloads the top-level
                // regions. Non-empty text does nothing until the IME action.
                String content = mOrgSearchET.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    KeyboardUtil.hideKeyboard(OrgListActivity.this, mOrgSearchET);
                    mOrgSearchET.setVisibility(View.GONE);
                    mOrgSearchTV.setVisibility(View.VISIBLE);
                    showCommonOrg();
                    mRegionControlLayout.setVisibility(View.VISIBLE);
                    showInitData();
                }
            }
        });
        mOrgSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME send action and a hardware Enter key. A key sends both down
                // and up events, so the search runs only on ACTION_DOWN (or when there is no
                // event), while returning true consumes both.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        searchOrgByName(mOrgSearchET.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_common_org:
                // The row is visible only when mDefaultOrg is non-null; see showCommonOrg.
                selectOrg(mDefaultOrg);
                break;
            case R.id.layout_search:
                // Enters search mode. It swaps the placeholder for the edit field, hides the
                // common row and breadcrumbs, and empties the list and letter index so that only
                // search results appear.
                mOrgSearchTV.setVisibility(View.GONE);
                mOrgSearchET.setVisibility(View.VISIBLE);
                mOrgSearchET.requestFocus();
                mCommonOrgLayout.setVisibility(View.GONE);
                mRegionControlLayout.setVisibility(View.GONE);
                mOrgItems.clear();
                mListAdapter.notifyDataSetChanged();
                refreshLetters();
                KeyboardUtil.showKeyboard(this, mOrgSearchET);
                break;
            case R.id.tv_country:
                // Goes back to the top-level regions; the load's onNext also hides the deeper
                // breadcrumb labels.
                showInitData();
                break;
            case R.id.tv_stage:
            case R.id.tv_city:
                // Stage and city labels carry the RegionInfo that onClickRegion stored; tapping
                // one shows that region's children again.
                if (v.getTag() != null && v.getTag() instanceof RegionInfo) {
                    onClickRegion((RegionInfo) v.getTag());
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Unsubscribes any of the three loads still running, so their callbacks do not touch views
        // after the activity is destroyed.
        super.onDestroy();
        if (mRegionSubscription != null && !mRegionSubscription.isUnsubscribed()) {
            mRegionSubscription.unsubscribe();
        }
        if (mOrgSubscription != null && !mOrgSubscription.isUnsubscribed()) {
            mOrgSubscription.unsubscribe();
        }
        if (mDefaultOrgSubscription != null && !mDefaultOrgSubscription.isUnsubscribed()) {
            mDefaultOrgSubscription.unsubscribe();
        }
    }

    /**
     * A region without children is a leaf: its name goes into the last breadcrumb and its
     * organisations are loaded. Otherwise its children replace the list and the breadcrumb for its
     * level is set. Deeper labels are hidden and their tags cleared, so a stale label can't be
     * tapped. Example: a level-1 parent shows in mStageTV and hides city and region; a level-2
     * parent shows in mCityTV and hides region. A parent at any other level updates the list but
     * sets no breadcrumb.
     */
    private void onClickRegion(RegionInfo item) {
        int level = item.level;
        TextView regionTV = null;
        if (item.children == null || item.children.isEmpty()) {
            regionTV = mRegionTV;
            //获取机构列表,模糊匹配会清空此列表数据
            searchOrgByRegion(item.id);
        } else {
            showRegions(item.children);
            if (level == 1) {
                regionTV = mStageTV;
                mCityTV.setVisibility(View.GONE);
                mCityTV.setTag(null);
                mRegionTV.setVisibility(View.GONE);
                mRegionTV.setTag(null);
            } else if (level == 2) {
                regionTV = mCityTV;
                mRegionTV.setVisibility(View.GONE);
                mRegionTV.setTag(null);
            }
        }
        if (regionTV != null) {
            regionTV.setText(item.name);
            regionTV.setVisibility(View.VISIBLE);
            // The tag lets onClick rebuild this level when the label is tapped.
            regionTV.setTag(item);
        }
    }

    /**
     * 展示初始显示的地区数据
     */
    private void showInitData() {
        // Starts two separate loads: the top-level regions and the default organisation. The
        // dialog shown here is dismissed only by the region subscriber, in onCompleted or onError.
        showDialg();
        mRegionSubscription = UserInfoManager.get().readRegionList()
                .flatMap(new Func1<List<RegionInfo>, Observable<List<OrgItem>>>() {
                    @Override
                    public Observable<List<OrgItem>> call(List<RegionInfo> regionInfos) {
                        // A null or empty region list becomes an empty item list, so onNext still
                        // runs and checkNodata shows the empty message.
                        if (regionInfos == null || regionInfos.isEmpty()) {
                            return Observable.just(Collections.<OrgItem>emptyList());
                        } else {
                            List<OrgItem> orgItems = new ArrayList<>();
                            int count = regionInfos.size();
                            for (int i = 0; i < count; i++) {
                                orgItems.add(new OrgItem(regionInfos.get(i)));
                            }
                            // refreshLetters records the first index of each letter, so this sort
                            // order decides where each letter jump lands.
                            Collections.sort(orgItems);
                            return Observable.just(orgItems);
                        }
                    }
                })
                .subscribe(new Subscriber<List<OrgItem>>() {
                    @Override
                    public void onCompleted() {
                        disMissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        disMissDialog();
                        ToastUtils.showToast("数据获取失败：请检查网络");
                    }

                    @Override
                    public void onNext(List<OrgItem> orgItems) {
                        if (orgItems != null) {
                            // Returning to the top level hides every breadcrumb below country and
                            // clears their tags.
                            mStageTV.setVisibility(View.GONE);
                            mStageTV.setTag(null);
                            mCityTV.setVisibility(View.GONE);
                            mCityTV.setTag(null);
                            mRegionTV.setVisibility(View.GONE);
                            mRegionTV.setTag(null);
                            mOrgItems.clear();
                            mOrgItems.addAll(orgItems);
                            mListAdapter.notifyDataSetChanged();
                            refreshLetters();
                        }
                        checkNodata();
                    }
                });
        // Errors are ignored here, which leaves mDefaultOrg and the common row as they were.
        mDefaultOrgSubscription = UserInfoManager.get().readDefaultOrg().subscribe(new Subscriber<OrgInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(OrgInfo orgInfo) {
                mDefaultOrg = orgInfo;
                showCommonOrg();
            }
        });
    }

    /**
     * Shows the default-organisation row with its name when one is known, and hides it otherwise.
     * It is also called when leaving search mode, because entering search hid the row.
     */
    private void showCommonOrg() {
        if (mDefaultOrg != null) {
            mCommonOrgLayout.setVisibility(View.VISIBLE);
            mCommonOrgTV.setText(mDefaultOrg.name);
        } else {
            mCommonOrgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the organisation back under CHOOSE_ORG with RESULT_OK and closes the picker.
     */
    private void selectOrg(OrgInfo org) {
        Intent intent = new Intent();
        intent.putExtra(CHOOSE_ORG, org);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 重新生成用于快速索引拖拽的字母数据,以及相对位置的map
     */
    private void refreshLetters() {
        // Walks the list once and keeps the first index at which each letter appears. Example:
        // letters A, A, B, D, D give [A, B, D] and the map A→0, B→2, D→3. An empty list leaves the
        // index empty.
        int count = mOrgItems.size();
        mLetters.clear();
        mLettersMap.clear();
        for (int i = 0; i < count; i++) {
            String firstLetter = mOrgItems.get(i).getFirstLetter();
            if (!mLettersMap.containsKey(firstLetter)) {
                mLetters.add(firstLetter);
                mLettersMap.put(firstLetter, i);
            }
        }
        mLettersLayout.refreshLetters(mLetters);
    }

    /**
     * Same wrapping, sorting and list refresh as the region load in showInitData, but synchronous
     * and without a dialog, for a parent region's children. regionInfos must be non-null;
     * onClickRegion calls this only with a non-empty list.
     */
    private void showRegions(List<RegionInfo> regionInfos) {
        List<OrgItem> orgItems = new ArrayList<>();
        int count = regionInfos.size();
        for (int i = 0; i < count; i++) {
            orgItems.add(new OrgItem(regionInfos.get(i)));
        }
        Collections.sort(orgItems);
        mOrgItems.clear();
        mOrgItems.addAll(orgItems);
        mListAdapter.notifyDataSetChanged();
        refreshLetters();
        checkNodata();
    }

    /**
     * Blank input is ignored. Any other name goes through showOrgs.
     */
    private void searchOrgByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        showOrgs(UserInfoManager.get().getOrgListByName(name));
    }

    /**
     * Loads the organisations of a leaf region; they replace the region rows in the list.
     */
    private void searchOrgByRegion(int regionId) {
        showOrgs(UserInfoManager.get().getOrgListByRegion(regionId));
    }

    /**
     * Shared path for both organisation queries. It shows the dialog, wraps and sorts the results,
     * replaces the list, and hides the keyboard on completion. A null or empty result still
     * reaches onNext as an empty list, which clears the list and shows the empty message. An error
     * only shows a toast and keeps the earlier list.
     */
    private void showOrgs(Observable<List<OrgInfo>> source) {
        showDialg();
        mOrgSubscription = source.flatMap(new Func1<List<OrgInfo>, Observable<List<OrgItem>>>() {
            @Override
            public Observable<List<OrgItem>> call(List<OrgInfo> orgInfos) {
                if (orgInfos == null || orgInfos.isEmpty()) {
                    return Observable.just(Collections.<OrgItem>emptyList());
                }
                List<OrgItem> orgItems = new ArrayList<>();
                int count = orgInfos.size();
                for (int i = 0; i < count; i++) {
                    orgItems.add(new OrgItem(orgInfos.get(i)));
                }
                Collections.sort(orgItems);
                return Observable.just(orgItems);
            }
        }).subscribe(new Subscriber<List<OrgItem>>() {
            @Override
            public void onCompleted() {
                disMissDialog();
                KeyboardUtil.hideKeyboard(OrgListActivity.this, mOrgSearchET);
            }

            @Override
            public void onError(Throwable e) {
                disMissDialog();
                ToastUtils.showToast("数据获取失败：请检查网络");
            }

            @Override
            public void onNext(List<OrgItem> orgItems) {
                if (orgItems != null) {
                    mOrgItems.clear();
                    mOrgItems.addAll(orgItems);
                    mListAdapter.notifyDataSetChanged();
                    refreshLetters();
                }
                checkNodata();
            }
        });
    }


    /**
     * Shows either the list with its letter index or the empty message. It runs after every load,
     * whether or not the load produced items.
     */
    private void checkNodata() {
        if (mOrgItems == null || mOrgItems.isEmpty()) {
            mListView.setVisibility(View.GONE);
            mLettersLayout.setVisibility(View.GONE);
            mNodataTV.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mLettersLayout.setVisibility(View.VISIBLE);
            mNodataTV.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getCustomTitle() {
        return "选择所属机构";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_orglist;
    }

    /**
     * Intent extra key under which selectOrg returns the chosen OrgInfo.
     */
    public static final String CHOOSE_ORG = "chooseorg";

}
