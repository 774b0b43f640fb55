/*
 * Deletes the API versions listed under "api_info", one entry at a time. Each entry removes the
 * stored version for its name, version and optional tenant, evicts the cached version lists, base
 * info and idempotency entry for that API name, and publishes a "delete" message to MQ. When the
 * request sets sendMqJudge, it then checks which versions of the API are left. If any remain, it
 * republishes the whole API record built from the version picked by getLastedVersion; otherwise it
 * removes the API's relations. The response carries only the validator's state code and its
 * localized description.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.metadatacache.dao.ApiDao;
import com.drarenor.metadatacache.dao.ApiMetadataDao;
import com.drarenor.metadatacache.dao.ApiVersionDao;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.ApiMetadata;
import com.drarenor.metadatacache.model.ApiVersion;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.services.LoadCacheService;
import com.drarenor.metadatacache.services.LocalCacheService;
import com.drarenor.metadatacache.util.DateUtil;
import com.drarenor.metadatacache.util.MQUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 标准版API删除服务
 */
@Service
public class StdApiMetadataDeleteService extends AbstractApiService {
	
	@Autowired
	private ApiDao apiDao;

	@Autowired
	private ApiVersionDao apiVersionDao;

	@Autowired
	private ApiMetadataDao apiMetadataDao;

	@Autowired
	private ApiRelationDeleteService apiRelationDeleteService;

	@Autowired
	protected LoadCacheService loadCacheService;
	
	@Autowired
	private LocalCacheService localCacheService;
	
	@Autowired
	private AssetRegisterService assetRegisterService;
	
	//构造器
	public StdApiMetadataDeleteService() {
		this.jsonSchemaFileName = "standard_api_delete_schema.json";
	}
	
	@Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		// The caller's id comes from the request header and is used only to remove relations for
		// an API that has no versions left.
		String tUserId = (String)DWServiceContext.getContext().getRequestHeader().get("userId");
		//循环处理多个删除请求
		ArrayNode tApiArrayNode = (ArrayNode)tRequestJsonNode.get("api_info");
		boolean sendMqJudge = false;
		// The flag is optional; when it is absent, or its value cannot be read as a boolean,
		// asBoolean(false) leaves it false, so no republish or relation cleanup follows the
		// delete.
		if(tRequestJsonNode.get("sendMqJudge") != null) {
			sendMqJudge = tRequestJsonNode.get("sendMqJudge").asBoolean(false);
		}
		if(tApiArrayNode.isArray()) {
			for (JsonNode tApi : tApiArrayNode) {
				String tApiName = tApi.get("name").asText();
				String tApiVersion = tApi.get("version").asText();
				String tTenantId = null;
				// A missing or empty tenant_id both become null, so the removal, the tenant cache
				// key and the MQ message all treat the API as having no tenant.
				if(tApi.get("tenant_id") != null && tApi.get("tenant_id").asText().length() != 0) {
					tTenantId = tApi.get("tenant_id").asText();
				}
				//执行删除API
				apiDao.removeByNameAndVersionTenantId(tApiName, tApiVersion, tTenantId);
				
				//清除缓存(清除服务版本号)
				cacheService.remove(CacheMapTypeEnum.api_version_list.getCode() + ":" + tApiName);
				// Both the plain name key and the name-plus-tenant key are evicted; with a null
				// tenant the second key ends in the text ":null".
				cacheService.remove(CacheMapTypeEnum.api_version_list.getCode() + ":" + tApiName + ":" + tTenantId);
				log.info("[Thread.id " + Thread.currentThread().getId() + "]清除快取(清除服務版本號)：key = " + CacheMapTypeEnum.api_version_list.getCode() + ":" + tApiName);
				
				//清除缓存
				loadCacheService.removeData(CacheMapTypeEnum.api_base_info_cachemap.getCode() + ":" + tApiName);
				//清除本地快取
				localCacheService.remove(CacheMapTypeEnum.api_relation_idempotency_cachemap, tApiName);
				log.info("删除本地缓存: " + CacheMapTypeEnum.api_base_info_cachemap.getCode() + ":" + tApiName);
				
				/*
				 * 把API的 delete 记录推送到MQ中
				*/
				ObjectNode tApiMetadataNode = mapper.createObjectNode();
				tApiMetadataNode.put("api_name", tApiName);
				tApiMetadataNode.put("api_version", tApiVersion);
				// With no tenant, tenant_id is left out of the message rather than sent as null.
				if(tTenantId != null) {
					tApiMetadataNode.put("tenant_id", tTenantId);
				}
				String tDate = DateUtil.formatToDate(new Date());
				tApiMetadataNode.put("timestamp", tDate);
				tApiMetadataNode.put("action", "delete");
				log.info("同步删除信息至MQ开始_API名称:"+tApiName+",API版本:"+tApiVersion+",API租户:"+tTenantId);
					// The delete message goes out for every entry, before and whatever the outcome
					// of the sendMqJudge follow-up.
					MQUtil.sendApiMetadata(tApiMetadataNode.toString());
				log.info("同步删除信息至MQ成功_API名称:"+tApiName+",API版本:"+tApiVersion+",API租户:"+tTenantId);
					if(sendMqJudge) {
				// 再次判断当前API是否是删除了所有版本号，如果仍有剩余版本，则应该MQ发送修改后的整个API信息
				// 重新组装Map对象，发送MQ
						Map<String, Object> tDataMap = new HashMap<>();
						// The lookup runs after the removal above, so the list holds only the
						// versions still stored for this name and tenant.
						List<ApiVersion> apiVersionList = apiVersionDao.getByApiNameAndTenantId(tApiName,tTenantId);
						// A non-empty list means the API still has versions and is republished; an
						// empty list means its last version is gone, so its relations are removed
						// instead.
						if(CollectionUtils.isNotEmpty(apiVersionList)) {
							ApiVersion apiVersion = getLastedVersion(apiVersionList);
							tDataMap.put("api_name", apiVersion.getApi().getName());
							tDataMap.put("type", apiVersion.getApi().getInvokedType());// 调用方式
							tDataMap.put("category", apiVersion.getApi().getCategory());
							tDataMap.put("provider", apiVersion.getApi().getProvider());
							// Blank tenant and extension values are left out of the republished
							// record rather than sent as empty text.
							if (StringUtils.isNotBlank(apiVersion.getApi().getTenantId())) {
								tDataMap.put("tenant_id", apiVersion.getApi().getTenantId());
							}
							if (StringUtils.isNotBlank(apiVersion.getApi().getApiExtend())) {
								tDataMap.put("api_extend", apiVersion.getApi().getApiExtend());
							}
							tDataMap.put("package_name", apiVersion.getApi().getPackageName());
							tDataMap.put("approved_status", apiVersion.getApprovedStatus());
							tDataMap.put("idempotency", apiVersion.isIdempotency());
							//服务描述
							tDataMap.put("description_zh_tw", apiVersion.getApi().getDescriptionZhTw());
							tDataMap.put("description_zh_cn", apiVersion.getApi().getDescriptionZhCn());
							tDataMap.put("description_en", apiVersion.getApi().getDescriptionEn());
							//备注
							tDataMap.put("remark_zh_tw", apiVersion.getApi().getRemarkZhTw());
							tDataMap.put("remark_zh_cn", apiVersion.getApi().getRemarkZhCn());
							tDataMap.put("remark_en", apiVersion.getApi().getRemarkEn());
							
							// Only the first metadata row of the chosen version is used; if that
							// version has none, nothing is republished and the relations are left
							// as they are.
							List<ApiMetadata> apiMetadataList = apiMetadataDao.getByApiVersionId(apiVersion.getId());
							if(CollectionUtils.isNotEmpty(apiMetadataList)) {
								ApiMetadata apiMetadata = apiMetadataList.get(0);
								ObjectNode tVersionDataNode = mapper.createObjectNode();
								ObjectMapper objectMapper =new ObjectMapper(); 
								// The stored metadata text is parsed to a tree so it nests as JSON
								// under the version key, e.g. {"2.0": {...}} for version "2.0".
								// This is the same shape the update service builds for
								// api_version_info.
								tVersionDataNode.set(apiVersion.getVersion(), objectMapper.readTree(apiMetadata.getMetadata()));
								
								tDataMap.put("api_version_info", tVersionDataNode);
								log.info("同步新增信息至MQ开始_API名称:" + tApiName + ",API版本:" + apiVersion.getVersion() + ",API租户:" + tTenantId);
								MQUtil.sendApiMetadata(createMqMessage(tDataMap));
								log.info("同步新增信息至MQ成功_API名称:" + tApiName + ",API版本:" + apiVersion.getVersion() + ",API租户:" + tTenantId);
							}
						}else {
							//删除对应的 api_relation 数据
							apiRelationDeleteService.deleteApiRelation(tUserId, tApiName, tTenantId);
						}
				}
			}
		}
		
		// The response state comes from the validator's result, not from the deletions; a failure
		// in the loop surfaces as an exception instead of a state code.
		StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		
		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, null);
		
		return converJsonNodeToMap(tResponseJsonNode);
	}
}
