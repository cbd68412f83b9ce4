package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

/* 用于
 * 判断 签名 结果的 结果 true/false
 */
public class SignatureStr {
   public String  signature;
    public boolean signResult=false;
    public String errorCode;

    public SignatureStr() {

    }
}
