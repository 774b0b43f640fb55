/*
 * Extends Long-keyed GenericDao CRUD for Service with lookups by product id and service name,
 * removal by product id, a list save and a string-map fetch.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.Service;

import java.util.List;
import java.util.Map;

public interface ServiceDao extends GenericDao<Service, Long>{

	public List<Service> fetch(Map<String , String> params);

	public Service getByPrdIdAndServiceName(Long id, String serviceName);

	public List<Service> getByPrdId(Long id);

	public void removeByPrdId(Long id);

	public void saveServices(List<Service> services);

	/**
	 * Takes a list of names so that several services can be looked up in one call.
	 */
	public List<Service> getByServiceNames(List<String> serviceNames);

	/**
	 * Matched on product name, product uid and service name, all as strings.
	 */
	public List<Service> getByPrdAndServiceName(String prod, String prodUid, String serviceName);
}
