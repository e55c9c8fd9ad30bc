package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

/**
 * Controller for the product create tab: offering dates, pricing type, yearly limits, retry
 * settings and the cash account grid. It implements the popup caller interfaces so the popups can
 * hand their results back through the doAfter callbacks.
 */
public class UTProductTabCreateComposer extends CommonComposer 
	implements	UTProductSearchBranchComposerCallerInterface,
				UTSearchScheduleSetupPopupCallerInterface,
				UTCutOffPopupEditCallerInterface,
				UTDisbursementEditCallerInterface,
				UTProductFeeStructurePopupCallerInterface,
				UTProductEditFeeStructurePopupCallerInterface,
				UTSearchQuotaManagementPopupCallerInterface,
				UTRegionQuotaEditCallerInterface,
				UTAreaQuotaEditCallerInterface,
				UTBranchQuotaEditCallerInterface,
                UTProductAddCashAccountInterface,
                UTProductEditCashAccountInterface { 

	
	
	private Window winUTProductTabCreate;

	private Radiogroup rgrOfferingPeriod;
	private DateboxRefined dtbStartOfferingPeriod;
	private DateboxRefined dtbEndOfferingPeriod;
	private DateboxRefined dtbIssueDate;
	private DateboxRefined dtbMaturyDate;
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
	
	private Label errStartOfferingPeriodEmpty;
	private Label errEndOfferingPeriodEmpty;
	private Label errIssueDateEmpty;
	private Label errMaturyDateEmpty;
	
	private Label errEndOfferingPeriodInvalid;
	private Label errIssueDateInvalid;
	private Label errMaturityDateInvalid;
	private Label errMaxRetryEmpty;
	private Label errMaxRetryInvalid;
	private Label errMaxRetryNoNegative;
	private Grid gridCashAccount;

	
	/**
	 * Row counter for the cash account renderer. Each rendered row takes the current value as its
	 * model index, then increments it. Every path that re-renders the whole grid must reset it to
	 * 0 first, or the edit and delete links point at the wrong rows.
	 */
	private int indexSetTable;

	
	private ListModelList cashAccountModelList = new ListModelList();
	
	private static final Logger log = LogManager
			.getLogger(UTProductTabCreateComposer.class);
	
	
	/**
	 * Read once at class load. A missing or non-numeric resource value makes the BigDecimal
	 * constructor throw, so the class fails to initialise.
	 */
	private static final BigDecimal MAX_AMOUNT_YEARLY = new BigDecimal(ResourceHelper.getUtResource("product.setup.max.yearly"));

	

	
	/**
	 * Returns false if any required date is empty or out of order, and shows the matching error
	 * labels. Issue date is required whether or not an offering period is selected.
	 */
	private boolean validateOffering() {
		boolean result = true;

		if (rgrOfferingPeriod.getSelectedItemApi().getLabel()
				.equals(BooleanStatus.Yes.toString())) {
			if (ComponentValidation
					.isEmptyDatebox(dtbStartOfferingPeriod, errStartOfferingPeriodEmpty))
				result = false;
			
			if (ComponentValidation
					.isEmptyDatebox(dtbEndOfferingPeriod, errEndOfferingPeriodEmpty))
				result = false;
			else if(!ComponentValidation.isEmptyDatebox(dtbIssueDate, errIssueDateEmpty)){
				// The end-of-offering checks run only when both the end offering date and the
				// issue date are filled.
				if(DateUtil.isAfter(dtbEndOfferingPeriod.getValue(), dtbStartOfferingPeriod.getValue())){
					errEndOfferingPeriodInvalid.setVisible(true);
					result = false;
				}
				else{
					errEndOfferingPeriodInvalid.setVisible(false);
				}
				if(!DateUtil.isAfter(dtbEndOfferingPeriod.getValue(), dtbIssueDate.getValue())){
					errIssueDateInvalid.setVisible(true);
					result = false;
				}
				else{
					errIssueDateInvalid.setVisible(false);
				}
			}
			if (ComponentValidation
					.isEmptyDatebox(dtbMaturyDate, errMaturyDateEmpty))
				result = false;
			else if(!ComponentValidation.isEmptyDatebox(dtbMaturyDate, errMaturyDateEmpty)){
				// Maturity is checked against the issue date. Each check hides its own error label
				// again when it passes.
				if(DateUtil.isEqualOrAfter(dtbMaturyDate.getValue(), dtbIssueDate.getValue())){
					errMaturityDateInvalid.setVisible(true);
					result = false;
				}
				else{
					errMaturityDateInvalid.setVisible(false);
				}
			}

		} else {
			errMaturyDateEmpty.setVisible(false);
			errStartOfferingPeriodEmpty.setVisible(false);
			errEndOfferingPeriodEmpty.setVisible(false);
			errIssueDateInvalid.setVisible(false);
		}
		// Runs for both offering choices. An empty issue date also hides the issue-date-invalid
		// label, so only the empty message shows.
		if (ComponentValidation.isEmptyDatebox(dtbIssueDate,
				errIssueDateEmpty)) {
			errIssueDateInvalid.setVisible(false);
			result = false;
		}
		

		

		return result;

	}
	

	public void onSelect$cmbPricingType(Event e){
		String pricingType="";
		
		// Index 0 leaves the fixed NAV field as it is. Any other non fixed-NAV type disables the
		// field and resets it to zero.
		if(cmbPricingType.getSelectedIndex() > 0){
			pricingType=cmbPricingType.getSelectedItemApi().getLabel();
			if (pricingType.equalsIgnoreCase(PricingType.FIX_NAV.getValue())){
				fixedNAVValueAsterix.setVisible(true);
				dcbFixedNavValue.setDisabled(false);
				
			}else {
				fixedNAVValueAsterix.setVisible(false);
				dcbFixedNavValue.setDisabled(true);
				dcbFixedNavValue.setValue(BigDecimal.ZERO);
			}
		}
		
	}
	
	public void onChange$dcbMaximumInvestor(Event e) throws Exception {
		// The format is cleared first so values under 1000 show unformatted. From 1000 up, the
		// resource format applies and one more character is allowed. For example, 999 keeps
		// maxlength 5 and 1000 gets maxlength 6.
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
	
	public void onChange$dcbMaxNumberOfSubscriptionWithinAYear(Event e) throws Exception {
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(null);
		if(dcbMaxNumberOfSubscriptionWithinAYear.getValue()!=null){
			if (dcbMaxNumberOfSubscriptionWithinAYear.getValue().compareTo(new BigDecimal(1000)) >= 0) {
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
	
	public void onChange$dcbMaxNumberOfSwitchingWithinAYear(Event e) throws Exception {
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(null);
		if(dcbMaxNumberOfSwitchingWithinAYear.getValue()!=null){
			if (dcbMaxNumberOfSwitchingWithinAYear.getValue().compareTo(new BigDecimal(1000)) >= 0) {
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
	
	public void onChange$dcbMaxNumberOfRedemptionWithinAYear(Event e) throws Exception {
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(null);
		if(dcbMaxNumberOfRedemptionWithinAYear.getValue()!=null){
			if (dcbMaxNumberOfRedemptionWithinAYear.getValue().compareTo(new BigDecimal(1000)) >= 0) {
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
	
	public void onClick$btnSetMaximumSubsAYear(Event e){
		// A programmatic setValue does not fire onChange, so the format and length that onChange
		// would apply are set here directly.
		dcbMaxNumberOfSubscriptionWithinAYear.setValue(UTProductTabCreateComposer.MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(ResourceHelper
				.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(6);
	}
	
	public void onClick$btnSetMaximumRedAYear(Event e){
		dcbMaxNumberOfRedemptionWithinAYear.setValue(UTProductTabCreateComposer.MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(ResourceHelper
				.getUtResource("format.decimal.int"));
		dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(6);
	}
	
	public void onClick$btnSetMaximumSwiAYear(Event e){
		dcbMaxNumberOfSwitchingWithinAYear.setValue(UTProductTabCreateComposer.MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(ResourceHelper
				.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(6);
	}
	
	public void onClick$btnClosed(Event e) {
		// The template must be set before show for the dialog to use it. NO is the default button,
		// and only YES closes the active window.
		Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
		try {
			Messagebox.show(CommonFns.getLabel("messagebox.closewindowconfirmation"), 
					CommonFns.getLabel("common.warning"), Messagebox.YES
					| Messagebox.NO, "z-msgbox z-msgbox-question", Messagebox.NO,
					new SerializableEventListener() {

						private static final long serialVersionUID = 8542268159096924367L;

						@Override
						public void onEvent(Event event) throws Exception {
							int data = (Integer) event.getData();
							switch (data) {
							case Messagebox.YES:
								((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();

								break;
							default:
								break;
							}
						}

					});

		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}

	}
	
	public void onClick$rgrRetryFlag(Event event){
		if (rgrRetryFlag.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())){
			dcbMaxRetry.setDisabled(false);
			maxRetryAsterix.setVisible(true);
		}
		else{
			dcbMaxRetry.setDisabled(true);
			maxRetryAsterix.setVisible(false);
		}
	}
	
	/**
	 * Checked only when retry is Yes. Empty and negative are reported exclusively, each hiding the
	 * other's label. For No, all retry error labels are hidden and the result stays true.
	 */
	private boolean validateRetry(){
		boolean result = true;
		if (rgrRetryFlag.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())){
			
			if (ComponentValidation.isEmptyDecimalbox(dcbMaxRetry, errMaxRetryEmpty)){
				result = false;
				errMaxRetryNoNegative.setVisible(false);
			}
			else if(ComponentValidation.isNegative(dcbMaxRetry, errMaxRetryNoNegative)){
				result = false;
				errMaxRetryEmpty.setVisible(false);
			}
		}else{
			errMaxRetryInvalid.setVisible(false);
			errMaxRetryEmpty.setVisible(false);
			errMaxRetryNoNegative.setVisible(false);
		}
			
		
		return result;
	}

    protected SerializableRowRenderer createGridCashAccountRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 1L;
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CashAccount) data);
            }

            private void renderDataRow(Row row, final CashAccount cashAccount) {
				new Label(cashAccount.getBankName()).setParent(row);
				new Label(cashAccount.getBranchName()).setParent(row);
				new Label(cashAccount.getAccountName()).setParent(row);
				new Label(cashAccount.getAccountNo()).setParent(row);
				// Any status other than the Yes code shows as inactive. The status must be
				// non-null because shortValue is called on it.
				new Label(cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode() ? CommonFns
						.getLabel("lbl.common.active") : CommonFns
						.getLabel("lbl.common.inactive")).setParent(row);

				Div div = new Div();
				// position of this row in the model, used by the edit and delete links
				final Integer ind = indexSetTable;

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));

				edit.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = 673019365512199997L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {

									Map<String, Object> args = new HashMap<String, Object>();
									// The popup receives the row's account, its model index and
									// the shared model list, and reports back through
									// doAfterEditCashAccount.
									args.put("currentCashAccount", cashAccount);
									args.put("caller", UTProductTabCreateComposer.this);
									args
											.put("ind", ind);
									args
											.put(
													"cashAccountModelList",
													cashAccountModelList);
									Search
											.editUTCashAccount(
													winUTProductTabCreate,
													args,
													cashAccount);

								}

							}
						});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));

				delete.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = 673019365512199997L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									// Removes by the index captured at render time. The grid is
									// then re-modelled with the counter reset, so the remaining
									// rows are renumbered from 0.
									cashAccountModelList.remove(ind.intValue());
									gridCashAccount.
											setModel(cashAccountModelList);
									indexSetTable = 0;
								}

							}
						});
				delete.setParent(div);
				div.setParent(row);
				// Advances the counter so the next row rendered in the same pass gets the next
				// model index.
				indexSetTable++;
            }

        };
    }

    @Override
    public void doAfterEditCashAccount(Integer ind, CashAccount cashAccount) {
        // Replacing one element re-renders only that row, so the counter is set to ind and the new
        // row captures the same index again.
        cashAccountModelList.set(ind, cashAccount);
        indexSetTable = ind;
    }

    @Override
    public void doAfterAddCashAccount(CashAccount cashAccount) {
        // The model is set again, so every row re-renders. Reset to 0 so indices restart from the
        // first row.
        indexSetTable = 0;
        cashAccountModelList.add(cashAccount);
        gridCashAccount.setModel(cashAccountModelList);
        gridCashAccount.setVisible(true);
    }

    public void onClick$btnAddCashAccount(Event e) {
        Map<String, Object> arg = new HashMap<String, Object>();
        // Starts from an empty account. The popup returns the filled one through
        // doAfterAddCashAccount, which appends it and shows the grid.
        CashAccount cashAccount =new CashAccount();
        arg.put("caller", this);
        arg.put("cashAccountModelList", cashAccountModelList);
        Search.addUTCashAccount(winUTProductTabCreate, arg, cashAccount);
    }
}
