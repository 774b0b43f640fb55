/*
 * Holds one tenant service config carrying a product name, plus a list of system service config
 * strings.
 */
package com.drarenor.metadatacache.bo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class KgServiceProductConfigDto {
    private TenantServiceConfig tenantServiceConfig;
    private List<String> systemServiceConfig;

    @Getter
    @Setter
    public static class TenantServiceConfig {
        private String productName;
    }
}
