/*
 * A popup that adds one schedule entry, either a redemption cut-off (a date range, two times and a
 * value date) or a disbursement (a date, a time and a value date), by filling the CutOff passed as
 * arg "object". Each add handler first runs its own validation. It then stamps a fresh random id,
 * date-only dates and the CutOffType code onto the object, passes it to the optional caller and
 * closes. Both validators read maturityDate and addedList from arg. When a maturity date is given,
 * dates are checked against it; without one, the entry is checked against the entries already
 * added.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.domain.CutOff;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

/**
 * Both kinds of entry share one window and the maturity labels, and each validator resets only
 * some of the labels it uses.
 */
public class UTSearchScheduleSetupPopupComposer extends CommonComposer {

    private static final long serialVersionUID = 6902398858041904022L;

    private Window winScheduleSetupPopup;

    private DateboxRefined dbCutOffRedemption;
    private DateboxRefined dbCutOffDateToRedemption;
    private DateboxRefined dbValueCutOffRedemption;
    private TimeboxRefined tbCutOffRedemption;
    private TimeboxRefined tbCutOffRedemptionHourTo;
    private DateboxRefined dbDisbursement;
    private DateboxRefined dbValueDisbursement;
    private TimeboxRefined tbDisbursement;

    private Label errCutOffFromGreaterThanCutOffTo;
    private Label errValueCutOffDateGreaterThanCutOffDate;
    private Label errValueDisbursementDateGreaterThanCutOffDate;
    private Label errCutOffDateInvalid;
    private Label errCutOffDateGreaterThanMaturityDate;
    private Label errValueCutOffDateGreaterThanMaturityDate;
    private Label errCutOffDateFromInvalid;
    private Label errCutOffDateToInvalid;
    private Label errCutOffDateFromGreaterThanMaturityDate;
    private Label errDuplicateCutOffDate;
    private Label errOngoingTransactionOnCutOffDate;

    @Override
    public void doAfterCompose(Component comp) throws Exception {

        super.doAfterCompose(comp);
    }

    public void onClick$btnCancelSchedulePopup(Event e) {

        winScheduleSetupPopup.onClose();
    }

    /**
     * The CutOff is filled only after validation passes, so a failed attempt leaves it untouched.
     */
    public void onClick$btnAddSchedulePopup(Event e) {

        if (validateAddSchedulePopup()) {
            CutOff co = (CutOff) arg.get("object");
            // A new random id is drawn on every successful add, so adding the same object again
            // gives it a new id.
            co.setCutOffId(UUID.randomUUID());
            // Dates are stored without time of day; the times come separately from the time boxes.
            co.setCutOffDate(DateUtil.getDateOnly(dbCutOffRedemption.getValue()));
            co.setCutOffTime(tbCutOffRedemption.getValue());
            co.setValueDate(DateUtil.getDateOnly(dbValueCutOffRedemption.getValue()));
            co.setCutOffType(CutOffType.CutOffRedemption.getCode());
            co.setCutOffDateTo(DateUtil.getDateOnly(dbCutOffDateToRedemption.getValue()));
            co.setCutOffTimeTo(tbCutOffRedemptionHourTo.getValue());

            UTSearchScheduleSetupPopupCallerInterface caller = (UTSearchScheduleSetupPopupCallerInterface) arg.get("caller");
            if (caller != null) {
                caller.doAfterEditCutOffRedemption(co);
            }
            winScheduleSetupPopup.onClose();
        }
    }

    /**
     * Returns false without showing any label when the cut-off date, cut-off to date, value date or
     * cut-off time is empty. Dates are compared without time of day.
     */
    private boolean validateAddSchedulePopup() {

        errValueCutOffDateGreaterThanMaturityDate.setVisible(false);
        errCutOffDateFromGreaterThanMaturityDate.setVisible(false);
        errValueCutOffDateGreaterThanCutOffDate.setVisible(false);
        boolean flag = false;
        // maturityDate is optional; when present, the maturity checks run instead of the range and
        // duplicate checks.
        Date maturityDate = (Date) arg.get("maturityDate");

        // Today without time of day, so a cut-off date of today passes.
        Date currentDate = DateUtil.getDateOnly(new Date());
        Date cutOffDate = DateUtil.getDateOnly(dbCutOffRedemption.getValue());
        Date cutOffDateTo = DateUtil.getDateOnly(dbCutOffDateToRedemption.getValue());
        Date valueCutOffDate = DateUtil.getDateOnly(dbValueCutOffRedemption.getValue());

        if (cutOffDate != null && cutOffDateTo != null && valueCutOffDate != null && tbCutOffRedemption.getValue() != null) {
            // Example: with today the 10th, a cut-off on the 9th fails at once, while the 10th
            // passes.
            if (cutOffDate.compareTo(currentDate) < 0) {
                errCutOffDateFromInvalid.setVisible(true);
                return false;
            } else {
                // Both maturity checks run before returning, so both labels can show; a date equal
                // to maturity passes. Example: maturity the 30th, cut-off the 31st and value the
                // 28th shows only the cut-off label.
                if (maturityDate != null) {
                    if (maturityDate.compareTo(cutOffDate) < 0) {
                        flag = true;
                        errCutOffDateFromGreaterThanMaturityDate.setVisible(flag);
                    }
                    if (maturityDate.compareTo(valueCutOffDate) < 0) {
                        flag = true;
                        errValueCutOffDateGreaterThanMaturityDate.setVisible(flag);
                    }
                    if (flag) {
                        return false;
                    }
                } else {
					// Runs only when there is no maturity date; a range whose from date equals its
					// to date is allowed.
					if (cutOffDate.compareTo(cutOffDateTo) > 0) {
                        errCutOffFromGreaterThanCutOffTo.setVisible(true);
                        return false;
                    }

                    List<CutOff> addedCutOffs = (List<CutOff>) arg.get("addedList");
                    if (addedCutOffs != null && addedCutOffs.size() != 0) {
                        for (CutOff added : addedCutOffs) {
                            // A duplicate has both the same from date and the same to date as an
                            // added entry; matching only one of them is allowed. Each non-matching
                            // entry hides the three labels again, so they stay shown only when a
                            // duplicate stops the loop.
                            if (DateUtil.getDateOnly(added.getCutOffDate()).compareTo(cutOffDate) == 0 &&
                                    DateUtil.getDateOnly(added.getCutOffDateTo()).compareTo(cutOffDateTo) == 0) {
                                errDuplicateCutOffDate.setVisible(true);
                                errCutOffDateFromInvalid.setVisible(true);
                                errCutOffDateToInvalid.setVisible(true);
                                return false;
                            } else {
                                errDuplicateCutOffDate.setVisible(false);
                                errCutOffDateFromInvalid.setVisible(false);
                                errCutOffDateToInvalid.setVisible(false);
                            }
                        }
                    }
                }

                // Reached on both paths: the value date may not be before the cut-off to date.
                // Example: to the 10th with value the 9th fails; equal dates pass.
                if (cutOffDateTo.compareTo(valueCutOffDate) > 0) {
                    errValueCutOffDateGreaterThanCutOffDate.setVisible(true);
                    return false;
                }
                return true;
            }

        }
        return false;
    }

    public void onClick$btnCancelDisbursementPopup(Event e) {

        winScheduleSetupPopup.onClose();
    }

    public void onClick$btnAddDisbursementPopup(Event e) {

        if (validateAddDisbursementPopup()) {
            CutOff co = (CutOff) arg.get("object");
            co.setCutOffId(UUID.randomUUID());
            co.setCutOffDate(DateUtil.getDateOnly(dbDisbursement.getValue()));
            co.setCutOffTime(tbDisbursement.getValue());
            co.setValueDate(dbValueDisbursement.getValue());
            co.setCutOffType(CutOffType.Disbursement.getCode());

            UTSearchScheduleSetupPopupCallerInterface caller = (UTSearchScheduleSetupPopupCallerInterface) arg.get("caller");
            if (caller != null) {
                caller.doAfterEditCutOffDisbursement(co);
            }
            winScheduleSetupPopup.onClose();
        }
    }

    /**
     * Follows the redemption flow with a single date: it must be today or later and not past
     * maturity. Without a maturity date it must not share a day with an added entry, and it may
     * not fall after its value date. The time box must be filled, but its value is never compared.
     */
    private boolean validateAddDisbursementPopup() {

        errValueCutOffDateGreaterThanMaturityDate.setVisible(false);
        errCutOffDateGreaterThanMaturityDate.setVisible(false);
        boolean flag = false;
        Date maturityDate = (Date) arg.get("maturityDate");

        errValueDisbursementDateGreaterThanCutOffDate.setVisible(false);

        Date currentDate = DateUtil.getDateOnly(new Date());
        Date disbursementDate = DateUtil.getDateOnly(dbDisbursement.getValue());
        Date valueDate = DateUtil.getDateOnly(dbValueDisbursement.getValue());

        if (disbursementDate != null && valueDate != null && tbDisbursement.getValue() != null) {
            if (disbursementDate.compareTo(currentDate) < 0) {
                errCutOffDateInvalid.setVisible(true);
                return false;
            } else {
                if (maturityDate != null) {
                    if (maturityDate.compareTo(disbursementDate) < 0) {
                        flag = true;
                        errCutOffDateGreaterThanMaturityDate.setVisible(flag);
                    }
                    if (maturityDate.compareTo(valueDate) < 0) {
                        flag = true;
                        errValueCutOffDateGreaterThanMaturityDate.setVisible(flag);
                    }
                    if (flag) {
                        return false;
                    }
                } else {
                    List<CutOff> addedCutOffs = (List<CutOff>) arg.get("addedList");
                    if (addedCutOffs != null && addedCutOffs.size() != 0) {
                        for (CutOff added : addedCutOffs) {
                            // Only date parts are compared, so two disbursements on the same day
                            // conflict whatever their times.
                            if (DateUtil.getDateOnly(added.getCutOffDate()).compareTo(disbursementDate) == 0) {
                                errCutOffDateInvalid.setVisible(true);
                                return false;
                            } else {
                                errCutOffDateInvalid.setVisible(false);
                            }
                        }
                    }
                }

                // Example: a disbursement on the 12th with value the 11th fails; a value on the
                // same day passes.
                if (disbursementDate.compareTo(valueDate) > 0) {
                    errValueDisbursementDateGreaterThanCutOffDate.setVisible(true);
                    return false;
                }
                return true;
            }
        }
        // Reached when the disbursement date, the value date or the time is empty; no label is
        // shown.
        return false;
    }
}
