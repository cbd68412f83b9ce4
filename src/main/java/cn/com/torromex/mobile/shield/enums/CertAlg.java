/*
 * Pairs each constant with an algorithm name and key length in bits, read through public fields.
 */
package cn.com.torromex.mobile.shield.enums;

public enum  CertAlg {
    RSA_1024("RSA",1024),RSA_2048("RSA",2048),SM2("SM2",256);
   public String certType;
   public int certAlgLength;
    CertAlg(String certType,int certAlgLength){
        this.certType= certType;
        this.certAlgLength=certAlgLength;
    }
}
