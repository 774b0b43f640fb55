package com.drarenor.metadatacache.constant;

/**
 * Each value is a bare schema file name, matched exactly and with case, so renaming a file means
 * changing its value here too. Several names lack the _schema suffix: api_relation_get.json,
 * api_info_get.json, api_base_info_get.json and service_base_info_get.json. The app support list
 * query file is spelled with a capital L in "List". Going by the pattern of the other files will
 * not find these.
 */
public class JsonSchemaFileConstant {
    // API 資訊狀態刪除api json schema
    public static final String STANDARD_API_DELETE_SCHEMA = "standard_api_delete_schema.json";
    // API 資訊列表查詢api json schema
    public static final String API_LIST_GET_SCHEMA = "api_list_get_schema.json";
    // 企業產品清單查詢api json schema
    public static final String TENANT_PRD_LIST_GET_SCHEMA = "tenant_prd_list_get_schema.json";
    // 企業 API 產品清單查詢 json schema
    public static final String  TENANT_API_PRD_LIST_GET_SCHEMA = "tenant_api_prd_list_get_schema.json";
    // 租戶產品清單(依產品名稱)查詢api json schema
    public static final String  TENANT_PRD_INFO_GET_SCHEMA = "tenant_prd_info_get_schema.json";
    // 企業機構資訊查詢api json schema
    public static final String  TENANT_ORG_TRANS_GET_SCHEMA = "tenant_org_trans_get_schema.json";
    // 企業產品運營狀態列表查詢api json schema
    public static final String TENANT_PRD_OPERATION_LIST_GET_SCHEMA = "tenant_prd_operation_list_get_schema.json";
    // 企業產品運營狀態列表查詢api json schema v2
    public static final String TENANT_PRD_OPERATION_LIST_V2_GET_SCHEMA = "tenant_prd_operation_list_v2_get_schema.json";
    // EOC機構資訊查詢api json schema
    public static final String  EOC_INFO_GET_SCHEMA = "eoc_info_get_schema.json";
    // EOC機構資訊查詢V2 api json schema
    public static final String EOC_INFO_V2_GET_SCHEMA = "eoc_info_v2_get_schema.json";
    // 租戶資訊查詢 api json schema
    public static final String  TENANT_INFO_GET_SCHEMA = "tenant_info_get_schema.json";
    // 整合模式資訊查詢api json schema
    public static final String  INTG_INFO_GET_SCHEMA = "intg_info_get_schema.json";
    // EOC機構資訊異動setting json schema
    public static final String  EOC_INTG_MAP_UPDATE_SCHEMA = "eoc_intg_map_update_schema.json";
    // 雲機構分區異動setting json schema
    public static final String  CLOUD_REGION_UPDATE_SCHEMA = "cloud_region_update_schema.json";
    // 雲機構清單查詢api json schema
    public static final String  CLOUD_REGION_GET_SCHEMA = "cloud_region_get_schema.json";
    // 租戶可授權產品更新api json schema
    public static final String  TENANT_PRD_LIST_UPDATE_SCHEMA = "tenant_prd_list_update_schema.json";
    // Api Metadata 快取查詢 json schema
    public static final String  API_METADATA_GET_SCHEMA = "api_metadata_get_schema.json";
    // 全域參數查詢 json schema
    public static final String  GLOBAL_PARAMS_GET_SCHEMA = "global_params_get_schema.json";
    // 預設產品對應EOC查詢 json schema
    public static final String  DEFAULT_EOC_MAPPING_GET_SCHEMA = "default_eoc_mapping_get_schema.json";
    // OM_TENANTID依據租戶ID查詢 json schema
    public static final String  OM_TENANTID_GET_SCHEMA = "om_tenantid_get_schema.json";
    // 判斷取或蓋緩存 json schema
    public static final String  CLEAN_CACHE_SCHEMA = "clean_cache_schema.json";
    // API 標準檔更新 json schema
    public static final String STANDARD_API_UPDATE_SCHEMA = "standard_api_update_schema.json";
    // ApiRelation 自訂費用關聯性查詢
    public static final String API_RELATION_GET_SCHEMA = "api_relation_get.json";
    // ApiRelation 自訂費用關聯性修改
    public static final String API_RELATION_SAVE_SCHEMA = "api_relation_save.json";
    // ApiRelation 自訂費用關聯性刪除
    public static final String API_RELATION_DELETE_SCHEMA = "api_relation_delete.json";
    // API 使用授權新增事件處理 json schema
    public static final String STANDARD_API_ADD_SCHEMA = "standard_api_add_schema.json";
    // 新增租戶產品清單 json schema
    public static final String TENANT_PRD_INFO_ADD_SCHEMA = "tenant_prd_info_add_schema.json";


    // API 詳細資訊查詢API json schema
    public static final String API_INFO_GET_SCHEMA = "api_info_get.json";
    // API 提供者查詢api json schema
    public static final String  API_PROVIDER_GET_SCHEMA = "api_provider_get_schema.json";
    // 企業被支援產品版本清單(適用於企業端App) json schema
    public static final String  APP_SUPPORT_LIST_GET_SCHEMA = "app_support_List_get_schema.json";
    // 產品名稱與版本更新通知 json schema
    public static final String  APP_SUPPORT_VERSION_ADD_SCHEMA = "app_support_version_add_schema.json";
    // 企業設定公告 json schema
    public static final String  OPERATION_MANAGE_SETTING_UPDATE_SCHEMA = "operation_manage_setting_update_schema.json";
    // 企業被支持產品版本清單(適用於智慧化決策、報工) json schema
    public static final String  APP_SUPPORT_VERSION_GET_SCHEMA = "app_support_version_get_schema.json";
    // 組織機構修改通知 json schema
    public static final String  EOC_SET_INFO_CHECK_SCHEMA = "eoc_set_info_check_schema.json";
    // 略過 EOC機構資料同步 json schema
    public static final String  IGNORE_EOC_SET_SCHEMA = "ignore_eoc_set_schema.json";
    // 企業設定公告維護列表 json schema
    public static final String  OPERATION_MANAGE_SETTING_GET_SCHEMA = "operation_manage_setting_get_schema.json";
    // 企業已綁定產品查詢 json schema
    public static final String  TENANT_BIND_PRD_LIST_GET_SCHEMA = "tenant_bind_prd_list_get_schema.json";
    // 租戶EAI資訊查詢 json schema
    public static final String  TENANT_EAI_INFO_GET_SCHEMA = "tenant_eai_info_get_schema.json";
    // 查詢產品下所有 API、版本、分發方式 json schema
    public static final String  TENANT_PRD_API_DISPATCH_INFO_GET_SCHEMA = "tenant_prd_api_dispatch_info_get_schema.json";
    // 查詢租戶產品類型 json schema
    public static final String TENANT_PRD_TYPE_GET_SCHEMA = "tenant_prd_type_get_schema.json";
    // 取得UC所有租戶資料列表 json schema
    public static final String UC_TENANT_LIST_GET_SCHEMA = "uc_tenant_list_get_schema.json";
    /**
     * Like the API info and relation schemas, this file name has no _schema suffix.
     */
    public static final String API_BASE_INFO_GET_SCHEMA = "api_base_info_get.json";

    public static final String ASSET_REGISTER_SCHEMA = "asset_register_schema.json";

    /**
     * 資產管理
     */
    public static final String ASSET_INDUSTRY_VOCABULARY_LIST_GET_SCHEMA = "asset_industry_vocabulary_list_get_schema.json";
    /**
     * This belongs to the same asset group as the vocabulary list schema above and keeps the usual
     * _schema suffix.
     */
    public static final String ASSET_LIST_GET_SCHEMA = "asset_list_get_schema.json";

    /**
     * 服務基本資訊標準檔
     */
    public static final String SERVICE_BAE_INFO_GET_SCHEMA = "service_base_info_get.json";
    /**
     * 客戶系統對應產品清單查詢
     */
    public static final String TENANT_PRD_CLOUD_MAPPING_GET_SCAHEMA = "tenant_prd_cloud_mapping_get_schema.json";
    /**
     * 雲機構對應設定查詢
     */
    public static final String CLOUD_MAPPING_SETTING_GET_SCHEMA = "cloud_mapping_setting_get_schema.json";
    /**
     * 雲機構對應設定異動
     */
    public static final String CLOUD_MAPPING_SETTING_UPDATE_SCHEMA = "cloud_mapping_setting_update_schema.json";
}
