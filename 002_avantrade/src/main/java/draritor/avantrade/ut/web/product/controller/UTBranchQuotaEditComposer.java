/*
 * Drives a popup for editing one branch-level product quota. On compose it lists the branches
 * affiliated with each area id in arg, pre-selects the quota's branch and loads its three amounts
 * into decimal boxes. OK validates the entries against the area quota in addedAreaList that the
 * selected branch is affiliated to. It then overwrites the ProductQuota from arg, stores it on the
 * parent for create, edit and resubmit processes, calls back any caller with the row index, and
 * closes the window. Unlike the area popup, validation here checks only the upper limit and sign,
 * not the used amounts, and has no catch.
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

public class UTBranchQuotaEditComposer extends CommonComposer {
	private static final long serialVersionUID = 6902398858041904022L;

	private Window winBranchQuotaPopupEdit;
	
	private UUID productQuotaId;

	private Listbox cmbBranch;

	private Decimalbox dcbBranchSubsQuotaAmount;

	private Decimalbox dcbBranchRedmQuotaUnit;

	private Decimalbox dcbBranchRedmQuotaAmount;

	private Label errQuotaAmountUnitEmpty;

	private Label errBranchSubsQuotaAmountExceeded;

	private Label errBranchSubsQuotaAmountInvalid;

	private Label errBranchRedmQuotaUnitExceeded;

	private Label errBranchRedmQuotaUnitInvalid;

	private Label errBranchRedmQuotaAmountExceeded;

	private Label errBranchRedmQuotaAmountInvalid;

	/**
	 * Pre-edit quota, read from the same arg entry that OK later overwrites. Its old amounts are
	 * added back to the area's remaining headroom.
	 */
	private ProductQuota oldQuota;
	
	private static final Logger log = LogManager.getLogger(UTBranchQuotaEditComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		this.oldQuota = (ProductQuota) this.arg.get("modelBranchQuota");
		this.branchQuota();
	}

	@SuppressWarnings("unchecked")
	private void branchQuota() throws DraritorException {
		ProductQuota quota = (ProductQuota) this.arg.get("modelBranchQuota");
		List<UUID> areaIdList = (List<UUID>) this.arg.get("areaIdList");

		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");

		if (areaIdList != null && !areaIdList.isEmpty()) {
			for (UUID areaId : areaIdList) {
				List<Branch> branchList = branchEngine
						.selectBranchForAffiliateById(areaId);
				for (Branch branch : branchList) {
					Listitem listitem = new Listitem();
					listitem.setValue(branch.getBranchId());
					listitem.setLabel(branch.getBranchName());
					listitem.setParent(this.cmbBranch);

					if (branch.getBranchId().equals(quota.getBranchId()))
						listitem.setSelected(true);
				}
			}
		}
		this.dcbBranchSubsQuotaAmount.setValue(quota.getSubsQuotaAmount());
		this.dcbBranchRedmQuotaUnit.setValue(quota.getRedmQuotaUnit());
		this.dcbBranchRedmQuotaAmount.setValue(quota.getRedmQuotaAmount());

		this.productQuotaId = quota.getProductQuotaId();
	}

	public void onClick$btnCancelBranchQuotaPopup(Event event) {
		this.winBranchQuotaPopupEdit.onClose();
	}

	/**
	 * Validation must pass before the setters run, because they change the ProductQuota object
	 * that oldQuota was read from.
	 */
	public void onClick$btnOk(Event event) throws DraritorException {
		if (this.validateAddBranchQuotaPopup()) {
			ProductQuota quota = (ProductQuota) this.arg.get("modelBranchQuota");
			quota.setProductQuotaId(quota.getProductQuotaId());
			quota.setQuotaLevel((short) 3);
			quota.setBranchId((UUID) this.cmbBranch.getSelectedItem().getValue());
			quota.setSubsQuotaAmount(this.dcbBranchSubsQuotaAmount.getValue());
			quota.setRedmQuotaUnit(this.dcbBranchRedmQuotaUnit.getValue());
			quota.setRedmQuotaAmount(this.dcbBranchRedmQuotaAmount.getValue());
			// Null used amounts become zero, so the stored quota always carries numeric current
			// amounts.
			quota.setCurrSubsAmount(quota.getCurrSubsAmount() == null? new BigDecimal(0):quota.getCurrSubsAmount());
			quota.setCurrRedmUnit(quota.getCurrRedmUnit() == null? new BigDecimal(0):quota.getCurrRedmUnit());
			quota.setCurrRedmAmount(quota.getCurrRedmAmount() == null? new BigDecimal(0):quota.getCurrRedmAmount());

			if (this.arg.get("processName").equals(ProcessName.CREATE)) {
				this.winBranchQuotaPopupEdit.getParent().setAttribute("branchQuotaAttribute", quota);
			}
			if (this.arg.get("processName").equals(ProcessName.EDIT_EDIT)) {
				this.winBranchQuotaPopupEdit.getParent().setAttribute("branchQuotaAttribute", quota);
			}
			if (this.arg.get("processName").equals(ProcessName.RESUBMIT)) {
				this.winBranchQuotaPopupEdit.getParent().setAttribute("branchQuotaAttribute", quota);
			}
			
			UTBranchQuotaEditCallerInterface caller = (UTBranchQuotaEditCallerInterface) arg
					.get("caller");
			if (caller != null) {
				// The index is unboxed to int for the callback, so any caller also needs an index
				// entry in arg.
				caller.doAfterEditBranchQuota((Integer) this.arg.get("index"), quota);
			}
			this.winBranchQuotaPopupEdit.onClose();
		}

	}

	/**
	 * Returns true only when an area quota in addedAreaList is the selected branch's affiliate and
	 * none of the entered fields fails.
	 */
	@SuppressWarnings("unchecked")
	private boolean validateAddBranchQuotaPopup() throws DraritorException {
		this.errQuotaAmountUnitEmpty.setVisible(false);
		this.errBranchSubsQuotaAmountExceeded.setVisible(false);
		this.errBranchRedmQuotaUnitExceeded.setVisible(false);
		this.errBranchRedmQuotaAmountExceeded.setVisible(false);
		this.errBranchSubsQuotaAmountInvalid.setVisible(false);
		this.errBranchRedmQuotaUnitInvalid.setVisible(false);
		this.errBranchRedmQuotaAmountInvalid.setVisible(false);
		
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

		// flag gathers failures across the three fields. With no matching area it stays false and
		// is returned, so OK does nothing.
		boolean flag = false;
		// addedAreaList must be present in arg, because it is iterated directly.
		List<ProductQuota> addedAreaQuotas = (List<ProductQuota>) this.arg.get("addedAreaList");
		for (ProductQuota addedArea : addedAreaQuotas) {
			// The branch detail is loaded for each area quota tried. A missing selection or a
			// failed lookup throws out of the click handler, as there is no catch here.
			Branch branchDetail = branchEngine.loadBranchDetail((UUID) this.cmbBranch.getSelectedItem().getValue());
			if (branchDetail.getAffiliateBranchId().equals(addedArea.getBranchId())) {

				// If all three boxes are empty, validation fails immediately.
				if (dcbBranchSubsQuotaAmount.getValue() == null && dcbBranchRedmQuotaUnit.getValue() == null && dcbBranchRedmQuotaAmount.getValue() == null) {
					flag = true;
					errQuotaAmountUnitEmpty.setVisible(flag);
					return false;
				} 
				// a branch quota may not exceed the area's remaining quota plus what this branch already held
				if(dcbBranchSubsQuotaAmount.getValue() != null){
					//Subscription Amount
					if ( (addedArea.getSubsQuotaAmount() != null) && ((dcbBranchSubsQuotaAmount.getValue()).compareTo( 
							((addedArea.getSubsQuotaAmount() == null ? new BigDecimal(0) : addedArea.getSubsQuotaAmount()).subtract(addedArea.getCurrSubsAmount())).add(oldQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : oldQuota.getSubsQuotaAmount())) <= 0)) {		
						// Within the limit only the sign is checked. For example, area quota 500,
						// area used 350 and the branch's old quota 100 give 500−350+100=250, so
						// 250 passes and 260 shows Exceeded. A negative value sets flag via
						// ComponentValidation.isNegative, which is given the Invalid label.
						if(ComponentValidation.isNegative(dcbBranchSubsQuotaAmount, errBranchSubsQuotaAmountInvalid)) flag = true;
					}
					else{
						flag = true;
						errBranchSubsQuotaAmountExceeded.setVisible(flag);
					}		
				}
				
				//Redempt Unit			
				if(dcbBranchRedmQuotaUnit.getValue() != null){
					// Redemption units follow the same upper-limit rule, using the area's unit
					// quota and its used units.
					if ( (addedArea.getRedmQuotaUnit() != null) && ((dcbBranchRedmQuotaUnit.getValue()).compareTo( 
							((addedArea.getRedmQuotaUnit() == null ? new BigDecimal(0) : addedArea.getRedmQuotaUnit()).subtract(addedArea.getCurrRedmUnit())).add(oldQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaUnit())) <= 0)) {		
						if(ComponentValidation.isNegative(dcbBranchRedmQuotaUnit, errBranchRedmQuotaUnitInvalid)) flag = true;
					}
					else{
						flag = true;
						errBranchRedmQuotaUnitExceeded.setVisible(flag);
					}				
				}
				
				//Redempt Amount	
				if(dcbBranchRedmQuotaAmount.getValue() != null){
					// The redemption amount follows the same rule. An empty box skips its field
					// entirely, with no used-amount check.
					if ( (addedArea.getRedmQuotaAmount() != null) && ((dcbBranchRedmQuotaAmount.getValue()).compareTo( 
							((addedArea.getRedmQuotaAmount() == null ? new BigDecimal(0) : addedArea.getRedmQuotaAmount()).subtract(addedArea.getCurrRedmAmount())).add(oldQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaAmount())) <= 0)) {		
						if(ComponentValidation.isNegative(dcbBranchRedmQuotaAmount, errBranchRedmQuotaAmountInvalid)) flag = true;
					}
					else{
						flag = true;
						errBranchRedmQuotaAmountExceeded.setVisible(flag);
					}				
				}
				
				// Only the first matching area quota is evaluated, since this returns from inside
				// the loop.
				return !flag;

			}
		}
		return flag;

	}

}
