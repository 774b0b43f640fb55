/*
 * Extends Long-keyed GenericDao CRUD for EaiTenantMapping with a string-map fetch and removal by
 * an eaiUid string.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.EaiTenantMapping;

import java.util.List;
import java.util.Map;

public interface EaiTenantMappingDao extends GenericDao<EaiTenantMapping, Long>{

	public List<EaiTenantMapping> fetch(Map<String, String> params);

	public void removeByEaiUid(String eaiUid);
}
