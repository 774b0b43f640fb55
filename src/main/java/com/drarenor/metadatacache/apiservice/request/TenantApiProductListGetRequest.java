/*
 * Carries a tenant id and the list of service names whose products are to be listed for that
 * tenant.
 */
package com.drarenor.metadatacache.apiservice.request;

import java.util.List;

public class TenantApiProductListGetRequest {

    //租户ID
    private String tenantId;
    //服务名称List
    private List<String> apiNames;

    public String getTenantId() {
        return this.tenantId;
    }

    public List<String> getApiNames() {
        return this.apiNames;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public void setApiNames(final List<String> apiNames) {
        this.apiNames = apiNames;
    }
}
