/*
 * Queries and deletes AssetProperty rows by any combination of property_source, owner_product,
 * property_type and code. getAssetPropertyByInfo adds one equality restriction for each key
 * present, and deleteByInfo reuses that query and deletes exactly the rows it returns.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.AssetPropertyDao;
import com.drarenor.metadatacache.model.AssetProperty;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered assets; condition keys: property_source, owner_product, property_type, code.
 */
@Service
@Transactional("mdcTransactionManager")
public class AssetPropertyDaoImpl extends GenericDaoImpl<AssetProperty, Long> implements AssetPropertyDao {

	public AssetPropertyDaoImpl() {
		super(AssetProperty.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<AssetProperty> getAssetPropertyByInfo(Map<String, String> pConditions) {
		return getHibernateTemplate().execute(pSession -> {
			Criteria tCriteria = pSession.createCriteria(AssetProperty.class);
			// Each key is optional, present keys combine with AND, and any other keys in the map
			// are ignored.
			if (pConditions.containsKey("property_source")) {
				tCriteria.add(Restrictions.eq("propertySource", pConditions.get("property_source")));
			}
			if (pConditions.containsKey("owner_product")) {
				tCriteria.add(Restrictions.eq("ownerProduct", pConditions.get("owner_product")));
			}
			if (pConditions.containsKey("property_type")) {
				tCriteria.add(Restrictions.eq("propertyType", pConditions.get("property_type")));
			}
			if (pConditions.containsKey("code")) {
				tCriteria.add(Restrictions.eq("code", pConditions.get("code")));
			}
			return tCriteria.list();
		});
	}

	@Override
	public void deleteByInfo(Map<String, String> pConditions) {
		// The rows are loaded first and then deleted as entities, so the delete follows the same
		// filters as the query, and an empty condition map removes every asset row.
		getHibernateTemplate().deleteAll(getAssetPropertyByInfo(pConditions));
	}
}
