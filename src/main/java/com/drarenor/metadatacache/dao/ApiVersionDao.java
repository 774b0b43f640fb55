/*
 * Extends Long-keyed GenericDao CRUD for ApiVersion with lookups by API id, API name, tenant id
 * and version string, plus a query by Calendar build time and provider.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.ApiVersion;

import java.util.Calendar;
import java.util.List;

public interface ApiVersionDao extends GenericDao<ApiVersion, Long>  {

    List<ApiVersion> getByApiId(Long id);

    ApiVersion getByApiIdAndVer(Long id, String version);

    /**
     * Takes a primitive long id, unlike the boxed Long in the other id lookups, so a null id
     * cannot be passed here.
     */
    ApiVersion getLatestVerByApiId(long id);

    /**
     * Filters by a Calendar build time and a provider, returning every matching version.
     */
    List<ApiVersion> getApiInfo(Calendar buildTime, String provider);

    ApiVersion getByApiNameAndVer(String apiName, String version);

    ApiVersion getByApiNameTenantVer(String apiName, String tenantId, String version);

    List<ApiVersion> getByApiNameAndTenantId(String apiName, String tenantId);

    List<ApiVersion> getBaseInfoByApiNameAndTenantId(String apiName, String tenantId);
}
