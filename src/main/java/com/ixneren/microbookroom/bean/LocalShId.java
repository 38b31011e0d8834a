/*
 * Wraps a single shId string in a nested object beside a success flag.
 */
package com.ixneren.microbookroom.bean;

public class LocalShId {

    public LocalShIdBean object;
    public boolean success;

    public static class LocalShIdBean {

        public String shId;
    }
}
