/*
 * Lists the app versions recorded for a tenant, optionally narrowed to one app_id, and names each
 * app after a product looked up by its app id. An empty result ends the request with
 * AppVerNotFoundException instead of returning an empty array. The data node echoes tenant_id and
 * holds one entry per stored row, with app id, product name and version.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.AppSupportVersionDao;
import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.exception.AppVerNotFoundException;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.AppSupportVersion;
import com.drarenor.metadatacache.model.Product;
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

/**
 * 企業被支持產品版本清單(適用於智慧化決策、報工)：租戶各 appid 的版本及其產品名稱；查無時回 207。
 */
@Service
public class AppSupportVersionGetService extends AbstractApiService {

    @Autowired
    private AppSupportVersionDao appSupportVersionDao;

    @Autowired
    private ProductDao productDao;

    public AppSupportVersionGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.APP_SUPPORT_VERSION_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();

        Map<String, String> tConditions = new HashMap<>();
        tConditions.put(MdcConstant.TENANT_ID, tTenantId);
        // app_id becomes a condition only when the field is present; a present but empty value is
        // still added as its text.
        if (tRequestJsonNode.get(MdcConstant.APP_ID) != null) {
            tConditions.put(MdcConstant.APP_ID, tRequestJsonNode.get(MdcConstant.APP_ID).asText());
        }
        // Rows keep the order in which the DAO returns them.
        List<AppSupportVersion> tAppSupportVersionList = appSupportVersionDao.fetch(tConditions);
        if (tAppSupportVersionList.isEmpty()) {
            throw new AppVerNotFoundException(this.getClass());
        }

        ArrayNode tVersionAryNode = mapper.createArrayNode();
        // One productDao.queryByAppId call is made per row, so the number of product queries
        // equals the number of rows returned.
        for (AppSupportVersion tAppSupportVersion : tAppSupportVersionList) {
            ObjectNode tAppVerNode = tVersionAryNode.addObject();
            tAppVerNode.put(MdcConstant.APP_ID, tAppSupportVersion.getAppId());
            List<Product> tProducts = productDao.queryByAppId(tAppSupportVersion.getAppId());
            // When several products share the app id, only the first one returned is used; no
            // product gives an empty name.
            tAppVerNode.put(MdcConstant.PRODUCT_NAME, tProducts.isEmpty() ? "" : tProducts.get(0).getName());
            tAppVerNode.put(MdcConstant.VERSION, tAppSupportVersion.getAppVersion());
        }
        ObjectNode tDataNode = mapper.createObjectNode();
        // tenant_id is echoed from the request, not taken from the stored rows.
        tDataNode.put(MdcConstant.TENANT_ID, tTenantId);
        tDataNode.set(MdcConstant.APP_VER, tVersionAryNode);

        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), tDataNode));
    }
}
