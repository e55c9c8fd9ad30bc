/*
 * Shows a confirmation window for an edited holiday and submits the edit as an update. On compose,
 * it registers its window with the parent search window and fills two read-only grids from the
 * passed args: product types from "mapList" and religions from "religionList". Confirm rebuilds
 * the Holiday from the args, loads the stored version by id, and hands both to the holiday engine.
 * Success moves to the notification page, and failure keeps the user here with an error label.
 * Back returns to the edit window the parent keeps.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.HolidayEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationHolidaySettingsEditConfirmComposer extends CommonComposer{

	private static final long serialVersionUID = -3071524948207678109L;

	private Window winFoundationHolidaySettingsConfirm;
	private AbstractMainWindowSearch parent;
	
	private Grid gridProductType;
	
	private ListModelList modelList;
	
	private Grid grdReligion;
	private ListModelList religionModelList;
	
	private Label errCommonError;
	
	private static final Logger log = LogManager.getLogger(FoundationHolidaySettingsEditConfirmComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must really be a MainWinFoundationHolidaySettingsSearch or this cast throws
		// ClassCastException. Registering the window lets the parent bring the user back to this
		// confirm step later.
		parent = (MainWinFoundationHolidaySettingsSearch) winFoundationHolidaySettingsConfirm.getParent();
		parent.setWinConfirm(winFoundationHolidaySettingsConfirm);
		
		// init reads the wired grids and the args, so it runs after super.doAfterCompose.
		init();
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinEdit(), winFoundationHolidaySettingsConfirm);
	}
	
	/**
	 * Changes the Holiday passed in arg "holiday" in place and returns that same object. The args
	 * must hold holidayDate, holidayDescription and mapList, because toString and the loop below
	 * need them non-null. A date string that does not match FormatterUtil's date pattern becomes a
	 * DraritorException carrying ERROR_MANAGER's code.
	 */
	private Holiday getHolidayObject() throws DraritorException{
		Holiday holiday = (Holiday) arg.get("holiday");
		Calendar cal = Calendar.getInstance();
		//Fill with new values
		DateFormat df = new SimpleDateFormat(FormatterUtil.getDateFormat());
		try{
			Date d = df.parse(arg.get("holidayDate").toString());
			cal.setTime(d);
		}catch(ParseException e){
			log.info(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		
		// The year comes from the same parsed calendar as the date, so a date parsed in year N
		// always gets yearValue N and the two fields cannot disagree.
		holiday.setYearValue((short)cal.get(Calendar.YEAR));
		holiday.setHolidayDate(DateUtil.getDateOnly(cal.getTime()));
		holiday.setHolidayDescription(arg.get("holidayDescription").toString());
		// An edited holiday is always saved as not deleted, whatever status it arrived with.
		holiday.setDeleteStatus(BooleanStatus.No.getCode());
		
		//Build the holiday's product type list
		@SuppressWarnings("unchecked")
		List<ProductType> mapList = (List<ProductType>)arg.get("mapList");
		// The holiday gets its own new list holding the same ProductType objects, not the list
		// object from the args.
		List<ProductType> productTypeList = new ArrayList<ProductType>();
		for(ProductType productType : mapList){
			productTypeList.add(productType);
		}
		holiday.setProductTypes(productTypeList);
		// Unlike product types, the religion list from the args is set as it is, with no new list.
		holiday.setReligions((List<LookupDetail>) arg.get("religionList"));
		
		return holiday;
	}
	
	private ReturnCode doUpdate() throws DraritorException{
		
		// The engine is looked up by bean name on each confirm rather than kept in a field.
		HolidayEngine holidayEngine = (HolidayEngine)ContextHelper.getApplicationContext().getBean("holidayEngine");
		Holiday holiday = getHolidayObject(); 
		
		// The stored version is loaded by the edited holiday's id before submitting, so the engine
		// receives both the new state and the previous one.
		Holiday prevHoliday = holidayEngine.loadHolidayDetail(holiday.getHolidayId());
		return holidayEngine.submitHoliday(TransactionType.UPDATE_HOLIDAY, holiday, holiday, prevHoliday);
	}
	
	/**
	 * On success, opens the notification page with the create page as the way back. On an error
	 * code or a DraritorException, shows the message on this window and stays here.
	 */
	public void onClick$btnConfirm(Event e){
		// Hides any error left from an earlier failed attempt before trying again.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.holidaysettings.editconfirmtitle"));
		
		try{
			ReturnCode result = doUpdate();
			// Only a non-error ReturnCode leaves this window; its message becomes the notification
			// text.
			if(!result.isError()){
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationHolidaySettingsConfirm);
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.holidaysettings.failededitholiday", new Object[]{MessageHelper.getMessage(result)}));
			}
		}catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// A thrown DraritorException is turned into a message from its code, with "Holiday"
			// and the entered description as message arguments. The user stays on this window.
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.holidaysettings.failededitholiday", new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[]{"Holiday", arg.get("holidayDescription")}) }));
		}
	}
	
	/**
	 * Each product type row gets two label columns: code, then name.
	 */
	private SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -7709785280610415969L;

			public void render(Row row, Object data) throws Exception {
				ProductType mainAccount = (ProductType) data;	
				renderDataRow(row, mainAccount);
			}

			private void renderDataRow(Row row, ProductType productType) {									
				new Label(productType.getProductTypeCode()).setParent(row);
				new Label(productType.getProductTypeName()).setParent(row);
				
			}
		};
	}
	
	private void init() {
		// A missing mapList gives an empty product type grid. Each item is cast to ProductType, so
		// any other type fails here.
		List<?> mapList = (List<?>)arg.get("mapList");
		List<ProductType> list = new ArrayList<ProductType>();
		ProductType productType = null;
		
		if(mapList != null){
			for(int i=0;i<mapList.size();i++){
				productType = (ProductType)mapList.get(i);
				list.add(productType);
			}
		}
		
		modelList = new ListModelList(list);
		gridProductType.setModel(modelList);
		gridProductType.setRowRenderer(createGridRowRenderer());

		// grid religion
		religionModelList = new ListModelList((List<LookupDetail>) arg.get("religionList"));
		grdReligion.setModel(religionModelList);
		grdReligion.setRowRenderer(createReligionRowRenderer());
	}
	
	/**
	 * Each religion row gets one label column with the lookup value.
	 */
	private SerializableRowRenderer createReligionRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 6025403085762886508L;

			public void render(Row row, Object data) throws Exception {
				LookupDetail lookupDetail = (LookupDetail) data;	
				renderDataRow(row, lookupDetail);
			}
	
			private void renderDataRow(Row row, LookupDetail religion) {									
				new Label(religion.getLookupValue()).setParent(row);;
			}
		};
	}
}
