/*
 * Searches the standard word dictionary through AssetIndustryWordDictionaryDao by up to three
 * optional conditions: standard word number, standard word name and industry term. getCondition
 * turns each condition into a string or null. Each returned IndustryWordResponse then becomes one
 * object of eight fields under data.asset_data. An empty result yields an empty array with the
 * normal state code.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.AssetConstant;
import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.AssetIndustryWordDictionaryDao;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.IndustryWordResponse;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 資產管理：依標準詞根編號、名稱或行業術語查詢標準詞根及其行業術語。 */
@Service
public class AssetIndustryVocabularyListGetService extends AbstractApiService {

    @Autowired
    private AssetIndustryWordDictionaryDao assetIndustryWordDictionaryDao;

    public AssetIndustryVocabularyListGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.ASSET_INDUSTRY_VOCABULARY_LIST_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);

        ArrayNode tAssetDataAryNode = mapper.createArrayNode();
        // The three conditions are passed by position as number, name and term, so their order
        // must match the parameters of queryByInfo.
        for (IndustryWordResponse tWord : assetIndustryWordDictionaryDao.queryByInfo(getCondition(tRequestJsonNode, AssetConstant.STANDARD_WORD_NO),
                getCondition(tRequestJsonNode, AssetConstant.STANDARD_WORD_NAME), getCondition(tRequestJsonNode, AssetConstant.INDUSTRY_TERM))) {
            ObjectNode tWordNode = tAssetDataAryNode.addObject();
            // Fields are copied as returned, and a null value writes a JSON null instead of
            // dropping the key.
            tWordNode.put(MdcConstant.DATA_NAME, tWord.getDataName());
            tWordNode.put(MdcConstant.DESCRIPTION_ZH_CN, tWord.getDescriptionZhCn());
            tWordNode.put(MdcConstant.INDUSTRY_NO, tWord.getIndustryNo());
            tWordNode.put(MdcConstant.INDUSTRY_NAME, tWord.getIndustryName());
            tWordNode.put(MdcConstant.INDUSTRY_TERM_ZH_CN, tWord.getIndustryTermZhCn());
            tWordNode.put(MdcConstant.DATA_TYPE, tWord.getDataType());
            tWordNode.put(MdcConstant.SIZE, tWord.getSize());
            tWordNode.put(MdcConstant.FIELD_PRECISION, tWord.getFieldPrecision());
        }
        ObjectNode tDataNode = mapper.createObjectNode();
        tDataNode.set(MdcConstant.ASSET_DATA, tAssetDataAryNode);

        StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), tDataNode));
    }

    //未給或空白的條件不參與查詢
    private String getCondition(JsonNode pRequestJsonNode, String pKey) {
        // asText on a number gives its digits, so 12 becomes "12". On an object or array it gives
        // an empty string, so such a value counts as not given.
        JsonNode tNode = pRequestJsonNode.get(pKey);
        // A value that is not blank is returned as its raw text, without trimming.
        return tNode == null || StringUtil.isEmptyOrSpace(tNode.asText()) ? null : tNode.asText();
    }
}
