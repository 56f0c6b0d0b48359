/*
 * Exposes Spring request mappings for the pay, query, close, refund, refund-query and
 * bill-download calls, and leaves keys and business logic to a subclass. Every endpoint first
 * checks the signature of the incoming JSON with the platform public key from getElemePublicKey. A
 * failed check returns a signed error reply. Otherwise the JSON is parsed into a typed request and
 * passed to the matching abstract method. Replies built here are signed with getPrivateKey through
 * PaySignUtil, and needPrintLog decides whether requests and results are logged.
 */
package eleme.openapi.h5.sdk.pay.service.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import eleme.openapi.h5.sdk.pay.enums.ReturnCode;
import eleme.openapi.h5.sdk.pay.model.request.CloseRequest;
import eleme.openapi.h5.sdk.pay.model.request.DownloadBillRequest;
import eleme.openapi.h5.sdk.pay.model.request.PayRequest;
import eleme.openapi.h5.sdk.pay.model.request.QueryPayRequest;
import eleme.openapi.h5.sdk.pay.model.request.QueryRefundRequest;
import eleme.openapi.h5.sdk.pay.model.request.RefundRequest;
import eleme.openapi.h5.sdk.pay.model.response.CloseResponse;
import eleme.openapi.h5.sdk.pay.model.response.DownloadBillResponse;
import eleme.openapi.h5.sdk.pay.model.response.QueryPayResponse;
import eleme.openapi.h5.sdk.pay.model.response.QueryRefundResponse;
import eleme.openapi.h5.sdk.pay.model.response.RefundResponse;
import eleme.openapi.h5.sdk.pay.service.PayService;
import eleme.openapi.h5.sdk.pay.utils.PaySignUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

public abstract class BasePayService implements PayService{

    private static final Logger log = LoggerFactory.getLogger(BasePayService.class);

    @Override
    @RequestMapping("/pay")
    public String pay(@RequestBody(required = false) String body, HttpServletRequest request, HttpServletResponse response) {
        // Unlike the other endpoints, the verified payload is rebuilt from the HTTP request
        // parameters rather than taken from the body, giving a flat name-to-string map that verify
        // can sort and join.
        Map<String, Object> params = params(request);
        String content = JSON.toJSONString(params);
        logInfo("pay request:{}", content);
        boolean verifyResult = PaySignUtil.verify(content, getElemePublicKey());
        // A failed check returns a signed JSON reply with the SIGN_ERROR code instead of throwing,
        // so the caller can still check who answered.
        if (!verifyResult){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("returnCode", ReturnCode.SIGN_ERROR.getCode());
            jsonObject.put("returnMsg", "签名验证失败");
            return PaySignUtil.sign(jsonObject, getPrivateKey());
        }
        PayRequest payRequest = JSON.parseObject(content, PayRequest.class);
        // The subclass string is returned as it is: this method neither signs it nor catches its
        // exceptions, unlike the execute path.
        String result = pay(payRequest, request, response);
        logInfo("pay response:{}", result);
        return result;
    }

    /**
     * Uses getParameter, so a parameter sent more than once keeps only its first value, and the
     * map holds one string per name.
     */
    private Map<String, Object> params(HttpServletRequest request) {
        Map<String, Object> ret = new HashMap<>();
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()){
            String name = names.nextElement();
            ret.put(name, request.getParameter(name));
        }
        return ret;
    }

    @Override
    @RequestMapping("/queryPay")
    public String queryPay(@RequestBody String content) {
        logInfo("queryPay request:{}", content);
        // this::queryPay binds to the abstract typed overload, because the Function takes a
        // QueryPayRequest, not a String.
        String result = execute(content, QueryPayRequest.class, this::queryPay);
        logInfo("queryPay result:{}", result);
        return result;
    }

    @Override
    @RequestMapping("/close")
    public String close(@RequestBody String content) {
        logInfo("close request:{}", content);
        String result = execute(content, CloseRequest.class, this::close);
        logInfo("close result:{}", result);
        return result;
    }

    @Override
    @RequestMapping("/refund")
    public String refund(@RequestBody String content) {
        logInfo("refund request:{}", content);
        String result = execute(content, RefundRequest.class, this::refund);
        logInfo("refund result:{}", result);
        return result;
    }

    @Override
    @RequestMapping("/queryRefund")
    public String queryRefund(@RequestBody String content) {
        logInfo("queryRefund request:{}", content);
        String result = execute(content, QueryRefundRequest.class, this::queryRefund);
        logInfo("queryRefund result:{}", result);
        return result;
    }

    @Override
    @RequestMapping("/downloadBill")
    public String downloadBill(@RequestBody String content) {
        logInfo("downloadBill request:{}", content);
        String result = execute(content, DownloadBillRequest.class, this::downloadBill);
        logInfo("downloadBill result:{}", result);
        return result;
    }

    /**
     * A subclass can return false to turn off every logInfo call in this class.
     */
    protected boolean needPrintLog(){
        return true;
    }

    private void logInfo(String format, Object...arguments){
        if (needPrintLog()){
            log.info("[ElemeOpenapiH5Sdk]"+format, arguments);
        }
    }

    /**
     * Shared path for the body-based endpoints: verify the raw body, parse it into reqClass, run
     * the handler and sign its result. Parsing happens only after the signature check passes.
     */
    private <Req, Resp> String execute(String content, Class<Req> reqClass, Function<Req, Resp> function){
        boolean verifyResult = PaySignUtil.verify(content, getElemePublicKey());
        if (!verifyResult){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("returnCode", ReturnCode.SIGN_ERROR.getCode());
            jsonObject.put("returnMsg", "签名验证失败");
            return PaySignUtil.sign(jsonObject, getPrivateKey());
        }
        Req request = JSON.parseObject(content, reqClass);
        Resp response;
        // Only exceptions from the handler become a signed SYSTEM_ERROR reply carrying the
        // exception message. Exceptions from verify or from JSON parsing propagate out of this
        // method.
        try {
            response = function.apply(request);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("returnCode", ReturnCode.SYSTEM_ERROR.getCode());
            jsonObject.put("returnMsg", "业务处理失败："+e.getMessage());
            return PaySignUtil.sign(jsonObject, getPrivateKey());
        }
        // A null response is signed as an empty map, so the reply then holds only nonceStr and
        // sign.
        return PaySignUtil.sign(response, getPrivateKey());
    }

    /**
     * Base64 X.509 RSA public key of the platform, used to verify every incoming request.
     */
    public abstract String getElemePublicKey();

    /**
     * Base64 PKCS#8 RSA private key, used to sign every reply built by this class.
     */
    public abstract String getPrivateKey();

    /**
     * Returns the final response body, because the pay endpoint passes this string back without
     * signing it.
     */
    public abstract String pay(PayRequest request, HttpServletRequest httpServletRequest, HttpServletResponse response);

    public abstract QueryPayResponse queryPay(QueryPayRequest request);

    public abstract CloseResponse close(CloseRequest request);

    public abstract RefundResponse refund(RefundRequest request);

    public abstract QueryRefundResponse queryRefund(QueryRefundRequest request);

    public abstract DownloadBillResponse downloadBill(DownloadBillRequest request);

}
