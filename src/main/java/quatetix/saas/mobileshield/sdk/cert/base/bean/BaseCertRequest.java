package quatetix.saas.mobileshield.sdk.cert.base.bean;

import java.io.Serializable;

/**
 * CA操作-证书操作基类（请求）
 */
public class BaseCertRequest implements Serializable {

    // 签名信息
    public CertRequestSignV SignV;

    // 证书操作-数据
    public CertRequest Data;

    /**
     * 证书-签名信息
     */
    public class CertRequestSignV implements Serializable {
        // 签名值
        public String signature;
        // 证书
        public String cert;
        // 签名算法
        public String signAlgorithm;
    }

}
