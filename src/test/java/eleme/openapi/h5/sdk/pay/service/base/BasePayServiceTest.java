/*
 * Drives a BasePayService subclass through standalone MockMvc with two RSA key pairs made once at
 * class load. Requests are signed with the PLATFORM private key, whose public half the service is
 * given. Every JSON reply must verify with the PROVIDER public key, whose private half the service
 * signs with. TestPayService echoes request fields into its replies, and its failure and
 * returnNull fields switch it to throwing or returning null. pay takes form parameters and its
 * text reply is read raw; the other endpoints take a signed JSON body.
 */
package eleme.openapi.h5.sdk.pay.service.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import eleme.openapi.h5.sdk.pay.enums.ReturnCode;
import eleme.openapi.h5.sdk.pay.model.request.*;
import eleme.openapi.h5.sdk.pay.model.response.*;
import eleme.openapi.h5.sdk.pay.utils.PaySignUtil;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RestController;

class BasePayServiceTest {

    private static final KeyPair PLATFORM = keyPair();
    private static final KeyPair PROVIDER = keyPair();

    /**
     * Built per test, since JUnit makes a new instance for each, so failure and returnNull never
     * carry over; the single UTF-8 string converter replaces that converter's ISO-8859-1 default.
     */
    private final TestPayService service = new TestPayService();
    private final MockMvc mvc = MockMvcBuilders.standaloneSetup(service)
            .setMessageConverters(new StringHttpMessageConverter(StandardCharsets.UTF_8)).build();

    @Test
    void verifyAcceptsWhatSignProducesAndRefusesAChangedValueOrAMissingSign() {
        // A blank subject is expected to be dropped and nonceStr and sign added, leaving exactly
        // these three keys.
        JSONObject json = JSON.parseObject(PaySignUtil.sign(ImmutableMap.of("totalFee", 100, "subject", " "),
                base64(PROVIDER.getPrivate())));
        assertEquals(ImmutableSet.of("totalFee", "nonceStr", "sign"), json.keySet());
        verified(json.toJSONString());
        // Turning 100 into "1", and then removing sign, must each make verification fail.
        json.put("totalFee", "1");
        assertFalse(PaySignUtil.verify(json.toJSONString(), base64(PROVIDER.getPublic())));
        json.remove("sign");
        assertFalse(PaySignUtil.verify(json.toJSONString(), base64(PROVIDER.getPublic())));
    }

    @Test
    void payGetsTheSignedParametersAndItsStringIsReturnedAsIs() throws Exception {
        MockHttpServletRequestBuilder request = post("/pay");
        // Every signed value, nonceStr and sign included, must come back as a JSON string for the
        // cast to hold.
        JSON.parseObject(signed("outTradeNo", "T1", "totalFee", "100", "subject", "Lunch"))
                .forEach((name, value) -> request.param(name, (String) value));
        // The String from pay arrives unsigned and unchanged, with totalFee bound from "100" to
        // 100.
        assertEquals("paid T1 100 Lunch", mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    /**
     * Each row gives the endpoint, the request field and its value, and the reply field that must
     * echo it. close echoes outTradeNo through returnMsg, and refund's "30" goes through an
     * Integer and back.
     */
    @ParameterizedTest
    @CsvSource({"queryPay, outTradeNo, T1, outTradeNo", "close, outTradeNo, T1, returnMsg",
            "refund, refundFee, 30, refundFee", "queryRefund, outRefundNo, R1, outRefundNo",
            "downloadBill, billDate, 20261216, billDate"})
    void jsonEndpointHandsTheRequestOnAndSignsTheReply(String endpoint, String field, String value,
            String replyField) throws Exception {
        JSONObject reply = call(endpoint, signed(field, value));
        assertEquals(value, reply.getString(replyField));
    }

    @Test
    void unsignedOrAlteredRequestGetsASignedSignError() throws Exception {
        // Form parameters without nonceStr or sign; even pay must then answer with signed JSON.
        MockHttpServletRequestBuilder unsignedPay = post("/pay").param("outTradeNo", "T1");
        JSONObject altered = JSON.parseObject(signed("outTradeNo", "T1"));
        // Changing T1 to T2 after signing leaves a signature that no longer matches the body.
        altered.put("outTradeNo", "T2");
        for (JSONObject reply : new JSONObject[]{verified(mvc.perform(unsignedPay).andReturn()
                .getResponse().getContentAsString()), call("queryPay", altered.toJSONString())}) {
            assertEquals(ReturnCode.SIGN_ERROR.getCode(), reply.getString("returnCode"));
        }
    }

    @Test
    void failingBusinessMethodGetsASignedSystemErrorWithItsMessage() throws Exception {
        // Any JSON endpoint now throws this from reply; endsWith allows a prefix before the
        // message.
        service.failure = new IllegalStateException("no such trade");
        JSONObject reply = call("refund", signed("outTradeNo", "T9"));
        assertEquals(ReturnCode.SYSTEM_ERROR.getCode(), reply.getString("returnCode"));
        assertTrue(reply.getString("returnMsg").endsWith("no such trade"));
    }

    @Test
    void nullResponseIsSignedWithOnlyNonceStrAndSign() throws Exception {
        service.returnNull = true;
        // Two keys means no returnCode or any other field, only nonceStr and sign.
        assertEquals(2, call("close", signed("outTradeNo", "T1")).size());
    }

    /**
     * Posts the body as raw content, reads the reply as UTF-8 and fails unless it verifies.
     */
    private JSONObject call(String endpoint, String body) throws Exception {
        return verified(mvc.perform(post("/" + endpoint).content(body)).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8));
    }

    private static JSONObject verified(String reply) {
        assertTrue(PaySignUtil.verify(reply, base64(PROVIDER.getPublic())), reply);
        return JSON.parseObject(reply);
    }

    /**
     * Takes alternating name and value pairs, e.g. ("outTradeNo", "T1"). An odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
     */
    private static String signed(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return PaySignUtil.sign(map, base64(PLATFORM.getPrivate()));
    }

    /**
     * Standard Base64 of the key's encoded form, X.509 for the public and PKCS#8 for the private
     * RSA keys.
     */
    private static String base64(Key key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    private static KeyPair keyPair() {
        try {
            // Checked exceptions are rethrown unchecked so the static field initializers can call
            // this directly.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Provider under test: each reply echoes the fields of its request.
     */
    @RestController
    static class TestPayService extends BasePayService {

        /**
         * When set, reply throws it from every JSON endpoint, ahead of returnNull.
         */
        RuntimeException failure;
        boolean returnNull;

        @Override
        public String getElemePublicKey() {
            return base64(PLATFORM.getPublic());
        }

        @Override
        public String getPrivateKey() {
            // Provider private half; replies must verify with its public pair.
            return base64(PROVIDER.getPrivate());
        }

        @Override
        public String pay(PayRequest request, HttpServletRequest httpServletRequest, HttpServletResponse response) {
            // Plain text with the bound values, e.g. "paid T1 100 Lunch".
            return "paid " + request.getOutTradeNo() + " " + request.getTotalFee() + " " + request.getSubject();
        }

        @Override
        public QueryPayResponse queryPay(QueryPayRequest request) {
            return reply(request, QueryPayResponse.class);
        }

        @Override
        public CloseResponse close(CloseRequest request) {
            // CloseRequest's only field is echoed through returnMsg, since CloseResponse has no
            // outTradeNo.
            return reply(ImmutableMap.of("returnMsg", request.getOutTradeNo()), CloseResponse.class);
        }

        @Override
        public RefundResponse refund(RefundRequest request) {
            return reply(request, RefundResponse.class);
        }

        @Override
        public QueryRefundResponse queryRefund(QueryRefundRequest request) {
            return reply(request, QueryRefundResponse.class);
        }

        @Override
        public DownloadBillResponse downloadBill(DownloadBillRequest request) {
            return reply(request, DownloadBillResponse.class);
        }

        /**
         * Copies same-named fields by a JSON round trip, e.g. QueryPayRequest outTradeNo into
         * QueryPayResponse outTradeNo. Fields the target lacks, like RefundRequest notifyUrl, are
         * dropped.
         */
        private <T> T reply(Object fields, Class<T> type) {
            if (failure != null) {
                throw failure;
            }
            return returnNull ? null : JSON.parseObject(JSON.toJSONString(fields), type);
        }
    }
}
