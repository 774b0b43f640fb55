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
 * An api of a product whose data can be dispatched by EOC level, and the field that carries it.
 */
@Data
@Entity
@Table(name = "product_api_dispatch_info")
public class ProductApiDispatchInfo implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "product_name")
    private String productName;
    @Column(name = "api_name")
    private String apiName;
    @Column(name = "eoc_level")
    private String eocLevel;
    @Column(name = "field_name")
    private String fieldName;
}
