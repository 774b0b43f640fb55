/*
 * Lists app versions for a tenant. processData builds a condition map from tenant_id and an
 * optional appid, fetches the matching AppSupportVersion records and turns each into an
 * appid/version pair under app_ver. The answer carries the state code from validation and a
 * description in this.locale, and is returned as a map. A null or empty fetch result throws
 * AppVerNotFoundException instead of answering an empty list.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.dao.AppSupportVersionDao;
import com.drarenor.metadatacache.exception.AppVerNotFoundException;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.AppSupportVersion;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppSupportListGetService extends AbstractApiService {

    @Autowired
    private AppSupportVersionDao appSupportVersionDao;

    public AppSupportListGetService() {
        this.jsonSchemaFileName = "app_support_List_get_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);

        String tTenantId = tRequestJsonNode.get("tenant_id").asText();
        String tAppId = null;
        // appid is optional. When it is absent it is left out of the conditions, so the fetch is
        // limited by tenant alone. Unlike api_version in the metadata lookup, a present but blank
        // appid is still used as a condition.
        if (tRequestJsonNode.get("appid") != null) {
            tAppId = tRequestJsonNode.get("appid").asText();
        }

        Map<String, String> tConditions = new HashMap<String, String>();
        tConditions.put("tenant_id", tTenantId);
        if (tAppId != null) {
            tConditions.put("appid", tAppId);
        }

        List<AppSupportVersion> tAppSupportVersionList = this.appSupportVersionDao.fetch(tConditions);
        if (tAppSupportVersionList != null && !tAppSupportVersionList.isEmpty()) {
            // Set data
            ObjectNode tDataNode = mapper.createObjectNode();
            tDataNode.put("tenant_id", tTenantId);

            ArrayNode tVersionAryNode = mapper.createArrayNode();
            for (AppSupportVersion tAppSupportVersion : tAppSupportVersionList) {
                ObjectNode tAppVerNode = mapper.createObjectNode();
                // Both values are trimmed before output, e.g. a stored appid "app01  " answers
                // "app01".
                tAppVerNode.put("appid", tAppSupportVersion.getAppId().trim());
                tAppVerNode.put("version", tAppSupportVersion.getAppVersion().trim());
                tVersionAryNode.add(tAppVerNode);
            }

            tDataNode.set("app_ver", tVersionAryNode);

            StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
            String tDescription = getDescriptionByLocale(tStateCode, this.locale);
            ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, tDataNode);

            return converJsonNodeToMap(tResponseJsonNode);
        }

        // Reached only when fetch returned null or an empty list.
        throw new AppVerNotFoundException(this.getClass());
    }
}
