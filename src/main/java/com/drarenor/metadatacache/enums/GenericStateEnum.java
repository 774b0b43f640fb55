/*
 * Common interface that lets different enums expose a string code through getCode.
 */
package com.drarenor.metadatacache.enums;

/**
 * 
 * GenericStateEnum
 * 共用狀態值EnumInterface
 *
 */
public interface GenericStateEnum {
	public String getCode();
}
