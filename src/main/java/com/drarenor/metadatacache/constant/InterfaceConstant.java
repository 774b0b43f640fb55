/*
 * Relative request paths, each starting with a slash; most sit under /api followed by a service
 * segment, while the two /knowledgegraph paths sit at the root.
 */
package com.drarenor.metadatacache.constant;

/**
 * 走Assembly要用到的Interface路徑
 */
public class InterfaceConstant {
    public static final String LOGIN_PATH = "/api/iam/v2/identity/token/analyze";

    public static final String USER_ROLE = "/api/iam/v2/user/role";

    public static final String GET_TENANT_CURRENT = "/api/iam/v2/tenant/current";

    public static final String UPDATE_EOC_ENTRY = "/api/eoc/v2/corp/company/factory";

    public static final String GET_ENTERPRISE_INFO = "/api/eoc/v2/corp/simple";

    public static final String GET_COMPANY_INFO = "/api/eoc/v2/corp/company";

    public static final String KNOW_LEDGE_GRAPH_LICENSE_KEY = "/knowledgegraph/app/licenseKey";

    public static final String IAM_LOGIN = "/api/iam/v2/identity/login";

    public static final String IAM_LOGIN_INTERNAL = "/api/iam/v2/identity/login/internal";

    public static final String EOC_CORP_ALL = "/api/eoc/v2/corp/all";

    /**
     * Despite its name this holds the operation unit search path, not a corp/all path like
     * EOC_CORP_ALL above.
     */
    public static final String EOC_V2_CORP_ALL = "/api/eoc/v2/operation/unit/search";

    /**
     * The only path here with a %s placeholder, so it must be filled with one value, for example
     * through String.format, before it is used as a path.
     */
    public static final String AUTHORIZATION_TENANT = "/api/cac/v4/authorizations/tenants/%s";

    public static final String KG_GET_SERVICE_CONFIG_URL = "/knowledgegraph/tenant/systemTenantServiceConfig";

    public static final String GET_CURRENT_SIMPLE = "/api/iam/v2/tenant/current/simple";
}
