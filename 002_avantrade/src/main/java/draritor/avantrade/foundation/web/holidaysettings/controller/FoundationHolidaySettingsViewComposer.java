/*
 * Shows a read-only detail page for one holiday: it loads the holiday whose id came in the
 * holidayId argument and fills two grids, one with the holiday's product types as code and name
 * and one with its religions. If the load fails, a notification page opens. When no holiday is
 * loaded, both grids get empty lists. The OK button goes back to the search window registered on
 * the parent search main window.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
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

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationHolidaySettingsViewComposer extends CommonComposer {
	private static final long serialVersionUID = -948753666798184122L;
	private Window winFoundationHolidaySettingsView;
	private AbstractMainWindowSearch parent;
	private Grid gridProductType;
	private ListModelList modelList;
	private Grid grdReligion;
	private ListModelList religionModelList;

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The parent must be the holiday search main window; the search window it holds is where
		// the OK button returns.
		parent = (MainWinFoundationHolidaySettingsSearch) winFoundationHolidaySettingsView.getParent();
		init();
	}

	public void onClick$btnOk(Event e) {
		backTo(parent.getWinSearch(), winFoundationHolidaySettingsView);
	}
	
	private SerializableRowRenderer createGridRowRenderer() 
	{
		return new SerializableRowRenderer() 
		{
			private static final long serialVersionUID = -6830582278022136862L;
			
			@Override
			public void render(Row row, Object data) throws Exception 
			{
				renderDataRow(row, (ProductType) data);
			}
			
			private void renderDataRow(Row row, ProductType productType)
			{
				new Label(productType.getProductTypeCode()).setParent(row);
				new Label(productType.getProductTypeName()).setParent(row);
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	private void init()
	{
		HolidayEngine holidayEngine = (HolidayEngine) ContextHelper.getApplicationContext().getBean("holidayEngine");
		Holiday holiday = null;
		try
		{
			// The argument's text form is parsed as a UUID before the holiday is loaded.
			holiday = holidayEngine.loadHolidayDetail(UUID.fromString(arg.get("holidayId").toString()));
		} catch (DraritorException e)
		{
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationHolidaySettingsView);
		}
		
		// Empty lists are the fallback, so both grids still get a model when nothing was loaded.
		List<ProductType> list = new ArrayList<ProductType>();
		List<LookupDetail> religionList = new ArrayList<LookupDetail>();
		if (holiday != null) 
		{
			list = holiday.getProductTypes();
			religionList = holiday.getReligions();
		}
		// Each grid gets its model and its own renderer: the product-type renderer writes the code
		// then the name, and the religion renderer writes only the lookup value.
		modelList = new ListModelList(list);
		gridProductType.setModel(modelList);
		gridProductType.setRowRenderer(createGridRowRenderer());
		
		religionModelList = new ListModelList(religionList);
		grdReligion.setModel(religionModelList);
		grdReligion.setRowRenderer(createReligionRowRenderer());
	}

	private SerializableRowRenderer createReligionRowRenderer() 
	{
		return new SerializableRowRenderer() 
		{
			private static final long serialVersionUID = -5110575444017485687L;
			
			@Override
			public void render(Row row, Object data) throws Exception 
			{
				renderDataRow(row, (LookupDetail) data);
			}
			
			private void renderDataRow(Row row, LookupDetail religion)
			{
				new Label(religion.getLookupValue()).setParent(row);
			}
		};
	}
	
}
