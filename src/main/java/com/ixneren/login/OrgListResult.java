/*
 * Response shape for an organisation list: success flag, error code and text, and the OrgInfo
 * entries.
 */
package com.ixneren.login;

import java.util.List;

public class OrgListResult {
    public boolean success;
    public int errorCode;
    public String errorText;
    public List<OrgInfo> list;
}
