package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.AssetIndustryWordDictionary;
import com.drarenor.metadatacache.model.IndustryWordResponse;

import java.util.List;

public interface AssetIndustryWordDictionaryDao extends GenericDao<AssetIndustryWordDictionary, Long> {
    /**
     * Returns IndustryWordResponse objects, not the stored entity, for standard word number,
     * standard word name and industry term.
     */
    List<IndustryWordResponse> queryByInfo(String standardWordNo, String standardWordName, String industryTerm);
}
