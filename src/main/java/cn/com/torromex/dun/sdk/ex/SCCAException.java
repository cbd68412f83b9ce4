/*
 * Checked exception whose message is the JSON text built by ResultCode, optionally with a
 * caller-supplied message replacing the default.
 */
package cn.com.torromex.dun.sdk.ex;

public class SCCAException extends Exception {

    private ResultCode rc;

    public SCCAException(ResultCode rc) {
        super(rc.toString());
        this.rc = rc;
    }

    public SCCAException(ResultCode rc, String msg) {
        super(rc.toString(msg));
        this.rc = rc;

    }

    /**
     * Returning this skips stack capture, so instances carry no stack frames and are cheaper to
     * construct.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }

}
