/*
 * Callback a caller implements to receive an edited region quota with an index.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.ut.model.domain.ProductQuota;

public interface UTRegionQuotaEditCallerInterface {
	public void doAfterEditRegionQuota(int index, ProductQuota productQuota);
}
