/*
 * Wraps a single token string inside result, alongside a success flag.
 */
package com.ixneren.microbookroom.bean;

public class Token {

    public TokentBean result;
    public boolean success;


    public static class TokentBean {

        public String token;
    }
}
