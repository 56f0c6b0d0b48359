/*
 * Pay input bound from form parameters; the example provider stores outTradeNo and totalFee.
 */
package eleme.openapi.h5.sdk.pay.model.request;

import lombok.Data;

/**
 * H5支付请求
 */
@Data
public class PayRequest {

    private String outTradeNo;
    private Integer totalFee;
    private String subject;
    private String notifyUrl;
    private String returnUrl;
}
