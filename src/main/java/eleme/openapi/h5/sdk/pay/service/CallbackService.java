package eleme.openapi.h5.sdk.pay.service;

import eleme.openapi.h5.sdk.pay.model.request.PayCallbackRequest;
import eleme.openapi.h5.sdk.pay.model.request.RefundCallbackRequest;

/**
 * 异步回调处理接口
 */
public interface CallbackService {

    /**
     * 处理饿了么h5支付通知
     * @param request 回调请求
     * @param content 未处理过的请求内容
     * @return 成功返回true, 失败返回false
     * @throws Exception 异常中止
     */
    boolean payCallback(PayCallbackRequest request, String content) throws Exception;

    /**
     * 处理饿了么h5退款通知
     * @param request 回调请求
     * @param content 未处理过的请求内容
     * @return 成功返回true, 失败返回false
     * @throws Exception 异常中止
     */
    boolean refundCallback(RefundCallbackRequest request, String content) throws Exception;
}
