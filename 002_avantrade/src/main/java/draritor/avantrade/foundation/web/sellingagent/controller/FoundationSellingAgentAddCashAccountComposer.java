/*
 * Drives a ZK dialog that fills in a cash account for a selling agent. doAfterCompose loads
 * currencies and products from the ReferenceLookupEngine bean into listboxes and adds Yes/No
 * radios with No preselected. On OK the input is validated and checked against the accounts in the
 * passed-in model list. It is then copied onto the CashAccount passed as "object", handed to the
 * "caller" argument if present, and the window is closed. Choosing a single product disables the
 * currency listbox and selects that product's currency in it.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.util.Iterator;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSellingAgentAddCashAccountComposer extends CommonComposer{

	
	private static final long serialVersionUID = 1633962828624044782L;

	private Window winSaSellingAgentCashAccountAdd;	
	private Textbox txtCashAccountNumber;
	private Textbox txtAccountHolderName;
	private Listbox lbCurrency;
	private Textbox txtBankCode;
	private Radiogroup rgrAllowForAllProduct;
	private Listbox lbProduct;
	
	private Label errCashAccountNumberTextEmpty;
	private Label errCashAccountNumberAlreadyExists;
	private Label errProductAlreadyExists;
	private Label errAccountHolderNameEmpty;
	private Label errAccountHolderNameIlegal;
	private Label errCurrencyEmpty;
	private Label errBankCodeEmpty;
	private Label errProductEmpty;
	
	/**
	 * Item attribute key holding each product's currency, read back by setCurrencyBasedOnProduct.
	 */
	private static final String ATTR_CURRENCY_PRODUCT = "Currency";
	
	/**
	 * Kept so the OK handler can map a listbox index back to a Product.
	 */
	private List<Product> products;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
		ReferenceLookupEngine engineRef = 
				(ReferenceLookupEngine)ContextHelper.
					getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<Currency> currencies = engineRef.getCurrencies();		
		Iterator<Currency> iterator = currencies.iterator();
		while(iterator.hasNext()){
			Currency currency = iterator.next();
			Listitem listitem = new Listitem(
					currency.getCurrencyCode(), 
					currency.getCurrencyCode());
			listitem.setParent(lbCurrency);	
		}
				
		products = engineRef.getUtProducts();
		Iterator<Product> iterator1 = products.iterator();
		while(iterator1.hasNext()){
			Product product = iterator1.next();
			Listitem listitem = new Listitem(
					product.getProductName(), 
					product.getProductId());
			// Stores the currency on the item so a later product selection can pick it in
			// lbCurrency.
			listitem.setAttribute(ATTR_CURRENCY_PRODUCT, product.getCurrency());
			listitem.setParent(lbProduct);	
		}
		
		
		// Yes is added first and No second, so selected index 0 means all products and 1 means a
		// single product throughout this class.
		Radio rdYes =  new Radio(BooleanStatus.Yes.getDescription());
		rdYes.setValue(Short.toString(BooleanStatus.Yes.getCode()));
		rdYes.setParent(rgrAllowForAllProduct);
		
		Radio rdNo =  new Radio(BooleanStatus.No.getDescription());
		rdNo.setValue(Short.toString(BooleanStatus.No.getCode()));
		rdNo.setParent(rgrAllowForAllProduct);
		rdNo.setSelected(true);
		
		//Disable or enable the product and currency listboxes based on the selected option.
		setCurrencyBasedOnProduct();				
	}
	
	public void onClick$btnOk(Event e){
		
		if (!doValidateSettAcc())
			return;
					
		if (!doValidateExistingItem())
			return;
		
		// The dialog edits the CashAccount object supplied by the opener rather than creating one.
		CashAccount cashAccount= (CashAccount)arg.get("object");
		
		if (txtCashAccountNumber.getValue() != null)
			cashAccount.setCashAccountNo(txtCashAccountNumber.getValue());
		
		if (txtAccountHolderName.getValue() != null)
			cashAccount.setHolderName(txtAccountHolderName.getValue());
		
		if (ComponentValidation.isSelected(lbCurrency))
			cashAccount.setCurrencyCode((String) lbCurrency.getSelectedItem().getValue());

		if (txtBankCode.getValue() != null)
			cashAccount.setBankCode(txtBankCode.getValue());
		
		if(rgrAllowForAllProduct.getSelectedIndex() == 0){
			cashAccount.setProductId(null);
			cashAccount.setAllowForAllProducts(BooleanStatus.Yes.getCode());
		}else{
			// The listbox index is shifted by one against the products list, e.g. selected index 3
			// reads products.get(2).
			cashAccount.setProductId(products.get(lbProduct.getSelectedIndex() - 1).getProductId());
			cashAccount.setProductCode(products.get(lbProduct.getSelectedIndex()- 1).getProductCode());
			cashAccount.setAllowForAllProducts(BooleanStatus.No.getCode());
		}
		
		// Whatever the branch above set, the stored flag ends up as the selected radio's value.
		cashAccount.setAllowForAllProducts(Short
				.parseShort(rgrAllowForAllProduct.getSelectedItem().getValue()));

		cashAccount.setDeleteStatus(BooleanStatus.No.getCode());
		
		// A null caller is allowed; the account is still filled in and the window closes.
		FoundationSaAddCashAccountInterface caller = (FoundationSaAddCashAccountInterface)arg.get("caller");
		
		if (caller != null){
			caller.doAfterAddCashAccount(cashAccount);
			
		}	

		winSaSellingAgentCashAccountAdd.onClose();
	
	}
	
	public void onClick$btnCancel(Event e){
		winSaSellingAgentCashAccountAdd.onClose();
	}
	
	
	/**
	 * Stops at the first clash. Account numbers are compared with the text of
	 * txtCashAccountNumber. A product clash counts only when both the existing account and the new
	 * one are restricted to a single product.
	 */
	private boolean doValidateExistingItem(){
		boolean isValid = true;
		ListModelList cashAccountModelList = 
				(ListModelList) arg.get("cashAccountModelList");
		int size = cashAccountModelList.size();
		for(int index = 0; index < size; index++)
		{
			CashAccount cashAccount = (CashAccount) cashAccountModelList.get(index);
			if(cashAccount.getCashAccountNo().equals(txtCashAccountNumber.getText())){
				errCashAccountNumberAlreadyExists.setVisible(true);
				isValid= false;
				break;
			}
			// getAllowForAllProducts and getProductId are dereferenced directly, so existing
			// accounts must have them set.
			if (cashAccount.getAllowForAllProducts().shortValue() == BooleanStatus.No.getCode()
					&& rgrAllowForAllProduct.getSelectedIndex() == 1 
					&& cashAccount.getProductId().equals(lbProduct.getSelectedItem().getValue())){
				errProductAlreadyExists.setVisible(true);
				isValid= false;
				break;
			}
				
		}
		
		return isValid;
	}
	
	/**
	 * Every check runs without returning early, so all error labels for the current input update
	 * on one click.
	 */
	private boolean doValidateSettAcc(){
		
		boolean isValid = true;
		
		// The duplicate labels are only ever made visible in doValidateExistingItem, so they are
		// hidden here before each attempt.
		errCashAccountNumberAlreadyExists.setVisible(false);
		errProductAlreadyExists.setVisible(false);
		
		if (ComponentValidation.isEmptyTextbox(
				txtCashAccountNumber, 
				errCashAccountNumberTextEmpty)){
			isValid = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(
				txtAccountHolderName, 
				errAccountHolderNameEmpty)){
			isValid = false;
		}else if (ComponentValidation.isTextOnly(
				txtAccountHolderName, 
				errAccountHolderNameIlegal)== false){
			isValid = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(
				txtBankCode, 
				errBankCodeEmpty)){
			isValid = false;
		}		
		
		if(ComponentValidation.isEmptyCombobox(
				lbCurrency, 
				errCurrencyEmpty)){
			isValid = false;
		}
		
		// A product is required only when the single-product radio is chosen.
		if(rgrAllowForAllProduct.getSelectedIndex() == 1 
				&& ComponentValidation.isEmptyCombobox(
				lbProduct, 
				errProductEmpty)){
			isValid = false;
		}
		
		return isValid;
		
	}
	
	public void onClick$rgrAllowForAllProduct(Event event){
		setCurrencyBasedOnProduct();
	}
	
	public void onSelect$lbProduct(Event e){		
		setCurrencyBasedOnProduct();
	}
	
	/**
	 * All products enables currency and resets the product listbox to its first item. A single
	 * product disables currency so that it follows the product.
	 */
	private void setCurrencyBasedOnProduct(){
		if (rgrAllowForAllProduct.getSelectedIndex() == 0){
			lbProduct.setDisabled(true);			
			lbCurrency.setDisabled(false);
			lbProduct.setSelectedIndex(0);
		}else{
			lbProduct.setDisabled(false);
			lbCurrency.setDisabled(true);					
		}
		
		// Returns early when currency is user-editable or no product is selected. Otherwise the
		// matching currency item is selected; if none matches, the selection is left unchanged.
		if (!lbCurrency.isDisabled() || !ComponentValidation.isSelected(lbProduct))
			return;
		
		String currency = lbProduct.getSelectedItem().getAttribute(ATTR_CURRENCY_PRODUCT).toString();
		List<Listitem> items = lbCurrency.getItems();
		for (Listitem item : items){
			if (currency.equals(item.getValue())){
				item.setSelected(true);
				break;
			}
		}
		
		
	}
	
}
