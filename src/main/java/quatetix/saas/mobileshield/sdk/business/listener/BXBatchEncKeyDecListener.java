package quatetix.saas.mobileshield.sdk.business.listener;

import java.util.List;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;

/**
 * Description: 批量解密对称密钥数据回调
 */
public interface BXBatchEncKeyDecListener {
    /**
     * 批量解密密钥数据成功
     *
     * @param bxOpDecObj
     */
    void onSuccess(List<BxCipherDecObj> bxOpDecObj);

    /**
     * 批量解密密钥数据错误
     */
    void onError(String error);
}
