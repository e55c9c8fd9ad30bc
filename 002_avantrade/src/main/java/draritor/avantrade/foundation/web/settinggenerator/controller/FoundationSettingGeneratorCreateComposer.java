/*
 * Drives a ZK window for creating a setting generator: it fills its listboxes, searches products,
 * lets the user tick products and passes the chosen settings on to a confirmation page. On
 * compose, the listboxes are filled from enums and from lookup engines taken from the application
 * context, and custody and product type stay disabled until the unit trust security type is
 * chosen. A search validates the criteria, then loads products from the setting generator engine
 * into the grid. Each grid row starts with a checkbox that holds its Product, and the select-all,
 * row-listener, selection and validation code all read that first child. Submit validates the form
 * fields, needs at least one ticked product, builds the argument map and navigates to the confirm
 * page.
 */
package draritor.avantrade.foundation.web.settinggenerator.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SettingGeneratorEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationSettingGeneratorCreateComposer extends CommonComposer	{
	
	private static final long serialVersionUID = 7440411823480815223L;
	
	// Window Section //
	private Window winSettingGeneratorCreate;
	
	/**
	 * Owning window, read from this window's parent in doAfterCompose, which is told about this
	 * window as its create window.
	 */
	private MainWinSettingGenerator parent;
	
	/**
	 * Attribute key under which each lookup-filled listitem keeps its lookup code, next to the
	 * detail id held as the item value.
	 */
	private static final String LISTBOX_ATTRIBUTE_VALUE			= "listbox_value";
	/**
	 * Attribute key under which each row checkbox keeps its Product; getSelectedProduct reads the
	 * ticked products back through it.
	 */
	private static final String CHECKBOX_ATTRIBUTE_VALUE		= "checkbox_value";
		
	private static final Logger log = LogManager.getLogger(FoundationSettingGeneratorCreateComposer.class);

	/**
	 * Grid model, replaced on every search or refresh rather than updated in place.
	 */
	protected ListModelList modelList;
	private int start;
	/**
	 * Rows per page, read once in doAfterCompose by getRecordSize and used by the paging listener
	 * to compute the start offset.
	 */
	private int pageSize;
		
	// Create Section //
	private Textbox			txtSettingGeneratorName;
	private Label			errNameEmpty;
	
	private Listbox			ltbSecurityType;
	private Label			errSecurityTypeEmpty;
	
	private Listbox			ltbCustody;
	private Label			errCustodyCodeEmpty;
	
	private Listbox			ltbProductType;
	private Label			errProductTypeEmpty;
	
	private Listbox			ltbTemplate;
	private Label			errTemplateEmpty;
	
	private Listbox			ltbDelimiter;
	private Label			errDelimiterEmpty;
	
	private Radiogroup 		rgrHasHeader;
	
	private Textbox         txtExtention;
	private Label			errExtentionEmpty;
	
	private Label			errProductListEmpty;
	
	private Div             divSearchResult;
	private Grid 			gridSearchResult;
	private Checkbox 		chkSelectAll;
	
	private Label           lblMandatoryProductType;
	private Label           lblMandatoryCustody;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The super call must come first, because it binds the fields used below; the parent cast
		// throws ClassCastException if the window sits under any other type.
		super.doAfterCompose(comp);
		
		parent = (MainWinSettingGenerator) winSettingGeneratorCreate.getParent();
		parent.setWinCreate(winSettingGeneratorCreate);
		
		fillHeaderFlag();
		fillSecurityType();
		
		getLookupCategory(LookupCategory.SETTING_GENERATOR_TEMPLATE, ltbTemplate);
		getLookupCategoryForDelimiter(LookupCategory.TEMPLATE_DELIMITER, ltbDelimiter);
		fillCustody();
		fillProductType();
		
		// Both are disabled after filling, so they can only be used once onSelect$ltbSecurityType
		// enables them for unit trust.
		ltbCustody.setDisabled(true);
		ltbProductType.setDisabled(true);
		
		pageSize = getRecordSize();
		modelList = new ListModelList();
		// The renderer gets the select-all checkbox so each row listener can keep it in step with
		// the rows.
		gridSearchResult.setRowRenderer(createGridRowRenderer(chkSelectAll));
	}
	
	public void onCheck$chkSelectAll(Event e) throws Exception {
		doCheckedCreate(gridSearchResult);
	}
	
	/**
	 * Copies the select-all state onto every row whose first child is a checkbox; rows with any
	 * other first child are left alone.
	 */
	private void doCheckedCreate(Grid grid) {
		if(chkSelectAll.isChecked()) {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(true);
				}
			}
		} else {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(false);
				}
			}
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer(final Checkbox chkSelectAll)	{
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066774887215L;

			// Called by ZK for each Product in modelList when the grid renders.
			public void render(final Row row, Object data) throws Exception	{
				renderDataRow(row, (Product)data);
			}
			
			private void renderDataRow(final Row row, Product prod) throws DraritorException	{				
				// The checkbox is added first on purpose, since every method that inspects rows
				// reads row.getFirstChild() and casts or tests it as a Checkbox.
				Checkbox chk = new Checkbox();
				chk.setParent(row);
				chk.setAttribute(CHECKBOX_ATTRIBUTE_VALUE, prod);
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					private static final long serialVersionUID = 8212115423415783166L;

					@Override
					public void onEvent(Event event) throws Exception {						
						if(event.getName().equals(Events.ON_CHECK)) {
							// The row's parent is the Rows component, and its parent is the Grid.
							Grid grid = (Grid) row.getParent().getParent();
							List<Row> rows = grid.getRows().getChildren();
							// Select-all ends up ticked only when every row is ticked: with three
							// rows and two ticked, doCheckAll gives false and select-all is
							// cleared.
							if(doCheckAll(rows)) { chkSelectAll.setChecked(true); }
							else { chkSelectAll.setChecked(false); }
						}						
					}
				});
				
				new Label(prod.getProductCode()).setParent(row);
				new Label(prod.getProductName()).setParent(row);
				// A null display name is shown as "-" so the column keeps a cell in every row.
				if(prod.getInvDisplayName() != null) {
					new Label(prod.getInvDisplayName()).setParent(row);
				} else {
					new Label("-").setParent(row);
				}
				new Label(prod.getCurrency()).setParent(row);
			}
		};
	}
	
	private void fillSecurityType() {
		// Each item shows the type's value as its label and holds its code as the item value;
		// searchProduct parses that code back into a SecurityType.
		Listitem listItem = new Listitem(SecurityType.UNIT_TRUST.getValue());
		listItem.setValue(SecurityType.UNIT_TRUST.getCode());
		listItem.setParent(ltbSecurityType);
		
		Listitem listItem2 = new Listitem(SecurityType.FIXED_INCOME.getValue());
		listItem2.setValue(SecurityType.FIXED_INCOME.getCode());
		listItem2.setParent(ltbSecurityType);
	}
				
	private void fillHeaderFlag() {
		Radio radio;
		// One radio per BooleanStatus, with the status code stored as a string value; index 0 is
		// preselected so getArgs always finds a selected radio.
		for (BooleanStatus status : BooleanStatus.values()) {
			radio = new Radio(status.getDescription());
			radio.setValue(String.valueOf(status.getCode()));
			radio.setParent(rgrHasHeader);
		}
		rgrHasHeader.setSelectedIndex(0);
	}
	
	private void fillProductType() {
		// Product types are loaded only for unit trust, the one security type that enables this
		// listbox.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");			
		List<ProductType> productTypes = new ArrayList<ProductType>();
		try {
			productTypes = refEngine.getProductTypesBySecurityType(SecurityType.UNIT_TRUST);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), argError, winSettingGeneratorCreate);
		}
		for(ProductType productType :  productTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(productType.getProductTypeId());
			listitem.setLabel(productType.getProductTypeName());
			
			listitem.setParent(ltbProductType);
		}
	}
	
	private void fillCustody()	{			
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");			
		List<Custodian> custodians = new ArrayList<Custodian>();
		try {
			custodians = refEngine.getCustodians();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), argError, winSettingGeneratorCreate);
		}
		for(Custodian custodian :  custodians) {
			Listitem listitem = new Listitem();
			// Each item holds the custodian id as its value; searchProduct casts it to UUID.
			listitem.setValue(custodian.getCustodyId());
			listitem.setLabel(custodian.getFullName());
			
			listitem.setParent(ltbCustody);
		}		
	}
	
	public void onSelect$ltbSecurityType (Event e) {
		// Both dependent listboxes are first reset to disabled at index 0, so moving away from
		// unit trust clears any earlier custody or product type choice.
		String selected = "";
		lblMandatoryCustody.setVisible(false);
		lblMandatoryProductType.setVisible(false);
		ltbCustody.setDisabled(true);
		ltbProductType.setDisabled(true);
		ltbCustody.setSelectedIndex(0);
		ltbProductType.setSelectedIndex(0);
		
		// Index 0 does not count as a choice; with it selected, everything stays in the reset
		// state.
		if(ltbSecurityType.getSelectedIndex() > 0) {
			selected = ltbSecurityType.getSelectedItem().getLabel();
			// The match is made on the item label against the enum's value string, not on the
			// stored code.
			if(selected.equals(SecurityType.UNIT_TRUST.getValue())) {
				
				lblMandatoryCustody.setVisible(true);
				lblMandatoryProductType.setVisible(true);
				
				ltbCustody.setDisabled(false);
				
				ltbProductType.setDisabled(false);
			} else {
				
				lblMandatoryCustody.setVisible(false);
				lblMandatoryProductType.setVisible(false);
				
				ltbCustody.setDisabled(true);
				
				ltbProductType.setDisabled(true);
				
			}
		}
	}
	
	/**
	 * Builds the map handed to the confirm page, using display labels for the listboxes and also
	 * the stored values for template, delimiter and header flag. Security type, template and
	 * delimiter must have a selected item here, or getSelectedItem() returns null and the label
	 * call throws; onClick$btnSubmit calls this only after doValidate.
	 */
	public Map<String, Object> getArgs() {
		Map<String,Object> arg = new HashMap<String,Object>();
		arg.put("txtSettingGeneratorName", txtSettingGeneratorName.getValue());
		arg.put("ltbSecurityType", ltbSecurityType.getSelectedItem().getLabel());
		
		// Custody and product type are optional in the map and are put in only when a selection
		// exists.
		if(ComponentValidation.isSelected(ltbCustody)) {
			arg.put("ltbCustody", ltbCustody.getSelectedItem().getLabel());
		}
		
		if(ComponentValidation.isSelected(ltbProductType)) {
			arg.put("ltbProductType", ltbProductType.getSelectedItem().getLabel());
		}
		
		arg.put("ltbTemplate", ltbTemplate.getSelectedItem().getLabel());
		arg.put("ltbTemplateValue", ltbTemplate.getSelectedItem().getValue());
		
		arg.put("ltbDelimiter", ltbDelimiter.getSelectedItem().getLabel());
		arg.put("ltbDelimiterValue", ltbDelimiter.getSelectedItem().getValue());
		
		arg.put("rgrHasHeader", rgrHasHeader.getItemAtIndexApi(rgrHasHeader.getSelectedIndex()).getLabel());
		arg.put("rgrHasHeaderValue", rgrHasHeader.getItemAtIndexApi(rgrHasHeader.getSelectedIndex()).getValue());
		arg.put("txtExtention", txtExtention.getValue());
		
		// Collects the ticked products at the moment of submit, not when the search ran.
		arg.put("products", getSelectedProduct());
		arg.put("confirmComposer", ResourceHelper.getFoundationResource("class.FoundationSettingGeneratorCreateConfirmComposer"));
		return arg;
	}
	
	/**
	 * Returns an empty list when the grid has no Rows; otherwise each row's first child is cast to
	 * Checkbox, which depends on renderDataRow adding it first.
	 */
	private List<Product> getSelectedProduct() {
		List<Product> products = new ArrayList<Product>();
		if(gridSearchResult.getRows() != null) {
			List<Row> rows = gridSearchResult.getRows().getChildren();
			for(Row row : rows) {
				Checkbox checkbox = (Checkbox) row.getFirstChild();
				if(checkbox.isChecked()) {
					products.add((Product)checkbox.getAttribute(CHECKBOX_ATTRIBUTE_VALUE));
				}
			}
		}
		return products;
	}
	
	/**
	 * Security type is always required; custody and product type are required only for unit trust,
	 * and both are checked so both error labels can show at once.
	 */
	private boolean doValidateSearch() {
		
		boolean flag = true;

		if (flag && ComponentValidation.isEmptyCombobox(ltbSecurityType, errSecurityTypeEmpty)) { flag = false; }
		else {
			// Clearing the dependent error labels first stops a stale message from staying after a
			// switch to a security type that does not need them.
			errCustodyCodeEmpty.setVisible(false);			
			errProductTypeEmpty.setVisible(false);
			String selected = "";
			if(ltbSecurityType.getSelectedIndex() > 0) {
				selected = ltbSecurityType.getSelectedItem().getLabel();
				if(selected.equals(SecurityType.UNIT_TRUST.getValue())) {				
					if(ComponentValidation.isEmptyCombobox(ltbCustody, errCustodyCodeEmpty)) { flag = false; }				
					if(ComponentValidation.isEmptyCombobox(ltbProductType, errProductTypeEmpty)) { flag = false; }
				}
			}
		}
		 
		return flag;
	}
	
	/**
	 * All four checks run with no early return, so every empty field shows its error label in one
	 * pass.
	 */
	private boolean doValidate() {
		
		boolean flag = true;
		
		if (ComponentValidation.isEmptyTextbox(txtSettingGeneratorName, errNameEmpty)) { flag = false; }

		if (ComponentValidation.isEmptyTextbox(txtExtention, errExtentionEmpty)) { flag = false; }
		
		if (ComponentValidation.isEmptyCombobox(ltbDelimiter, errDelimiterEmpty)) { flag = false; }
		
		if (ComponentValidation.isEmptyCombobox(ltbTemplate, errTemplateEmpty)) { flag = false; }
		 
		return flag;
	}
	
	public void onClick$btnSearch(Event e) throws DraritorException {
		// The empty-product error is hidden on each search attempt, because a new result set makes
		// the earlier message stale.
		errProductListEmpty.setVisible(false);
		if(doValidateSearch()) {
			searchProduct();
		}
	}
	
	protected void searchProduct() throws DraritorException {
		SettingGeneratorEngine settingGeneratorEngine = (SettingGeneratorEngine) ContextHelper.getApplicationContext().getBean("FoundationSettingGeneratorEngine");
		// The security type listitem value (its code) is turned into a string and parsed as an int
		// for SecurityType.fromInt; custody and product type are passed as UUIDs or null, so for
		// fixed income both are usually null.
		List<Product> products = settingGeneratorEngine.listProduct(SecurityType.fromInt(Integer.parseInt(ltbSecurityType.getSelectedItem().getValue().toString())), 
																	ltbCustody.getSelectedItem().getValue() != null ? (UUID) ltbCustody.getSelectedItem().getValue() : null,
																	ltbProductType.getSelectedItem().getValue() != null ? (UUID) ltbProductType.getSelectedItem().getValue() : null,  
																	null);
		
		// A new model replaces the old one, and the result area, hidden until now, is shown.
		modelList = new ListModelList(products);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}
	
	public final class OnPagingEventListener implements SerializableEventListener	{
		private static final long serialVersionUID = 5554262819804487776L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Offset of the first record on the active page: with pageSize 10 and active page 2
			// (zero-based), start is 20.
			start = pageSize * pageNo;

			refreshModel(start);
		}
	}
	
	/**
	 * Runs the same product query as searchProduct and swaps in a new model.
	 */
	void refreshModel(int start) throws DraritorException {
		SettingGeneratorEngine settingGeneratorEngine = (SettingGeneratorEngine) ContextHelper.getApplicationContext().getBean("FoundationSettingGeneratorEngine");
		List<Product> products = settingGeneratorEngine.listProduct(SecurityType.fromInt(Integer.parseInt(ltbSecurityType.getSelectedItem().getValue().toString())), 
																	(UUID) ltbCustody.getSelectedItem().getValue(), 
																	(UUID) ltbProductType.getSelectedItem().getValue(), 
																	null);
		// The old model is emptied before the new one is assigned to the grid.
		modelList.clear();
		modelList = new ListModelList(products);
		gridSearchResult.setModel(modelList);
	}
	
	public void onClick$btnSubmit(Event e) {
		// Because of the short-circuit, the product-selection check and its error label run only
		// after all form fields pass doValidate.
		if(doValidate() && checkSelectedItem(gridSearchResult, errProductListEmpty)) {
			navigateTo(ResourceHelper.getFoundationResource("zul.settingGeneratorCreateConfirm"), getArgs(), winSettingGeneratorCreate);
		}
	}
	
	/**
	 * Hides the error, then returns true at the first ticked row checkbox; it shows the error and
	 * returns false when the grid has no Rows or no row is ticked.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		Rows gridRows = grid.getRows();
		if(gridRows == null) {
			errLabel.setVisible(true);
			return false;
		}
		List<Row> rows = gridRows.getChildren();
		for(Row row : rows) {
			Component comp = row.getFirstChild();
			if(comp instanceof Checkbox){
				Checkbox checkbox = (Checkbox) comp;
				if(checkbox.isChecked()) {
					return true;
				}
			}
		}
		errLabel.setVisible(true);
		return false;
	}
	
	public void onClick$btnCloseCreate(Event e)	{
		// The custom messagebox template is set before show so this dialog uses the application's
		// layout.
		Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
		try {
			Messagebox.show(
				CommonFns.getLabel("messagebox.closewindowconfirmation"), 						// MESSAGE
				CommonFns.getLabel("common.warning"), 											// TITLE
				Messagebox.YES | Messagebox.NO, 												// BUTTONS
				Messagebox.QUESTION, 															// ICON
				Messagebox.NO, 																	// DEFAULT BUTTON
				new SerializableEventListener()	{
					private static final long serialVersionUID = 8596763523357468181L;

					public void onEvent(Event e) throws Exception {
						
						// The event data is the button the user clicked; only YES closes the
						// active desktop window, and NO or closing the dialog leaves the window
						// open.
						int data = (Integer) e.getData();
						switch (data) {
						case Messagebox.YES:
							DefaultDesktop desktop = (DefaultDesktop) SessionManager.getAppDesktop();
							desktop.closeActiveWindow();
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
	
	/**
	 * Fills the listbox from a lookup category, using each detail's lookup value as the label and
	 * its detail id as the item value. If the lookup fails, the notify page is shown and the
	 * listbox gets no items.
	 */
	private void getLookupCategory(LookupCategory lookupCategory, final Listbox listbox) {
		final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winSettingGeneratorCreate);
		}		
		
		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, lookupDetail.getLookupCode());
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			
			listitem.setParent(listbox);
		}
	}
	
	/**
	 * Same as getLookupCategory, except that the label comes from the lookup detail's description
	 * instead of its lookup value.
	 */
	private void getLookupCategoryForDelimiter(LookupCategory lookupCategory, final Listbox listbox) {
		final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winSettingGeneratorCreate);
		}		
		
		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, lookupDetail.getLookupCode());
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getDescription());
			
			listitem.setParent(listbox);
		}
	}
	
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");			
		// Falls back to 10 rows per page when the system parameter lookup throws DraritorException.
		int size = 10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// A parameter value that is not numeric makes Integer.valueOf throw
			// NumberFormatException, which this catch does not handle.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return size;
	}
	
	/**
	 * Returns true for an empty row list, and also when no row has a checkbox as its first child;
	 * any single unticked checkbox makes it false.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for(Row row : rows) {
			Component child = row.getFirstChild();
			if(child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if(!checkbox.isChecked()) { checked = false; }
			}	
		}
		return checked;
	}
	
}
