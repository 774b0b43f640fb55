/*
 * Fetches PrdDatakeyMapping rows by optional prod_name and eoc_level entries, mapped to the
 * productName and eocLevel properties. Present keys combine with AND, and absent ones add no
 * filter.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.PrdDatakeyMappingDao;
import com.drarenor.metadatacache.model.PrdDatakeyMapping;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Product datakey mappings; fetch keys: prod_name, eoc_level.
 */
@Service
@Transactional("mdcTransactionManager")
public class PrdDatakeyMappingDaoImpl extends GenericDaoImpl<PrdDatakeyMapping, Long> implements PrdDatakeyMappingDao {

	public PrdDatakeyMappingDaoImpl() {
		super(PrdDatakeyMapping.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PrdDatakeyMapping> fetch(Map<String, String> pConditions) {
		return getHibernateTemplate().execute(pSession -> {
			Criteria tCriteria = pSession.createCriteria(PrdDatakeyMapping.class);
			// Callers must use the map key prod_name; the property name productName is only known
			// inside this query.
			if (pConditions.containsKey("prod_name")) {
				tCriteria.add(Restrictions.eq("productName", pConditions.get("prod_name")));
			}
			// With neither key present, every mapping row is returned.
			if (pConditions.containsKey("eoc_level")) {
				tCriteria.add(Restrictions.eq("eocLevel", pConditions.get("eoc_level")));
			}
			return tCriteria.list();
		});
	}
}
