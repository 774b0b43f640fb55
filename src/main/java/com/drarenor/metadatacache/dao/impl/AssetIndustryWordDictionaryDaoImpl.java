/*
 * Runs one native SQL query that joins standard words with their industry words, business type,
 * industry term and industry. Each row is mapped into an IndustryWordResponse through aliasToBean,
 * so every selected alias must match a property of that class. Each of the three filters is
 * optional and is skipped when null.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.AssetIndustryWordDictionaryDao;
import com.drarenor.metadatacache.model.AssetIndustryWordDictionary;
import com.drarenor.metadatacache.model.IndustryWordResponse;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional("mdcTransactionManager")
public class AssetIndustryWordDictionaryDaoImpl extends GenericDaoImpl<AssetIndustryWordDictionary, Long> implements AssetIndustryWordDictionaryDao {

	public AssetIndustryWordDictionaryDaoImpl() {
		super(AssetIndustryWordDictionary.class);
	}

	@Override
	public List<IndustryWordResponse> queryByInfo(String standardWordNo, String standardWordName, String industryTerm) {
		return getHibernateTemplate().execute(session -> {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("SELECT aswd.data_name AS dataName, aswd.description_zh_cn AS descriptionZhCn,\n" +
					"ai.industry_no AS industryNo, ai.industry_name AS industryName, ait.industry_term_zh_cn AS industryTermZhCn,\n" +
					"asb.data_type AS dataType, asb.size, asb.field_precision AS fieldPrecision");
			stringBuilder.append(" FROM asset_standard_word_dictionary aswd");
			stringBuilder.append(" LEFT JOIN asset_industry_word_dictionary aiwd ON aiwd.standard_word_no = aswd.data_name");
			stringBuilder.append(" LEFT JOIN asset_standard_businesstype asb ON aswd.relate_business_type_id = asb.id");
			stringBuilder.append(" LEFT JOIN asset_industry_term ait ON aiwd.industry_term_id = ait.industry_term_id");
			// The term filter sits in the ON clause of this LEFT JOIN, not in WHERE, so standard
			// words are kept even when no term matches; only the term columns, and the industry
			// joined from them, come back null.
			if (null != industryTerm) {
				stringBuilder.append(" AND (ait.industry_term_zh_tw LIKE :industryTerm");
				stringBuilder.append(" OR ait.industry_term_zh_cn LIKE :industryTerm");
				stringBuilder.append(" OR ait.industry_term_en_us LIKE :industryTerm)");
			}
			stringBuilder.append(" LEFT JOIN asset_industry ai ON ait.industry_id = ai.industry_id");
			// 1 = 1 lets each optional filter below begin with AND, whichever of them are present.
			stringBuilder.append(" WHERE 1 = 1");
			if (null != standardWordNo) {
				stringBuilder.append(" AND aswd.data_name = :standardWordNo ");
			}
			if (null != standardWordName) {
				stringBuilder.append(" AND (aswd.description_zh_tw LIKE :standardWordName");
				stringBuilder.append(" OR aswd.description_zh_cn LIKE :standardWordName");
				stringBuilder.append(" OR aswd.description_en_us LIKE :standardWordName)");
			}

			@SuppressWarnings("unchecked")
			Query<IndustryWordResponse> tQuery = session.createNativeQuery(stringBuilder.toString()).setResultTransformer(Transformers.aliasToBean(IndustryWordResponse.class));
			// Each parameter is bound under the same null test as its clause, so only names
			// present in the SQL are set; LIKE values are wrapped in % for substring matching.
			if (null != industryTerm) {
				tQuery.setParameter("industryTerm", "%" + industryTerm + "%");
			}
			if (null != standardWordNo) {
				tQuery.setParameter("standardWordNo", standardWordNo);
			}
			if (null != standardWordName) {
				tQuery.setParameter("standardWordName", "%" + standardWordName + "%");
			}
			log.info("查询语句打印: " + tQuery.getQueryString());

			return tQuery.list();
		});
	}
}
