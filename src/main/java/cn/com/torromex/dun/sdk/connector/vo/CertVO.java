/*
 * Lombok data holder for a certificate response; the two KMC fields start as empty strings, the
 * certificate fields as null.
 */
package cn.com.torromex.dun.sdk.connector.vo;

import lombok.Data;

@Data
public class CertVO {
    /**
     * base64证书
     */
    private String certBase64;
    /**
     * p7b格式证书
     */
    private String certP7b;

    /**
     * KMC签名密文
     */
    private String certSignBufKmc = "";

    /**
     * KMC密文
     */
    private String certKmcRep1 = "";
}
