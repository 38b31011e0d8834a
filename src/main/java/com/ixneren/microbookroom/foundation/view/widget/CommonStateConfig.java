/*
 * Icons and tips per state layer; a resource of -1 keeps the layout's own icon.
 */
package com.ixneren.microbookroom.foundation.view.widget;

public class CommonStateConfig {

    public int loadingRes = -1;
    public int noDataRes = -1;
    public int noNetRes = -1;
    public String loadingTip;
    public String noDataTip;
    public String noNetTip;
}
