/*
 * Asks the integration gateway for a tenant product's organisation data, posting the identifiers
 * under std_data.parameter and authenticating with a tenant token from IAM.
 */
package com.drarenor.metadatacache.services;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 經整合 URL (eaiUrl + /CROSS/RESTful) 取得租戶產品 (ERP) 的組織：org_type_company (含 org_type_site) 與 org_type_region。
 */
@Service
public class IntgInfoService {

    private static final String CROSS_RESTFUL = "/CROSS/RESTful";

    @Autowired
    private IamVerifyService iamVerifyService;

    public JsonNode getIntgInfo(String pEntId, String pTenantId, String pProdName, String pUid) throws Exception {
        ObjectNode tBody = PlatformHttp.MAPPER.createObjectNode();
        tBody.putObject(MdcConstant.STD_DATA).putObject(MdcConstant.PARAMETER).put(MdcConstant.ENT_ID, pEntId)
                .put(MdcConstant.TENANT_ID, pTenantId).put(MdcConstant.PROD_NAME, pProdName).put(MdcConstant.UID, pUid);
        // eaiUrl is read from configuration on every call, and the tenant token travels in the
        // DIGI_MIDDLEWARE_AUTH_USER header rather than the usual token header.
        JsonNode tAnswer = PlatformHttp.send("POST", DWApplicationConfigUtils.getProperty("eaiUrl") + CROSS_RESTFUL, tBody,
                MdcConstant.DIGI_MIDDLEWARE_AUTH_USER, iamVerifyService.getTenantToken(pTenantId));
        // The reply mirrors the request envelope; a missing envelope yields a missing node.
        return tAnswer.path(MdcConstant.STD_DATA).path(MdcConstant.PARAMETER);
    }
}
