/*
 * Unchecked exception that carries a message and, optionally, a cause, so callers can throw it
 * without declaring it in their method signatures.
 */
package cn.com.torromex.mobile.shield.exception;

/**
 * 自定义异常类
 *
 */
public class AppException extends RuntimeException {

    /**
     * 自定义异常类
     *
     * @param message
     */
    public AppException(String message) {
        super(message);
    }

    /**
     * @param message
     * @param cause
     */
    @SuppressWarnings("unused")
    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

}
