/*
 * Loading spinner built on BaseGeneralDialog: it uses the shared loading layout and, once the
 * content is set, loads the ic_loading image resource into that layout's image view through the
 * EliteFresco builder, scaled with CENTER_INSIDE.
 */
package com.ixneren.microbookroom.foundation.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixneren.microbookroom.foundation.R;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class GeneralLoadingDialog extends BaseGeneralDialog {
    private SimpleDraweeView loadingIV;

    public GeneralLoadingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_loading;
    }

    @Override
    protected void initViews() {
        // Runs from onCreate after setContentView, so the lookup finds the view.
        loadingIV = (SimpleDraweeView) findViewById(R.id.iv_loading);
        EliteFresco.get()
                .sourceRes(R.mipmap.ic_loading)
                .actualScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .build()
                .intoTarget(loadingIV);
    }
}
