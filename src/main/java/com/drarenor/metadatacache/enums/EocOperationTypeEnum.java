/*
 * Names two operation kinds as constants: add and delete.
 */
package com.drarenor.metadatacache.enums;

public enum EocOperationTypeEnum {
	add, delete

}
