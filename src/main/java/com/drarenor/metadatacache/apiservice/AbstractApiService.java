/*
 * Base class for API services built on a fixed request pipeline: execute reads the locale header,
 * checks an app token when the concrete class carries @AppTokenVerify, validates the message
 * against the JSON schema named by jsonSchemaFileName, and passes the result to the subclass's
 * processData. Errors are turned into a response map holding a state code from StateCodeDao and a
 * description in the request's language. HTTP failures are rethrown instead. Shared helpers build
 * responses with the same "execution" layout and add errorCode fields when the code appears in
 * ErrorCodeEnum. Further helpers build queue messages, resolve a parent API name and pick the
 * highest version.
 */
package com.drarenor.metadatacache.apiservice;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.service.DWServiceChainContext;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.http.client.exception.DWHttpFailedException;
import com.drarenor.metadatacache.annotate.AppTokenVerify;
import com.drarenor.metadatacache.dao.ApiRelationDao;
import com.drarenor.metadatacache.dao.StateCodeDao;
import com.drarenor.metadatacache.enums.ErrorCodeEnum;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.exception.TokenNotRetrievedException;
import com.drarenor.metadatacache.model.ApiRelation;
import com.drarenor.metadatacache.model.ApiVersion;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.services.MdcCacheService;
import com.drarenor.metadatacache.util.DateUtil;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.JsonSchemaValidator;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractApiService {
    /**
     * getClass() makes each log line carry the concrete subclass name.
     */
    protected final Log log = LogFactory.getLog(getClass());
    /**
     * The success state is built in code once per class load rather than read from StateCodeDao.
     */
    protected static final StateCode SUCCESS_STATE = createSuccessStateCode();
    final JsonSchemaValidator jsonSchemaValidator = new JsonSchemaValidator();
    ObjectMapper mapper = new ObjectMapper();

    /**
     * Subclasses set this schema name, and the default validate passes it to JsonSchemaValidator.
     */
    protected String jsonSchemaFileName;
    /**
     * Per-call state that execute overwrites at the start of each request.
     */
    protected String requestMsg;
    protected String locale = StringUtils.EMPTY;

    @Autowired
    protected MdcCacheService cacheService;
    @Autowired
    private StateCodeDao stateCodeDao;
    @Autowired
    protected ApiRelationDao apiRelationDao;

    // One request at a time per service: requestMsg and locale are fields of this shared instance.
    public synchronized Map<String, Object> execute(String pRequestMsg) throws Exception {
        StringBuilder tDescription = new StringBuilder();
        ValidatorResult tValidatorResult;
        StateCode tStateCode;
        requestMsg = pRequestMsg;
        locale = StringUtils.EMPTY;
        // A missing "locale" header leaves locale empty, which getDescriptionByLocale maps to the
        // zh_CN text. For example, "en_US" selects the English description instead.
        if (DWServiceContext.getContext().getRequestHeader().get("locale") != null){
            locale = DWServiceContext.getContext().getRequestHeader().get("locale").toString();
        }
        try {
            //获取注解，如果指定注解则进行操作
            for (Annotation annotation : this.getClass().getAnnotations()) {
                // getAnnotations on the concrete class only sees @AppTokenVerify if it is declared
                // there, because the annotation is not @Inherited, so marking a superclass has no
                // effect.
                if (AppTokenVerify.class.isAssignableFrom(annotation.annotationType())){
                    Object appToken = DWServiceContext.getContext().getRequestHeader().get("digi-middleware-auth-app");
                    log.info("appToken present: " + (null != appToken));
                    // A missing token is thrown inside the try, so it ends in one of the catch
                    // blocks below instead of escaping directly.
                    if (null == appToken)
                        throw new TokenNotRetrievedException("app_token鉴权失败", this.getClass());
                    DecodedJWT jwt;
                    try {
                        // The token must verify with HMAC-SHA256 under the "app.token.secret"
                        // config value. auth0's verify also rejects expired tokens. Any
                        // verification failure is reported with the same message as a missing
                        // token.
                        jwt = JWT.require(Algorithm.HMAC256(DWApplicationConfigUtils.getProperty("app.token.secret"))).build().verify(appToken.toString());
                    } catch (JWTVerificationException e) {
                        throw new TokenNotRetrievedException("app_token鉴权失败", this.getClass());
                    }
                    // asString returns null when the "id" claim is absent or not a string, so
                    // isBlank rejects that case together with empty ids.
                    String appId = jwt.getClaim("id").asString();
                    if (StringUtils.isBlank(appId))
                        throw new TokenNotRetrievedException("app_token鉴权失败", this.getClass());
                }
            }
            tValidatorResult = validate(pRequestMsg);
            // On success, the subclass's map is returned unchanged, so processData alone decides
            // the success response shape.
            return processData(tValidatorResult);
        } catch (DWHttpFailedException e) {
            String exceptionEntity = e.getEntity(String.class);
            log.error("exceptionEntity = " + exceptionEntity + ";requestMsg = " + pRequestMsg, e);
            throw new Exception(exceptionEntity);
        } catch (BaseException e) {
            log.error(e.getMessage() + ";requestMsg = " + pRequestMsg, e);
            // The state code comes from the exception's enum code. Its localized text is followed
            // by the exception message, for example "X" and "bad field" give "X：bad field".
            tStateCode = getStateCode(e.getStateEnum().getCode());
            tDescription.append(getDescriptionByLocale(tStateCode, locale));
            if (!StringUtil.isEmptyOrSpace(e.getMessage())) {
                tDescription.append("：").append(e.getMessage());
            }
        } catch (Exception e) {
            log.error(e.getMessage() + ";requestMsg = " + pRequestMsg, e);
            // Any other failure reports UNEXPECTED_ERROR and omits the exception message from the
            // description.
            tStateCode = getStateCode(ValidateStateEnum.UNEXPECTED_ERROR.getCode());
            tDescription.append(getDescriptionByLocale(tStateCode, locale));
        }
        // The error response carries no data node, so it is {"execution":{"code","description"}},
        // plus the errorCode fields when the code is listed in ErrorCodeEnum.
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), tDescription.toString()));
    }

    /**
     * Subclasses may override this. By default it validates against the schema file named by
     * jsonSchemaFileName.
     */
    protected ValidatorResult validate(String pMsg) throws Exception {
        return jsonSchemaValidator.validate(pMsg, jsonSchemaFileName);
    }

    /**
     * Nests the mappings as tenant → product name → product uid → list. The outer key is always
     * pTenantId, never taken from a mapping, so the result has at most one top-level entry. For
     * example, m1 and m2 for product A uid 1 and m3 for product A uid 2 give
     * {T:{A:{1:[m1,m2],2:[m3]}}}. An empty input gives an empty map.
     */
    protected Map<String, Map<String, Map<String, List<EocIntgMapping>>>> groupEocMappingByTenantAndProdNameAndUid(List<EocIntgMapping> pEocIntgMappings, String pTenantId) {
        Map<String, Map<String, Map<String, List<EocIntgMapping>>>> tTotalMap = new HashMap<>();
        for(EocIntgMapping mapping:  pEocIntgMappings ) {

            Map<String, Map<String, List<EocIntgMapping>>> tProductNameMap = tTotalMap.get(pTenantId);
            if(MapUtils.isEmpty(tProductNameMap)) {
                tProductNameMap = new HashMap<>();
                tTotalMap.put(pTenantId, tProductNameMap);
            }

            Map<String, List<EocIntgMapping>> tProductUidMap = tProductNameMap.get(mapping.getProducName());
            if(MapUtils.isEmpty(tProductUidMap)) {
                tProductUidMap = new HashMap<>();
                tProductNameMap.put(mapping.getProducName(), tProductUidMap);
            }

            List<EocIntgMapping> tEocIntgMappingList = tProductUidMap.get(mapping.getProductUid());
            if(CollectionUtils.isEmpty(tEocIntgMappingList)) {
                tEocIntgMappingList = new ArrayList<EocIntgMapping>();
                tProductUidMap.put(mapping.getProductUid(), tEocIntgMappingList);
            }

            tEocIntgMappingList.add(mapping);
        }
        return tTotalMap;
    }

    protected Map<String, Object> converJsonNodeToMap(JsonNode pJsonNode) {
        return mapper.convertValue(pJsonNode, new TypeReference<Map<String, Object>>() {});
    }

    /**
     * readTree throws IOException on malformed JSON.
     */
    protected Map<String, Object> converJsonStringToMap(String pJsonString) throws IOException {
        return converJsonNodeToMap(mapper.readTree(pJsonString));
    }

    protected StateCode getStateCode(String pStateCode) {
        return stateCodeDao.getStateCodeByCode(pStateCode);
    }

    /**
     * The description is omitted when StringUtil.isEmptyOrSpace reports it blank, and "data" only
     * appears for a non-null node. checkErrorCode may then add top-level error fields.
     */
    protected ObjectNode createResponseJsonNode(String pCode, String pDescription, JsonNode pDataNode) {
        ObjectNode tResponseJsonNode = mapper.createObjectNode();
        ObjectNode tExecutionNode = mapper.createObjectNode();
        tResponseJsonNode.set("execution", tExecutionNode);
        tExecutionNode.put("code", pCode);
        if (!StringUtil.isEmptyOrSpace(pDescription)) {
            tExecutionNode.put("description", pDescription);
        }
        if (pDataNode != null) {
            tResponseJsonNode.set("data", pDataNode);
        }
        checkErrorCode(pCode,pDescription,tResponseJsonNode);
        return tResponseJsonNode;
    }

    /**
     * Map counterpart of createResponseJsonNode with the same layout and the same error-field
     * rule.
     */
    protected Map<String,Object> createResponseMap(String pCode, String pDescription, Map<String,Object> pDataNode) {
        Map<String,Object> response = new HashMap<>();
        Map<String,Object> tExecutionNode = new HashMap<>();
        response.put("execution",tExecutionNode);
        tExecutionNode.put("code",pCode);
        if (!StringUtil.isEmptyOrSpace(pDescription)) {
            tExecutionNode.put("description",pDescription);
        }
        if (pDataNode!=null) {
            response.put("data",pDataNode);
        }
        checkErrorCode(pCode,pDescription,response );
        return response;
    }

    /**
     * Applies only to codes present in ErrorCodeEnum's lookup map. It adds errorCode, errorMessage
     * (the raw description, even when blank) and errorInstructors.chainInfo. substringAfter keeps
     * the trace text after the "trace info: me: " marker and yields "" when the marker is absent.
     */
    private void checkErrorCode(String code,String description,ObjectNode tResponseJsonNode){
        ErrorCodeEnum errorCode = ErrorCodeEnum.ERRORCODEENUM_CODE_MAP.get(code);
        if(null != errorCode){
            tResponseJsonNode.put("errorCode",errorCode.getErrorCode());
            tResponseJsonNode.put("errorMessage",description);
            String chainInfo = DWServiceChainContext.getContext().getTraceElement().getTraceInfo(true);
            chainInfo = StringUtils.substringAfter(chainInfo,"trace info: me: ");
            ObjectNode chainInfoNode = mapper.createObjectNode();
            chainInfoNode.put("chainInfo",chainInfo);
            tResponseJsonNode.set("errorInstructors",chainInfoNode);
        }
    }

    private void checkErrorCode(String code,String description,Map<String,Object> tResponseJsonNode){
        ErrorCodeEnum errorCode = ErrorCodeEnum.ERRORCODEENUM_CODE_MAP.get(code);
        if(null != errorCode){
            tResponseJsonNode.put("errorCode",errorCode.getErrorCode());
            tResponseJsonNode.put("errorMessage",description);
            String chainInfo = DWServiceChainContext.getContext().getTraceElement().getTraceInfo(true);
            chainInfo = StringUtils.substringAfter(chainInfo,"trace info: me: ");
            ObjectNode chainInfoNode = mapper.createObjectNode();
            chainInfoNode.put("chainInfo",chainInfo);
            // The chain info is stored as an ObjectNode inside the plain map, and Jackson writes
            // it as a nested object.
            tResponseJsonNode.put("errorInstructors",chainInfoNode);
        }
    }

    private static StateCode createSuccessStateCode() {
        StateCode stateCode = new StateCode();
        stateCode.setCode(ValidateStateEnum.SUCCESS.getCode());
        stateCode.setDescription("執行成功");
        stateCode.setDescriptionEnUs("Success");
        stateCode.setDescriptionZhCn("执行成功");
        return stateCode;
    }

    private ObjectNode createResponseJsonNode(String pCode, String pDescription){
        return createResponseJsonNode(pCode, pDescription, null);
    }

    /**
     * Receives the schema validation result. Its returned map is the success response, and a
     * BaseException it throws becomes a localized error response in execute.
     */
    protected abstract Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception;

    protected String getDescriptionByLocale (StateCode pStateCode, String pLocale){
        String tDescriptionByLocale;
        // The "zh_CN" case and every other value, including the empty locale that execute sets by
        // default, return the simplified-Chinese text. execute never passes null, which a switch
        // on a String would not accept.
        switch (pLocale) {
            case "zh_TW":
                tDescriptionByLocale = pStateCode.getDescription();
                break;
            case "en_US":
                tDescriptionByLocale = pStateCode.getDescriptionEnUs();
                break;
            case "zh_CN":
            default:
                tDescriptionByLocale = pStateCode.getDescriptionZhCn();
                break;
        }
        return tDescriptionByLocale;
    }

    protected String createMqMessage(Map<String, Object> pDataMap) {
        ObjectNode tApiMetadataNode = mapper.createObjectNode();
        // The keys api_name, type, category, the six description and remark keys, api_version_info
        // and idempotency must be present, since calling toString on a missing key throws
        // NullPointerException.
        tApiMetadataNode.put("api_name", pDataMap.get("api_name").toString());
        if (pDataMap.get("tenant_id") != null){
            tApiMetadataNode.put("tenant_id", pDataMap.get("tenant_id").toString());
            // package_name is written only when tenant_id is also present.
            if (pDataMap.get("package_name") != null) {
                tApiMetadataNode.put("package_name", pDataMap.get("package_name").toString());
            }
        }
        if (null != pDataMap.get("api_extend")) {
            tApiMetadataNode.put("api_extend", pDataMap.get("api_extend").toString());
        }
        String tDate = DateUtil.formatToDate(new Date());
        tApiMetadataNode.put("timestamp", tDate);
        // The action is always "add", and the timestamp comes from DateUtil.formatToDate at build
        // time.
        tApiMetadataNode.put("action", "add");
        tApiMetadataNode.put("type", pDataMap.get("type").toString());
        tApiMetadataNode.put("category", pDataMap.get("category").toString());

        ObjectNode tDescriptionNode = mapper.createObjectNode();
        tDescriptionNode.put("zh_TW", pDataMap.get("description_zh_tw").toString());
        tDescriptionNode.put("zh_CN", pDataMap.get("description_zh_cn").toString());
        tDescriptionNode.put("en", pDataMap.get("description_en").toString());
        tApiMetadataNode.set("description", tDescriptionNode);

        ObjectNode tRemarkNode = mapper.createObjectNode();
        tRemarkNode.put("zh_TW", pDataMap.get("remark_zh_tw").toString());
        tRemarkNode.put("zh_CN", pDataMap.get("remark_zh_cn").toString());
        tRemarkNode.put("en", pDataMap.get("remark_en").toString());
        tApiMetadataNode.set("remark", tRemarkNode);

        // api_version_info must be an ObjectNode keyed by version. Its first field name becomes
        // api_version and that field's value becomes data_metadata, for example {"1.0":{...}}
        // gives api_version "1.0". An empty object makes keys.get(0) throw
        // IndexOutOfBoundsException.
        ObjectNode tApiVersionInfo = (ObjectNode) pDataMap.get("api_version_info");
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = tApiVersionInfo.fieldNames();
        iterator.forEachRemaining(keys::add);
        tApiMetadataNode.put("api_version", keys.get(0));
        // The URL is the "eaiUrl" config value with "/CROSS/RESTful" appended.
        tApiMetadataNode.put("url", DWApplicationConfigUtils.getProperty("eaiUrl") + "/CROSS/RESTful");
        tApiMetadataNode.set("data_metadata", tApiVersionInfo.get(keys.get(0)));
        tApiMetadataNode.put("idempotency", pDataMap.get("idempotency").toString());
        return tApiMetadataNode.toString();
    }

    /**
     * Prefers a relation whose subTenantId equals tenantId, and otherwise takes the first relation
     * returned. With no relations the result is null.
     */
    protected String getParentName(String apiName, String tenantId) {
        String parentName=null;
        List<ApiRelation> apiRelations = apiRelationDao.getRelationBySub(apiName, tenantId);
        if(CollectionUtils.isNotEmpty(apiRelations)){
            // 优先取子租户id与当前租户id一致的关系，否则取第一条
            List<ApiRelation> apiRelationList = apiRelations.stream().filter(x -> StringUtils.isNotBlank(x.getSubTenantId()) && tenantId.equals(x.getSubTenantId())).collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(apiRelationList)){
                parentName = apiRelationList.get(0).getParentApiName();
            }else{
                parentName = apiRelations.get(0).getParentApiName();
            }
        }
        return parentName;
    }

    /**
     * Compares the major part and then the minor part numerically, so "1.10" beats "1.9" because
     * 10 > 9. Only a strictly greater version replaces the current best, so ties keep the earlier
     * entry. A list that is empty or contains only "0.0" returns null. Each version needs at least
     * two dot-separated integer parts, otherwise indexing or parsing throws.
     */
    protected ApiVersion getLastedVersion(List<ApiVersion> apiVersions) {
        String tMaxVer = "0.0";
        ApiVersion tMaxApiVer = null;
        for (ApiVersion tApiVersion : apiVersions) {
            String[] versionSplit = tApiVersion.getVersion().split("\\.");
            String[] maxVersionSplit = tMaxVer.split("\\.");
            String versionInteger = versionSplit[0];
            String versionDecimal = versionSplit[1];
            String maxVersionInteger = maxVersionSplit[0];
            String maxVersionDecimal = maxVersionSplit[1];
            if (Integer.parseInt(versionInteger) > Integer.parseInt(maxVersionInteger)) {
                tMaxVer = tApiVersion.getVersion();
                tMaxApiVer = tApiVersion;
            }else if (Integer.valueOf(versionInteger).equals(Integer.valueOf(maxVersionInteger)) && Integer.parseInt(versionDecimal) > Integer.parseInt(maxVersionDecimal)) {
                tMaxVer = tApiVersion.getVersion();
                tMaxApiVer = tApiVersion;
            }
        }
        return tMaxApiVer;
    }
}
