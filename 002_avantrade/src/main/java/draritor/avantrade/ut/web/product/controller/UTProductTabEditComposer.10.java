package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.ProductEngine;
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
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

/**
 * Edit-tab composer for a product. It passes itself as "caller" to each popup, and the popups
 * report back through the implemented callback methods.
 */
public class UTProductTabEditComposer extends CommonComposer implements
UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface,UTCutOffPopupEditCallerInterface,
UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface,
UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface, 
UTRegionQuotaEditCallerInterface,UTAreaQuotaEditCallerInterface,UTBranchQuotaEditCallerInterface,
UTProductAddCashAccountInterface,UTProductEditCashAccountInterface{

	private static final Logger log = LogManager
			.getLogger(UTProductTabEditComposer.class);

	// DECIMAL FORMAT
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper
			.getUtResource("format.decimal.nom"));
	private static final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper
			.getUtResource("format.decimal.int"));

	private int indexAreaQuota = 0;
	private int indexBranchQuota = 0;
	private Radiogroup rgrStandingInstruction;
	private Radiogroup rgrOfferingPeriod;
	private DateboxRefined dtbStartOfferingPeriod;
	private DateboxRefined dtbIssueDate;

	private ListModelList modelListFeeStructure;

	private Div divQuotaManagement;
	
	// quota
	private ProductQuota oldQuota;
	
	private Grid gridAreaQuota;
	private ListModelList modelListAreaQuota;
	private Grid gridBranchQuota;
	private ListModelList modelListBranchQuota;
	private org.zkoss.zul.Label errAreaQuotaEmpty;
	private org.zkoss.zul.Label errDeletingRegion;
	private org.zkoss.zul.Label errDeletingArea;

	private Div divFeeSturcture;


	public void onClick$btnAddBranchQuota(Event e) {
		errAreaQuotaEmpty.setVisible(false);
		// A branch quota can only be added once at least one area quota exists; otherwise the
		// error label is shown instead of the popup.
		if(modelListAreaQuota != null && modelListAreaQuota.getSize()>0){
            for (int i=0; i<modelListAreaQuota.size();i++) {  
                ProductQuota quota = (ProductQuota)modelListAreaQuota.get(i);  
            }  
            
            for (int i=0; i<modelListBranchQuota.size();i++) {  
                ProductQuota quota = (ProductQuota)modelListBranchQuota.get(i);  
            }    
            
            List<ProductQuota> addedAreaQuotas = modelListAreaQuota;
            List<UUID> areaIdList =  new ArrayList<>();
            for(ProductQuota addedArea : addedAreaQuotas){
            	// The area quotas keep their area's id in branchId, so the popup gets the ids of
            	// the areas already set up.
            	areaIdList.add(addedArea.getBranchId());
            }
            
            
			Map<String, Object> args = new HashMap<String, Object>();
			ProductQuota productQuota = new ProductQuota();
			
			args.put("addedList", modelListBranchQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.EDIT);
			args.put("caller", this);
			args.put("areaIdList", areaIdList);
			args.put("addedAreaList", modelListAreaQuota);
			Window win = (Window) Executions.createComponents(ResourceHelper
					.getUtResource("zul.branchQuotaPopup"), divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			try {
				win.doModal();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}else{
			errAreaQuotaEmpty.setVisible(true);
		}
	}

	
	/**
	 * Callback after a new branch quota is saved in the popup; adds it to the branch grid and adds
	 * its amounts to the current totals of its area quota.
	 */
	@Override
	public void doAfterEditBranchQuota(ProductQuota productQuota,
			ProductQuota newAreaQuota) {
		// The totals are added only when the returned quota has an id; with a null id nothing is
		// added to either list.
		if(productQuota.getProductQuotaId() != null){
			indexBranchQuota = 0;
			indexAreaQuota = 0;
			// add
			modelListBranchQuota.add(productQuota);
			gridBranchQuota.setModel(modelListBranchQuota);
			
			 for(ProductQuota areaQuota : modelListAreaQuota){
				 // Here the area is matched by the branch id of the area quota the popup returned,
				 // not through the branch's affiliate id as on edit and delete.
				 if(areaQuota.getBranchId().equals(newAreaQuota.getBranchId())){
					 // A null branch amount adds zero, so an area's current amounts always stay
					 // non-null here if they started non-null.
					 areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount()
							 .add((productQuota.getSubsQuotaAmount()==null?new BigDecimal(0):productQuota.getSubsQuotaAmount())));
					 areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount()
							 .add((productQuota.getRedmQuotaAmount()==null?new BigDecimal(0):productQuota.getRedmQuotaAmount())));
					 areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit()
							 .add((productQuota.getRedmQuotaUnit()==null?new BigDecimal(0):productQuota.getRedmQuotaUnit())));
				 }
			 }
			 
			 gridAreaQuota.setModel(modelListAreaQuota);
			
			 for (int i=0; i<modelListAreaQuota.size();i++) {  
				 ProductQuota quota = (ProductQuota)modelListAreaQuota.get(i);  
	         }  
	         
	         for (int i=0; i<modelListBranchQuota.size();i++) {  
	             ProductQuota quota = (ProductQuota)modelListBranchQuota.get(i);  
	         }  
		}
		
	}
	
	private SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1274120444393573730L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, final ProductQuota productQuota)
					throws DraritorException {

				// RENDER NO
				new Label(++indexBranchQuota + "").setParent(row);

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

				// Throws NullPointerException for a quota with no id, level, or current amounts;
				// rows here are expected to carry all of them.
				lblProductQuotaId.setValue(productQuota.getProductQuotaId()
						.toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);

				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);

				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);
				lblBranchId.setVisible(false);

				BranchEngine branchEngine = (BranchEngine) ContextHelper
						.getApplicationContext().getBean("branchEngine");
				// One branch lookup per rendered row, to show the branch name.
				lblBranchName.setValue(branchEngine.loadBranchDetail(
						productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);

				// The hidden labels keep the raw values, and a null becomes an empty string.
				if (productQuota.getSubsQuotaAmount() != null) {
					lblSubsQuotaAmount.setValue(productQuota
							.getSubsQuotaAmount().toString());
				} else {
					lblSubsQuotaAmount.setValue("");
				}
				lblSubsQuotaAmount.setParent(hbox);
				lblSubsQuotaAmount.setVisible(false);

				if (productQuota.getRedmQuotaUnit() != null) {
					lblRdmQuotaUnit.setValue(productQuota.getRedmQuotaUnit()
							.toString());
				} else {
					lblRdmQuotaUnit.setValue("");
				}
				lblRdmQuotaUnit.setParent(hbox);
				lblRdmQuotaUnit.setVisible(false);

				if (productQuota.getRedmQuotaAmount() != null) {
					lblRdmQuotaAmount.setValue(productQuota
							.getRedmQuotaAmount().toString());
				} else {
					lblRdmQuotaAmount.setValue("");
				}
				lblRdmQuotaAmount.setParent(hbox);
				lblRdmQuotaAmount.setVisible(false);

				lblUsedSubsQuotaAmount.setValue(productQuota
						.getCurrSubsAmount().toString());
				lblUsedSubsQuotaAmount.setParent(hbox);
				lblUsedSubsQuotaAmount.setVisible(false);

				lblUsedRdmQuotaUnit.setValue(productQuota.getCurrRedmUnit()
						.toString());
				lblUsedRdmQuotaUnit.setParent(hbox);
				lblUsedRdmQuotaUnit.setVisible(false);

				lblUsedRdmQuotaAmount.setValue(productQuota.getCurrRedmAmount()
						.toString());
				lblUsedRdmQuotaAmount.setParent(hbox);
				lblUsedRdmQuotaAmount.setVisible(false);

				hbox.setParent(row);

				

				// The visible columns are formatted; a null still adds an empty label so later
				// cells stay in their columns.
				if (productQuota.getSubsQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getSubsQuotaAmount()))
							.setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (productQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit()))
							.setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (productQuota.getRedmQuotaAmount() != null) {
					new Label(
							nominal.format(productQuota.getRedmQuotaAmount()))
							.setParent(row);
				} else {
					new Label().setParent(row);
				}

				Div div = new Div();

				// hidden row number, used to find the row index on edit
				Label lbl = new Label();
				// Written after the ++ above, so it matches the visible row number of this row.
				lbl.setValue(indexBranchQuota + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				// ACTION EDIT
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = 8924975667518546245L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									// A detached copy of the row's values from before the edit;
									// doAfterEditBranchQuota(int, ProductQuota) subtracts these
									// from the area totals, so it must be taken before the popup
									// opens.
									oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
									 for (int i=0; i<modelListAreaQuota.size();i++) {  
										 ProductQuota quota = (ProductQuota)modelListAreaQuota.get(i);  
							         }  
							         
							         for (int i=0; i<modelListBranchQuota.size();i++) {  
							             ProductQuota quota = (ProductQuota)modelListBranchQuota.get(i);  
							         } 

							        
							         List<ProductQuota> addedAreaQuotas = modelListAreaQuota;
							         List<UUID> areaIdList =  new ArrayList<>();
							         for(ProductQuota addedArea : addedAreaQuotas){
							        	 areaIdList.add(addedArea.getBranchId());
							         }
									
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("addedList", modelListBranchQuota);
									args.put("modelBranchQuota", productQuota);
									args.put("processName", ProcessName.EDIT);
									// The hidden label holds the 1-based row number from render
									// time, so subtracting 1 gives the list position that
									// doAfterEditBranchQuota(int, ProductQuota) replaces.
									args.put("index", Integer.parseInt(lbl.getValue()) - 1);
									args.put("areaIdList",areaIdList);
									args.put("addedAreaList",modelListAreaQuota);
									args.put("caller", UTProductTabEditComposer.this);
									Window win = (Window) Executions
											.createComponents(
													ResourceHelper
															.getUtResource("zul.branchQuotaPopupEdit"),
													divQuotaManagement, args);
									// Unlike the add popup, the edit popup can't be closed from
									// its title bar.
									win.setClosable(false);
									win.setMaximized(false);
									win.setWidth("50%");
									try {
										win.doModal();
									} catch (Exception e2) {
										log.error(e2.getMessage(), e2);
									}
								}
							}
						});
				edit.setParent(div);

				div.setParent(row);

				// ACTION DELETE
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick",
						new SerializableEventListener() {
							private static final long serialVersionUID = -2595835312771732070L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									
									 for (int i=0; i<modelListAreaQuota.size();i++) {  
										 ProductQuota quota = (ProductQuota)modelListAreaQuota.get(i);  
							         }  
							         
							         for (int i=0; i<modelListBranchQuota.size();i++) {  
							             ProductQuota quota = (ProductQuota)modelListBranchQuota.get(i);  
							         } 
							         
							         indexAreaQuota = 0;
							         
							         BranchEngine branchEngine = (BranchEngine) ContextHelper
											.getApplicationContext().getBean("branchEngine");
									
									Branch branchDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());
									// give the removed branch quota back to its area quota
							         for(ProductQuota areaQuota : modelListAreaQuota){
							        	 // The area quota is found through the branch's affiliate
							        	 // branch id, so a branch with no matching area quota
							        	 // changes no totals but is still removed below.
							        	 if(branchDetail.getAffiliateBranchId().equals(areaQuota.getBranchId())){
							        		 // A missing amount counts as zero. Example: area
							        		 // current 550, branch 150 gives 400.
							        		 areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount()
							        				 .subtract((productQuota.getSubsQuotaAmount()==null?new BigDecimal(0):productQuota.getSubsQuotaAmount())));
							        		 areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount()
							        				 .subtract((productQuota.getRedmQuotaAmount()==null?new BigDecimal(0):productQuota.getRedmQuotaAmount())));
							        		 areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit()
							        				 .subtract((productQuota.getRedmQuotaUnit()==null?new BigDecimal(0):productQuota.getRedmQuotaUnit())));
							    		 }
							    	 }
									
									// Removal goes by list equality, not by the hidden row number.
									modelListBranchQuota.remove(productQuota);
									gridBranchQuota.setModel(modelListBranchQuota);
									gridAreaQuota.setModel(modelListAreaQuota);
									// Reset after the models are reassigned, in line with the
									// other handlers.
									indexBranchQuota = 0;
									
								    for (int i=0; i<modelListAreaQuota.size();i++) {  
										 ProductQuota quota = (ProductQuota)modelListAreaQuota.get(i);  
							         }  
							         
							         for (int i=0; i<modelListBranchQuota.size();i++) {  
							             ProductQuota quota = (ProductQuota)modelListBranchQuota.get(i);  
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

	/**
	 * Callback after an existing branch quota is edited; index is the 0-based position handed to
	 * the popup.
	 */
	@Override
	public void doAfterEditBranchQuota(int index, ProductQuota branchQuota) throws DraritorException {
		indexBranchQuota = 0;
		indexAreaQuota = 0;
		
		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");
		
		Branch branchDetail = branchEngine.loadBranchDetail(branchQuota.getBranchId());
		// replace the old branch quota with the edited one in its area quota
		 for(ProductQuota areaQuota : modelListAreaQuota){
			 if(areaQuota.getBranchId().equals(branchDetail.getAffiliateBranchId())){
				 // The edit swaps the branch's old share for its new one in the area totals:
				 // current 500 with old 100 and new 150 gives 500 - 100 + 150 = 550. This relies
				 // on oldQuota being the copy taken when the edit link was clicked.
				 areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount()
						 .subtract((oldQuota.getSubsQuotaAmount()==null?new BigDecimal(0):oldQuota.getSubsQuotaAmount()))
						 .add((branchQuota.getSubsQuotaAmount()==null?new BigDecimal(0):branchQuota.getSubsQuotaAmount())));
				 areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount()
						 .subtract((oldQuota.getRedmQuotaAmount()==null?new BigDecimal(0):oldQuota.getRedmQuotaAmount()))
						 .add((branchQuota.getRedmQuotaAmount()==null?new BigDecimal(0):branchQuota.getRedmQuotaAmount())));
				 areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit()
						 .subtract((oldQuota.getRedmQuotaUnit()==null?new BigDecimal(0):oldQuota.getRedmQuotaUnit()))
						 .add((branchQuota.getRedmQuotaUnit()==null?new BigDecimal(0):branchQuota.getRedmQuotaUnit())));
			 }
		}
		 
		// Throws IndexOutOfBoundsException if the list shrank while the popup was open.
		modelListBranchQuota.set(index, branchQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
		    
        for (int i=0; i<modelListAreaQuota.size();i++) {  
			 ProductQuota quota = (ProductQuota)modelListAreaQuota.get(i);  
         }  
         
         for (int i=0; i<modelListBranchQuota.size();i++) {  
             ProductQuota quota = (ProductQuota)modelListBranchQuota.get(i);  
         }    
         
		
	}
	
	private void branchQuotaList() throws DraritorException {
		// load the branch level quotas of the product

		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext().getBean("utProductEngine");

		// productId must be in the page arguments and be a valid UUID string, or this throws.
		Product product = productEngine
				.loadProductDetail(UUID.fromString(arg.get("productId")
						.toString()));
		List<ProductQuota> listBranchQuota = productEngine
				.searchProductQuotaByProductIdAndQuotaLevel(
						product.getProductId(), (short) 3);

		indexBranchQuota = 0;

		// Replaces the model, so rows added earlier are dropped.
		modelListBranchQuota = new ListModelList(listBranchQuota);

		gridBranchQuota.setModel(modelListBranchQuota);
		gridBranchQuota.setRowRenderer(createGridBranchQuotaRowRenderer());
	}
	
	/**
	 * Appends and re-renders; the row numbers restart at 1.
	 */
	public void getBranchQuota(ProductQuota productQuota) {
		indexBranchQuota = 0;
		modelListBranchQuota.add(productQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
	}

	/**
	 * index is 0-based and must already exist in the list.
	 */
	public void getEditBranchQuota(ProductQuota productQuota, int index) {
		indexBranchQuota = 0;
		modelListBranchQuota.set(index, productQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
	}


	/**
	 * Opens the fee structure popup with the current offering period, issue date and standing
	 * instruction from this tab.
	 */
	public void onClick$btnAddFeeStructure(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("modelListFeeStructure", modelListFeeStructure);
		args.put("processName", ProcessName.EDIT);
		FeeStructure feeStructure = new FeeStructure();
		args.put("feeStructure", feeStructure);
		args.put("caller", this);
		
		// The value is -1 when no offering period option is selected.
		args.put("offeringPeriod", rgrOfferingPeriod.getSelectedIndex());
		args.put("issueDate", dtbIssueDate.getValue());
		args.put("startOfferingDate", dtbStartOfferingPeriod.getValue());
		
		String standingInstructionValue = "";
		
		// With no standing instruction selected, the popup gets an empty string.
		if(rgrStandingInstruction.getSelectedIndex() != -1) {
			standingInstructionValue = rgrStandingInstruction.getItemAtIndexApi(rgrStandingInstruction.getSelectedIndex()).getValue();
		}
		
		args.put("standingInstructionValue", standingInstructionValue);

		Window win = (Window) Executions.createComponents(ResourceHelper
				.getUtResource("zul.utProductFeeStructureInformationCreatePopup"), divFeeSturcture, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	
}
