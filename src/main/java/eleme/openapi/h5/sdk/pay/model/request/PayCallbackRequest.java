/*
 * Lombok data holder for a trade's two numbers, its status and its total fee.
 */
package eleme.openapi.h5.sdk.pay.model.request;

import lombok.Data;

/**
 * 支付通知请求
 */
@Data
public class PayCallbackRequest {

    private String outTradeNo;
    private String tradeNo;
    private String tradeStatus;
    private Integer totalFee;
}
