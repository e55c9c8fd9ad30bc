/*
 * Drives a popup for editing one area-level product quota. On compose it lists the branches
 * affiliated with each region id passed in arg and loads the quota's subscription amount,
 * redemption unit and redemption amount into decimal boxes. Pressing OK validates the entries
 * against the region quota in addedRegionList that the selected area is affiliated to. It then
 * writes the boxes into the ProductQuota from arg, stores it on the parent for create, edit and
 * resubmit processes, notifies an optional caller with the row index, and closes the window. The
 * pre-edit quota in oldQuota raises the upper limit by the area's old allocation and sets a lower
 * limit from its used amounts.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.ut.model.domain.ProductQuota;

import java.math.BigDecimal;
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

public class UTAreaQuotaEditComposer extends CommonComposer {
	private static final long serialVersionUID = 6902398858041904022L;

	/**
	 * Popup window closed both by Cancel and by a successful OK.
	 */
	private Window winAreaQuotaPopupEdit;

	private UUID productQuotaId;

	/**
	 * Filled by areaQuota with one item per affiliated branch; each item's value is the branch
	 * UUID that OK and validation read back.
	 */
	private Listbox cmbArea;

	private Decimalbox dcbAreaSubsQuotaAmount;

	private Decimalbox dcbAreaRedmQuotaUnit;

	private Decimalbox dcbAreaRedmQuotaAmount;

	/**
	 * Shown when all three amount boxes are empty; the other err labels each mark one field as
	 * exceeding its limit, negative, or below its used amount.
	 */
	private Label errQuotaAmountUnitEmpty;

	private Label errAreaSubsQuotaAmountExceeded;

	private Label errAreaSubsQuotaAmountInvalid;

	private Label errAreaSubsQuotaAmountMin;

	private Label errAreaRedmQuotaUnitExceeded;

	private Label errAreaRedmQuotaUnitInvalid;

	private Label errAreaRedmQuotaUnitMin;

	private Label errAreaRedmQuotaAmountExceeded;

	private Label errAreaRedmQuotaAmountInvalid;

	private Label errAreaRedmQuotaAmountMin;

	/**
	 * Captured at compose so validation can add back the area's previous quota and compare against
	 * its used amounts. It comes from the same arg entry that onClick$btnOk later overwrites.
	 */
	private ProductQuota oldQuota;

	private static final Logger log = LogManager.getLogger(UTAreaQuotaEditComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		this.oldQuota = (ProductQuota) this.arg.get("modelAreaQuota");
		this.areaQuota();
	}

	/**
	 * Lists affiliates of every region in regionIdList. With a null or empty list cmbArea stays
	 * empty and no item is selected.
	 */
	@SuppressWarnings("unchecked")
	private void areaQuota() throws DraritorException {
		ProductQuota quota = (ProductQuota) this.arg.get("modelAreaQuota");
		List<UUID> regionIdList = (List<UUID>) this.arg.get("regionIdList");

		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

		if (regionIdList != null && !regionIdList.isEmpty()) {
			for (UUID regionId : regionIdList) {
				List<Branch> areaList = branchEngine.selectBranchForAffiliateById(regionId);
				for (Branch area : areaList) {
					Listitem listitem = new Listitem();
					listitem.setValue(area.getBranchId());
					listitem.setLabel(area.getBranchName());
					listitem.setParent(this.cmbArea);

					// Pre-selects the area the quota already belongs to; if none matches, nothing
					// is selected until the user picks one.
					if (area.getBranchId().equals(quota.getBranchId()))
						listitem.setSelected(true);
				}
			}
		}
		// A null amount leaves its box empty, which validation treats as that field not being set.
		this.dcbAreaSubsQuotaAmount.setValue(quota.getSubsQuotaAmount());
		this.dcbAreaRedmQuotaUnit.setValue(quota.getRedmQuotaUnit());
		this.dcbAreaRedmQuotaAmount.setValue(quota.getRedmQuotaAmount());
		this.productQuotaId = quota.getProductQuotaId();

	}

	public void onClick$btnCancelAreaQuotaPopup(Event event) {
		this.winAreaQuotaPopupEdit.onClose();
	}

	/**
	 * Nothing is saved and the window stays open unless validation returns true. The setters
	 * change the ProductQuota read from arg in place.
	 */
	public void onClick$btnOk(Event event) throws DraritorException {
		if (this.validateAddAreaQuotaPopup()) {
			ProductQuota quota = (ProductQuota) this.arg.get("modelAreaQuota");
			quota.setProductQuotaId(quota.getProductQuotaId());
			quota.setQuotaLevel((short) 2);
			quota.setBranchId((UUID) this.cmbArea.getSelectedItem().getValue());
			quota.setSubsQuotaAmount(this.dcbAreaSubsQuotaAmount.getValue());
			quota.setRedmQuotaUnit(this.dcbAreaRedmQuotaUnit.getValue());
			quota.setRedmQuotaAmount(this.dcbAreaRedmQuotaAmount.getValue());
			// Null used amounts become zero, so the stored quota always carries numeric current
			// amounts.
			quota.setCurrSubsAmount(quota.getCurrSubsAmount() == null ? new BigDecimal(0) : quota.getCurrSubsAmount());
			quota.setCurrRedmUnit(quota.getCurrRedmUnit() == null ? new BigDecimal(0) : quota.getCurrRedmUnit());
			quota.setCurrRedmAmount(quota.getCurrRedmAmount() == null ? new BigDecimal(0) : quota.getCurrRedmAmount());

			// The three process names are handled identically. Any other process name skips the
			// parent attribute but still reaches the caller callback below.
			if (this.arg.get("processName").equals(ProcessName.CREATE)) {
				this.winAreaQuotaPopupEdit.getParent().setAttribute("areaQuotaAttribute", quota);
			}
			if (this.arg.get("processName").equals(ProcessName.EDIT_EDIT)) {
				this.winAreaQuotaPopupEdit.getParent().setAttribute("areaQuotaAttribute", quota);
			}
			if (this.arg.get("processName").equals(ProcessName.RESUBMIT)) {
				this.winAreaQuotaPopupEdit.getParent().setAttribute("areaQuotaAttribute", quota);
			}

			// The caller is optional; when present it receives the index from arg together with
			// the updated quota.
			UTAreaQuotaEditCallerInterface caller = (UTAreaQuotaEditCallerInterface) arg.get("caller");
			if (caller != null) {
				caller.doAfterEditAreaQuota((Integer) this.arg.get("index"), quota);
			}
			this.winAreaQuotaPopupEdit.onClose();
		}

	}

	/**
	 * Returns true only when a region quota matches the selected area's affiliate branch and none
	 * of the three fields fails. All field checks run, so every relevant label shows together.
	 */
	@SuppressWarnings("unchecked")
	private boolean validateAddAreaQuotaPopup() throws DraritorException {
		// Hides every label first so that a corrected value does not keep an earlier error
		// visible.
		this.errQuotaAmountUnitEmpty.setVisible(false);
		this.errAreaSubsQuotaAmountExceeded.setVisible(false);
		this.errAreaRedmQuotaUnitExceeded.setVisible(false);
		this.errAreaRedmQuotaAmountExceeded.setVisible(false);
		this.errAreaSubsQuotaAmountInvalid.setVisible(false);
		this.errAreaRedmQuotaUnitInvalid.setVisible(false);
		this.errAreaRedmQuotaAmountInvalid.setVisible(false);
		this.errAreaSubsQuotaAmountMin.setVisible(false);
		this.errAreaRedmQuotaUnitMin.setVisible(false);
		this.errAreaRedmQuotaAmountMin.setVisible(false);

		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

		boolean flag;
		try {
			flag = false;
			List<ProductQuota> addedRegionQuotas = (List<ProductQuota>) this.arg.get("addedRegionList");
			// The selected area's affiliate branch identifies its region. With no selection,
			// getSelectedItem returns null and the resulting exception becomes false in the catch
			// below.
			Branch areaDetail = branchEngine.loadBranchDetail((UUID) this.cmbArea.getSelectedItem().getValue());
			// Only the first region quota whose branch is that affiliate is checked, because both
			// outcomes return from inside the loop.
			for (ProductQuota addedRegion : addedRegionQuotas) {
				if (areaDetail.getAffiliateBranchId().equals(addedRegion.getBranchId())) {

					// If all three boxes are empty, validation fails at once without running the
					// per-field checks.
					if (dcbAreaSubsQuotaAmount.getValue() == null && dcbAreaRedmQuotaUnit.getValue() == null && dcbAreaRedmQuotaAmount.getValue() == null) {
						flag = true;
						errQuotaAmountUnitEmpty.setVisible(flag);
						return false;
					}
					// an area quota may not exceed the region's remaining quota plus what this area already held
					if (dcbAreaSubsQuotaAmount.getValue() != null) {
						//Subscription Amount Add
						if ((addedRegion.getSubsQuotaAmount() != null) && ((dcbAreaSubsQuotaAmount.getValue() == null ? new BigDecimal(0) : dcbAreaSubsQuotaAmount.getValue())
								.compareTo(((addedRegion.getSubsQuotaAmount() == null ? new BigDecimal(0) : addedRegion.getSubsQuotaAmount()).subtract(addedRegion.getCurrSubsAmount()))
								.add(oldQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : oldQuota.getSubsQuotaAmount())) <= 0)) {
							// Reaching here means the value is within headroom. For example,
							// region quota 1000, region used 600 and the area's old quota 300 give
							// 1000−600+300=700, so 700 passes and 701 shows the Exceeded label.
							// Next, a negative value sets flag via ComponentValidation.isNegative.
							if (ComponentValidation.isNegative(dcbAreaSubsQuotaAmount, errAreaSubsQuotaAmountInvalid)) {
								flag = true;
							} else if ((dcbAreaSubsQuotaAmount.getValue() == null ? new BigDecimal(0) : dcbAreaSubsQuotaAmount.getValue()).compareTo((oldQuota.getCurrSubsAmount() == null ? new BigDecimal(0) : oldQuota.getCurrSubsAmount())) < 0) {
								flag = true;
								errAreaSubsQuotaAmountMin.setVisible(flag);
							}
						} else {
							flag = true;
							errAreaSubsQuotaAmountExceeded.setVisible(flag);
						}
					} else {
						// Clearing the box is refused once the area's used subscription amount is
						// above zero.
						if((oldQuota.getCurrSubsAmount() == null? new BigDecimal(0):oldQuota.getCurrSubsAmount()).compareTo(new BigDecimal(0)) > 0){
							flag = true;
							errAreaSubsQuotaAmountMin.setVisible(flag);
						}
					}

					//Redempt Unit Add
					if (dcbAreaRedmQuotaUnit.getValue() != null) {
						// Redemption units follow the same three rules, using the region's unit
						// quota, its used units and the area's old unit quota.
						if ((addedRegion.getRedmQuotaUnit() != null) && ((dcbAreaRedmQuotaUnit.getValue()).compareTo(((addedRegion.getRedmQuotaUnit() == null ? new BigDecimal(0) : addedRegion.getRedmQuotaUnit()).subtract(addedRegion.getCurrRedmUnit()))
								.add(oldQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaUnit())) <= 0)) {
							if (ComponentValidation.isNegative(dcbAreaRedmQuotaUnit, errAreaRedmQuotaUnitInvalid)) {
								flag = true;
							} else if ((dcbAreaRedmQuotaUnit.getValue()).compareTo((oldQuota.getCurrRedmUnit() == null ? new BigDecimal(0) : oldQuota.getCurrRedmUnit())) < 0) {
								flag = true;
								errAreaRedmQuotaUnitMin.setVisible(flag);
							}
						} else {
							flag = true;
							errAreaRedmQuotaUnitExceeded.setVisible(flag);
						}
					} else {
						if((oldQuota.getCurrRedmUnit() == null? new BigDecimal(0):oldQuota.getCurrRedmUnit()).compareTo(new BigDecimal(0)) > 0){
							flag = true;
							errAreaRedmQuotaUnitMin.setVisible(flag);
						}
					}

					//Redempt Amount Add
					if (dcbAreaRedmQuotaAmount.getValue() != null) {
						// The same rules again apply to the redemption amount.
						if ((addedRegion.getRedmQuotaAmount() != null) && ((dcbAreaRedmQuotaAmount.getValue()).compareTo(((addedRegion.getRedmQuotaAmount() == null ? new BigDecimal(0) : addedRegion.getRedmQuotaAmount()).subtract(addedRegion.getCurrRedmAmount()))
								.add(oldQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaAmount())) <= 0)) {
							if (ComponentValidation.isNegative(dcbAreaRedmQuotaAmount, errAreaRedmQuotaAmountInvalid)) {
								flag = true;
							} else if ((dcbAreaRedmQuotaAmount.getValue()).compareTo((oldQuota.getCurrRedmAmount() == null ? new BigDecimal(0) : oldQuota.getCurrRedmAmount())) < 0) {
								flag = true;
								errAreaRedmQuotaAmountMin.setVisible(flag);
							}
						} else {
							flag = true;
							errAreaRedmQuotaAmountExceeded.setVisible(flag);
						}
					} else {
						if((oldQuota.getCurrRedmAmount() == null? new BigDecimal(0):oldQuota.getCurrRedmAmount()).compareTo(new BigDecimal(0)) > 0){
							flag = true;
							errAreaRedmQuotaAmountMin.setVisible(flag);
						}
					}

					// flag collects failures from all three fields, so the result is true only if
					// none of them set it.
					return !flag;

				}
			}
			// Reached when no region quota matches. flag is still false here, so the OK press has
			// no effect.
			return flag;

		}

		catch (Exception e) {
			// Any exception during validation, such as a missing selection or a failed branch
			// lookup, counts as invalid input.
			return false;
		}
	}

}
