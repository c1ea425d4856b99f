/*
 * Result of an SMS call: a success flag plus a message, which is "OK" on success.
 */
package com.jz.sms.response;

public record SmsCommonResponse(boolean success, String msg) {

    public static SmsCommonResponse ok() {
        return new SmsCommonResponse(true, "OK");
    }

    public static SmsCommonResponse failed(String msg) {
        return new SmsCommonResponse(false, msg);
    }
}
