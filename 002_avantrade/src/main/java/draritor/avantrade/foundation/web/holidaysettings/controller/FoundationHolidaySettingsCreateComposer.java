/*
 * Collects a new holiday's date, description, product types and religions, and forwards them to a
 * confirmation page. doAfterCompose loads every product type and religion lookup into two grids
 * whose rows start with a checkbox that is ticked by default. On save, doValidate checks the
 * inputs. The holiday engine then counts existing transactions for the date and the chosen product
 * types and shows a warning if there are any, and the page moves to the confirm page either way.
 * getArg and getListProductType read the selection back from the rendered rows, so they depend on
 * the row layout that the two renderers build.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.HolidayEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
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

public class FoundationHolidaySettingsCreateComposer extends CommonComposer {

	private static final long serialVersionUID = 3094743928487190549L;

	private Window winFoundationHolidaySettingsCreate;
	/**
	 * Owning create window: it supplies the composer that getArg hands to the confirm page.
	 */
	private AbstractMainWindowCreate parent;
	/**
	 * Resource bundle name holding the confirm page's zul path.
	 */
	private static final String FOUNDATION = "foundation";
	
	private DateboxRefined dbHolidaySettingsHolidayDate;
	private Textbox txtHolidaySettingsDescription;
	
	private Label errHolidaySettingsHolidayDateEmpty;
	private Label errHolidaySettingsHolidayDateInvalid;
	private Label errHolidaySettingsHolidayDescriptionEmpty;
	private Label errHolidaySettingsHolidayDescriptionTextOnly;
	private Label errHolidayApllytoEmpty;
	
	/**
	 * Master checkboxes that tick or untick every row of the product type grid and the religion
	 * grid.
	 */
	private Checkbox checkAll;
	private Checkbox checkAllReligion;
	
	
	private Grid gridProductType;
	private ListModelList modelList;
	
	private Grid grdReligion;
	private ListModelList religionModelList;
	
	private Logger logger = LogManager.getLogger(FoundationHolidaySettingsCreateComposer.class);

	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyDatebox(dbHolidaySettingsHolidayDate,
				errHolidaySettingsHolidayDateEmpty)) {
			flag = false;
		} else if(dbHolidaySettingsHolidayDate.getValue().compareTo(DateUtil.getDateOnly(new Date())) < 0){
			errHolidaySettingsHolidayDateInvalid.setVisible(true);
			flag = false;
		} else {
			errHolidaySettingsHolidayDateInvalid.setVisible(false);
		}

		if(ComponentValidation.isEmptyTextbox(txtHolidaySettingsDescription, errHolidaySettingsHolidayDescriptionEmpty)){
			flag = false;
		}

		// At least one product type row must be ticked. Religions are not checked here, so an
		// empty religion selection passes.
		if(getListProductType().size() < 1){
			errHolidayApllytoEmpty.setVisible(true);
			flag = false; 
		} else {
			errHolidayApllytoEmpty.setVisible(false);
		}

		return flag;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowCreate) winFoundationHolidaySettingsCreate
				.getParent();
		parent.setWinCreate(winFoundationHolidaySettingsCreate);

		// The product grid gets its model first and then its renderer. The religion model starts
		// empty and is replaced by listReligion once the renderer is in place.
		listProductType();
		gridProductType.setRowRenderer(createGridProductType());
		religionModelList=new ListModelList();
		grdReligion.setRowRenderer(createReligionRowRenderer());
		listReligion();
	}

	private Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();
		
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		args.put("holidayDate", sdf.format(dbHolidaySettingsHolidayDate.getValue()));
		// holidayDateValue carries the time-stripped Date, while holidayDate is the formatted
		// display string.
		args.put("holidayDateValue", DateUtil.getDateOnly(dbHolidaySettingsHolidayDate.getValue()));
		args.put("holidayDescription", txtHolidaySettingsDescription.getValue());

		// The texts of the error labels are forwarded, not their visibility.
		args.put("errHolidaySettingsHolidayDateEmpty", errHolidaySettingsHolidayDateEmpty.getValue());
		args.put("errHolidaySettingsHolidayDescriptionEmpty", errHolidaySettingsHolidayDescriptionEmpty.getValue());
		args.put("errHolidaySettingsHolidayDescriptionTextOnly", errHolidaySettingsHolidayDescriptionTextOnly.getValue());
		args.put(
				"title",
				CommonFns.getLabel("lbl.foundation.holidaysettings.addconfirmtitle"));
		args.put("composer", parent.getConfirmComposer());
		args.put("mapList", getListProductType());
		
		// The row index i must line up with the model index. Rows are rendered from
		// religionModelList in model order, so ticking rows 0 and 2 selects model elements 0 and
		// 2.
		List<Row> religionRows = grdReligion.getRows().getChildren();
		List<LookupDetail> religionList = new ArrayList<LookupDetail>();
		
		int i=0;
		for(Row row: religionRows){
			// Child 0 of each religion row is the checkbox added by createReligionRowRenderer.
			Checkbox chk = (Checkbox) row.getChildren().get(0);
			if(chk.isChecked()){
				religionList.add((LookupDetail) religionModelList.get(i));
			}
			i++;
		}
		args.put("religionList", religionList);

		return args;
	}

	//checkbox apply to all
	public void onCheck$checkAll(Event e){
		// Copies the master's state to every row's leading checkbox; a row whose first child is
		// not a Checkbox is skipped.
		for(int i = 0; i < gridProductType.getRows().getChildren().size(); i++ ){
			Row row = (Row) gridProductType.getRows().getChildren().get(i);
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				Checkbox checkbox = (Checkbox) child;
				if(checkAll.isChecked()){
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Same as onCheck$checkAll, applied to the religion grid and its master checkbox.
	 */
	public void onCheck$checkAllReligion(Event e){
		for(int i = 0; i < grdReligion.getRows().getChildren().size(); i++ ){
			Row row = (Row) grdReligion.getRows().getChildren().get(i);
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				Checkbox checkbox = (Checkbox) child;
				if(checkAllReligion.isChecked()){
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}
	}
	public void onClick$btnSave(Event e) {
		if (doValidate())
		{
			HolidayEngine holidayEngine = (HolidayEngine) ContextHelper.getApplicationContext().getBean("holidayEngine");
			try{
				// The count check only warns. Whether it returns zero, a positive count or throws,
				// execution still reaches the navigation below.
				if(holidayEngine.checkTransaction(dbHolidaySettingsHolidayDate.getValue(), getListProductType()) > 0) {
					Messagebox.show(CommonFns.getLabel("msg.foundation.holidaysettings.transactionexist"), CommonFns.getLabel("common.warning"), Messagebox.OK, Messagebox.INFORMATION);
				}
			}
			catch(InterruptedException ie){
				
				// Messagebox.show declares InterruptedException. Both exceptions are only logged;
				// the user sees nothing.
				logger.error(ie.getMessage(), ie);
			}
			catch(DraritorException je){
				
				logger.error(je.getMessage(), je);
			}
			// The confirm page's path comes from the FOUNDATION bundle, and the arguments are
			// rebuilt from the current rows by getArg.
			navigateTo(
					ResourceBundle.getBundle(FOUNDATION).getString(
							"zul.foundationHolidaySettingsConfirm"),
					getArg(), winFoundationHolidaySettingsCreate);
		}
	}
	
	private SerializableRowRenderer createGridProductType(){
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = 3665415761091915712L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductType) data);
			}
			
			private void renderDataRow(Row row, ProductType productType){
				
				// The checkbox must be child 0, the Hbox child 1 and the name label child 2,
				// because getListProductType reads them by those positions.
				Checkbox chk = new Checkbox();
				chk.setChecked(true);
				chk.setParent(row);
				
				Hbox hbox = new Hbox();
				Label lblId = new Label();
				// The id is stored as hidden text so that getListProductType can rebuild it with
				// UUID.fromString, which means its toString must give UUID text.
				lblId.setValue(productType.getProductTypeId().toString());
				lblId.setVisible(false);
				lblId.setParent(hbox);
					
				Label lblCode = new Label();
				lblCode.setParent(hbox);
				lblCode.setValue(productType.getProductTypeCode());
				
				hbox.setParent(row);
				
				new Label(productType.getProductTypeName()).setParent(row);
			}
		};
	}
	
	private SerializableRowRenderer createReligionRowRenderer(){
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = -1638092384456047690L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}
			
			private void renderDataRow(Row row, LookupDetail religion){
				
				Checkbox chk = new Checkbox();
				// Ticked by default, so every religion counts as selected until the user unticks
				// it.
				chk.setChecked(true);
				chk.setParent(row);
				
				new Label(religion.getLookupValue()).setParent(row);
				
			}
		};
	}
	
	private void listProductType(){
		ReferenceLookupEngine engine=(ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	
		List<ProductType>list=new ArrayList<ProductType>();
		try {
			list=engine.getProductTypes();
		} catch (DraritorException e) {
			Map<String,Object>args=new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put(
					"Notification",
					MessageHelper.getMessage(e.getCode(),
							new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winFoundationHolidaySettingsCreate);
		}
		modelList=new ListModelList(list);
		gridProductType.setModel(modelList);
	}
	
	private void listReligion(){
		ReferenceLookupEngine engine=(ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	
		List<LookupDetail>list=new ArrayList<LookupDetail>();
		try {
			list=engine.getLookupByCategory(LookupCategory.RELIGION);
		} catch (DraritorException e) {
			Map<String,Object>args=new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put(
					"Notification",
					MessageHelper.getMessage(e.getCode(),
							new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winFoundationHolidaySettingsCreate);
		}
		religionModelList=new ListModelList(list);
		grdReligion.setModel(religionModelList);
	}
	
	/**
	 * Rebuilds ProductType objects from the row labels, not from the model, filling only id, code
	 * and name. Only ticked rows are included, in display order.
	 */
	private List<ProductType> getListProductType(){
		List<Row> rows = gridProductType.getRows().getChildren();

		List<ProductType> list = new ArrayList<ProductType>();
		ProductType productType = null;

		for (Row row : rows) {
			productType = new ProductType();

			Checkbox chk = (Checkbox) row.getChildren().get(0);
			Hbox hbox = (Hbox) row.getChildren().get(1);
			
			Label lblId = (Label) hbox.getChildren().get(0);
			Label lblType = (Label) hbox.getChildren().get(1);
			Label lblName = (Label) row.getChildren().get(2);
			
			if (chk.isChecked()) {
				productType.setProductTypeId(UUID.fromString(lblId.getValue()));
				productType.setProductTypeCode(lblType.getValue());
				productType.setProductTypeName(lblName.getValue());
				

				list.add(productType);

			}
		}
		
		return list;
	}
	
	
}
