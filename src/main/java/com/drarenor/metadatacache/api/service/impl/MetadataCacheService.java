package com.drarenor.metadatacache.api.service.impl;

import com.drarenor.app.service.restful.DWRestfulRequest;
import com.drarenor.metadatacache.apiservice.ApiBaseInfoGetService;
import com.drarenor.metadatacache.apiservice.ApiMetadataGetByApiService;
import com.drarenor.metadatacache.apiservice.ApiRelationDeleteService;
import com.drarenor.metadatacache.apiservice.ApiRelationSaveService;
import com.drarenor.metadatacache.apiservice.AppSupportListGetService;
import com.drarenor.metadatacache.apiservice.AssetListGetService;
import com.drarenor.metadatacache.apiservice.AssetRegisterService;
import com.drarenor.metadatacache.apiservice.CloudMappingSettingGetService;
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
import com.drarenor.metadatacache.rest.IMetadataCacheService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Hands each operation's JSON body to its apiservice service and returns its answer.
 */
public class MetadataCacheService implements IMetadataCacheService {

    @Autowired
    private ApiBaseInfoGetService apiBaseInfoGetService;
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
    private CloudMappingSettingGetService cloudMappingSettingGetService;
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
    @Autowired
    private TenantProductOperationListV2GetService tenantProductOperationListV2GetService;
    @Autowired
    private TenantProductTypeGetService tenantProductTypeGetService;

    @Override
    public Map<String, Object> apiListGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/ApiList/Get");
    }

    @Override
    public Map<String, Object> apiMetadataGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/ApiMetadata/Get");
    }

    @Override
    public Map<String, Object> apiMetadataGetByApi(DWRestfulRequest request) throws Exception {
        return apiMetadataGetByApiService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> tenantProductListGet(DWRestfulRequest request) throws Exception {
        return tenantProductListGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> tenantProductListDispatchInfoGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/TenantProductInfo/Get");
    }

    @Override
    public Map<String, Object> productInfoAdd(DWRestfulRequest request) throws Exception {
        return productInfoAddService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> tenantProductApiDispatchInfoGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/TenantProductApiDispatchInfo/Get");
    }

    @Override
    public Map<String, Object> tenantOrganizationTransGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/TenantOrganizationTrans/Get");
    }

    @Override
    public Map<String, Object> eocInfoGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/EOCInfo/Get");
    }

    @Override
    public Map<String, Object> intgInfoGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/IntgInfo/Get");
    }

    @Override
    public Map<String, Object> tenantProductOperationListGet(DWRestfulRequest request) throws Exception {
        return tenantProductOperationListGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> globalParamsGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/GlobalParams/Get");
    }

    @Override
    public Map<String, Object> defaultEocMappingGet(DWRestfulRequest request) throws Exception {
        return defaultEocMappingGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> omTenantIdGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/OmTenantId/Get");
    }

    @Override
    public Map<String, Object> cleanCache(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/CleanCache");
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
        throw new UnsupportedOperationException("/AppSupportVersion/Get");
    }

    @Override
    public Map<String, Object> appSupportVersionAdd(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/AppSupportVersion/Add");
    }

    @Override
    public Map<String, Object> tenantEaiInfoGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/TenantEaiInfo/Get");
    }

    @Override
    public Map<String, Object> apiInfoGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/ApiInfo/Get");
    }

    @Override
    public Map<String, Object> operationManageSettingGet(DWRestfulRequest request) throws Exception {
        return operationManageSettingGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> operationManageSettingUpdate(DWRestfulRequest request) throws Exception {
        return operationManageSettingUpdateService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> eocSetInfoCheck(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/tenant/EocSetInfo");
    }

    @Override
    public Map<String, Object> ignoreEocSetInfo(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/tenant/IgnoreEocSet");
    }

    @Override
    public Map<String, Object> ucTenantListGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/UcTenantList/Get");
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
        throw new UnsupportedOperationException("/ApiProvider/Get");
    }

    @Override
    public Map<String, Object> StdApiMetadataUpdate(DWRestfulRequest request) throws Exception {
        return stdApiMetadataUpdateService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> ApiRelationGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/ApiRelation/Get");
    }

    @Override
    public Map<String, Object> ApiRelationSave(DWRestfulRequest request) throws Exception {
        return apiRelationSaveService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> ApiRelationDelete(DWRestfulRequest request) throws Exception {
        return apiRelationDeleteService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> ApiBaseInfoGet(DWRestfulRequest request) throws Exception {
        return apiBaseInfoGetService.execute(request.getRequestBody());
    }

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
        throw new UnsupportedOperationException("/AssetIndustryVocabularyList/Get");
    }

    @Override
    public Map<String, Object> batchGetTenantApiProduct(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/TenantApiProduct/batch/get");
    }

    @Override
    public Map<String, Object> getServiceBaseInfo(DWRestfulRequest request) throws Exception {
        return serviceBaseInfoGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> tenantProductCloudMappingGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/TenantProductCloudMapping/Get");
    }

    @Override
    public Map<String, Object> cloudMappingSettingGet(DWRestfulRequest request) throws Exception {
        return cloudMappingSettingGetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> cloudMappingSettingUpdate(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/CloudMappingSetting/Update");
    }

    @Override
    public Map<String, Object> cloudRegionMappingUpdate(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/CloudRegionMapping/Update");
    }

    @Override
    public Map<String, Object> cloudRegionMappingGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/CloudRegionMapping/Get");
    }

    @Override
    public Map<String, Object> getEOCInfoV2Get(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/EOCInfoV2/Get");
    }

    @Override
    public Map<String, Object> tenantProductOperationListV2Get(DWRestfulRequest request) throws Exception {
        return tenantProductOperationListV2GetService.execute(request.getRequestBody());
    }

    @Override
    public Map<String, Object> getTenantInfoGet(DWRestfulRequest request) throws Exception {
        throw new UnsupportedOperationException("/TenantInfo/Get");
    }
}
