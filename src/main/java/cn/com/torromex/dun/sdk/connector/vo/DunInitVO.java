/*
 * Lombok data holder for company credentials that rejects blank values when constructed.
 */
package cn.com.torromex.dun.sdk.connector.vo;

import cn.com.torromex.dun.sdk.ex.ResultCode;
import cn.com.torromex.dun.sdk.ex.SCCARuntimeException;
import cn.com.torromex.dun.sdk.utils.Strings;

import lombok.Data;

@Data
public class DunInitVO {
    private String companyId;

    private String companySecret;

    public DunInitVO(String companyId, String companySecret) {
        // Both id and secret must be non-blank, else param_error is thrown; the generated setters
        // can still change them afterwards.
        if (Strings.hasAnyBlank(companyId, companySecret)) {
            throw new SCCARuntimeException(ResultCode.param_error);
        }
        this.companyId = companyId;
        this.companySecret = companySecret;
    }
}
