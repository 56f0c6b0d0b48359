/*
 * Refund input; the example provider requires a known outTradeNo and keys refunds by outRefundNo.
 */
package eleme.openapi.h5.sdk.pay.model.request;

import lombok.Data;

/**
 * 退款请求
 */
@Data
public class RefundRequest {

    private String outTradeNo;
    private String outRefundNo;
    private Integer refundFee;
    private String notifyUrl;
}
