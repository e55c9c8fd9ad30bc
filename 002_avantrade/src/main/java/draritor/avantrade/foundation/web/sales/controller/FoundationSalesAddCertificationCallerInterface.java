/*
 * Callback an opener implements to receive the saved certification with its mode and index.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.avantrade.foundation.model.domain.SalesCertification;

public interface FoundationSalesAddCertificationCallerInterface {
	void doAfterSelectSalesAndCert(SalesCertification salesCertification, String mode, int index);
}
