/*
 * A response envelope: an error code, error text, a success flag and an OrgInfo payload.
 */
package com.ixneren.login;

public class OrgDefaultResult {
    public int errorCode;
    public String errorText;
    public boolean success;
    public OrgInfo object;

}
