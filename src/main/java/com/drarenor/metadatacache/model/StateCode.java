/*
 * JPA entity for state_code that stores, for each code, one description column plus zh_CN and
 * en_US texts.
 */
package com.drarenor.metadatacache.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A state code with its zh_TW (description), zh_CN and en_US texts.
 */
@Data
@Entity
@Table(name = "state_code")
public class StateCode implements Serializable {
    /**
     * The code string itself is the primary key and is set by the caller, not generated.
     */
    @Id
    @Column(name = "code")
    private String code;
    @Column(name = "description")
    private String description;
    @Column(name = "description_zh_cn")
    private String descriptionZhCn;
    @Column(name = "description_en_us")
    private String descriptionEnUs;
}
