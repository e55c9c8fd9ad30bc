package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.Product;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

public class UTProductResubmitComposer extends CommonComposer implements
UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface, 
UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, 
UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface,
UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, 
UTBranchQuotaEditCallerInterface, UTProductEditCashAccountInterface, UTProductAddCashAccountInterface{

	private static final Logger logger = LogManager.getLogger(UTProductResubmitComposer.class);
	private Window winUTProductResubmit;
	private int indexCutOff;
	private int indexDis;
	private Div divCashAccount;
	private Grid gridCashAccount;
	private Div divSettlement;
	private Short appType;
	private int indexSetTable;
	private ListModelList cashAccountModelList = new ListModelList();
	private Decimalbox dcbMaximumInvestor;
	private Listbox cmbPricingType;
	private Decimalbox dcbFixedNavValue;
	private Decimalbox dcbMaxNumberOfSubscriptionWithinAYear;
	private Decimalbox dcbMaxNumberOfRedemptionWithinAYear;
	private Decimalbox dcbMaxNumberOfSwitchingWithinAYear;
	private Label fixedNAVValueAsterix;
	private Radiogroup rgrRetryFlag;
	private Decimalbox dcbMaxRetry;
	private Label maxRetryAsterix;
	private Label errMaxRetryEmpty;
	private Label errMaxRetryInvalid;
	private Label errMaxRetryNoNegative;
	
	private Grid gridCutOffRedemption;
	private ListModelList modelListCutOffRed;
	private Grid gridDisbursement;
	private ListModelList modelListDisbursement;
	
	/**
	 * Read once when the class loads. A resource value that is not a number fails the class
	 * initialisation.
	 */
	private static final BigDecimal MAX_AMOUNT_YEARLY = new BigDecimal(
			ResourceHelper.getUtResource("product.setup.max.yearly"));
	private Product product =  null;
	
	/**
	 * Splits the product's cut-offs into fresh copies for the redemption grid and the disbursement
	 * grid; other cut-off types are dropped. The product and its cut-off list must be set, and
	 * every cut-off needs a non-null type, or equals throws. Disbursement copies leave out the
	 * "to" date and time.
	 */
	private void listScheduleSetup(){
		List<CutOff> listCutOff = product.getCutOffs();
		List<CutOff> cutOffRedList = new ArrayList<>();
		List<CutOff> cutOffDisbursementList = new ArrayList<>();

		for(CutOff cutOff : listCutOff){
			CutOff cutOffRed = new CutOff();
			CutOff cutOffDisbursement = new CutOff();
			if (cutOff.getCutOffType().equals(CutOffType.CutOffRedemption.getCode())) {
				cutOffRed.setCutOffDate(cutOff.getCutOffDate());
				if(cutOff.getCutOffDateTo() != null){
					cutOffRed.setCutOffDateTo(cutOff.getCutOffDateTo());
				}
				cutOffRed.setCutOffTime(cutOff.getCutOffTime());
				if(cutOff.getCutOffTimeTo() != null){
					cutOffRed.setCutOffTimeTo(cutOff.getCutOffTimeTo());
				}
				cutOffRed.setValueDate(cutOff.getValueDate());
				cutOffRed.setCutOffId(cutOff.getCutOffId());
				cutOffRed.setCutOffType(cutOff.getCutOffType());
				cutOffRedList.add(cutOffRed);
			}
			if (cutOff.getCutOffType().equals(CutOffType.Disbursement.getCode())) {
				cutOffDisbursement.setCutOffDate(cutOff.getCutOffDate());
				cutOffDisbursement.setCutOffTime(cutOff.getCutOffTime());
				cutOffDisbursement.setValueDate(cutOff.getValueDate());
				cutOffDisbursement.setCutOffId(cutOff.getCutOffId());
				cutOffDisbursement.setCutOffType(cutOff.getCutOffType());
				cutOffDisbursementList.add(cutOffDisbursement);
			}
		}
		// Both counters are reset to 0 before their grids are given a model, the same way
		// indexSetTable is handled for cash accounts.
		indexCutOff = 0;
		modelListCutOffRed = new ListModelList(cutOffRedList);
		gridCutOffRedemption.setModel(modelListCutOffRed);
		gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());

		//grid position cut off disbursement
		indexDis = 0;
		modelListDisbursement = new ListModelList(cutOffDisbursementList);
		gridDisbursement.setModel(modelListDisbursement);
		gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
	}

	@Override
	public void onClick$btnClose(Event e) {
		// The window closes only through confirmDialogDoYes, after the user agrees.
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), new HashMap<String, Object>());
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	public void onSelect$cmbPricingType(Event e) {
		String pricingType = "";
		// Index 0 is skipped, so choosing the first entry leaves the fixed-NAV field as it was.
		if (cmbPricingType.getSelectedIndex()> 0) {
			pricingType = cmbPricingType.getSelectedItemApi().getLabel();
		
			if(pricingType.equalsIgnoreCase(PricingType.FIX_NAV.getValue())){
				fixedNAVValueAsterix.setVisible(true);
				dcbFixedNavValue.setDisabled(false);
			}else{
				fixedNAVValueAsterix.setVisible(false);
				dcbFixedNavValue.setDisabled(true);
				dcbFixedNavValue.setValue(BigDecimal.ZERO);
			}
		}
	
	}

	/**
	 * The format is cleared first and then reapplied only when the value is 1000 or more; those
	 * values also get one more allowed character (6 instead of 5). An empty value goes back to the
	 * plain 5-character limit. The three handlers below follow the same rule.
	 */
	public void onChange$dcbMaximumInvestor(Event e) throws Exception {
		dcbMaximumInvestor.setFormat(null);
		if(dcbMaximumInvestor.getValue()!=null){
			if (dcbMaximumInvestor.getValue().compareTo(new BigDecimal(1000)) >= 0) {
				dcbMaximumInvestor.setFormat(ResourceHelper
						.getUtResource("format.decimal.int"));
				dcbMaximumInvestor.setMaxlength(6);
			} else {
				dcbMaximumInvestor.setMaxlength(5);
			}
		}else{
			dcbMaximumInvestor.setMaxlength(5);
		}
	}

	public void onChange$dcbMaxNumberOfSubscriptionWithinAYear(Event e)
			throws Exception {
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(null);
		if(dcbMaxNumberOfSubscriptionWithinAYear.getValue()!=null){
			if (dcbMaxNumberOfSubscriptionWithinAYear.getValue().compareTo(
					new BigDecimal(1000)) >= 0) {
				dcbMaxNumberOfSubscriptionWithinAYear.setFormat(ResourceHelper
						.getUtResource("format.decimal.int"));
				dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(6);
			} else {
				dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(5);
			}
		}else{
			dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(5);
		}
	}

	public void onChange$dcbMaxNumberOfSwitchingWithinAYear(Event e)
			throws Exception {
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(null);
		if(dcbMaxNumberOfSwitchingWithinAYear.getValue()!=null){
			if (dcbMaxNumberOfSwitchingWithinAYear.getValue().compareTo(
					new BigDecimal(1000)) >= 0) {
				dcbMaxNumberOfSwitchingWithinAYear.setFormat(ResourceHelper
						.getUtResource("format.decimal.int"));
				dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(6);
			} else {
				dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(5);
			}
		}else{
			dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(5);
		}
	}

	public void onChange$dcbMaxNumberOfRedemptionWithinAYear(Event e)
			throws Exception {
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(null);
		if(dcbMaxNumberOfRedemptionWithinAYear.getValue()!=null){
			if (dcbMaxNumberOfRedemptionWithinAYear.getValue().compareTo(
					new BigDecimal(1000)) >= 0) {
				dcbMaxNumberOfRedemptionWithinAYear.setFormat(ResourceHelper
						.getUtResource("format.decimal.int"));
				dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(6);
			} else {
				dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(5);
			}
		}else{
			dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(5);
		}
	}

	/**
	 * This always applies the format and the 6-character limit, as the change handler does for
	 * values of 1000 or more.
	 */
	public void onClick$btnSetMaximumSubsAYear(Event e) {
		dcbMaxNumberOfSubscriptionWithinAYear.setValue(MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(ResourceHelper
				.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(6);
	}

	public void onClick$btnSetMaximumRedAYear(Event e) {
		dcbMaxNumberOfRedemptionWithinAYear.setValue(MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(ResourceHelper
				.getUtResource("format.decimal.int"));
		dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(6);
	}

	public void onClick$btnSetMaximumSwiAYear(Event e) {
		dcbMaxNumberOfSwitchingWithinAYear.setValue(MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(ResourceHelper
				.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(6);
	}

	/**
	 * The label is compared exactly, with case, to BooleanStatus.Yes. An item must already be
	 * selected.
	 */
	public void onClick$rgrRetryFlag(Event event) {
		if (rgrRetryFlag.getSelectedItemApi().getLabel()
				.equals(BooleanStatus.Yes.toString())) {
			dcbMaxRetry.setDisabled(false);
			maxRetryAsterix.setVisible(true);
		} else {
			dcbMaxRetry.setDisabled(true);
			maxRetryAsterix.setVisible(false);
		}
	}

	/**
	 * When retry is Yes, the empty and negative checks exclude each other, and each branch hides
	 * the other message. When retry is No, the result is always true and all retry error labels
	 * are hidden.
	 */
	private boolean validateRetry() {
		boolean result = true;

		if (rgrRetryFlag.getSelectedItemApi().getLabel()
				.equals(BooleanStatus.Yes.toString())) {
			if (ComponentValidation.isEmptyDecimalbox(dcbMaxRetry,
					errMaxRetryEmpty)) {
				result = false;
				errMaxRetryNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaxRetry,
					errMaxRetryNoNegative)) {
				result = false;
				errMaxRetryEmpty.setVisible(false);
			}
		} else {
			errMaxRetryInvalid.setVisible(false);
			errMaxRetryEmpty.setVisible(false);
			errMaxRetryNoNegative.setVisible(false);
		}

		return result;
	}
	
	@Override
	public void doAfterAddCashAccount(CashAccount cashAccount) {
		// Reset before setModel so that the full redraw numbers the rows 0..n-1 again.
		indexSetTable = 0;
        this.cashAccountModelList.add(cashAccount);
        this.gridCashAccount.setModel(cashAccountModelList);
        this.gridCashAccount.setVisible(true);
	}

	@Override
	public void doAfterEditCashAccount(Integer ind, CashAccount cashAccount) {
		this.cashAccountModelList.set(ind, cashAccount);
		// Replacing one element redraws only that row, so the counter is set to that row's index.
		// The renderer then gives the redrawn row the index it already had.
		indexSetTable = ind;
	}
	
	@SuppressWarnings("unchecked")
	public void onClick$btnAddCashAccount(Event e){
		Map<String,Object> arg = new HashMap<String,Object>();
	    CashAccount cashAccount = new CashAccount();
        arg.put("caller", this);
        arg.put("cashAccountModelList", this.cashAccountModelList);
        Search.addUTCashAccount(winUTProductResubmit, arg, cashAccount);
	}
	
	/**
	 * If appType is null, for example after initAppType failed, the panels keep their current
	 * visibility. Any type other than custodian or selling agent hides both panels.
	 */
	private void setSettlementPricing(){
		if(appType != null){
			divCashAccount.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode() ? true : false);
			divSettlement.setVisible(appType.shortValue() == ApplicationType.SELLINGAGENT.getCode() ? true : false);
		}
	}
	
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				CashAccount cashAccount = (CashAccount) data;
				renderDataRow(row, cashAccount);
			}

			private void renderDataRow(Row row, final CashAccount cashAccount) {
				new Label(cashAccount.getBankName()).setParent(row);
				new Label(cashAccount.getBranchName()).setParent(row);
				new Label(cashAccount.getAccountName()).setParent(row);
				new Label(cashAccount.getAccountNo()).setParent(row);
				new Label(cashAccount.getAccountStatus()
						.shortValue() == BooleanStatus.Yes.getCode() ? CommonFns
						.getLabel("lbl.common.active") : CommonFns
								.getLabel("lbl.common.inactive")).setParent(row);

				Div div = new Div();
				// Each row keeps the index that indexSetTable had when it was rendered, and the
				// counter rises by one per row. This only matches the row's model position if a
				// full render starts from 0 and goes in order, so every path that resets the model
				// first sets indexSetTable back to 0.
				final Integer ind = indexSetTable;

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick",
						new SerializableEventListener() {
									private static final long serialVersionUID = 673019365512199997L;

									@SuppressWarnings("unchecked")
									public void onEvent(Event event)
											throws Exception {
										String eventName = event.getName();
										if (eventName.equals("onClick")) {
											Map<String, Object> args = new HashMap<String, Object>();
											args.put("currentCashAccount", cashAccount);
											args.put("caller", UTProductResubmitComposer.this);
											// The index taken at render time goes to the edit
											// popup, which passes it back to
											// doAfterEditCashAccount.
											args.put("ind", ind);
											args.put("cashAccountModelList", cashAccountModelList);
											Search.editUTCashAccount(winUTProductResubmit, args, cashAccount);
										}
									}
								});

				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick",
						new SerializableEventListener() {
							private static final long serialVersionUID = 673019365512199997L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									// intValue() makes this call remove(int index). Passing the
									// Integer itself would call remove(Object) and look for an
									// element equal to the number.
									cashAccountModelList.remove(ind.intValue());
									gridCashAccount.setModel(cashAccountModelList);
									// setModel above renders the grid again, so this reset comes
									// too late for that render. It only affects rows drawn later,
									// such as after the next add.
									indexSetTable = 0;
								}
							}
						});

				delete.setParent(div);
				div.setParent(row);
				
				indexSetTable++;
			}
		};
	}
	
	/**
	 * A parse or lookup failure is only logged and appType stays null.
	 */
	private void initAppType(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			appType = Short.valueOf(referenceLookupEngine
					.getSysParamById(SysParamId.APPLICATION_TYPE)
					.getParamValue());
		} catch (NumberFormatException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}
}
