/*
 * Implements the server connector by handing back values set in advance instead of contacting a
 * server: each setter stores a value in a static field, and the matching interface method returns
 * it unchanged, ignoring its own arguments. Because the fields are static, every instance shares
 * them and the latest setter call wins; a method called before its setter returns null, or false
 * for the account check.
 */
package cn.com.torromex.dun.sdk.rn;

import cn.com.torromex.dun.sdk.connector.ServerConnector;
import cn.com.torromex.dun.sdk.connector.vo.CertVO;
import cn.com.torromex.dun.sdk.connector.vo.DunInitVO;

public class RNServerConnector implements ServerConnector {

    private static String registerResult;
    private static DunInitVO dunInitVO;
    private static boolean accountExistResult;
    private static CertVO certVO;

    private static String loginIdResult;


    public RNServerConnector() {

    }

    public void setDunInitVO(String companyId, String companySecret) {

        dunInitVO = new DunInitVO(companyId, companySecret);


    }

    @Override
    public DunInitVO getInitParam() {
        return dunInitVO;
    }

    public void setRegisterResult(String registerResult) {
        RNServerConnector.registerResult = registerResult;
    }

    @Override
    public String register(String parkSign, String deviceId, String sysName, String sysVersion, String deviceModel) {
        return registerResult;
    }

    /**
     * The Boolean is unboxed into a primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setAccountExistResult(Boolean existResult) {

        this.accountExistResult = existResult;
    }

    @Override
    public Boolean accountExist(String loginId) {
        return accountExistResult;
    }

    /**
     * Builds a new CertVO on each call, replacing the one that applyCert returns.
     */
    public void setCertVO(String certBase64, String certP7b, String certSignBufKmc, String certKmcRep1) {
        certVO = new CertVO();
        certVO.setCertBase64(certBase64);
        certVO.setCertP7b(certP7b);
        certVO.setCertSignBufKmc(certSignBufKmc);
        certVO.setCertKmcRep1(certKmcRep1);
    }

    @Override
    public CertVO applyCert(String loginId, String csr) {

        return certVO;
    }

    public void setLoginIdResult(String loginIdResult) {
        this.loginIdResult = loginIdResult;
    }

    @Override
    public String getLoginId(String deviceId, String parkSign, String sysName, String sysVersion, String deviceModel) {
        return loginIdResult;
    }
}
