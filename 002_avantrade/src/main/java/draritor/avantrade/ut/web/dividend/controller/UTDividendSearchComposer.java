/*
 * Finds the dividend of one product on one NAV date and opens it for editing. When the page is
 * composed it lists the investment managers, and choosing a manager rebuilds the product list from
 * that manager's products. Search checks that all three fields are filled, then looks up the
 * dividend by product id and the date part of the NAV date. A match opens the edit page with the
 * manager and product labels and the dividend id; no match shows errDividendSearch.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.DividendEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

/**
 * Search page of the dividends (zul.utDividendEditSearch, the first page of MainWinDividendSearch): the
 * dividend of a product and NAV date, opened on the edit page (zul.utDividendEdit).
 */
public class UTDividendSearchComposer extends CommonComposer {

	private static final long serialVersionUID = -2630218479541447203L;
	private Window winUTDividendSearch;
	private AbstractMainWindowSearch parent;
	private Listbox ltbInvesmentManager;
	private Listbox ltbProductName;
	private DateboxRefined dtbNAVDate;
	private Label errLtbIssuerEmpty;
	private Label errProductNameEmpty;
	private Label errNavDateEmpty;
	private Label errDividendSearch;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winUTDividendSearch.getParent();
		// Registering this window with the parent lets the edit page's back button return here.
		parent.setWinSearch(winUTDividendSearch);
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		// Managers are appended after any items the page already declares. The select handler
		// treats index 0 as not a manager.
		for (InvestmentManager investmentManager : engineRef.getInvestmentManagers()) {
			Listitem listitem = new Listitem();
			listitem.setValue(investmentManager.getInvManagerId());
			listitem.setLabel(investmentManager.getFullName());
			listitem.setParent(ltbInvesmentManager);
		}
	}

	public void onSelect$ltbInvesmentManager(Event e) {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		// The product list is rebuilt only when a real manager is selected; index 0 or no
		// selection (-1) leaves it unchanged.
		if (ltbInvesmentManager.getSelectedIndex() > 0) {
			try {
				List<Product> products = engineRef.getProductByInvestmentManager((UUID) ltbInvesmentManager.getSelectedItem().getValue());
				// The old items are cleared first so that products do not pile up across
				// selections. The new first item is a "please select" entry with no value.
				ltbProductName.getChildren().clear();
				Listitem li = new Listitem();
				li.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
				li.setParent(ltbProductName);
				for (Product product : products) {
					Listitem listitem = new Listitem();
					listitem.setValue(product.getProductId());
					listitem.setLabel(product.getProductName());
					listitem.setParent(ltbProductName);
				}
			} catch (DraritorException e1) {
				// If the lookup fails, the page is replaced by the notification page with a
				// system-error title.
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTDividendSearch);
			}
		}
	}

	/**
	 * Every empty field shows its own message.
	 */
	public boolean doValidate() {
		// A flag is used instead of returning early so that all three checks always run.
		boolean flag = true;
		if (ComponentValidation.isEmptyCombobox(ltbInvesmentManager, errLtbIssuerEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(ltbProductName, errProductNameEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyDatebox(dtbNAVDate, errNavDateEmpty)) {
			flag = false;
		}
		return flag;
	}

	public void onClick$btnSearch(Event e) throws DraritorException {
		// Hides the not-found message left over from an earlier search before running a new one.
		errDividendSearch.setVisible(false);
		if (doValidate()) {
			DividendEngine dividendEngine = (DividendEngine) ContextHelper.getApplicationContext().getBean("dividendEngine");
			// The NAV date is cut to its date part before the lookup, so the time held by the
			// datebox plays no part.
			Dividend dividend = dividendEngine.searchDividend((UUID) ltbProductName.getSelectedItem().getValue(),
					DateUtil.getDateOnly(dtbNAVDate.getValue()));
			if (dividend != null) {
				Map<String, Object> args = new HashMap<String, Object>();
				// Labels are passed, not ids. The edit page forwards them to the confirm page,
				// which uses the product name in its messages.
				args.put("ltbInvesmentManager", ltbInvesmentManager.getSelectedItem().getLabel());
				args.put("ltbProductName", ltbProductName.getSelectedItem().getLabel());
				args.put("dividendId", dividend.getDividendId());
				navigateTo(ResourceHelper.getUtResource("zul.utDividendEdit"), args, winUTDividendSearch);
			} else {
				// With no dividend for that product and date, the page stays open and shows the
				// not-found label.
				errDividendSearch.setVisible(true);
			}
		}
	}
}
