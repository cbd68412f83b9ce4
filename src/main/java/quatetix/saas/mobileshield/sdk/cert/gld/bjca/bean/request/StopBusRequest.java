package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 证书停用请求值对象
 */
public class StopBusRequest extends BaseRequestData {

    /**
     * 证件编号
     */
    private String paperId;

    /**
     * 证件类型
     * 	1：法人证件（代表企业组织机构代码证号码）
     * 	2：个人证件（代表法人身份证号）
     * 	7：其它证件（代表企业三证合一营业执照号码）
     */
    private String paperType;

    /**
     * 构造
     */
    public StopBusRequest() {

    }

    /**
     * 获取证件编号
     *
     * @return 证件编号
     */
    public String getPaperId() {
        return paperId;
    }

    /**
     * 获取证件类型
     *
     * @return 证件类型
     */
    public String getPaperType() {
        return paperType;
    }

    /**
     * 设置证件编号
     *
     * @param paperId 证件编号
     */
    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    /**
     * 设置证件类型
     *
     * @param paperType  证件类型：
     *                 1：法人证件（代表企业组织机构代码证号码）
     *                 2：个人证件（代表法人身份证号）
     *                 7：其它证件（代表企业三证合一营业执照号码）
     */
    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }
}
