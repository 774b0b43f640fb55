package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.Product;

import java.util.List;
import java.util.Map;

public interface ProductDao extends GenericDao<Product, Long> {

	public List<Product> fetch(Map<String , String> params);

	/**
	 * Product keys and entities are passed as two separate lists.
	 */
	public void updateList(List<String> products, List<Product> entities);

    List<Product> queryByAppId(String appId);
}
