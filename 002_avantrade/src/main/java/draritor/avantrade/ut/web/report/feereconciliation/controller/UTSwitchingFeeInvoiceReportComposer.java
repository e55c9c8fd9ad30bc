/*
 * Collects the inputs for a switching-fee invoice report. On compose it sets both date boxes to
 * today, fills the escrow-account list from two journal lookups and fills the two user lists from
 * the inputter and approver groups. It also takes the cost center from a lookup when one exists.
 * Products come from a search popup whose callback adds a labelled row with a delete link for each
 * new product and records its id in productIdList, which the delete links and the report methods
 * share. getReportName validates first and returns null when a required input is missing, and
 * getReportParameter turns the widgets and product ids into named report parameters.
 */
package draritor.avantrade.ut.web.report.feereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.LookupDetails;
import draritor.avantrade.foundation.model.constant.UserGroup;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.UserExt;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.web.productsearchpopup.controller.UTSearchProductsPopupCallerInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

/**
 * Implements the product-search popup callback so the popup can return the chosen products
 * together with their investment manager.
 */
public class UTSwitchingFeeInvoiceReportComposer extends CommonReportComposer implements UTSearchProductsPopupCallerInterface {
	
	private Window						winUTSwitchingFeeInvoiceReport;
	private Vbox						productContainer;
	private Listbox						cmbEscrow;
	private Listbox 					cmbProduct;
	private Listbox                     cmbUser1;
	private Listbox                     cmbUser2;
	private Textbox 					txtProductName;
	private DateboxRefined				dtDateFrom;
	private DateboxRefined				dtDateTo;
	private Label						errDateFromEmpty;
	private Label						errDateToEmpty;
	private Label						errProductEmpty;
	private Label						errProductMiInvalid;
	private Label						errAccount;
	
	/**
	 * Investment manager of the listed products, set after each accepted selection and passed to
	 * the popup so later searches use the same manager.
	 */
	private UUID						invManagerId;
	/**
	 * Ids of listed products in the order they were added; doAfterSelectProduct skips ids already
	 * present, so there are no duplicates, and each delete link removes its own id.
	 */
	private List<UUID>					productIdList			= new ArrayList<>();
	private static final Logger			logger					= LogManager.getLogger(UTSwitchingFeeInvoiceReportComposer.class);
	/**
	 * Formats dates for the report query with a pattern from resources, while periodDateFormat
	 * builds the readable period as day, full month name and four-digit year.
	 */
	private SimpleDateFormat			sdf						= new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	private SimpleDateFormat			periodDateFormat		= new SimpleDateFormat("dd MMMM yyyy");
	/**
	 * Kept as the cost center when the lookup in setCostCenter returns null.
	 */
	private String						costCenter				= "9244";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Any setup failure is logged and swallowed, so the window still opens with whatever was
		// loaded before the error.
		try {
			super.doAfterCompose(comp);
			dtDateFrom.setFormat(ResourceHelper.getUtResource("date.format"));
			dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));
			dtDateTo.setFormat(ResourceHelper.getUtResource("date.format"));
			dtDateTo.setValue(DateUtil.getDateOnly(new Date()));
			loadAccountGL();
			loadUserGroup1();
			loadUserGroup2();
			setCostCenter();
			productContainer = (Vbox) comp.getFellow("productContainer");
		} catch (Exception err) {
			logger.error(err);
		}
	}
	
	@Override
	public void doAfterSelectProduct(List<Product> products, UUID selectedInvManagerId) {
		// products already listed must all belong to the same investment manager
		if (!productIdList.isEmpty() && !Objects.equals(selectedInvManagerId, invManagerId)) {
			// The whole batch is rejected: no rows are added and invManagerId keeps its previous
			// value.
			errProductMiInvalid.setVisible(true);
		} else {
			for (Product selectedProduct : products) {
				boolean isExist = false;
				// Linear scan of the listed ids, so selecting an already listed product again adds
				// no second row.
				for (UUID listedId : productIdList) {
					if (selectedProduct.getProductId().equals(listedId)) {
						isExist = true;
					}
				}
				if (!isExist) {
					try {
						UUID selectedProductId = selectedProduct.getProductId();
						Hbox hbox = new Hbox();
						hbox.setSpacing("5px");
						Label newTxtProductSearch = new Label();
						// A random suffix keeps component ids unique, because the same product can
						// be added again after its row is deleted.
						newTxtProductSearch.setId("txtProductSearch" + UUID.randomUUID().toString());
						newTxtProductSearch.setValue(selectedProduct.getProductName());
						newTxtProductSearch.setWidth("150px");
						A delete = new A(CommonFns.getLabel("lbl.common.delete"));
						delete.setStyle("margin-top: 5px;");
						// The listener captures its own hbox and product id, so each delete link
						// removes only its own row and the first matching id.
						delete.addEventListener("onClick", new SerializableEventListener() {
							
							private static final long	serialVersionUID	= 8224885526772417164L;
							
							@Override
							public void onEvent(Event event) throws Exception {
								productContainer.removeChild(hbox);
								for (Iterator<UUID> iterator = productIdList.iterator(); iterator.hasNext();) {
									UUID productId = iterator.next();
									if (productId.equals(selectedProductId)) {
										iterator.remove();
										break;
									}
								}
							}
						});
						hbox.appendChild(newTxtProductSearch);
						hbox.appendChild(delete);
						productContainer.appendChild(hbox);
						// The id is recorded after the row is attached, so an exception while
						// building the row leaves both the container and the list unchanged.
						productIdList.add(selectedProductId);
					} catch (Exception ex) {
						logger.error(ex.getMessage(), ex);
					}
				}
			}
			// Also runs when products is empty. invManagerId is never cleared when rows are
			// deleted, but an empty list lets the next selection set any manager.
			invManagerId = selectedInvManagerId;
		}
	}
	
	public void onClick$btnProductSearch() throws DraritorException {
		// Hides the mismatch error from an earlier selection before a new search starts.
		errProductMiInvalid.setVisible(false);
		Map<String, Object> args = new HashMap<>();
		try {
			Product product = new Product();
			args.put("object", product);
			args.put("caller", this);
			args.put("filter", "byInvManager");
			// After a manager is known, the popup is limited to that manager's products.
			if (invManagerId != null) {
				args.put("invManagerId", invManagerId);
			}
			// The popup is attached to this window's parent and shown modally; the caller entry
			// passes this composer so the popup can return its choice.
			Component c = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.UTSearchProductsPopup"), winUTSwitchingFeeInvoiceReport.getParent(),
					args);
			((Window) c).doModal();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
	
	private void loadAccountGL() throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		// Gives exactly two items, IDR escrow then USD escrow, each labelled with the lookup
		// description and valued with the lookup value.
		LookupDetail lookupEscrowIdr = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.JOURNAL, LookupDetails.ESCROW_ACCT_NO_IDR.getCode());
		LookupDetail lookupEscrowUsd = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.JOURNAL, LookupDetails.ESCROW_ACCT_NO_USD.getCode());
		lookupDetails.add(lookupEscrowIdr);
		lookupDetails.add(lookupEscrowUsd);
		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem item = new Listitem();
			item.setLabel(lookupDetail.getDescription());
			item.setValue(lookupDetail.getLookupValue());
			item.setParent(cmbEscrow);
		}
	}
	
	/**
	 * Rebuilds the inputter list. It saves the current label, clears the list, adds a placeholder
	 * at index 0, then adds each inputter except the user chosen in the approver list, and
	 * reselects the saved user by case-insensitive name; the > 0 checks skip the placeholder.
	 */
	private void loadUserGroup1() throws DraritorException {
		
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		
		List<UserExt> userExts = userEngine.getUserByGroupCd(UserGroup.IO_INPUTTER.getCode());
		
		String currentSelectedUser1 = null;
		if (cmbUser1.getSelectedIndex() > 0) {
			currentSelectedUser1 = cmbUser1.getSelectedItem().getLabel();
		}
		
		cmbUser1.getItems().clear();
		
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(cmbUser1);
		for (UserExt userExt : userExts) {
			
			// the user picked in the other list cannot be picked here as well
			if (cmbUser2.getSelectedIndex() > 0 && cmbUser2.getSelectedItem().getLabel().equalsIgnoreCase(userExt.getUserName())) {
				continue;
			}
			
			Listitem item = new Listitem();
			item.setLabel(userExt.getUserName());
			item.setValue(userExt.getGroupCode());
			item.setParent(cmbUser1);
			
			if (currentSelectedUser1 != null) {
				if (currentSelectedUser1.equalsIgnoreCase(userExt.getUserName())) {
					item.setSelected(true);
				}
			}
		}
	}
	
	/**
	 * Mirrors loadUserGroup1 for approvers, leaving out the user chosen as inputter. Example: if
	 * user A is the inputter, A is not offered here, and if A was the selected approver, no
	 * approver stays selected.
	 */
	private void loadUserGroup2() throws DraritorException {
		
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		
		List<UserExt> userExts = userEngine.getUserByGroupCd(UserGroup.IO_APPROVER.getCode());
		
		String currentSelectedUser2 = null;
		if (cmbUser2.getSelectedIndex() > 0) {
			currentSelectedUser2 = cmbUser2.getSelectedItem().getLabel();
		}
		
		cmbUser2.getItems().clear();
		
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(cmbUser2);
		
		for (UserExt userExt : userExts) {
			
			if (cmbUser1.getSelectedIndex() > 0 && cmbUser1.getSelectedItem().getLabel().equalsIgnoreCase(userExt.getUserName())) {
				continue;
			}
			
			Listitem item = new Listitem();
			item.setLabel(userExt.getUserName());
			item.setValue(userExt.getGroupCode());
			item.setParent(cmbUser2);
			
			if (currentSelectedUser2 != null) {
				if (currentSelectedUser2.equalsIgnoreCase(userExt.getUserName())) {
					item.setSelected(true);
				}
			}
		}
	}
	
	/**
	 * Picking an inputter rebuilds only the approver list, and onSelect$cmbUser2 does the reverse,
	 * so each list leaves out the user chosen in the other.
	 */
	public void onSelect$cmbUser1(Event e) throws DraritorException {
		loadUserGroup2();
	}
	
	public void onSelect$cmbUser2(Event e) throws DraritorException {
		loadUserGroup1();
	}
	
	/**
	 * Returns null when validation fails; the failed checks have already shown their error labels.
	 */
	public String getReportName() {
		if (doValidateReport()) {
			return ResourceHelper.getUtResource("report.ut_switching_fee_invoice");
		} else {
			return null;
		}
	}
	
	/**
	 * The lookup value replaces the default only when the lookup returns a non-null detail.
	 */
	private void setCostCenter() throws DraritorException{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		LookupDetail lookupCostCenter = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_CODE, LookupDetails.CC_FEE.getCode());
		if (lookupCostCenter != null){
			costCenter = lookupCostCenter.getLookupValue();
		}
	}
	
	/**
	 * Runs each check instead of returning early, so several error labels can show at once. The
	 * two date checks short-circuit, so an empty from-date skips the to-date check.
	 * errProductEmpty is hidden first because only this method shows it.
	 */
	private boolean doValidateReport() {
		errProductEmpty.setVisible(false);
		boolean flag = true;
		if (ComponentValidation.isEmptyDatebox(dtDateFrom, errDateFromEmpty) || ComponentValidation.isEmptyDatebox(dtDateTo, errDateToEmpty)) {
			flag = false;
		}
		if (productIdList == null || productIdList.isEmpty()) {
			errProductEmpty.setVisible(true);
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbEscrow, errAccount)) {
			flag = false;
		}
		return flag;
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("p_date_from", sdf.format(dtDateFrom.getValue()));
		param.put("p_date_to", sdf.format(dtDateTo.getValue()));
		// Reads the selected escrow item directly, so this method expects doValidateReport to have
		// passed.
		param.put("p_account_no", cmbEscrow.getSelectedItem().getValue());
		param.put("p_account_name", cmbEscrow.getSelectedItem().getLabel());
		if (productIdList != null && !productIdList.isEmpty()) {
			List<String> uuidList = new ArrayList<>();
			for (UUID productId : productIdList) {
				// Example: 123e4567-e89b-12d3-a456-426614174000 becomes
				// 123E4567E89B12D3A456426614174000, and the ids are then joined with commas into
				// one string.
				String formattedProductId = productId.toString().replace("-", "").toUpperCase();
				uuidList.add(formattedProductId);
			}
			String productIds = StringUtils.join(uuidList, ",");
			param.put("p_product_id", productIds);
		}
		// User parameters are left out while the placeholder at index 0 is selected.
		if (cmbUser1.getSelectedIndex() > 0) {
			param.put("p_user1", cmbUser1.getSelectedItem().getLabel());
		}
		if (cmbUser2.getSelectedIndex() > 0) {
			param.put("p_user2", cmbUser2.getSelectedItem().getLabel());
		}
		// Readable period text built from both dates and joined by " - ".
		param.put("p_period", periodDateFormat.format(dtDateFrom.getValue()) + " - " + periodDateFormat.format(dtDateTo.getValue()));
		param.put("p_cost_center", costCenter);
		logger.info("param: {}", param);
		return param;
	}
}
