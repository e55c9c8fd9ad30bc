/*
 * Callback contract taking a row index and the edited disbursement CutOff.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.ut.model.domain.CutOff;

public interface UTDisbursementEditCallerInterface {
	public void doAfterEditCutOffDisbursement(int index, CutOff modelCutOff); 
}
