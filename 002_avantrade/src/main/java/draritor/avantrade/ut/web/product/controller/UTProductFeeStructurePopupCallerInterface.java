/*
 * Callback through which a popup hands a newly added fee structure back to its caller.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.ut.model.domain.FeeStructure;

public interface UTProductFeeStructurePopupCallerInterface 
{
	public void doAfterAddFeeStructure(FeeStructure feeStructure);
}
