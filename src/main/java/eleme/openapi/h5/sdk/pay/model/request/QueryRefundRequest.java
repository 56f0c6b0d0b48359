/*
 * Names, by outRefundNo, the refund whose stored record queryRefund returns.
 */
package eleme.openapi.h5.sdk.pay.model.request;

import lombok.Data;

/**
 * 查询退款结果请求
 */
@Data
public class QueryRefundRequest {

    private String outRefundNo;
}
