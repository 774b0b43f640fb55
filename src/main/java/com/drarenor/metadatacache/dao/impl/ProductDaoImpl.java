/*
 * Reads and writes Product rows through the Hibernate template inherited from GenericDaoImpl, and
 * removes tenant product-list entries from the MDC cache after a batch save. fetch builds one
 * Criteria and hands each recognised map key to addCondition, so all the conditions given are
 * ANDed together. updateList saves every product first and evicts the cache afterwards.
 * queryByAppId is a single exact match on appId.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.services.MdcCacheService;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Product persistence; fetch keys: name, uid, eai_uid, tenant, product_type, id (the apid). A null
 * value matches a null column.
 */
@Service
@Transactional("mdcTransactionManager")
public class ProductDaoImpl extends GenericDaoImpl<Product, Long> implements ProductDao {

	/**
	 * Cache that updateList removes entries from once the products are saved.
	 */
	@Autowired
	protected MdcCacheService cacheService;

	public ProductDaoImpl() {
		super(Product.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Product> fetch(Map<String, String> pConditions) {
		return getHibernateTemplate().execute(pSession -> {
			Criteria tCriteria = pSession.createCriteria(Product.class);
			// Keys missing from the map add no filter, so an empty map returns every product and
			// unknown keys are ignored; for example {tenant: "T1", id: null} gives tenantId = 'T1'
			// AND apid IS NULL.
			addCondition(tCriteria, pConditions, "name", "name");
			addCondition(tCriteria, pConditions, "uid", "uid");
			addCondition(tCriteria, pConditions, "eai_uid", "eaiUid");
			addCondition(tCriteria, pConditions, "tenant", "tenantId");
			addCondition(tCriteria, pConditions, "product_type", "productType");
			addCondition(tCriteria, pConditions, "id", "apid");
			return tCriteria.list();
		});
	}

	/**
	 * containsKey, not a null check on get, is what tells "no condition" apart from "column must
	 * be null"; pKey is the caller's map key and pProperty the entity property it filters.
	 */
	private static void addCondition(Criteria pCriteria, Map<String, String> pConditions, String pKey, String pProperty) {
		if (pConditions.containsKey(pKey)) {
			String tValue = pConditions.get(pKey);
			pCriteria.add(tValue == null ? Restrictions.isNull(pProperty) : Restrictions.eq(pProperty, tValue));
		}
	}

	/**
	 * Saves every product, then evicts the product list cache of each given tenant.
	 */
	@Override
	public void updateList(List<String> pTenantIds, List<Product> pProducts) {
		// Every product goes through the inherited save before any cache key is touched.
		for (Product tProduct : pProducts) {
			this.save(tProduct);
		}
		for (String tTenantId : pTenantIds) {
			// Only an entry stored under exactly this string is removed: the enum code, a colon,
			// then the tenant id, as in code + ":" + "T1".
			String tKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + tTenantId;
			cacheService.remove(tKey);
			log.info("[Thread.id " + Thread.currentThread().getId() + "]清除快取(租戶的整個產品清單)：key = " + tKey);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Product> queryByAppId(String pAppId) {
		// Exact match on the appId property; when no row matches, the result is an empty list.
		return getHibernateTemplate().execute(pSession -> pSession.createCriteria(Product.class)
				.add(Restrictions.eq("appId", pAppId)).list());
	}
}
