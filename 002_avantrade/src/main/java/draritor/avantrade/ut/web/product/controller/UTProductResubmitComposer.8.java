package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.BranchEngine;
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
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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
 * Composer for the resubmit screen of a product's quota management. It implements the caller
 * interfaces so popups opened from here can hand their results back through the doAfter...
 * callbacks.
 */
public class UTProductResubmitComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface,
													UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface, UTProductEditCashAccountInterface, UTProductAddCashAccountInterface {
	private static final Logger logger = LogManager.getLogger(UTProductResubmitComposer.class);

	/**
	 * Running row numbers for the three quota grids. Each renderer pre-increments its counter per
	 * row, so the counter must be reset to 0 before a grid is re-rendered, or numbering carries on
	 * from the last pass.
	 */
	private int indexRegionQuota;
	private int indexAreaQuota;
	private int indexBranchQuota;

	// binding
	private Decimalbox dcbQuotaUnit;
	private Decimalbox dcbQuotaAmount;
	private Label errQuotaAmountMax,errQuotaUnitMax,errQuotaAmountEmpty,errQuotaUnitEmpty,errQuotaAmountExceeded,errQuotaUnitExceeded,errQuotaAmountNoNegative,errQuotaUnitNoNegative;
	private Div divQuotaManagement;
	/**
	 * oldQuota is a snapshot of the region row opened for editing. The edit callback subtracts its
	 * values from the nation totals.
	 */
	private ProductQuota nationQuota,oldQuota;
	private Grid gridRegionQuota;
	private ListModelList modelListRegionQuota;
	private Grid gridAreaQuota;
	private ListModelList modelListAreaQuota;
	private Grid gridBranchQuota;
	private ListModelList modelListBranchQuota;
	private Label errNationQuotaEmpty,errDeletingRegion,errDeletingArea;
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	private static final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
	private Product product = null;


	public void onChange$dcbQuotaAmount(Event e){
		errNationQuotaEmpty.setVisible(false);
		errQuotaAmountExceeded.setVisible(false);
		errQuotaAmountMax.setVisible(false);
		errQuotaAmountEmpty.setVisible(false);
		errQuotaAmountNoNegative.setVisible(false);

		if(dcbQuotaAmount.getValue() != null){
			// The nation amount may not drop below what is already allocated (currSubsAmount). A
			// lower value only shows the error and leaves nationQuota unchanged. An empty box
			// clears the errors and sets nothing.
			if(dcbQuotaAmount.getValue().compareTo(nationQuota.getCurrSubsAmount()) < 0){
				errQuotaAmountExceeded.setVisible(true);
			} else {
				// The same figure serves as both the subscription and the redemption amount limit.
				nationQuota.setSubsQuotaAmount(dcbQuotaAmount.getValue());
				nationQuota.setRedmQuotaAmount(dcbQuotaAmount.getValue());
			}
		}
	}

	public void onChange$dcbQuotaUnit(Event e){
		errNationQuotaEmpty.setVisible(false);
		errQuotaUnitExceeded.setVisible(false);
		errQuotaUnitMax.setVisible(false);
		errQuotaUnitEmpty.setVisible(false);
		errQuotaUnitNoNegative.setVisible(false);

		if (dcbQuotaUnit.getValue() != null) {
			// Units are checked against the units already allocated (currRedmUnit), the same way
			// the amount is checked.
			if(dcbQuotaUnit.getValue().compareTo(nationQuota.getCurrRedmUnit()) < 0){
				errQuotaUnitExceeded.setVisible(true);
			} else {
				nationQuota.setRedmQuotaUnit(dcbQuotaUnit.getValue());
			}
		}
	}

	public void onClick$btnAddRegionQuota (Event e) {
		errNationQuotaEmpty.setVisible(false);

		// Both nation limits must be filled before a region can be added, because the popup
		// receives nationQuota to work against.
		if(dcbQuotaAmount.getValue() != null && dcbQuotaUnit.getValue() != null){
			Map<String, Object> args = new HashMap<String, Object>();
			ProductQuota productQuota = new ProductQuota();

			for (int i = 0; i < modelListRegionQuota.size(); i++) {
				ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
			}

			// The live model list and nationQuota go to the popup by reference, not as copies.
			args.put("addedList", modelListRegionQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.RESUBMIT);
			args.put("caller", this);
			args.put("nationQuota", nationQuota);

			Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.regionQuotaPopup"), divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			try {
				win.doModal();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}else{
			errNationQuotaEmpty.setVisible(true);
		}
	}

	@Override
	public void doAfterEditRegionQuota(ProductQuota regionQuota, ProductQuota newNationQuota){
		// A region is appended only when it has an id. The nation quota is replaced in every case.
		if (regionQuota.getProductQuotaId()!=null) {
			indexRegionQuota=0;
			modelListRegionQuota.add(regionQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
		}
		nationQuota = newNationQuota;

		for(int i = 0; i < modelListRegionQuota.size(); i++){
			ProductQuota rq = (ProductQuota) modelListRegionQuota.get(i);
		}
	}

	private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1274120444393573730L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, ProductQuota productQuota) throws DraritorException {
				// The counter value doubles as the row's 1-based position. It is kept in lbl below
				// and used as the model index when editing.
				new Label(++indexRegionQuota + "").setParent(row);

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

				// Every rendered quota must carry an id, a level and the three used totals. They
				// are read without a null check, unlike the limit fields below.
				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);

				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);

				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);

				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);

				// The hidden labels keep the raw values in the row. Only the branch name and the
				// formatted limits are shown.
				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);
				lblBranchId.setVisible(false);

				BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
				lblBranchName.setValue(branchEngine.loadBranchDetail(productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);

				if(productQuota.getSubsQuotaAmount() != null){
					lblSubsQuotaAmount.setValue(productQuota.getSubsQuotaAmount().toString());
				}else{
					lblSubsQuotaAmount.setValue("");
				}
				lblSubsQuotaAmount.setParent(hbox);
				lblSubsQuotaAmount.setVisible(false);

				if(productQuota.getRedmQuotaUnit() != null){
					lblRdmQuotaUnit.setValue(productQuota.getRedmQuotaUnit().toString());
				}else{
					lblRdmQuotaUnit.setValue("");
				}
				lblRdmQuotaUnit.setParent(hbox);
				lblRdmQuotaUnit.setVisible(false);

				if(productQuota.getRedmQuotaAmount() != null){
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

				if(productQuota.getSubsQuotaAmount() != null){
					// Amounts use the "nominal" pattern and units use the "nominalSeparator"
					// pattern, both read from resources.
					new Label(nominal.format(productQuota.getSubsQuotaAmount())).setParent(row);
				}else{
					new Label().setParent(row);
				}
				if(productQuota.getRedmQuotaUnit() != null){
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				}else{
					new Label().setParent(row);
				}
				if(productQuota.getRedmQuotaAmount() != null){
					new Label(nominal.format(productQuota.getRedmQuotaAmount())).setParent(row);
				}else{
					new Label().setParent(row);
				}

				Div div = new Div();

				final Label lbl = new Label();
				// The row number at render time, converted to a 0-based index on edit. It is only
				// valid while screen order matches model order.
				lbl.setValue(indexRegionQuota + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 8924975667518546245L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {

							// A deep copy, so later changes to productQuota cannot alter the
							// values subtracted in doAfterEditRegionQuota. This requires
							// ProductQuota to be Serializable.
							oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);

							for (int i = 0; i < modelListRegionQuota.size(); i++) {
								ProductQuota rq = (ProductQuota) modelListRegionQuota.get(i);
							}

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedAreaList", modelListAreaQuota);
							args.put("addedList", modelListRegionQuota);
							args.put("modelRegionQuota", productQuota);
							args.put("nationQuota", nationQuota);
							args.put("processName", ProcessName.RESUBMIT);
							args.put("index", Integer.parseInt(lbl.getValue()) - 1);
							args.put("caller", UTProductResubmitComposer.this);

							Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.regionQuotaPopupEdit"), divQuotaManagement, args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e2) {
								logger.error(e2.getMessage(), e2);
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
						errDeletingRegion.setVisible(false);
						String eventName = event.getName();

						boolean flag = false;
						BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
						if (eventName.equals("onClick")) {
							// a region that still has area quotas under it cannot be deleted
							if (modelListAreaQuota.getSize() != 0) {
								for (Object area : modelListAreaQuota) {
									ProductQuota addedArea = (ProductQuota) area;
									Branch branch = branchEngine.loadBranchDetail(addedArea.getBranchId());
									if (branch.getAffiliateBranchId().equals(productQuota.getBranchId())) {
										flag = true;
										errDeletingRegion.setVisible(flag);
										break;
									}
								}
							}
							if (!flag) {
								for(int i = 0; i < modelListRegionQuota.size(); i++){
									ProductQuota rq = (ProductQuota) modelListRegionQuota.get(i);
								}
								// Releases this region's share, with null counted as 0. Used
								// amount 1000, region subs 300 and redm 200 gives 1000 - (300 +
								// 200) = 500. The redemption amount is then forced equal to the
								// subscription amount.
								nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount().subtract((productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()).add(productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : productQuota.getRedmQuotaAmount())));
								nationQuota.setCurrRedmAmount(nationQuota.getCurrSubsAmount());
								nationQuota.setCurrRedmUnit(nationQuota.getCurrRedmUnit().subtract(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));

								modelListRegionQuota.remove(productQuota);

								gridRegionQuota.setModel(modelListRegionQuota);
								// Resets numbering so the grid renders from 1 after the removal.
								indexRegionQuota=0;
								for(int i = 0; i < modelListRegionQuota.size(); i++){
									ProductQuota rq = (ProductQuota) modelListRegionQuota.get(i);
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

	@Override
	public void doAfterEditRegionQuota(int index, ProductQuota productQuota) {
		indexRegionQuota=0;
		// Swaps the old share for the new one: curr - (oldSubs + oldRedm) + (newSubs + newRedm).
		// Used 500, old 100 + 100, new 150 + 50 gives 500 - 200 + 200 = 500. Units follow the same
		// pattern on the next lines.
		nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount().subtract((oldQuota.getSubsQuotaAmount()==null?new BigDecimal(0):oldQuota.getSubsQuotaAmount()).add(oldQuota.getRedmQuotaAmount()==null?new BigDecimal(0):oldQuota.getRedmQuotaAmount())).add((productQuota.getSubsQuotaAmount()==null?new BigDecimal(0):productQuota.getSubsQuotaAmount()).add(productQuota.getRedmQuotaAmount()==null?new BigDecimal(0):productQuota.getRedmQuotaAmount())));
		nationQuota.setCurrRedmAmount(nationQuota.getCurrSubsAmount());
		nationQuota.setCurrRedmUnit(nationQuota.getCurrRedmUnit().subtract(oldQuota.getRedmQuotaUnit()==null?new BigDecimal(0):oldQuota.getRedmQuotaUnit()).add(productQuota.getRedmQuotaUnit()==null?new BigDecimal(0):productQuota.getRedmQuotaUnit()));
		modelListRegionQuota.set(index, productQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
		for(int i = 0; i < modelListRegionQuota.size(); i++){
			ProductQuota rq = (ProductQuota) modelListRegionQuota.get(i);
		}
	}

	private void productQuotaList() throws DraritorException {
		List<ProductQuota> regionQuotaList = new ArrayList<ProductQuota>();
		List<ProductQuota> areaQuotaList = new ArrayList<ProductQuota>();
		List<ProductQuota> branchQuotaList = new ArrayList<ProductQuota>();

		if(this.product.getProductQuotas() != null && !this.product.getProductQuotas().isEmpty()){
			List<ProductQuota> productQuotaList = this.product.getProductQuotas();
			for (ProductQuota productQuota : productQuotaList) {
				// Quotas are split by level: 1 goes to the region grid, 2 to area, 3 to branch,
				// and 0 is the nation quota. Any other level is ignored. If several level-0
				// entries exist, the last one wins.
				if(productQuota.getQuotaLevel().equals((short) 1)){
					regionQuotaList.add(productQuota);
				}else if(productQuota.getQuotaLevel().equals((short) 2)){
					areaQuotaList.add(productQuota);
				}else if(productQuota.getQuotaLevel().equals((short) 3)){
					branchQuotaList.add(productQuota);
				}else if(productQuota.getQuotaLevel().equals((short) 0)){
					nationQuota = productQuota;
					// Stored nation limits are overwritten with the current box values. Used
					// totals are kept.
					nationQuota.setSubsQuotaAmount(dcbQuotaAmount.getValue());
					nationQuota.setRedmQuotaAmount(dcbQuotaAmount.getValue());
					nationQuota.setRedmQuotaUnit(dcbQuotaUnit.getValue());
				}
			}
		}

		// If any nation limit is still empty, a new level-0 quota with a random id takes its
		// place. Its used totals start at zero, dropping any totals that were loaded.
		if (nationQuota.getSubsQuotaAmount() == null || nationQuota.getRedmQuotaAmount()==null || nationQuota.getRedmQuotaUnit()==null) {
			nationQuota = new ProductQuota();
			nationQuota.setProductQuotaId(UUID.randomUUID());
			nationQuota.setQuotaLevel((short) 0);
			nationQuota.setSubsQuotaAmount(dcbQuotaAmount.getValue());
			nationQuota.setRedmQuotaAmount(dcbQuotaAmount.getValue());
			nationQuota.setRedmQuotaUnit(dcbQuotaUnit.getValue());
			nationQuota.setCurrSubsAmount(new BigDecimal(0));
			nationQuota.setCurrRedmAmount(new BigDecimal(0));
			nationQuota.setCurrRedmUnit(new BigDecimal(0));
		}

		indexRegionQuota = 0;
		// Each grid gets a fresh model and renderer, with its counter reset to 0 first, before the
		// grid renders.
		modelListRegionQuota = new ListModelList(regionQuotaList);
		gridRegionQuota.setModel(modelListRegionQuota);
		gridRegionQuota.setRowRenderer(createGridRegionQuotaRowRenderer());


		indexAreaQuota = 0;
		modelListAreaQuota = new ListModelList(areaQuotaList);
		gridAreaQuota.setModel(modelListAreaQuota);
		gridAreaQuota.setRowRenderer(createGridAreaQuotaRowRenderer());

		indexBranchQuota = 0;
		modelListBranchQuota = new ListModelList(branchQuotaList);
		gridBranchQuota.setModel(modelListBranchQuota);
		gridBranchQuota.setRowRenderer(createGridBranchQuotaRowRenderer());
	}

	/**
	 * Appends without the id check made in doAfterEditRegionQuota and resets numbering for the
	 * re-render.
	 */
	public void getRegionQuota(ProductQuota productQuota) {
		indexRegionQuota=0;
		modelListRegionQuota.add(productQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
	}

}
