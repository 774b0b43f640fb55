/*
 * JPA entity for the api table. It holds descriptive columns plus a one-to-many list of ApiVersion
 * rows, whose owning side is ApiVersion's property named Api. Because cascade is ALL, persisting,
 * merging or removing an Api carries the same operation to every version in the list.
 */
package com.drarenor.metadatacache.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * An api (standard or agile) with its versions; no equals or hashCode, so instances compare by
 * reference.
 */
@Getter
@Setter
@Entity
@Table(name = "api")
public class Api implements Serializable {
    /**
     * Identity generation leaves id null until the row has been inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "name")
    private String name;
    @Column(name = "tenant_id")
    private String tenantId;
    @Column(name = "package_name")
    private String packageName;
    /**
     * The field keeps its underscore, so Lombok's accessors are getApi_type and setApi_type, and
     * queries must name the property api_type.
     */
    @Column(name = "api_type")
    private String api_type;
    @Column(name = "invoked_type")
    private String invokedType;
    @Column(name = "provider")
    private String provider;
    @Column(name = "category")
    private String category;
    @Column(name = "url")
    private String url;
    @Column(name = "api_extend", columnDefinition = "text")
    private String apiExtend;
    @Column(name = "description_zh_tw")
    private String descriptionZhTw;
    @Column(name = "description_zh_cn")
    private String descriptionZhCn;
    @Column(name = "description_en")
    private String descriptionEn;
    @Column(name = "remark_zh_tw")
    private String remarkZhTw;
    @Column(name = "remark_zh_cn")
    private String remarkZhCn;
    @Column(name = "remark_en")
    private String remarkEn;
    @Column(name = "build_time")
    private Calendar buildTime;
    /**
     * mappedBy points at ApiVersion's Api property, so api_id is written from that side. The list
     * starts empty so that addApiVersion has something to append to.
     */
    @OneToMany(mappedBy = "Api", cascade = CascadeType.ALL)
    private List<ApiVersion> apiVersions = new ArrayList<>();

    /**
     * Only appends to the list. It does not set the version's Api back-reference, so the caller
     * must also call setApi on the version, or its api_id is not filled in.
     */
    public void addApiVersion(ApiVersion pApiVersion) {
        apiVersions.add(pApiVersion);
    }
}
