/*
 * Reads and bulk-deletes TenantEocSetInfo rows through the inherited Hibernate template. fetch
 * filters by tenant and product name, and deleteIgnoreSetting removes all of one tenant's rows
 * with a single HQL statement.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.TenantEocSetInfoDao;
import com.drarenor.metadatacache.model.TenantEocSetInfo;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Tenant EOC setting skips; fetch keys: tenant_id, prod_name.
 */
@Service
@Transactional("mdcTransactionManager")
public class TenantEocSetInfoDaoImpl extends GenericDaoImpl<TenantEocSetInfo, Long> implements TenantEocSetInfoDao {

	public TenantEocSetInfoDaoImpl() {
		super(TenantEocSetInfo.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<TenantEocSetInfo> fetch(Map<String, String> pConditions) {
		return getHibernateTemplate().execute(pSession -> {
			Criteria tCriteria = pSession.createCriteria(TenantEocSetInfo.class);
			// A missing key adds no filter, so an empty map lists every row; when both keys are
			// present they are ANDed.
			if (pConditions.containsKey("tenant_id")) {
				tCriteria.add(Restrictions.eq("tenantId", pConditions.get("tenant_id")));
			}
			if (pConditions.containsKey("prod_name")) {
				tCriteria.add(Restrictions.eq("productName", pConditions.get("prod_name")));
			}
			return tCriteria.list();
		});
	}

	@Override
	public void deleteIgnoreSetting(String pTenantId) {
		// A bulk HQL delete runs straight against the table without loading entities; the affected
		// row count it returns is not passed on.
		getHibernateTemplate().execute(pSession -> pSession.createQuery("delete TenantEocSetInfo where tenantId = :tenantId")
				.setParameter("tenantId", pTenantId).executeUpdate());
	}
}
