package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.Product;

import java.util.List;
import java.util.Map;

public interface ProductDao extends GenericDao<Product, Long> {

	public List<Product> fetch(Map<String , String> params);

	/**
	 * Tenant ids and products are passed as two separate lists.
	 */
	public void updateList(List<String> tenantIds, List<Product> products);

    List<Product> queryByAppId(String appId);
}
