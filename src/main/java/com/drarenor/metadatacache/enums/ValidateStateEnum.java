/*
 * Assigns each validation outcome a three-digit string code, returned through GenericStateEnum.
 * Code 000 means success and 999 an unexpected error, and the other codes are grouped by their
 * leading digit. The exception classes in this package each bind one of these constants.
 */
package com.drarenor.metadatacache.enums;

/**
 * 
 * ValidateStateEnum
 * 校验階段狀態enum
 *
 */
public enum ValidateStateEnum implements GenericStateEnum {
	/**
	 * Codes are held as strings, so leading zeros such as those in 000 are kept.
	 */
	SUCCESS("000"),
	JSON_SYNTAX_EXCEPTION("100"),
	FORMAT_ERROR("101"),
	API_NAME_NOT_EXIT("201"),
	API_METADATA_NOT_FOUND("202"),
	API_VER_NOT_FOUND("203"),
	CUSTOM_API_NO_TENANT_ID("204"),
	TOKEN_NOT_RETRIEVED("205"),
	OMINFO_RETRIEVED_FAILED("206"),
	APP_VER_NOT_FOUND("207"),
	TENANT_ID_NOT_FOUND("208"),
	USER_ROLE_NOT_RETRIEVED("209"),
	TENANT_TYPE_NOT_RETRIEVED("210"),
	EOC_ENTERPRISE_INFO_NOT_RETRIEVED("211"),
	EOC_COMPANY_INFO_NOT_RETRIEVED("212"),
	EOC_SITE_INFO_NOT_RETRIEVED("213"),
	
	ADD_PRODUCT_INFO_NOT_FOUND("214"),
	ADD_PRODUCT_INFO_REQUEST_NOT_EXIT("215"),
	USER_INFO_NOT_RETRIEVED("216"),
	TENANT_RELATION_ALREADY_EXISTS("217"),
	PARAM_FORMAT_ERROR("218"),
	
	PROD_TYPE_NOT_FOUND("301"),
	PARENT_API_RELATION_IS_EXIT("304"),
	
	UPDATE_EOC_FAILED("310"),
	DELETE_COMPANY_EOC_FAILED("311"),
	
	MULTIPLE_PRODUCT_ERR("320"),
	
	EOC_FAILED("601"),
	
	CAC_FAILED("602"),
	
	KG_FAILED("603"),
	UNEXPECTED_ERROR("999");
	
	/**
	 * The state code
	 */
	private final String code;
	
	private ValidateStateEnum(String code) {
	    this.code = code;
	}

	@Override
	public String getCode() {
	    return code;
	}
	
}
