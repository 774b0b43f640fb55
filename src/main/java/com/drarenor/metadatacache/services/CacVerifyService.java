/*
 * Asks the CAC host which modules a tenant has enabled, sending the caller's user token, and
 * flattens the answer into a list of module codes.
 */
package com.drarenor.metadatacache.services;

import com.drarenor.metadatacache.MdcApplicationParameter;
import com.drarenor.metadatacache.constant.InterfaceConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * CAC：租戶已啟用 (已授權) 的系統模組代碼。
 */
@Service
public class CacVerifyService {

    public List<String> getEnabledModules(String pTenantId, String pUserToken) {
        // The tenant id is URL-encoded into the authorization path.
        JsonNode tAnswer = PlatformHttp.send("GET", MdcApplicationParameter._CAC_HOST + String.format(InterfaceConstant.AUTHORIZATION_TENANT, PlatformHttp.encode(pTenantId)),
                null, MdcConstant.TOKEN, pUserToken);
        List<String> tModules = new ArrayList<>();
        // A missing data or enabledModules node gives an empty list rather than an error.
        tAnswer.path(MdcConstant.DATA).path("enabledModules").forEach(tModule -> tModules.add(tModule.asText()));
        return tModules;
    }
}
