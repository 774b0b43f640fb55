/*
 * JPA entity for asset_property that describes one registered asset: where it came from, the
 * product that owns it, its type, code and name, its content as long text, and a comment. Creation
 * and modification audit columns are included; Lombok @Data provides the accessors, equals and
 * hashCode.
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
 * A registered asset (source, owner product, type, code, name, content JSON, comment), as indexed for AssetList/Get.
 */
@Data
@Entity
@Table(name = "asset_property")
public class AssetProperty implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "property_source")
    private String propertySource;
    @Column(name = "owner_product")
    private String ownerProduct;
    @Column(name = "property_type")
    private String propertyType;
    @Column(name = "code")
    private String code;
    @Column(name = "name")
    private String name;
    /**
     * Stored as longtext with no parsing here, so any structure is up to the code that reads it.
     */
    @Column(name = "content", columnDefinition = "longtext")
    private String content;
    /**
     * length 2000 only shapes the generated column; nothing in Java checks the comment's length.
     */
    @Column(name = "property_comment", length = 2000)
    private String propertyComment;
    @Column(name = "create_date")
    private LocalDateTime createDate;
    @Column(name = "create_by")
    private String createBy;
    @Column(name = "modified_date")
    private LocalDateTime modifiedDate;
    @Column(name = "modified_by")
    private String modifiedBy;
}
