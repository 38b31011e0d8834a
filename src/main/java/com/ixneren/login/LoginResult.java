/*
 * Response holder: user data, error code, error text and success flag.
 */
package com.ixneren.login;

public class LoginResult {
    public UserInfo result;
    public int errorCode;
    public String errorText;
    public boolean success;
}
