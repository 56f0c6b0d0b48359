/*
 * Names the day whose trades the example provider lists in its bill.
 */
package eleme.openapi.h5.sdk.pay.model.request;

import lombok.Data;

/**
 * 下载对账单请求, billDate格式为yyyyMMdd
 */
@Data
public class DownloadBillRequest {

    private String billDate;
}
