/*
 * Extends Long-keyed GenericDao CRUD for PrdDatakeyMapping with a fetch filtered by string
 * parameters.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.PrdDatakeyMapping;

import java.util.List;
import java.util.Map;

public interface PrdDatakeyMappingDao extends GenericDao<PrdDatakeyMapping, Long> {
	public List<PrdDatakeyMapping> fetch(Map<String , String> params);
}
