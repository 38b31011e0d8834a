/* Stand-in for xUtils 2 HttpException (com.lidroid.xutils.exception), written from this app's calls:
 * passed to RequestCallBack.onFailure. */
package com.lidroid.xutils.exception;

public class HttpException extends BaseException {
    private static final long serialVersionUID = 1L;

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
    }
}
