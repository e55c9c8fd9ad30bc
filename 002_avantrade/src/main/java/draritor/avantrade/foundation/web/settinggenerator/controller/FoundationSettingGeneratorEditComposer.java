/*
 * Serves an edit form for an existing setting generator that arrives in the arg map. On compose,
 * it fills the header radio group, the template and delimiter listboxes and the product grid,
 * preselecting the values the generator already has. Each product row starts with a checkbox, and
 * the row checkboxes and the select-all box keep each other in step. On submit, it checks the
 * required fields and that at least one product is checked. It then packs the form values and the
 * checked products into a map and moves to the confirm page. The helpers all rely on the checkbox
 * being each row's first child.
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
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.SettingGenerator;
import draritor.avantrade.foundation.model.domain.SettingGeneratorProduct;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SettingGeneratorEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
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
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSettingGeneratorEditComposer extends CommonComposer {

	private static final long serialVersionUID = 7671657208861761862L;

	private Window winSettingGeneratorEdit;
	private MainWinSettingGeneratorSearch parent;
	/**
	 * Listitems carry the lookup code under this attribute name, and their value is the lookup
	 * detail id.
	 */
	private static final String LISTBOX_ATTRIBUTE_VALUE = "listbox_value";
	/**
	 * Each row checkbox stores its Product under this attribute name, so getSelectedProduct can
	 * recover it without the model.
	 */
	private static final String CHECKBOX_ATTRIBUTE_VALUE = "checkbox_value";
	private Textbox txtSettingGeneratorName;
	private Label errNameEmpty;

	private Listbox ltbTemplate;
	private Label errTemplateEmpty;
	private Listbox ltbDelimiter;
	private Label errDelimiterEmpty;
	private Radiogroup rgrHasHeader;
	private Textbox txtExtention;
	private Label errExtentionEmpty;
	private Label errProductListEmpty;
	private Checkbox chkSelectAll;
	private Grid gridSearchResult;
	protected ListModelList modelList;
	private SettingGenerator settingGenerator;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (MainWinSettingGeneratorSearch) winSettingGeneratorEdit.getParent();
		parent.setWinEdit(winSettingGeneratorEdit);

		// The generator must be read before the fill steps below, since each of them reads its
		// header flag, template, delimiter, product list or id.
		settingGenerator = (SettingGenerator) arg.get("settinggenerator");		

		fillHeaderFlag();

		getLookupCategory(LookupCategory.SETTING_GENERATOR_TEMPLATE,this.ltbTemplate,settingGenerator.getTemplate());
		getLookupCategoryForDelimiter(LookupCategory.TEMPLATE_DELIMITER,this.ltbDelimiter,settingGenerator.getDelimiter());		

		loadListProduct();

		// The renderer receives the select-all checkbox so row checks can update it.
		gridSearchResult.setRowRenderer(createGridRowRenderer(chkSelectAll));		
	}

	protected SerializableRowRenderer createGridRowRenderer(final Checkbox chkSelectAll) {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066774887215L;

			public void render(final Row row, Object data) throws Exception {
				renderDataRow(row, (Product) data);
			}

			private void renderDataRow(final Row row, Product prod) throws DraritorException {
				// The checkbox is added to the row first; getSelectedProduct, checkSelectedItem,
				// doCheckAll and doCheckedCreate all inspect row.getFirstChild().
				Checkbox chk = new Checkbox();
				chk.setParent(row);
				chk.setAttribute(CHECKBOX_ATTRIBUTE_VALUE, prod);
				// Products already linked to the generator start checked.
				if (isCheckboxSelected(prod.getProductId())) {
					chk.setChecked(true);
				}


				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					private static final long serialVersionUID = 8212115423415783166L;

					// After any single check change, every row is rescanned, and select-all
					// becomes checked only if every row checkbox is now checked.
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CHECK)) {
							Grid grid = (Grid) row.getParent().getParent(); // row.getParent() returns Rows component of the grid			
							List<Row> rows = grid.getRows().getChildren(); // get List of rows					

							if(doCheckAll(rows)) {
								chkSelectAll.setChecked(true);
							} else {
								chkSelectAll.setChecked(false);
							}
						}			
					}
				});

				new Label(prod.getProductCode()).setParent(row);
				new Label(prod.getProductName()).setParent(row);					
				if (prod.getInvDisplayName() != null) {
					new Label(prod.getInvDisplayName()).setParent(row);	
				} else {
					new Label("-").setParent(row);
				}	
				new Label(prod.getCurrency()).setParent(row);
			}

			// Linear scan over the generator's product links comparing product ids; it returns
			// true on the first match.
			@SuppressWarnings("unchecked")
			private boolean isCheckboxSelected(UUID productId) {
				List<SettingGeneratorProduct> sgps = settingGenerator.getProducts();
				for(SettingGeneratorProduct sgp:sgps) {
					if(sgp.getProductId().equals(productId)) {
						return true;
					}
				}

				return false;
			}
		};
	}

	/**
	 * Adds one radio per BooleanStatus value, using the description as label and the code as a
	 * string value; the confirm step parses that string back with Short.parseShort.
	 */
	private void fillHeaderFlag() {
		for (BooleanStatus status : BooleanStatus.values()) {
			Radio radio = new Radio(status.getDescription());
			radio.setValue(String.valueOf(status.getCode()));
			radio.setParent(this.rgrHasHeader);

			// The radio whose code equals the generator's header flag is preselected, which gives
			// getArgs a selected index to read.
			if(settingGenerator.getHeaderFlag().equals(status.getCode())) {
				radio.setSelected(true);
			}
		}
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winSettingGeneratorEdit);
	}

	/**
	 * Called only from onClick$btnSubmit after validation passes. It mixes values passed through
	 * from the incoming arg map (security type, custody, product type, the generator itself) with
	 * current form values.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<>();
		args.put("settinggenerator",arg.get("settinggenerator"));
		args.put("txtSettingGeneratorName",this.txtSettingGeneratorName.getValue());
		args.put("ltbSecurityType",arg.get("ltbSecurityType"));
		args.put("ltbCustody",arg.get("ltbCustody"));
		args.put("ltbProductType",arg.get("ltbProductType"));
		// Each listbox contributes both its visible label and its value, the lookup detail UUID,
		// under separate keys.
		args.put("ltbTemplate", this.ltbTemplate.getSelectedItem().getLabel());
		args.put("ltbTemplateValue", this.ltbTemplate.getSelectedItem().getValue());
		args.put("ltbDelimiter", this.ltbDelimiter.getSelectedItem().getLabel());
		args.put("ltbDelimiterValue", this.ltbDelimiter.getSelectedItem().getValue());
		// Header flag label and value are both read from the radio at the selected index.
		args.put("rgrHasHeader",this.rgrHasHeader.getItemAtIndexApi(this.rgrHasHeader.getSelectedIndex()).getLabel());
		args.put("rgrHasHeaderValue",this.rgrHasHeader.getItemAtIndexApi(this.rgrHasHeader.getSelectedIndex()).getValue());
		args.put("txtExtention",this.txtExtention.getValue());
		args.put("products", getSelectedProduct());
		// The confirm page is told which composer class to use through this resource entry.
		args.put("confirmComposer", ResourceHelper.getFoundationResource("class.FoundationSettingGeneratorEditConfirmComposer"));
		return args;
	}

	@SuppressWarnings("unchecked")
	private List<Product> getSelectedProduct() {
		List<Product> products = new ArrayList<>();
		if (this.gridSearchResult.getRows() != null) {
			List<Row> rows =  this.gridSearchResult.getRows().getChildren(); // get List of rows	
			for (Row row : rows) {
				Checkbox checkbox = ((Checkbox) row.getFirstChild());
				if (checkbox.isChecked()) {
					products.add((Product)checkbox.getAttribute(CHECKBOX_ATTRIBUTE_VALUE));
				}
			}
		}
		return products;
	}
	/**
	 * Every check runs even after one fails, so all empty-field error labels are updated in one
	 * pass.
	 */
	private boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(this.txtSettingGeneratorName, this.errNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(this.txtExtention, this.errExtentionEmpty)) {
			flag = false;
		}		

		if (ComponentValidation.isEmptyCombobox(this.ltbDelimiter, this.errDelimiterEmpty)) {
			flag = false;
		}		

		if (ComponentValidation.isEmptyCombobox(this.ltbTemplate, this.errTemplateEmpty)) {
			flag = false;
		}

		return flag;
	}

	@SuppressWarnings("unchecked")
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		Rows row_s = grid.getRows();

		if(row_s == null) {
			errLabel.setVisible(true);
			return false;
		}
		List<Row> rows = row_s.getChildren();
		for (Row row : rows) {
			Component comp = row.getFirstChild();

			if (comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		errLabel.setVisible(true);
		return false;
	}

	public void onCheck$chkSelectAll(Event e) throws Exception {		
		doCheckedCreate(gridSearchResult);
	}

	@SuppressWarnings("unchecked")
	private void doCheckedCreate(Grid grid) {
		if(chkSelectAll.isChecked()) {

			List<Row> listRows = grid.getRows().getChildren();
			for(int i =0 ; i < listRows.size() ; i ++){
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = ((Checkbox) child);	
					chk.setChecked(true);
				}
			}
		}
		else {
			List<Row> listRows = grid.getRows().getChildren();
			for(int i =0 ; i < listRows.size() ; i ++){
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = ((Checkbox) child);
					chk.setChecked(false);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void getLookupCategory(LookupCategory lookupCategory, Listbox listbox, UUID value) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(),new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),args,winSettingGeneratorEdit);
		}
		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, lookupDetail.getLookupCode());
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);
			if(lookupDetail.getLookupDtlId().equals(value)) {
				listitem.setSelected(true);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getLookupCategoryForDelimiter(LookupCategory lookupCategory, Listbox listbox, UUID value) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(),new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),args,winSettingGeneratorEdit);
		}
		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, lookupDetail.getLookupCode());
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getDescription());
			listitem.setParent(listbox);
			if(lookupDetail.getLookupDtlId().equals(value)) {
				listitem.setSelected(true);
			}
		}
	}

	/**
	 * Returns true when every row whose first child is a checkbox is checked; an empty row list
	 * also yields true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();

			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;

				if (!checkbox.isChecked()) {
					checked = false;
				}
			}			
		}
		return checked;
	}

	/**
	 * Validation runs first; checkSelectedItem is evaluated only when it passes, so the product
	 * error label is refreshed only then.
	 */
	public void onClick$btnSubmit(Event e) {
		if(doValidate() && checkSelectedItem(gridSearchResult, errProductListEmpty)) {
			navigateTo(ResourceHelper.getFoundationResource("zul.settingGeneratorConfirm"),getArgs(),winSettingGeneratorEdit);
		}
	}

	@SuppressWarnings("unchecked")
	protected void loadListProduct() throws DraritorException {
		SettingGeneratorEngine settingGeneratorEngine = (SettingGeneratorEngine) ContextHelper.getApplicationContext().getBean("FoundationSettingGeneratorEngine");
		// The security type comes from the "ltbSecurityTypeValue" key, parsed as an int, while
		// custody and product type are UUIDs under "custody" and "productType"; the generator id
		// is passed too.
		List<Product> products = settingGeneratorEngine.listProduct(SecurityType.fromInt(Integer.parseInt(arg.get("ltbSecurityTypeValue").toString())),(UUID)arg.get("custody"),(UUID)arg.get("productType"),settingGenerator.getSettingGeneratorId());
		modelList = new ListModelList(products);
		gridSearchResult.setModel(modelList);
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 5554262819804487776L;

		@Override
		public void onEvent(Event event) throws Exception {

		}

	}
}
