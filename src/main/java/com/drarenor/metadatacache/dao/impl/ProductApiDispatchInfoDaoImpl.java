/*
 * Fetches ProductApiDispatchInfo rows by optional prod_name, api_name and eoc_level keys, each
 * mapped to an equality restriction on productName, apiName or eocLevel.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.ProductApiDispatchInfoDao;
import com.drarenor.metadatacache.model.ProductApiDispatchInfo;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Product api dispatch info; fetch keys: prod_name, api_name, eoc_level.
 */
@Service
@Transactional("mdcTransactionManager")
public class ProductApiDispatchInfoDaoImpl extends GenericDaoImpl<ProductApiDispatchInfo, Long> implements ProductApiDispatchInfoDao {

	public ProductApiDispatchInfoDaoImpl() {
		super(ProductApiDispatchInfo.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ProductApiDispatchInfo> fetch(Map<String, String> pConditions) {
		return getHibernateTemplate().execute(pSession -> {
			Criteria tCriteria = pSession.createCriteria(ProductApiDispatchInfo.class);
			// TenantProductApiDispatchInfoGetService sets only prod_name and so receives every API
			// of that product. Adding api_name or eoc_level narrows the result with AND, and an
			// empty map returns every row.
			if (pConditions.containsKey("prod_name")) {
				tCriteria.add(Restrictions.eq("productName", pConditions.get("prod_name")));
			}
			if (pConditions.containsKey("api_name")) {
				tCriteria.add(Restrictions.eq("apiName", pConditions.get("api_name")));
			}
			if (pConditions.containsKey("eoc_level")) {
				tCriteria.add(Restrictions.eq("eocLevel", pConditions.get("eoc_level")));
			}
			// No ordering is added to the criteria, so the row order is whatever the database
			// returns.
			return tCriteria.list();
		});
	}
}
