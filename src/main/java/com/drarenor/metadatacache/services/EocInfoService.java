/*
 * Wraps the EOC organisation endpoints. Each operation has a user-token form. The tenant-id forms
 * first log in through IamVerifyService to get a tenant token and then delegate, so each call
 * costs an extra IAM request. Responses are read with path(), so absent nodes give empty results
 * unless a method checks for them explicitly.
 */
package com.drarenor.metadatacache.services;

import com.drarenor.http.client.exception.DWHttpFailedException;
import com.drarenor.metadatacache.MdcApplicationParameter;
import com.drarenor.metadatacache.constant.InterfaceConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.exception.EocCompanyInfoRetrievedException;
import com.drarenor.metadatacache.exception.EocEnterpriseInfoRetrievedException;
import com.drarenor.metadatacache.exception.EocFailedException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * EOC：租戶的組織 (集團、公司、工廠、區域)、V2 營運單元的 id/名稱對應、sid 查詢與新增/更新公司或工廠。
 */
@Service
public class EocInfoService {

    @Autowired
    private IamVerifyService iamVerifyService;

    public ObjectNode getEocInfoByTenantId(String pTenantId) throws Exception {
        // No token is cached; each call performs a fresh internal login.
        return this.getEocInfoByUserToken(iamVerifyService.getTenantToken(pTenantId));
    }

    public ObjectNode getEocInfoByUserToken(String pToken) {
        // The response is returned whole, and the cast assumes its root is a JSON object.
        return (ObjectNode) PlatformHttp.send("GET", MdcApplicationParameter._EOC_HOST + InterfaceConstant.EOC_CORP_ALL, null, MdcConstant.TOKEN, pToken);
    }

    public Map<String, String> getEocInfoV2MapByTenantId(String pTenantId) throws Exception {
        return this.getEocInfoV2MapByUserToken(iamVerifyService.getTenantToken(pTenantId));
    }

    public Map<String, String> getEocInfoV2MapByUserToken(String pToken) {
        // The v2 endpoint is called with POST and an empty JSON object as the body.
        JsonNode tAnswer = PlatformHttp.send("POST", MdcApplicationParameter._EOC_HOST + InterfaceConstant.EOC_V2_CORP_ALL,
                PlatformHttp.MAPPER.createObjectNode(), MdcConstant.TOKEN, pToken);
        Map<String, String> tIdNameMap = new HashMap<>();
        for (JsonNode tUnit : tAnswer.path(MdcConstant.DATA).path(MdcConstant.LIST)) {
            // A unit missing its id or name maps from or to an empty string, and a repeated id
            // keeps the last name.
            tIdNameMap.put(tUnit.path(MdcConstant.ID).asText(), tUnit.path(MdcConstant.NAME).asText());
        }
        return tIdNameMap;
    }

    public String getEnterPriseSid(String pToken) throws EocEnterpriseInfoRetrievedException {
        JsonNode tSid = PlatformHttp.send("GET", MdcApplicationParameter._EOC_HOST + InterfaceConstant.GET_ENTERPRISE_INFO, null, MdcConstant.TOKEN, pToken)
                .path(MdcConstant.DATA).path(MdcConstant.SID);
        // An absent sid, or one that is an object or array, is treated as a lookup failure instead
        // of returning an empty string.
        if (!tSid.isValueNode()) {
            throw new EocEnterpriseInfoRetrievedException(this.getClass());
        }
        return tSid.asText();
    }

    public String getCompanySid(String pToken, String pCompanyId) throws EocCompanyInfoRetrievedException {
        // The company id is URL-encoded into the id query parameter.
        JsonNode tSid = PlatformHttp.send("GET", MdcApplicationParameter._EOC_HOST + InterfaceConstant.GET_COMPANY_INFO + "?id=" + PlatformHttp.encode(pCompanyId),
                null, MdcConstant.TOKEN, pToken).path(MdcConstant.DATA).path(MdcConstant.SID);
        if (!tSid.isValueNode()) {
            throw new EocCompanyInfoRetrievedException(pCompanyId, this.getClass());
        }
        return tSid.asText();
    }

    /**
     * 新增 (pSid 為 0) 或更新一筆 EOC 公司 (level 2，上層為集團 sid) 或工廠 (level 3，上層為公司 sid)。
     */
    public void updateEocEntry(String pName, String pId, String pToken, int pLevel, int pAuthLevel, String pParentSid, long pSid) throws EocFailedException {
        // pSid is sent as a number and pParentSid as a string; the levels are passed through
        // unchecked.
        ObjectNode tBody = PlatformHttp.MAPPER.createObjectNode().put(MdcConstant.SID, pSid).put(MdcConstant.ID, pId).put(MdcConstant.NAME, pName)
                .put("level", pLevel).put("authLevel", pAuthLevel).put("parentSid", pParentSid);
        try {
            PlatformHttp.send("POST", MdcApplicationParameter._EOC_HOST + InterfaceConstant.UPDATE_EOC_ENTRY, tBody, MdcConstant.TOKEN, pToken);
        } catch (DWHttpFailedException e) {
            throw new EocFailedException(e.getMessage(), e, this.getClass());
        }
    }
}
