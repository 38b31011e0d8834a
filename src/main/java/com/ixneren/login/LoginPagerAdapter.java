/*
 * Pager adapter that passes its context and page list straight to DynamicPagerAdapter;
 * LoginActivity feeds it the account and mobile login views.
 */
package com.ixneren.login;

import android.content.Context;

import com.ixneren.microbookroom.foundation.view.adapter.DynamicPagerAdapter;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;

import java.util.List;

public class LoginPagerAdapter extends DynamicPagerAdapter<LazyView> {

    public LoginPagerAdapter(Context mContext, List<LazyView> pages){
        super(mContext, pages);
    }
}
