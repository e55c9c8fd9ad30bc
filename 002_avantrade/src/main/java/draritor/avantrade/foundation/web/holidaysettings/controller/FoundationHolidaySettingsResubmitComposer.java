/*
 * Edits a rejected holiday so it can be resubmitted. On compose it registers its window with the
 * parent rejected-list window and loads product types and religion lookups into two checkbox
 * grids. Rows are pre-checked from the holiday carried in the window arguments: product types come
 * from the deserialized AVMData, religions from the "holiday" argument. The two check-all boxes
 * toggle every rendered row. Save validates the date and description, warns on a create-holiday
 * transaction whose date already has transactions, then passes the values and checked rows to the
 * confirm page, while Back returns to the rejected list.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.HolidayEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationHolidaySettingsResubmitComposer extends CommonComposer {

	private static final long serialVersionUID = -2829882208618839971L;
	
	private Window winHolidaySettingsResubmit;	
	private AbstractMainWindowRejected parent;
	private DateboxRefined dbHolidaySettingsHolidayDate;
	private Textbox txtHolidaySettingsDescription;
	private Label errHolidaySettingsHolidayDateEmpty;
	private Label errHolidaySettingsHolidayDateInvalid;
	private Label errHolidaySettingsHolidayDescriptionEmpty;
	private Label errHolidaySettingsHolidayDescriptionTextOnly;
	private Checkbox checkAll;
	private Checkbox checkAllReligion;
	
	/*Grid Product Type List*/
	private Grid gridProductType;
	/**
	 * Model behind the product grid. getListProductType reads the rendered rows, not this model.
	 */
	private ListModelList modelList;	
	
	/*Grid Religion List*/
	private Grid grdReligion;
	/**
	 * Model behind the religion grid. getArgs indexes it by row position, so each rendered row
	 * must match the model entry at the same index.
	 */
	private ListModelList religionModelList;	
	/**
	 * Its value is forwarded to the confirm page under "holidayId".
	 */
	private Textbox holidayId;
	private static final String AVM_DATA = "AVMData";
	private Logger logger= LogManager.getLogger(FoundationHolidaySettingsResubmitComposer.class);
	
	/**
	 * Every check runs even after one fails, so all error labels update in one pass. The result is
	 * false when the date is empty, the date is before today, or the description is empty.
	 */
	public boolean doValidate(){
		boolean flag = true;
		if (ComponentValidation.isEmptyDatebox(dbHolidaySettingsHolidayDate, errHolidaySettingsHolidayDateEmpty)) {
			flag = false;
		}else if (dbHolidaySettingsHolidayDate.getValue().compareTo(DateUtil.getDateOnly(new Date()))<0){
			errHolidaySettingsHolidayDateInvalid.setVisible(true);
			flag = false;
		}else{
			errHolidaySettingsHolidayDateInvalid.setVisible(false);
		}
		
		if(ComponentValidation.isEmptyTextbox(txtHolidaySettingsDescription, errHolidaySettingsHolidayDescriptionEmpty)) {
			flag = false;
		}	
		return flag;
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast needs this window to sit inside an AbstractMainWindowRejected, otherwise a
		// ClassCastException is thrown.
		parent = (AbstractMainWindowRejected) winHolidaySettingsResubmit.getParent();		
		// Registering this window lets the confirm composer's Back button return here through
		// parent.getWinResubmit().
		parent.setWinResubmit(winHolidaySettingsResubmit);		
		listProductType();
		gridProductType.setRowRenderer(createGridProductType());
		// The religion renderer is installed before listReligion assigns the model, so the
		// religion rows are built by this renderer and get their pre-checks.
		grdReligion.setRowRenderer(createReligionRowRenderer());
		listReligion();
		
	}
	
	/*****************************************************************
	 * ACTION EVENT PROCEDURE                                        *
	 * Description                                                   *
	 * The Following Procedures will handle all the action events    *
	 * on components                                                 *
	*****************************************************************/
	
	@SuppressWarnings("rawtypes")
	public void onCheck$checkAll(Event e) {
		// Walks the rendered rows, not the model. Only a row whose first child is a Checkbox is
		// changed, and it is set to match the master box.
		for(int i=0;i<gridProductType.getRows().getChildren().size();i++) {
			Row row = (Row) gridProductType.getRows().getChildren().get(i);					
			Component retVal = row.getFirstChild();
			if(retVal instanceof Checkbox){
				Checkbox checkbox = (Checkbox) retVal;
				if (checkAll.isChecked()){
					checkbox.setChecked(true);
				}
				else{
					checkbox.setChecked(false);
				}
			}
		}		
	}
	
	@SuppressWarnings("rawtypes")
	public void onCheck$checkAllReligion(Event e) {
		// Same toggle as for product types, applied to the religion grid's first-column
		// checkboxes.
		for(int i=0;i<grdReligion.getRows().getChildren().size();i++) {
			Row row = (Row) grdReligion.getRows().getChildren().get(i);					
			Component retVal = row.getFirstChild();
			if(retVal instanceof Checkbox){
				Checkbox checkbox = (Checkbox) retVal;
				if (checkAllReligion.isChecked()){
					checkbox.setChecked(true);
				}
				else{
					checkbox.setChecked(false);
				}
			}
		}		
	}
	
	/*****************************************************************
	 * Start Grid settings
	*****************************************************************/
	
	private void listProductType(){
		
		// The lookup engine is fetched by bean name from the application context.
		ReferenceLookupEngine engine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<ProductType> list = new ArrayList<ProductType>();
		try {
			list = engine.getProductTypes();
		} catch (DraritorException e) {
			// On a lookup failure the notify page opens with the message for the error code. The
			// method then continues, so the grid gets an empty model.
			Map<String, Object> args  = new HashMap<String, Object>();			
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));			
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winHolidaySettingsResubmit);
		}
		
		modelList = new ListModelList(list);
		gridProductType.setModel(modelList);
		gridProductType.setRowRenderer(createGridProductType());		
		
	}
	
	private void listReligion(){
		
		ReferenceLookupEngine engine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> list = new ArrayList<LookupDetail>();
		try {
			list = engine.getLookupByCategory(LookupCategory.RELIGION);			
		} catch (DraritorException e) {
			// Same failure handling as listProductType: the notify page opens and the religion
			// grid is left with an empty model.
			Map<String, Object> args  = new HashMap<String, Object>();			
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));			
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winHolidaySettingsResubmit);
		}
		
		religionModelList = new ListModelList(list);
		grdReligion.setModel(religionModelList);		
		
	}
	
	/**
	 * Each product row is built as a checkbox, then an Hbox holding a hidden id label and a code
	 * label, then a name label. getListProductType reads children at exactly these positions, so
	 * this layout and that method must change together.
	 */
	private SerializableRowRenderer createGridProductType(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 4075501832093105131L;

			@Override
			public void render(Row row, Object data)
					throws Exception {
				 renderDataRow(row, (ProductType)data);				
			}
			
			@SuppressWarnings("unchecked")
			private void renderDataRow(Row row, ProductType productType){
				Checkbox chk = new Checkbox();				
				chk.setParent(row);
							
				Hbox hbox = new Hbox();
				Label lblId = new Label();
				lblId.setValue(productType.getProductTypeId().toString());
				// The id is kept hidden so getListProductType can rebuild the product type's UUID
				// from it.
				lblId.setVisible(false);
				lblId.setParent(hbox);
				
				Label lblCode = new Label();
				lblCode.setParent(hbox);
				lblCode.setValue(productType.getProductTypeCode());				
				hbox.setParent(row);
					
				new Label(productType.getProductTypeName()).setParent(row);
				/** Update Mode : Set Data **/
				AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);				
				if (avmData != null) {
					
					Holiday holiday = (Holiday) Serialization.deserializedObject(avmData.getSerializedData());	
					List<ProductType> lstHolidayProduct = holiday.getProductTypes();
					
					for (ProductType pt : lstHolidayProduct){						
						if (productType.getProductTypeId().equals(pt.getProductTypeId())) {
							chk.setChecked(true);
						}						
					}					
					
				}
			}			
		};		
	}

	private SerializableRowRenderer createReligionRowRenderer() {

		return new SerializableRowRenderer() {			
				
			private static final long serialVersionUID = 7383653121080762056L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			private void renderDataRow(Row row, LookupDetail religion) {				
				
				// Religion pre-checks use the "holiday" argument rather than the AVMData, and that
				// argument is dereferenced, so it must be present.
				Holiday holiday = (Holiday) arg.get("holiday");
				
				Checkbox chk = new Checkbox();
				chk.setChecked(false);
				
				// When the holiday has no religion list, every religion row stays unchecked.
				if (holiday.getReligions() != null) {
					for (LookupDetail rel : holiday.getReligions()) {
						if (rel.getLookupDtlId().equals(religion.getLookupDtlId())) {
							chk.setChecked(true);
							break;
						}
					}
				}			
				
				// The checkbox is attached before the label so it is child 0, which getArgs and
				// onCheck$checkAllReligion rely on.
				chk.setParent(row);
				
				new Label(religion.getLookupValue()).setParent(row);								
			}
		};
	}

	/*****************************************************************
	 * End Grid Settings
	*****************************************************************/
	private Map<String, Object> getArgs(){
		// Builds the arguments for the confirm page. It includes the date as formatted text and as
		// a Date, the description, the error label texts, the id, the passed-through rejection
		// details and AVMData, the checked product types under "mapList", and the checked
		// religions under "religionList".
		Map<String, Object> args  = new HashMap<String, Object>();
		args.put("title", CommonFns.getLabel("lbl.holiday.title.resubmitconfirm"));
		// A new SimpleDateFormat is made on each call, using the pattern from FormatterUtil.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		args.put("holidayDate", sdf.format(dbHolidaySettingsHolidayDate.getValue()));
		args.put("holidayDateValue", dbHolidaySettingsHolidayDate.getValue());
		args.put("holidayDescription", txtHolidaySettingsDescription.getValue());						
		args.put("errHolidaySettingsHolidayDateEmpty", errHolidaySettingsHolidayDateEmpty.getValue());
		args.put("errHolidaySettingsHolidayDescriptionEmpty", errHolidaySettingsHolidayDescriptionEmpty.getValue());
		args.put("errHolidaySettingsHolidayDescriptionTextOnly", errHolidaySettingsHolidayDescriptionTextOnly.getValue());
		args.put("holidayId",holidayId.getValue());
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));		
		args.put(AVM_DATA, arg.get(AVM_DATA));	

		args.put("mapList", getListProductType());
		
		List<Row> religionRows = grdReligion.getRows().getChildren();
		List<LookupDetail> religionList = new ArrayList<LookupDetail>();
		
		// i tracks the row position to find the matching model entry. For example, with three rows
		// and only the second checked, religionModelList.get(1) is added.
		int i = 0;
		
		for (Row row : religionRows) {			
			Checkbox chk = (Checkbox)row.getChildren().get(0);
			if (chk.isChecked()) {
				LookupDetail lookupDetail = (LookupDetail) religionModelList.get(i);				
				religionList.add(lookupDetail);
			}			
			i++;
		}
		
		args.put("religionList", religionList);	

		return args;
	}
	
	/**
	 * When validation fails, nothing happens beyond the error labels. When it passes, the page
	 * always moves to the confirm step: the existing-transaction warning is only informational,
	 * and engine errors are only logged.
	 */
	public void onClick$btnSave(Event e){
		if (doValidate()){
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			// AVMData is dereferenced here, so it must be present. Only a create-holiday
			// transaction gets the existing-transaction check.
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_HOLIDAY) {
				HolidayEngine holidayEngine =(HolidayEngine)ContextHelper.getApplicationContext().getBean("holidayEngine");
				try{
					// The count is taken for the chosen date and the currently checked product
					// types. Any value above zero shows the warning.
					int count = holidayEngine.checkTransaction(dbHolidaySettingsHolidayDate.getValue(), getListProductType());
					if (count>0) {
						Messagebox.show(CommonFns.getLabel("msg.foundation.holidaysettings.transactionexist"), 
								CommonFns.getLabel("common.warning"), Messagebox.OK, Messagebox.INFORMATION);
					}				
				}catch(InterruptedException ie){
					logger.error(ie.getMessage(),ie);
				}
				catch (DraritorException je){
					logger.error(je.getMessage(),je);
				}
				
			}
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationHolidayResubmitConfirm"), getArgs(), winHolidaySettingsResubmit);
		}		
	}
	
	public void onClick$btnBack(Event e){
		// Returns to the rejected-list window held by the parent.
		backTo(parent.getWinRejectedList(), winHolidaySettingsResubmit);
	}
	  
	/** Collects the checked product types from the grid **/
	public List<ProductType> getListProductType(){
		@SuppressWarnings("rawtypes")
		List<Row> rows = gridProductType.getRows().getChildren();
		// Each ProductType is rebuilt from the row's labels, with the id parsed by UUID.fromString
		// from the hidden label. Objects made for unchecked rows are dropped. When no row is
		// checked, the list is empty.
		List<ProductType> list = new ArrayList<ProductType>();
		ProductType productType = null;		
		for (Row row : rows){
			
			productType = new ProductType();
			
			Checkbox chk = (Checkbox) row.getChildren().get(0);
			Hbox hbox = (Hbox) row.getChildren().get(1);
			Label lblId = (Label) hbox.getChildren().get(0);
			Label lblType = (Label) hbox.getChildren().get(1);
			Label lblName = (Label) row.getChildren().get(2);
			
			if(chk.isChecked()){
				productType.setProductTypeId(UUID.fromString(lblId.getValue()));
				productType.setProductTypeCode(lblType.getValue());
				productType.setProductTypeName(lblName.getValue());
				list.add(productType);	
			}			
		}
		
		return list;
	}
	
}
