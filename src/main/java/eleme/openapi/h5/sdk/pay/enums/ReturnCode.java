/*
 * Lists the reply codes, each carrying a string equal to its constant name, read through getCode.
 */
package eleme.openapi.h5.sdk.pay.enums;

/**
 * 响应返回码
 */
public enum ReturnCode {

    SUCCESS("SUCCESS"),
    SIGN_ERROR("SIGN_ERROR"),
    SYSTEM_ERROR("SYSTEM_ERROR");

    private final String code;

    ReturnCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
