/*
 * Exposes the EOC service's lookups and its update as static methods, so code without injection
 * can call them. Spring creates this bean and calls the autowired setter, which stores the
 * injected EocInfoService in a static field. Each static method then forwards its arguments
 * unchanged and passes on whatever the service throws. The static methods can therefore be used
 * only after the Spring context has created this bean.
 */
package com.drarenor.metadatacache.util;

import com.drarenor.metadatacache.services.EocInfoService;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用於呼叫 {@link EocInfoService} 中的方法 (GenericServiceUtil 模式，同 IntgInfoServiceUtil)。
 */
@Service
public class EocInfoServiceUtil extends GenericServiceUtil<EocInfoService> {

    /**
     * Static so that the static delegates can reach the bean; it is set by setService, and a later
     * instance's setter would overwrite it.
     */
    private static EocInfoService service;

    @Override
    @Autowired
    public void setService(EocInfoService pService) {
        service = pService;
    }

    public static ObjectNode getEocInfoByTenantId(String pTenantId) throws Exception {
        return service.getEocInfoByTenantId(pTenantId);
    }

    public static ObjectNode getEocInfoByUserToken(String pToken) throws Exception {
        return service.getEocInfoByUserToken(pToken);
    }

    public static Map<String, String> getEocInfoV2MapByTenantId(String pTenantId) throws Exception {
        return service.getEocInfoV2MapByTenantId(pTenantId);
    }

    public static Map<String, String> getEocInfoV2MapByUserToken(String pToken) throws Exception {
        return service.getEocInfoV2MapByUserToken(pToken);
    }

    public static String getEnterPriseSid(String pToken) throws Exception {
        return service.getEnterPriseSid(pToken);
    }

    public static String getCompanySid(String pToken, String pCompanyId) throws Exception {
        return service.getCompanySid(pToken, pCompanyId);
    }

    public static void updateEocEntry(String pName, String pId, String pToken, int pLevel, int pAuthLevel, String pParentSid, long pSid) throws Exception {
        service.updateEocEntry(pName, pId, pToken, pLevel, pAuthLevel, pParentSid, pSid);
    }
}
