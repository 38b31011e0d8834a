/* Stand-in for LitePal 1.x (org.litepal.exceptions.DataSupportException), written from this app's calls: thrown by saveThrows() and by database access errors. */
package org.litepal.exceptions;

public class DataSupportException extends RuntimeException {

    public DataSupportException(String message) {
        super(message);
    }

    public DataSupportException(String message, Throwable cause) {
        super(message, cause);
    }
}
