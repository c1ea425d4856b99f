/*
 * Immutable holder of one SMS account's key pair, template code and endpoint name. Values are set
 * only through the static factory and read back through getters, since the class has no setters.
 */
package com.jz.config;

public class GymchinaSmsAccess {
    private String keyId;
    private String keySecret;
    private String templateCode;
    private String endpointName;

    /**
     * Nothing is validated, so any argument may be null and is returned as passed.
     */
    public static GymchinaSmsAccess of(String keyId,String keySecret,String templateCode,String endpointName){
        GymchinaSmsAccess access = new GymchinaSmsAccess();
        access.keyId = keyId;
        access.keySecret = keySecret;
        access.templateCode = templateCode;
        access.endpointName = endpointName;
        return access;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getKeySecret() {
        return keySecret;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public String getEndpointName() {
        return endpointName;
    }
}
