/*
 * Refund record plus return code; the example provider stores it and copies the shared fields into
 * RefundResponse.
 */
package eleme.openapi.h5.sdk.pay.model.response;

import lombok.Data;

/**
 * 查询退款结果响应
 */
@Data
public class QueryRefundResponse {

    private String returnCode;
    private String returnMsg;
    private String outRefundNo;
    private String refundNo;
    private String refundStatus;
    private Integer refundFee;
}
