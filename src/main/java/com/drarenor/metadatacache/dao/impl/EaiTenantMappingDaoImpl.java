/*
 * Reads and removes EaiTenantMapping rows. fetch filters by the tenant and eai_uid keys of the
 * condition map, matching the tenantId and eaUid properties. removeByEaiUid deletes every mapping
 * for one uid with a single HQL bulk delete.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.EaiTenantMappingDao;
import com.drarenor.metadatacache.model.EaiTenantMapping;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * EAI to tenant bindings; fetch keys: tenant, eai_uid.
 */
@Service
@Transactional("mdcTransactionManager")
public class EaiTenantMappingDaoImpl extends GenericDaoImpl<EaiTenantMapping, Long> implements EaiTenantMappingDao {

	public EaiTenantMappingDaoImpl() {
		super(EaiTenantMapping.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<EaiTenantMapping> fetch(Map<String, String> pConditions) {
		return getHibernateTemplate().execute(pSession -> {
			Criteria tCriteria = pSession.createCriteria(EaiTenantMapping.class);
			// The condition key is tenant, not tenant_id, so a caller that sends a different key
			// gets no tenant filter and receives every row.
			if (pConditions.containsKey("tenant")) {
				tCriteria.add(Restrictions.eq("tenantId", pConditions.get("tenant")));
			}
			if (pConditions.containsKey("eai_uid")) {
				tCriteria.add(Restrictions.eq("eaUid", pConditions.get("eai_uid")));
			}
			return tCriteria.list();
		});
	}

	@Override
	public void removeByEaiUid(String pEaiUid) {
		// A bulk HQL delete bypasses the session, so entities already loaded in it are not updated
		// or evicted, and the row count returned by executeUpdate is discarded.
		getHibernateTemplate().execute(pSession -> pSession.createQuery("delete EaiTenantMapping where eaUid = :eaiUid")
				.setParameter("eaiUid", pEaiUid).executeUpdate());
	}
}
