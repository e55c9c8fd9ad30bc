package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

public class UTProductTabCreateComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface,UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface,
		UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface,
		UTSearchQuotaManagementPopupCallerInterface,UTRegionQuotaEditCallerInterface,UTAreaQuotaEditCallerInterface,
		UTBranchQuotaEditCallerInterface, UTProductAddCashAccountInterface, UTProductEditCashAccountInterface {

	private int indexDis;
	private int indexRegionQuota;
	private Decimalbox dcbQuotaUnit;
	private Decimalbox dcbQuotaAmount;
	private Label errQuotaAmountEmpty;
	private Label errQuotaUnitEmpty;
	private Label errQuotaAmountMax;
	private Label errQuotaUnitMax;
	private Label errQuotaAmountExceeded;
	private Label errQuotaUnitExceeded;
	private Label errQuotaUnitNoNegative;
	private Label errQuotaAmountNoNegative;
	private Grid gridDisbursement;
	private ListModelList modelListDisbursement;
	private Div divQuotaManagement;
	private ProductQuota oldQuota;
	private ProductQuota nationQuota;
	private Grid gridRegionQuota;
	private ListModelList modelListRegionQuota;
	private ListModelList modelListAreaQuota;
	private Label errNationQuotaEmpty;
	private Label errDeletingRegion;
	private Label errDeletingArea;
	private static final Logger log = LogManager.getLogger(UTProductTabCreateComposer.class);
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	private static final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));

	@Override
	public void doAfterEditCutOffDisbursement(int index, CutOff cutOff) {
		indexDis=0;
		modelListDisbursement.set(index, cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}
	
	public void getDisbursement(CutOff cutOff){
		indexDis=0;
		modelListDisbursement.add(cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}
	
	public void getEditDisbursement(CutOff cutOff, int index){
		indexDis=0;
		modelListDisbursement.set(index, cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}
	
	public void onChange$dcbQuotaAmount(Event e){
		errNationQuotaEmpty.setVisible(false);
		errQuotaAmountExceeded.setVisible(false);
		errQuotaAmountMax.setVisible(false);
		errQuotaAmountEmpty.setVisible(false);
		errQuotaAmountNoNegative.setVisible(false);
		if(dcbQuotaAmount.getValue() != null){
			// An amount below the current subscribed amount leaves nationQuota unchanged and only
			// shows the error. One accepted value sets both the subscription and the redemption
			// quota amount.
			if(dcbQuotaAmount.getValue().compareTo(nationQuota.getCurrSubsAmount())<0){
				errQuotaAmountExceeded.setVisible(true);
			}else{
				nationQuota.setSubsQuotaAmount(dcbQuotaAmount.getValue()); 
				nationQuota.setRedmQuotaAmount(dcbQuotaAmount.getValue());
			}
		}
	}
	
	public void onChange$dcbQuotaUnit(Event e){
		errNationQuotaEmpty.setVisible(false);
		errQuotaUnitMax.setVisible(false);
		errQuotaUnitEmpty.setVisible(false);
		errQuotaUnitNoNegative.setVisible(false);
		errQuotaUnitExceeded.setVisible(false);
		if(dcbQuotaUnit.getValue() != null){
			// The unit quota may not go below the current redeemed units. Only the redemption unit
			// quota is set.
			if(dcbQuotaUnit.getValue().compareTo(nationQuota.getCurrRedmUnit())<0){
				errQuotaUnitExceeded.setVisible(true);
			}else{
				nationQuota.setRedmQuotaUnit(dcbQuotaUnit.getValue());
			}
		}
	}
	
	public void onClick$btnAddRegionQuota(Event e)
	{
		try {
			errNationQuotaEmpty.setVisible(false);
			
			// Region popups open only once both nation quota fields hold values; otherwise the
			// nation-quota error is shown instead.
			if(dcbQuotaAmount.getValue() != null && dcbQuotaUnit.getValue() != null){
				Map<String, Object> args = new HashMap<String, Object>();
				ProductQuota productQuota = new ProductQuota();
				
				// The live model list and nation quota are passed by reference, not as copies.
				args.put("addedList", modelListRegionQuota);
				args.put("object", productQuota);
				args.put("processName", ProcessName.CREATE);
				args.put("caller", this);
				args.put("nationQuota", nationQuota);
				
				for(int i=0;i<modelListRegionQuota.size();i++){
					ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
				}
				
				Window win = (Window) Executions.createComponents(ResourceHelper
						.getUtResource("zul.regionQuotaPopup"), divQuotaManagement,
						args);
				win.setClosable(true);
				win.setMaximized(false);
				win.setWidth("50%");
				try
				{
					win.doModal();
				}catch(Exception e2)
				{
					log.error(e2.getMessage(), e2);
				}
			}else{
				errNationQuotaEmpty.setVisible(true);
			}
		} catch (Exception ex) {
			log.error(ex);
		}
	}
	
	@Override
	public void doAfterEditRegionQuota(ProductQuota regionQuota, ProductQuota newNationQuota){
		// A region is added to the grid only when it comes back with an id. The nation quota is
		// replaced either way.
		if(regionQuota.getProductQuotaId() != null){
			indexRegionQuota=0;
			modelListRegionQuota.add(regionQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
		}
		nationQuota = newNationQuota;
		
		for(int i=0;i<modelListRegionQuota.size();i++){
			ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
		}
	}
	
	
	private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5187273149942524122L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}
			
			private void renderDataRow(Row row, ProductQuota productQuota) throws DraritorException {
				// Rows are numbered 1..n by this shared counter, so every caller must reset it to
				// 0 before calling setModel; otherwise numbering continues from the last render.
				new Label(++indexRegionQuota+"").setParent(row);
				
				final Hbox hbox = new Hbox();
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
				
				// Rows need a non-null id, quota level and current amounts, because these are
				// converted with toString without a null check.
				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);
				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);
				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);
				lblBranchId.setVisible(false);
				
				// The branch is looked up once for each rendered row, to show its name.
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				lblBranchName.setValue(branchEngine.loadBranchDetail(productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);
				
				// The hidden labels hold raw values, with null shown as empty text.
				if(productQuota.getSubsQuotaAmount()!=null)
					lblSubsQuotaAmount.setValue(productQuota.getSubsQuotaAmount()+"");
				else
					lblSubsQuotaAmount.setValue("");
				lblSubsQuotaAmount.setParent(hbox);
				lblSubsQuotaAmount.setVisible(false);
				
				if(productQuota.getRedmQuotaUnit()!=null)
					lblRdmQuotaUnit.setValue(productQuota.getRedmQuotaUnit()+"");
				else
					lblRdmQuotaUnit.setValue("");
				lblRdmQuotaUnit.setParent(hbox);
				lblRdmQuotaUnit.setVisible(false);
				
				if(productQuota.getRedmQuotaAmount()!=null)
					lblRdmQuotaAmount.setValue(productQuota.getRedmQuotaAmount()+"");
				else
					lblRdmQuotaAmount.setValue("");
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
				
				// The visible cells format amounts with the nominal pattern and units with the
				// integer pattern, and leave null values blank.
				if(productQuota.getSubsQuotaAmount()!=null)
					new Label(nominal.format(productQuota.getSubsQuotaAmount())).setParent(row);
				else
					new Label().setParent(row);
				if(productQuota.getRedmQuotaUnit()!=null)
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				else
					new Label().setParent(row);
				if(productQuota.getRedmQuotaAmount()!=null)
					new Label(nominal.format(productQuota.getRedmQuotaAmount()) ).setParent(row);
				else
					new Label().setParent(row);
				
				Div div = new Div();
				final Label lbl = new Label();
				// The hidden label keeps this row's 1-based number; the edit handler turns it back
				// into a list index, so row "3" edits index 2.
				lbl.setValue(indexRegionQuota+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -6855882131167127856L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(dcbQuotaAmount.getValue() != null && dcbQuotaUnit.getValue() != null){
							if (eventName.equals(Events.ON_CLICK))
							{										
								// Snapshot of the row taken before the popup opens, so
								// doAfterEditRegionQuota(int, ProductQuota) can back out the old
								// values. The serialization clone is a deep copy, so edits made to
								// productQuota do not reach oldQuota.
								oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
								
								Map<String, Object> args = new HashMap<String, Object>();
								
								for(int i=0;i<modelListRegionQuota.size();i++){
									ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
								}
								
								args.put("addedAreaList", modelListAreaQuota);
								args.put("addedList", modelListRegionQuota);
								args.put("modelRegionQuota", (ProductQuota) productQuota);
								args.put("nationQuota", nationQuota);
								args.put("processName", ProcessName.CREATE);
								// The stored row number is 1-based, so subtracting 1 gives the
								// position used by doAfterEditRegionQuota(int, ProductQuota).
								args.put("index", Integer.parseInt(lbl.getValue())-1);
								args.put("caller", UTProductTabCreateComposer.this);
								
								Window win = (Window) Executions.createComponents(ResourceHelper
										.getUtResource("zul.regionQuotaPopupEdit"), divQuotaManagement,
										args);
								// The edit popup cannot be closed from its title bar, unlike the
								// add popup.
								win.setClosable(false);
								win.setMaximized(false);
								win.setWidth("50%");
								try
								{
									win.doModal();
								}catch(Exception e2)
								{
									log.error(e2.getMessage(), e2);
								}
							}
						}else{
							errNationQuotaEmpty.setVisible(true);
						}
					}
				});

				edit.setParent(div);
				div.setParent(row);
				
				
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 5882021257479027860L;

					@Override
					public void onEvent(Event event) throws Exception {
						errDeletingRegion.setVisible(false);
						String eventName = event.getName();
						
						boolean flag = false;
						
						BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");  
						if (eventName.equals(Events.ON_CLICK))
						{
							// a region that still has areas under it cannot be deleted
							if(modelListAreaQuota.getSize() != 0){ 
								// Deletion is blocked when any added area's branch has this
								// region's branch as its affiliate branch. Each area costs one
								// branch lookup.
								for(ProductQuota addedArea : (List<ProductQuota>)modelListAreaQuota){
									 Branch areaDetail = branchEngine.loadBranchDetail(addedArea.getBranchId()); 
									 if(areaDetail.getAffiliateBranchId().equals(productQuota.getBranchId())){
										flag = true;
										break;
									 }
								}
								errDeletingRegion.setVisible(flag);
								}
							
							// Totals are only adjusted and the row removed when no dependent area
							// was found.
							if(!flag){
								for(int i=0;i<modelListRegionQuota.size();i++){
									ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
								}
						
								// Gives the deleted region's subscription + redemption amount back
								// to the nation total, counting null as zero. For example, 1000 -
								// (200 + 300) = 500.
								nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount().subtract( (productQuota.getSubsQuotaAmount()==null ? 
								new BigDecimal(0) : productQuota.getSubsQuotaAmount()).add(productQuota.getRedmQuotaAmount() == null ? 
								new BigDecimal(0) : productQuota.getRedmQuotaAmount()) ) ); 
								// Kept equal to the current subscription amount, the same as in
								// doAfterEditRegionQuota.
								nationQuota.setCurrRedmAmount(nationQuota.getCurrSubsAmount());
								nationQuota.setCurrRedmUnit(nationQuota.getCurrRedmUnit().subtract(productQuota.getRedmQuotaUnit()==null ? 
								new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
								
								modelListRegionQuota.remove(productQuota);
								gridRegionQuota.setModel(modelListRegionQuota);
								
								for(int i=0;i<modelListRegionQuota.size();i++){
									ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
								}
								
								// The counter is reset only after setModel, so it may already hold
								// this render's last row number when the next render starts.
								indexRegionQuota =0;
								errDeletingRegion.setVisible(false);
								errDeletingArea.setVisible(false);
					
							 }
						}
					}
				});
				
				delete.setParent(div);
				div.setParent(row);
				
			}
		};
	}
	
	@Override
	public void doAfterEditRegionQuota(int index, ProductQuota productQuota) {
			indexRegionQuota=0;
					
			// Swaps the region's old contribution for its new one, counting null as zero. For
			// example, 1000 minus old 200 + 300, plus new 250 + 300, gives 1050.
			nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount()
			.subtract(oldQuota.getSubsQuotaAmount()==null?new BigDecimal(0):oldQuota.getSubsQuotaAmount())
			.subtract(oldQuota.getRedmQuotaAmount()==null?new BigDecimal(0):oldQuota.getRedmQuotaAmount())
			.add(productQuota.getSubsQuotaAmount()==null ? new BigDecimal(0) :productQuota.getSubsQuotaAmount()).add(
			productQuota.getRedmQuotaAmount()==null ? new BigDecimal(0) :productQuota.getRedmQuotaAmount()));

			// The current redemption amount always mirrors the current subscription amount, which
			// holds subscription plus redemption amounts.
			nationQuota.setCurrRedmAmount(nationQuota.getCurrSubsAmount());

			nationQuota.setCurrRedmUnit(nationQuota.getCurrRedmUnit()
			.subtract(oldQuota.getRedmQuotaUnit()==null?new BigDecimal(0):oldQuota.getRedmQuotaUnit())
			.add(productQuota.getRedmQuotaUnit()==null ? new BigDecimal(0) :productQuota.getRedmQuotaUnit()));


			modelListRegionQuota.set(index, productQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
			
			
			for(int i=0;i<modelListRegionQuota.size();i++){
				 ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
			}
	}
	
	/**
	 * Appends without checking for an id; the counter is reset so row numbers restart at 1.
	 */
	public void getRegionQuota(ProductQuota productQuota){
			indexRegionQuota=0;
			modelListRegionQuota.add(productQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
	}
	
	public void getEditRegionQuota(ProductQuota productQuota, int index){
			indexRegionQuota=0;
			modelListRegionQuota.set(index, productQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
	}
}
