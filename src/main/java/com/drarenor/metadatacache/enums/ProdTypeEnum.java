/*
 * Lists product types as constants; ERP is the only one.
 */
package com.drarenor.metadatacache.enums;

/**
 * 
 * ProdTypeEnum
 * 產品型態
 *
 */
public enum ProdTypeEnum {
	ERP;
	
	private ProdTypeEnum() {
	}
}
