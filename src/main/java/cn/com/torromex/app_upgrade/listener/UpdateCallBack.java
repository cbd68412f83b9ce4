package cn.com.torromex.app_upgrade.listener;

public interface UpdateCallBack {
    /**
     * 更新回调
     * @param success 表示更新是否成功,成功为true,失败为false
     */
    void success(boolean success);
}
