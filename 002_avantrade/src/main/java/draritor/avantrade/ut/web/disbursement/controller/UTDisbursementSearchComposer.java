/*
 * ZK composer behind the disbursement search window. After composition it registers its window
 * with the enclosing main search window and fills the investment-manager list. Picking a manager
 * reloads the product list. The search button validates the three inputs, cuts the date to
 * midnight and looks up one disbursement for that product and day. On a match it opens the edit
 * page with an argument map; on no match it shows an error label. Engine failures while loading
 * lists open a notify page instead.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.DisbursementEngine;
import draritor.avantrade.ut.model.engine.DividendEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class UTDisbursementSearchComposer extends CommonComposer {


	private static final long serialVersionUID = 8804797626232652254L;
	private Window winUTDisbursementSearch;
	private AbstractMainWindowSearch parent;
	private Listbox ltbInvesmentManager;
	private Listbox ltbProductName;
	private DateboxRefined dtbDisbursementDate;
	
	private Label errLtbIssuerEmpty;
	private Label errProductNameEmpty;
	private Label errDisbursementDateEmpty;
	private Label errDisbursementSearch;

	/**
	 * Log lines are written under DividendEngine's logger name, not this class's.
	 */
	private static final Logger logger = LogManager
			.getLogger(DividendEngine.class);

	/**
	 * Each check runs even after an earlier one fails, so every empty field is tested in one pass;
	 * the result is true only when no check reports empty.
	 */
	public boolean doValidate() {
		boolean stat = true;
		if (ComponentValidation.isEmptyCombobox(ltbInvesmentManager,errLtbIssuerEmpty)) {
			stat = false;
		}
		 if (ComponentValidation.isEmptyCombobox(ltbProductName, errProductNameEmpty)) {
			stat = false;
		 }
		if (ComponentValidation.isEmptyDatebox(dtbDisbursementDate,errDisbursementDateEmpty)) {
			stat = false;
		}
		return stat;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass call must come first, because it prepares the composer before the window
		// fields are used below.
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowSearch, or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowSearch) winUTDisbursementSearch.getParent();
		parent.setWinSearch(winUTDisbursementSearch);
		investmentManagerName();
	}

	private void investmentManagerName() {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<InvestmentManager> invnames = new ArrayList<InvestmentManager>();
		// If the lookup throws, invnames keeps its empty list, so the loop below adds no items
		// after the notify page opens.
		try {
			invnames = engineRef.getInvestmentManagers();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"),argError, winUTDisbursementSearch);
		}

		for (InvestmentManager investmentManager : invnames) {
			Listitem listitem = new Listitem();
			// The manager id stored here is cast back to UUID when a manager is selected.
			listitem.setValue(investmentManager.getInvManagerId());
			listitem.setLabel(investmentManager.getFullName());
			listitem.setParent(ltbInvesmentManager);
		}
	}

	/**
	 * The name follows ZK's onEvent$componentId convention, so it handles selection on the manager
	 * list.
	 */
	public void onSelect$ltbInvesmentManager(Event e)
			throws DraritorException {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		// Only indexes above 0 load products; index 0 and -1 leave the product list untouched.
		if (ltbInvesmentManager.getSelectedIndex() > 0) {
			UUID invId = (UUID) ltbInvesmentManager.getSelectedItem().getValue();
			try {
				List<Product> productNames = engineRef
						.getProductByInvestmentManager(invId);
				// Clearing first drops the previous manager's products; the placeholder added next
				// has no value and sits at index 0.
				ltbProductName.getChildren().clear();
				Listitem li = new Listitem();
				li.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
				li.setParent(ltbProductName);
				if (productNames.size() > 0) {
					for (Product product : productNames) {
						Listitem listitem = new Listitem();
						listitem.setValue(product.getProductId());
						listitem.setLabel(product.getProductName());
						listitem.setParent(ltbProductName);
					}
				} 
			} catch (DraritorException e1) {
				Map<String, Object>args = new HashMap<String, Object>();
				args.put("title",
						CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",
						MessageHelper.getMessage(e1.getCode(), new Object[] {}));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"),
						args, winUTDisbursementSearch);
			}
		}
	}

	/**
	 * Collects the edit page's arguments: the label and string value of each selected list item,
	 * the search date both formatted and raw, and settlement date, NAV type, type and value from
	 * the disbursement loaded by id.
	 */
	private Map<String, Object> getArg(UUID disbursementId)  throws DraritorException {
		DisbursementEngine disbursementEngine = (DisbursementEngine) ContextHelper
				.getApplicationContext().getBean("DisbursementEngine");
		Map<String, Object> arg = new HashMap<String, Object>();
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		logger.info("id Disbursement getArg="+disbursementId);
		Disbursement disbursement = disbursementEngine.loadDisbursementDetail(disbursementId);
		String label = "";
		String value = "";
		// With no selection (-1), the label and value stay empty strings.
		if (ltbInvesmentManager.getSelectedIndex() != -1) {
			label = ltbInvesmentManager.getItemAtIndex(
					ltbInvesmentManager.getSelectedIndex()).getLabel();
			value = ltbInvesmentManager
					.getItemAtIndex(ltbInvesmentManager.getSelectedIndex())
					.getValue().toString();
		}
		arg.put("ltbInvesmentManager", label);
		arg.put("ltbInvesmentManagerValue", value);
		// Reset so the product entries do not inherit the manager's label and value when no
		// product is selected.
		label = "";
		value = "";
		if (ltbProductName.getSelectedIndex() != -1) {
			label = ltbProductName.getItemAtIndex(
					ltbProductName.getSelectedIndex()).getLabel();
			value = ltbProductName
					.getItemAtIndex(ltbProductName.getSelectedIndex())
					.getValue().toString();
		}
		arg.put("ltbProductName", label);
		arg.put("ltbProductNameValue", value);
		// The two date keys are added only when a date is set; otherwise they are absent from the
		// map.
		if(dtbDisbursementDate.getValue()!=null){
			arg.put("dtbDisbursementDate", sdf.format(dtbDisbursementDate.getValue()));
			arg.put("dtbDisbursementDateValue",dtbDisbursementDate.getValue());
		}
		arg.put("dtbSettlementDateValue", disbursement.getSettlementDate());
		arg.put("rgrNAVUsed", disbursement.getNavType());
		arg.put("rgrDisbursementType", disbursement.getDisbursementType());
		// For the Amount type code, disbursementValue holds the amount; for any other code, it
		// holds the rate.
		if(disbursement.getDisbursementType().shortValue()==DisbursementType.Amount.getCode()){
			arg.put("disbursementValue", disbursement.getDisbursementAmount());
		}else{
			arg.put("disbursementValue", disbursement.getDisbursementRate());
		}
		arg.put("disbursementId", disbursement.getDisbursementId());
		return arg;
	}

	public void onClick$btnSearch(Event e) throws DraritorException {
		DisbursementEngine disbursementEngine = (DisbursementEngine) ContextHelper
				.getApplicationContext().getBean("DisbursementEngine");
		
		if (doValidate()) {
			// The selected value is turned into a string and parsed, so the product item must
			// carry a value whose text is a UUID.
			UUID productId = UUID.fromString(ltbProductName
					.getSelectedItem().getValue().toString());
			// The time part is zeroed in the default time zone, so the lookup uses the start of
			// the chosen day. Example: 14:35:10.250 becomes 00:00:00.000 on the same date.
			Calendar cal = Calendar.getInstance();
			Date disburDate =dtbDisbursementDate.getValue();
			cal.setTime(disburDate);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			Disbursement disbursement = disbursementEngine.searchDisbursement(
					productId,cal.getTime());
			if (disbursement != null) {
				UUID disbursementId = disbursement.getDisbursementId();
				logger.info("id Disbursement="+disbursementId);
				// getArg loads the disbursement again by id to fill the edit page's arguments.
				navigateTo(ResourceHelper.getUtResource("zul.utDisbursementEdit"),getArg(disbursementId), winUTDisbursementSearch);
			}else{
				// With no match for that product and day, only the error label is shown and the
				// window stays on the search page.
				errDisbursementSearch.setVisible(true);
			}
		}
	}
}
