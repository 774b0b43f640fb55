/*
 * JPA entity for app_support_version that records, for each tenant and app id, the supported app
 * version along with creation and last-update times. Lombok @Data adds accessors, equals and
 * hashCode over all fields.
 */
package com.drarenor.metadatacache.model;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * The app version a tenant's app supports.
 */
@Data
@Entity
@Table(name = "app_support_version")
public class AppSupportVersion implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "tenant_id")
    private String tenantId;
    @Column(name = "app_id")
    private String appId;
    @Column(name = "app_version")
    private String appVersion;
    @Column(name = "build_time")
    private Calendar buildTime;
    /**
     * Kept apart from buildTime, so an update can move this value while the creation time stays
     * fixed.
     */
    @Column(name = "last_update_time")
    private Calendar lastUpdateTime;
}
