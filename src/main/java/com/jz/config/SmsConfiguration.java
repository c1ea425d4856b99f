/*
 * Spring component that reads two sets of SMS credentials from properties and, after injection,
 * registers each under the signs that use it in a static map. Other code reads that map through
 * the static getAccessInfo, so lookups only succeed once init has run.
 */
package com.jz.config;

import com.google.common.collect.Maps;
import com.jz.sms.enums.Sign;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SmsConfiguration {

    @Value("${aliyun.access.key.id}")
    private String accessKeyId;
    @Value("${aliyun.access.key.secret}")
    private String accessKeySecret;
    @Value("${aliyun.sms.template.code}")
    private String templateCode;

    @Value("${aliyun.access.tomato.key.id}")
    private String tomatoAccessKeyId;
    @Value("${aliyun.access.tomato.key.secret}")
    private String tomatoAccessKeySecret;
    @Value("${aliyun.sms.tomato.template.code}")
    private String tomatoTemplateCode;

    /**
     * Static so that getAccessInfo works without the bean. The map is empty until init runs, and a
     * sign registered twice keeps the later access.
     */
    private static Map<Sign, GymchinaSmsAccess> signToAccess = Maps.newHashMap();

    @PostConstruct public void init() {

        // One shared access object pointed at cn-beijing serves both signs, while the tomato sign
        // gets its own on cn-shanghai.
        putAccess(accessKeyId,accessKeySecret,templateCode,"cn-beijing",Sign.JingZhong,Sign.PlayABC);

        putAccess(tomatoAccessKeyId,tomatoAccessKeySecret,tomatoTemplateCode,"cn-shanghai",Sign.tomato);

    }

    private void putAccess(String keyId,String keySecret,String templateCode,String endpointName,Sign... signs){
        GymchinaSmsAccess access = GymchinaSmsAccess.of(keyId, keySecret, templateCode, endpointName);
        for(Sign it : signs) {
            signToAccess.put(it, access);
        }
    }

    /**
     * Returns null for a sign that was never registered, which invokeAliyun turns into a failure
     * result.
     */
    public static GymchinaSmsAccess getAccessInfo(Sign sign) {
        return signToAccess.get(sign);


    }

}
