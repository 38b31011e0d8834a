/*
 * Hosts the online bookstore screen: a five-tab pager under a tab indicator, a search button, a
 * scan button and a title button. initData builds the pager only while a network is connected;
 * otherwise it shows an offline image whose tap runs initData again. A scan tap is debounced, then
 * scanCode checks the camera permission and either requests it, shows a settings dialog, or opens
 * ScanActivity for a result. onActivityResult passes the scanned string to download and on to
 * DownloadHandle. Login and offline events from LiveEventBus refresh the title, and the host
 * activity is cast to HomeNewActivity in several places.
 */
package com.ixneren.onlinebookstore.view;

import android.Manifest;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.download.DownloadHandle;
import com.ixneren.microbookroom.foundation.scan.ScanActivity;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.BaseFragment;
import com.ixneren.widgets.indicator.TabPageIndicator;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.Calendar;

public class OnLineBookStoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the camera permission request, matched in onRequestPermissionsResult.
     */
    private static final int REQ_PERMISSION_CAMERA = 0x200;
    private static final String Tag = "OnLineBookStoreFragment";
    /**
     * Request code for ScanActivity, matched in onActivityResult.
     */
    public static final int SCANNER_REQUEST_CODE = 21;
    private ImageView img_search;
    private ImageView ib_scan_code;
    /**
     * Last scan result; download reuses it when the result intent is null.
     */
    private String mUrl;
    AlertDialog mPermissionDialog;
    /**
     * Set just before the first permission request, so the settings dialog can appear only after a
     * request has been made.
     */
    private boolean cameraPermissionRequested;
    private ImageView network_img;
    private LinearLayout home_viewpager_linear;

    private Button titleBtn;

    /**
     * TITLE sets both the tab count and the labels; getItem maps positions 0 to 4, so a sixth
     * title would fall through to the default home fragment.
     */
    private static final String[] TITLE = {"首页","图书","听书","期刊","分类"};

    private TabPageIndicatorAdapter adapter;

    private TabPageIndicator indicator;
    private ViewPager viewPager;

    /**
     * param1 is not stored, and the arguments bundle is left empty.
     */
    public static OnLineBookStoreFragment newInstance(String param1) {
        OnLineBookStoreFragment onLineBookStoreFragment = new OnLineBookStoreFragment();
        Bundle args = new Bundle();
        onLineBookStoreFragment.setArguments(args);
        return onLineBookStoreFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Observers are registered with this fragment as lifecycle owner, so they stop delivering
        // when the fragment is destroyed.
        observeSth();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time this fragment becomes visible again, it asks the host activity to close its
        // bookshelf history fragment.
        if (!hidden) {
            ((HomeNewActivity) getActivity()).exitBookHisShelfFragment();
        }
    }

    @Override
    public void initView() {
        indicator = (TabPageIndicator)bindId(R.id.indicator);
        viewPager = (ViewPager)bindId(R.id.viewPager);
        img_search = bindId(R.id.img_search);
        ib_scan_code = bindId(R.id.ib_scan_code);
        network_img = bindId(R.id.network_img);
        home_viewpager_linear = bindId(R.id.home_viewpager_linear);
        titleBtn = bindId(R.id.web_title_btn);
    }

    /**
     * Left at its default 0 here, so the indicator starts on the first tab.
     */
    private int index;
    @Override
    public void initData() {
        if (ConstantUtil.isNetworkConnected(getActivity())) {
            network_img.setVisibility(View.GONE);
            home_viewpager_linear.setVisibility(View.VISIBLE);
            // The child fragment manager makes this fragment the owner of the tab fragments. Each
            // successful retry also builds a new adapter.
            adapter = new TabPageIndicatorAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager, index);
        } else {
            network_img.setVisibility(View.VISIBLE);
            home_viewpager_linear.setVisibility(View.GONE);
        }
        // The title is set on both the online and offline paths.
        setTitle();
    }

    private void setTitle() {
        if (UserInfoManager.get().isLogin()){
            // Logged in: the app name from the stored user info. Otherwise: a fixed default text.
            titleBtn.setText(UserInfoManager.get().readUserInfo().appInfo.name);
        }else {
            titleBtn.setText("书香中国");
        }
    }

    @Override
    public void initListener() {
        ib_scan_code.setOnClickListener(this);
        img_search.setOnClickListener(this);
        network_img.setOnClickListener(this);
    }

    @Override
    public int initLayoutId() {
        return R.layout.fragment_on_line_book_store;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Debounce window in milliseconds for the scan button.
     */
    final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_scan_code:
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    // Only accepted taps move lastClickTime. With an accepted tap at 5000, taps at
                    // 5500 and 6000 are ignored (6000 - 5000 is not above 1000), and a tap at 6500
                    // is accepted.
                    lastClickTime = currentTime;
                    scanCode();
                }
                break;
            case R.id.img_search:
                startActivity(SearchActivity.class);
                break;
            case R.id.network_img:
                // The offline image retries the whole setup, including the network check.
                initData();
                break;

        }
    }

    private void scanCode() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);
        // The rationale check returns false both after "don't ask again" and before the permission
        // has ever been requested. The settings dialog is shown only once a request has been made,
        // so the first tap gets the system prompt.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //表示用户在前一次 requestPersmiision
            //选择了不再提示
            if (cameraPermissionRequested && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                //提示需要开启相机权限
                if (mPermissionDialog == null) {
                    // Built once and reused on later taps.
                    mPermissionDialog = new AlertDialog.Builder(getActivity())
                            .setMessage("扫码需要相机权限，请手动授予")
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mPermissionDialog.cancel();

                                    // Opens the system details page for this app's own package,
                                    // where the user can grant the camera permission.
                                    Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mPermissionDialog.cancel();
                                }
                            }).create();
                }
                mPermissionDialog.show();
            } else {
                String[] perms = {Manifest.permission.CAMERA};
                // The flag must be set before the request so the next denied tap can reach the
                // settings dialog.
                cameraPermissionRequested = true;
                ActivityCompat.requestPermissions(getActivity(), perms, REQ_PERMISSION_CAMERA);
            }
        } else {
            // Permission already granted, so the scanner opens directly.
            startActivityForResult(new Intent(getActivity(), ScanActivity.class), SCANNER_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCANNER_REQUEST_CODE) {
            // A cancelled or failed scan does nothing.
            if (resultCode != getActivity().RESULT_OK) {
                return;
            }
            download(data);
        }
    }

    private void download(Intent data) {
        // Reads the "result" extra from the scanner; if data is null, the previous mUrl is kept.
        mUrl = data != null ? data.getExtras().getString("result") : mUrl;
        Log.e(Tag, "scanResult=" + mUrl);
        handleDownload(mUrl, getActivity());
    }

    private void handleDownload(String mUrl, Context context) {
        // When the host has a bookshelf fragment, that shelf's myDownLoadFragment is passed in
        // both listener slots; otherwise both are null.
        if (((HomeNewActivity)getActivity()).bookShelfFragment != null) {
            DownloadHandle.getInstance().handleDownload(mUrl, false, "", ((HomeNewActivity) getActivity()).bookShelfFragment.myDownLoadFragment, ((HomeNewActivity)getActivity()).bookShelfFragment.myDownLoadFragment, getActivity(), null);
        } else {
            DownloadHandle.getInstance().handleDownload(mUrl, false, "", null, null, getActivity(), null);
        }
    }

    /**
     * Defers handleDownload until the host's Wi-Fi confirmation calls allow; if that callback
     * never runs, nothing is downloaded.
     */
    public void downloadBookFirstLoad(final String mUrl, final Context context) {
        ((HomeNewActivity)getActivity()).wifiConform(new BaseActivity.WifiConformListener() {
            @Override
            public void allow() {
                handleDownload(mUrl, context);
            }
        });
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case REQ_PERMISSION_CAMERA:
                // On grant, the scanner opens at once, so the user need not tap scan again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showToast("已同意相机权限");
                    startActivityForResult(new Intent(getActivity(), ScanActivity.class), SCANNER_REQUEST_CODE);
                } else if (grantResults.length > 0) {
                    ToastUtils.showToast("相机权限被拒绝");
                }
                break;
        }
    }

    private class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // so each tab fragment is created once per fragment manager.
            switch (position){
                case 0:
                    return new OnLineBookStoreHomeFragment();
                case 1:
                    return new BookListFragment();
                case 2:
                    return new AudioListFragment();
                case 3:
                    return new JournalFragment();
                case 4:
                    return new ClassifyFragment();
                default:
                    return new OnLineBookStoreHomeFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside TITLE's bounds.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }

    private void observeSth() {
        // The event payload is ignored; both events only re-evaluate the login state for the
        // title.
        LiveEventBus.get().with("login_success", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                setTitle();
            }
        });
        LiveEventBus.get().with("offline_success", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                setTitle();
            }
        });
    }

}
