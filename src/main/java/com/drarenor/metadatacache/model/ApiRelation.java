/*
 * JPA entity for api_relation that links a parent api to a sub api by name strings only, with
 * columns recording who created and last modified each row, and when.
 */
package com.drarenor.metadatacache.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A parent api and one of its sub apis, for the sub api's tenant (null: shared).
 */
@Data
@Entity
@Table(name = "api_relation")
public class ApiRelation implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Names, not ids, are stored, so a row keeps pointing at whatever name it was saved with.
     */
    @Column(name = "parent_api_name")
    private String parentApiName;
    @Column(name = "sub_api_name")
    private String subApiName;
    /**
     * When this is null, a tenant-specific query has to add an is-null test to find these shared
     * rows.
     */
    @Column(name = "sub_tenant_id")
    private String subTenantId;
    @Column(name = "create_date")
    private LocalDateTime createDate;
    @Column(name = "create_by")
    private String createBy;
    @Column(name = "modified_date")
    private LocalDateTime modifiedDate;
    @Column(name = "modified_by")
    private String modifiedBy;
}
