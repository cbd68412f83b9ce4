/*
 * Server-side operations: initial company credentials, login-id lookup or registration from device
 * details, account checks, and certificate issue from a CSR.
 */
package cn.com.torromex.dun.sdk.connector;

import cn.com.torromex.dun.sdk.connector.vo.CertVO;
import cn.com.torromex.dun.sdk.connector.vo.DunInitVO;

public interface ServerConnector {

    DunInitVO getInitParam();

    /**
     * 根据设备标识、企业标识、操作系统名、系统版本、设备型号获取云信任身份标识
     */
    String getLoginId(String deviceId, String parkSign, String sysName, String sysVersion, String deviceModel);

    /**
     * Takes the same device details as getLoginId, but with parkSign first.
     */
    String register(String parkSign, String deviceId, String sysName, String sysVersion, String deviceModel);

    Boolean accountExist(String loginId);

    CertVO applyCert(String loginId, String csr);

}
