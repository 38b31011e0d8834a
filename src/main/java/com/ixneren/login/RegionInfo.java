/*
 * One node of the region tree. A null or empty children list marks a leaf whose organisations can
 * be listed, and level 1 or 2 picks the breadcrumb label in OrgListActivity.
 */
package com.ixneren.login;

import com.ixneren.microbookroom.foundation.template.list.AbsBean;

import java.util.List;

public class RegionInfo extends  AbsBean{
       public int id ;
       public int parentId ;
       public int level ;
       public String name ;
       public String county ;
       public String city ;
       public String pro ;
       public String firstLetter ;
       public List<RegionInfo> children;
}
