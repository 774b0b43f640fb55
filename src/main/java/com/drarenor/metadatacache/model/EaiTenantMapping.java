/*
 * JPA entity for eai_tenant_mapping that pairs a tenant id with an EAI uid and records when the
 * pairing was built.
 */
package com.drarenor.metadatacache.model;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * Binds a tenant to an EAI uid.
 */
@Data
@Entity
@Table(name = "eai_tenant_mapping")
public class EaiTenantMapping implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "tenant_id")
    private String tenantId;
    /**
     * The field is eaUid, not eaiUid, so the accessors are getEaUid and setEaUid, and queries must
     * use eaUid.
     */
    @Column(name = "eai_uid")
    private String eaUid;
    @Column(name = "build_time")
    private Calendar buildTime;
}
