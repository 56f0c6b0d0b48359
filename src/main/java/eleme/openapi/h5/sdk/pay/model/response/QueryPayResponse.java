/*
 * Trade state plus return code; the example provider stores these objects and sets tradeStatus in
 * place when closing.
 */
package eleme.openapi.h5.sdk.pay.model.response;

import lombok.Data;

/**
 * 查询支付结果响应
 */
@Data
public class QueryPayResponse {

    private String returnCode;
    private String returnMsg;
    private String outTradeNo;
    private String tradeNo;
    private String tradeStatus;
    private Integer totalFee;
}
