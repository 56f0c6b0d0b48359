/*
 * Serves the payment business methods of BasePayService from in-memory maps, so nothing survives a
 * restart. pay records a trade as already successful. close and refund look that trade up by
 * outTradeNo, and queryPay, queryRefund and downloadBill read back what was stored. Trades and
 * their pay dates share the outTradeNo key, refunds are keyed by outRefundNo, and one counter
 * numbers both. A trade must be paid before it can be queried, closed, refunded or billed; an
 * unknown number makes find throw IllegalArgumentException.
 */
package eleme.openapi.h5.sdk.pay.example;

import com.alibaba.fastjson.JSON;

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
import eleme.openapi.h5.sdk.pay.service.base.BasePayService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example provider: keeps trades and refunds in memory and answers from them.
 */
@RestController
public class ExamplePayService extends BasePayService {

    /**
     * Keyed by outTradeNo; the stored objects are returned and changed in place, so a close shows
     * up in later queries.
     */
    private final Map<String, QueryPayResponse> trades = new ConcurrentHashMap<>();
    /**
     * Pay day of each trade in yyyyMMdd form, the same form that downloadBill compares billDate
     * against.
     */
    private final Map<String, String> paidDates = new ConcurrentHashMap<>();
    private final Map<String, QueryRefundResponse> refunds = new ConcurrentHashMap<>();
    /**
     * Shared by trades and refunds, so the calls pay, refund, pay yield P1, R2, P3.
     */
    private final AtomicLong sequence = new AtomicLong();

    @Value("${pay.platform-public-key}")
    private String platformPublicKey;

    @Value("${pay.private-key}")
    private String privateKey;

    @Override
    public String getElemePublicKey() {
        return platformPublicKey;
    }

    @Override
    public String getPrivateKey() {
        return privateKey;
    }

    @Override
    public String pay(PayRequest request, HttpServletRequest httpServletRequest, HttpServletResponse response) {
        QueryPayResponse trade = new QueryPayResponse();
        trade.setReturnCode(ReturnCode.SUCCESS.getCode());
        trade.setOutTradeNo(request.getOutTradeNo());
        trade.setTradeNo("P" + sequence.incrementAndGet());
        trade.setTradeStatus("SUCCESS");
        trade.setTotalFee(request.getTotalFee());
        // A repeated outTradeNo replaces the earlier trade and date; a null one makes
        // ConcurrentHashMap throw NullPointerException.
        trades.put(request.getOutTradeNo(), trade);
        paidDates.put(request.getOutTradeNo(), LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        // With T1, Lunch and 100 on a fresh counter this reads "Paid T1 (Lunch), 100 fen, as trade
        // P1".
        return "Paid " + trade.getOutTradeNo() + " (" + request.getSubject() + "), " + trade.getTotalFee()
                + " fen, as trade " + trade.getTradeNo();
    }

    @Override
    public QueryPayResponse queryPay(QueryPayRequest request) {
        return trade(request.getOutTradeNo());
    }

    @Override
    public CloseResponse close(CloseRequest request) {
        // An unknown number throws here, before any response is built.
        trade(request.getOutTradeNo()).setTradeStatus("CLOSED");
        CloseResponse response = new CloseResponse();
        response.setReturnCode(ReturnCode.SUCCESS.getCode());
        return response;
    }

    @Override
    public RefundResponse refund(RefundRequest request) {
        // Looked up only to reject an unknown outTradeNo; the trade itself is left unchanged.
        trade(request.getOutTradeNo());
        QueryRefundResponse refund = new QueryRefundResponse();
        refund.setReturnCode(ReturnCode.SUCCESS.getCode());
        refund.setOutRefundNo(request.getOutRefundNo());
        refund.setRefundNo("R" + sequence.incrementAndGet());
        refund.setRefundStatus("SUCCESS");
        refund.setRefundFee(request.getRefundFee());
        refunds.put(request.getOutRefundNo(), refund);
        // The JSON round trip copies same-named fields; refundStatus has no counterpart in
        // RefundResponse and is dropped.
        return JSON.parseObject(JSON.toJSONString(refund), RefundResponse.class);
    }

    @Override
    public QueryRefundResponse queryRefund(QueryRefundRequest request) {
        return find(refunds, request.getOutRefundNo(), "outRefundNo");
    }

    @Override
    public DownloadBillResponse downloadBill(DownloadBillRequest request) {
        DownloadBillResponse response = new DownloadBillResponse();
        response.setReturnCode(ReturnCode.SUCCESS.getCode());
        response.setBillDate(request.getBillDate());
        // Every trade paid on billDate is listed whatever its status, one
        // outTradeNo,tradeNo,totalFee line each, e.g. T1,P1,100. Order follows map iteration, and
        // no match gives an empty string.
        response.setBillContent(trades.values().stream()
                .filter(trade -> request.getBillDate().equals(paidDates.get(trade.getOutTradeNo())))
                .map(trade -> trade.getOutTradeNo() + "," + trade.getTradeNo() + "," + trade.getTotalFee())
                .collect(Collectors.joining("\n")));
        return response;
    }

    private QueryPayResponse trade(String outTradeNo) {
        return find(trades, outTradeNo, "outTradeNo");
    }

    /**
     * Shared lookup: a missing key throws IllegalArgumentException naming the field, e.g. "unknown
     * outRefundNo R9".
     */
    private static <T> T find(Map<String, T> map, String key, String name) {
        T value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException("unknown " + name + " " + key);
        }
        return value;
    }
}
