/*
 * JPA entity for product rows. ProductDaoImpl filters these by name, uid, eaiUid, tenantId,
 * productType and apid, matches them on appId in queryByAppId, and saves them in updateList. With
 * only getters and setters, two loaded copies of the same row are distinct objects.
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

import lombok.Getter;
import lombok.Setter;

/**
 * A product host registered by an EAI (standard) or without one (agile); no equals or hashCode, so
 * instances compare by reference.
 */
@Getter
@Setter
@Entity
@Table(name = "product")
public class Product implements Serializable {
    /**
     * Generated key; this is not the value ProductDaoImpl.fetch's "id" key matches.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "name")
    private String name;
    @Column(name = "uid")
    private String uid;
    @Column(name = "eai_uid")
    private String eaiUid;
    @Column(name = "version")
    private String version;
    @Column(name = "ip")
    private String ip;
    /**
     * ProductDaoImpl.fetch maps its "id" condition to this column, not to the primary key.
     */
    @Column(name = "apid")
    private String apid;
    @Column(name = "gateway_id")
    private String gatewayId;
    @Column(name = "url")
    private String url;
    @Column(name = "tenant_id")
    private String tenantId;
    @Column(name = "product_type")
    private String productType;
    @Column(name = "app_id")
    private String appId;
    /**
     * An Integer, so the flag can be null as well as hold a number.
     */
    @Column(name = "setting_eoc_flag")
    private Integer settingEocFlag;
    @Column(name = "eoc_setting")
    private String eocSetting;
    @Column(name = "eoc_setting_region")
    private String eocSettingRegion;
    @Column(name = "build_time")
    private Calendar buildTime;
    /**
     * Separate from buildTime, so updates can change it while the creation time stays fixed.
     */
    @Column(name = "last_update_time")
    private Calendar lastUpdateTime;
}
