/*
 * Extends Long-keyed GenericDao CRUD for AppSupportVersion with a string-map fetch and separate
 * add and update methods, each returning an AppSupportVersion.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.AppSupportVersion;

import java.util.List;
import java.util.Map;

public interface AppSupportVersionDao extends GenericDao<AppSupportVersion, Long> {

    List<AppSupportVersion> fetch(Map<String, String> params);

    AppSupportVersion add(AppSupportVersion appSupportVersion);

    AppSupportVersion update(AppSupportVersion appSupportVersion);
}
