/*
 * Response shape for a region list: success flag, error code and text, and the RegionInfo entries.
 */
package com.ixneren.login;

import java.util.List;

public class ReginListResult {
    public boolean success;
    public int errorCode;
    public String errorText;
    public List<RegionInfo> list;
}
