/*
 * Names the two API types, standard and agile.
 */
package com.drarenor.metadatacache.enums;

public enum ApiTypeEnum {
    standard,
    agile
}
