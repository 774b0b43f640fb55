/*
 * Maps each communication type (TLS, SSL or none) to a one-letter code returned by getCode.
 */
package com.drarenor.metadatacache.enums;

/**
 * 
 * CommunicationEnum
 * 通訊型態
 *
 */
public enum CommunicationEnum {
	TLS("T"),
	SSL("S"),
	NONE("N");

	
	/**
	 * The communication type code
	 */
	private final String code;
	
	private CommunicationEnum(String pCode) {
	    this.code = pCode;
	}

	public String getCode() {
	    return code;
	}
}
