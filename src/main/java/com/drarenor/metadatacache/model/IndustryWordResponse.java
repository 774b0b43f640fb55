/*
 * A JPA entity for an industry vocabulary word, holding eight string columns with plain getters
 * and setters. Equality, hashing and the text form each cover all eight fields in the same fixed
 * order, so two instances match only when every column matches, not just the identifier. The hash
 * reads mutable fields, so an instance changed through a setter while it sits in a hash-based
 * collection will no longer be found there.
 */
package com.drarenor.metadatacache.model;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class IndustryWordResponse {
    /**
     * dataName is the entity's persistence identifier, yet equals and hashCode still compare every
     * field rather than only this one.
     */
    @Id
    private String dataName;

    private String descriptionZhCn;

    private String industryNo;

    private String industryName;

    private String industryTermZhCn;

    private String dataType;

    /**
     * size and fieldPrecision are held as text, so nothing in this class parses them or checks a
     * numeric range.
     */
    private String size;

    private String fieldPrecision;

    public String getDataName() {
        return dataName;
    }

    public String getDescriptionZhCn() {
        return descriptionZhCn;
    }

    public String getIndustryNo() {
        return industryNo;
    }

    public String getIndustryName() {
        return industryName;
    }

    public String getIndustryTermZhCn() {
        return industryTermZhCn;
    }

    public String getDataType() {
        return dataType;
    }

    public String getSize() {
        return size;
    }

    public String getFieldPrecision() {
        return fieldPrecision;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public void setDescriptionZhCn(String descriptionZhCn) {
        this.descriptionZhCn = descriptionZhCn;
    }

    public void setIndustryNo(String industryNo) {
        this.industryNo = industryNo;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public void setIndustryTermZhCn(String industryTermZhCn) {
        this.industryTermZhCn = industryTermZhCn;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setFieldPrecision(String fieldPrecision) {
        this.fieldPrecision = fieldPrecision;
    }

    /**
     * Returns true for the same reference and false for null or any object that is not an
     * IndustryWordResponse. Otherwise it compares the fields in declaration order and returns
     * false at the first difference.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof IndustryWordResponse)) return false;
        final IndustryWordResponse other = (IndustryWordResponse) o;
        // Asking the other object's canEqual keeps the relation symmetric when a subclass
        // overrides canEqual to refuse plain instances.
        if (!other.canEqual(this)) return false;
        final Object this$dataName = this.getDataName();
        final Object other$dataName = other.getDataName();
        // Two nulls count as equal, and a null against a non-null counts as different, so only
        // non-null values reach String.equals; every field below uses the same pattern.
        if (this$dataName == null ? other$dataName != null : !this$dataName.equals(other$dataName)) return false;
        final Object this$descriptionZhCn = this.getDescriptionZhCn();
        final Object other$descriptionZhCn = other.getDescriptionZhCn();
        if (this$descriptionZhCn == null ? other$descriptionZhCn != null : !this$descriptionZhCn.equals(other$descriptionZhCn))
            return false;
        final Object this$industryNo = this.getIndustryNo();
        final Object other$industryNo = other.getIndustryNo();
        if (this$industryNo == null ? other$industryNo != null : !this$industryNo.equals(other$industryNo))
            return false;
        final Object this$industryName = this.getIndustryName();
        final Object other$industryName = other.getIndustryName();
        if (this$industryName == null ? other$industryName != null : !this$industryName.equals(other$industryName))
            return false;
        final Object this$industryTermZhCn = this.getIndustryTermZhCn();
        final Object other$industryTermZhCn = other.getIndustryTermZhCn();
        if (this$industryTermZhCn == null ? other$industryTermZhCn != null : !this$industryTermZhCn.equals(other$industryTermZhCn))
            return false;
        final Object this$dataType = this.getDataType();
        final Object other$dataType = other.getDataType();
        if (this$dataType == null ? other$dataType != null : !this$dataType.equals(other$dataType)) return false;
        final Object this$size = this.getSize();
        final Object other$size = other.getSize();
        if (this$size == null ? other$size != null : !this$size.equals(other$size)) return false;
        final Object this$fieldPrecision = this.getFieldPrecision();
        final Object other$fieldPrecision = other.getFieldPrecision();
        if (this$fieldPrecision == null ? other$fieldPrecision != null : !this$fieldPrecision.equals(other$fieldPrecision))
            return false;
        return true;
    }

    /**
     * Hook used by equals: a subclass that adds state can override this to reject base instances,
     * so that neither side reports equality.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof IndustryWordResponse;
    }

    @Override
    public int hashCode() {
        // Starts from 1 and, for each field in declaration order, multiplies by 59 and adds the
        // field's hash, or 43 for null; int overflow wraps silently. With every field null the
        // running value goes 102, 6061, 357642, 21100921, 1244954382, then wraps and ends at
        // -506892431.
        int PRIME = 59;
        int result = 1;
        final Object $dataName = this.getDataName();
        result = result * PRIME + ($dataName == null ? 43 : $dataName.hashCode());
        final Object $descriptionZhCn = this.getDescriptionZhCn();
        result = result * PRIME + ($descriptionZhCn == null ? 43 : $descriptionZhCn.hashCode());
        final Object $industryNo = this.getIndustryNo();
        result = result * PRIME + ($industryNo == null ? 43 : $industryNo.hashCode());
        final Object $industryName = this.getIndustryName();
        result = result * PRIME + ($industryName == null ? 43 : $industryName.hashCode());
        final Object $industryTermZhCn = this.getIndustryTermZhCn();
        result = result * PRIME + ($industryTermZhCn == null ? 43 : $industryTermZhCn.hashCode());
        final Object $dataType = this.getDataType();
        result = result * PRIME + ($dataType == null ? 43 : $dataType.hashCode());
        final Object $size = this.getSize();
        result = result * PRIME + ($size == null ? 43 : $size.hashCode());
        final Object $fieldPrecision = this.getFieldPrecision();
        result = result * PRIME + ($fieldPrecision == null ? 43 : $fieldPrecision.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints all eight fields with their names, and null fields appear as the word null.
        return "IndustryWordResponse(dataName=" + this.getDataName() + ", descriptionZhCn=" + this.getDescriptionZhCn() + ", industryNo=" + this.getIndustryNo() + ", industryName=" + this.getIndustryName() + ", industryTermZhCn=" + this.getIndustryTermZhCn() + ", dataType=" + this.getDataType() + ", size=" + this.getSize() + ", fieldPrecision=" + this.getFieldPrecision() + ")";
    }
}
