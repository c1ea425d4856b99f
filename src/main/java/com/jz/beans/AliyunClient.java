/*
 * Builds an Aliyun SMS send request for one phone, sign and template, and collects template
 * variables into a JSON object.
 */
package com.jz.beans;

import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.google.gson.JsonObject;

public class AliyunClient extends SendSmsRequest {
    private final JsonObject templateParam = new JsonObject();

    public static AliyunClient of(String phone, String signName, String templateCode) {
        AliyunClient client = new AliyunClient();
        client.setPhoneNumbers(phone);
        client.setSignName(signName);
        client.setTemplateCode(templateCode);
        return client;
    }

    /**
     * The whole object is re-serialized after each add, so the request holds every variable so
     * far; a repeated name replaces the earlier value.
     */
    public void addTemplateParam(String name, String value) {
        templateParam.addProperty(name, value);
        setTemplateParam(templateParam.toString());
    }

    public void setEndpointName(String endpointName) {
        setSysRegionId(endpointName);
    }
}
