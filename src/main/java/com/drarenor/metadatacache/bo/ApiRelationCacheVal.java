/*
 * Serializable holder pairing a parent string with a Boolean idempotency flag, which may be null;
 * it is built empty or with both values.
 */
package com.drarenor.metadatacache.bo;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class ApiRelationCacheVal implements Serializable {

    private String parent;

    private Boolean idempotency;

    public ApiRelationCacheVal(String parent,Boolean idempotency){
        this.parent = parent;
        this.idempotency = idempotency;
    }

    public ApiRelationCacheVal(){}

}
