/*
 * JPA entity for global_param that keeps one named value with a description; Lombok @Data
 * generates the accessors.
 */
package com.drarenor.metadatacache.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A named global parameter value.
 */
@Data
@Entity
@Table(name = "global_param")
public class GlobalParam implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "name")
    private String name;
    /**
     * length 2000 only sets the generated column size; it is not checked in Java.
     */
    @Column(name = "value", length = 2000)
    private String value;
    @Column(name = "description")
    private String description;
}
