/*
 * JPA entity for asset_standard_businesstype that describes a named business type by its data
 * type, size, precision and remark, with creation and modification audit columns. Lombok @Data
 * generates the accessors, equals and hashCode.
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
 * A standard business type: the data type, size and precision a standard word takes.
 */
@Data
@Entity
@Table(name = "asset_standard_businesstype")
public class AssetStandardBusinessType implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "name")
    private String name;
    @Column(name = "data_type")
    private String dataType;
    /**
     * size and fieldPrecision are strings, so any numeric check or conversion has to happen
     * wherever they are read.
     */
    @Column(name = "size")
    private String size;
    @Column(name = "field_precision")
    private String fieldPrecision;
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
