/*
 * Callback for the fee structure edit popup, handing back the row index, a frequency label and the
 * edited fee structure.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.ut.model.domain.FeeStructure;

import org.zkoss.zul.Label;

public interface UTProductEditFeeStructurePopupCallerInterface 
{
	public void doAfterEditFeeStructure(int ind, Label lblFrequency, FeeStructure feeStructure);
}
