/*
 * Close reply carrying only a return code and a message.
 */
package eleme.openapi.h5.sdk.pay.model.response;

import lombok.Data;

/**
 * 关闭交易响应
 */
@Data
public class CloseResponse {

    private String returnCode;
    private String returnMsg;
}
