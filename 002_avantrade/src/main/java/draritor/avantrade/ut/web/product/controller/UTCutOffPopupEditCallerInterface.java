/*
 * Callback contract taking a row index and the edited redemption CutOff.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.ut.model.domain.CutOff;

public interface UTCutOffPopupEditCallerInterface {
	public void doAfterEditCutOffRedemption(int index, CutOff modelCutOff); 
}
