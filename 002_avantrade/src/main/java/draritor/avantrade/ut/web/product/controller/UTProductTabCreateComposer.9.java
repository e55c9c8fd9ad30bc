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

/**
 * Composer for the product create tab. It holds the region, area and branch quota lists and is the
 * callback target for their popups. Each area quota's amounts are rolled up into the current
 * amounts of its parent region quota.
 */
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
	 * Row counters used by the grid renderers to number rows. Callers reset them to 0 before
	 * setting a model again, so numbering restarts at 1 instead of continuing from the last
	 * render.
	 */
	private int indexRegionQuota;
	private int indexAreaQuota;

	// Parent component of the quota popups
	private Div divQuotaManagement;

	/**
	 * Deep copy of an area quota, taken when its edit link is clicked. doAfterEditAreaQuota(int,
	 * ProductQuota) subtracts these old amounts from the region totals.
	 */
	private ProductQuota oldQuota;
	private Grid gridRegionQuota;
	private ListModelList<ProductQuota> modelListRegionQuota;
	private Grid gridAreaQuota;
	private ListModelList<ProductQuota> modelListAreaQuota;
	private ListModelList<ProductQuota> modelListBranchQuota;

	private Label errRegionQuotaEmpty;
	private Label errDeletingRegion;
	private Label errDeletingArea;
	
	private static final Logger log = LogManager.getLogger(UTProductTabCreateComposer.class);

	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	private static final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));

	/**
	 * Opens the add area quota popup only when at least one region quota exists. Otherwise it
	 * shows the empty-region error. The popup receives the ids of all region quotas added so far.
	 */
	public void onClick$btnAddAreaQuota(Event e) {
		// Hilangkan pesan error bahwa region quota kosong.
		errRegionQuotaEmpty.setVisible(false);
		
		// Jika region quota sudah diisi, maka popup Area Quota dapat dibuka.
		if (modelListRegionQuota != null
				&& modelListRegionQuota.getSize() > 0) {
			
			// Region ID dari region quota yang telah dipilih.
			List<ProductQuota> addedRegionQuotas = modelListRegionQuota;
			List<UUID> regionIdList = new ArrayList<UUID>();
			for (ProductQuota addedRegion : addedRegionQuotas) {
				regionIdList.add(addedRegion.getBranchId());
			}
			
			for (int i=0; i<modelListRegionQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
			}
			for (int i=0; i<modelListAreaQuota.size(); i++)  {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
			
			// Open Area Quota popup menu
			Map<String, Object> args = new HashMap<String, Object>();
			ProductQuota productQuota = new ProductQuota();

			args.put("addedList", modelListAreaQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.CREATE);
			args.put("caller", this);
			args.put("regionIdList", regionIdList);
			args.put("addedRegionList", modelListRegionQuota);
			
			// The popup is created under divQuotaManagement. A failure from doModal is only
			// logged, and the tab stays as it is.
			Window win = (Window)Executions.createComponents(ResourceHelper.getUtResource("zul.areaQuotaPopup"), divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			try {
				win.doModal();
			} catch (Exception e2) {
				log.error(e2.getMessage(), e2);
			}
			
			
		} else {
			errRegionQuotaEmpty.setVisible(true);
		}
	}

	@Override
	public void doAfterEditAreaQuota(ProductQuota productQuota,
			ProductQuota newRegionQuota) {
		// Nothing is added when the returned quota has no id.
		if (productQuota.getProductQuotaId() != null) {
			indexRegionQuota = 0;
			indexAreaQuota = 0;
			modelListAreaQuota.add(productQuota);
			gridAreaQuota.setModel(modelListAreaQuota);
			for (ProductQuota regionQuota : modelListRegionQuota) {
				if (regionQuota.getBranchId().equals(
						newRegionQuota.getBranchId())) {
					// Adds the new area's amounts to the region whose branch id matches
					// newRegionQuota, with null amounts counted as zero. Example: region
					// redemption unit 50 plus area unit 20 gives 70.
					regionQuota.setCurrSubsAmount(regionQuota
							.getCurrSubsAmount().add(
									productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
					regionQuota.setCurrRedmAmount(regionQuota
							.getCurrRedmAmount().add(
									productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
					regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit()
							.add(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0): productQuota.getRedmQuotaUnit()));
				}
			}
			gridRegionQuota.setModel(modelListRegionQuota);

			for (int i=0; i<modelListRegionQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
			}
			for (int i=0; i<modelListAreaQuota.size(); i++)  {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
		}
	}
	
	private SerializableRowRenderer createGridAreaQuotaRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5187273149942524122L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, final ProductQuota productQuota)
					throws DraritorException {
				// Prefix increment, so the first rendered row shows 1.
				new Label(++indexAreaQuota + "").setParent(row);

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
				
				// Quota id, quota level and the three current amounts must be non-null here. Only
				// the three quota amounts may be null, and they then render as blanks.
				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);

				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);

				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);
				lblBranchId.setVisible(false);
				
				BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
				
				// The branch engine is queried for every rendered row to get the display name.
				lblBranchName.setValue(branchEngine.loadBranchDetail(productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);

				
				if (productQuota.getSubsQuotaAmount() != null) {
					lblSubsQuotaAmount.setValue(productQuota.getSubsQuotaAmount().toString());
				} else {
					lblSubsQuotaAmount.setValue("");
				}
				lblSubsQuotaAmount.setParent(hbox);
				lblSubsQuotaAmount.setVisible(false);
				
				if (productQuota.getRedmQuotaUnit() != null) {
					lblRdmQuotaUnit.setValue(productQuota.getRedmQuotaUnit().toString());
				} else {
					lblRdmQuotaUnit.setValue("");
				}
				lblRdmQuotaUnit.setParent(hbox);
				lblRdmQuotaUnit.setVisible(false);

				if (productQuota.getRedmQuotaAmount() != null) {
					lblRdmQuotaAmount.setValue(productQuota.getRedmQuotaAmount().toString());
				} else {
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
				
				// Amounts use the nominal format and the redemption unit uses the separator
				// format. A null value leaves its column empty.
				if (productQuota.getSubsQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getSubsQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (productQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				
				if (productQuota.getRedmQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				
				// Hidden label keeps the row number for the edit popup
				final Div div = new Div();
				final Label lbl = new Label();
				// Stores the 1-based row number at render time. The edit listener subtracts 1 to
				// get the position in modelListAreaQuota, e.g. row 3 gives index 2.
				lbl.setValue(indexAreaQuota + "");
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
									// SerializationUtils.clone makes a deep copy, so changes made
									// to productQuota during the edit do not reach oldQuota.
									oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
									for (int i=0; i<modelListRegionQuota.size(); i++) {
										ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
									}
									for (int i=0; i<modelListAreaQuota.size(); i++)  {
										ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
									}
									// Region ID dari region quota yang telah dipilih.
									List<ProductQuota> addedRegionQuotas = modelListRegionQuota;
									List<UUID> regionIdList = new ArrayList<UUID>();
									for (ProductQuota addedRegion : addedRegionQuotas) {
										regionIdList.add(addedRegion.getBranchId());								}
									
									// Open Area Quota popup menu
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("addedList", modelListAreaQuota);
									args.put("addedBranchList", modelListBranchQuota);
									args.put("modelAreaQuota", productQuota);
									args.put("processName", ProcessName.CREATE);
									args.put("index", Integer.parseInt(lbl.getValue()) - 1);
									args.put("regionIdList", regionIdList);
									args.put("addedRegionList", modelListRegionQuota);
									args.put("caller", UTProductTabCreateComposer.this);
									Window win = (Window)Executions.createComponents(ResourceHelper.getUtResource("zul.areaQuotaPopupEdit"), divQuotaManagement, args);
									// Unlike the add popup, the edit popup cannot be closed from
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
				
				div.appendChild(new Space());
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick",
						new SerializableEventListener() {
							
							private static final long serialVersionUID = 5882021257479027860L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								errDeletingArea.setVisible(false);
								boolean flag = false;
								BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
								if (eventName.equals("onClick")) {
									// An area that still has branch quotas under it cannot be deleted
									if (modelListBranchQuota.getSize() != 0) {
										for (ProductQuota addedBranch : modelListBranchQuota) {
											Branch branch = branchEngine.loadBranchDetail(addedBranch.getBranchId());
											if (branch.getAffiliateBranchId().equals(productQuota.getBranchId())) {
												flag = true;
												errDeletingArea.setVisible(flag);
												break;
											}
										}
									}
									
									if (!flag) {
										for (int i=0; i<modelListRegionQuota.size(); i++) {
											ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
										}
										for (int i=0; i<modelListAreaQuota.size(); i++)  {
											ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
										}
										indexRegionQuota = 0;
										for (ProductQuota regionQuota : modelListRegionQuota) {
											// The parent region is the one whose branch id equals
											// the area's affiliate branch id. Its current totals
											// drop by this area's amounts, with null amounts
											// counted as zero. Example: region subscription 1000,
											// area subscription 300, result 700.
											Branch areaDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());
											if (areaDetail.getAffiliateBranchId().equals(regionQuota.getBranchId())) {
												regionQuota.setCurrSubsAmount(regionQuota
														.getCurrSubsAmount().subtract(
																productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
												regionQuota.setCurrRedmAmount(regionQuota
														.getCurrRedmAmount().subtract(
																productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
												regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit()
														.subtract(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0): productQuota.getRedmQuotaUnit()));
											}
										}
										// Removal happens after the region totals are adjusted.
										// Both grids get their models set again so the region sums
										// and row numbers refresh.
										modelListAreaQuota.remove(productQuota);
										gridAreaQuota.setModel(modelListAreaQuota);

										gridRegionQuota.setModel(modelListRegionQuota);
										for (int i=0; i<modelListRegionQuota.size(); i++) {
											ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
										}
										for (int i=0; i<modelListAreaQuota.size(); i++)  {
											ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
										}
										indexAreaQuota = 0;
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
	
	
	/**
	 * Callback from the edit popup. index is the position computed from the row's hidden label.
	 * oldQuota must have been set by the edit link before this runs.
	 */
	@Override
	public void doAfterEditAreaQuota(int index, ProductQuota productQuota) throws DraritorException {
		indexAreaQuota = 0;
		indexRegionQuota = 0;

		BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
		
		// Replace the old area amounts with the new ones in the parent region's totals
		Branch areaDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());
		for (ProductQuota regionQuota : modelListRegionQuota) {
			if (regionQuota.getBranchId().equals(areaDetail.getAffiliateBranchId())) {
				// Swaps the area's old contribution for the new one in its parent region, with
				// nulls counted as zero. Example: region 1000, old area 300, new area 450 gives
				// 1000 - 300 + 450 = 1150.
				regionQuota
						.setCurrSubsAmount(regionQuota.getCurrSubsAmount()
								.subtract(
										oldQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : oldQuota.getSubsQuotaAmount())
								.add(productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
				regionQuota
						.setCurrRedmAmount(regionQuota.getCurrRedmAmount()
								.subtract(
										oldQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaAmount())
								.add(productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
				regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit()
						.subtract(
								oldQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaUnit())
						.add(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));

			}
		}
		// Replaces the entry in place, so the area keeps its row position.
		modelListAreaQuota.set(index, productQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
		for (int i=0; i<modelListRegionQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
		}
		for (int i=0; i<modelListAreaQuota.size(); i++)  {
			ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
		}
	}
	
	/**
	 * Appends an area quota without changing any region totals.
	 */
	public void getAreaQuota(ProductQuota newAreaQuota) {
		indexAreaQuota = 0;
		modelListAreaQuota.add(newAreaQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
	}
		
	/**
	 * Replaces the area quota at index without changing any region totals. index must be within
	 * the current list size.
	 */
	public void getEditAreaQuota(ProductQuota productQuota, int index) {
		indexAreaQuota = 0;
		modelListAreaQuota.set(index, productQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
	}
	
}
