/*
 * Answers a tenant EAI lookup. It reads the tenant id from the validated request JSON and fetches
 * that tenant's EAI mapping rows through the DAO. It returns the tenant id together with the first
 * mapping's uid, or an empty string when the tenant has no mapping. The constructor only chooses
 * the schema file name held by the base class, and processData builds the data node that goes into
 * the inherited response envelope.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.EaiTenantMappingDao;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EaiTenantMapping;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 租戶EAI資訊查詢：租戶對應的 eai_uid (無對應時為空字串)。
 */
@Service
public class TenantEaiInfoGetService extends AbstractApiService {

    /**
     * Only fetch is used, filtered by the tenant condition key.
     */
    @Autowired
    private EaiTenantMappingDao eaiTenantMappingDao;

    public TenantEaiInfoGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.TENANT_EAI_INFO_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        // get returns null for a missing field, so a request without the tenant id field fails
        // here with a NullPointerException.
        String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();

        Map<String, String> tCondition = new HashMap<>();
        tCondition.put(MdcConstant.TENANT, tTenantId);
        List<EaiTenantMapping> tEaiTenantMappings = eaiTenantMappingDao.fetch(tCondition);

        ObjectNode tDataNode = mapper.createObjectNode();
        tDataNode.put(MdcConstant.TENANT_ID, tTenantId);
        // Only the first row is used when several mappings exist; with zero rows the uid is ""
        // rather than null, so the field is always present.
        tDataNode.put(MdcConstant.EAI_UID, tEaiTenantMappings.isEmpty() ? "" : tEaiTenantMappings.get(0).getEaUid());

        // The response code and description follow the validator's state instead of a fixed
        // success code.
        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), tDataNode));
    }
}
