package com.drarenor.metadatacache.enums;

public enum EocLevelEnum {
	/**
	 * Lower-case names matching id fields. Reordering constants changes their ordinals.
	 */
	company_id,// 公司级
	site_id,// 营运据点级
	region_id,// 营运区域级
	enterprise_id// 集团级
}
