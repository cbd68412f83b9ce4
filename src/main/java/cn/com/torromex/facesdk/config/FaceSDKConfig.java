/*
 * Defines shared constants: the strings "front" and "back" for the two ID card sides, and integer
 * request codes for ID card front, ID card back and bank card recognition.
 */
package cn.com.torromex.facesdk.config;

public class FaceSDKConfig {

    //身份证识别正面
    public static final String ID_CARD_FRONT = "front";
    //身份证识别反面
    public static final String ID_CARD_BACK = "back";

    //结果code
    public static final Integer IDCARD_OCR_FRONT_REQ = 0x16; //身份证识别正面
    public static final Integer IDCARD_OCR_BACK_REQ = 0x17; //身份证识别反面
    public static final Integer BANKCARD_OCR_BACK_REQ = 0x18; //银行卡识别
}
