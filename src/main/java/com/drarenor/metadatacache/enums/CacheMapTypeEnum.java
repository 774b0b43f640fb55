/*
 * Lists the named cache maps, each paired with a fixed colon-separated key string that getCode
 * returns through GenericStateEnum.
 */
package com.drarenor.metadatacache.enums;

/**
 * 缓存Map枚举类
 *
 */
public enum CacheMapTypeEnum implements GenericStateEnum{
    /**
     * Constant names differ from their key strings, so code that needs the key must call getCode
     * rather than name().
     */
    api_metadata_cachemap("espmdc:api:metadata"),
    tenant_product_dispatch_cachemap("espmdc:product:dispatch2"),
    tenant_product_operation_cachemap("espmdc:product:operation2"),
    tenant_product_mapping_list("espmdc:product:mapping"),
    om_tenant_cachemap("espmdc:om:tenant2"),
    global_param_cachemap("espmdc:global:param2"),
    tenant_product_list_update_cachemap("espmdc:product:update"),
    api_version_list("espmdc:api:version"),
    api_base_info_cachemap("espmdc:api:info"),
    api_relation_idempotency_cachemap("espmdc:relation:relation");

    /**
     * This enumeration code
     */
    private final String code;

    private CacheMapTypeEnum(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
