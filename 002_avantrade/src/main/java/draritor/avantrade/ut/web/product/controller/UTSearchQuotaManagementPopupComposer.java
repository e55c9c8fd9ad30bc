/*
 * A ZK popup composer that adds a product quota at one of three levels, region, area or branch,
 * each under a parent quota. doAfterCompose fills the region list from branches whose class is the
 * branch-type lookup named "Region". It fills the area and branch lists from the region and area
 * ids passed in the popup arguments. Each add button runs its level's validator, which hides that
 * level's error labels and checks selection, duplicates, emptiness, negatives and the parent's
 * remaining headroom. It then fills the "object" quota from the inputs and passes it, with its
 * parent quota, to the "caller" callback before closing the window.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.ProductQuota;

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

public class UTSearchQuotaManagementPopupComposer extends CommonComposer {

	private static final long serialVersionUID = 6902398858041905042L;

	private Window winQuotaManagementPopup;

	private Listbox cmbHQ;

	/**
	 * The validators treat a selected index of 0 or less as no choice, so the first entry of each
	 * listbox never counts as a selection.
	 */
	private Listbox cmbRegion;
	/**
	 * A null value here means the box was left empty; the region validator and handler count it as
	 * zero when summing against the national headroom.
	 */
	private Decimalbox dcbRegionSubsQuotaAmount;
	private Decimalbox dcbRegionRedmQuotaUnit;
	private Decimalbox dcbRegionRedmQuotaAmount;

	/**
	 * Gets one item per area affiliated with each region id in regionIdList; the value is the
	 * area's branch id.
	 */
	private Listbox cmbArea;
	private Decimalbox dcbAreaSubsQuotaAmount;
	private Decimalbox dcbAreaRedmQuotaUnit;
	private Decimalbox dcbAreaRedmQuotaAmount;

	/**
	 * Gets one item per branch affiliated with each area id in areaIdList; the value is the
	 * branch's own id.
	 */
	private Listbox cmbBranch;
	private Decimalbox dcbBranchSubsQuotaAmount;
	private Decimalbox dcbBranchRedmQuotaUnit;
	private Decimalbox dcbBranchRedmQuotaAmount;

	// region validation labels
	private Label errQuotaAmountUnitEmpty;

	/**
	 * Each label is hidden at the start of its level's validator and shown only by the check that
	 * fails, so labels from an earlier attempt do not linger.
	 */
	private Label errRegionEmpty;
	private Label errRegionAlreadyExist;
	private Label errRegionSubsQuotaAmountExceeded;
	private Label errRegionSubsQuotaAmountInvalid;
	private Label errRegionRedmQuotaUnitExceeded;
	private Label errRegionRedmQuotaUnitInvalid;
	private Label errRegionRedmQuotaAmountExceeded;
	private Label errRegionRedmQuotaAmountInvalid;

	// area validation labels
	private Label errAreaEmpty;
	private Label errAreaAlreadyExist;
	private Label errAreaSubsQuotaAmountExceeded;
	private Label errAreaSubsQuotaAmountInvalid;
	private Label errAreaRedmQuotaUnitExceeded;
	private Label errAreaRedmQuotaUnitInvalid;
	private Label errAreaRedmQuotaAmountExceeded;
	private Label errAreaRedmQuotaAmountInvalid;

	// branch validation Labels
	private Label errBranchEmpty;
	private Label errBranchAlreadyExist;
	private Label errBranchSubsQuotaAmountExceeded;
	private Label errBranchSubsQuotaAmountInvalid;
	private Label errBranchRedmQuotaUnitExceeded;
	private Label errBranchRedmQuotaUnitInvalid;
	private Label errBranchRedmQuotaAmountExceeded;
	private Label errBranchRedmQuotaAmountInvalid;

	private static final Logger log = LogManager.getLogger(UTSearchQuotaManagementPopupComposer.class);

	/**
	 * Matched case-insensitively against the lookup values of the BRANCH_TYPE category to find the
	 * lookup id of the region branch class.
	 */
	private String REGION = "Region";

	/**
	 * Walks every BRANCH_TYPE lookup entry; for each one whose value is "Region", it fetches the
	 * branches of that class and appends one item per branch (value = branch id, label = branch
	 * name). If no entry matches, no items are added.
	 */
	private void getRegions() throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		List<draritor.avantrade.foundation.model.domain.Branch> regionList = new ArrayList<>();
		List<LookupDetail> list = refEngine.getLookupByCategory(LookupCategory.BRANCH_TYPE);
		for (LookupDetail ld : list) {
			if (ld.getLookupValue().equalsIgnoreCase(REGION)) {
				regionList = branchEngine.searchBranchByClass(ld.getLookupDtlId());
				for (draritor.avantrade.foundation.model.domain.Branch branch : regionList) {
					Listitem listitem = new Listitem();
					listitem.setValue(branch.getBranchId());
					listitem.setLabel(branch.getBranchName());
					listitem.setParent(cmbRegion);
				}
			}
		}
	}

	/**
	 * Appends the branches affiliated with the given region to cmbArea without clearing it first,
	 * so calling it once per region builds up a combined list.
	 */
	private void getAreas(UUID affiliatedRegionId) throws DraritorException {
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		List<draritor.avantrade.foundation.model.domain.Branch> areaList = branchEngine
				.selectBranchForAffiliateById(affiliatedRegionId);
		for (draritor.avantrade.foundation.model.domain.Branch area : areaList) {
			Listitem listitem = new Listitem();
			listitem.setValue(area.getBranchId());
			listitem.setLabel(area.getBranchName());
			listitem.setParent(cmbArea);
		}
	}

	/**
	 * Same as getAreas, one level down: the branches affiliated with the given area are appended
	 * to cmbBranch, and repeated calls add to the list.
	 */
	private void getBranches(UUID affiliatedAreaId) throws DraritorException {
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		List<draritor.avantrade.foundation.model.domain.Branch> branchList = branchEngine
				.selectBranchForAffiliateById(affiliatedAreaId);
		for (draritor.avantrade.foundation.model.domain.Branch branch : branchList) {
			Listitem listitem = new Listitem();
			listitem.setValue(branch.getBranchId());
			listitem.setLabel(branch.getBranchName());
			listitem.setParent(cmbBranch);
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		getRegions();
		List<UUID> regionIdList = (List<UUID>) arg.get("regionIdList");
		if (regionIdList != null && !regionIdList.isEmpty()) {
			for (UUID regionId : regionIdList) {
				getAreas(regionId);
			}
		}
		List<UUID> areaIdList = (List<UUID>) arg.get("areaIdList");
		if (areaIdList != null && !areaIdList.isEmpty()) {
			for (UUID areaId : areaIdList) {
				getBranches(areaId);
			}
		}

	}

	public void onClick$btnCancelRegionQuotaPopup(Event e) {

		// Closes the popup without calling the caller, so the "object" quota from the arguments is
		// left untouched.
		winQuotaManagementPopup.onClose();
	}

	/**
	 * Builds a level-1 quota on the passed "object" and adds its figures to the nation quota's
	 * running totals before passing both to the caller. Any exception, including a null current
	 * total on the nation quota, is only logged, and the popup stays open.
	 */
	public void onClick$btnAddRegionQuotaPopup(Event e) {
		try {
			if (validateAddRegionQuotaPopup()) {
				ProductQuota quota = (ProductQuota) arg.get("object");
				ProductQuota nationQuota = (ProductQuota) arg.get("nationQuota");
				// A fresh random id is set on every successful add, on the same object the opener
				// passed in.
				quota.setProductQuotaId(UUID.randomUUID());
				quota.setQuotaLevel((short) 1);
				quota.setBranchId((UUID) cmbRegion.getSelectedItem().getValue());
				quota.setSubsQuotaAmount(dcbRegionSubsQuotaAmount.getValue());
				quota.setRedmQuotaUnit(dcbRegionRedmQuotaUnit.getValue());
				quota.setRedmQuotaAmount(dcbRegionRedmQuotaAmount.getValue());
				// Current usage fields that are null become zero, so later additions to this quota
				// have a numeric base.
				quota.setCurrSubsAmount(quota.getCurrSubsAmount() == null ? new BigDecimal(0) : quota.getCurrSubsAmount());
				quota.setCurrRedmUnit(quota.getCurrRedmUnit() == null ? new BigDecimal(0) : quota.getCurrRedmUnit());
				quota.setCurrRedmAmount(quota.getCurrRedmAmount() == null ? new BigDecimal(0) : quota.getCurrRedmAmount());

				// The combined subscription and redemption amount is added to both nation current
				// amounts. For example, subscription 100 and redemption 50 give 150, which raises
				// both currSubsAmount and currRedmAmount by 150, while currRedmUnit grows by the
				// redemption unit alone.
				BigDecimal quotaAmount = (quota.getSubsQuotaAmount() == null ? new BigDecimal(0):quota.getSubsQuotaAmount())
						.add(quota.getRedmQuotaAmount() == null ? new BigDecimal(0) : quota.getRedmQuotaAmount());
				nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount().add(quotaAmount));
				nationQuota.setCurrRedmAmount(nationQuota.getCurrRedmAmount().add(quotaAmount));
				nationQuota.setCurrRedmUnit(nationQuota.getCurrRedmUnit()
						.add(quota.getRedmQuotaUnit() == null ? new BigDecimal(0) : quota.getRedmQuotaUnit()));

				// With no caller the quota is still filled in and the window still closes, but
				// nothing receives the result.
				UTSearchQuotaManagementPopupCallerInterface caller = (UTSearchQuotaManagementPopupCallerInterface) arg
						.get("caller");
				if (caller != null) {
					caller.doAfterEditRegionQuota(quota, nationQuota);
				}
				winQuotaManagementPopup.onClose();
			}
		} catch (Exception ex) {
			log.error(ex);
		}

	}

	@SuppressWarnings("unchecked")
	private boolean validateAddRegionQuotaPopup() {
		this.errRegionEmpty.setVisible(false);
		this.errRegionAlreadyExist.setVisible(false);
		this.errQuotaAmountUnitEmpty.setVisible(false);
		this.errRegionSubsQuotaAmountExceeded.setVisible(false);
		this.errRegionRedmQuotaUnitExceeded.setVisible(false);
		this.errRegionRedmQuotaAmountExceeded.setVisible(false);
		this.errRegionSubsQuotaAmountInvalid.setVisible(false);
		this.errRegionRedmQuotaUnitInvalid.setVisible(false);
		this.errRegionRedmQuotaAmountInvalid.setVisible(false);
		boolean flag = false;
		try {

			ProductQuota nationQuota = (ProductQuota) arg.get("nationQuota");
			// -1 means nothing is selected; 0 is also rejected, as described for cmbRegion.
			if (this.cmbRegion.getSelectedIndex() <= 0) {
				flag = true;
				this.errRegionEmpty.setVisible(flag);
				return false;
			}
			List<ProductQuota> addedProductQuotas = (List<ProductQuota>) arg.get("addedList");
			if (addedProductQuotas != null && !addedProductQuotas.isEmpty()) {
				for (ProductQuota added : addedProductQuotas) {
					// A region already present in addedList by branch id cannot be added twice.
					if (cmbRegion.getSelectedItem().getValue().equals(added.getBranchId())) {
						this.errRegionAlreadyExist.setVisible(true);
						return false;
					}
				}
			}

			// Any single filled box is enough to pass; the other two may stay null.
			if (this.dcbRegionSubsQuotaAmount.getValue() == null && this.dcbRegionRedmQuotaUnit.getValue() == null
					&& this.dcbRegionRedmQuotaAmount.getValue() == null) {
				flag = true;
				this.errQuotaAmountUnitEmpty.setVisible(flag);
				return false;
			}

			// The three negative checks run independently, with each box passed along with its own
			// error label.
			if (ComponentValidation.isNegative(dcbRegionSubsQuotaAmount, errRegionSubsQuotaAmountInvalid)) {
				flag = true;
			}

			if (ComponentValidation.isNegative(dcbRegionRedmQuotaUnit, errRegionRedmQuotaUnitInvalid)) {
				flag = true;
			}

			if (ComponentValidation.isNegative(dcbRegionRedmQuotaAmount, errRegionRedmQuotaAmountInvalid)) {
				flag = true;
			}

			// subscription plus redemption amount against the remaining national subscription quota
			int amountCompare = (dcbRegionSubsQuotaAmount.getValue() == null ? new BigDecimal(0)
					: dcbRegionSubsQuotaAmount.getValue())
							.add(dcbRegionRedmQuotaAmount.getValue() == null ? new BigDecimal(0)
									: dcbRegionRedmQuotaAmount.getValue())
							.compareTo((nationQuota.getSubsQuotaAmount() == null ? new BigDecimal(0)
									: nationQuota.getSubsQuotaAmount()).subtract(nationQuota.getCurrSubsAmount()));

			// Headroom is the nation subscription quota minus its current subscription amount. For
			// example, 1000 − 700 = 300; a region entry of 200 + 150 = 350 exceeds it and shows
			// both amount labels. A null nation quota counts as zero, so any positive total fails.
			if (amountCompare > 0) {
				flag = true;
				this.errRegionSubsQuotaAmountExceeded.setVisible(flag);
				this.errRegionRedmQuotaAmountExceeded.setVisible(flag);
			}

			// Units are checked separately against the nation redemption unit quota minus its
			// current units. For example, 500 − 450 = 50, so an entry of 60 fails.
			int unitCompare = (dcbRegionRedmQuotaUnit.getValue() == null ? new BigDecimal(0)
					: dcbRegionRedmQuotaUnit.getValue()).compareTo((nationQuota.getRedmQuotaUnit() == null ? new BigDecimal(0)
							: nationQuota.getRedmQuotaUnit()).subtract(nationQuota.getCurrRedmUnit()));
			if (unitCompare > 0) {
				flag = true;
				this.errRegionRedmQuotaUnitExceeded.setVisible(flag);
			}

		} catch (Exception e) {
			// A missing nationQuota, a null current total or an empty selection all land here and
			// count as invalid.
			log.error(e);
			return false;
		}
		return !flag;
	}

	// ================================ AREA POPUP ===================================

	public void onClick$btnCancelAreaQuotaPopup(Event e) {

		// Closes the popup without calling the caller.
		winQuotaManagementPopup.onClose();
	}

	/**
	 * Builds a level-2 quota and calls the caller once for each added region quota whose branch is
	 * the selected area's affiliate. Unlike the region handler, this one does not change the
	 * nation totals, and engine errors propagate to the caller of the event.
	 */
	public void onClick$btnAddAreaQuotaPopup(Event e) throws DraritorException {
		if (validateAddAreaQuotaPopup()) {
			ProductQuota quota = (ProductQuota) arg.get("object");
			quota.setProductQuotaId(UUID.randomUUID());
			// Level 2 marks an area quota, between region (1) and branch (3).
			quota.setQuotaLevel((short) 2);
			quota.setBranchId((UUID) cmbArea.getSelectedItem().getValue());
			quota.setSubsQuotaAmount(dcbAreaSubsQuotaAmount.getValue());
			quota.setRedmQuotaUnit(dcbAreaRedmQuotaUnit.getValue());
			quota.setRedmQuotaAmount(dcbAreaRedmQuotaAmount.getValue());
			quota.setCurrSubsAmount(quota.getCurrSubsAmount() == null ? new BigDecimal(0) : quota.getCurrSubsAmount());
			quota.setCurrRedmUnit(quota.getCurrRedmUnit() == null ? new BigDecimal(0) : quota.getCurrRedmUnit());
			quota.setCurrRedmAmount(quota.getCurrRedmAmount() == null ? new BigDecimal(0) : quota.getCurrRedmAmount());

			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			@SuppressWarnings("unchecked")
			List<ProductQuota> addedRegionQuotas = (List<ProductQuota>) arg.get("addedRegionList");
			draritor.avantrade.foundation.model.domain.Branch areaDetail = branchEngine
					.loadBranchDetail(quota.getBranchId());

			// addedRegionList must be non-null here. If two region quotas share the affiliate id,
			// the caller is called once for each.
			for (ProductQuota addedRegion : addedRegionQuotas) {
				if (areaDetail.getAffiliateBranchId().equals(addedRegion.getBranchId())) {
					UTSearchQuotaManagementPopupCallerInterface caller = (UTSearchQuotaManagementPopupCallerInterface) arg
							.get("caller");
					if (caller != null) {
						caller.doAfterEditAreaQuota(quota, addedRegion);
					}
				}
			}

			winQuotaManagementPopup.onClose();
		}
	}

	@SuppressWarnings("unchecked")
	private boolean validateAddAreaQuotaPopup() throws DraritorException {
		this.errAreaEmpty.setVisible(false);
		this.errAreaAlreadyExist.setVisible(false);
		this.errQuotaAmountUnitEmpty.setVisible(false);
		this.errAreaSubsQuotaAmountExceeded.setVisible(false);
		this.errAreaRedmQuotaUnitExceeded.setVisible(false);
		this.errAreaRedmQuotaAmountExceeded.setVisible(false);
		this.errAreaSubsQuotaAmountInvalid.setVisible(false);
		this.errAreaRedmQuotaUnitInvalid.setVisible(false);
		this.errAreaRedmQuotaAmountInvalid.setVisible(false);
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		try {
			boolean flag = false;
			if (this.cmbArea.getSelectedIndex() <= 0) {
				flag = true;
				this.errAreaEmpty.setVisible(flag);
				return false;
			}
			List<ProductQuota> addedRegionQuotas = (List<ProductQuota>) arg.get("addedRegionList");
			draritor.avantrade.foundation.model.domain.Branch areaDetail = branchEngine
					.loadBranchDetail((UUID) cmbArea.getSelectedItem().getValue());
			// the quota of the region the selected area belongs to
			ProductQuota addedRegion = null;
			for (ProductQuota region : addedRegionQuotas) {
				if (areaDetail.getAffiliateBranchId().equals(region.getBranchId())) {
					addedRegion = region;
					break;
				}
			}
			// No added quota for the area's region means the area cannot be placed; it returns
			// false with no label shown.
			if (addedRegion == null) {
				return false;
			}

			// Loads each added quota's branch detail (one engine call per entry) so that
			// duplicates are checked only among areas of the same region.
			List<ProductQuota> addedProductQuotas = (List<ProductQuota>) arg.get("addedList");
			if (addedProductQuotas != null && !addedProductQuotas.isEmpty()) {
				for (ProductQuota added : addedProductQuotas) {
					draritor.avantrade.foundation.model.domain.Branch addedArea = branchEngine
							.loadBranchDetail(added.getBranchId());
					if (addedArea.getAffiliateBranchId().equals(areaDetail.getAffiliateBranchId())) {
						if (cmbArea.getSelectedItem().getValue().equals(added.getBranchId())) {
							this.errAreaAlreadyExist.setVisible(true);
							return false;
						}
					}
				}
			}
			if (this.dcbAreaSubsQuotaAmount.getValue() == null && this.dcbAreaRedmQuotaUnit.getValue() == null
					&& this.dcbAreaRedmQuotaAmount.getValue() == null) {
				flag = true;
				this.errQuotaAmountUnitEmpty.setVisible(flag);
				return false;
			}
			// A null region limit makes any entered value count as exceeded. For example, region
			// quota 300 with current 100 leaves 200, so 250 is flagged as exceeded. An entry of −5
			// is under 200, so it falls through to the negative check instead.
			if (dcbAreaSubsQuotaAmount.getValue() != null) {
				if (addedRegion.getSubsQuotaAmount() == null
						|| dcbAreaSubsQuotaAmount.getValue().compareTo((addedRegion.getSubsQuotaAmount() == null
								? new BigDecimal(0) : addedRegion.getSubsQuotaAmount())
										.subtract(addedRegion.getCurrSubsAmount())) > 0) {
					flag = true;
					this.errAreaSubsQuotaAmountExceeded.setVisible(flag);
				} else if (ComponentValidation.isNegative(dcbAreaSubsQuotaAmount, errAreaSubsQuotaAmountInvalid)) {
					flag = true;
				}
			}
			// Same rule for redemption units: the region unit quota minus its current units.
			if (dcbAreaRedmQuotaUnit.getValue() != null) {
				if (addedRegion.getRedmQuotaUnit() == null
						|| dcbAreaRedmQuotaUnit.getValue().compareTo((addedRegion.getRedmQuotaUnit() == null
								? new BigDecimal(0) : addedRegion.getRedmQuotaUnit())
										.subtract(addedRegion.getCurrRedmUnit())) > 0) {
					flag = true;
					this.errAreaRedmQuotaUnitExceeded.setVisible(flag);
				} else if (ComponentValidation.isNegative(dcbAreaRedmQuotaUnit, errAreaRedmQuotaUnitInvalid)) {
					flag = true;
				}
			}
			// Same rule for redemption amount: the region amount quota minus its current amount.
			if (dcbAreaRedmQuotaAmount.getValue() != null) {
				if (addedRegion.getRedmQuotaAmount() == null
						|| dcbAreaRedmQuotaAmount.getValue().compareTo((addedRegion.getRedmQuotaAmount() == null
								? new BigDecimal(0) : addedRegion.getRedmQuotaAmount())
										.subtract(addedRegion.getCurrRedmAmount())) > 0) {
					flag = true;
					this.errAreaRedmQuotaAmountExceeded.setVisible(flag);
				} else if (ComponentValidation.isNegative(dcbAreaRedmQuotaAmount, errAreaRedmQuotaAmountInvalid)) {
					flag = true;
				}
			}
			return !flag;
		} catch (Exception e) {
			// Any exception, such as a null addedRegionList or a null affiliate id, yields false
			// without logging.
			return false;
		}

	}

	// ================================ BRANCH POPUP
	// ===================================

	public void onClick$btnCancelBranchQuotaPopup(Event e) {

		// Closes the popup without calling the caller.
		winQuotaManagementPopup.onClose();
	}

	/**
	 * Builds a level-3 quota and calls the caller once for each added area quota whose branch is
	 * the selected branch's affiliate. The selected branch's detail is reloaded on each pass of
	 * the loop.
	 */
	public void onClick$btnAddBranchQuotaPopup(Event e) throws DraritorException {
		if (validateAddBranchQuotaPopup()) {
			ProductQuota quota = (ProductQuota) arg.get("object");
			quota.setProductQuotaId(UUID.randomUUID());
			quota.setQuotaLevel((short) 3);
			quota.setBranchId((UUID) cmbBranch.getSelectedItem().getValue());
			quota.setSubsQuotaAmount(dcbBranchSubsQuotaAmount.getValue());
			quota.setRedmQuotaUnit(dcbBranchRedmQuotaUnit.getValue());
			quota.setRedmQuotaAmount(dcbBranchRedmQuotaAmount.getValue());
			quota.setCurrSubsAmount(quota.getCurrSubsAmount() == null ? new BigDecimal(0) : quota.getCurrSubsAmount());
			quota.setCurrRedmUnit(quota.getCurrRedmUnit() == null ? new BigDecimal(0) : quota.getCurrRedmUnit());
			quota.setCurrRedmAmount(quota.getCurrRedmAmount() == null ? new BigDecimal(0) : quota.getCurrRedmAmount());

			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			@SuppressWarnings("unchecked")
			List<ProductQuota> addedAreaQuotas = (List<ProductQuota>) arg.get("addedAreaList");
			// addedAreaList must be non-null; an empty list means the quota is built but no caller
			// is notified before closing.
			for (ProductQuota addedArea : addedAreaQuotas) {
				draritor.avantrade.foundation.model.domain.Branch branchDetail = branchEngine
						.loadBranchDetail((UUID) cmbBranch.getSelectedItem().getValue());
				if (branchDetail.getAffiliateBranchId().equals(addedArea.getBranchId())) {
					UTSearchQuotaManagementPopupCallerInterface caller = (UTSearchQuotaManagementPopupCallerInterface) arg
							.get("caller");
					if (caller != null) {
						caller.doAfterEditBranchQuota(quota, addedArea);
					}
				}
			}

			winQuotaManagementPopup.onClose();
		}
	}

	@SuppressWarnings("unchecked")
	private boolean validateAddBranchQuotaPopup() throws DraritorException {
		this.errBranchEmpty.setVisible(false);
		this.errBranchAlreadyExist.setVisible(false);
		this.errQuotaAmountUnitEmpty.setVisible(false);
		this.errBranchSubsQuotaAmountExceeded.setVisible(false);
		this.errBranchRedmQuotaUnitExceeded.setVisible(false);
		this.errBranchRedmQuotaAmountExceeded.setVisible(false);
		this.errBranchSubsQuotaAmountInvalid.setVisible(false);
		this.errBranchRedmQuotaUnitInvalid.setVisible(false);
		this.errBranchRedmQuotaAmountInvalid.setVisible(false);
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		try {
			boolean flag = false;
			if (this.cmbBranch.getSelectedIndex() <= 0) {
				flag = true;
				this.errBranchEmpty.setVisible(flag);
				return false;
			}
			List<ProductQuota> addedAreaQuotas = (List<ProductQuota>) arg.get("addedAreaList");
			// the quota of the area the selected branch belongs to
			ProductQuota addedArea = null;
			draritor.avantrade.foundation.model.domain.Branch branchDetail = null;
			for (ProductQuota area : addedAreaQuotas) {
				// The detail is reloaded on each pass but is always for the same selected branch.
				// After a match, branchDetail stays set for the duplicate check below. An empty
				// list leaves addedArea null, and the method returns before branchDetail is used.
				branchDetail = branchEngine.loadBranchDetail((UUID) cmbBranch.getSelectedItem().getValue());
				if (branchDetail.getAffiliateBranchId().equals(area.getBranchId())) {
					addedArea = area;
					break;
				}
			}
			// No added quota for the branch's area means the branch cannot be placed; it returns
			// false with no label shown.
			if (addedArea == null) {
				return false;
			}
			List<ProductQuota> addedProductQuotas = (List<ProductQuota>) arg.get("addedList");
			if (addedProductQuotas != null && !addedProductQuotas.isEmpty()) {
				for (ProductQuota added : addedProductQuotas) {
					draritor.avantrade.foundation.model.domain.Branch addedBranch = branchEngine
							.loadBranchDetail(added.getBranchId());
					// Only added quotas under the same area are compared, so the same branch id
					// under a different affiliate is not treated as a duplicate.
					if (addedBranch.getAffiliateBranchId().equals(branchDetail.getAffiliateBranchId())) {
						if (cmbBranch.getSelectedItem().getValue().equals(added.getBranchId())) {
							this.errBranchAlreadyExist.setVisible(true);
							return false;
						}
					}
				}
			}
			if (this.dcbBranchSubsQuotaAmount.getValue() == null
					&& this.dcbBranchRedmQuotaUnit.getValue() == null
					&& this.dcbBranchRedmQuotaAmount.getValue() == null) {
				flag = true;
				this.errQuotaAmountUnitEmpty.setVisible(flag);
				return false;
			}
			// Area quota 80 with current 30 leaves 50, so an entry of 60 is flagged as exceeded. A
			// null area limit flags any entered value.
			if (dcbBranchSubsQuotaAmount.getValue() != null) {
				if (addedArea.getSubsQuotaAmount() == null
						|| dcbBranchSubsQuotaAmount.getValue().compareTo((addedArea.getSubsQuotaAmount() == null
								? new BigDecimal(0) : addedArea.getSubsQuotaAmount())
										.subtract(addedArea.getCurrSubsAmount())) > 0) {
					flag = true;
					this.errBranchSubsQuotaAmountExceeded.setVisible(flag);
				} else if (ComponentValidation.isNegative(dcbBranchSubsQuotaAmount, errBranchSubsQuotaAmountInvalid)) {
					flag = true;
				}
			}
			if (dcbBranchRedmQuotaUnit.getValue() != null) {
				if (addedArea.getRedmQuotaUnit() == null
						|| dcbBranchRedmQuotaUnit.getValue().compareTo((addedArea.getRedmQuotaUnit() == null
								? new BigDecimal(0) : addedArea.getRedmQuotaUnit())
										.subtract(addedArea.getCurrRedmUnit())) > 0) {
					flag = true;
					this.errBranchRedmQuotaUnitExceeded.setVisible(flag);
				} else if (ComponentValidation.isNegative(dcbBranchRedmQuotaUnit, errBranchRedmQuotaUnitInvalid)) {
					flag = true;
				}
			}
			if (dcbBranchRedmQuotaAmount.getValue() != null) {
				if (addedArea.getRedmQuotaAmount() == null
						|| dcbBranchRedmQuotaAmount.getValue().compareTo((addedArea.getRedmQuotaAmount() == null
								? new BigDecimal(0) : addedArea.getRedmQuotaAmount())
										.subtract(addedArea.getCurrRedmAmount())) > 0) {
					flag = true;
					this.errBranchRedmQuotaAmountExceeded.setVisible(flag);
				} else if (ComponentValidation.isNegative(dcbBranchRedmQuotaAmount, errBranchRedmQuotaAmountInvalid)) {
					flag = true;
				}
			}
			return !flag;
		} catch (Exception e) {
			// Any exception yields false without logging, leaving whatever labels were already
			// set.
			return false;
		}

	}
}
