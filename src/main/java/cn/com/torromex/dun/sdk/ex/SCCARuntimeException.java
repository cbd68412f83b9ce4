/*
 * Unchecked counterpart of SCCAException that also implements CustomizedEx. It keeps the
 * ResultCode and the raw custom message so getCustomizedMsg can rebuild the JSON later.
 */
package cn.com.torromex.dun.sdk.ex;

public class SCCARuntimeException extends RuntimeException implements CustomizedEx {

    private ResultCode rc;
    private String msg;

    public SCCARuntimeException(ResultCode rc) {
        super(rc.toString());
        this.rc = rc;
    }

    /**
     * The message is kept unformatted, so getCustomizedMsg can re-render it through the stored
     * ResultCode.
     */
    public SCCARuntimeException(ResultCode rc, String msg) {
        super(rc.toString(msg));
        this.msg = msg;
        this.rc = rc;

    }

    /**
     * Suppresses stack capture, so the exception records no frames.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }


    @Override
    public ResultCode getResultCode() {
        return rc;
    }

    /**
     * msg stays null when the one-argument constructor was used, so the result then depends on how
     * Strings.isBlank handles null.
     */
    @Override
    public String getCustomizedMsg() {
        return rc.toString(msg);
    }

}
