/*
 * Extends Long-keyed GenericDao CRUD for ApiRelation with queries by API name and subscription
 * string; getRelationBySub is overloaded to take either one name or a list of parent names.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.ApiRelation;

import java.util.List;

public interface ApiRelationDao extends GenericDao<ApiRelation, Long> {

    List<ApiRelation> getRelationBySub(String apiName, String subSrc);

    List<ApiRelation> getRelationBySub(List<String> parentApiNames, String parentSubscription);

    ApiRelation getRelationBySubInfo(String apiName, String subscr);

    ApiRelation judgeIsSub(String parentApiName, String subscription);

    ApiRelation judgeIsParent(String childApiName, String subscription);
}
