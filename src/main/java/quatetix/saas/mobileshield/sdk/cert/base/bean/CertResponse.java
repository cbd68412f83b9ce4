package quatetix.saas.mobileshield.sdk.cert.base.bean;

/**
 * CA操作-响应结果
 */
public class CertResponse extends BaseResponseData {

    private String result;
    private String msg;

    public void setResult(String result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
