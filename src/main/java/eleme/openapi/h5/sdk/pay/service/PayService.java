package eleme.openapi.h5.sdk.pay.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestBody;

/**
 * 服务商和实现交互的接口，用于发起支付, 查询支付结果，退款等
 */
public interface PayService {

    /**
     * H5支付
     * @param content 支付请求json
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return 返回响应的json
     */
    String pay(@RequestBody String content, HttpServletRequest request, HttpServletResponse response);

    /**
     * 查询支付结果
     * @param content 查询支付结果请求json
     * @return 返回响应的json
     */
    String queryPay(@RequestBody String content);

    /**
     * 关闭交易
     * @param content 关闭交易请求
     * @return 返回响应的json
     */
    String close(@RequestBody String content);

    /**
     * 退款
     * @param content 退款请求
     * @return 返回响应的json
     */
    String refund(@RequestBody String content);

    /**
     * 查询退款结果
     * @param content 查询退款请求
     * @return 返回响应的json
     */
    String queryRefund(@RequestBody String content);

    /**
     * 下载对账单
     * @param content 下载对账单请求
     * @return 返回响应的json
     */
    String downloadBill(@RequestBody String content);

}
