/*
 * Reads and writes verification-code rows through jOOQ: it looks up the newest unexpired code,
 * stamps its last send time and inserts new rows.
 */
package com.jz.oss.jar.service;

import static com.jz.jooq.oss.Tables.SMS_VERIFICATION_CODE;

import com.jz.common.utils.text.StringTools;
import com.jz.jooq.oss.tables.pojos.SmsVerificationCode;
import com.jz.jooq.oss.tables.records.SmsVerificationCodeRecord;

import org.jooq.DSLContext;
import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service public class SmsVerificationCodeService {

    @Autowired private DSLContext dsl;

    /**
     * Matches phone and app, and keeps rows whose expiry is strictly after nowMillis (epoch
     * millis). A model match is added only when model is not blank. Among the matches it keeps the
     * highest ID, and returns null when no row matches.
     */
    public SmsVerificationCode getValidCode(String phone, String app, String model, long nowMillis) {
        return dsl.selectFrom(SMS_VERIFICATION_CODE)
                .where(SMS_VERIFICATION_CODE.PHONE.eq(phone), SMS_VERIFICATION_CODE.APP.eq(app),
                        SMS_VERIFICATION_CODE.EXPIRY.gt(nowMillis), StringTools.isEmptyAndBlank(model)
                                ? DSL.noCondition() : SMS_VERIFICATION_CODE.MODEL.eq(model))
                .orderBy(SMS_VERIFICATION_CODE.ID.desc()).limit(1).fetchOneInto(SmsVerificationCode.class);
    }

    /**
     * Sets LAST_SEND to the current time; an unknown id updates nothing.
     */
    public void updateLastSend(Integer id) {
        dsl.update(SMS_VERIFICATION_CODE).set(SMS_VERIFICATION_CODE.LAST_SEND, System.currentTimeMillis())
                .where(SMS_VERIFICATION_CODE.ID.eq(id)).execute();
    }

    public void save(SmsVerificationCodeRecord record) {
        dsl.executeInsert(record);
    }
}
