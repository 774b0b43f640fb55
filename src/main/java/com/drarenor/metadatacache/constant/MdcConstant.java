/*
 * Gathers the key names, header names, fixed values, two numbers and one key array used across the
 * cache code, all as public static final fields with no behavior. Several constants share one
 * value: APID and ID are both "id", and TYPE, INVOKED_TYPE and MAPPING_TYPE are all "type", so
 * code that matches on a value cannot tell which constant it came from. Case and separator style
 * change from key to key, with snake case, camel case and hyphenated forms side by side. Each one
 * must be used exactly as spelled.
 */
package com.drarenor.metadatacache.constant;

/**
 * MDC常用的字串常數
 */
public class MdcConstant {
    public static final String NAME = "name";
    public static final String TENANT = "tenant";
    public static final String EAI_UID = "eai_uid";
    public static final String ACTION = "action";
    public static final String GATEWAY_ID = "gateway_id";
    public static final String PRODUCT = "product";
    public static final String VERSION = "version";
    public static final String IP = "ip";
    /**
     * Same value as ID below, so the two are interchangeable as map keys.
     */
    public static final String APID = "id";
    public static final String UID = "uid";
    public static final String ID = "id";
    public static final String SERVICES = "services";
    /**
     * Capitalised, unlike DELETE further down, which is all lowercase; string comparison is case
     * sensitive, so "Remove" never equals "remove".
     */
    public static final String REMOVE = "Remove";
    public static final String UPDATE = "Update";
    public static final String URL = "url";
    public static final String TYPE = "type";
    /**
     * TENANT_ID is snake case and TENANTID on the next line is camel case; they are distinct keys,
     * so a lookup under one will not find a value stored under the other.
     */
    public static final String TENANT_ID = "tenant_id";
    public static final String TENANTID = "tenantId";
    public static final String PROD_NAME = "prod_name";
    public static final String PRODUCT_NAME = "product_name";
    public static final String DISPATCH = "dispatch";
    public static final String SERVICE_PRODUCT = "service_product";
    public static final String IS_ENTERPRISE = "is_enterprise";
    public static final String ENTERPRISE_ID = "enterprise_id";
    public static final String EOC_COMPANY_ID = "eoc_company_id";
    public static final String EOC_SITE_ID = "eoc_site_id";
    public static final String EOC_REGION_ID = "eoc_region_id";
    public static final String EOC_MAPPING_ID = "eoc_mapping_id";
    public static final String OPERATION_MANAGER = "operation_manager";
    public static final String ORG_TYPE_REGION = "org_type_region";
    public static final String ORG_TYPE_SITE = "org_type_site";
    public static final String ORG_TYPE_COMPANY = "org_type_company";
    public static final String ORG_TYPE_ENTERPRISE = "org_type_enterprise";
    public static final String ORG_TYPE_MAPPING = "org_type_mapping";
    public static final String COMPANY_NO = "company_no";
    public static final String REGION_NO = "region_no";
    public static final String COMPANY_NAME = "company_name";
    public static final String REGION_NAME = "region_name";
    /**
     * Camel case form; COMPANY_ID further down holds the separate snake case key.
     */
    public static final String COMPANYID = "companyId";
    public static final String SITE_NO = "site_no";
    public static final String SITE_NAME = "site_name";
    public static final String DATA = "data";
    public static final String COMPANIES = "companies";
    public static final String FACTORIES = "factories";
    public static final String AREAS = "areas";
    public static final String PRODUCT_TYPE = "product_type";
    public static final String NAME_INCLUDE = "name_include";
    public static final String EOC_SETTING = "eoc_setting";
    public static final String EOC_SETTING_REGION = "eoc_setting_region";
    public static final String DATAKEY = "datakey";
    public static final String EOC_ENTERPRISE_ID = "eoc_enterprise_id";
    public static final String EOC_COMPANY_NAME = "eoc_company_name";
    public static final String EOC_REGION_NAME = "eoc_region_name";
    public static final String EOC_SITE_NAME = "eoc_site_name";
    public static final String EOC_MAPPING_NAME = "eoc_mapping_name";
    /**
     * The OM_ keys mirror the EOC_ keys above name for name (company, enterprise, site, region and
     * mapping ids, plus company, region, site and mapping names), so the two sets of nine never
     * collide.
     */
    public static final String OM_COMPANY_ID = "om_company_id";
    public static final String OM_ENTERPRISE_ID = "om_enterprise_id";
    public static final String OM_COMPANY_NAME = "om_company_name";
    public static final String OM_REGION_NAME = "om_region_name";
    public static final String OM_SITE_ID = "om_site_id";
    public static final String OM_SITE_NAME = "om_site_name";
    public static final String OM_REGION_ID = "om_region_id";
    public static final String OM_MAPPING_ID = "om_mapping_id";
    public static final String OM_MAPPING_NAME = "om_mapping_name";
    public static final String REGION_TYPE = "region_type";
    public static final String PROD_TYPE = "prod_type";
    /**
     * ESP, ERP and ERPII are uppercase while AGILE is lowercase, so matches against them only
     * succeed with the exact case written here.
     */
    public static final String ESP = "ESP";
    public static final String AGILE = "agile";
    public static final String CACHE = "cache";
    public static final String API_NAME = "api_name";
    public static final String API_VERSION = "api_version";
    public static final String BUILD_TIME = "build_time";
    /**
     * A shorter key kept apart from API_VERSION; APP_VER below follows the same short form.
     */
    public static final String API_VER = "api_ver";
    public static final String LAST_UPDATE_TIME = "last_update_time";
    public static final String TIMESTAMP = "timestamp";
    public static final String DESCRIPTION = "description";
    public static final String EXECUTION = "execution";
    public static final String CODE = "code";
    /**
     * Lowercase locale suffixes, unlike the ZH_TW and ZH_CN values below, which keep an uppercase
     * region part; the two forms are not interchangeable as keys.
     */
    public static final String DESCRIPTION_ZH_TW = "description_zh_tw";
    public static final String DESCRIPTION_ZH_CN = "description_zh_cn";
    public static final String DESCRIPTION_EN = "description_en";
    public static final String REMARK = "remark";
    public static final String API_DATA = "api_data";
    public static final String API_VERSION_INFO = "api_version_info";
    public static final String PACKAGE_NAME = "package_name";
    /**
     * Holds "type", the same value as TYPE and MAPPING_TYPE.
     */
    public static final String INVOKED_TYPE = "type";

    public static final String PROVIDER = "provider";
    public static final String APPROVED_STATUS = "approved_status";
    public static final String IDEMPOTENCY = "idempotency";
    public static final String APP_NAME = "app_name";
    public static final String CATEGORY = "category";
    public static final String DATA_METADATA = "data_metadata";
    /**
     * Locale tags with an uppercase region part; EN has no region while EN_US adds one, so they
     * are different keys.
     */
    public static final String ZH_TW = "zh_TW";
    public static final String ZH_CN = "zh_CN";
    public static final String EN = "en";
    public static final String EN_US = "en_US";
    public static final String REMARK_ZH_TW = "remark_zh_tw";
    public static final String REMARK_ZH_CN = "remark_zh_cn";
    public static final String REMARK_EN = "remark_en";
    public static final String SYNC = "sync";
    public static final String GATEWAY = "gateway";
    public static final String SERVICE_NAME = "service_name";
    public static final String PROVIDER_API_VERSION="provider_api_version";
    public static final String OPERATION_MANAGE_ENABLE="operation_manage_enable";
    public static final String PRODUCT_UID="product_uid";
    public static final String ERP="ERP";
    public static final String ERPII="ERPII";
    public static final String COMPANY_ID="company_id";
    /**
     * PROD_UID and PRODUCT_UID above are different keys; the same short and long pairs exist for
     * PROD_NAME and PRODUCT_NAME and for PROD_TYPE and PRODUCT_TYPE.
     */
    public static final String PROD_UID = "prod_uid";
    public static final String OM_MAP = "om_map";
    public static final String SITE_ID = "site_id";
    public static final String PARENT_API_NAME = "parent_api_name";
    public static final String SUB_API_NAME = "sub_api_name";
    public static final String SUB_TENANT_ID = "sub_tenant_id";
    public static final String API_INFO = "api_info";
    public static final String API_EXTEND = "api_extend";

    /**
     * Twelve keys in this order: api name, type, app name, description, remark, category,
     * provider, version info, tenant id, package name, parent api name and extend. Each element is
     * another constant of this class, so changing one of those values changes this list as well.
     * They are compile-time constants, so where they are declared relative to this line does not
     * matter.
     */
    public static final String[] API_INFO_SPEC_KEY= new String[]{API_NAME, TYPE,APP_NAME,DESCRIPTION,REMARK,CATEGORY,PROVIDER,API_VERSION_INFO,TENANT_ID,PACKAGE_NAME,PARENT_API_NAME,API_EXTEND};
    public static final String SEND_MQ_JUDGE = "sendMqJudge";
    public static final String APP_ID = "appid";
    public static final String APP_VER = "app_ver";
    public static final String LEVEL = "level";
    public static final String MAPPING_INFO = "mapping_info";
    public static final String EOC_ID = "eoc_id";
    public static final String EOC_NAME = "eoc_name";
    public static final String INTG_ID = "intg_id";
    public static final String INTG_NAME = "intg_name";
    public static final String EOC_LEVEL = "eoc_level";
    public static final String CLOUD_MAPPING_TYPE = "cloud_mapping_type";
    public static final String SID = "sid";
    /**
     * Hyphenated, like SECURITY_TOKEN below, unlike the snake case of most keys here.
     */
    public static final String DIGI_MIDDLEWARE_AUTH_USER = "digi-middleware-auth-user";
    public static final String DIGI_MIDDLEWARE_AUTH_APP = "digi-middleware-auth-app";
    public static final String PARENT_EOC_ID = "parent_eoc_id";
    public static final String PARENT_LEVEL = "parent_level";

    public static final String TOKEN = "token";
    public static final String ROUTER_KEY = "routerKey";
    public static final String SECURITY_TOKEN = "security-token";
    public static final String LIST = "list";
    public static final String REGION_ID = "region_id";
    public static final String DISABLE = "disable";
    public static final String ENABLE = "enable";
    /**
     * The standard HTTP Content-Type header name and the JSON media type.
     */
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String APPLICATION_JSON = "application/json";
    public static final String EOC_INFO = "eoc_info";
    public static final String DELETE = "delete";
    public static final String USER_ID = "user_id";
    public static final String ROLES = "roles";
    public static final String ENTERPRISETYPE = "enterpriseType";
    public static final String SUPERADMIN ="superadmin";
    public static final String MGMT_PARAMS = "mgmt_params";
    public static final String INTG_INFO = "intg_info";
    /**
     * A short key kept apart from ENTERPRISE_ID and EOC_ENTERPRISE_ID; none of them match each
     * other.
     */
    public static final String ENT_ID = "ent_id";
    public static final String VALUE = "value";
    public static final String TARGET ="target";
    public static final String SOURCE = "source";
    public static final String RESULT = "result";
    public static final String EOC = "eoc";
    public static final String PROD = "prod";
    public static final String TENANT_LIST = "tenant_list";
    public static final String ERRORMESSAGE = "errorMessage";
    public static final String STD_DATA= "std_data";
    public static final String PARAMETER= "parameter";
    /**
     * Both carry spaces that count: SUBSTRING ends with one and AT_STRING has one on each side, so
     * trimming them changes what they match or build.
     */
    public static final String SUBSTRING = "trace info: me: ";
    /**
     * Camel case counterpart of USER_ID; they are separate keys.
     */
    public static final String USERID = "userId";
    public static final String INSTANCE = "instance";
    public static final String POINTER = "pointer";
    public static final String AT_STRING = " at ";
    public static final String SUBJECT_UPDATE_CACHEMAP_FAIL = "MDC更新快取失敗.";
    /**
     * 60 times 60 evaluates to 3600, stored as a boxed Long, so compare it with equals or unbox it
     * rather than using ==.
     */
    public static final Long TIME_OUT = 60L*60L;
    /**
     * 5 times 60 evaluates to 300, kept as a primitive int, unlike TIME_OUT.
     */
    public static final int TIME_RANDOM = 5*60;

    public static final String CATEGORY_ID = "categoryId";
    public static final String ATHENA = "Athena";

    public static final String APP = "app";

    public static final String SETTING_EOC_FLAG = "setting_eoc_flag";
    public static final String ASSET_DATA = "asset_data";
    public static final String DATA_NAME = "data_name";
    //行业术语編號
    public static final String INDUSTRY_NO = "industry_no";
    //行业术语名称
    public static final String INDUSTRY_NAME = "industry_name";
    //行业术语
    public static final String INDUSTRY_TERM_ZH_CN = "industry_term_zh_cn";
    //数据型態
    public static final String DATA_TYPE = "data_type";
    //数据长度
    public static final String SIZE = "size";

    public static final String FIELD_PRECISION = "field_precision";
    //映射编号
    public static final String CLOUD_MAPPING_ID = "cloud_mapping_id";
    //雲機構對應設定查詢 type
    public static final String MAPPING_TYPE = "type";
    public static final String OPERATIONS = "operations";
    public static final String MESSAGE = "message";
    /**
     * Version tags are lowercase, so "V1" does not match.
     */
    public static final String TENANT_VERSION_V1 = "v1";
    public static final String TENANT_VERSION_V2 = "v2";


}
