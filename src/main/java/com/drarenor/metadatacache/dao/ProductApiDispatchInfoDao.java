/*
 * Adds a string-map fetch to Long-keyed GenericDao CRUD for ProductApiDispatchInfo records.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.ProductApiDispatchInfo;

import java.util.List;
import java.util.Map;

public interface ProductApiDispatchInfoDao extends GenericDao<ProductApiDispatchInfo, Long> {
	public List<ProductApiDispatchInfo> fetch(Map<String , String> params);
}
