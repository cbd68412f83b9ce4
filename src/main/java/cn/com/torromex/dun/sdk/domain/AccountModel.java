/*
 * Account operations that each run a connector call through Threads.execute with the caller's
 * callback, which is given that call's string result. register also passes the device id, OS name,
 * OS version and device model taken from the HardwareInfo.
 */
package cn.com.torromex.dun.sdk.domain;

import cn.com.torromex.dun.sdk.DunService;
import cn.com.torromex.dun.sdk.connector.Callback;
import cn.com.torromex.dun.sdk.ex.ResultCode;
import cn.com.torromex.dun.sdk.ex.SCCARuntimeException;
import cn.com.torromex.dun.sdk.utils.Strings;
import cn.com.torromex.dun.sdk.utils.Threads;
import cn.com.torromex.dun.sdk.utils.vo.HardwareInfo;

/**
 * 账号管理
 */
public class AccountModel {

    /**
     * 注册账号
     * @param identity 系统用户标识
     * @param info 用户硬件标识信息
     * @param callback 凭证申请结果回调信息
     */
    public void register(String identity, HardwareInfo info,Callback callback) {
        Threads.execute(callback, () -> {
            // A blank identity throws inside the lambda, so the parameter error goes through
            // Threads.execute and the connector is never called.
            if (Strings.isBlank(identity)) {
                throw new SCCARuntimeException(ResultCode.param_error, "系统用户标识为空!");
            }
            return DunService.getConnector().register(
                    identity,
                    info.getDeviceId(),
                    info.getOsName(),
                    info.getOsVersion(),
                    info.getDeviceModel()
            );
        });
    }

    /**
     * 判断用户是否存在
     * @param identity 系统用户标识
     * @param callback 结果回调信息
     */
    public void exist(String identity,Callback callback) {
        Threads.execute(callback, () -> {
            // The connector's answer is turned into text with toString before it is returned.
            return DunService.getConnector().accountExist(identity).toString();
        });
    }

}
