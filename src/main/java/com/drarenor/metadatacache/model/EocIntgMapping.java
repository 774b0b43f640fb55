/*
 * Maps each row of eoc_intg_mapping to a JPA entity pairing an eoc entry (level, id, name) with an
 * intg entry (name, id) for a tenant, data key, product and region type, plus a cloud mapping type
 * and build time. A row may point to a parent row of the same table, forming a chain that is read
 * eagerly. The accessors are written by hand, but because @Id sits on a field, JPA reads and
 * writes the fields directly rather than through these methods.
 */
package com.drarenor.metadatacache.model;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "eoc_intg_mapping")
public class EocIntgMapping implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The database fills this key from an identity column on insert, so a new instance carries
	 * null until persisted.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY) 
	private Long id;
	@Column(name = "eoc_level")
	private String eocLevel;
	@Column(name = "eoc_id")
	private String eocId;
	@Column(name = "eoc_name")
	private String eocName;
	@Column(name = "intg_name")
	private String intgName;
	@Column(name = "intg_id")
	private String intgId;
	@Column(name = "tenant_id")
	private String tenantId;
	@Column(name = "datakey")
	private String datakey;
	@Column(name = "product_name")
	private String productName;
	@Column(name = "product_uid")
	private String productUid;
	
	@Column(name = "region_type")
	private String regionType;
	
	/**
	 * Self-reference through parent_mapping_id: EAGER fetch loads the parent with every mapping,
	 * and since the parent has the same mapping, its own parent follows in turn up the chain. A
	 * null column yields a null parent.
	 */
	@ManyToOne(fetch=FetchType.EAGER)  
    @JoinColumn(name="parent_mapping_id")
	private EocIntgMapping eocIntgMapping;
	
    @Column(name = "cloud_mapping_type")
    private String cloudMappingType;
    
    @Column(name = "build_time")
    private Calendar buildTime;
    
	public EocIntgMapping getEocIntgMapping() {
		return eocIntgMapping;
	}
	public void setEocIntgMapping(EocIntgMapping eocIntgMapping) {
		this.eocIntgMapping = eocIntgMapping;
	}
	public String getTenantId() {
		return tenantId;
	}
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	/**
	 * getProducName/setProducName and getProductName/setProductName read and write the same
	 * productName field, so the two pairs are interchangeable, and the names do not affect the JPA
	 * mapping.
	 */
	public String getProducName() {
		return productName;
	}
	public void setProducName(String producName) {
		this.productName = producName;
	}
	public String getProductUid() {
		return productUid;
	}
	public void setProductUid(String productUid) {
		this.productUid = productUid;
	}
	public String getDatakey() {
		return datakey;
	}
	public void setDatakey(String datakey) {
		this.datakey = datakey;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Calendar getBuildTime() {
		return buildTime;
	}
	public void setBuildTime(Calendar buildTime) {
		this.buildTime = buildTime;
	}
	public String getEocLevel() {
		return eocLevel;
	}
	public void setEocLevel(String eocLevel) {
		this.eocLevel = eocLevel;
	}
	public String getEocId() {
		return eocId;
	}
	public void setEocId(String eocId) {
		this.eocId = eocId;
	}
	public String getIntgId() {
		return intgId;
	}
	public void setIntgId(String intgId) {
		this.intgId = intgId;
	}
	
	public String getRegionType() {
		return regionType;
	}
	public void setRegionType(String regionType) {
		this.regionType = regionType;
	}
	public String getEocName() {
		return eocName;
	}
	public void setEocName(String eocName) {
		this.eocName = eocName;
	}
	public String getIntgName() {
		return intgName;
	}
	public void setIntgName(String intgName) {
		this.intgName = intgName;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getCloudMappingType() {
		return cloudMappingType;
	}
	public void setCloudMappingType(String cloudMappingType) {
		this.cloudMappingType = cloudMappingType;
	}

}
