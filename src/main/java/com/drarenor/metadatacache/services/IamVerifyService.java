/*
 * Talks to IAM for a tenant that has no user token. getTenantToken logs in internally by tenant
 * id, and the other two methods use that token to read tenant details, so every call performs its
 * own login.
 */
package com.drarenor.metadatacache.services;

import com.drarenor.metadatacache.MdcApplicationParameter;
import com.drarenor.metadatacache.constant.InterfaceConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.exception.TokenNotRetrievedException;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.stereotype.Service;

/**
 * IAM：租戶內部登入取得租戶 token (供沒有使用者 token 的呼叫使用)、租戶資訊與租戶當前版本。
 */
@Service
public class IamVerifyService {

    public String getTenantToken(String pTenantId) throws TokenNotRetrievedException {
        JsonNode tAnswer = PlatformHttp.send("POST", MdcApplicationParameter._IAM_HOST + InterfaceConstant.IAM_LOGIN_INTERNAL,
                PlatformHttp.MAPPER.createObjectNode().put(MdcConstant.TENANTID, pTenantId));
        String tToken = tAnswer.path(MdcConstant.DATA).path(MdcConstant.TOKEN).asText();
        // A missing data.token gives an empty string, which is turned into
        // TokenNotRetrievedException.
        if (tToken.isEmpty()) {
            throw new TokenNotRetrievedException("tenant " + pTenantId, this.getClass());
        }
        return tToken;
    }

    public JsonNode getCurrentTenant(String pTenantId) throws Exception {
        // Returns only the data node; missing data yields a missing node, not null.
        return PlatformHttp.send("GET", MdcApplicationParameter._IAM_HOST + InterfaceConstant.GET_TENANT_CURRENT, null,
                MdcConstant.TOKEN, this.getTenantToken(pTenantId)).path(MdcConstant.DATA);
    }

    public String getCurrentTenantVersion(String pTenantId) throws Exception {
        JsonNode tAnswer = PlatformHttp.send("GET", MdcApplicationParameter._IAM_HOST + InterfaceConstant.GET_CURRENT_SIMPLE, null,
                MdcConstant.TOKEN, this.getTenantToken(pTenantId));
        // Returns null, not an empty string, when data.version is absent or JSON null.
        return tAnswer.path(MdcConstant.DATA).path(MdcConstant.VERSION).asText(null);
    }
}
