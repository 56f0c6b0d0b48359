/*
 * Names, by outTradeNo, the trade whose stored state queryPay returns.
 */
package eleme.openapi.h5.sdk.pay.model.request;

import lombok.Data;

/**
 * 查询支付结果请求
 */
@Data
public class QueryPayRequest {

    private String outTradeNo;
}
