/*
 * Shows a read-only summary of the edited holiday and sends the resubmission. On compose it
 * registers with the parent rejected window as the confirm window and renders the "mapList"
 * product types and the "religionList" religions as label rows. Confirm clones the holiday
 * deserialized from the AVMData, overlays the edited date, description, product types, religions
 * and a not-deleted status, then passes it with the AVMData to HolidayEngine.resubmitHoliday.
 * Success opens the notify page; failure shows an error label. Back returns to the edit window
 * registered by the resubmit composer.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.HolidayEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationHolidaySettingsResubmitConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -2040071108935941891L;

	private Window winHolidaySettingsResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Holiday";
	
	/*Grid Product Type List*/
	private Grid gridProductType;
	private ListModelList modelList;
	
	/*Grid Religion List*/
	private Grid grdReligion;
	private ListModelList religionModelList;
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winHolidaySettingsResubmitConfirm.getParent();
		parent.setWinConfirm(winHolidaySettingsResubmitConfirm);
		init();
	}

	private void init() {
		 
		// A null "mapList" gives an empty product grid. Otherwise its items are copied one by one
		// into a new list.
		List mapList = (List)arg.get("mapList");
		List<ProductType> list = new ArrayList<ProductType>();
		ProductType productType = null;
		if (mapList!=null) {
			for ( int i = 0; i < mapList.size(); i++ ) {			
				productType = (ProductType)mapList.get(i);
				list.add(productType);
			}
		}		
		
		modelList = new ListModelList(list);		 
		
		gridProductType.setModel(modelList);
		gridProductType.setRowRenderer(createGridRowRenderer());			
		
		/* Set Religion */
		
		religionModelList = new ListModelList((List<LookupDetail>) arg.get("religionList"));
		grdReligion.setModel(religionModelList);
		grdReligion.setRowRenderer(createReligionRowRenderer());
	}

	/**
	 * Product rows show only the code and the name, with no checkbox, because the selection was
	 * made on the previous page.
	 */
	private SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {			
			private static final long serialVersionUID = -8114410604483320505L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductType)data);
			}

			private void renderDataRow(Row row, ProductType productType){

				new Label(productType.getProductTypeCode()).setParent(row);
				new Label(productType.getProductTypeName()).setParent(row);
			}
		};
	}

	private SerializableRowRenderer createReligionRowRenderer() {

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1317331028861215568L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			private void renderDataRow(Row row, LookupDetail religion) {
				new Label(religion.getLookupValue()).setParent(row);
			}
		};
	}
	
	/**
	 * Returns a map whose only key is "newObject" when AVMData is present. It returns null when
	 * AVMData is absent.
	 */
	private Map<String, Object> getHolidayObject() {
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		
		if (AVMData != null) {

			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			
			Holiday currentHoliday = (Holiday) serializedObject;
			// Cloning leaves the deserialized original unchanged. Fields that are not overwritten
			// below are carried over from it.
			Holiday newHoliday = (Holiday) Cloner.clone(currentHoliday);
			// The passed Date is reduced with DateUtil.getDateOnly before it is stored.
			newHoliday.setHolidayDate(DateUtil.getDateOnly((Date)arg.get("holidayDateValue")));
			// toString is called on the description, so the "holidayDescription" argument must be
			// present.
			newHoliday.setHolidayDescription(arg.get("holidayDescription").toString());
			
			List<ProductType> productTypes = (List<ProductType>)arg.get("mapList");
			newHoliday.setProductTypes(productTypes);
			
			newHoliday.setReligions((List<LookupDetail>)arg.get("religionList"));
			// A resubmitted holiday is stored with the BooleanStatus.No code as its delete status.
			newHoliday.setDeleteStatus(BooleanStatus.No.getCode());
			Map<String, Object> holidayObjects = new HashMap<String, Object>();

			holidayObjects.put("newObject", newHoliday);
			return holidayObjects;
		}

		return null;
	}
	
	/**
	 * Sends both the original AVMData and the rebuilt holiday to the engine. Any DraritorException
	 * propagates to onClick$btnConfirm, which reports it.
	 */
	public ReturnCode doResubmit() throws DraritorException {
		HolidayEngine engine = (HolidayEngine) ContextHelper.getApplicationContext().getBean("holidayEngine");		

		Map<String, Object> holidayObjects = getHolidayObject();

		Holiday newHoliday = (Holiday) holidayObjects.get("newObject");

		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		return engine.resubmitHoliday(avmData, newHoliday);
	}
	
	public void onClick$btnConfirm(Event e) {
		// Clears any error left by an earlier attempt before trying again.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The parent's create page is passed to the notify page under "zul".
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.holiday.resubmitnotify"));
		try {
			ReturnCode result = doResubmit();

			// A returned error code and a thrown DraritorException both end in the same visible,
			// scrolled-to error label. Only success navigates to the notify page.
			if (!result.isError()) {
				// The success text is filled with the module name "Holiday" and the entered
				// description.
				args.put("Notification",
						CommonFns.getLabel("msg.common.resubmitsuccess",
										new Object[]{MODULE_NAME, arg.get("holidayDescription")}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winHolidaySettingsResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns
						.getLabel("msg.common.resubmitfailed",
								new Object[] { MessageHelper.getMessage(result) }));
			}

		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns
					.getLabel("msg.common.resubmitfailed",
							new Object[] { MessageHelper.getMessage(e1.getCode()) }));
		}
	}
	public void onClick$btnBack(Event e){
		// Returns to the edit window that the resubmit composer registered with the parent.
		backTo(parent.getWinResubmit(), winHolidaySettingsResubmitConfirm);
	}
}
