/*
 * Holds the parameters of a request for a service's base information: the service product and its
 * uid, the api name, the tenant, and two flags for dispatch and idempotency.
 */
package com.drarenor.metadatacache.apiservice.request;

public class SeviceBaseInfoGetRequest {

    private String serviceProdUid;
    private String serviceProd;
    private String apiName;
    private String tenantId;
    /**
     * These flags are primitive booleans, so they read false until a setter is called, and their
     * getters use the "is" prefix.
     */
    private boolean needDispatch;
    private boolean needIdempotency;

    public String getServiceProdUid() {
        return this.serviceProdUid;
    }

    public String getServiceProd() {
        return this.serviceProd;
    }

    public String getApiName() {
        return this.apiName;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public boolean isNeedDispatch() {
        return this.needDispatch;
    }

    public boolean isNeedIdempotency() {
        return this.needIdempotency;
    }

    public void setServiceProdUid(final String serviceProdUid) {
        this.serviceProdUid = serviceProdUid;
    }

    public void setServiceProd(final String serviceProd) {
        this.serviceProd = serviceProd;
    }

    public void setApiName(final String apiName) {
        this.apiName = apiName;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public void setNeedDispatch(final boolean needDispatch) {
        this.needDispatch = needDispatch;
    }

    public void setNeedIdempotency(final boolean needIdempotency) {
        this.needIdempotency = needIdempotency;
    }
}
