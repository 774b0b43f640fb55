/*
 * Registers the assets sent in one request; the source, owner product and type apply to every item
 * in data, and each item is saved by register. An existing asset property with the same source,
 * product, type and code is replaced, keeping its original creation info. Business data models and
 * query projects also get a detail row matched by code. Last, a search document is written to
 * Elasticsearch. The response has only the validation state's code and localized description.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.metadatacache.constant.AssetConstant;
import com.drarenor.metadatacache.dao.AssetDataModelDao;
import com.drarenor.metadatacache.dao.AssetDataQueryDao;
import com.drarenor.metadatacache.dao.AssetPropertyDao;
import com.drarenor.metadatacache.enums.PropertyTypeEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.AssetDataModel;
import com.drarenor.metadatacache.model.AssetDataQuery;
import com.drarenor.metadatacache.model.AssetProperty;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.services.ElasticsearchService;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 資產註冊: 依來源、所屬產品、類型與代碼覆蓋保存資產(業務數據模型/查詢方案另存明細), 並寫入Elasticsearch供AssetList/Get查詢
 */
@Service
public class AssetRegisterService extends AbstractApiService {

    @Autowired
    private AssetPropertyDao assetPropertyDao;

    @Autowired
    private AssetDataModelDao assetDataModelDao;

    @Autowired
    private AssetDataQueryDao assetDataQueryDao;

    @Autowired
    private ElasticsearchService elasticsearchService;

    public AssetRegisterService() {
        this.jsonSchemaFileName = "asset_register_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        // userId is read from the header map as an Object and turned into a String only when
        // present; otherwise records are saved with a null user.
        Object tUserId = DWServiceContext.getContext().getRequestHeader().get("userId");
        String tSource = tRequestJsonNode.get(AssetConstant.PROPERTY_SOURCE).asText();
        String tOwnerProduct = tRequestJsonNode.get(AssetConstant.OWNER_PRODUCT).asText();
        // PropertyTypeEnum.valueOf needs the exact constant name and throws
        // IllegalArgumentException for any other text, before any item is registered.
        PropertyTypeEnum tType = PropertyTypeEnum.valueOf(tRequestJsonNode.get(AssetConstant.PROPERTY_TYPE).asText());
        for (JsonNode tAsset : tRequestJsonNode.get(AssetConstant.DATA)) {
            register(tSource, tOwnerProduct, tType, tAsset, null == tUserId ? null : tUserId.toString());
        }
        StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
        String tDescription = getDescriptionByLocale(tStateCode, locale);
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), tDescription, null));
    }

    private void register(String pSource, String pOwnerProduct, PropertyTypeEnum pType, JsonNode pAsset, String pUserId) throws Exception {
        String tCode = pAsset.get(AssetConstant.CODE).asText();
        String tName = pAsset.get(AssetConstant.NAME).asText();
        JsonNode tContent = pAsset.get(AssetConstant.PROPERTY_CONTENT);
        // property_comment is optional; a missing or JSON null value gives a null comment.
        String tComment = pAsset.hasNonNull(AssetConstant.PROPERTY_COMMENT) ? pAsset.get(AssetConstant.PROPERTY_COMMENT).asText() : null;
        LocalDateTime tNow = LocalDateTime.now();

        // 同一來源、產品、類型與代碼的資產先刪後存, 保留原建立資訊
        Map<String, String> tInfo = new HashMap<>();
        tInfo.put(AssetConstant.PROPERTY_SOURCE, pSource);
        tInfo.put(AssetConstant.OWNER_PRODUCT, pOwnerProduct);
        tInfo.put(AssetConstant.PROPERTY_TYPE, pType.name());
        tInfo.put(AssetConstant.CODE, tCode);
        // All matching rows are deleted, but only the first row's create date and creator are
        // carried over. With no match, the new row keeps the current time and user.
        List<AssetProperty> tExisting = assetPropertyDao.getAssetPropertyByInfo(tInfo);
        AssetProperty tProperty = new AssetProperty();
        tProperty.setCreateDate(tNow);
        tProperty.setCreateBy(pUserId);
        if (CollectionUtils.isNotEmpty(tExisting)) {
            tProperty.setCreateDate(tExisting.get(0).getCreateDate());
            tProperty.setCreateBy(tExisting.get(0).getCreateBy());
            assetPropertyDao.deleteByInfo(tInfo);
        }
        tProperty.setPropertySource(pSource);
        tProperty.setOwnerProduct(pOwnerProduct);
        tProperty.setPropertyType(pType.name());
        tProperty.setCode(tCode);
        tProperty.setName(tName);
        // content is stored as its JSON text, while the same node itself, not its text, goes into
        // the search document.
        tProperty.setContent(tContent.toString());
        tProperty.setPropertyComment(tComment);
        tProperty.setModifiedDate(tNow);
        tProperty.setModifiedBy(pUserId);
        assetPropertyDao.save(tProperty);

        if (pType == PropertyTypeEnum.BusinessDataModel) {
            AssetDataModel tProbe = new AssetDataModel();
            tProbe.setCode(tCode);
            // The model detail row is matched by code only, not by source or product, so the same
            // code sent from another source updates the same row.
            List<AssetDataModel> tModels = assetDataModelDao.findByExample(tProbe);
            AssetDataModel tModel = CollectionUtils.isEmpty(tModels) ? newModel(tNow, pUserId) : tModels.get(0);
            tModel.setCode(tCode);
            tModel.setName(tName);
            // Missing tables or links are stored as null.
            tModel.setTables(jsonText(tContent.get(AssetConstant.TABLES)));
            tModel.setLinks(jsonText(tContent.get(AssetConstant.LINKS)));
            tModel.setModifiedDate(tNow);
            tModel.setModifiedBy(pUserId);
            assetDataModelDao.save(tModel);
        } else if (pType == PropertyTypeEnum.QueryProject) {
            Map<String, String> tCondition = new HashMap<>();
            tCondition.put(AssetConstant.CODE, tCode);
            List<AssetDataQuery> tQueries = assetDataQueryDao.fetch(tCondition);
            // As with models, the first query row with this code is updated, or a new one is
            // created with the current time and user.
            AssetDataQuery tQuery = CollectionUtils.isEmpty(tQueries) ? newQuery(tNow, pUserId) : tQueries.get(0);
            tQuery.setCode(tCode);
            tQuery.setName(tName);
            tQuery.setModelId(tContent.hasNonNull(AssetConstant.MODEL_ID) ? tContent.get(AssetConstant.MODEL_ID).asText() : null);
            tQuery.setPlayground(jsonText(tContent.get(AssetConstant.PLAY_GROUND)));
            tQuery.setModifiedDate(tNow);
            tQuery.setModifiedBy(pUserId);
            assetDataQueryDao.save(tQuery);
        }

        // The search document id joins source, product, type and code with colons. For example,
        // source s1, product p1, type QueryProject and code Q01 give s1:p1:QueryProject:Q01, so
        // the same four values always give the same id.
        ObjectNode tDoc = mapper.createObjectNode();
        tDoc.put(AssetConstant.PROPERTY_SOURCE, pSource);
        tDoc.put(AssetConstant.OWNER_PRODUCT, pOwnerProduct);
        tDoc.put(AssetConstant.PROPERTY_TYPE, pType.name());
        tDoc.put(AssetConstant.CODE, tCode);
        tDoc.put(AssetConstant.NAME, tName);
        tDoc.set(AssetConstant.CONTENT, tContent);
        tDoc.put(AssetConstant.PROPERTY_COMMENT, tComment);
        elasticsearchService.saveAssetDataDoc(pSource + ":" + pOwnerProduct + ":" + pType.name() + ":" + tCode, tDoc);
    }

    /**
     * Starts a detail row for a code seen for the first time. Only the creation fields are set
     * here; the caller fills in the rest.
     */
    private AssetDataModel newModel(LocalDateTime pNow, String pUserId) {
        AssetDataModel tModel = new AssetDataModel();
        tModel.setCreateDate(pNow);
        tModel.setCreateBy(pUserId);
        return tModel;
    }

    private AssetDataQuery newQuery(LocalDateTime pNow, String pUserId) {
        AssetDataQuery tQuery = new AssetDataQuery();
        tQuery.setCreateDate(pNow);
        tQuery.setCreateBy(pUserId);
        return tQuery;
    }

    /**
     * Returns the node's JSON text, or null for a missing node. A JSON null node gives the text
     * null rather than a Java null, and an empty array gives [].
     */
    private String jsonText(JsonNode pNode) {
        return null == pNode ? null : pNode.toString();
    }
}
