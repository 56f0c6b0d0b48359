/*
 * Lombok data holder for a refund's trade and refund numbers, its status and its fee.
 */
package eleme.openapi.h5.sdk.pay.model.request;

import lombok.Data;

/**
 * 退款通知请求
 */
@Data
public class RefundCallbackRequest {

    private String outTradeNo;
    private String outRefundNo;
    private String refundNo;
    private String refundStatus;
    private Integer refundFee;
}
