/*
 * Opens the catalog screen from the reader by passing the CatalogInfoNew in the first parameter to
 * the activity's goToCatalog, with true.
 */
package org.geometerplus.android.fbreader;

import com.ixneren.microbookroom.bean.CatalogInfoNew;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class GoToCatalogAction extends FBAndroidAction {
    GoToCatalogAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // Throws if params is empty or its first element is not a CatalogInfoNew.
        CatalogInfoNew catalogInfo = (CatalogInfoNew) params[0];
        BaseActivity.goToCatalog(catalogInfo,true);
    }
}
