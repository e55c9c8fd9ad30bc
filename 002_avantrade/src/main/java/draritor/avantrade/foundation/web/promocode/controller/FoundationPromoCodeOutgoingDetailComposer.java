/*
 * Fills the confirmation labels of one pending promo-code transaction opened from the outgoing
 * list. It reads the argument map passed with the navigation. doAfterCompose registers the window
 * as the parent's detail window before setLabel runs, and Back returns to the summary window that
 * the list registered. setLabel unboxes each flag entry directly, so a map without them, as built
 * for a null payload, fails with a NullPointerException.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ClientTypePromoCode;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationPromoCodeOutgoingDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winPromoCodeOutgoingDetail;
	private AbstractMainWindowApproval parent;
	private Label lblTransactionTypeConfirm;
	private Label lblClientTypeConfirm;
	private Label lblProductConfirm;

	private static final Logger log = Logger.getLogger(FoundationPromoCodeOutgoingDetailComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winPromoCodeOutgoingDetail.getParent();    	
		parent.setWinDetail(winPromoCodeOutgoingDetail);

		setLabel();
	}

	public void onClick$btnBack(Event e) {		
		backTo(parent.getWinSummary(), winPromoCodeOutgoingDetail);
	}
	
	@Override
	public void onClick$btnClose(Event e) {		
		((DefaultDesktop)SessionManager.getAppDesktop()).closeActiveWindow();			
	}

	public void setLabel() throws DraritorException {

		// flags are stored as shorts where -1 means enabled
		boolean allowExisting = ((Short)arg.get("allowExisting")).shortValue()==BooleanStatus.Yes.getCode();
		boolean allowNew = ((Short)arg.get("allowNew")).shortValue()==BooleanStatus.Yes.getCode();
		// Both flags give the two descriptions joined by " & ". With neither flag set, the label
		// keeps whatever value the page gave it.
		if (allowNew&&allowExisting) {
			lblClientTypeConfirm.setValue(ClientTypePromoCode.NEW.getDescription() +" & "+ ClientTypePromoCode.EXS.getDescription());
		} else {
			if (allowNew) {
				lblClientTypeConfirm.setValue(ClientTypePromoCode.NEW.getDescription());
			} else if (allowExisting) {
				lblClientTypeConfirm.setValue(ClientTypePromoCode.EXS.getDescription());
			}
		}

		// Types are collected in a fixed order: subscription, redemption, switching, DRIP. For
		// example, subscription and DRIP alone yield their two descriptions joined as "first,
		// second".
		List<String> transactionTypes = new ArrayList<String>();
		if (((Short)arg.get("allowSubscription")).shortValue()==BooleanStatus.Yes.getCode()) {			
			transactionTypes.add(TransactionTypePromoCode.SUB.getDescription());
		}
		if (((Short)arg.get("allowRedemption")).shortValue()==BooleanStatus.Yes.getCode()) {			
			transactionTypes.add(TransactionTypePromoCode.RED.getDescription());
		}
		if (((Short)arg.get("allowSwitching")).shortValue()==BooleanStatus.Yes.getCode()) {			
			transactionTypes.add(TransactionTypePromoCode.SWC.getDescription());
		}
		if (((Short)arg.get("allowDRIP")).shortValue()==BooleanStatus.Yes.getCode()) {			
			transactionTypes.add(TransactionTypePromoCode.DRP.getDescription());
		}
		Iterator<String> iterator = transactionTypes.iterator();
		StringBuilder trxString = new StringBuilder();
		while (iterator.hasNext()) {
			trxString.append(iterator.next());
			if (iterator.hasNext()) {
				trxString.append(", ");
			}
		}

		// With no flag enabled, the label is set to an empty string.
		lblTransactionTypeConfirm.setValue(trxString.toString());

		List<String> products = new ArrayList<String>();
		// The engine is fetched by bean name on each call.
		PromoCodeEngine utRefEngine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine");
		// The "products" entry must be a List of UUIDs, as put by the list composer. Each id costs
		// one engine lookup, and names keep the list order.
		for (UUID productId : (List<UUID>)arg.get("products")) {			
			Product productDetail = utRefEngine.getProductById(productId);
			products.add(productDetail.getProductName());
		}	

		iterator = products.iterator();		
		StringBuilder productNames = new StringBuilder();
		while (iterator.hasNext()) {
			productNames.append(iterator.next());
			if (iterator.hasNext()) {
				productNames.append(", ");
			}
		}

		// Names are joined with ", " like the transaction types; an empty product list leaves an
		// empty label.
		lblProductConfirm.setValue(productNames.toString());

	}
}
