/*
 * Names three property types: QueryProject, BusinessDataModel and API.
 */
package com.drarenor.metadatacache.enums;

public enum PropertyTypeEnum {
	QueryProject,
	BusinessDataModel,
	API
}
