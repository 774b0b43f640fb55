/*
 * Reads and writes AppSupportVersion rows under the mdc transaction manager. fetch turns optional
 * tenant_id and appid entries of the condition map into equality restrictions, so an empty map
 * returns all rows and both keys together narrow with AND. add and update persist single
 * instances.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.AppSupportVersionDao;
import com.drarenor.metadatacache.model.AppSupportVersion;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * App support versions; fetch keys: tenant_id, appid.
 */
@Service
@Transactional("mdcTransactionManager")
public class AppSupportVersionDaoImpl extends GenericDaoImpl<AppSupportVersion, Long> implements AppSupportVersionDao {

	public AppSupportVersionDaoImpl() {
		super(AppSupportVersion.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<AppSupportVersion> fetch(Map<String, String> pConditions) {
		return getHibernateTemplate().execute(pSession -> {
			Criteria tCriteria = pSession.createCriteria(AppSupportVersion.class);
			if (pConditions.containsKey("tenant_id")) {
				tCriteria.add(Restrictions.eq("tenantId", pConditions.get("tenant_id")));
			}
			if (pConditions.containsKey("appid")) {
				tCriteria.add(Restrictions.eq("appId", pConditions.get("appid")));
			}
			return tCriteria.list();
		});
	}

	/** Inserts the given instance, which then holds its generated id. */
	@Override
	public AppSupportVersion add(AppSupportVersion pAppSupportVersion) {
		// save assigns the generated identifier onto the passed entity, which is why the same
		// reference is returned.
		getHibernateTemplate().save(pAppSupportVersion);
		return pAppSupportVersion;
	}

	/** Writes the given instance's state to its row and returns the managed copy. */
	@Override
	public AppSupportVersion update(AppSupportVersion pAppSupportVersion) {
		// merge copies the argument's state onto a managed instance, so callers should keep
		// working with the returned object rather than the argument.
		return getHibernateTemplate().merge(pAppSupportVersion);
	}
}
