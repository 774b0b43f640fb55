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
 * Asset Industry Term Model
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
@Table(name = "asset_industry_term")
public class AssetIndustryTerm implements Serializable {
    /**
     * Assigned by the database on insert; null until the term is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "industry_term_id")
    private Long industryTermId;
    /**
     * A plain Long rather than a mapped association, so loading a term never loads its
     * AssetIndustry; keeping it equal to an existing industryId is left to callers or the schema.
     */
    @Column(name = "industry_id")
    private Long industryId;
    @Column(name = "industry_term_zh_tw")
    private String industryTermZhTw;
    @Column(name = "industry_term_zh_cn")
    private String industryTermZhCn;
    @Column(name = "industry_term_en_us")
    private String industryTermEnUs;
    @Column(name = "description_zh_tw")
    private String descriptionZhTw;
    @Column(name = "description_zh_cn")
    private String descriptionZhCn;
    @Column(name = "description_en_us")
    private String descriptionEnUs;
    @Column(name = "remark")
    private String remark;
    /**
     * LocalDateTime holds no zone or offset, so the value is read back exactly as written,
     * whatever zone wrote it.
     */
    @Column(name = "create_date")
    private LocalDateTime createDate;
    @Column(name = "create_by")
    private String createBy;
    @Column(name = "modified_date")
    private LocalDateTime modifiedDate;
    @Column(name = "modified_by")
    private String modifiedBy;
}
