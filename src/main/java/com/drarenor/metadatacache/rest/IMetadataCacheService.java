/*
 * Declares the REST endpoints of the metadata cache service. Every method takes a DWRestfulRequest
 * and returns a Map<String,Object>, and every method with a @DWRequestMapping is bound to a POST
 * path. The signatures only pass the whole request object, so the expected request fields are
 * defined by the implementing class, not here. Some methods also carry @AllowAnonymous. That
 * marking is set method by method and does not follow a shared path prefix: for example,
 * /TenantProductList/Get is unmarked while /TenantProductList/Update is marked.
 */
package com.drarenor.metadatacache.rest;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulRequest;
import com.drarenor.app.service.restful.DWRestfulService;

import java.util.Map;

@DWRestfulService
public interface IMetadataCacheService extends DWService {
	
	/**
	 * The URL comes from the path attribute, not the Java method name, so a method can be renamed
	 * without changing its path.
	 */
	@DWRequestMapping(path="/ApiList/Get", method = DWRequestMethod.POST)
	public Map<String,Object> apiListGet(DWRestfulRequest request)throws Exception;
	
	@AllowAnonymous
	@DWRequestMapping(path="/ApiMetadata/Get", method = DWRequestMethod.POST)
	public Map<String,Object> apiMetadataGet(DWRestfulRequest request)throws Exception;

	@AllowAnonymous
	@DWRequestMapping(path="/ApiMetadata/GetByApi", method = DWRequestMethod.POST)
	public Map<String,Object> apiMetadataGetByApi(DWRestfulRequest request)throws Exception;

	@DWRequestMapping(path="/TenantProductList/Get", method = DWRequestMethod.POST)
	public Map<String,Object> tenantProductListGet(DWRestfulRequest request)throws Exception;
	
	/**
	 * The method name differs from its path, and callers reach this method through
	 * /TenantProductInfo/Get.
	 */
	@DWRequestMapping(path="/TenantProductInfo/Get", method = DWRequestMethod.POST)
	public Map<String,Object> tenantProductListDispatchInfoGet(DWRestfulRequest request)throws Exception;
	
	@AllowAnonymous
	@DWRequestMapping(path="/ProductInfo/Add", method = DWRequestMethod.POST)
	public Map<String,Object> productInfoAdd(DWRestfulRequest request)throws Exception;
	
	@AllowAnonymous
	@DWRequestMapping(path="/TenantProductApiDispatchInfo/Get", method = DWRequestMethod.POST)
	public Map<String,Object> tenantProductApiDispatchInfoGet(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/TenantOrganizationTrans/Get", method = DWRequestMethod.POST)
	public Map<String,Object> tenantOrganizationTransGet(DWRestfulRequest request)throws Exception;
	
	@AllowAnonymous
	@DWRequestMapping(path="/EOCInfo/Get", method = DWRequestMethod.POST)
	public Map<String,Object> eocInfoGet(DWRestfulRequest request)throws Exception;

	@DWRequestMapping(path="/IntgInfo/Get", method = DWRequestMethod.POST)
	public Map<String,Object> intgInfoGet(DWRestfulRequest request)throws Exception;

	@AllowAnonymous
	@DWRequestMapping(path="/TenantProductOperationList/Get", method = DWRequestMethod.POST)
	public Map<String,Object> tenantProductOperationListGet(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/GlobalParams/Get", method = DWRequestMethod.POST)
	public Map<String,Object> globalParamsGet(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/DefaultEocMapping/Get", method = DWRequestMethod.POST)
	public Map<String,Object> defaultEocMappingGet(DWRestfulRequest request)throws Exception;
	
	@AllowAnonymous
	@DWRequestMapping(path="/OmTenantId/Get", method = DWRequestMethod.POST)
	public Map<String,Object> omTenantIdGet(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/CleanCache", method = DWRequestMethod.POST)
	public Map<String,Object> cleanCache(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/ShowCache", method = DWRequestMethod.POST)
	public Map<String,Object> showCache(DWRestfulRequest request)throws Exception;
		
	@AllowAnonymous
	@DWRequestMapping(path="/StdApiMetadata/Delete", method = DWRequestMethod.POST)
	public Map<String,Object> stdApiMetadataDelete(DWRestfulRequest request)throws Exception;
	
	@AllowAnonymous
	@DWRequestMapping(path = "/TenantProductList/Update", method = DWRequestMethod.POST)
	public Map<String,Object> tenantProductListUpdate(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path = "/EOCIntgMap/Update", method = DWRequestMethod.POST)
	public Map<String,Object> eocIntgMapUpdate(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/AppSupportList/Get", method = DWRequestMethod.POST)
	public Map<String,Object> appSupportListGet(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/AppSupportVersion/Get", method = DWRequestMethod.POST)
	public Map<String,Object> appSupportVersionGet(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/AppSupportVersion/Add", method = DWRequestMethod.POST)
	public Map<String,Object> appSupportVersionAdd(DWRestfulRequest request)throws Exception;
	
	@AllowAnonymous
	@DWRequestMapping(path="/TenantEaiInfo/Get", method = DWRequestMethod.POST)
	public Map<String,Object> tenantEaiInfoGet(DWRestfulRequest request)throws Exception;

	@DWRequestMapping(path="/ApiInfo/Get", method = DWRequestMethod.POST)
	public Map<String,Object> apiInfoGet(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/OperationManageSetting/Get", method = DWRequestMethod.POST)
	public Map<String,Object> operationManageSettingGet(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/OperationManageSetting/Update", method = DWRequestMethod.POST)
	public Map<String,Object> operationManageSettingUpdate(DWRestfulRequest request)throws Exception;
	
	/**
	 * These two paths sit under /tenant and, unlike most entries, do not end in an action segment
	 * such as /Get; eocSetInfoCheck answers /tenant/EocSetInfo.
	 */
	@DWRequestMapping(path="/tenant/EocSetInfo", method = DWRequestMethod.POST)
	public Map<String,Object> eocSetInfoCheck(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/tenant/IgnoreEocSet", method = DWRequestMethod.POST)
	public Map<String,Object> ignoreEocSetInfo(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/UcTenantList/Get", method = DWRequestMethod.POST)
	public Map<String,Object> ucTenantListGet(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/TenantProductType/Get", method = DWRequestMethod.POST)
	public Map<String,Object> tenantProductTypeGet(DWRestfulRequest request)throws Exception;
	
	@AllowAnonymous
	@DWRequestMapping(path="/TenantBindProductList/Get", method = DWRequestMethod.POST)
	public Map<String,Object> tenantBindProductListGet(DWRestfulRequest request)throws Exception;
	
	@DWRequestMapping(path="/ApiProvider/Get", method = DWRequestMethod.POST)
	public Map<String,Object> apiProviderGet(DWRestfulRequest request)throws Exception;
	
	/**
	 * This method name starts with an upper-case letter, as do the ApiRelation and ApiBaseInfo
	 * methods below; the mapped path is not affected.
	 */
	@AllowAnonymous
	@DWRequestMapping(path = "/StdApiMetadata/Update", method = DWRequestMethod.POST)
	public Map<String,Object> StdApiMetadataUpdate(DWRestfulRequest request)throws Exception;
	
	/**
	 * From here on the methods omit the public modifier, which changes nothing because interface
	 * methods are implicitly public.
	 */
	@AllowAnonymous
    @DWRequestMapping(path = "/ApiRelation/Get", method = DWRequestMethod.POST)
	Map<String,Object> ApiRelationGet(DWRestfulRequest request)throws Exception;

	Map<String,Object> ApiRelationSave(DWRestfulRequest request)throws Exception;

	Map<String,Object> ApiRelationDelete(DWRestfulRequest request)throws Exception;

	@AllowAnonymous
    @DWRequestMapping(path = "/ApiBaseInfo/Get", method = DWRequestMethod.POST)
	Map<String,Object> ApiBaseInfoGet(DWRestfulRequest request)throws Exception;

	@AllowAnonymous
	@DWRequestMapping(path="/Asset/Register", method = DWRequestMethod.POST)
	Map<String,Object> assetRegister(DWRestfulRequest request) throws Exception;

	@AllowAnonymous
	@DWRequestMapping(path="/AssetList/Get", method = DWRequestMethod.POST)
	Map<String,Object> assetListGet(DWRestfulRequest request) throws Exception;

	@AllowAnonymous
	@DWRequestMapping(path = "/AssetIndustryVocabularyList/Get", method = DWRequestMethod.POST)
	Map<String, Object> assetIndustryVocabularyListGet(DWRestfulRequest request) throws Exception;

	/**
	 * This path and /ServiceBaseInfo/get end in a lower-case get, unlike the /Get used elsewhere;
	 * keep that spelling when calling or changing them.
	 */
	@DWRequestMapping(path="/TenantApiProduct/batch/get", method = DWRequestMethod.POST)
	Map<String,Object> batchGetTenantApiProduct(DWRestfulRequest request) throws Exception;

	@AllowAnonymous
	@DWRequestMapping(path="/ServiceBaseInfo/get", method = DWRequestMethod.POST)
	Map<String,Object> getServiceBaseInfo(DWRestfulRequest request) throws Exception;

	@Deprecated
	@AllowAnonymous
	@DWRequestMapping(path="/TenantProductCloudMapping/Get", method = DWRequestMethod.POST)
	Map<String,Object> tenantProductCloudMappingGet(DWRestfulRequest request)throws Exception;

	@AllowAnonymous
	@DWRequestMapping(path="/CloudMappingSetting/Get", method = DWRequestMethod.POST)
	Map<String,Object> cloudMappingSettingGet(DWRestfulRequest request)throws Exception;

	@DWRequestMapping(path="/CloudMappingSetting/Update", method = DWRequestMethod.POST)
	Map<String,Object> cloudMappingSettingUpdate(DWRestfulRequest request)throws Exception;

	@DWRequestMapping(path="/CloudRegionMapping/Update", method = DWRequestMethod.POST)
	Map<String,Object> cloudRegionMappingUpdate(DWRestfulRequest request)throws Exception;

	@DWRequestMapping(path="/CloudRegionMapping/Get", method = DWRequestMethod.POST)
	Map<String,Object> cloudRegionMappingGet(DWRestfulRequest request) throws Exception;

	@DWRequestMapping(path="/EOCInfoV2/Get", method = DWRequestMethod.POST)
	Map<String,Object> getEOCInfoV2Get(DWRestfulRequest request) throws Exception;

	@AllowAnonymous
	@DWRequestMapping(path="/TenantProductOperationListV2/Get", method = DWRequestMethod.POST)
	Map<String,Object> tenantProductOperationListV2Get(DWRestfulRequest request) throws Exception;

	@AllowAnonymous
	@DWRequestMapping(path="/TenantInfo/Get", method = DWRequestMethod.POST)
	Map<String,Object> getTenantInfoGet(DWRestfulRequest request) throws Exception;
}
