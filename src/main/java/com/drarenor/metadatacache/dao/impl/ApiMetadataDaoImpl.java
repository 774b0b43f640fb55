/*
 * Reads ApiMetadata rows by API version id with Hibernate criteria. fetch takes the string-keyed
 * condition map used by callers, and getByApiVersionId takes the id directly; both match the
 * apiVersionId property.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.ApiMetadataDao;
import com.drarenor.metadatacache.model.ApiMetadata;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Api metadata rows; fetch key: api_version_id.
 */
@Service
@Transactional("mdcTransactionManager")
public class ApiMetadataDaoImpl extends GenericDaoImpl<ApiMetadata, Long> implements ApiMetadataDao {

	public ApiMetadataDaoImpl() {
		super(ApiMetadata.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ApiMetadata> fetch(Map<String, String> pConditions) {
		return getHibernateTemplate().execute(pSession -> {
			Criteria tCriteria = pSession.createCriteria(ApiMetadata.class);
			// Without the key no restriction is added, so an empty map returns every row. The
			// value is parsed with Long.valueOf, so a non-numeric string throws
			// NumberFormatException.
			if (pConditions.containsKey("api_version_id")) {
				tCriteria.add(Restrictions.eq("apiVersionId", Long.valueOf(pConditions.get("api_version_id"))));
			}
			return tCriteria.list();
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ApiMetadata> getByApiVersionId(Long pId) {
		return getHibernateTemplate().execute(pSession -> pSession.createCriteria(ApiMetadata.class)
				.add(Restrictions.eq("apiVersionId", pId)).list());
	}
}
