/*
 * Shows the details of one transaction chosen in the sell list. doAfterCompose registers this
 * window as the main window's detail window, then initTransaction reads the Transaction from the
 * "transaction" arg entry and fills the labels. The product comes from FIReferenceLookupEngine and
 * its currency from ReferenceLookupEngine. Back returns to the list window that the list composer
 * registered as winParent. Authorize and reject both open the same confirmation page with
 * different argument maps, and that page's composer later returns to the window registered here as
 * winDetail.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FIMaturityAuthorizationSellDetailComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1891332408291498173L;
	
	private static final Logger log = LogManager
			.getLogger(FIMaturityAuthorizationSellDetailComposer.class);
	
	/**
	 * Formats the product's maturity date with the application date pattern from FormatterUtil;
	 * each composer instance has its own formatter.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private Window winFIMaturityAuthorizationSellDetail;
	
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	private Label lblContractNo;
	
	private Label lblSecurityCode;
	
	private Label lblSecurityName;
	
	private Label lblCurrency;
	
	private Label lblMaturityDate;
	
	private Label lblFaceValue;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIMaturityAuthorizationSellDetail
				.getParent();
		parent.setWinDetail(winFIMaturityAuthorizationSellDetail);
		
		initTransaction();
		
	}
	
	private void initTransaction() {
		// Null when the page was opened without a "transaction" argument; in that case every label
		// keeps its initial value.
		Transaction transaction = (Transaction) arg.get("transaction");
		log.debug("transaction : " + transaction);
		
		if (transaction != null) {
			lblContractNo.setValue(transaction.getContractNo());
			
			Product product = getProductById(transaction.getProductId());
			
			// Security code, name, currency and maturity date all come from the product, so a
			// failed product lookup leaves those four unset while contract number and face value
			// are still shown.
			if (product != null) {
				lblSecurityCode.setValue(product.getProductCode());
				lblSecurityName.setValue(product.getProductName());
				
				// The product holds its currency as a code string, which is resolved to a Currency
				// for its display name; a failed lookup leaves lblCurrency unset.
				Currency currency = getCurrencyByCode(product.getCurrency());
				if (currency != null) {
					lblCurrency.setValue(currency.getCurrencyName());
				}
				
				lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
			}
			
			// Taken from the transaction itself, so it is shown whether or not the product lookup
			// succeeded.
			lblFaceValue.setValue(transaction.getFaceValue().toEngineeringString());
			
		}
	}
	
	/**
	 * Returns null when the lookup throws DraritorException; the error is only logged.
	 */
	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e);
		}
		
		return product;
	}
	
	/**
	 * Returns null when the lookup throws DraritorException; the error is only logged.
	 */
	private Currency getCurrencyByCode(String currencyCode) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		Currency currency = null;
		try {
			currency = refEngine.getCurrencyByCode(currencyCode);
		} catch (DraritorException e) {
			log.error(e);
		}
		
		return currency;
	}
	
	public void onClick$btnBack(Event event) {
		// Returns to the list window stored by the list composer, leaving this detail window.
		backTo(parent.getWinParent(), winFIMaturityAuthorizationSellDetail);
		
	}
	
	public boolean doAuthorize() {
		return true;
	}
	
	public boolean doReject() {
		return true;
	}
	
	/**
	 * The authorize and reject maps carry the same keys and differ only in the title and composer
	 * values, so the composer class resource is what separates the two flows on the shared
	 * confirmation page.
	 */
	public Map<String, Object> getAuthorizeArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title",
				CommonFns.getLabel("lbl.fi.maturityauthorization.sell.authorizeconfirm"));
		args.put("composer", ResourceHelper
				.getFiResource("class.FIMaturityAuthorizationSellAuthorizeConfirmComposer"));
		
		args.put("lblNormalPrice", "<Taken From Db>");
		args.put("lblCustomerPrice", "<Taken From Db>");
		args.put("lblInventoryWhenTransaction", "<Taken From Db>");
		args.put("lblContractNo", "<Taken From Db>");
		args.put("lblSecurityCode", "<Taken From Db>");
		args.put("lblSecurityName", "<Taken From Db>");
		args.put("lblCurrency", "<Taken From Db>");
		args.put("lblMaturityDate", "<Taken From Db>");
		args.put("lblMaturityRate", "<Taken From Db>");
		args.put("lblBasisType", "<Taken From Db>");
		args.put("lblFaceValue", "<Taken From Db>");
		
		return args;
	}
	
	public Map<String, Object> getRejectArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title",
				CommonFns.getLabel("lbl.fi.maturityauthorization.sell.rejectconfirm"));
		args.put("composer", ResourceHelper
				.getFiResource("class.FIMaturityAuthorizationSellRejectConfirmComposer"));
		
		args.put("lblNormalPrice", "<Taken From Db>");
		args.put("lblCustomerPrice", "<Taken From Db>");
		args.put("lblInventoryWhenTransaction", "<Taken From Db>");
		args.put("lblContractNo", "<Taken From Db>");
		args.put("lblSecurityCode", "<Taken From Db>");
		args.put("lblSecurityName", "<Taken From Db>");
		args.put("lblCurrency", "<Taken From Db>");
		args.put("lblMaturityDate", "<Taken From Db>");
		args.put("lblMaturityRate", "<Taken From Db>");
		args.put("lblBasisType", "<Taken From Db>");
		args.put("lblFaceValue", "<Taken From Db>");
		
		return args;
	}
	
	/**
	 * Opens the shared confirmation page with the authorize arguments, leaving this detail window.
	 */
	public void onClick$btnAuthorize(Event event) {
		navigateTo(ResourceHelper.getFiResource("zul.fiMaturityAuthorizationConfirm"),
				getAuthorizeArgs(), winFIMaturityAuthorizationSellDetail);
	}
	
	/**
	 * Opens the same page as authorize, but with the reject title and
	 * FIMaturityAuthorizationSellRejectConfirmComposer named in the arguments.
	 */
	public void onClick$btnReject(Event event) {
		navigateTo(ResourceHelper.getFiResource("zul.fiMaturityAuthorizationConfirm"),
				getRejectArgs(), winFIMaturityAuthorizationSellDetail);
	}
	
}
