package com.drarenor.metadatacache.model;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * One version of an api. The property is named Api (HQL "av.Api", Criteria "Api.id"); apiMetadata
 * is not mapped and only carries the metadata to ApiDao.save.
 */
@Getter
@Setter
@Entity
@Table(name = "api_version")
public class ApiVersion implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "version")
    private String version;
    @Column(name = "approved_status")
    private Long approvedStatus;
    @Column(name = "idempotency", nullable = false)
    private boolean idempotency;
    @Column(name = "build_time")
    private Calendar buildTime;
    @ManyToOne
    @JoinColumn(name = "api_id")
    private Api Api;
    @Transient
    private ApiMetadata apiMetadata;
}
