/*
 * Read-only detail of one pending holiday submission, opened from the outgoing list. On compose,
 * it registers its window as the parent approval window's detail window. It then fills a product
 * type grid and a religion grid from the Holiday in arg "holiday". Back returns to the summary
 * window the parent keeps.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationHolidaySettingsOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winFoundationHolidaySettingsOutgoingDetail;
	private AbstractMainWindowApproval parent;
	
	private Grid gridProductType;
	private ListModelList modelList;
	private Grid grdReligion;
	private ListModelList religionModelList;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval)winFoundationHolidaySettingsOutgoingDetail.getParent();
		parent.setWinDetail(winFoundationHolidaySettingsOutgoingDetail);
		
		// listProductType already sets both the model and the renderer for the product type grid.
		listProductType();
		gridProductType.setRowRenderer(createGridRowRenderer());
		
		// listReligion replaces this empty model with one built from the holiday's religions.
		religionModelList = new ListModelList();
		grdReligion.setRowRenderer(createReligionRowRenderer());
		// Here the renderer is set before the model, so the first render already uses it.
		listReligion();
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSummary(), winFoundationHolidaySettingsOutgoingDetail);
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -102220355023445791L;

			public void render(Row row, Object data) throws Exception {
				ProductType product = (ProductType) data;	
				renderDataRow(row, product);
			}

			// Two label columns: code, then name.
			private void renderDataRow(Row row, ProductType productType) {									
				new Label(productType.getProductTypeCode()).setParent(row);;
				new Label(productType.getProductTypeName()).setParent(row);
				
			}
		};
	}
	
	private SerializableRowRenderer createReligionRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 5365349202607229555L;

			public void render(Row row, Object data) throws Exception {
				LookupDetail lookupDetail = (LookupDetail) data;
				renderDataRow(row, lookupDetail);
			}

			private void renderDataRow(Row row, LookupDetail religion) {									
				// One label column with the lookup value.
				new Label(religion.getLookupValue()).setParent(row);;
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	private void listProductType(){
		// "holiday" must be present. The outgoing list's getArgs adds it only when the payload
		// deserializes to a non-null Holiday.
		Holiday holiday = (Holiday) arg.get("holiday");
		List<ProductType> list=holiday.getProductTypes();
		modelList = new ListModelList(list);
		gridProductType.setModel(modelList);
		gridProductType.setRowRenderer(createGridRowRenderer());
	}
	
	private void listReligion(){
		Holiday holiday = (Holiday) arg.get("holiday");
		// The holiday's religions fill the model that grdReligion renders with the religion
		// renderer set at compose.
		List<LookupDetail> list=holiday.getReligions();
		religionModelList = new ListModelList(list);
		grdReligion.setModel(religionModelList);
	}
}
