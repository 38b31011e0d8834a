/*
 * A list bean for one organisation; OrgItem reads its name for display and for pinyin sorting.
 */
package com.ixneren.login;

import com.ixneren.microbookroom.foundation.template.list.AbsBean;

public class OrgInfo extends AbsBean {
    public String name;
    public String atiak;
    public String shId;
    public String firstName;

}
