package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.ut.model.constant.CoolingOfPriceType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.SerializationUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

public class UTProductResubmitComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface,
		UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, 
		UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface,
		UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface,
		UTBranchQuotaEditCallerInterface, UTProductEditCashAccountInterface, UTProductAddCashAccountInterface{

	/** variable window */
	private Window winUTProductResubmit;
	private AbstractMainWindowRejected parent;
	
	/**
	 * Row counters shared by the grid renderers. Their values only make sense between a reset and
	 * the rendering that follows it.
	 */
	private int indexAreaQuota;
	private int indexBranchQuota;
	
	/**Cooling Off Variable*/
	private Decimalbox dcbCoolingOffPeriod;
	private Radiogroup rgrCoolingOffPrice;
	private Radiogroup rgrRefundSubsFee;
	private Radiogroup rgrRefundTaxFee;
	private Radiogroup rgrAllowMinimumSwitchingin;
	
	private Div divQuotaManagement;
	/**
	 * Copy of the branch quota being edited, set when its edit link is clicked.
	 */
	private ProductQuota oldQuota;

	/** grid area quota */
	private Grid gridAreaQuota;
	
	private ListModelList modelListAreaQuota;
	
	/**grid branch quota */
	private Grid gridBranchQuota;
	private ListModelList modelListBranchQuota;
	
	/**error label when area quota empty*/
	private Label errAreaQuotaEmpty;
	private Label errDeletingRegion;
	private Label errDeletingArea;
	
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	private static final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
	
	private Product product = null;
	
	public void onClick$btnAddBranchQuota(Event e){
		errAreaQuotaEmpty.setVisible(false);
		// A branch quota can only be added once at least one area quota exists. Otherwise the
		// empty-area error is shown and no popup opens.
		if((modelListAreaQuota != null) && (modelListAreaQuota.getSize() > 0)){
			@SuppressWarnings("unchecked")
			List<ProductQuota> addedAreaQuotas = (List<ProductQuota>) modelListAreaQuota;
			
			// Branch ids of the area quotas already added, handed to the popup together with both
			// model lists.
			List<UUID> areaIdList = new ArrayList<UUID>();
			for(ProductQuota addedArea : addedAreaQuotas){
				areaIdList.add(addedArea.getBranchId());
			}
			for(int i = 0; modelListAreaQuota.size() > i; i++){
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
			for(int i = 0; modelListBranchQuota.size() > i; i++){
				ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
			}
			
			Map<String, Object> args = new HashMap<String, Object>();
			ProductQuota productQuota = new ProductQuota();
			args.put("addedList", modelListBranchQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.RESUBMIT);
			args.put("caller", this);
			args.put("areaIdList", areaIdList);
			args.put("addedAreaList", modelListAreaQuota);
			// The popup is created under divQuotaManagement and run modal with the arguments
			// above.
			Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.branchQuotaPopup"), divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");	
			try{						
					win.doModal();														
				}catch(Exception e2){
					e2.printStackTrace();
				}				
		}else{
			errAreaQuotaEmpty.setVisible(true);
		}
	}
	
	
	@Override
	@SuppressWarnings("unchecked")
	public void doAfterEditBranchQuota(ProductQuota productQuota, ProductQuota newAreaQuota){
		// Only a quota that has an id is added. Its amounts are added to the current totals of the
		// area quota whose branch id matches newAreaQuota.
		if(productQuota.getProductQuotaId() != null){
			indexBranchQuota=0;
			indexAreaQuota=0;
			modelListBranchQuota.add(productQuota);
			gridBranchQuota.setModel(modelListBranchQuota);
			
			for(ProductQuota areaQuota : (List<ProductQuota>) modelListAreaQuota){
				// A null subscription or redemption amount adds zero, so an area total stays as it
				// was for any field the branch leaves blank.
				if(areaQuota.getBranchId().equals(newAreaQuota.getBranchId())){
					areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount().add(productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0): 
								   				productQuota.getSubsQuotaAmount()));
					areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount().add(productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0): 
									   			productQuota.getRedmQuotaAmount()));
					areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit().add(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0): 
								   			productQuota.getRedmQuotaUnit()));
				}
			}
			gridAreaQuota.setModel(modelListAreaQuota);
			
			for(int i = 0; modelListAreaQuota.size() > i; i++){
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
			for(int i = 0; modelListBranchQuota.size() > i; i++){
				ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
			}
		}
}
	
	private SerializableRowRenderer createGridBranchQuotaRowRenderer(){
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = -1274120444393573730L;

			public void render(Row row, Object data)
					throws Exception {
				renderDataRow(row, (ProductQuota) data);
				
			}
		
			private void renderDataRow(Row row, final ProductQuota productQuota)throws DraritorException{
				
				
				// Row number comes from a shared counter that grows once per rendered row. Every
				// place that calls setModel on the branch grid resets it to 0 first, so numbering
				// restarts at 1.
				new Label (++indexBranchQuota +"").setParent(row);
				/*loading data */
				Hbox hbox = new Hbox();
				Label lblProductQuotaId = new Label();
				Label lblProductQuotaLevel = new Label();
				Label lblBranchName = new Label();
				Label lblBranchId = new Label();
				Label lblSubsQuotaAmount = new Label();
				Label lblRdmQuotaUnit = new Label();
				Label lblRdmQuotaAmount = new Label();	
				
				Label lblUsedSubsQuotaAmount = new Label();
				Label lblUsedRdmQuotaUnit = new Label();
				Label lblUsedRdmQuotaAmount = new Label();	
				
				// Quota id, quota level and the three current amounts are read without null
				// checks, so every quota added to this grid must carry them.
				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);
				
				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);
				
				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);
				lblBranchId.setVisible(false);
				
				// Branch name is looked up through the branch engine once per rendered row.
				BranchEngine branchEngine =  (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				lblBranchName.setValue(branchEngine.loadBranchDetail(productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);
				
				// The hidden labels hold raw values and use an empty string for null. The visible
				// cells below are formatted and are left blank for null.
				if(productQuota.getSubsQuotaAmount()!= null){
					lblSubsQuotaAmount.setValue(productQuota.getSubsQuotaAmount().toString());
				}else{
					lblSubsQuotaAmount.setValue("");
				}
				lblSubsQuotaAmount.setParent(hbox);
				lblSubsQuotaAmount.setVisible(false);
				
				if(productQuota.getRedmQuotaUnit()!= null){
					lblRdmQuotaUnit.setValue(productQuota.getRedmQuotaUnit().toString());
				}else{
					lblRdmQuotaUnit.setValue("");
				}
				lblRdmQuotaUnit.setParent(hbox);
				lblRdmQuotaUnit.setVisible(false);
				
				if(productQuota.getRedmQuotaAmount()!= null){
					lblRdmQuotaAmount.setValue(productQuota.getRedmQuotaAmount().toString());
				}else{
					lblRdmQuotaAmount.setValue("");
				}
				lblRdmQuotaAmount.setParent(hbox);
				lblRdmQuotaAmount.setVisible(false);
				
				lblUsedSubsQuotaAmount.setValue(productQuota.getCurrSubsAmount().toString());
				lblUsedSubsQuotaAmount.setParent(hbox);
				lblUsedSubsQuotaAmount.setVisible(false);
				
				lblUsedRdmQuotaUnit.setValue(productQuota.getCurrRedmUnit().toString());
				lblUsedRdmQuotaUnit.setParent(hbox);
				lblUsedRdmQuotaUnit.setVisible(false);
				
				lblUsedRdmQuotaAmount.setValue(productQuota.getCurrRedmAmount().toString());
				lblUsedRdmQuotaAmount.setParent(hbox);
				lblUsedRdmQuotaAmount.setVisible(false);
				
				hbox.setParent(row);
				
				/*loading data */
				if(productQuota.getSubsQuotaAmount() != null){
					new Label (nominal.format(productQuota.getSubsQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				
				if(productQuota.getRedmQuotaUnit() != null){
					// Redemption units use the separator format, while amounts use the nominal
					// format.
					new Label (nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				
				if(productQuota.getRedmQuotaAmount() != null){
					new Label (nominal.format(productQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				
							
				Div div = new Div();
				final Label lbl = new Label();
				// The hidden label keeps this row's 1-based number for the edit handler, because
				// the counter keeps growing as later rows render.
				lbl.setValue(indexBranchQuota+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = 8924975667518546245L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							
							// Snapshot of the row as it was before editing.
							// doAfterEditBranchQuota(int, ProductQuota) subtracts these old
							// amounts from the area totals before adding the edited ones, so the
							// area is not counted twice.
							oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
							
							for(int i = 0; modelListAreaQuota.size() > i; i++){
								ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
							}
							for(int i = 0; modelListBranchQuota.size() > i; i++){
								ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
							}
							
							// Turns the 1-based row number into a 0-based list index. Example: the
							// third row shows 3 and gives index 2, which the caller later passes
							// back to set().
							int index = Integer.parseInt(lbl.getValue()) - 1;
							
							@SuppressWarnings("unchecked")
							List<ProductQuota> addedAreaQuotas = (List<ProductQuota>) modelListAreaQuota;
										
							List<UUID> areaIdList = new ArrayList<UUID>();
							for(ProductQuota addedArea : addedAreaQuotas){
								areaIdList.add(addedArea.getBranchId());
							}
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedList", modelListBranchQuota);
							args.put("modelBranchQuota", productQuota);
							args.put("processName", ProcessName.RESUBMIT);
							args.put("index", index);
							args.put("areaIdList", areaIdList);
							args.put("addedAreaList", modelListAreaQuota);
							args.put("caller", UTProductResubmitComposer.this);
							Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.branchQuotaPopupEdit"), divQuotaManagement, args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");	
							try{						
								win.doModal();														
							}catch(Exception e2){
								e2.printStackTrace();
							}						
					}
				}
			});
			edit.setParent(div);
			div.setParent(row);
			
			div.appendChild(new Space());
			
			A delete = new A(CommonFns.getLabel("lbl.common.delete"));
			delete.addEventListener("onClick", new SerializableEventListener() {
								
				private static final long serialVersionUID = -2595835312771732070L;

				@Override
				@SuppressWarnings("unchecked")
				public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
					if(eventName.equals("onClick")){
							// The area grid is re-rendered below, so its row counter starts over.
							indexAreaQuota=0;
							
							
							for(int i = 0; modelListAreaQuota.size() > i; i++){
								ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
							}
							for(int i = 0; modelListBranchQuota.size() > i; i++){
								ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
							}
							BranchEngine branchEngine =  (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
							Branch branchDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());
							for(ProductQuota areaQuota : (List<ProductQuota>) modelListAreaQuota){
								// The owning area is found through the branch's affiliate branch
								// id. The deleted branch's amounts are taken back out of that
								// area's totals before the row is removed.
								if(branchDetail.getAffiliateBranchId().equals(areaQuota.getBranchId())){								
									
									areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount().subtract(productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0): 
												   				productQuota.getSubsQuotaAmount()));
									
									areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount().subtract(productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0): 
										   			productQuota.getRedmQuotaAmount()));
									
									areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit().subtract(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0): 
										   			productQuota.getRedmQuotaUnit()));
								
								}
							}
							modelListBranchQuota.remove(productQuota);
							gridBranchQuota.setModel(modelListBranchQuota);
							gridAreaQuota.setModel(modelListAreaQuota);
							
							
							// Restarts branch row numbering at 1.
							indexBranchQuota=0;
							
							
							for(int i = 0; modelListAreaQuota.size() > i; i++){
								ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
							}
							for(int i = 0; modelListBranchQuota.size() > i; i++){
								ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
							}
							
							errDeletingRegion.setVisible(false);
							errDeletingArea.setVisible(false);
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);								
			}
		};
	}
	
	/** Only do after edit branch quota*/
	@Override
	@SuppressWarnings("unchecked")
	public void doAfterEditBranchQuota(int index, ProductQuota branchQuota) throws DraritorException{
		
		indexBranchQuota=0;
		indexAreaQuota=0;
		
		BranchEngine branchEngine =  (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		Branch branchDetail = branchEngine.loadBranchDetail(branchQuota.getBranchId());
		for(ProductQuota areaQuota : (List<ProductQuota>) modelListAreaQuota){
			if(areaQuota.getBranchId().equals(branchDetail.getAffiliateBranchId())){								
				
				// Area total becomes current minus old plus new, with null amounts read as zero.
				// Example: area subscription 500, old branch amount 100, new amount 150 gives 550.
				areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount().subtract(oldQuota.getSubsQuotaAmount() == null ? new BigDecimal(0): 
							   				oldQuota.getSubsQuotaAmount()).add(branchQuota.getSubsQuotaAmount() == null ? new BigDecimal(0): 
								   				branchQuota.getSubsQuotaAmount()));
				
				areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount().subtract(oldQuota.getRedmQuotaAmount() == null ? new BigDecimal(0): 
					   			oldQuota.getRedmQuotaAmount()).add(branchQuota.getRedmQuotaAmount() == null ? new BigDecimal(0): 
					   				branchQuota.getRedmQuotaAmount()));
				
				areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit().subtract(oldQuota.getRedmQuotaUnit() == null ? new BigDecimal(0): 
					   			oldQuota.getRedmQuotaUnit()).add(branchQuota.getRedmQuotaUnit() == null ? new BigDecimal(0): 
					   				branchQuota.getRedmQuotaUnit()));
			
			}
		}
		// Replaces the row at the 0-based index that came from the edit link. The list size does
		// not change.
		modelListBranchQuota.set(index, branchQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
	}

	/**
	 * Adds the quota without touching any area totals.
	 */
	public void getBranchQuota(ProductQuota productQuota) {

		indexBranchQuota=0;
		modelListBranchQuota.add(productQuota);
		gridBranchQuota.setModel(modelListBranchQuota);

	}
	
	/**
	 * Replaces the row at index without touching any area totals.
	 */
	public void getEditBranchQuota(ProductQuota productQuota, int index) {
		
		indexBranchQuota = 0;
		modelListBranchQuota.set(index, productQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
		
		
	}
	
	public void onClick$btnBack(Event e){
    	 // Navigating Back to list
		backTo(parent.getWinRejectedList(), winUTProductResubmit);						 
		}
	
	/** function to set cooling off settings*/
	private void setCoolingOff(){
		// A missing cooling period is shown as zero.
		if(product.getCoolingPeriod() != null){
			dcbCoolingOffPeriod.setValue(product.getCoolingPeriod().toString());
		}else{
			dcbCoolingOffPeriod.setValue(BigDecimal.ZERO);
		}
		
		/** radio group cooling off price*/
		Radio CoolingOffPriceInitial = new Radio(CoolingOfPriceType.InitialPrice.getLabel());
		CoolingOffPriceInitial.setLabel(CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
		CoolingOffPriceInitial.setParent(rgrCoolingOffPrice);
				
		Radio CoolingOffPriceMarket = new Radio(CoolingOfPriceType.MarketPrice.getLabel());
		CoolingOffPriceMarket.setLabel(CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
		CoolingOffPriceMarket.setParent(rgrCoolingOffPrice);
		
		if(product.getCoolingOffPrice() != null){
			// Only the initial-price code selects the initial radio. Any other non-null code
			// selects market price, and null leaves the group unselected.
			if(product.getCoolingOffPrice().shortValue() == CoolingOfPriceType.InitialPrice.getCode()){		
				rgrCoolingOffPrice.setSelectedItem(CoolingOffPriceInitial);						
			}else{					
				rgrCoolingOffPrice.setSelectedItem(CoolingOffPriceMarket);						
			}
		}
		
		if (product.getRefundSubscriptFee() != null){
		// Index 0 is the Yes option and index 1 is every other code. Null leaves the group
		// unselected. The same rule applies to the two groups below.
		if(product.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes.getCode()){
			rgrRefundSubsFee.setSelectedIndex(0);
		}else{
			rgrRefundSubsFee.setSelectedIndex(1);
		}
		}
		if (product.getRefundTaxFee() != null){
			if(product.getRefundTaxFee().shortValue() == BooleanStatus.Yes.getCode()){
				rgrRefundTaxFee.setSelectedIndex(0);
			}else{
				rgrRefundTaxFee.setSelectedIndex(1);
			}
		}
		if (product.getAllowMinimumSwitchingIn() != null){
			if(product.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode()){
				rgrAllowMinimumSwitchingin.setSelectedIndex(0);
			}else{
				rgrAllowMinimumSwitchingin.setSelectedIndex(1);
			}
		}
	}

}
