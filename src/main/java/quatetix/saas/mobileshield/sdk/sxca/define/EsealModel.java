/*
 * Declares a contract for certificate operations, login and seal requests. Every operation except
 * the last two returns nothing and hands its outcome to a listener argument. The two data methods
 * instead answer directly with a string or a boolean, addressed by a key and a path.
 */
package quatetix.saas.mobileshield.sdk.sxca.define;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.sxca.bean.LoginInfo;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;
import quatetix.saas.mobileshield.sdk.sxca.bean.SynchroInfo;
import quatetix.saas.mobileshield.sdk.sxca.listener.LoginReturnListener;

public interface EsealModel {
    void SXCAGetServerRandom(ICertBaseListener listener);
    /**
     * Takes a certificate response bean as input.
     */
    void SXCAGetBusinessData(SXCACertResponseCert bean, ICertBaseListener listener);
    void SXCAgenerateCert(BaseMSInfo baseMSInfo, BaseRequestData data, ICertBaseListener listener);
    void SXCArevokeCert(BaseMSInfo msInfo, BaseRequestData data, ICertBaseListener listener);
    void SXCAdelayCert(BaseMSInfo msInfo, BaseRequestData data, ICertBaseListener listener);
    void SXCAchangeCert(BaseMSInfo msInfo, BaseRequestData data, ICertBaseListener listener);
    /**
     * The caller supplies the target URL for both login and eseal, and eseal also takes its token
     * and extra data as explicit arguments.
     */
    void login(String url,LoginInfo loginInfo,LoginReturnListener listener);
    void eseal(String url, SynchroInfo info, String token, String extraData, LoginReturnListener listener);
    String readYMDATA(String key,String path);
    /**
     * Stores data under the same key and path that readYMDATA uses, and reports the outcome as a
     * boolean.
     */
    boolean saveYMDATA(String key,String path,String data);
}
