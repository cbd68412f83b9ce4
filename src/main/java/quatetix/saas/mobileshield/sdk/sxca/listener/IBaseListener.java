package quatetix.saas.mobileshield.sdk.sxca.listener;

interface IBaseListener {
    /**
     * sdk调用 api 错误回调
     *
     * @param error 错误信息
     */
    void onError(String error);
}
