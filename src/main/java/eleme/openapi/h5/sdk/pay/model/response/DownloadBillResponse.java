/*
 * Bill reply; the example provider fills billContent with comma-separated trade lines joined by
 * newlines.
 */
package eleme.openapi.h5.sdk.pay.model.response;

import lombok.Data;

/**
 * 下载对账单响应
 */
@Data
public class DownloadBillResponse {

    private String returnCode;
    private String returnMsg;
    private String billDate;
    private String billContent;
}
