package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.BranchEngine;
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
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

public class UTProductTabCreateComposer extends CommonComposer implements
		UTProductSearchBranchComposerCallerInterface,
		UTSearchScheduleSetupPopupCallerInterface,
		UTCutOffPopupEditCallerInterface,
		UTDisbursementEditCallerInterface,
		UTProductFeeStructurePopupCallerInterface,
		UTProductEditFeeStructurePopupCallerInterface,
		UTSearchQuotaManagementPopupCallerInterface,
		UTRegionQuotaEditCallerInterface,
		UTAreaQuotaEditCallerInterface,
		UTBranchQuotaEditCallerInterface,
		UTProductAddCashAccountInterface,
		UTProductEditCashAccountInterface {

	/**
	 * Running row counter for the area quota grid, reset to 0 before that grid's model is set
	 * again.
	 */
	private int indexAreaQuota;

	/**
	 * Running row counter for the branch quota renderer; it must be 0 before the grid re-renders
	 * or row numbers keep climbing from the last render.
	 */
	private int indexBranchQuota;
	
	private Div divQuotaManagement;

	/**
	 * Deep copy of the branch quota as it was before the edit popup opened, so the edit callback
	 * can subtract the old amounts from the area totals before adding the new ones.
	 */
	private ProductQuota oldQuota;

	private Grid gridAreaQuota;
	private ListModelList<ProductQuota> modelListAreaQuota;

	private Grid gridBranchQuota;
	private ListModelList modelListBranchQuota;
	
	private Label errAreaQuotaEmpty;
	private Label errDeletingRegion;
	private Label errDeletingArea;

	private static final Logger log = LogManager.getLogger(UTProductTabCreateComposer.class);
	private static final NumberFormat nominal = new DecimalFormat(
			ResourceHelper.getUtResource("format.decimal.nom"));
	private static final NumberFormat nominalSeparator = new DecimalFormat(
			ResourceHelper.getUtResource("format.decimal.int"));
	
	/**
	 * Opens the add-branch popup, but only when at least one area quota exists, because every
	 * branch quota is counted against an area.
	 */
	public void onClick$btnAddBranchQuota(Event e) {
		errAreaQuotaEmpty.setVisible(false);
		if(modelListAreaQuota != null && modelListAreaQuota.getSize() > 0) {
			for ( int i=0; i<modelListAreaQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
			for ( int i=0; i<modelListBranchQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
			}
			// Area branch ids handed to the popup so it can offer only branches under areas
			// already added.
			List<ProductQuota> addedAreaQuotas = modelListAreaQuota;
			List<UUID> areaIdList = new ArrayList<UUID>();
			for( ProductQuota addedArea: addedAreaQuotas ) {
				areaIdList.add(addedArea.getBranchId());
			}
			Map<String, Object> args = new HashMap<String, Object>();
			ProductQuota productQuota = new ProductQuota();
			args.put("addedList", modelListBranchQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.CREATE);
			args.put("caller", this);
			args.put("areaIdList", areaIdList);
			args.put("addedAreaList", modelListAreaQuota);
			Window win = (Window) Executions.createComponents(
					ResourceHelper.getUtResource("zul.branchQuotaPopup"), divQuotaManagement, args);
			// The add popup can be closed without saving; the edit popup below cannot.
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			try {
				win.doModal();
			} catch (Exception e2) {
				log.error(e2.getMessage(), e2);
			}
		}else {
			errAreaQuotaEmpty.setVisible(true);
		}
		
		
	}
	
	/**
	 * Called after a branch quota is added. The new amounts are added to the current totals of the
	 * area quota with the same branch id as modelAreaQuota.
	 */
	@Override
	public void doAfterEditBranchQuota(ProductQuota productQuota, ProductQuota modelAreaQuota) {
		// A quota with no id is ignored: the list, grids and area totals stay unchanged.
		if (null != productQuota.getProductQuotaId()) {
			indexBranchQuota = 0;
			indexAreaQuota = 0;
			modelListBranchQuota.add(productQuota);
			gridBranchQuota.setModel(modelListBranchQuota);
			
			for (ProductQuota areaQuota : modelListAreaQuota) {
				if(areaQuota.getBranchId().equals(modelAreaQuota.getBranchId())) {
					// A null branch amount adds zero. The area's current amounts must be non-null
					// or add throws.
					areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount().add((productQuota.getSubsQuotaAmount()==null)? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
					areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount().add((productQuota.getRedmQuotaAmount()==null)? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
					areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit().add((productQuota.getRedmQuotaUnit()==null)? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
				}
			}
			gridAreaQuota.setModel(modelListAreaQuota);
			
			for ( int i=0; i<modelListAreaQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
			for ( int i=0; i<modelListBranchQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
			}			
		}
	}
	
	/**
	 * Each row shows a visible number, branch name and formatted amounts, plus hidden labels
	 * holding the id, level, branch id and raw and current amounts.
	 */
	private SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5187273149942524122L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, final ProductQuota productQuota) throws DraritorException {
				// The counter runs across every row render, so each row gets the next number, and
				// every path that re-sets the grid model resets it to 0 first so numbering
				// restarts at 1.
				Label lbl1 = new Label(++indexBranchQuota + "");
				lbl1.setParent(row);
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
				// The quota id, level and current amounts are turned into strings directly, so
				// rows need them non-null; the quota amounts may be null and show as empty.
				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);
				
				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);
				
				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);
				lblBranchId.setVisible(false);
				
				// Branch name is looked up per row from the branch engine, one lookup for each
				// rendered row.
				BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
				lblBranchName.setValue(branchEngine.loadBranchDetail(productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);
				
				if (productQuota.getSubsQuotaAmount() != null) {
					lblSubsQuotaAmount.setValue(productQuota.getSubsQuotaAmount()
							.toString());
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
					lblRdmQuotaAmount.setValue(productQuota.getRedmQuotaAmount()
							.toString());
				} else {
					lblRdmQuotaAmount.setValue("");
				}
				lblRdmQuotaAmount.setParent(hbox);
				lblRdmQuotaAmount.setVisible(false);
				
				lblUsedSubsQuotaAmount.setValue(productQuota.getCurrSubsAmount()
						.toString());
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

				// Amounts use the decimal nominal format; the redemption unit uses the integer
				// format.
				if (productQuota.getSubsQuotaAmount() != null) {
					new Label(nominal.format(productQuota
							.getSubsQuotaAmount())).setParent(row);
				} else {
					(new Label()).setParent(row);
				}
				if (productQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					(new Label()).setParent(row);
				}
				if (productQuota.getRedmQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					(new Label()).setParent(row);
				}

				//DIV EDIT | DELETE
				Div div = new Div();
				// Hidden 1-based row number; the edit handler turns it back into a list index by
				// subtracting 1, so it only matches while rows render in list order.
				Label lbl = new Label();
				lbl.setValue(indexBranchQuota + "");
				lbl.setVisible(false);
				lbl.setParent(div);
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = -6855882131167127856L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									// Cloned rather than referenced, so changes made through the
									// popup to productQuota cannot alter the saved old values.
									oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
									for ( int i=0; i<modelListAreaQuota.size(); i++) {
										ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
									}
									for ( int i=0; i<modelListBranchQuota.size(); i++) {
										ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
									}
									List<ProductQuota> addedAreaQuotas = modelListAreaQuota;
									List<UUID> areaIdList = new ArrayList<UUID>();
									for( ProductQuota addedArea: addedAreaQuotas ) {
										areaIdList.add(addedArea.getBranchId());
									}
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("addedList", modelListBranchQuota);
									args.put("modelBranchQuota", productQuota);
									args.put("processName", ProcessName.CREATE);
									// Row label "3" becomes index 2 in modelListBranchQuota.
									args.put("index", Integer.parseInt(lbl.getValue())-1);
									args.put("areaIdList", areaIdList);
									args.put("addedAreaList", modelListAreaQuota);
									args.put("caller", UTProductTabCreateComposer.this);
									Window win = (Window) Executions.createComponents(
											ResourceHelper.getUtResource("zul.branchQuotaPopupEdit"), divQuotaManagement, args);

									// Not closable, so the popup has to finish through its own
									// controls.
									win.setClosable(false);
									win.setMaximized(false);
									win.setWidth("50%");
									try
									{ win.doModal(); }
									catch(Exception e2)
									{ log.error(e2.getMessage(), e2); }
								}
							}
						});
				edit.setParent(div);
				div.setParent(row);

				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener()
				{
					private static final long serialVersionUID = 5882021257479027860L;

					@Override
					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();
						if (eventName.equals("onClick"))
						{
							for ( int i=0; i<modelListAreaQuota.size(); i++) {
								ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
							}
							for ( int i=0; i<modelListBranchQuota.size(); i++) {
								ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
							}
							// Area rows re-render when their model is set below, so their counter
							// restarts.
							indexAreaQuota = 0;
							BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
							Branch branchDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());
							// Reverses what adding this branch contributed: the area whose branch
							// id equals the branch's affiliate branch id loses the branch's
							// amounts, with null counting as zero.
							for (ProductQuota areaQuota : modelListAreaQuota) {
								if(branchDetail.getAffiliateBranchId().equals(areaQuota.getBranchId())) {
									areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount().subtract((productQuota.getSubsQuotaAmount()==null)? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
									areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount().subtract((productQuota.getRedmQuotaAmount()==null)? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
									areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit().subtract((productQuota.getRedmQuotaUnit()==null)? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
								}
							}
							// Removed only after the area totals are adjusted, while productQuota
							// still holds the amounts to subtract.
							modelListBranchQuota.remove(productQuota);
							gridBranchQuota.setModel(modelListBranchQuota);
							gridAreaQuota.setModel(modelListAreaQuota);
							
							indexBranchQuota = 0;
							for ( int i=0; i<modelListAreaQuota.size(); i++) {
								ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
							}
							for ( int i=0; i<modelListBranchQuota.size(); i++) {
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
	
	/**
	 * Called after a branch quota is edited. The area quota is found through the branch's
	 * affiliate branch id, and oldQuota must have been set by the edit link first.
	 */
	@Override
	public void doAfterEditBranchQuota(int index, ProductQuota branchQuota) throws DraritorException {
		indexBranchQuota = 0;
		indexAreaQuota = 0;
		BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
		Branch branchDetail = branchEngine.loadBranchDetail(branchQuota.getBranchId());
		for(ProductQuota areaQuota : modelListAreaQuota){
			if(areaQuota.getBranchId().equals(branchDetail.getAffiliateBranchId())) {
				// Replaces the old share with the new one: area current 500, old branch 100, new
				// 150 gives 500 - 100 + 150 = 550. A null amount on either side counts as zero.
				areaQuota.setCurrSubsAmount((areaQuota.getCurrSubsAmount().subtract((oldQuota.getSubsQuotaAmount()==null)? new BigDecimal(0) : oldQuota.getSubsQuotaAmount())).add((branchQuota.getSubsQuotaAmount()==null)? new BigDecimal(0) : branchQuota.getSubsQuotaAmount()));
				areaQuota.setCurrRedmAmount((areaQuota.getCurrRedmAmount().subtract((oldQuota.getRedmQuotaAmount()==null)? new BigDecimal(0) : oldQuota.getRedmQuotaAmount())).add((branchQuota.getRedmQuotaAmount()==null)? new BigDecimal(0) : branchQuota.getRedmQuotaAmount()));
				areaQuota.setCurrRedmUnit((areaQuota.getCurrRedmUnit().subtract((oldQuota.getRedmQuotaUnit()==null)? new BigDecimal(0) : oldQuota.getRedmQuotaUnit())).add((branchQuota.getRedmQuotaUnit()==null)? new BigDecimal(0) : branchQuota.getRedmQuotaUnit()));
			}
		}
		// Replaces in place, so the row keeps its position and number.
		modelListBranchQuota.set(index, branchQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
		gridAreaQuota.setModel(modelListAreaQuota);

		for ( int i=0; i<modelListAreaQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
		}
		for ( int i=0; i<modelListBranchQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
		}
	}
	
	/**
	 * Adds a branch quota and refreshes the grid without touching area totals.
	 */
	public void getBranchQuota(ProductQuota productQuota){
		indexBranchQuota = 0;
		modelListBranchQuota.add(productQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
	}

	/**
	 * Replaces the quota at index and refreshes the grid without touching area totals.
	 */
	public void getEditBranchQuota(ProductQuota productQuota, int index){
		indexBranchQuota = 0;
		modelListBranchQuota.set(index, productQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
	}
}
