/*
 * Names three property sources as constants: dmp, bmd and bm.
 */
package com.drarenor.metadatacache.enums;

public enum PropertySourceEnum {
	dmp,bmd,bm
}
