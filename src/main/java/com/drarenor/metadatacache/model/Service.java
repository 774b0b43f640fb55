/*
 * Maps service rows to a Product through the product_id foreign key. Many services can point at
 * one product, while Product holds no list back to them.
 */
package com.drarenor.metadatacache.model;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A service (api name and optional version) a product provides; the product is loaded eagerly.
 */
@Getter
@Setter
@Entity
@Table(name = "service")
public class Service implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "name")
    private String name;
    /**
     * May be left null when a service has no version.
     */
    @Column(name = "version")
    private String version;
    @Column(name = "build_time")
    private Calendar buildTime;
    /**
     * Not cascaded, so the referenced Product must already be persistent when a Service pointing
     * at it is flushed.
     */
    @ManyToOne
    @JoinColumn(name = "product_id")
    private Product product;
}
