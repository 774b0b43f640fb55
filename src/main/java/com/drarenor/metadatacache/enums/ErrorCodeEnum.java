/*
 * Pairs each ValidateStateEnum failure state with an outward-facing error code string. When the
 * class loads, it builds a read-only map from each state's code to its constant. A caller holding
 * only a state code looks the constant up in ERRORCODEENUM_CODE_MAP and reads getErrorCode from
 * it.
 */
package com.drarenor.metadatacache.enums;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 錯誤代碼enum: 每個錯誤狀態碼(ValidateStateEnum, 不含成功000)對應一個對外的錯誤代碼
 */
public enum ErrorCodeEnum {
	/**
	 * Each constant's state supplies the map key through getCode; if two constants ever produced
	 * the same key, the one later in declaration order would overwrite the earlier one in the map.
	 */
	JSON_SYNTAX_EXCEPTION(ValidateStateEnum.JSON_SYNTAX_EXCEPTION, "P.MDC.400.0100"),
	FORMAT_ERROR(ValidateStateEnum.FORMAT_ERROR, "P.MDC.400.0101"),
	API_NAME_NOT_EXIT(ValidateStateEnum.API_NAME_NOT_EXIT, "P.MDC.500.0201"),
	API_METADATA_NOT_FOUND(ValidateStateEnum.API_METADATA_NOT_FOUND, "P.MDC.500.0202"),
	API_VER_NOT_FOUND(ValidateStateEnum.API_VER_NOT_FOUND, "P.MDC.500.0203"),
	CUSTOM_API_NO_TENANT_ID(ValidateStateEnum.CUSTOM_API_NO_TENANT_ID, "P.MDC.500.0204"),
	TOKEN_NOT_RETRIEVED(ValidateStateEnum.TOKEN_NOT_RETRIEVED, "P.MDC.500.0205"),
	OMINFO_RETRIEVED_FAILED(ValidateStateEnum.OMINFO_RETRIEVED_FAILED, "P.MDC.500.0206"),
	APP_VER_NOT_FOUND(ValidateStateEnum.APP_VER_NOT_FOUND, "P.MDC.500.0207"),
	TENANT_ID_NOT_FOUND(ValidateStateEnum.TENANT_ID_NOT_FOUND, "P.MDC.500.0208"),
	USER_ROLE_NOT_RETRIEVED(ValidateStateEnum.USER_ROLE_NOT_RETRIEVED, "P.MDC.500.0209"),
	TENANT_TYPE_NOT_RETRIEVED(ValidateStateEnum.TENANT_TYPE_NOT_RETRIEVED, "P.MDC.500.0210"),
	EOC_ENTERPRISE_INFO_NOT_RETRIEVED(ValidateStateEnum.EOC_ENTERPRISE_INFO_NOT_RETRIEVED, "P.MDC.500.0211"),
	EOC_COMPANY_INFO_NOT_RETRIEVED(ValidateStateEnum.EOC_COMPANY_INFO_NOT_RETRIEVED, "P.MDC.500.0212"),
	EOC_SITE_INFO_NOT_RETRIEVED(ValidateStateEnum.EOC_SITE_INFO_NOT_RETRIEVED, "P.MDC.500.0213"),
	ADD_PRODUCT_INFO_NOT_FOUND(ValidateStateEnum.ADD_PRODUCT_INFO_NOT_FOUND, "P.MDC.500.0214"),
	ADD_PRODUCT_INFO_REQUEST_NOT_EXIT(ValidateStateEnum.ADD_PRODUCT_INFO_REQUEST_NOT_EXIT, "P.MDC.500.0215"),
	USER_INFO_NOT_RETRIEVED(ValidateStateEnum.USER_INFO_NOT_RETRIEVED, "P.MDC.500.0216"),
	TENANT_RELATION_ALREADY_EXISTS(ValidateStateEnum.TENANT_RELATION_ALREADY_EXISTS, "P.MDC.500.0217"),
	PARAM_FORMAT_ERROR(ValidateStateEnum.PARAM_FORMAT_ERROR, "P.MDC.400.0218"),
	PROD_TYPE_NOT_FOUND(ValidateStateEnum.PROD_TYPE_NOT_FOUND, "P.MDC.500.0301"),
	PARENT_API_RELATION_IS_EXIT(ValidateStateEnum.PARENT_API_RELATION_IS_EXIT, "P.MDC.500.0304"),
	UPDATE_EOC_FAILED(ValidateStateEnum.UPDATE_EOC_FAILED, "P.MDC.500.0310"),
	DELETE_COMPANY_EOC_FAILED(ValidateStateEnum.DELETE_COMPANY_EOC_FAILED, "P.MDC.500.0311"),
	MULTIPLE_PRODUCT_ERR(ValidateStateEnum.MULTIPLE_PRODUCT_ERR, "P.MDC.500.0320"),
	EOC_FAILED(ValidateStateEnum.EOC_FAILED, "P.MDC.500.0601"),
	CAC_FAILED(ValidateStateEnum.CAC_FAILED, "P.MDC.500.0602"),
	KG_FAILED(ValidateStateEnum.KG_FAILED, "P.MDC.500.0603"),
	/**
	 * UNEXPECTED_ERROR is an ordinary entry: a lookup of a state code that no constant carries
	 * returns null from the map, not this constant.
	 */
	UNEXPECTED_ERROR(ValidateStateEnum.UNEXPECTED_ERROR, "P.MDC.500.0999");

	/**
	 * 以狀態碼(如"101")為key
	 */
	public static final Map<String, ErrorCodeEnum> ERRORCODEENUM_CODE_MAP;

	static {
		// The map is filled in a local HashMap and only then wrapped as unmodifiable, so the
		// public field never exposes a map that can be changed. The static block runs after all
		// constants exist, which values() relies on.
		Map<String, ErrorCodeEnum> tMap = new HashMap<>();
		for (ErrorCodeEnum tErrorCode : values()) {
			// A state whose getCode is "101" would be stored as "101" mapped to the constant
			// carrying that state.
			tMap.put(tErrorCode.stateEnum.getCode(), tErrorCode);
		}
		ERRORCODEENUM_CODE_MAP = Collections.unmodifiableMap(tMap);
	}

	/**
	 * The state is read only while the map is built; no getter exposes it.
	 */
	private final ValidateStateEnum stateEnum;
	private final String errorCode;

	private ErrorCodeEnum(ValidateStateEnum stateEnum, String errorCode) {
		this.stateEnum = stateEnum;
		this.errorCode = errorCode;
	}

	/**
	 * Returns the external code string, e.g. "P.MDC.400.0100" for JSON_SYNTAX_EXCEPTION.
	 */
	public String getErrorCode() {
		return errorCode;
	}
}
