package quatetix.saas.mobileshield.sdk.business.listener;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

/**
 * Description: socket回调结果
 */

public interface SocketDataListener {
    /**
     * 收到服务器返回正常结果
     *
     * @param data
     */
    void onSocketData(SocketResponseForm.SocketResponseData data);

    /**
     * 收到其他数据
     */
    void onRawData(Object data);
}
