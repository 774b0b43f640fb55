/*
 * Fetches a service's product configuration from the knowledge-graph service for one tenant,
 * logging in through IAM for a tenant token on each call.
 */
package com.drarenor.metadatacache.services;

import com.drarenor.app.module.DWModulePropertiesUtils;
import com.drarenor.metadatacache.bo.KgServiceProductConfigDto;
import com.drarenor.metadatacache.constant.InterfaceConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.exception.BaseException;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 知識圖譜：一個服務 (api) 在租戶配置與系統配置中指定的產品。
 */
@Service
public class MdcKgService {

    /**
     * Read once when the bean is constructed, so the module property must be loaded by then.
     */
    private final String kgUrl = DWModulePropertiesUtils.getProperty("processor", "mdc", "kgUrl");

    @Autowired
    private IamVerifyService iamVerifyService;

    public KgServiceProductConfigDto getServiceProductConfig(String pTenantId, String pServiceName) throws BaseException {
        // Both query values are URL-encoded.
        String tUrl = kgUrl + InterfaceConstant.KG_GET_SERVICE_CONFIG_URL + "?tenantId=" + PlatformHttp.encode(pTenantId)
                + "&serviceName=" + PlatformHttp.encode(pServiceName);
        JsonNode tData = PlatformHttp.send("GET", tUrl, null, MdcConstant.TOKEN, iamVerifyService.getTenantToken(pTenantId)).path(MdcConstant.DATA);
        // A data node that is not a JSON object, including a missing one, yields null instead of a
        // DTO.
        return tData.isObject() ? PlatformHttp.MAPPER.convertValue(tData, KgServiceProductConfigDto.class) : null;
    }
}
