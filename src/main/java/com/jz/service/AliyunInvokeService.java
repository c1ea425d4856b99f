/*
 * Sends one SMS request through the Aliyun SDK, using the region stored on the request and a
 * domain taken from configuration.
 */
package com.jz.service;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.profile.DefaultProfile;
import com.jz.beans.AliyunClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service public class AliyunInvokeService {

    private static String domain;

    /**
     * Spring calls this setter on the bean and fills a static field, so the static sendSms can use
     * it; until then domain is null.
     */
    @Value("${aliyun.sms.domain}") public void setDomain(String domain) {
        AliyunInvokeService.domain = domain;
    }

    public static String sendSms(String keyId, String keySecret, AliyunClient client) throws Exception {
        String endpointName = client.getSysRegionId();
        DefaultProfile profile = DefaultProfile.getProfile(endpointName, keyId, keySecret);
        DefaultProfile.addEndpoint(endpointName, endpointName, "Dysmsapi", domain);
        var response = new DefaultAcsClient(profile).getAcsResponse(client);
        // Null means success; otherwise the provider's message is returned.
        return "OK".equals(response.getCode()) ? null : response.getMessage();
    }
}
