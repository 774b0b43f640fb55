/*
 * Extends Long-keyed GenericDao CRUD for TenantEocSetInfo with a string-map fetch and a delete
 * scoped to one tenant id.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.TenantEocSetInfo;

import java.util.List;
import java.util.Map;

public interface TenantEocSetInfoDao extends GenericDao<TenantEocSetInfo, Long> {

	public List<TenantEocSetInfo> fetch(Map<String , String> params);

	public void deleteIgnoreSetting(String tenantId);

}
