/*
 * Runs SmsService against the database and a Python stub of the SMS server. The tests check code
 * creation, resend throttling, phone validation, sign routing and code checking.
 */
package com.jz.service;

import static com.jz.jooq.oss.Tables.SMS_VERIFICATION_CODE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.SmsApplication;
import com.jz.sms.enums.Sign;

import org.jooq.DSLContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest class SmsServiceTest {

    private static final String PHONE = "13800138000";
    private static Process stub;

    @Autowired private SmsService smsService;
    @Autowired private DSLContext dsl;

    @BeforeAll static void startStub() throws Exception {
        // The stub gets port 18089 and is killed when the JVM exits.
        stub = new ProcessBuilder("python3", "stubs/aliyun_sms_stub.py", "18089").start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        // Blocks until the stub writes its first byte, which serves as its ready signal.
        stub.getInputStream().read();
    }

    @BeforeEach void clean() {
        // Each test starts with an empty table; the fetchOne calls rely on this to find exactly
        // one row.
        dsl.deleteFrom(SMS_VERIFICATION_CODE).execute();
    }

    private String send(Sign sign, String model) throws Exception {
        return smsService.sendCode(PHONE, "demo", sign, model).getValue();
    }

    private String check(String code, String model) {
        return smsService.checkCode(PHONE, code, "demo", model).msg();
    }

    @Test void startSendsAndStoresNewCode() throws Exception {
        SmsApplication.main(new String[] {"send", PHONE, "demo", "JingZhong"});
        var row = dsl.fetchOne(SMS_VERIFICATION_CODE);
        assertTrue(row.getCode().matches("\\d{6}"));
        assertEquals(row.getCreateTime(), row.getLastSend());
        // A new code lives five minutes: its expiry equals its create time plus 300000 ms.
        assertEquals(row.getCreateTime() + 5 * 60 * 1000, row.getExpiry());
    }

    @Test void resendWaitsAMinuteThenSendsSameCode() throws Exception {
        String code = send(Sign.JingZhong, null);
        assertEquals("发送太过频繁", send(Sign.JingZhong, null));
        // Setting LAST_SEND to 0 puts the last send far in the past. The next send is then not
        // throttled and returns the stored code.
        dsl.update(SMS_VERIFICATION_CODE).set(SMS_VERIFICATION_CODE.LAST_SEND, 0L).execute();
        assertEquals(code, send(Sign.JingZhong, null));
        assertTrue(dsl.fetchOne(SMS_VERIFICATION_CODE).getLastSend() > 0);
    }

    @Test void smsServerGetsSignAccessAndRefusesBadPhone() throws Exception {
        assertEquals("非法手机号", smsService.sendCode("12345", "demo", Sign.JingZhong, null).getValue());
        assertEquals(0, dsl.fetchCount(SMS_VERIFICATION_CODE));
        send(Sign.PlayABC, null);
        smsService.sendCode("13900139000", "demo", Sign.tomato, null);
        // Reads whatever the stub has printed so far; each request line shows region, key id,
        // phone and sign.
        String sent = new String(stub.getInputStream().readNBytes(stub.getInputStream().available()));
        // PlayABC goes out with the main key in cn-beijing, while tomato uses its own key in
        // cn-shanghai.
        assertTrue(sent.contains("region=cn-beijing key=main-key-id phone=" + PHONE + " sign=PlayABC"));
        assertTrue(sent.contains("region=cn-shanghai key=tomato-key-id phone=13900139000 sign=tomato"));
    }

    @Test void checkRefusesWrongOrExpiredCode() throws Exception {
        String code = send(Sign.JingZhong, null);
        // Uses 000000 as the wrong code in the case where the sent code equals 201808, so the
        // guess never matches.
        assertEquals("验证码错误", check("201808".equals(code) ? "000000" : "201808", null));
        dsl.update(SMS_VERIFICATION_CODE).set(SMS_VERIFICATION_CODE.EXPIRY, System.currentTimeMillis()).execute();
        assertEquals("验证码已过期", check(code, null));
        // With env set to test, 201808 passes after the real code has expired. env is reset
        // because the Spring context is shared across tests.
        ReflectionTestUtils.setField(smsService, "env", "test");
        assertEquals("OK", check("201808", null));
        ReflectionTestUtils.setField(smsService, "env", "prod");
    }

    @Test void checkAcceptsSentCodeWithItsModel() throws Exception {
        String code = send(Sign.JingZhong, "register");
        assertEquals("OK", check(code, "register"));
        // A blank model is rejected even though the code itself matches.
        assertEquals("无效验证码", check(code, " "));
    }
}
