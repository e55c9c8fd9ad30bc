/*
 * Backs the confirm step of deleting a holiday. The holiday from the search screen is marked
 * deleted and submitted, and its product types and religions are shown, reloaded from the engine
 * by id. doAfterCompose links this window to the search parent and builds the grids before any
 * button is used. On success the user moves to the notification page; on failure an error label is
 * shown and scrolled into view.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.HolidayEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationHolidaySettingsDeleteComposer extends CommonComposer {
	private static final long serialVersionUID = 5431911275303356837L;
	private Window winFoundationHolidaySettingsConfirm;
	private AbstractMainWindowSearch parent;
	private Grid gridProductType;
	private ListModelList modelList;
	private Grid grdReligion;
	private ListModelList religionModelList;
	private Label errCommonError;
	private final static Logger logger = LogManager.getLogger(FoundationHolidaySettingsDeleteComposer.class);
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The parent must be a MainWinFoundationHolidaySettingsSearch; it is kept through the more
		// general search-window type, which is enough for the navigation calls below.
		parent = (MainWinFoundationHolidaySettingsSearch) winFoundationHolidaySettingsConfirm.getParent();
    	parent.setWinConfirm(winFoundationHolidaySettingsConfirm);
    	
		init();
    }
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winFoundationHolidaySettingsConfirm);
	}
	/**
	 * Works on the Holiday object held in `arg` itself, not a copy. Its delete status therefore
	 * stays at the Yes code even if the submit below fails.
	 */
	private Holiday getHolidayObject() throws DraritorException {
		Holiday holiday = (Holiday) arg.get("holiday");
		
		holiday.setDeleteStatus(BooleanStatus.Yes.getCode());
		
		return holiday;
	}
	private ReturnCode doDelete() throws DraritorException {
		HolidayEngine holidayEngine = (HolidayEngine) ContextHelper.getApplicationContext()
	    		.getBean("holidayEngine");
		Holiday holiday = getHolidayObject();
		
		// The holiday goes in the second and fourth positions with null third, the mirror of the
		// create screen's call.
		return holidayEngine.submitHoliday(TransactionType.DELETE_HOLIDAY, holiday,null,holiday);
	}
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);
		Map<String, Object> args=new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.holiday.deletenotify"));
		try {
			
			ReturnCode result =doDelete();
			// A null result would throw NullPointerException here, before either branch runs.
			logger.debug("result delete : "+result.toString());
			
			if(!result.isError()){
				args.put("Notification", MessageHelper.getMessage(result));
				// The notification page path is read through ResourceHelper here, while the create
				// confirm screen reads the same key straight from the `foundation` bundle.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationHolidaySettingsConfirm);
				
			}else {
				
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.holidaysettings.faileddeleteholiday", new Object[]{MessageHelper.getMessage(result)}));
				logger.debug("result failed "+result.toString());
			}
		} catch (DraritorException e1) {
			
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The description in this message comes from `arg` key `holidayDescription`; the
			// holiday that was actually submitted is read from key `holiday`.
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.holidaysettings.faileddeleteholiday", new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[]{"Holiday", arg.get("holidayDescription")})}));
		}
	}
	public void onClick$btnCancel(Event e) {
		backTo(parent.getWinConfirm(), winFoundationHolidaySettingsConfirm);
	}
	/**
	 * Both renderers only display data: product types as code and name labels, religions as one
	 * label each.
	 */
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4615801851992263878L;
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
		// The grids show a freshly loaded copy fetched by `holidayId`. The record that is deleted
		// is still the `holiday` object passed in `arg`.
		HolidayEngine holidayEngine = (HolidayEngine) ContextHelper.getApplicationContext()
	    		.getBean("holidayEngine");
		Holiday holiday=null;
		try {
			// holidayId must parse as a UUID; IllegalArgumentException is not caught here. On
			// DraritorException the notice is shown, but both grids are still built, empty.
			holiday = holidayEngine.loadHolidayDetail(UUID.fromString(arg.get("holidayId").toString()));
		} catch (DraritorException e) {
			Map<String, Object> args=new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationHolidaySettingsConfirm);
		}
		List<ProductType> list = new ArrayList<>();
		List<LookupDetail> list2 = new ArrayList<>();
		// With no loaded holiday both lists stay empty. Otherwise the engine's lists are used as
		// they are, so a null list from it reaches the models.
		if (holiday!=null) {
			list = holiday.getProductTypes();
			list2 = holiday.getReligions();
		}
		
		modelList = new ListModelList(list);
		gridProductType.setModel(modelList);
		gridProductType.setRowRenderer(createGridRowRenderer());
		
		religionModelList = new ListModelList(list2);
		grdReligion.setModel(religionModelList);
		grdReligion.setRowRenderer(createReligionRowRenderer());
	}
	private SerializableRowRenderer createReligionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 715640538448708625L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row,(LookupDetail)data);
			}
			private void renderDataRow(Row row, LookupDetail religion){
				new Label (religion.getLookupValue()).setParent(row);
			}
		};
	}

}
