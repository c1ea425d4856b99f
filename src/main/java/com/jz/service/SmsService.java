/*
 * Sends and verifies SMS verification codes. sendCode first looks for a still-valid code for the
 * phone, app and model and resends it. Otherwise it generates a six-digit code, sends it through
 * invokeAliyun and stores it only after the send succeeds. checkCode uses the same valid-code
 * lookup to compare the user's input. Results travel as a success flag paired with either the code
 * or an error message.
 */
package com.jz.service;

import com.jz.beans.AliyunClient;
import com.jz.common.utils.text.StringTools;
import com.jz.config.GymchinaSmsAccess;
import com.jz.config.SmsConfiguration;
import com.jz.jooq.oss.tables.pojos.SmsVerificationCode;
import com.jz.jooq.oss.tables.records.SmsVerificationCodeRecord;
import com.jz.oss.jar.service.SmsVerificationCodeService;
import com.jz.sms.enums.Sign;
import com.jz.sms.response.SmsCommonResponse;

import java.util.Calendar;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service public class SmsService {

    private static final Logger logger = LoggerFactory.getLogger(SmsService.class);

    private static final int usefulLifeMinute = 5;

    @Value("${aliyun.access.key.id}") private String accessKeyId;
    @Value("${aliyun.access.key.secret}") private String accessKeySecret;
    @Value("${aliyun.sms.template.code}") private String templateCode;

    @Value("${jz.environment}") private String env;

    @Autowired private SmsVerificationCodeService smsVerificationCodeService;

    /**
     * Returns (true, code) on success or (false, reason). Exceptions from the lookup or the SMS
     * call propagate to the caller.
     */
    public Pair<Boolean, String> sendCode(String phone, String app, Sign sign, String model) throws Exception {
        SmsVerificationCode code = smsVerificationCodeService.getValidCode(phone, app, model, System.currentTimeMillis());
        // 已有有效验证码则重发同一个
        Pair<Boolean, String> result;
        if (null != code) {
            // Elapsed seconds are truncated, so 60999 ms gives 60 and is refused, while 61000 ms
            // gives 61 and is resent.
            if (((System.currentTimeMillis() - code.getLastSend()) / 1000) <= 60) {
                return Pair.of(false, "发送太过频繁");
            }
            result = invokeAliyun(phone, code.getCode(), sign);
            if (result.getKey()) {
                // lastSend moves only after a successful resend, so a failed send does not start a
                // new 60-second wait.
                smsVerificationCodeService.updateLastSend(code.getId());
            }
            return result;
        }
        String tempCode = StringTools.RandomString.numbers(6);
        Pair<Boolean, String> pair = invokeAliyun(phone, tempCode, sign);
        // Nothing is stored if sending fails, so the next call generates a fresh code.
        if (!pair.getKey()) {
            return pair;
        }
        // 存储
        Calendar calendar = Calendar.getInstance();
        SmsVerificationCodeRecord codeRecord = new SmsVerificationCodeRecord();
        codeRecord.setPhone(phone);
        codeRecord.setApp(app);
        codeRecord.setModel(model);
        codeRecord.setCode(tempCode);
        codeRecord.setLastSend(calendar.getTimeInMillis());
        codeRecord.setCreateTime(calendar.getTimeInMillis());
        // Expiry is creation time plus five minutes: a code created at 1,000,000 ms expires at
        // 1,300,000 ms. lastSend and createTime share the same instant.
        calendar.add(Calendar.MINUTE, usefulLifeMinute);
        codeRecord.setExpiry(calendar.getTimeInMillis());
        smsVerificationCodeService.save(codeRecord);
        return pair;
    }

    private Pair<Boolean, String> invokeAliyun(String phone, String tempCode, Sign sign) throws Exception {

        // Credentials, template and endpoint come from the sign-keyed map filled at startup, not
        // from the injected fields of this class.
        GymchinaSmsAccess accessInfo = SmsConfiguration.getAccessInfo(sign);
        if(null == accessInfo){
            return Pair.of(false, "无法找到服务信息");
        }
        AliyunClient aliyunClient = AliyunClient.of(phone, sign.used, accessInfo.getTemplateCode());
        aliyunClient.addTemplateParam("code", tempCode);
        aliyunClient.setEndpointName(accessInfo.getEndpointName());
        String msg = AliyunInvokeService.sendSms(accessInfo.getKeyId(), accessInfo.getKeySecret(), aliyunClient);
        // A null result from sendSms is taken as success. Any other string is the error text,
        // which is logged and returned.
        if (null == msg) {
            return Pair.of(true, tempCode);
        }
        logger.error("[" + phone + "] send sms error : " + msg);
        return Pair.of(false, msg);
    }

    public SmsCommonResponse checkCode(String phone, String code, String app, String model) {
        // 测试接口
        if ("test".equalsIgnoreCase(env) && "201808".equals(code)) {
            return SmsCommonResponse.ok();
        }
        // 查找
        SmsVerificationCode verificationCode = smsVerificationCodeService
                .getValidCode(phone, app, model, System.currentTimeMillis());
        if (null == verificationCode) {
            return SmsCommonResponse.failed("验证码已过期");
        }
        // A stored code tied to a model is rejected when the caller passes an empty or blank
        // model.
        if (null != verificationCode.getModel() && StringTools.isEmptyAndBlank(model)) {
            return SmsCommonResponse.failed("无效验证码");
        }
        // Exact, case-sensitive match against the stored code, so a null input fails.
        if (verificationCode.getCode().equals(code)) {
            return SmsCommonResponse.ok();
        }
        return SmsCommonResponse.failed("验证码错误");
    }

}
