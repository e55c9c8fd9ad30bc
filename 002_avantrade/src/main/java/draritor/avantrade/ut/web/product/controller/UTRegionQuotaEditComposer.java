/*
 * Edits one region-level ProductQuota in a popup. doAfterCompose keeps the passed quota as
 * oldQuota and fills a region list and three decimal boxes from it. The OK handler validates the
 * entries, then copies them back onto the quota held in the same arg entry. Validation caps new
 * values by what the nation quota has left plus what this region held before, and forbids going
 * below the region's current usage. On success the quota is stored on the parent component for
 * four process names, passed to an optional caller, and the popup closes.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.ProductEngine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

/**
 * All popup inputs come through the inherited arg map: modelRegionQuota, nationQuota, processName,
 * caller and index.
 */
public class UTRegionQuotaEditComposer extends CommonComposer {

    private static final long serialVersionUID = 6902398858041904022L;

    /**
     * Component fields are never assigned in this class and are first read after
     * super.doAfterCompose has run.
     */
    private Window winRegionQuotaPopupEdit;

    private UUID productQuotaId;

    private Listbox cmbRegion;
    private Decimalbox dcbRegionSubsQuotaAmount;
    private Decimalbox dcbRegionRedmQuotaUnit;
    private Decimalbox dcbRegionRedmQuotaAmount;

    /**
     * Each validation hides these labels first and then shows one per failed rule; the two amount
     * Exceeded labels always appear together because they share one check.
     */
    private Label errQuotaAmountUnitEmpty;
    private Label errRegionSubsQuotaAmountExceeded;
    private Label errRegionSubsQuotaAmountInvalid;
    private Label errRegionRedmQuotaUnitExceeded;
    private Label errRegionRedmQuotaUnitInvalid;
    private Label errRegionRedmQuotaAmountExceeded;
    private Label errRegionRedmQuotaAmountInvalid;

    private Label errRegionSubsQuotaAmountMin;
    private Label errRegionRedmQuotaUnitMin;
    private Label errRegionRedmQuotaAmountMin;

    /**
     * The quota as passed in. Its previous limits widen the nation bounds, and its current usage
     * sets the floor for each new value.
     */
    private ProductQuota oldQuota;

    private static final Logger log = LogManager.getLogger(UTRegionQuotaEditComposer.class);

    @Override
    public void doAfterCompose(Component comp) throws Exception {

        super.doAfterCompose(comp);
        oldQuota = (ProductQuota) arg.get("modelRegionQuota");
        regionQuota();
    }

    /**
     * Builds the region list from the branches of each BRANCH_TYPE lookup entry whose value is
     * Region, ignoring case. It selects the item whose id equals the quota's branch id, then
     * copies the three quota limits into the boxes. If no lookup entry matches, the list stays
     * empty but the boxes are still filled.
     */
    @SuppressWarnings("unchecked")
    private void regionQuota() throws DraritorException {

        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

        List<Branch> regionList = new ArrayList<Branch>();
        ProductQuota quota = (ProductQuota) arg.get("modelRegionQuota");
        List<LookupDetail> list = refEngine.getLookupByCategory(LookupCategory.BRANCH_TYPE);

        for (LookupDetail ld : list) {
            if (ld.getLookupValue().equalsIgnoreCase("Region")) {
                // Each matching lookup entry appends its branches to cmbRegion; regionList is
                // replaced on each pass, but items already added stay in the list.
                regionList = branchEngine.searchBranchByClass(ld.getLookupDtlId());
                for (Branch region : regionList) {
                    Listitem listitem = new Listitem();
                    listitem.setValue(region.getBranchId());
                    listitem.setLabel(region.getBranchName());
                    listitem.setParent(cmbRegion);
                    // A quota with no branch id selects nothing, because equals with null is
                    // false.
                    if (region.getBranchId().equals(quota.getBranchId())) {
                        listitem.setSelected(true);
                    }
                }
            }
        }
        // A null limit leaves its box empty, and the OK validation treats an empty box as zero.
        dcbRegionSubsQuotaAmount.setValue(quota.getSubsQuotaAmount());
        dcbRegionRedmQuotaUnit.setValue(quota.getRedmQuotaUnit());
        dcbRegionRedmQuotaAmount.setValue(quota.getRedmQuotaAmount());
        productQuotaId = quota.getProductQuotaId();
    }

    /**
     * Closes without changing the quota or notifying the caller.
     */
    public void onClick$btnCancelRegionQuotaPopup(Event e) {

        winRegionQuotaPopupEdit.onClose();
    }

    /**
     * Any exception thrown while copying values or notifying is logged, and the popup stays open.
     */
    public void onClick$btnOk(Event e) {

        try {
            if (validateAddRegionQuotaPopup()) {
                ProductQuota quota = (ProductQuota) arg.get("modelRegionQuota");
                quota.setProductQuotaId(quota.getProductQuotaId());
                // The level is set to 1 on every save, whatever value the quota held before.
                quota.setQuotaLevel((short) 1);
                // The id is the value set on the selected list item in regionQuota.
                quota.setBranchId((UUID) cmbRegion.getSelectedItem().getValue());
                quota.setSubsQuotaAmount(dcbRegionSubsQuotaAmount.getValue());
                quota.setRedmQuotaUnit(dcbRegionRedmQuotaUnit.getValue());
                quota.setRedmQuotaAmount(dcbRegionRedmQuotaAmount.getValue());
                // Null current values become zero, so the parent and the caller get non-null
                // currents; existing values are kept.
                quota.setCurrSubsAmount(quota.getCurrSubsAmount() == null ? new BigDecimal(0) : quota.getCurrSubsAmount());
                quota.setCurrRedmUnit(quota.getCurrRedmUnit() == null ? new BigDecimal(0) : quota.getCurrRedmUnit());
                quota.setCurrRedmAmount(quota.getCurrRedmAmount() == null ? new BigDecimal(0) : quota.getCurrRedmAmount());
                // Only these four process names store the quota on the parent under
                // regionQuotaAttribute; any other name skips this step, but the caller is still
                // notified. A missing processName throws here, so nothing is notified.
                if (arg.get("processName").equals(ProcessName.CREATE)) {
                    winRegionQuotaPopupEdit.getParent().setAttribute("regionQuotaAttribute", quota);
                }
                if (arg.get("processName").equals(ProcessName.EDIT_EDIT)) {
                    winRegionQuotaPopupEdit.getParent().setAttribute("regionQuotaAttribute", quota);
                }
                if (arg.get("processName").equals(ProcessName.EDIT)) {
                    winRegionQuotaPopupEdit.getParent().setAttribute("regionQuotaAttribute", quota);
                }
                if (arg.get("processName").equals(ProcessName.RESUBMIT)) {
                    winRegionQuotaPopupEdit.getParent().setAttribute("regionQuotaAttribute", quota);
                }

                // The caller is optional; it receives the index arg as given and the updated
                // quota.
                UTRegionQuotaEditCallerInterface caller = (UTRegionQuotaEditCallerInterface) arg.get("caller");
                if (caller != null) {
                    caller.doAfterEditRegionQuota((Integer) arg.get("index"), quota);
                }

                // Reached only after a pass, so a failed check leaves the popup open with its
                // labels showing.
                winRegionQuotaPopupEdit.onClose();
            }
        } catch (Exception e1) {
            log.error(e1.getMessage(), e1);
        }
    }

    /**
     * Returns true only if no rule failed. After the empty check, every rule runs, so all failing
     * fields show their labels at once.
     */
    private boolean validateAddRegionQuotaPopup() {

        BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
        ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

        errQuotaAmountUnitEmpty.setVisible(false);
        errRegionSubsQuotaAmountExceeded.setVisible(false);
        errRegionRedmQuotaUnitExceeded.setVisible(false);
        errRegionRedmQuotaAmountExceeded.setVisible(false);
        errRegionSubsQuotaAmountInvalid.setVisible(false);
        errRegionRedmQuotaUnitInvalid.setVisible(false);
        errRegionRedmQuotaAmountInvalid.setVisible(false);
        errRegionSubsQuotaAmountMin.setVisible(false);
        errRegionRedmQuotaUnitMin.setVisible(false);
        errRegionRedmQuotaAmountMin.setVisible(false);

        boolean flag;

        try {
            flag = false;
            ProductQuota nationQuota = (ProductQuota) arg.get("nationQuota");
            // Validation for empty amount of quota.
            if (dcbRegionSubsQuotaAmount.getValue() == null && dcbRegionRedmQuotaUnit.getValue() == null
                    && dcbRegionRedmQuotaAmount.getValue() == null) {
                // When all three boxes are empty, this one label is shown and every other rule is
                // skipped.
                flag = true;
                errQuotaAmountUnitEmpty.setVisible(flag);
                return false;
            }
            // Validation for zero-negative new quota or amount of quota.
            if (ComponentValidation.isNegative(dcbRegionSubsQuotaAmount, errRegionSubsQuotaAmountInvalid))
                flag = true;
            // Each isNegative call receives its box and label; a true result marks the form
            // invalid but does not stop the later checks.
            if (ComponentValidation.isNegative(dcbRegionRedmQuotaUnit, errRegionRedmQuotaUnitInvalid))
                flag = true;
            if (ComponentValidation.isNegative(dcbRegionRedmQuotaAmount, errRegionRedmQuotaAmountInvalid))
                flag = true;
            // Validation for remaining quota
            if (((dcbRegionSubsQuotaAmount.getValue() == null ? new BigDecimal(0) : dcbRegionSubsQuotaAmount.getValue())
                    .add(dcbRegionRedmQuotaAmount.getValue() == null ? new BigDecimal(0) : dcbRegionRedmQuotaAmount.getValue())).compareTo(
                    nationQuota.getSubsQuotaAmount().subtract(nationQuota.getCurrSubsAmount())
                            .add((oldQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : oldQuota.getSubsQuotaAmount())
                                    .add(oldQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaAmount()))
            ) > 0) {
                // The combined Subs and Redm amounts may use the nation's free Subs amount plus
                // what this region held before. Example: nation Subs 1000 with current 600 leaves
                // 400; old region Subs 100 and Redm 50 raise the cap to 550; entering 300 and 200
                // (500) passes, while 300 and 300 (600) shows both Exceeded labels.
                flag = true;
                errRegionSubsQuotaAmountExceeded.setVisible(flag);
                errRegionRedmQuotaAmountExceeded.setVisible(flag);
            }
            if (((dcbRegionRedmQuotaUnit.getValue() == null ? new BigDecimal(0) : dcbRegionRedmQuotaUnit.getValue()).compareTo(
                    nationQuota.getRedmQuotaUnit().subtract(nationQuota.getCurrRedmUnit())
                            .add(oldQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaUnit())
            )) > 0) {
                // The Redm unit is capped on its own: the nation Redm unit minus its current unit,
                // plus the old region unit. Example: nation 500 with 450 used and an old region
                // unit of 20 allows up to 70.
                flag = true;
                errRegionRedmQuotaUnitExceeded.setVisible(flag);
            }
            if (((dcbRegionSubsQuotaAmount.getValue() == null ? new BigDecimal(0) : dcbRegionSubsQuotaAmount.getValue()).compareTo(
                    oldQuota.getCurrSubsAmount() == null ? new BigDecimal(0) : oldQuota.getCurrSubsAmount()
            )) < 0
                    || (dcbRegionSubsQuotaAmount.getValue() == null && (oldQuota.getCurrSubsAmount() == null ? new BigDecimal(0) : oldQuota.getCurrSubsAmount())
                    .compareTo(new BigDecimal(0)) > 0)) {
                // A limit may not fall below the region's current usage. An empty box counts as
                // zero, so clearing it fails whenever usage is positive. Example: current Subs 80
                // with 50 entered shows the Min label.
                flag = true;
                errRegionSubsQuotaAmountMin.setVisible(flag);
            }
            if (((dcbRegionRedmQuotaUnit.getValue() == null ? new BigDecimal(0) : dcbRegionRedmQuotaUnit.getValue()).compareTo(
                    oldQuota.getCurrRedmUnit() == null ? new BigDecimal(0) : oldQuota.getCurrRedmUnit()
            )) < 0
                    || (dcbRegionRedmQuotaUnit.getValue() == null && (oldQuota.getCurrRedmUnit() == null ? new BigDecimal(0) : oldQuota.getCurrRedmUnit())
                    .compareTo(new BigDecimal(0)) > 0)) {
                // The same floor rule, applied to the Redm unit against the current Redm unit.
                flag = true;
                errRegionRedmQuotaUnitMin.setVisible(flag);
            }
            if (((dcbRegionRedmQuotaAmount.getValue() == null ? new BigDecimal(0) : dcbRegionRedmQuotaAmount.getValue()).compareTo(
                    oldQuota.getCurrRedmAmount() == null ? new BigDecimal(0) : oldQuota.getCurrRedmAmount()
            )) < 0
                    || (dcbRegionRedmQuotaAmount.getValue() == null && (oldQuota.getCurrRedmAmount() == null ? new BigDecimal(0) : oldQuota.getCurrRedmAmount())
                    .compareTo(new BigDecimal(0)) > 0)) {
                // The same floor rule, applied to the Redm amount against the current Redm amount.
                flag = true;
                errRegionRedmQuotaAmountMin.setVisible(flag);
            }
        } catch (Exception e) {
            // Any exception, such as from a null nationQuota or a null nation limit or current
            // value, is logged and the entry is rejected; labels already shown stay visible.
            log.error(e);
            return false;
        }
        return !flag;
    }
}
