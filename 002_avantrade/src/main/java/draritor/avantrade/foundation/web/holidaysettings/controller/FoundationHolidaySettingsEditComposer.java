/*
 * Backs the edit screen for a holiday. It lists every product type and religion from the reference
 * lookup engine and pre-checks those already on the holiday passed in `arg`. Save validates the
 * description, then gathers the fields and the checked rows into a new argument map for the
 * confirm page. doAfterCompose sets up both grids, and getArg reads back the row layout their
 * renderers build. The select-all boxes toggle the first-cell checkbox of every row.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationHolidaySettingsEditComposer extends CommonComposer {
	private static final long serialVersionUID = -8078548553769526813L;
	private Window winFoundationHolidaySettingsEdit;
	private AbstractMainWindowSearch parent;
	private Textbox txtHolidaySettingsHolidayDate;
	private Textbox txtHolidaySettingsDescription;
	private Textbox txtHolidayId;
	private Label errHolidaySettingsHolidayDescriptionEmpty;
	private Checkbox checkAll;
	private Checkbox checkAllReligion;
	private Grid gridProductType;
	private ListModelList modelList;
	private Grid grdReligion;
	private ListModelList religionModelList;
	
	/**
	 * Only the description is checked for emptiness; the date, the id and the number of checked
	 * rows are not validated.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtHolidaySettingsDescription, errHolidaySettingsHolidayDescriptionEmpty)) {
			flag = false;
		}
		return flag;
	}
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowSearch) winFoundationHolidaySettingsEdit.getParent();
    	parent.setWinEdit(winFoundationHolidaySettingsEdit);
    	
    	// The product grid gets its model before its renderer, while the religion grid gets its
    	// renderer before its model. Both renderers read `arg` key `holiday`, so it must be
    	// present when rows are drawn.
    	listProductType();
		gridProductType.setRowRenderer(createGridProductType());
		grdReligion.setRowRenderer(createReligionRowRenderer());
    	
		listReligion();
    }
	private Map<String, Object> getArg() {
		Map<String, Object> args=new HashMap<String, Object>();
		
    	// The date is passed on as the textbox's text, not as a Date.
    	args.put("holidayDate", txtHolidaySettingsHolidayDate.getValue());
    	
    	args.put("holidayDescription", txtHolidaySettingsDescription.getValue());
    	args.put("holidayId", txtHolidayId.getValue());
    	// Passes along the confirm composer that the parent supplies, for the page opened next.
    	args.put("composer", parent.getConfirmEditComposer());
    	
    	// This reads back the layout built by createGridProductType: cell 0 is the checkbox, cell
    	// 1 an Hbox holding the hidden id label then the code label, cell 2 the name. Changing
    	// either side breaks the other. A holiday with no product type list still gets full rows,
    	// all unchecked.
    	List<Row> rows = gridProductType.getRows().getChildren();
		List<ProductType> list = new ArrayList<>();
		ProductType pt =null;
		for (Row row : rows) {
			// Each checked row becomes a new ProductType carrying only the id, code and name read
			// from its labels. The hidden label must hold a valid UUID string.
			pt = new ProductType();
			Checkbox chk = (Checkbox) row.getChildren().get(0);
			Hbox hbox = (Hbox) row.getChildren().get(1);
			Label lblId = (Label) hbox.getChildren().get(0);
			Label lblType = (Label) hbox.getChildren().get(1);
			Label lblName = (Label) row.getChildren().get(2);
			if (chk.isChecked()) {
				pt.setProductTypeId(UUID.fromString(lblId.getValue()));
				pt.setProductTypeCode(lblType.getValue());
				pt.setProductTypeName(lblName.getValue());
				list.add(pt);
			}
		}
		
		args.put("title", CommonFns.getLabel("lbl.foundation.holidaysettings.editconfirmtitle"));
		args.put("mapList", list);
		// ===========================================religion grid
		List<Row> rows3 = grdReligion.getRows().getChildren();
		
		List<LookupDetail> list3 = new ArrayList<>();
		
		// The counter ties row i to element i of `religionModelList`, so this relies on the rows
		// following model order. Unlike product types, the model's own LookupDetail objects are
		// passed on.
		int count = 0;
		for (Row row : rows3) {
			Checkbox chk = (Checkbox) row.getChildren().get(0);
			
			if (chk.isChecked()) {
				
				list3.add((LookupDetail) religionModelList.get(count));
				
			}
			count++;
		}
		
		args.put("religionList", list3);
		// Forwards the original holiday unchanged, so the next step has the record as it was
		// before the edits.
		args.put("holiday", arg.get("holiday"));
		return args;
	}
	/**
	 * Every row whose first child is a Checkbox is set to the header box's state; rows with any
	 * other first child are left alone.
	 */
	public void onCheck$checkAll(Event event){
		for(int i=0; i<gridProductType.getRows().getChildren().size(); i++){
			 Row row = (Row) gridProductType.getRows().getChildren().get(i);
			 Component child = row.getFirstChild();
			 if(child instanceof Checkbox){
	            Checkbox checkbox = (Checkbox) child;
	            if(checkAll.isChecked()){
	            	checkbox.setChecked(true);
	            }else{
	            	checkbox.setChecked(false);
	            }
			 }
		 }
	}
	public void onCheck$checkAllReligion(Event event){
		for(int i=0; i<grdReligion.getRows().getChildren().size(); i++){
			 Row row = (Row) grdReligion.getRows().getChildren().get(i);
			 Component child = row.getFirstChild();
			 if(child instanceof Checkbox){
	            Checkbox checkbox = (Checkbox) child;
	            if(checkAllReligion.isChecked()){
	            	checkbox.setChecked(true);
	            }else{
	            	checkbox.setChecked(false);
	            }
			 }
		 }
	}
	/**
	 * Navigation happens only when validation passes. Otherwise the user stays here and the
	 * description error label is the only feedback.
	 */
	public void onClick$btnSave(Event e) {
		if(doValidate()){
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationHolidaySettingsConfirm"), getArg(), winFoundationHolidaySettingsEdit);
		}
	}
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winFoundationHolidaySettingsEdit);
	}
	private SerializableRowRenderer createGridProductType() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8560479475438555755L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductType)data);
			}
			
			private void renderDataRow(Row row, ProductType productType) throws DraritorException{
				// `holiday` is read again for each row drawn. A missing holiday throws
				// NullPointerException, and a null product type list leaves every row unchecked.
				Holiday holiday = (Holiday) arg.get("holiday");
				List<ProductType> productTypes = holiday.getProductTypes();
				if (productTypes == null) {
					productTypes = new ArrayList<ProductType>();
				}
				if (productTypes!=null) {
					Checkbox checkbox = new Checkbox();
					int check = 0;
					for (ProductType pType : productTypes) {
						// Rows are matched by id, and stored entries with a null id are skipped.
						// For example, if the holiday has types A and C and the engine lists A, B
						// and C, only the A and C rows start checked.
						if (pType.getProductTypeId()!=null && pType.getProductTypeId().equals(productType.getProductTypeId()) ) {
							checkbox.setChecked(true);
							checkbox.setParent(row);
							check = 1;
							break;
						}
					}
					if(check==0) {
						checkbox.setChecked(false);
						checkbox.setParent(row);
					}
					Hbox hbox = new Hbox();
					Label lblId = new Label();
					// The listed type's id must be non-null; the hidden label holding it is what
					// getArg parses back into a UUID.
					lblId.setValue(productType.getProductTypeId().toString());
					lblId.setVisible(false);
					lblId.setParent(hbox);
					
					Label lblCode = new Label();
					lblCode.setParent(hbox);
					lblCode.setValue(productType.getProductTypeCode());
					
					hbox.setParent(row);
					new Label(productType.getProductTypeName()).setParent(row);
				}
			}
		};
	}
	
	private SerializableRowRenderer createReligionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4208175861360934890L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row,(LookupDetail)data);
			}
			private void renderDataRow(Row row, LookupDetail religion){
				Holiday holiday = (Holiday) arg.get("holiday");
				
				Checkbox chk =new Checkbox();
				chk.setChecked(false);
				// With no stored religions every box stays unchecked. Otherwise each stored
				// religion must have a non-null id, since equals is called on it.
				if (holiday.getReligions()!=null) {
					for (LookupDetail rel : holiday.getReligions()) {
						if (rel.getLookupDtlId().equals(religion.getLookupDtlId())) {
							chk.setChecked(true);
							break;
						}
					}
				}
				chk.setParent(row);
				
				new Label(religion.getLookupValue()).setParent(row);
			}
		};
	}
	
	/**
	 * On a DraritorException the user is sent to the notification page, and the grid still gets a
	 * model, built from the empty list.
	 */
	private void listProductType(){
		ReferenceLookupEngine engine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<ProductType> list = new ArrayList<ProductType>();
		try {
			list = engine.getProductTypes();
		} catch (DraritorException e) {
			Map<String, Object> args=new HashMap<String, Object>();
	    	args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	    	args.put("Notification", MessageHelper.getMessage(e.getCode()));
	    	navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationHolidaySettingsEdit);
		}
		modelList = new ListModelList(list);
		gridProductType.setModel(modelList);
	}
	private void listReligion() {
		ReferenceLookupEngine engine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<LookupDetail> list = new ArrayList<LookupDetail>();
		try {
			// Only lookups in the RELIGION category are listed. A failure is handled the same way
			// as for product types and leaves an empty model.
			list = engine.getLookupByCategory(LookupCategory.RELIGION);
		} catch (DraritorException e) {
			Map<String, Object> args=new HashMap<String, Object>();
	    	args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	    	args.put("Notification", MessageHelper.getMessage(e.getCode()));
	    	navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationHolidaySettingsEdit);
		}
		religionModelList = new ListModelList(list);
		grdReligion.setModel(religionModelList);
	}
}
