/*
 * Maps each row of asset_industry_word_dictionary to a JPA entity holding a standard word's
 * number, its name in three locales, an industry term id, a manage status, a remark and audit
 * stamps. Lombok @Data generates the accessors, equals, hashCode and toString from these fields.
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

@Entity
@Table(name = "asset_industry_word_dictionary")
@Data
public class AssetIndustryWordDictionary implements Serializable {

    /**
     * The database assigns this key through its identity column on insert, so it stays null on a
     * new instance until persisted; the generated accessors follow the field name, not the column
     * name.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "industry_word_dictionary_id")
    private Long industryWrdDictionaryId;

    @Column(name = "standard_word_no")
    private String standardWordNo;

    @Column(name = "standard_word_name_zh_tw")
    private String standardWordNameZhTw;

    @Column(name = "standard_word_name_zh_cn")
    private String standardWordNameZhCn;

    @Column(name = "standard_word_name_en_us")
    private String standardWordNameEnUs;

    @Column(name = "industry_term_id")
    private Long industryTermId;

    @Column(name = "manage_status")
    private String manageStatus;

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
