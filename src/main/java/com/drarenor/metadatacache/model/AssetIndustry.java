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
import lombok.ToString;

/**
 * Asset Industry Model
 *
 * Getter and Setter Methods:
 *      @Data - Creates all getter and setter methods for any class field
 *
 * Methods:
 *      @ToString - Creates a toString() method
 *
 * DBA:
 *      @Table - Creates a persistent table
 *      @Column - Returns a column name that not like the pojo's fields
 *      @Id - Returns the primary key
 *      @GeneratedValue - Provides the specification of generation strategies for the primary keys values
 */
@Data
@ToString
@Entity
@Table(name = "asset_industry")
public class AssetIndustry implements Serializable {
    /**
     * The database assigns this id on insert, so it is null on a new instance until it is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "industry_id")
    private Long industryId;
    @Column(name = "area")
    private String area;
    @Column(name = "industry_type")
    private String industryType;
    @Column(name = "industry_no")
    private String industryNo;
    @Column(name = "industry_name")
    private String industryName;
    /**
     * Lombok names the accessors getParentIndustryN_no and setParentIndustryN_no after this field,
     * and JPQL uses it as the property name, so renaming it breaks callers even though the column
     * stays parent_industry_no.
     */
    @Column(name = "parent_industry_no")
    private String parentIndustryN_no;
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
