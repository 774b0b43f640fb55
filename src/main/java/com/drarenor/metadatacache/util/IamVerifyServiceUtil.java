/*
 * Static front for IamVerifyService's tenant lookups: the autowired setter stores the injected
 * service in a static field, and both static methods forward the tenant id to it, so they work
 * only once Spring has created this bean.
 */
package com.drarenor.metadatacache.util;

import com.drarenor.metadatacache.services.IamVerifyService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用於呼叫 {@link IamVerifyService} 中的方法 (GenericServiceUtil 模式，同 IntgInfoServiceUtil)。
 */
@Service
public class IamVerifyServiceUtil extends GenericServiceUtil<IamVerifyService> {

    private static IamVerifyService service;

    @Override
    @Autowired
    public void setService(IamVerifyService pService) {
        service = pService;
    }

    public static JsonNode getCurrentTenant(String pTenantId) throws Exception {
        return service.getCurrentTenant(pTenantId);
    }

    public static String getCurrentTenantVersion(String pTenantId) throws Exception {
        return service.getCurrentTenantVersion(pTenantId);
    }
}
