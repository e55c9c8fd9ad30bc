package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.ut.model.domain.ProductQuota;

/**
 * Callback for parents that open the region, area and branch quota edit popups. Each method
 * receives the quota before and after editing.
 */
public interface UTSearchQuotaManagementPopupCallerInterface {
    
    /**
     * Will be called if regionQuotaEdit popup is success
     * @param oldQuota
     * @param newQuota
     */
    void doAfterEditRegionQuota(ProductQuota oldQuota, ProductQuota newQuota);
    
	/**
     * Will be called if areaQuotaEdit popup is success
     * @param oldQuota
     * @param newQuota
     */
    void doAfterEditAreaQuota(ProductQuota oldQuota, ProductQuota newQuota);
    
    /**
     * Will be called if branchQuotaEdit popup is success
     * @param oldQuota
     * @param newQuota
     */
    void doAfterEditBranchQuota(ProductQuota oldQuota, ProductQuota newQuota);
}
