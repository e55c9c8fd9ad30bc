/*
 * Lets the user choose a security type, custodian and product type, search for matching products,
 * tick some of them and send that selection with a date range to a confirmation page.
 * doAfterCompose registers the window with its MainWinExportFile parent, sets both dates to now,
 * fills the three listboxes and installs the row renderer; the grid gets a model only in
 * onClick$btnSearch. Each rendered row stores its ProductLookup on its leading checkbox, and
 * getSelectedProduct reads it back from there. btnGenerate runs doValidate and, if that passes,
 * navigates to the export confirmation page with the map from getArgs.
 */
package draritor.avantrade.foundation.web.exportfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.ProductLookup;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.SettingGenerator;
import draritor.avantrade.foundation.model.engine.ExportFileEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SettingGeneratorEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationExportFileCreateComposer extends CommonComposer {
	private static final long serialVersionUID = -513768223450222986L;
	private Window winExportFile;
	private MainWinExportFile parent;
	private Listbox ltbSecurityType;
	private Listbox ltbCustody;
	private Listbox ltbProductType;
	private DateboxRefined dtbBeginDate;
	private DateboxRefined dtbEndDate;
	private Div divSearchResult;
	private Grid gridSearchResult;
	protected ListModelList modelList;
	private Label errProductListEmpty;
	private Label errSettingGeneratorEmpty;
	private Label errSecurityTypeEmpty;
	private Label errProductTypeEmpty;
	private Label errBeginDateEmpty;
	private Label errEndDateEmpty;
	private Checkbox chkSelectAll;
	private Label errEndDateMustGreaterThanBeginDate;
	/**
	 * Attribute key linking each row checkbox to its ProductLookup; the renderer writes this key
	 * and getSelectedProduct reads it.
	 */
	private static final String CHECKBOX_ATTRIBUTE_VALUE = "checkbox_value";
	/**
	 * Date-only pattern, used for the beginDateLabel and endDateLabel strings in getArgs.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinExportFile)winExportFile.getParent();
		parent.setWinCreate(winExportFile);
		
		dtbBeginDate.setValue(new Date());
		dtbEndDate.setValue(new Date());

		fillSecurityType();
		fillCustody();
		fillProductType();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	public void onCheck$chkSelectAll(Event e) throws Exception {
		doCheckedCreate(gridSearchResult);
	}
	
	/**
	 * Copies the state of chkSelectAll onto every row whose first child is a Checkbox; ticked sets
	 * each of those boxes and unticked clears them. Rows without a leading checkbox are left
	 * untouched.
	 */
	private void doCheckedCreate(Grid grid){
		if(chkSelectAll.isChecked()){
			List<Row> listRows = grid.getRows().getChildren();
			for(int i = 0; i< listRows.size() ; i++){
				Row row = listRows.get(i);
				Component child = row.getFirstChild();

				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(true);
				}
							
			}
		}else{
			List<Row> listRows = grid.getRows().getChildren();
			for(int i = 0; i< listRows.size() ; i++){
				Row row = listRows.get(i);
				Component child = row.getFirstChild();

				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(false);
				}
			}
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4291158455358286857L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductLookup) data);
			}
			
			// The checkbox must be the first child of the row, because doCheckAll, doCheckedCreate
			// and getSelectedProduct all inspect only getFirstChild. The cells that follow are
			// product code, name, getInvDisplayName (or "-" when null) and currency.
			private void renderDataRow(Row row, ProductLookup prod){
				Checkbox chk = new Checkbox();
				chk.setParent(row);
				chk.setAttribute(CHECKBOX_ATTRIBUTE_VALUE, prod);
					
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					private static final long serialVersionUID = 8212115423415783166L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CHECK)) {
							// The row's parent is the Rows element and that element's parent is
							// the Grid, so one checkbox can reach every sibling row.
							Grid grid = (Grid) row.getParent().getParent();
							List<Row> rows = grid.getRows().getChildren();
							// Keeps select-all in step with single ticks: clearing any row clears
							// it, and ticking the last unticked row sets it.
							if (doCheckAll(rows)) {
								chkSelectAll.setChecked(true);
							} else {
								chkSelectAll.setChecked(false);
							}
						}
					}
				});
				
				
				new Label(prod.getProductCode()).setParent(row);
				new Label(prod.getProductName()).setParent(row);
				
				if(prod.getInvDisplayName()!=null){
					new Label(prod.getInvDisplayName()).setParent(row);
				}else{
					new Label("-").setParent(row);
				}
				new Label(prod.getCurrency()).setParent(row);
			}
		};
	}
	/**
	 * Returns false as soon as any leading checkbox is unticked. It returns true with no rows, or
	 * when no row has a leading checkbox. Example: three rows with one unticked gives false.
	 */
	private boolean doCheckAll(List<Row> rows){
		boolean checked = true;
		for(Row row: rows){
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (checkbox.isChecked() != true) {
					checked = false;
				}
			}
		}
		return checked;
	}
	
	/**
	 * Adds a single unit trust item whose value is its code and selects it, so the security type
	 * starts preselected.
	 */
	private void fillSecurityType() {
		Listitem listItem = new Listitem(SecurityType.UNIT_TRUST.getValue());
		listItem.setValue(SecurityType.UNIT_TRUST.getCode());
		listItem.setParent(ltbSecurityType);
		ltbSecurityType.setSelectedIndex(0);
	}
	
	private void fillProductType() {
		ReferenceLookupEngine refEngine = 
				(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List<ProductType> productTypes = new ArrayList<ProductType>(); 
		
		// On failure a system-error notification opens over winExportFile. productTypes then stays
		// empty, so no product type items are added and the method returns normally.
		try {
			productTypes = refEngine.getProductTypesBySecurityType(SecurityType.UNIT_TRUST);
		} catch (DraritorException e){
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), argError, winExportFile);
		}
			
		for (ProductType productType : productTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(productType.getProductTypeId());
			listitem.setLabel(productType.getProductTypeName());
			listitem.setParent(ltbProductType);
		}
	}
	
	private void fillCustody(){
		ReferenceLookupEngine refEngine = 
				(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<Custodian> custodians = new ArrayList<Custodian>();

		// Same fallback as fillProductType: a notification is shown and the custody listbox gets
		// no items.
		try {
			custodians = refEngine.getCustodians();
		} catch (DraritorException e){
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), argError, winExportFile);
		}
		
		for (Custodian custodian : custodians) {
			Listitem listitem = new Listitem();
			listitem.setValue(custodian.getCustodyId());
			listitem.setLabel(custodian.getFullName());
			listitem.setParent(ltbCustody);
		}
	}
	
	/**
	 * The custody and product type labels are added only when ComponentValidation reports a
	 * selection, so those keys can be absent from the map. The products are taken from the ticks
	 * present at call time.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("ltbSecurityType", ltbSecurityType.getSelectedItem().getLabel());
		arg.put("ltbSecurityTypeValue", ltbSecurityType.getSelectedItem().getValue());

		if(ComponentValidation.isSelected(ltbCustody)){
			arg.put("ltbCustody", ltbCustody.getSelectedItem().getLabel());
		}
		if(ComponentValidation.isSelected(ltbProductType)){
			arg.put("ltbProductType", ltbProductType.getSelectedItem().getLabel());
		}
		arg.put("products", getSelectedProduct());
		arg.put("beginDate", dtbBeginDate.getValue());
		arg.put("beginDateLabel",sdf.format(dtbBeginDate.getValue()));
		arg.put("endDate", dtbEndDate.getValue());
		arg.put("endDateLabel",sdf.format(dtbEndDate.getValue()));
		
		return arg;
	}
	
	private List<ProductLookup> getSelectedProduct(){
		List<ProductLookup> products = new ArrayList<ProductLookup>();
		// If the grid has no Rows child yet, an empty list is returned.
		if (null != gridSearchResult.getRows()) {
			List<Row> rows = gridSearchResult.getRows().getChildren();
			for (Row row : rows) {
				Checkbox checkbox = (Checkbox) row.getFirstChild();
				if (checkbox.isChecked() == true) {
					products.add((ProductLookup) checkbox.getAttribute(CHECKBOX_ATTRIBUTE_VALUE));
				}
			}
		}
		return products;
	}
	
	/**
	 * Each check runs even after an earlier one fails, so every relevant error label can show at
	 * once. The result is true only when all five checks pass.
	 */
	private boolean doValidate() throws DraritorException {
    	boolean flag = true;
    	
    	if(ComponentValidation.isEmptyCombobox(ltbSecurityType, errSecurityTypeEmpty))
    		flag = false;
    	
    	if(ComponentValidation.isEmptyDatebox(dtbBeginDate, errBeginDateEmpty))
    		flag = false;
    	
    	if(ComponentValidation.isEmptyDatebox(dtbEndDate, errEndDateEmpty))
    		flag = false;
    	
    	if(ComponentValidation.isInvalidEndDate(dtbBeginDate, dtbEndDate, errEndDateMustGreaterThanBeginDate))
    		flag = false;
    	
		if(!doValidateSettingGenerator())
			flag = false;
    	return flag;
	}
	
	private boolean doValidateSettingGenerator() throws DraritorException {
    	boolean flag = true;
    	
    	// Both labels are hidden first, so a message from an earlier attempt disappears once the
    	// selection is corrected.
    	errProductListEmpty.setVisible(false);
    	errSettingGeneratorEmpty.setVisible(false);
    	
    	List<ProductLookup> selectedProduct = getSelectedProduct();
    	if(selectedProduct.size() != 0){
    		SettingGeneratorEngine sEngine = (SettingGeneratorEngine) ContextHelper.getApplicationContext().getBean("FoundationSettingGeneratorEngine");
    		SettingGenerator settingGenerator;
    		// Stops at the first ticked product for which the engine returns no setting generator
    		// and names that product in the message. Only one missing generator is reported per
    		// attempt.
    		for(ProductLookup pl : selectedProduct){
    			settingGenerator = sEngine.getSettingGeneratorByProductId(pl.getProductId());
    			if(settingGenerator ==  null){
    				errSettingGeneratorEmpty.setVisible(true);
    				errSettingGeneratorEmpty.setValue(CommonFns.getLabel("msg.foundation.exportfile.emptysettinggenerator",new Object[]{pl.getProductName()}));
    				flag=false;
    				break;
    			}
    		}
    	}else{
    		flag=false;
    		errProductListEmpty.setVisible(true);
    	}
    	return flag;
	}
	
	public void onClick$btnSearch(Event e) throws NumberFormatException, DraritorException {
		errProductListEmpty.setVisible(false);
    	errSettingGeneratorEmpty.setVisible(false);
    	errBeginDateEmpty.setVisible(false);
		errEndDateEmpty.setVisible(false);
		errEndDateMustGreaterThanBeginDate.setVisible(false);
		errProductTypeEmpty.setVisible(false);
		errSecurityTypeEmpty.setVisible(false);
    	// Only the security type is validated before the search. Its value is parsed as an int for
    	// SecurityType.fromInt, and a custody or product type item with a null value is passed to
    	// listProduct as null.
    	if(doValidateSearch()){
    		ExportFileEngine exportFileEngine = (ExportFileEngine) ContextHelper.getApplicationContext().getBean("ExportFileEngine");
    		List<ProductLookup> products = exportFileEngine.listProduct(
    				SecurityType.fromInt(Integer.parseInt(ltbSecurityType.getSelectedItem().getValue().toString())),
    				(ltbCustody.getSelectedItem().getValue()!=null)?(UUID)ltbCustody.getSelectedItem().getValue():null,
    				(ltbProductType.getSelectedItem().getValue()!=null)?(UUID)ltbProductType.getSelectedItem().getValue():null
    			);
    		// The new model replaces the previous results, so the rows are redrawn with fresh,
    		// unticked checkboxes.
    		modelList = new ListModelList(products);
    		gridSearchResult.setModel(modelList);
    		
    		divSearchResult.setVisible(true);
    	}
	}
	
	private boolean doValidateSearch(){
		boolean flag = true;
		if(ComponentValidation.isEmptyCombobox(ltbSecurityType, errSecurityTypeEmpty))
    		flag = false;
		
		return flag;
	}
	
	public void onClick$btnGenerate(Event e) throws DraritorException {
		if(doValidate()){
			navigateTo(ResourceHelper.getFoundationResource("zul.exportFileConfirm"), getArgs(), winExportFile);
		}
	}
	
	/**
	 * Both listboxes are disabled first. They are enabled again only when the selected index is
	 * above 0 and the label equals the unit trust value; any other selection leaves them disabled.
	 */
	public void onSelect$ltbSecurityType(Event e){
		String selected = "";
		ltbCustody.setDisabled(true);
		ltbProductType.setDisabled(true);
		if(ltbSecurityType.getSelectedIndex()>0)
		{
			selected = ltbSecurityType.getSelectedItem().getLabel();
			if (selected.equals(SecurityType.UNIT_TRUST.getValue())) {
				ltbCustody.setDisabled(false);
				ltbProductType.setDisabled(false);
			}
			else
			{
				ltbCustody.setDisabled(true);
				ltbProductType.setDisabled(true);
			}
	    }
	}
}
