/*
 * Carries the outTradeNo of the trade to close; Lombok generates its accessors.
 */
package eleme.openapi.h5.sdk.pay.model.request;

import lombok.Data;

/**
 * 关闭交易请求
 */
@Data
public class CloseRequest {

    private String outTradeNo;
}
