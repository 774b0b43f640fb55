/*
 * Reads and writes Service entities through Spring's Hibernate template, wrapping Criteria,
 * DetachedCriteria or HQL queries in callbacks that run against the current session. Lookups
 * filter by product id, service name, version, or product name and uid. One method bulk-deletes a
 * product's services and another merges a list of them. Every call runs in the class-level
 * transaction of the mdcTransactionManager bean.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.ServiceDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(value = "mdcTransactionManager")
public class ServiceDaoImpl extends GenericDaoImpl<com.drarenor.metadatacache.model.Service, Long> implements ServiceDao {

	public ServiceDaoImpl() {
		super(com.drarenor.metadatacache.model.Service.class);
	}
	
	/**
	 * Only the keys version and name are read, and any other key is ignored. An empty map returns
	 * every Service, and a null map throws NullPointerException at containsKey. Example: {name=X}
	 * adds one equality restriction on name.
	 */
	@Override
	public List<com.drarenor.metadatacache.model.Service> fetch(final Map<String, String> pConditions) {
		return getHibernateTemplate().execute(new HibernateCallback<List<com.drarenor.metadatacache.model.Service>>() {
			@SuppressWarnings("unchecked")
			@Override
			public List<com.drarenor.metadatacache.model.Service> doInHibernate(Session pSession) throws HibernateException {
				Criteria tCriteria = pSession.createCriteria(com.drarenor.metadatacache.model.Service.class);
				// Collapses repeated root rows, so a Service that a join returns several times
				// appears once in the list.
				tCriteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
				
				if(pConditions.containsKey("version")) {
					tCriteria.add(Restrictions.eq("version", pConditions.get("version")));
				}				
				if(pConditions.containsKey("name")) {
					tCriteria.add(Restrictions.eq("name", pConditions.get("name")));
				}				
				
				return tCriteria.list();
			}
		});		
	}	
	
	/**
	 * Matches on the associated product's id. Unlike fetch, no distinct transformer is set here.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<com.drarenor.metadatacache.model.Service> getByPrdId(final Long pPrdId) {
		return getHibernateTemplate().execute(new HibernateCallback<List<com.drarenor.metadatacache.model.Service>>() {
			@Override
			public List<com.drarenor.metadatacache.model.Service> doInHibernate(Session pSession) throws HibernateException {
				Criteria tCriteria = pSession.createCriteria(com.drarenor.metadatacache.model.Service.class);
				tCriteria.add(Restrictions.eq("product.id", pPrdId));
				return tCriteria.list();
			}
		});
	}
	
	/**
	 * Returns null when nothing matches. With several matches the first is returned, and which one
	 * that is is not fixed, because no ordering is applied.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public com.drarenor.metadatacache.model.Service getByPrdIdAndServiceName(final Long pPrdId, final String pServiceName) {
		DetachedCriteria tDetachedCriteria = DetachedCriteria.forClass(com.drarenor.metadatacache.model.Service.class);
		tDetachedCriteria.add(Restrictions.eq("product.id", pPrdId));
		tDetachedCriteria.add(Restrictions.eq("name", pServiceName));
		List<com.drarenor.metadatacache.model.Service> tServices = (List<com.drarenor.metadatacache.model.Service>)getHibernateTemplate().findByCriteria(tDetachedCriteria);
		if(tServices.size()==0){
			return null;
		}
		else{
			return tServices.get(0);
		}
	}

	/**
	 * Uses one bulk HQL delete instead of loading and removing entities. Service objects already
	 * held in the session are therefore not updated, and entity cascades are not applied.
	 */
	@Override
	public void removeByPrdId(final Long pPrdId) {
		getHibernateTemplate().execute(new HibernateCallback<com.drarenor.metadatacache.model.Service>() {
			@Override
			public com.drarenor.metadatacache.model.Service doInHibernate(Session pSession) throws HibernateException {
				Query tQ = pSession.createQuery("delete Service where product.id is :productId");
				tQ.setParameter("productId", pPrdId);
				tQ.executeUpdate();
				return null;
			}
		});
		
	}

	/**
	 * Merges in list order. Merge copies state onto managed instances, so the passed objects
	 * themselves stay detached. The returned session is discarded, and an empty list writes
	 * nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void saveServices(final List<com.drarenor.metadatacache.model.Service> pServices) {
		getHibernateTemplate().execute(new HibernateCallback<Object>() {
			@Override
			public Object doInHibernate(Session pSession) throws HibernateException {
				for(com.drarenor.metadatacache.model.Service service: pServices){
					pSession.merge(service);
				}
				return pSession;
			}
		});		
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<com.drarenor.metadatacache.model.Service> getByServiceNames(List<String> serviceNames) {
		return getHibernateTemplate().execute(pSession -> {
			Criteria tCriteria = pSession.createCriteria(com.drarenor.metadatacache.model.Service.class);
			tCriteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
			tCriteria.add(Restrictions.in("name", serviceNames));
			return tCriteria.list();
		});
	}

	/**
	 * The service-name filter is always applied. The product-name and uid filters are added only
	 * when their arguments are not blank, and each value is stored in condition under its
	 * placeholder name.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<com.drarenor.metadatacache.model.Service> getByPrdAndServiceName(String prod, String prodUid, String pServiceName) {
		return getHibernateTemplate().execute(session -> {
			StringBuilder tStrBuild = new StringBuilder();    			
			tStrBuild.append("SELECT ver FROM Service ver JOIN ver.product p ");		
			Map<String, Object> condition = new HashMap<>();
			tStrBuild.append("WHERE ver.name = :serviceName ");
			condition.put("serviceName",pServiceName);
            // Example: prod blank and prodUid U1 give WHERE ver.name = :serviceName AND p.uid =
            // :prodUid, with two parameters bound.
            if(StringUtils.isNotBlank(prod)) {
            	tStrBuild.append("AND p.name = :prod ");
				condition.put("prod",prod);
			}
			if(StringUtils.isNotBlank(prodUid)) {
				tStrBuild.append("AND p.uid = :prodUid");
				condition.put("prodUid",prodUid);
			}
			org.hibernate.query.Query<com.drarenor.metadatacache.model.Service> tQuery = session.createQuery(tStrBuild.toString());
			//替换查询条件
			condition.forEach((key,val)->{
				// Each key was added together with its clause, so every bound name exists as a
				// placeholder in the HQL.
				tQuery.setParameter(key,val);
			});
			return tQuery.list();
		});
	}
}
