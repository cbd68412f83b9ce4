package quatetix.saas.mobileshield.sdk.postinfo.define;

import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.BusRegisterBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISecretKeyListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISignInfoListReturnListener;

/**
 * Contract for the CA-center calls; every method returns void and hands its result to the listener
 * passed in, so callers must read outcomes there. recordCert takes one of the OPERATE_TYPE values
 * as operType: 1 to 3 name a single C31 item, 4 to 6 a C32 pair, and C33 is 0, outside that run.
 * Its encCert, signCert and encPrivate arguments correspond to those items. getCert, getCertInfo
 * and deleteKey also take algLength and algType, drawn from RSA_1024 or RSA_2048 and from "RSA" or
 * "SM2". The two six-argument register overloads differ only in listener type, so the listener's
 * declared type chooses between them.
 */
public interface PostModel {

	/**
	 * 操作类型： C31:签名证书
	 */
	public static final int OPERATE_TYPE_C31_SIGN_CERT = 1;
	
	/**
	 * 操作类型： C31:加密证书
	 */
	public static final int OPERATE_TYPE_C31_ENC_CERT = 2;
	
	/**
	 * 操作类型： C31:加密私钥
	 */
	public static final int OPERATE_TYPE_C31_ENC_PRIVATE = 3;
	
	/**
	 * 操作类型： C32:签名证书和加密证书
	 */
	public static final int OPERATE_TYPE_C32_SIGN_CERT__ENC_CERT = 4;
	
	/**
	 * 操作类型： C32:签名证书和加密私钥
	 */
	public static final int OPERATE_TYPE_C32_SIGN_CERT__ENC_PRIVATE = 5;
	
	/**
	 * 操作类型： C32:加密证书和加密私钥
	 */
	public static final int OPERATE_TYPE_C32_ENC_CERT__ENC_PRIVATE = 6;
	
	/**
	 * 操作类型： C33
	 */
	public static final int OPERATE_TYPE_C33 = 0;
	
	/**
	 * 非对称算法1024bit
	 */
	public static final int RSA_1024 = 1024;
	
	/**
	 * 非对称算法2048bit
	 */
	public static final int RSA_2048 = 2048;
	
	/**
	 * 算法类型: RSA
	 */
	public static final String ALGORITHM_TYPE_RSA = "RSA";
	
	/**
	 * 算法类型: SM2 
	 */
	public static final String ALGORITHM_TYPE_SM2 = "SM2";
	
	
    /**
     * 注册账号：可同时上传签名证书：加密证书：加密私钥
     * @param bean
     * @param listener
     */
    public void register(BusRegisterBean bean,ILoginReturnListener listener);
    
    /**
     * 注册账号
     * @param logiId
     * @param passwd
     * @param comname
     * @param phone
     * @param email
     * @param listener
     */
    public void register(String logiId , String passwd , String comname , String phone, String email,ILoginReturnListener listener);
    
    /**
     * 注册账号：不同时上传证书信息
     * @param logiId
     * @param passwd
     * @param comname
     * @param phone
     * @param email
     */
    public void register(String logiId , String passwd , String comname , String phone, String email,ISecretKeyListener listener);
    
    /**
     * 登录CA中心
     * @param logiId
     * @param passwd
     * @param listener
     */
    public void login(String logiId , String passwd,ILoginReturnListener listener);
    
    /**
     * 同一用户名下可同时上传签名证书：加密证书：加密私钥
     * @param logiId
     * @param algLength
     * @param algType
     * @param operType
     * @param encCert
     * @param signCert
     * @param encPrivate
     * @param listener
     */
    public void recordCert(String logiId,int algLength,String algType,int operType,String encCert,String signCert,String encPrivate,final ILoginReturnListener listener);
    
    /**
     * 获取用户证书
     * 结果在ICertInfoReturnListener接口返回
     * @param logiId
     * @param algLength
     * @param algType
     * @param listener
     */
    public void getCert(String logiId,int algLength,String algType,ICertInfoReturnListener listener);

    /**
     * 获取指定用户名下的证书列表信息
     * 结果在ICertListReturnListener接口返回
     * @param logiId
     * @param algLength
     * @param algType
     * @param listener
     */
    public void getCertInfo(String logiId,int algLength,String algType,ICertListReturnListener listener);
    
    /**
     * 修改CA中心登录口令:
     * @param logiId
     * @param oldPwd
     * @param newPwd
     * @param listener
     */
    public void changePassword(String logiId,String oldPwd,String newPwd,ISecretKeyListener listener);
    
    /**
     * 删除证书:
     * @param logiId
     * @param algLength
     * @param algType
     * @param listener
     */
    public void deleteKey(String logiId,int algLength,String algType,ILoginReturnListener listener);
    
    /**
     * 判断用户名是否可以进行注册：
     * @param logiId
     * @param listener
     */
    public void canRegisterUser(String logiId,ILoginReturnListener listener);
    
    
    /**
     * 获取签名信息
     * @param logiId
     * @param listener
     */
    public void getSignInfoList(String logiId,ISignInfoListReturnListener listener);
    
    /**
     * 获取secretKey1
     * @param logiId
     * @param mac
     */
    public void getSecretKey1(String logiId,String mac,ISecretKeyListener listener);
    
}
