/*
 * Declares the synchronous calls a client makes to a server-side certificate and key service, each
 * keyed by user name, and the constants that callers and the implementing class share for
 * algorithm names, RSA key lengths and certificate-update operation codes. Every call may throw
 * EOFException or SyncMobileShieldException.
 */
package quatetix.saas.mobileshield.sdk.postinfo.sync.define;

import java.io.EOFException;

import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;

public interface SyncPostModel {

    /**
     * The implementation compares algorithm names with exact, case-sensitive equals, so "sm2" is
     * rejected.
     */
    String ALGORITHM_TYPE_SM2 = "SM2";
    String ALGORITHM_TYPE_RSA = "RSA";
    /**
     * Only these two lengths pass the RSA check; SM2 calls ignore the caller's length.
     */
    int RSA_1024 = 1024;
    int RSA_2048 = 2048;
    /**
     * Codes for recordCert's operType, sent as decimal text (4 becomes "4"); the implementation
     * does not check the range.
     */
    int OPERATE_TYPE_C33 = 0;
    int OPERATE_TYPE_C31_SIGN_CERT = 1;
    int OPERATE_TYPE_C31_ENC_CERT = 2;
    int OPERATE_TYPE_C31_ENC_PRIVATE = 3;
    int OPERATE_TYPE_C32_SIGN_CERT__ENC_CERT = 4;
    int OPERATE_TYPE_C32_SIGN_CERT__ENC_PRIVATE = 5;
    int OPERATE_TYPE_C32_ENC_CERT__ENC_PRIVATE = 6;

    void canRegisterUser(String userName) throws EOFException, SyncMobileShieldException;

    void deleteKey(String userName, int length, String algType) throws EOFException, SyncMobileShieldException;

    CertInfoDataBean getCert(String userName, int length, String algType) throws EOFException, SyncMobileShieldException;

    CertBaseDataBean getCertInfo(String userName, int length, String algType) throws EOFException, SyncMobileShieldException;

    SignInfoListDataBean getSignInfoList(String userName) throws EOFException, SyncMobileShieldException;

    void recordCert(String userName, int length, String algType, int operType, String encCert, String signCert, String encPrivate) throws EOFException, SyncMobileShieldException;

    void register(String userName, String passwd, String comName, String phone, String email) throws EOFException, SyncMobileShieldException;
}
