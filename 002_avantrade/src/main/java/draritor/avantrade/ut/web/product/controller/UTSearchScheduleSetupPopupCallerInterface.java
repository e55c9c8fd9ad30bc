package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.ut.model.domain.CutOff;

/**
 * Callback for parents of the schedule setup popup, called with the cut-off the popup filled in.
 */
public interface UTSearchScheduleSetupPopupCallerInterface {

    /**
     * Apabila dari cutOffRedemptionEdit telah success
     * @param cutOff
     */
    void doAfterEditCutOffRedemption(CutOff cutOff);

    /**
     * Apabila dari cutOffDisbursementEdit telah success
     * @param cutOff
     */
    void doAfterEditCutOffDisbursement(CutOff cutOff);
}
