/*
 * Drives a form that generates fees for a past month: the user picks a period month and year, an
 * investment manager, one or more products and at least one fee type. Choosing a manager reloads
 * the product list and resets selectedProducts. The add button and the select-all checkbox then
 * fill that list, and validation and generation both read it. On Generate, local checks run first,
 * then the ManagementFeeEngine is asked whether generation is eligible, and only then is the fee
 * generated and the user sent to a notification page. Engine or runtime failures are shown in a
 * common error label instead.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ManagementFeeEngine;
import draritor.avantrade.ut.web.util.InputDataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class UTManagementFeeGenerateComposer extends CommonComposer {

	/**
	 * utManagementFeeGenerate.zul
	 * 
	 * This class is controller class of utManagementFeeGenerate.zul
	 * 
	 */
	private static final Logger logger = LogManager.getLogger(UTManagementFeeGenerateComposer.class);

    // Components
    private Window winUTManagementFeeGenerate;
    /**
     * Set from the window's parent in doAfterCompose; its create page is passed to the
     * notification page after a successful generation.
     */
    private UTManagementFeeGenerateMainComposer parent;
    
    // Custom
    private List<Product> selectedProducts;
    
    // Labels
    private Label lblListProducts;
    /**
     * Shared by the month and year checks, so an empty month and an empty year show the same
     * label.
     */
    private Label errPeriodEmpty;
    private Label errPeriodInvalid;
    private Label errInvManagerEmpty;
    private Label errProductEmpty;
    private Label errProductSelectedEmpty;
    private Label errFeeTypeEmpty;
    private Label errCommonError;
    
    // Listboxes
    private Listbox cmbPeriodMonth;
    private Listbox cmbPeriodYear;
    private Listbox cmbInvManager;
    private Listbox cmbProduct;
    
    // Checkboxes
    private Checkbox chkSelectAllProduct;
    private Checkbox chkTypeManagementFee;
    private Checkbox chkTypeSwitchingFee;
    private Checkbox chkTypeUpfrontFee;
    
    // Buttons
    private Button btnAddProduct;
    
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
        
		parent = (UTManagementFeeGenerateMainComposer) winUTManagementFeeGenerate.getParent();
        
		// Starts with an empty selection and enabled product controls, so selectedProducts is not
		// null in later handlers.
		clearSelectedProducts();
        
        // Period and manager lists are filled here; the product list stays empty until a manager
        // is selected.
        InputDataUtils.setManagementFeePeriodMonth(cmbPeriodMonth, null);
        InputDataUtils.setManagementFeePeriodYear(cmbPeriodYear, null);
        InputDataUtils.setInvestmentManager(cmbInvManager, null);
	}
	
	private void clearSelectedProducts() {
		btnAddProduct.setDisabled(false);
		cmbProduct.setDisabled(false);
		cmbProduct.setSelectedIndex(-1);
		
		// Assigning a new list, rather than keeping the old one, drops any previous selection.
		selectedProducts = new ArrayList<>();
		
		updateListProducts();
	}
		
	private void updateListProducts() {
		errProductSelectedEmpty.setVisible(false);
		
		if(!selectedProducts.isEmpty()) {
			// Sorts by product name in descending order, so the label lists names from Z to A, one
			// per line.
			Collections.sort(selectedProducts, (p1, p2) -> p2.getProductName().compareTo(p1.getProductName()));
			lblListProducts.setValue(selectedProducts.stream()
					.map(Product::getProductName).collect(Collectors.joining("\n")));
		}else {
			lblListProducts.setValue("");
		}
	}
	
	/** 
	 * onCheck$chkSelectAllProduct Event
	 * 
	 * @param event
	 */
	public void onCheck$chkSelectAllProduct(Event event) {
		// Select-all needs a manager; without one, the checkbox is unticked again and the
		// empty-manager error is left to the validation call.
		if(!ComponentValidation.isEmptyCombobox(cmbInvManager, errInvManagerEmpty)) {
			if(chkSelectAllProduct.isChecked()) {
				cmbProduct.setDisabled(true);
				btnAddProduct.setDisabled(true);
				// Products picked one by one are replaced, and the manual controls are disabled so
				// the selection cannot change while select-all is on.
				selectedProducts = new ArrayList<>();
				
				// Takes every item currently in the product list and drops items whose value is
				// null, such as an entry that holds no product.
				selectedProducts.addAll(Arrays.stream(cmbProduct.getItems().toArray())
					.map(item -> (Product)((Listitem) item).getValue())
					.filter(Objects::nonNull).collect(Collectors.toList()));
				updateListProducts();
			}else {
				clearSelectedProducts();
			}
		}else {
			chkSelectAllProduct.setChecked(false);
		}
	}

	/** 
	 * onSelect$cmbInvManager Event
	 * 
	 * @param event
	 * @throws DraritorException
	 */
    public void onSelect$cmbInvManager(Event event) throws DraritorException {
    	// Changing manager invalidates products chosen for the previous one, so select-all and the
    	// selection are reset before the new products load.
    	chkSelectAllProduct.setChecked(false);
    	errInvManagerEmpty.setVisible(false);
    	clearSelectedProducts();
    	
    	UUID invManagerId = (UUID) cmbInvManager.getItemAtIndex(cmbInvManager.getSelectedIndex()).getValue();
        InputDataUtils.setProductsByInvestmentManager(cmbProduct, invManagerId, null);
    }
    
	/** 
	 * onClick$btnAddProduct Event
	 * 
	 * @param event
	 */
	public void onClick$btnAddProduct(Event event) {
		// Adds the chosen product only once; contains relies on Product equality, so a repeated
		// click on the same product does nothing.
		if (!ComponentValidation.isEmptyCombobox(cmbProduct, errProductEmpty) && 
				!selectedProducts.contains((Product) cmbProduct.getSelectedItem().getValue())) {
			selectedProducts.add((Product) cmbProduct.getSelectedItem().getValue());
	    	updateListProducts();
		}
	}
	
	/** 
	 * onClick$btnGenerate Event
	 * 
	 * Action when Generate is clicked
	 * 
	 * @param event
	 * @throws DraritorException
	 */
	public void onClick$btnGenerate(Event event) throws DraritorException {
		errCommonError.setVisible(false);
		
		try {
			// validate shows its own error labels, so a failed check simply ends the handler.
			if (!validate())
				return;
			
			logger.debug("Generate fee for period {}-{} and products : {}", 
					cmbPeriodYear.getSelectedItem().getValue(), cmbPeriodMonth.getSelectedItem().getValue(), lblListProducts.getValue());
			
			ReturnCode result = doGenerateFee();			
			Map<String, Object> args = new HashMap<>();
			// The notification page receives the create page and the message for the engine's
			// return code.
			args.put("zul", parent.getCreateZul());
			args.put("Notification", MessageHelper.getMessage(result));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTManagementFeeGenerate);
		}catch(DraritorException | RuntimeException e) {
			logger.error("Failed to generate fee : {}", e.getMessage(), e);
			errCommonError.setValue(CommonFns.getLabel("msg.ut.managementfee.failedgeneratefee", new Object[]{ e.getMessage() }));
			errCommonError.setVisible(true);
		}
	}
	
	/**
	 * Validate Management Fee Generate
	 * 
	 * @return
	 * @throws DraritorException
	 */
	private boolean validate() throws DraritorException {
		// Every check runs even after one fails, so all error labels reflect the current input in
		// one pass.
		boolean flag = true;
		
		errProductEmpty.setVisible(false);
		errPeriodInvalid.setVisible(false);
		
		// Short-circuit: if the month is empty the year is not checked, and both use
		// errPeriodEmpty.
		if (!ComponentValidation.isEmptyCombobox(cmbPeriodMonth, errPeriodEmpty) && 
				!ComponentValidation.isEmptyCombobox(cmbPeriodYear, errPeriodEmpty)) {
			Date currDate = new Date();
			String currPeriod = DateUtil.getYear(currDate).concat(DateUtil.getMonth(currDate));
			// Built as the year followed by the month padded to two characters with '0', so month
			// 7 becomes "07" and the result compares as text with the current year-month.
			String selectedPeriod = cmbPeriodYear.getSelectedItem().getValue().toString()
					.concat(StringUtil.pad(cmbPeriodMonth.getSelectedItem().getValue().toString(), 2, '0', 0));
			
			// The current period must compare strictly greater, so the current month and later
			// months are rejected and only earlier periods pass.
			if (currPeriod.compareTo(selectedPeriod) <= 0) {
				errPeriodInvalid.setVisible(true);	
				flag = false;
			}else {
				errPeriodInvalid.setVisible(false);
			}
		}else {
			flag = false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbInvManager, errInvManagerEmpty)) {
			flag = false;
		}
		
		if(selectedProducts.isEmpty()) {
			errProductSelectedEmpty.setVisible(true);
			flag = false;
		}else {
			errProductSelectedEmpty.setVisible(false);
		}
		
		if (!chkTypeManagementFee.isChecked() && !chkTypeSwitchingFee.isChecked() && !chkTypeUpfrontFee.isChecked()) {
			errFeeTypeEmpty.setVisible(true);
			flag = false;
		}else {
			errFeeTypeEmpty.setVisible(false);
		}
		
		// The engine is consulted only when all local checks pass, so it receives non-empty
		// products, fee types and period selections.
		if(flag) {
			ReturnCode isEligible = getEngine().isEligibleGenerateFee(getListFeeTypes(), 
					selectedProducts, 
					(Integer) cmbPeriodYear.getSelectedItem().getValue(), 
					(Integer) cmbPeriodMonth.getSelectedItem().getValue());
			
			// Any return code other than eligible blocks generation and is shown through its
			// message.
			if (isEligible != ReturnCode.MANAGEMENT_FEE_ELIGIBLE_TO_SUBMIT) {
				errCommonError.setValue(MessageHelper.getMessage(isEligible));
				errCommonError.setVisible(true);	
				
				flag = false;
			}
		}
		
		return flag;
	}
	
	/**
	 * Generate New Management Fee
	 * 
	 * @return
	 * @throws DraritorException
	 */
	private ReturnCode doGenerateFee() throws DraritorException {
		// Uses the same fee types, products and period that passed the eligibility check in
		// validate.
		ReturnCode rc = getEngine().generateFee(getListFeeTypes(), 
				selectedProducts, 
				(Integer) cmbPeriodYear.getSelectedItem().getValue(), 
				(Integer) cmbPeriodMonth.getSelectedItem().getValue());
		
    	return rc;
	}
	
	/**
	 * Get Management Fee Engine
	 * 
	 * @return
	 */
	private ManagementFeeEngine getEngine() {
		// Looks the engine up by bean name from the application context on every call.
		return (ManagementFeeEngine) ContextHelper.getApplicationContext().getBean("ManagementFeeEngine");
	}
	
	/**
	 * Get List of Fee Type
	 * 
	 * @return
	 */
	private List<ManagementFeeType> getListFeeTypes(){
		// Built in fixed order management, switching, upfront; validate ensures at least one box
		// is checked before this list reaches the engine.
		List<ManagementFeeType> listFeeTypes = new ArrayList<ManagementFeeType>();
		
		if(chkTypeManagementFee.isChecked())
			listFeeTypes.add(ManagementFeeType.MANAGEMENT_FEE);
		if(chkTypeSwitchingFee.isChecked())
			listFeeTypes.add(ManagementFeeType.SWITCHING_FEE);
		if(chkTypeUpfrontFee.isChecked())
			listFeeTypes.add(ManagementFeeType.UPFRONT_FEE);
		
		return listFeeTypes;
	}
}
