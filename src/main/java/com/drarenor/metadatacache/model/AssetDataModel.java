/*
 * JPA entity for asset_data_model. It stores a code and a name for a data model, its tables and
 * links as long text, and creation and modification audit columns; Lombok @Data supplies the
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
 * A business data model asset: its tables and links as JSON text.
 */
@Data
@Entity
@Table(name = "asset_data_model")
public class AssetDataModel implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Plain column with no uniqueness declared in this mapping.
     */
    @Column(name = "code")
    private String code;
    @Column(name = "name")
    private String name;
    /**
     * tables and links are raw text in longtext columns; nothing here parses or validates their
     * contents.
     */
    @Column(name = "tables", columnDefinition = "longtext")
    private String tables;
    @Column(name = "links", columnDefinition = "longtext")
    private String links;
    @Column(name = "create_date")
    private LocalDateTime createDate;
    @Column(name = "create_by")
    private String createBy;
    @Column(name = "modified_date")
    private LocalDateTime modifiedDate;
    @Column(name = "modified_by")
    private String modifiedBy;
}
