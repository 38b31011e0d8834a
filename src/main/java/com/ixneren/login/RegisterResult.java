/*
 * Register response: RegisterActivity checks success and shows errorText when it is false.
 */
package com.ixneren.login;

public class RegisterResult {

    public boolean success;
    public int errorCode;
    public String errorText;
    public UserInfo result;
}
