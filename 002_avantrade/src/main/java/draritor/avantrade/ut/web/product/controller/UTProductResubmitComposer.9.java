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
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

/**
 * Composer for the quota part of the product resubmit screen. It keeps each region quota's current
 * subscription and redemption totals equal to the sum of its area quotas as areas are added,
 * edited and deleted.
 */
public class UTProductResubmitComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface,
		UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface, UTProductEditCashAccountInterface, UTProductAddCashAccountInterface {

	private int indexRegionQuota;
	private int indexAreaQuota;

	private Decimalbox dcbQuotaUnit;
	private Decimalbox dcbQuotaAmount;
	private Div divQuotaManagement;

	private ProductQuota oldQuota;

	private Grid gridRegionQuota;
	private ListModelList<ProductQuota> modelListRegionQuota;

	private Grid gridAreaQuota;
	private ListModelList<ProductQuota> modelListAreaQuota;
	private ListModelList<ProductQuota> modelListBranchQuota;

	// Error label
	private Label errRegionQuotaEmpty;

	private Label errDeletingRegion;
	private Label errDeletingArea;

	/**
	 * Both formats come from resource keys, read once when the class loads.
	 */
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	private static final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));

	/**
	 * Replaces the region quota at the given position, then gives the grid its model again.
	 */
	public void getEditRegionQuota(ProductQuota productQuota, int index){
		indexRegionQuota = 0;

		// update the value of the productQuota entity
		modelListRegionQuota.set(index, productQuota);

		// set the new model
		gridRegionQuota.setModel(modelListRegionQuota);
	}

	public void onClick$btnAddAreaQuota(Event e){
		errRegionQuotaEmpty.setVisible(false);

		// Areas hang under regions, so with no region quota the popup is not opened and the error
		// is shown instead.
		if (modelListRegionQuota == null || modelListRegionQuota.getSize() <= 0) {
			errRegionQuotaEmpty.setVisible(true);
		} else {
			// This is the same list as the model, not a copy.
			List<ProductQuota> addedRegionQuotas = modelListRegionQuota;
			List<UUID> regionIdList = new ArrayList<UUID>();
			for (ProductQuota addedRegion : addedRegionQuotas) {
				regionIdList.add(addedRegion.getBranchId());
			}

			for (int i = 0; i < modelListRegionQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
				
			}
			for (int i = 0; i < modelListAreaQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
				
			}

			Map<String, Object> args = new HashMap<String, Object>();
			ProductQuota productQuota = new ProductQuota();
			// The popup receives the live model lists.
			args.put("addedList", modelListAreaQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.RESUBMIT);
			args.put("caller", this);
			args.put("regionIdList", regionIdList);
			args.put("addedRegionList", modelListRegionQuota);
			
			Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.areaQuotaPopup"), divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			// A failure in doModal is only printed, and the method returns normally.
			try {
				win.doModal();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Called after a new area quota is added.
	 */
	@Override
	public void doAfterEditAreaQuota(ProductQuota productQuota, ProductQuota newRegionQuota) {
		// Only a quota that has an id is added. Otherwise nothing in either grid changes.
		if (productQuota.getProductQuotaId() != null) {

			indexAreaQuota = 0;
			indexRegionQuota = 0;

			// update the area quota list
			modelListAreaQuota.add(productQuota);

			// set the new model
			gridAreaQuota.setModel(modelListAreaQuota);

			// update the region quota list
			for (ProductQuota regionQuota : modelListRegionQuota){
				// The new area's amounts go only to the region the popup returned, matched by
				// branch id. A null amount counts as zero.
				if (regionQuota.getBranchId().equals(newRegionQuota.getBranchId())) {
					regionQuota.setCurrSubsAmount(regionQuota.getCurrSubsAmount().add((productQuota.getSubsQuotaAmount() == null) ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
					regionQuota.setCurrRedmAmount(regionQuota.getCurrRedmAmount().add((productQuota.getRedmQuotaAmount() == null) ? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
					regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit().add((productQuota.getRedmQuotaUnit() == null) ? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
				}
			}
			// set the new model
			gridRegionQuota.setModel(modelListRegionQuota);

			for (int i = 0; i < modelListRegionQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
				
			}
			for (int i = 0; i < modelListAreaQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
				
			}
		}
	}

	private SerializableRowRenderer createGridAreaQuotaRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1274120444393573730L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (ProductQuota) data);

			}

			private void renderDataRow(Row row, ProductQuota productQuota) throws DraritorException {

				// Rows are numbered from the shared counter, so it must be reset to 0 before every
				// setModel call. Otherwise a re-render numbers on from the last row of the
				// previous render.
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

				// The id, quota level and the three current totals are read without a null check,
				// so they must be set on every quota shown. The hidden labels hold raw values,
				// with an empty string for a null quota amount.
				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);

				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);

				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);
				lblBranchId.setVisible(false);

				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				// The branch name is looked up for every rendered row.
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

				// The visible columns show amounts with the "nom" format and the unit with the
				// "int" format. A null value still gets an empty label so the columns stay
				// aligned.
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

				Div div = new Div();
				Label lbl = new Label();
				// The row number is frozen here at render time. The edit handler reads it back as
				// the list index, so the third row stores "3" and edits index 2.
				lbl.setValue(indexAreaQuota + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 8924975667518546245L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// Editing opens only when both quota boxes hold a value. Otherwise the
						// click does nothing.
						if (dcbQuotaAmount.getValue() != null && dcbQuotaUnit.getValue() != null) {
							if (eventName.equals("onClick")) {
								// A serialized deep copy of the quota as it was before editing.
								// doAfterEditAreaQuota(int, ProductQuota) subtracts these old
								// amounts from the region, so the copy must be taken before the
								// popup opens.
								oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
								
								for (int i = 0; i < modelListRegionQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
									
								}
								for (int i = 0; i < modelListAreaQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
								}
								
								List<ProductQuota> addedRegionQuotas = modelListRegionQuota;
								List<UUID> regionIdList = new ArrayList<UUID>();
								for (ProductQuota addedRegion : addedRegionQuotas) {
									regionIdList.add(addedRegion.getBranchId());
								}
								
								Map<String, Object> args = new HashMap<String, Object>();
								args.put("addedList", modelListAreaQuota);
								args.put("addedBranchList", modelListBranchQuota);
								args.put("modelAreaQuota", productQuota);
								args.put("processName", ProcessName.RESUBMIT);
								// The row number is 1-based and the model index is 0-based, hence
								// the minus one.
								args.put("index", Integer.parseInt(lbl.getValue() + "") - 1);
								args.put("regionIdList", regionIdList);
								args.put("addedRegionList", modelListRegionQuota);
								args.put("caller", UTProductResubmitComposer.this);
								
								Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.areaQuotaPopupEdit"), divQuotaManagement, args);
								// Unlike the add popup, this one has no close button, so it ends
								// only through its own controls.
								win.setClosable(false);
								win.setMaximized(false);
								win.setWidth("50%");
								try {
									win.doModal();
								} catch (Exception e) {
									e.printStackTrace();
								}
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
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						errDeletingArea.setVisible(false);
						boolean flag = false;
						BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
						if (eventName.equals("onClick")) {
							// check if the selected area has any branch quota
							if (modelListBranchQuota.getSize() != 0) {
								for (ProductQuota addedBranch : modelListBranchQuota) {
									Branch branch = branchEngine.loadBranchDetail(addedBranch.getBranchId());
									if (branch.getAffiliateBranchId().equals(productQuota.getBranchId())) {
										flag = true;
										break;
									}
								}
								errDeletingArea.setVisible(flag);
							}

							// no branch quota under this area: remove it and take its amounts off its region
							if (flag == false) {
								for (int i = 0; i < modelListRegionQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
									
								}
								for (int i = 0; i < modelListAreaQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
									
								}

								indexRegionQuota = 0;
								for (ProductQuota regionQuota : modelListRegionQuota) {
									Branch areaDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());
									if (areaDetail.getAffiliateBranchId().equals(regionQuota.getBranchId())) {
										// The deleted area's amounts are taken off its region
										// before the area is removed, with null counted as zero.
										regionQuota.setCurrSubsAmount(regionQuota.getCurrSubsAmount().subtract((productQuota.getSubsQuotaAmount() == null) ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
										regionQuota.setCurrRedmAmount(regionQuota.getCurrRedmAmount().subtract((productQuota.getRedmQuotaAmount() == null) ? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
										regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit().subtract((productQuota.getRedmQuotaUnit() == null) ? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
									}
								}
								
								// Both grids get their models again because the region totals
								// changed too.
								modelListAreaQuota.remove(productQuota);
								gridAreaQuota.setModel(modelListAreaQuota);
								gridRegionQuota.setModel(modelListRegionQuota);

								indexAreaQuota = 0;
								for (int i = 0; i < modelListRegionQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
									
								}
								for (int i = 0; i < modelListAreaQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
									
								}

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
	 * Called after an existing area quota at the given index is edited. It relies on oldQuota set
	 * by the edit link.
	 */
	@Override
	public void doAfterEditAreaQuota(int index, ProductQuota productQuota) throws DraritorException {
		indexAreaQuota = 0;
		indexRegionQuota = 0;

		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		Branch areaDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());

		for (ProductQuota regionQuota : modelListRegionQuota) {
			// An area belongs to the region whose branch id equals the area branch's affiliate
			// branch id.
			if (regionQuota.getBranchId().equals(areaDetail.getAffiliateBranchId())) {
				// The region total becomes current minus old area value plus new area value, with
				// null counted as zero. For example, a total of 500 with an area changed from 100
				// to 150 becomes 550.
				regionQuota.setCurrSubsAmount(regionQuota.getCurrSubsAmount().subtract((oldQuota.getSubsQuotaAmount() == null) ? new BigDecimal(0) : oldQuota.getSubsQuotaAmount()).add((productQuota.getSubsQuotaAmount() == null) ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
				regionQuota.setCurrRedmAmount(regionQuota.getCurrRedmAmount().subtract((oldQuota.getRedmQuotaAmount() == null) ? new BigDecimal(0) : oldQuota.getRedmQuotaAmount()).add((productQuota.getRedmQuotaAmount() == null) ? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
				regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit().subtract((oldQuota.getRedmQuotaUnit() == null) ? new BigDecimal(0) : oldQuota.getRedmQuotaUnit()).add((productQuota.getRedmQuotaUnit() == null) ? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
			}
		}

		modelListAreaQuota.set(index, productQuota);

		// set the new model
		gridAreaQuota.setModel(modelListAreaQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
		for (int i = 0; i < modelListRegionQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
			
		}
		for (int i = 0; i < modelListAreaQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			
		}
	}

	/**
	 * Appends an area quota and resets the row counter before re-rendering.
	 */
	public void getAreaQuota(ProductQuota productQuota) {
		indexAreaQuota = 0;
		modelListAreaQuota.add(productQuota);

		// set the new model
		gridAreaQuota.setModel(modelListAreaQuota);
	}

	/**
	 * Replaces the area quota at the given position and resets the row counter before
	 * re-rendering.
	 */
	public void getEditAreaQuota(ProductQuota productQuota, int index) {
		indexAreaQuota = 0;

		// update the value of the productQuota entity
		modelListAreaQuota.set(index, productQuota);

		// set the new model
		gridAreaQuota.setModel(modelListAreaQuota);
	}
}
