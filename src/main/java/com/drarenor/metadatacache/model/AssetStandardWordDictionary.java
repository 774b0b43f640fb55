/*
 * Maps each row of asset_standard_word_dictionary to a JPA entity describing one data name: its
 * description in three locales, related business type and dictionary ids, a likeness word, a
 * standard value and audit stamps. Lombok @Data generates the accessors, equals, hashCode and
 * toString.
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
@Table(name = "asset_standard_word_dictionary")
@Data
public class AssetStandardWordDictionary implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "data_name")
    private String dataName;

    @Column(name = "description_zh_tw")
    private String descriptionZhTw;

    @Column(name = "description_zh_cn")
    private String descriptionZhCn;

    @Column(name = "description_en_us")
    private String descriptionEnUs;

    /**
     * Both relate ids are plain numeric columns, not mapped associations, so loading a row fetches
     * no related entity.
     */
    @Column(name = "relate_business_type_id")
    private Long relateBusinessTypeId;

    @Column(name = "relate_dictionary_id")
    private Long relateDictionaryId;

    @Column(name = "likeness_word")
    private String likenessWord;

    @Column(name = "standard")
    private String standard;

    @Column(name = "create_date")
    private LocalDateTime createDate;

    @Column(name = "create_by")
    private String createBy;

    @Column(name = "modified_date")
    private LocalDateTime modifiedDate;

    @Column(name = "modified_by")
    private String modifiedBy;


}
