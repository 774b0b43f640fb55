/*
 * JPA entity for api_metadata that ties one metadata text to an api version through the plain
 * apiVersionId column. There is no mapped association, so Hibernate neither joins nor cascades
 * between the two.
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
 * The data_metadata JSON text of one api version, linked by its id.
 */
@Data
@Entity
@Table(name = "api_metadata")
public class ApiMetadata implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "api_version_id")
    private Long apiVersionId;
    /**
     * longtext lets the metadata grow well beyond an ordinary varchar column.
     */
    @Column(name = "metadata", columnDefinition = "longtext")
    private String metadata;
    @Column(name = "build_time")
    private Calendar buildTime;
}
