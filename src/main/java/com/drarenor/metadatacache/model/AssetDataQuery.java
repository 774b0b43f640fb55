/*
 * JPA entity for asset_data_query that stores a query project's code, name and playground text
 * under a model id, with creation and modification audit columns. Lombok @Data generates its
 * accessors, equals and hashCode.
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
 * A query project asset over a data model: its playground as JSON text.
 */
@Data
@Entity
@Table(name = "asset_data_query")
public class AssetDataQuery implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * A String column, while AssetDataModel.id is a Long; the link is kept as text and is not a
     * mapped association.
     */
    @Column(name = "model_id")
    private String modelId;
    @Column(name = "code")
    private String code;
    @Column(name = "name")
    private String name;
    /**
     * longtext holds the whole playground text unparsed.
     */
    @Column(name = "playground", columnDefinition = "longtext")
    private String playground;
    @Column(name = "create_date")
    private LocalDateTime createDate;
    @Column(name = "create_by")
    private String createBy;
    @Column(name = "modified_date")
    private LocalDateTime modifiedDate;
    @Column(name = "modified_by")
    private String modifiedBy;
}
