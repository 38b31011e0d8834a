package com.ixneren.microbookroom;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX 解析基类：子类在解析 "value" 等节点时写入 returnCode（服务端返回码）。
 * -1 means no return code was read.
 */
public class SaxHandler extends DefaultHandler {
    protected int returnCode = -1;

    public int getReturnCode() {
        return returnCode;
    }
}
