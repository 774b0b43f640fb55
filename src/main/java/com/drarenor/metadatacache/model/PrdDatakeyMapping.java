/*
 * JPA entity for prd_datakey_mapping. For one product name and EOC level, it gives the field name
 * carrying the datakey.
 */
package com.drarenor.metadatacache.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * The datakey field name a product uses for one EOC level.
 */
@Data
@Entity
@Table(name = "prd_datakey_mapping")
public class PrdDatakeyMapping implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "product_name")
    private String productName;
    @Column(name = "eoc_level")
    private String eocLevel;
    /**
     * Nothing in this mapping makes product and level a unique pair, so lookups may return more
     * than one row.
     */
    @Column(name = "field_name")
    private String fieldName;
}
