/*
 * JPA entity for asset_standard_dictionary that stores a dictionary number, a name, the content as
 * text and a remark, with creation and modification audit columns. Lombok @Data provides the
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
 * A standard dictionary (code list) a standard word may refer to.
 */
@Data
@Entity
@Table(name = "asset_standard_dictionary")
public class AssetStandardDictionary implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * A separate string from the generated id, so lookups by number go through this column, not
     * the key.
     */
    @Column(name = "dictionary_no")
    private String dictionaryNo;
    @Column(name = "dictionary_name")
    private String dictionaryName;
    /**
     * A text column, smaller than the longtext used by the asset JSON columns.
     */
    @Column(name = "content", columnDefinition = "text")
    private String content;
    @Column(name = "remark")
    private String remark;
    @Column(name = "create_date")
    private LocalDateTime createDate;
    @Column(name = "create_by")
    private String createBy;
    @Column(name = "modified_date")
    private LocalDateTime modifiedDate;
    @Column(name = "modified_by")
    private String modifiedBy;
}
