/*
 * Edits one cash account of a selling agent in a window. doAfterCompose takes the account from the
 * call arguments, fills the holder, bank and currency inputs, adds Yes/No radios for all-product
 * use and lists each product from getUtProducts with its currency stored on the item. The Yes/No
 * choice keeps one of the currency and product lists disabled; in No mode the currency follows the
 * chosen product. On OK both validators run, then the account object is changed in place and
 * handed to the caller with its index before the window closes.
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

public class FoundationSellingAgentEditCashAccountComposer extends CommonComposer{
	private static final long serialVersionUID = 1633962828624044782L;
	private Window winSaSellingAgentCashAccountEdit;
	private Label lblCashAccountNumber;
	private Textbox txtAccountHolderName;
	private Listbox lbCurrency;
	private Textbox txtBankCode;
	private Radiogroup rgrAllowForAllProduct;
	private Listbox lbProduct;
	// Error
	private Label errAccountHolderNameEmpty;
	private Label errAccountHolderNameIlegal;
	private Label errCurrencyEmpty;
	private Label errBankCodeEmpty;
	private Label errProductEmpty;
	private Label errProductAlreadyExists;
	private List<Product> products;
	private CashAccount cashAccount;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The caller must pass the account under "object"; it is copied into the inputs now and
		// changed in place later by onClick$btnOk.
		cashAccount = (CashAccount) arg.get("object");
		lblCashAccountNumber.setValue(cashAccount.getCashAccountNo());
		txtAccountHolderName.setValue(cashAccount.getHolderName());
		txtBankCode.setValue(cashAccount.getBankCode());
		
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// Each currency code is both label and value of its item, so later matching compares
		// codes; the account's current code is preselected.
		List<Currency> currencies = engineRef.getCurrencies();
		Iterator<Currency> iterator = currencies.iterator();
		while (iterator.hasNext()) {
			Currency currency = iterator.next();
			Listitem listitem = new Listitem(currency.getCurrencyCode(),
					currency.getCurrencyCode());
			listitem.setParent(lbCurrency);
			if (currency.getCurrencyCode().equals(cashAccount.getCurrencyCode())) {
				listitem.setSelected(true);
			}
		}
		
		// Yes is added first and No second, so radio index 0 means all products and index 1 means
		// one product; every handler and validator here relies on that order.
		Radio rdYes = new Radio(BooleanStatus.Yes.getDescription());
		rdYes.setValue(Short.toString(BooleanStatus.Yes.getCode()));
		rdYes.setParent(rgrAllowForAllProduct);
		Radio rdNo = new Radio(BooleanStatus.No.getDescription());
		rdNo.setValue(Short.toString(BooleanStatus.No.getCode()));
		rdNo.setParent(rgrAllowForAllProduct);
		
		// No disables the currency list because in that mode the currency is taken from the
		// product.
		if (cashAccount.getAllowForAllProducts() == BooleanStatus.Yes.getCode()) {
			rdYes.setSelected(true);
			lbProduct.setDisabled(true);
		} else {
			rdNo.setSelected(true);
			lbCurrency.setDisabled(true);
		}
		
		products = engineRef.getUtProducts();
		Iterator<Product> iterator1 = products.iterator();

		while (iterator1.hasNext()) {
			Product product = iterator1.next();
			
			Listitem listitem = new Listitem(product.getProductName(),
					product.getProductId());
			listitem.setParent(lbProduct);
			// Keeping the product's currency on its item lets setCurrencyBasedOnProduct pick the
			// currency without searching products.
			listitem.setAttribute(ATTR_CURRENCY_PRODUCT, product.getCurrency());
			if (rdNo.isSelected() && product.getProductCode().equals(cashAccount.getProductCode())) {
				listitem.setSelected(true);
			}
		}
	}
	
	public void onClick$btnOk(Event e) {
		if (doValidateSettAcc() && doValidateExistingItem()) {
			if (txtAccountHolderName.getValue() != null) {
				cashAccount.setHolderName(txtAccountHolderName.getValue());
			}
			if (lbCurrency.getSelectedItem() != null) {
				cashAccount.setCurrencyCode((String) lbCurrency.getSelectedItem().getValue());
			}
			if (txtBankCode.getValue() != null) {
				cashAccount.setBankCode(txtBankCode.getValue());
			}
			// Index 0 is Yes and clears the product link. Otherwise listbox position n is read as
			// products entry n - 1, so position 1 maps to entry 0; this mapping assumes one item
			// sits ahead of the products added in doAfterCompose.
			if (rgrAllowForAllProduct.getSelectedIndex() == 0) {
				cashAccount.setProductId(null);
				cashAccount.setAllowForAllProducts(BooleanStatus.Yes.getCode());
			} else {
				cashAccount.setProductId(products.get(lbProduct.getSelectedIndex() - 1).getProductId());
				cashAccount.setProductCode(products.get(lbProduct.getSelectedIndex() - 1).getProductCode());
				cashAccount.setAllowForAllProducts(BooleanStatus.No.getCode());
			}
			
			// Without a caller the account is still changed in place, but no index is parsed and
			// nothing is notified.
			FoundationSaEditCashAccountInterface caller = (FoundationSaEditCashAccountInterface) arg.get("caller");
			if(caller != null) {
				int ind = Integer.parseInt(arg.get("ind").toString());
				caller.doAfterEditCashAccount(ind, cashAccount);
			}
			winSaSellingAgentCashAccountEdit.onClose();
		}
	}
	
	public void onClick$btnCancel(Event e) {
		winSaSellingAgentCashAccountEdit.onClose();
	}
	
	/**
	 * Every check runs without stopping early so all error labels show at once; the text-only test
	 * runs only on a non-empty name, and a product is required only for No.
	 */
	private boolean doValidateSettAcc() {
		boolean flag = true;
		
		if (ComponentValidation.isEmptyTextbox(txtAccountHolderName, errAccountHolderNameEmpty)) {
			flag = false;
		} else {
			if (!ComponentValidation.isTextOnly(txtAccountHolderName, errAccountHolderNameIlegal)) {
				flag = false;
			}
		}
		if (ComponentValidation.isEmptyTextbox(txtBankCode, errBankCodeEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(lbCurrency, errCurrencyEmpty)) {
			flag = false;
		}
		
		if (rgrAllowForAllProduct.getSelectedIndex() == 1) {
			if (ComponentValidation.isEmptyCombobox(lbProduct, errProductEmpty)) {
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Blocks the edit when another account in "cashAccountModelList", compared by number against
	 * "currentCashAccount", is also limited to one product with the same currency and product id.
	 * Example: an existing account limited to product P in USD blocks choosing P with USD;
	 * accounts open to all products never conflict.
	 */
	private boolean doValidateExistingItem() {
		boolean flag = true;
		
		ListModelList cashAccountModelList = (ListModelList) arg.get("cashAccountModelList");
		CashAccount currentCashAccount = (CashAccount) arg.get("currentCashAccount");
		
		int size = cashAccountModelList.size();
		for (int i = 0; i < size; i++) {
			CashAccount cashAccount = (CashAccount) cashAccountModelList.get(i);
			if (!currentCashAccount.getCashAccountNo().equals(cashAccount.getCashAccountNo())) {
				if (cashAccount.getAllowForAllProducts() == BooleanStatus.No.getCode()) {
					if (rgrAllowForAllProduct.getSelectedIndex() == 1) {
						if (cashAccount.getCurrencyCode().equals(lbCurrency.getSelectedItem().getValue()) &&
								cashAccount.getProductId().equals(lbProduct.getSelectedItem().getValue())) {
							errProductAlreadyExists.setVisible(true);
							flag = false;
							break;
						}
					}
				}
			}
		}
		
		return flag;
	}
	
	public void onClick$rgrAllowForAllProduct(Event event){
		if(rgrAllowForAllProduct.getSelectedIndex() == 0){
			lbProduct.setDisabled(true);
			lbCurrency.setDisabled(false);
		} else{
			lbProduct.setDisabled(false);
			lbCurrency.setDisabled(true);
			setCurrencyBasedOnProduct();
		}
		
	}
	
	private static final String ATTR_CURRENCY_PRODUCT = "Currency";
	
	public void onSelect$lbProduct(Event e) {
		setCurrencyBasedOnProduct();
	}

	/**
	 * In Yes mode the product list returns to index 0. In No mode with a product selected, the
	 * currency item equal to the product's stored currency is selected; if none matches, the
	 * currency selection is left unchanged.
	 */
	private void setCurrencyBasedOnProduct() {
		if (rgrAllowForAllProduct.getSelectedIndex() == 0) {
			lbProduct.setDisabled(true);
			lbCurrency.setDisabled(false);
			lbProduct.setSelectedIndex(0);
		}
		else {
			lbProduct.setDisabled(false);
			lbCurrency.setDisabled(true);	
		}
		
		if (lbCurrency.isDisabled() && ComponentValidation.isSelected(lbProduct)) {
			String currency = lbProduct.getSelectedItem().getAttribute(ATTR_CURRENCY_PRODUCT).toString();
			List<Listitem> items = lbCurrency.getItems();
			for (Listitem item : items) {
				if (currency.equals(item.getValue())) {
					item.setSelected(true);
					break;
				}
			}
		}
	}
}
