/*
 * Replaces API definitions from the "api_data" entries. Each entry is flattened into a map, and
 * every version it lists is first deleted the same way the delete service deletes an entry. The
 * API is then saved again with all those versions, as agile when app_name is set and as standard
 * otherwise. Deletion, save and a final "add" MQ message run in that order, so consumers get one
 * delete per version and then one add for the whole API. When parent_api_name is given, a relation
 * from the parent to this API is saved last. Version-list, base-info and idempotency cache entries
 * are evicted after both the delete and the save.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.ApiDao;
import com.drarenor.metadatacache.dao.ApiMetadataDao;
import com.drarenor.metadatacache.dao.ApiVersionDao;
import com.drarenor.metadatacache.enums.ApiTypeEnum;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.Api;
import com.drarenor.metadatacache.model.ApiMetadata;
import com.drarenor.metadatacache.model.ApiVersion;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.services.LoadCacheService;
import com.drarenor.metadatacache.services.LocalCacheService;
import com.drarenor.metadatacache.util.DateUtil;
import com.drarenor.metadatacache.util.MQUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StdApiMetadataUpdateService extends AbstractApiService {
	
	@Autowired
	private ApiDao apiDao;

	@Autowired
	private ApiVersionDao apiVersionDao;

	@Autowired
	private ApiMetadataDao apiMetadataDao;	

	@Autowired
	private ApiRelationSaveService apiRelationSaveService;
	
	@Autowired
	private LoadCacheService loadCacheService;

	@Autowired
	private LocalCacheService localCacheService;
	
	@Autowired
	private AssetRegisterService assetRegisterService;

	public StdApiMetadataUpdateService() {
		this.jsonSchemaFileName = "standard_api_update_schema.json";
	}

	@SuppressWarnings("unused")
	@Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		// The caller's id from the request header is passed on to each update call and from there
		// to the relation save.
		String tUserId = (String)DWServiceContext.getContext().getRequestHeader().get("userId");
		// 循环处理多个更新请求
		ArrayNode tApiArrayNode = (ArrayNode) tRequestJsonNode.get("api_data");
		if (tApiArrayNode.isArray()) {
			for (JsonNode tApi : tApiArrayNode) {
				update(tApi, tUserId);
			}
		}
		// The response state comes from the validator's result; a failure while updating surfaces
		// as an exception instead of a state code.
		StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);

		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, null);

		return converJsonNodeToMap(tResponseJsonNode);
    }
	
	@SuppressWarnings({ "unused"})
	private void update(JsonNode tApiData, String tUserId) throws Exception {
        JsonNode tData;
        Map<String,Object> tDataMap = new HashMap<>();
        List<String> versionList = new ArrayList<String>();
        for (String tApiInfoKey : MdcConstant.API_INFO_SPEC_KEY) {
            tData = tApiData.get(tApiInfoKey);
            switch (tApiInfoKey) {
                case "api_name":
                case "type":
                case "category":
                case "provider":
                    // These four keys are read without a null check, so each must be present in
                    // the request.
                    tDataMap.put(tApiInfoKey, tData.asText());
                    break;
                case "app_name":                    
                case "tenant_id":
                case "package_name":                    
                case "parent_api_name":
                case "api_extend":
                	// Optional keys are stored only when present; a present but empty value is
                	// stored as "" and is treated as absent by the later app_name, tenant_id and
                	// package_name checks.
                	if(tData != null) {
                		tDataMap.put(tApiInfoKey, tData.asText());
                	}
                    break;
                case "api_version_info": // api_version_info
                	ObjectNode tVersionDataNode = mapper.createObjectNode();
                	// approved_status and idempotency are kept per version; the MQ message carries the first version's
                	Map<String, String> tApprovedStatusMap = new HashMap<>();
                	Map<String, String> tIdempotencyMap = new HashMap<>();
                	tDataMap.put("version_approved_status", tApprovedStatusMap);
                	tDataMap.put("version_idempotency", tIdempotencyMap);
                	ArrayNode tArrayNode = (ArrayNode) tData;
                	if(tArrayNode.isArray()) {
                		for(JsonNode tArrayElement : tArrayNode) {
                			// Each element must carry api_version and approved_status. A repeated
                			// api_version overwrites the earlier status, idempotency and metadata,
                			// but it is added to versionList again, so it is deleted twice.
                			tApprovedStatusMap.put(tArrayElement.get("api_version").asText(), tArrayElement.get("approved_status").asText());
                			if(tArrayElement.get("idempotency") != null) {
                				// putIfAbsent keeps the value from the first element that has
                				// idempotency; e.g. versions "1.0" (true) then "2.0" (false) store
                				// "true".
                				tDataMap.putIfAbsent("idempotency", tArrayElement.get("idempotency").asText());
                				tIdempotencyMap.put(tArrayElement.get("api_version").asText(), tArrayElement.get("idempotency").asText());
                			}
                			// Each element's data_metadata node is stored as-is under its version
                			// key, giving {"1.0": {...}, "2.0": {...}}.
                			tVersionDataNode.set(tArrayElement.get("api_version").asText(), tArrayElement.get("data_metadata"));
                			versionList.add(tArrayElement.get("api_version").asText());
                		}
                	}
                	tDataMap.put(tApiInfoKey, tVersionDataNode);
                	
                	break;
                case "description":
                    // description is read without a null check, and when it is an object all three
                    // locales zh_TW, zh_CN and en must be present.
                    if(tData.isObject()) {
                        tDataMap.put("description_zh_tw", tData.get("zh_TW").asText());
                        tDataMap.put("description_zh_cn", tData.get("zh_CN").asText());
                        tDataMap.put("description_en", tData.get("en").asText());
                    }
                    break;
                case "remark":
                    // remark is optional; when it is missing or not an object, no remark entries
                    // are stored and addApi leaves the remarks unset.
                    if(tData != null && tData.isObject()) {

                        tDataMap.put("remark_zh_tw", tData.get("zh_TW").asText());
                        tDataMap.put("remark_zh_cn", tData.get("zh_CN").asText());
                        tDataMap.put("remark_en", tData.get("en").asText());
                    }
                    break; 
                default:
                    break;
			}
         	
        }
        // Every version named in the request is removed before the save, so the saved API replaces
        // those versions; with an empty version list nothing is removed.
        if(CollectionUtils.isNotEmpty(versionList)) {
        	String tTenantId = null;
        	// The stored tenant text is passed on as-is, so an empty tenant_id reaches deleteApi
        	// as "", while addApi treats it as no tenant.
        	if(null != tDataMap.get("tenant_id")) {
        		tTenantId = String.valueOf(tDataMap.get("tenant_id"));
			}
        	
			for (String version : versionList) {
				deleteApi(String.valueOf(tDataMap.get("api_name")), version, tTenantId);
			}
		}
        // A non-empty app_name marks the API as agile; a missing or empty one makes it standard.
        if(tDataMap.get("app_name") != null && tDataMap.get("app_name").toString().length() != 0){
           	addApi(tDataMap, ApiTypeEnum.agile.toString(), tUserId);
        } else {
	    	addApi(tDataMap, ApiTypeEnum.standard.toString(), tUserId);
        }	    		  
                
        log.info("Append Send MQ: apiName=" + tDataMap.get("api_name") + ",action=" + "add");
        // The add message is built by the inherited createMqMessage from the whole map, including
        // the per-version approved_status and idempotency maps.
        String tApiMetadataStr = createMqMessage(tDataMap);
			MQUtil.sendApiMetadata(tApiMetadataStr);
	        log.info("Send AddApi MQ Success.");
		// 有父级API时创建API关联关系
		log.info("创建API关联关系开始");
        // The relation links parent_api_name to this API's name, with the tenant when one was
        // stored.
        if(null != tDataMap.get("parent_api_name")) {
        	// 创建API关联关系
        	apiRelationSaveService.saveApiRelation(tDataMap.get("parent_api_name").toString(), tDataMap.get("api_name").toString(), null != tDataMap.get("tenant_id")?tDataMap.get("tenant_id").toString():null, tUserId);
        }
		log.info("创建API关联关系结束");
    }
	
	/**
	 * Removes one stored version, evicts the same cache keys and sends the same delete message as
	 * one pass of the delete service's loop, but without its sendMqJudge follow-up.
	 */
	private void deleteApi(String apiName, String apiVersion, String tenantId) throws Exception{
		apiDao.removeByNameAndVersionTenantId(apiName, apiVersion, tenantId);
		
		//清除缓存(清除服务版本号)
		cacheService.remove(CacheMapTypeEnum.api_version_list.getCode() + ":" + apiName);
		// With a null tenant this key ends in the text ":null".
		cacheService.remove(CacheMapTypeEnum.api_version_list.getCode() + ":" + apiName + ":" + tenantId);
		log.info("[Thread.id " + Thread.currentThread().getId() + "]清除快取(清除服務版本號)：key = " + CacheMapTypeEnum.api_version_list.getCode() + ":" + apiName);
		
		//清除缓存
		loadCacheService.removeData(CacheMapTypeEnum.api_base_info_cachemap.getCode() + ":" + apiName);
		//清除本地快取
		localCacheService.remove(CacheMapTypeEnum.api_relation_idempotency_cachemap, apiName);
		log.info("删除本地缓存: " + CacheMapTypeEnum.api_base_info_cachemap.getCode() + ":" + apiName);
		
		/*
		 * 把API的 delete 记录推送到MQ中
		*/
		ObjectNode tApiMetadataNode = mapper.createObjectNode();
		tApiMetadataNode.put("api_name", apiName);
		tApiMetadataNode.put("api_version", apiVersion);
		if(tenantId != null) {
			tApiMetadataNode.put("tenant_id", tenantId);
		}
		String tDate = DateUtil.formatToDate(new Date());
		tApiMetadataNode.put("timestamp", tDate);
		tApiMetadataNode.put("action", "delete");
		log.info("同步删除信息至MQ开始_API名称:"+apiName+",API版本:"+apiVersion+",API租户:"+tenantId);
			// The delete message for each version is sent before any new data is saved.
			MQUtil.sendApiMetadata(tApiMetadataNode.toString());
			log.info("Send DeleteApi MQ Success.");
	}


	/**
	 * Builds one Api holding an ApiVersion and an ApiMetadata for each key of api_version_info,
	 * saves it and evicts its cache entries. pApiType becomes the API type; pUserId is not read
	 * here.
	 */
	private void addApi(Map<String, Object> tDataMap, String pApiType, String pUserId) throws Exception {
        Api tApi = new Api();
        List<ApiVersion> apiVersionList = new ArrayList<>();
    	
		String tVersionMapString = tDataMap.get("api_version_info").toString();
		// The ObjectNode is written out as text and read back as a plain Map, so each version's
		// metadata becomes nested maps; writeValueAsString then turns them back into the stored
		// JSON text. Jackson's default map keeps the request's version order.
		Map<String, Object> tVersionMap = mapper.readValue(tVersionMapString, Map.class);
		for (String tVersion : tVersionMap.keySet()) {
        	ApiVersion tApiVersion = new ApiVersion();
        	ApiMetadata tApiMetadata = new ApiMetadata();
			tApiVersion.setVersion(tVersion);
        	// The approved_status text must parse as a long; otherwise NumberFormatException stops
        	// the update after the versions have already been deleted.
        	tApiVersion.setApprovedStatus(Long.valueOf(((Map<String, String>) tDataMap.get("version_approved_status")).get(tVersion)));
        	String tIdempotency = ((Map<String, String>) tDataMap.get("version_idempotency")).get(tVersion);
        	// A version without idempotency keeps ApiVersion's default; any text other than "true"
        	// (case ignored) gives false.
        	if (tIdempotency != null) {
        		tApiVersion.setIdempotency(Boolean.parseBoolean(tIdempotency));
        	}
        	tApiVersion.setBuildTime(Calendar.getInstance());
        	tApiVersion.setApi(tApi);
        	tApi.addApiVersion(tApiVersion);
        	tApiMetadata.setBuildTime(Calendar.getInstance());
        	tApiMetadata.setMetadata(mapper.writeValueAsString(tVersionMap.get(tVersion)));		
        	tApiVersion.setApiMetadata(tApiMetadata);
        	apiVersionList.add(tApiVersion);
        	// The Api fields and the save sit inside the version loop, so they are set again and
        	// save runs once per version, each time with all versions added so far; e.g. two
        	// versions mean two saves, the second holding both.
        	tApi.setApiVersions(apiVersionList);
        	tApi.setName(tDataMap.get("api_name").toString().trim());
        	if (null != tDataMap.get("api_extend")) {
        		tApi.setApiExtend(tDataMap.get("api_extend").toString());
        	}
        	// type falls back to "sync" only when the map holds no type entry.
        	if(tDataMap.get("type") == null) {
        		tApi.setInvokedType("sync");
        	} else {
        		tApi.setInvokedType(tDataMap.get("type").toString().trim());
        	}        	
        	tApi.setProvider(tDataMap.get("provider").toString().trim());        			
        	//服务描述
        	tApi.setDescriptionZhTw(tDataMap.get("description_zh_tw").toString().trim());
        	tApi.setDescriptionZhCn(tDataMap.get("description_zh_cn").toString().trim());
        	tApi.setDescriptionEn(tDataMap.get("description_en").toString().trim());
    		//备注
        	if (tDataMap.containsKey("remark_zh_tw")) {
        		tApi.setRemarkZhTw(tDataMap.get("remark_zh_tw").toString().trim());
        	}
        	if (tDataMap.containsKey("remark_zh_cn")) {
        		tApi.setRemarkZhCn(tDataMap.get("remark_zh_cn").toString().trim());
        	}
        	if (tDataMap.containsKey("remark_en")) {
        		tApi.setRemarkEn(tDataMap.get("remark_en").toString().trim());
        	}
        	tApi.setCategory(tDataMap.get("category").toString().trim());        			
        	tApi.setApi_type(pApiType); //設定API類型

        	String tTenantId = null;
        	// An empty tenant_id or package_name is left unset rather than stored as "".
        	if (tDataMap.get("tenant_id") != null && tDataMap.get("tenant_id").toString().length() != 0) {
        		tTenantId = tDataMap.get("tenant_id").toString().trim();
        		tApi.setTenantId(tTenantId);
        	}       	
        			
        	if (tDataMap.get("package_name") != null && tDataMap.get("package_name").toString().length() != 0) {
        		tApi.setPackageName(tDataMap.get("package_name").toString().trim());
        	}        			
        
        	tApi.setBuildTime(Calendar.getInstance());
			this.apiDao.save(tApi);
			//清除缓存(清除服务版本号)
			cacheService.remove(CacheMapTypeEnum.api_version_list.getCode() + ":" + tApi.getName());
			// Both the name key and the name-plus-tenant key are evicted after each save, so later
			// reads of the version list reload from storage.
			cacheService.remove(CacheMapTypeEnum.api_version_list.getCode() + ":" + tApi.getName() + ":" + tApi.getTenantId());
			log.info("[Thread.id " + Thread.currentThread().getId() + "]清除快取(清除服務版本號)：key = " + CacheMapTypeEnum.api_version_list.getCode() + ":" + tApi.getName());
			
			//清除缓存
			loadCacheService.removeData(CacheMapTypeEnum.api_base_info_cachemap.getCode() + ":" + tApi.getName());
			//清除本地快取
			localCacheService.remove(CacheMapTypeEnum.api_relation_idempotency_cachemap, tApi.getName());
			log.info("删除本地缓存: " + CacheMapTypeEnum.api_base_info_cachemap.getCode() + ":" + tApi.getName());
			
		}   
	}    

}
