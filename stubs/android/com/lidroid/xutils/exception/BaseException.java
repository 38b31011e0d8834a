/* Stand-in for xUtils 2 BaseException (com.lidroid.xutils.exception), written from this app's calls:
 * the common checked base of HttpException and DbException. */
package com.lidroid.xutils.exception;

public class BaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public BaseException() {
    }

    public BaseException(String detailMessage) {
        super(detailMessage);
    }

    public BaseException(Throwable throwable) {
        super(throwable);
    }
}
