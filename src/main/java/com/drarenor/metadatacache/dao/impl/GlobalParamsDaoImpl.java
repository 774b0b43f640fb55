/*
 * Fetches GlobalParam rows, filtered by the name key of the condition map when it is present and
 * otherwise returning every parameter.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.GlobalParamsDao;
import com.drarenor.metadatacache.model.GlobalParam;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Global parameters; fetch key: name.
 */
@Service
@Transactional("mdcTransactionManager")
public class GlobalParamsDaoImpl extends GenericDaoImpl<GlobalParam, Long> implements GlobalParamsDao {

	public GlobalParamsDaoImpl() {
		super(GlobalParam.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<GlobalParam> fetch(Map<String, String> pConditions) {
		return getHibernateTemplate().execute(pSession -> {
			Criteria tCriteria = pSession.createCriteria(GlobalParam.class);
			// Matching is exact equality on name, and several rows sharing a name would all be
			// returned, leaving the choice to the caller.
			if (pConditions.containsKey("name")) {
				tCriteria.add(Restrictions.eq("name", pConditions.get("name")));
			}
			return tCriteria.list();
		});
	}
}
