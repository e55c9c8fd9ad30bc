/*
 * Callback that receives an int mode and the resulting ProductQuota after an area quota is edited.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.ut.model.domain.ProductQuota;

public interface UTAreaQuotaEditCallerInterface {

	public void doAfterEditAreaQuota(int mode, ProductQuota quota) throws DraritorException;
}
