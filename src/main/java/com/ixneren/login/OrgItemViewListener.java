/*
 * Click callbacks for the organisation list: one for organisation rows and one for region rows.
 */
package com.ixneren.login;

import com.ixneren.microbookroom.foundation.template.list.AbsItemViewListener;

public interface OrgItemViewListener extends AbsItemViewListener {

    void onClickOrgItem(OrgInfo orgInfo);

    void onClickRegionItem(RegionInfo regionInfo);
}
