/*
 * Backs the confirm step of creating a holiday: it shows the product types and religions picked on
 * the create screen, and on confirm it builds a new Holiday from those values and submits it.
 * doAfterCompose must run first, because it takes the parent create window and fills both grids
 * from the same `arg` map that getHolidayObject later reads. On success the user is sent to the
 * shared notification page; on failure an error label is shown and scrolled into view.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationHolidaySettingsCreateConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = -4474595191182254004L;
	private Window winFoundationHolidaySettingsConfirm;
	/**
	 * Set in doAfterCompose from this window's parent, which must be an AbstractMainWindowCreate
	 * or the cast fails; the Back, Confirm and notification steps all go through it.
	 */
	private AbstractMainWindowCreate parent;
	private final static String FOUNDATION="foundation";
	private Grid gridProductType;
	private ListModelList modelList;
	private Grid grdReligion;
	private ListModelList religionModelList;
	private Label errCommonError;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowCreate) winFoundationHolidaySettingsConfirm.getParent();
    	// Registers this window with the parent as its confirm window before the grids are built.
    	parent.setWinConfirm(winFoundationHolidaySettingsConfirm);
    	
		init();
    }
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinCreate(), winFoundationHolidaySettingsConfirm);
	}
	/**
	 * Builds a new record from the create screen's values rather than loading one, so each confirm
	 * gets a fresh random id, and the delete status is set to the No code.
	 */
	private Holiday getHolidayObject() throws DraritorException {
		
		Holiday holiday = new Holiday();
		Calendar cal=Calendar.getInstance();
		// `holidayDateValue` must hold a Date. The time part is dropped first so that the stored
		// date and the year taken from it refer to the same day.
		Date d=DateUtil.getDateOnly((Date)arg.get("holidayDateValue"));//Must be -date only-
		cal.setTime(d);
		
		holiday.setHolidayId(UUID.randomUUID());
		// The year comes from the calendar set to that date; a four-digit year fits in a short,
		// whose maximum is 32767.
		holiday.setYearValue((short)cal.get(cal.YEAR));
		holiday.setHolidayDate(d);
	
		holiday.setHolidayDescription(arg.get("holidayDescription").toString());
		holiday.setDeleteStatus(BooleanStatus.No.getCode());
		// Unlike init, this loop does not check for null, so a missing `mapList` throws
		// NullPointerException here. The loop copies the elements into a new list.
		List<ProductType> mapList = (List<ProductType>) arg.get("mapList");
		List<ProductType> productTypeList = new ArrayList<ProductType>();
		
		for (ProductType productType :mapList) {
			productTypeList.add(productType);
		}
		holiday.setProductTypes(productTypeList);
		
		// The religion list from `arg` is attached as is, with no copy made.
		holiday.setReligions((List<LookupDetail>) arg.get("religionList"));
		return holiday;
	}
	public ReturnCode doInsert() throws DraritorException {
		HolidayEngine holidayEngine = (HolidayEngine) ContextHelper.getApplicationContext()
	    		.getBean("holidayEngine");
		Holiday holiday = getHolidayObject();
		// The new holiday goes in both the second and third positions and the fourth is null; the
		// delete screen instead passes null third and the holiday fourth.
		return holidayEngine.submitHoliday(TransactionType.CREATE_HOLIDAY, holiday,holiday,null);
	}
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);
		Map<String, Object> args=new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.holidaysettings.addconfirmtitle"));
		try {
			
			ReturnCode result =doInsert();
			// An error result keeps the user on this page with the result's message; only a
			// successful result moves on to the notification page.
			if(result.isError()){
				
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.holidaysettings.failedcreateholiday", new Object[]{MessageHelper.getMessage(result)}));
			}else {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceBundle.getBundle(FOUNDATION).getString("zul.notify"), args, winFoundationHolidaySettingsConfirm);			
			}
		} catch (DraritorException e1) {
			
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// A DraritorException is reported through its code, with "Holiday" and the entered
			// description as message arguments.
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.holidaysettings.failedcreateholiday", new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[]{"Holiday", arg.get("holidayDescription")})}));
		}
	}
	/**
	 * Each product type row gets two cells, code then name, with no checkbox, because this page
	 * only displays the choice.
	 */
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -448017271476071823L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductType)data);
			}
			private void renderDataRow(Row row, ProductType productType){
				new Label(productType.getProductTypeCode()).setParent(row);
				new Label(productType.getProductTypeName()).setParent(row);
			}
		};
	}
	private void init(){
		// Tolerates a missing `mapList` by showing an empty product grid. The religion list is
		// handed straight to the model.
		List mapList = (List) arg.get("mapList");
		List<ProductType> list = new ArrayList<ProductType>();
		ProductType pt = null;
		if(mapList!=null){
			for (int i = 0; i < mapList.size(); i++) {
				pt =(ProductType) mapList.get(i);
				list.add(pt);
			}
		}
		modelList = new ListModelList(list);
		gridProductType.setModel(modelList);
		gridProductType.setRowRenderer(createGridRowRenderer());
		
		//============================religion grid
		religionModelList = new ListModelList((List<LookupDetail>) arg.get("religionList"));
		grdReligion.setModel(religionModelList);
		grdReligion.setRowRenderer(createReligionRowRenderer());
	}
	private SerializableRowRenderer createReligionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6820851944257124084L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row,(LookupDetail)data);
			}
			private void renderDataRow(Row row, LookupDetail religion){
				new Label (religion.getLookupValue()).setParent(row);
			}
		};
	}

}
