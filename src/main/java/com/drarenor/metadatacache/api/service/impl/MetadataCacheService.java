/*
 * Routes each IMetadataCacheService operation to one injected apiservice bean: a method takes the
 * DWRestfulRequest, passes only its body to that bean's execute and returns the resulting Map as
 * is. Apart from the injected references no state is kept here, so calls need no particular order
 * and concurrent calls share nothing but those beans. Nothing is caught, so validation errors,
 * not-found exceptions and data access failures thrown by a service leave the matching method
 * unchanged and reach the caller.
 */
package com.drarenor.metadatacache.api.service.impl;

import com.drarenor.app.service.restful.DWRestfulRequest;
import com.drarenor.metadatacache.apiservice.ApiBaseInfoGetService;
import com.drarenor.metadatacache.apiservice.ApiMetadataGetByApiService;
import com.drarenor.metadatacache.apiservice.ApiRelationDeleteService;
import com.drarenor.metadatacache.apiservice.ApiRelationSaveService;
import com.drarenor.metadatacache.apiservice.AppSupportListGetService;
import com.drarenor.metadatacache.apiservice.AssetListGetService;
import com.drarenor.metadatacache.apiservice.AssetRegisterService;
import com.drarenor.metadatacache.apiservice.AssetIndustryVocabularyListGetService;
import com.drarenor.metadatacache.apiservice.CloudMappingSettingGetService;
import com.drarenor.metadatacache.apiservice.CloudMappingSettingUpdateService;
import com.drarenor.metadatacache.apiservice.CloudRegionMappingGetService;
import com.drarenor.metadatacache.apiservice.CloudRegionMappingUpdateService;
import com.drarenor.metadatacache.apiservice.TenantProductCloudMappingGetService;
import com.drarenor.metadatacache.apiservice.DefaultEocMappingGetService;
import com.drarenor.metadatacache.apiservice.EOCIntgMapUpdateService;
import com.drarenor.metadatacache.apiservice.OperationManageSettingGetService;
import com.drarenor.metadatacache.apiservice.OperationManageSettingUpdateService;
import com.drarenor.metadatacache.apiservice.ProductInfoAddService;
import com.drarenor.metadatacache.apiservice.ServiceBaseInfoGetService;
import com.drarenor.metadatacache.apiservice.ShowCacheService;
import com.drarenor.metadatacache.apiservice.StdApiMetadataDeleteService;
import com.drarenor.metadatacache.apiservice.StdApiMetadataUpdateService;
import com.drarenor.metadatacache.apiservice.TenantBindProductListGetService;
import com.drarenor.metadatacache.apiservice.TenantProductListGetService;
import com.drarenor.metadatacache.apiservice.TenantProductListUpdateService;
import com.drarenor.metadatacache.apiservice.TenantProductOperationListGetService;
import com.drarenor.metadatacache.apiservice.TenantProductOperationListV2GetService;
import com.drarenor.metadatacache.apiservice.TenantProductTypeGetService;
import com.drarenor.metadatacache.apiservice.TenantOrganizationTransGetService;
import com.drarenor.metadatacache.apiservice.EOCInfoGetService;
import com.drarenor.metadatacache.apiservice.IntgInfoGetService;
import com.drarenor.metadatacache.apiservice.EocSetInfoCheckService;
import com.drarenor.metadatacache.apiservice.IgnoreEocSetInfoService;
import com.drarenor.metadatacache.apiservice.EOCInfoV2GetService;
import com.drarenor.metadatacache.apiservice.TenantInfoGetService;
import com.drarenor.metadatacache.apiservice.TenantProductInfoGetService;
import com.drarenor.metadatacache.apiservice.TenantProductApiDispatchInfoGetService;
import com.drarenor.metadatacache.apiservice.TenantEaiInfoGetService;
import com.drarenor.metadatacache.apiservice.OmTenantIdGetService;
import com.drarenor.metadatacache.apiservice.GlobalParamsGetService;
import com.drarenor.metadatacache.apiservice.CleanCacheService;
import com.drarenor.metadatacache.apiservice.AppSupportVersionGetService;
import com.drarenor.metadatacache.apiservice.AppSupportVersionAddService;
import com.drarenor.metadatacache.apiservice.ApiListGetService;
import com.drarenor.metadatacache.apiservice.ApiMetadataGetService;
import com.drarenor.metadatacache.apiservice.ApiInfoGetService;
import com.drarenor.metadatacache.apiservice.ApiProviderGetService;
import com.drarenor.metadatacache.apiservice.UcTenantListGetService;
import com.drarenor.metadatacache.apiservice.TenantApiProductListGetService;
import com.drarenor.metadatacache.apiservice.ApiRelationGetService;
import com.drarenor.metadatacache.rest.IMetadataCacheService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Hands each operation's JSON body to its apiservice service and returns its answer.
 */
public class MetadataCacheService implements IMetadataCacheService {

    /**
     * Every field is filled by type through field injection, so it stays null unless the Spring
     * container builds this object; an instance made with new would throw NullPointerException on
     * the first call of any method. Each field below is used by exactly one method, and several
     * method names differ from their service names, so check the method body before renaming
     * either side.
     */
    @Autowired
    private ApiBaseInfoGetService apiBaseInfoGetService;
    /**
     * Its class also supplies the static createApiNode that ApiInfoGetService reuses, but this
     * class only calls execute on it.
     */
    @Autowired
    private ApiListGetService apiListGetService;
    /**
     * Its service answers from a cache keyed by tenant, name and version and reads the database
     * only on a miss, so apiMetadataGet can return a stored copy.
     */
    @Autowired
    private ApiMetadataGetService apiMetadataGetService;
    @Autowired
    private ApiInfoGetService apiInfoGetService;
    @Autowired
    private ApiProviderGetService apiProviderGetService;
    @Autowired
    private UcTenantListGetService ucTenantListGetService;
    /**
     * Backs batchGetTenantApiProduct; the method and service names do not match, so trace that
     * endpoint by this field.
     */
    @Autowired
    private TenantApiProductListGetService tenantApiProductListGetService;
    @Autowired
    private ApiRelationGetService apiRelationGetService;
    /**
     * The same service type is also injected into ApiMetadataGetService, which calls its
     * createApiMetadataNode when filling a cache miss, so a change to that node builder affects
     * both apiMetadataGet and apiMetadataGetByApi.
     */
    @Autowired
    private ApiMetadataGetByApiService apiMetadataGetByApiService;
    @Autowired
    private ApiRelationDeleteService apiRelationDeleteService;
    @Autowired
    private ApiRelationSaveService apiRelationSaveService;
    @Autowired
    private AppSupportListGetService appSupportListGetService;
    @Autowired
    private AssetListGetService assetListGetService;
    @Autowired
    private AssetRegisterService assetRegisterService;
    @Autowired
    private AssetIndustryVocabularyListGetService assetIndustryVocabularyListGetService;
    @Autowired
    private CloudMappingSettingGetService cloudMappingSettingGetService;
    @Autowired
    private CloudMappingSettingUpdateService cloudMappingSettingUpdateService;
    @Autowired
    private CloudRegionMappingGetService cloudRegionMappingGetService;
    @Autowired
    private CloudRegionMappingUpdateService cloudRegionMappingUpdateService;
    @Autowired
    private TenantProductCloudMappingGetService tenantProductCloudMappingGetService;
    @Autowired
    private DefaultEocMappingGetService defaultEocMappingGetService;
    @Autowired
    private EOCIntgMapUpdateService eOCIntgMapUpdateService;
    @Autowired
    private OperationManageSettingGetService operationManageSettingGetService;
    @Autowired
    private OperationManageSettingUpdateService operationManageSettingUpdateService;
    @Autowired
    private ProductInfoAddService productInfoAddService;
    /**
     * Backs getServiceBaseInfo, whose name puts the verb first, unlike most methods here.
     */
    @Autowired
    private ServiceBaseInfoGetService serviceBaseInfoGetService;
    @Autowired
    private ShowCacheService showCacheService;
    @Autowired
    private StdApiMetadataDeleteService stdApiMetadataDeleteService;
    @Autowired
    private StdApiMetadataUpdateService stdApiMetadataUpdateService;
    @Autowired
    private TenantBindProductListGetService tenantBindProductListGetService;
    @Autowired
    private TenantProductListGetService tenantProductListGetService;
    @Autowired
    private TenantProductListUpdateService tenantProductListUpdateService;
    @Autowired
    private TenantProductOperationListGetService tenantProductOperationListGetService;
    /**
     * The V2 operation list has its own service, separate from
     * tenantProductOperationListGetService, so the two endpoints can answer differently for the
     * same body.
     */
    @Autowired
    private TenantProductOperationListV2GetService tenantProductOperationListV2GetService;
    @Autowired
    private TenantProductTypeGetService tenantProductTypeGetService;

    @Autowired
    private TenantOrganizationTransGetService tenantOrganizationTransGetService;
    @Autowired
    private EOCInfoGetService eOCInfoGetService;
    @Autowired
    private IntgInfoGetService intgInfoGetService;
    @Autowired
    private EocSetInfoCheckService eocSetInfoCheckService;
    @Autowired
    private IgnoreEocSetInfoService ignoreEocSetInfoService;
    /**
     * Backs getEOCInfoV2Get, while eocInfoGet keeps using eOCInfoGetService; changing one leaves
     * the other endpoint as it is.
     */
    @Autowired
    private EOCInfoV2GetService eOCInfoV2GetService;
    /**
     * Backs getTenantInfoGet; it is not the service behind the tenant product info endpoint
     * despite the similar name.
     */
    @Autowired
    private TenantInfoGetService tenantInfoGetService;

    /**
     * Backs tenantProductListDispatchInfoGet, not a method named tenantProductInfoGet;
     * tenantProductListGet uses tenantProductListGetService instead.
     */
    @Autowired
    private TenantProductInfoGetService tenantProductInfoGetService;
    @Autowired
    private TenantProductApiDispatchInfoGetService tenantProductApiDispatchInfoGetService;
    @Autowired
    private TenantEaiInfoGetService tenantEaiInfoGetService;
    @Autowired
    private OmTenantIdGetService omTenantIdGetService;
    @Autowired
    private GlobalParamsGetService globalParamsGetService;
    @Autowired
    private CleanCacheService cleanCacheService;
    @Autowired
    private AppSupportVersionGetService appSupportVersionGetService;
    @Autowired
    private AppSupportVersionAddService appSupportVersionAddService;

    /**
     * ApiListGetService narrows by optional api_name and tenant_id and queries versions once per
     * API found, so a broad request costs one extra database query per API.
     */
    @Override
    public Map<String, Object> apiListGet(DWRestfulRequest request) throws Exception {
        // getRequestBody is the only part of the request any method here forwards; headers, path
        // and query values of the DWRestfulRequest never reach the services through this class.
        return apiListGetService.execute(request.getRequestBody());
    }

    /**
     * Example: a body with api_name N and tenant_id T but no api_version is cached under code:T:N,
     * a different entry from a request that names the latest version explicitly.
     */
    @Override
    public Map<String, Object> apiMetadataGet(DWRestfulRequest request) throws Exception {
        return apiMetadataGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> apiMetadataGetByApi(DWRestfulRequest request) throws Exception {
        // Goes straight to ApiMetadataGetByApiService, without the cache key lookup that
        // ApiMetadataGetService performs before reaching the same node builder.
        return apiMetadataGetByApiService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> tenantProductListGet(DWRestfulRequest request) throws Exception {
        return tenantProductListGetService.execute(request.getRequestBody());
    }

    /**
     * Name and service differ: this forwards to tenantProductInfoGetService, while the list
     * endpoint just above uses tenantProductListGetService.
     */
    @Override
    public Map<String, Object> tenantProductListDispatchInfoGet(DWRestfulRequest request) throws Exception {
        return tenantProductInfoGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> productInfoAdd(DWRestfulRequest request) throws Exception {
        return productInfoAddService.execute(request.getRequestBody());
    }

    /**
     * Uses a service distinct from the one behind tenantProductListDispatchInfoGet, even though
     * both names mention dispatch info.
     */
    @Override
    public Map<String, Object> tenantProductApiDispatchInfoGet(DWRestfulRequest request) throws Exception {
        return tenantProductApiDispatchInfoGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> tenantOrganizationTransGet(DWRestfulRequest request) throws Exception {
        return tenantOrganizationTransGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> eocInfoGet(DWRestfulRequest request) throws Exception {
        return eOCInfoGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> intgInfoGet(DWRestfulRequest request) throws Exception {
        return intgInfoGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> tenantProductOperationListGet(DWRestfulRequest request) throws Exception {
        return tenantProductOperationListGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> globalParamsGet(DWRestfulRequest request) throws Exception {
        return globalParamsGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> defaultEocMappingGet(DWRestfulRequest request) throws Exception {
        return defaultEocMappingGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> omTenantIdGet(DWRestfulRequest request) throws Exception {
        return omTenantIdGetService.execute(request.getRequestBody());
    }

    /**
     * Both cache operations take the same request body form as any other call; what they clear or
     * show is decided wholly by their services.
     */
    @Override
    public Map<String, Object> cleanCache(DWRestfulRequest request) throws Exception {
        return cleanCacheService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> showCache(DWRestfulRequest request) throws Exception {
        return showCacheService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> stdApiMetadataDelete(DWRestfulRequest request) throws Exception {
        return stdApiMetadataDeleteService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> tenantProductListUpdate(DWRestfulRequest request) throws Exception {
        return tenantProductListUpdateService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> eocIntgMapUpdate(DWRestfulRequest request) throws Exception {
        return eOCIntgMapUpdateService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> appSupportListGet(DWRestfulRequest request) throws Exception {
        return appSupportListGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> appSupportVersionGet(DWRestfulRequest request) throws Exception {
        return appSupportVersionGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> appSupportVersionAdd(DWRestfulRequest request) throws Exception {
        return appSupportVersionAddService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> tenantEaiInfoGet(DWRestfulRequest request) throws Exception {
        return tenantEaiInfoGetService.execute(request.getRequestBody());
    }

    /**
     * ApiInfoGetService expects build_time in second-precision form and an optional provider and
     * returns the matching versions under api_info; a badly formatted time makes the parse throw,
     * and that exception surfaces from this method.
     */
    @Override
    public Map<String, Object> apiInfoGet(DWRestfulRequest request) throws Exception {
        return apiInfoGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> operationManageSettingGet(DWRestfulRequest request) throws Exception {
        return operationManageSettingGetService.execute(request.getRequestBody());
    }

    /**
     * Read and update of operation-manage settings go through two separate beans, and this class
     * adds no locking or ordering between them.
     */
    @Override
    public Map<String, Object> operationManageSettingUpdate(DWRestfulRequest request) throws Exception {
        return operationManageSettingUpdateService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> eocSetInfoCheck(DWRestfulRequest request) throws Exception {
        return eocSetInfoCheckService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> ignoreEocSetInfo(DWRestfulRequest request) throws Exception {
        return ignoreEocSetInfoService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> ucTenantListGet(DWRestfulRequest request) throws Exception {
        return ucTenantListGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> tenantProductTypeGet(DWRestfulRequest request) throws Exception {
        return tenantProductTypeGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> tenantBindProductListGet(DWRestfulRequest request) throws Exception {
        return tenantBindProductListGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> apiProviderGet(DWRestfulRequest request) throws Exception {
        return apiProviderGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> StdApiMetadataUpdate(DWRestfulRequest request) throws Exception {
        return stdApiMetadataUpdateService.execute(request.getRequestBody());
    }

    /**
     * Get, save and delete of API relations each have their own service; nothing here ties the
     * three together or orders them.
     */
    @Override
    public Map<String, Object> ApiRelationGet(DWRestfulRequest request) throws Exception {
        return apiRelationGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> ApiRelationSave(DWRestfulRequest request) throws Exception {
        return apiRelationSaveService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> ApiRelationDelete(DWRestfulRequest request) throws Exception {
        return apiRelationDeleteService.execute(request.getRequestBody());
    }

    /**
     * ApiBaseInfoGetService answers from api_base_info_cachemap when an entry exists for the api
     * name and tenant and reads the database only on a miss.
     */
    @Override
    public Map<String, Object> ApiBaseInfoGet(DWRestfulRequest request) throws Exception {
        return apiBaseInfoGetService.execute(request.getRequestBody());
    }

    /**
     * A write call grouped with the two asset reads below; each of the three still reaches its own
     * service bean.
     */
    @Override
    public Map<String, Object> assetRegister(DWRestfulRequest request) throws Exception {
        return assetRegisterService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> assetListGet(DWRestfulRequest request) throws Exception {
        return assetListGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> assetIndustryVocabularyListGet(DWRestfulRequest request) throws Exception {
        return assetIndustryVocabularyListGetService.execute(request.getRequestBody());
    }

    /**
     * Forwards to tenantApiProductListGetService; the batch name belongs to the endpoint, and the
     * list service does the work.
     */
    @Override
    public Map<String, Object> batchGetTenantApiProduct(DWRestfulRequest request) throws Exception {
        return tenantApiProductListGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> getServiceBaseInfo(DWRestfulRequest request) throws Exception {
        return serviceBaseInfoGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> tenantProductCloudMappingGet(DWRestfulRequest request) throws Exception {
        return tenantProductCloudMappingGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> cloudMappingSettingGet(DWRestfulRequest request) throws Exception {
        return cloudMappingSettingGetService.execute(request.getRequestBody());
    }

    /**
     * Same read and update split as the operation-manage settings, and the region mapping pair
     * below follows it too.
     */
    @Override
    public Map<String, Object> cloudMappingSettingUpdate(DWRestfulRequest request) throws Exception {
        return cloudMappingSettingUpdateService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> cloudRegionMappingUpdate(DWRestfulRequest request) throws Exception {
        return cloudRegionMappingUpdateService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> cloudRegionMappingGet(DWRestfulRequest request) throws Exception {
        return cloudRegionMappingGetService.execute(request.getRequestBody());
    }

    /**
     * Calls eOCInfoV2GetService, not the eOCInfoGetService used by eocInfoGet.
     */
    @Override
    public Map<String, Object> getEOCInfoV2Get(DWRestfulRequest request) throws Exception {
        return eOCInfoV2GetService.execute(request.getRequestBody());
    }

    /**
     * Mirrors tenantProductOperationListGet but with the V2 service bean.
     */
    @Override
    public Map<String, Object> tenantProductOperationListV2Get(DWRestfulRequest request) throws Exception {
        return tenantProductOperationListV2GetService.execute(request.getRequestBody());
    }

    /**
     * Forwards to tenantInfoGetService; with this method every injected field has exactly one
     * caller.
     */
    @Override
    public Map<String, Object> getTenantInfoGet(DWRestfulRequest request) throws Exception {
        return tenantInfoGetService.execute(request.getRequestBody());
    }
}
