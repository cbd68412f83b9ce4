/*
 * Exception for sync failures that always holds an error code, plus an optional message and cause.
 * The message and cause are also passed to Exception, so getMessage and getCause match the
 * getters.
 */
package quatetix.saas.mobileshield.sdk.business.sync.util;

/**
 * 同步数据时的异常对象
 */

public class SyncMobileShieldException extends Exception{

    /**
     * Every constructor sets the code. The message and inner exception stay null when the chosen
     * constructor omits them.
     */
    private final String errorCode;
    private String errorMessage;
    private Exception innerException;
    public SyncMobileShieldException(String errorCode){
        this.errorCode = errorCode;
    }
    /**
     * With only a cause, getMessage returns the cause's toString, while getErrorMessage stays
     * null.
     */
    public SyncMobileShieldException(String errorCode,Exception innerException){
        super(innerException);
        this.errorCode = errorCode;
        this.innerException = innerException;
    }
    public SyncMobileShieldException(String errorCode, String errorMessage){
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
    public SyncMobileShieldException(String errorCode, String errorMessage,Exception innerException){
        super(errorMessage, innerException);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.innerException = innerException;
    }
    public String getErrorCode(){
        return this.errorCode;
    }
    public String getErrorMessage(){
        return this.errorMessage;
    }
    public Exception getInnerException(){
        return this.innerException;
    }
}
