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
 * One row per tenant (and product; null means every product) that chose to skip the EOC setting.
 */
@Data
@Entity
@Table(name = "tenant_eoc_set_info")
public class TenantEocSetInfo implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "tenant_id")
    private String tenantId;
    @Column(name = "product_name")
    private String productName;
    @Column(name = "build_time")
    private Calendar buildTime;
}
