/* Stand-in for xUtils 2 DbException (com.lidroid.xutils.exception), written from this app's calls
 * (declared by the app's own methods and caught around them). */
package com.lidroid.xutils.exception;

public class DbException extends BaseException {
    private static final long serialVersionUID = 1L;
}
