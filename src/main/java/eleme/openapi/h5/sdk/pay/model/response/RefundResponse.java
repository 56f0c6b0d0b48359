/*
 * Refund reply; it has no refundStatus, so that field is lost when copied from a refund record.
 */
package eleme.openapi.h5.sdk.pay.model.response;

import lombok.Data;

/**
 * 退款响应
 */
@Data
public class RefundResponse {

    private String returnCode;
    private String returnMsg;
    private String outRefundNo;
    private String refundNo;
    private Integer refundFee;
}
