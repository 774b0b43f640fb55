/*
 * Answers a metadata lookup by api name. processData reads api_name and an optional api_version
 * from the validated request and loads the api. It then calls getApiMetadata to resolve one
 * version and its first metadata row, and createApiMetadataNode turns those records into the data
 * node. The data node is wrapped with the state code from the validation result and a description
 * in this.locale, and the response is returned as a map. An unknown api name, or a version without
 * metadata, ends the call with an exception instead of an answer.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.metadatacache.dao.ApiDao;
import com.drarenor.metadatacache.dao.ApiMetadataDao;
import com.drarenor.metadatacache.dao.ApiVersionDao;
import com.drarenor.metadatacache.enums.ApiTypeEnum;
import com.drarenor.metadatacache.exception.ApiMetadataNotFoundException;
import com.drarenor.metadatacache.exception.ApiNameNotExistException;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.Api;
import com.drarenor.metadatacache.model.ApiMetadata;
import com.drarenor.metadatacache.model.ApiVersion;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiMetadataGetByApiService extends AbstractApiService {

    @Autowired
    private ApiDao apiDao;

    @Autowired
    private ApiVersionDao apiVersionDao;

    @Autowired
    private ApiMetadataDao apiMetadataDao;

    public ApiMetadataGetByApiService() {
        // Sets the schema file name held by the base class, which pairs this service with its
        // request schema.
        this.jsonSchemaFileName = "api_metadata_get_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);

        // asText is called on the result of get directly, so a request without api_name raises a
        // NullPointerException here rather than a service exception.
        String tApiName = tRequestJsonNode.get("api_name").asText();
        String tApiVersion = null;
        // A missing api_version, or one that StringUtil.isEmptyOrSpace rejects, leaves tApiVersion
        // null, and getApiMetadata then picks the latest version.
        if ((tRequestJsonNode.get("api_version") != null) && (!StringUtil.isEmptyOrSpace(tRequestJsonNode.get("api_version").asText()))) {
            tApiVersion = tRequestJsonNode.get("api_version").asText();
        }

        //取api資料
        Api tApi = this.apiDao.getByName(tApiName);
        if (tApi == null) {
            throw new ApiNameNotExistException(this.getClass());
        }

        ApiMetadata tApiMetadata = getApiMetadata(tApi, tApiVersion);
        // The version record is loaded again by the metadata's version id, because getApiMetadata
        // returns only the metadata while the answer needs the version string and the idempotency
        // flag.
        ApiVersion apiVersion = this.apiVersionDao.get(tApiMetadata.getApiVersionId());

        ObjectNode tDataNode = createApiMetadataNode(tApiName, tApi, apiVersion, tApiMetadata);

        StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
        String tDescription = getDescriptionByLocale(tStateCode, this.locale);
        ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, tDataNode);

        return converJsonNodeToMap(tResponseJsonNode);
    }

    /**
     * Builds the answer's data: the api's fields, the version, its url and its metadata. ApiMetadataGetService
     * answers the same fields.
     */
    public ObjectNode createApiMetadataNode(String tApiName, Api tApi, ApiVersion apiVersion, ApiMetadata tApiMetadata) throws IOException {
        ObjectNode tDataNode = mapper.createObjectNode();
        tDataNode.put("api_name", tApiName);
        // package_name is written only inside the tenant_id check, so an api with a package name
        // but no tenant id answers with neither field.
        if (!StringUtil.isEmptyOrSpace(tApi.getTenantId())) {
            tDataNode.put("tenant_id", tApi.getTenantId());
            if (!StringUtil.isEmptyOrSpace(tApi.getPackageName())) {
                tDataNode.put("package_name", tApi.getPackageName());
            }
        }
        tDataNode.put("type", tApi.getInvokedType());
        tDataNode.put("category", tApi.getCategory());

        //description
        ObjectNode tDescriptionNode = mapper.createObjectNode();
        tDescriptionNode.put("zh_TW", tApi.getDescriptionZhTw());
        tDescriptionNode.put("zh_CN", tApi.getDescriptionZhCn());
        tDescriptionNode.put("en", tApi.getDescriptionEn());
        tDataNode.set("description", tDescriptionNode);

        //remark
        ObjectNode tRemarkNode = mapper.createObjectNode();
        tRemarkNode.put("zh_TW", tApi.getRemarkZhTw());
        tRemarkNode.put("zh_CN", tApi.getRemarkZhCn());
        tRemarkNode.put("en", tApi.getRemarkEn());
        tDataNode.set("remark", tRemarkNode);

        tDataNode.put("api_version", apiVersion.getVersion());
        // agile有存url
        if (tApi.getApi_type().equals(ApiTypeEnum.agile.toString()) && tApi.getUrl() != null) {
            tDataNode.put("url", tApi.getUrl());
        }
        if (tApi.getApi_type().equals(ApiTypeEnum.standard.toString())) {
            tDataNode.put("url", DWApplicationConfigUtils.getProperty("eaiUrl") + "/CROSS/RESTful");
        }

        // The stored metadata is JSON text that is parsed into a tree, so it nests as an object
        // rather than a quoted string; text that fails to parse throws IOException out of this
        // method.
        tDataNode.set("data_metadata", mapper.readTree(tApiMetadata.getMetadata()));
        tDataNode.put("idempotency", apiVersion.isIdempotency());
        return tDataNode;
    }

    private ApiMetadata getApiMetadata(Api pApi, String pApiVersion) throws ApiMetadataNotFoundException {
        ApiVersion tApiVersion;

        // A null version means "latest"; any other value must match a stored version of this api
        // exactly.
        if (pApiVersion == null) {
            //未帶version、取最新版本
            tApiVersion = this.apiVersionDao.getLatestVerByApiId(pApi.getId());
        } else {
            //取指定版本
            tApiVersion = this.apiVersionDao.getByApiIdAndVer(pApi.getId(), pApiVersion);
        }

        // An unknown version and a version with no metadata rows both end in the same
        // ApiMetadataNotFoundException. When several rows exist, only the first in the order the
        // DAO returns them is used.
        if (tApiVersion != null) {
            //取Metadata资料
            List<ApiMetadata> tApiMetadatas = this.apiMetadataDao.getByApiVersionId(tApiVersion.getId());
            if (tApiMetadatas != null && !tApiMetadatas.isEmpty()) {
                return tApiMetadatas.get(0);
            }
        }

        throw new ApiMetadataNotFoundException(this.getClass());
    }
}
