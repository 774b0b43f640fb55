package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.AssetIndustryWordDictionary;
import com.drarenor.metadatacache.model.IndustryWordResponse;

import java.util.List;

public interface AssetIndustryWordDictionaryDao extends GenericDao<AssetIndustryWordDictionary, Long> {
    /**
     * Returns IndustryWordResponse objects, not the stored entity, for industry, word and
     * subscription.
     */
    List<IndustryWordResponse> queryByInfo(String industryId, String word, String subscription);
}
