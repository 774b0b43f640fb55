/*
 * Returns global parameters as a list of name, value and description maps: all of them, or those
 * matching the request's name. The result is read from the cache under global_param_cachemap or
 * global_param_cachemap:name. On a miss it is built from GlobalParamsDao, stored with setSync and
 * then returned.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.GlobalParamsDao;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.GlobalParam;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 全域參數查詢：依名稱 (未給時為全部) 的參數清單，經 global_param_cachemap[:名稱] 快取。
 */
@Service
public class GlobalParamsGetService extends AbstractApiService {

    @Autowired
    private GlobalParamsDao globalParamsDao;

    public GlobalParamsGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.GLOBAL_PARAMS_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        Map<String, String> tCondition = new HashMap<>();
        // Example: the name timeout gives the key global_param_cachemap:timeout and a name
        // condition. No name gives the bare code and an empty condition, which fetches every
        // parameter.
        String tKey = CacheMapTypeEnum.global_param_cachemap.getCode();
        if (tRequestJsonNode.get(MdcConstant.NAME) != null) {
            tCondition.put(MdcConstant.NAME, tRequestJsonNode.get(MdcConstant.NAME).asText());
            tKey = tKey + ":" + tRequestJsonNode.get(MdcConstant.NAME).asText();
        }

        Object tParams = cacheService.get(tKey);
        // An empty result is still a non-null list, so it is cached too, and later requests for
        // that key skip the database until the key is removed.
        if (tParams == null) {
            List<Map<String, Object>> tParamList = new ArrayList<>();
            for (GlobalParam tGlobalParam : globalParamsDao.fetch(tCondition)) {
                // LinkedHashMap keeps the fields in name, value, description order in the output.
                Map<String, Object> tParam = new LinkedHashMap<>();
                tParam.put(MdcConstant.NAME, tGlobalParam.getName());
                tParam.put(MdcConstant.VALUE, tGlobalParam.getValue());
                tParam.put(MdcConstant.DESCRIPTION, tGlobalParam.getDescription());
                tParamList.add(tParam);
            }
            cacheService.setSync(tKey, tParamList);
            tParams = tParamList;
        }

        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), mapper.valueToTree(tParams)));
    }
}
