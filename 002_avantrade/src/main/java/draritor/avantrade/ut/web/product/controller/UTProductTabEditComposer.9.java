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
 * Composer for the quota management section of the product edit tab. Its popups report back
 * through the caller interfaces.
 */
public class UTProductTabEditComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface,
		UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface,
		UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface,
		UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface,
		UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface, UTProductAddCashAccountInterface, UTProductEditCashAccountInterface {
	/**
	 * Running row counters used by the grid renderers for the visible row number. They are reset
	 * to 0 whenever a grid is redrawn.
	 */
	private int indexRegionQuota;
	private int indexAreaQuota;
	private Div divQuotaManagement;
	/**
	 * Copy of the area quota as it stood when its edit popup opened.
	 */
	private ProductQuota oldQuota;
	private Grid gridRegionQuota;
	private ListModelList modelListRegionQuota;
	private Grid gridAreaQuota;
	private ListModelList modelListAreaQuota;
	private ListModelList modelListBranchQuota;
	private Label errRegionQuotaEmpty;
	private Label errDeletingRegion;
	private Label errDeletingArea;
	private final static NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	private final static NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));

	public void getEditRegionQuota(ProductQuota productQuota, int index) {
		// Resetting the counter keeps region row numbers starting at 1 when the grid redraws.
		indexRegionQuota = 0;
		modelListRegionQuota.set(index, productQuota);

		gridRegionQuota.setModel(modelListRegionQuota);
	}

	public void onClick$btnAddAreaQuota(Event e) {
		errRegionQuotaEmpty.setVisible(false);

		// An area can be added only once at least one region quota exists. Otherwise the
		// empty-region error is shown and no popup opens.
		if ((modelListRegionQuota != null) && (modelListRegionQuota.getSize() > 0)) {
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
			args.put("addedList", modelListAreaQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.EDIT);
			args.put("caller", this);

			args.put("regionIdList", regionIdList);
			args.put("addedRegionList", modelListRegionQuota);

			final Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.areaQuotaPopup"),
					divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			try {
				win.doModal();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} else {
			errRegionQuotaEmpty.setVisible(true);
		}
	}

	@Override
	public void doAfterEditAreaQuota(ProductQuota productQuota, ProductQuota newRegionQuota) {
		// Only a quota that has an id is added. The region whose branch id matches newRegionQuota
		// gets the new area's quotas added to its current totals, with null counting as zero.
		if (productQuota.getProductQuotaId() != null) {
			indexAreaQuota = 0;
			indexRegionQuota = 0;

			modelListAreaQuota.add(productQuota);
			gridAreaQuota.setModel(modelListAreaQuota);

			for (ProductQuota regionQuota : (List<ProductQuota>) modelListRegionQuota) {
				if (regionQuota.getBranchId().equals(newRegionQuota.getBranchId())) {
					regionQuota.setCurrSubsAmount(regionQuota.getCurrSubsAmount().add((productQuota.getSubsQuotaAmount()==null)?new BigDecimal(0):productQuota.getSubsQuotaAmount()));
					regionQuota.setCurrRedmAmount(regionQuota.getCurrRedmAmount().add((productQuota.getRedmQuotaAmount()==null)?new BigDecimal(0):productQuota.getRedmQuotaAmount()));
					regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit().add((productQuota.getRedmQuotaUnit()==null)?new BigDecimal(0):productQuota.getRedmQuotaUnit()));
				}
			}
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

			/** serial version */
			private static final long serialVersionUID = -1274120444393573730L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(final Row row, final ProductQuota productQuota) throws DraritorException {

				// The counter rises once per rendered row, so it must be reset to 0 before each
				// redraw for numbering to start at 1.
				new Label(String.valueOf(++indexAreaQuota) + "").setParent(row);
				final Hbox hbox = new Hbox();
				final Label lblProductQuotaId = new Label();
				final Label lblProductQuotaLevel = new Label();
				final Label lblBranchName = new Label();
				final Label lblBranchId = new Label();
				final Label lblSubsQuotaAmount = new Label();
				final Label lblRdmQuotaUnit = new Label();
				final Label lblRdmQuotaAmount = new Label();
				final Label lblUsedSubsQuotaAmount = new Label();
				final Label lblUsedRdmQuotaUnit = new Label();
				final Label lblUsedRdmQuotaAmount = new Label();

				// Id, quota level and the three current amounts are read without null checks, so
				// every quota in this list needs them set. The three quota amounts may be null and
				// show as blank.
				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);

				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);

				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);
				lblBranchId.setVisible(false);

				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean(
						"branchEngine");
				// One branch lookup is made per rendered row to show the branch name.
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

				if (productQuota.getSubsQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getSubsQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (productQuota.getRedmQuotaUnit() != null) {
					// Unit quotas use the format.decimal.int pattern, while amounts use the
					// format.decimal.nom pattern.
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (productQuota.getRedmQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				// Create Div
				Div div = new Div();

				// hidden 1-based row number, used as the list index when editing
				final Label lbl = new Label();
				lbl.setValue(String.valueOf(indexAreaQuota));
				lbl.setVisible(false);
				lbl.setParent(div);

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {

					/** serial version uid */
					private static final long serialVersionUID = 8924975667518546245L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// A deep copy is taken before the popup opens, so
							// doAfterEditAreaQuota(int, ProductQuota) still has the pre-edit
							// amounts to subtract even if the popup changes this object in place.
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
							args.put("processName", ProcessName.EDIT_EDIT);
							// The hidden label is 1-based, so row "3" becomes list index 2.
							args.put("index", Integer.parseInt(lbl.getValue()) - 1);

							args.put("regionIdList", regionIdList);
							args.put("addedRegionList", modelListRegionQuota);

							args.put("caller", UTProductTabEditComposer.this);

							final Window win = (Window) Executions.createComponents(
									ResourceHelper.getUtResource("zul.areaQuotaPopupEdit"), divQuotaManagement, args);
							// Unlike the add popup, the edit popup has no close button.
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e2) {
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

					/** serial version uid */
					private static final long serialVersionUID = -2595835312771732070L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						errDeletingArea.setVisible(false);

						boolean flag = false;
						BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean(
								"branchEngine");

						if (eventName.equals("onClick")) {
							// an area still holding branch quotas cannot be deleted
							if (modelListBranchQuota.getSize() != 0) {
								for (ProductQuota addedBranch : (List<ProductQuota>) modelListBranchQuota) {
									Branch branch = branchEngine.loadBranchDetail(addedBranch.getBranchId());

									// A branch quota belongs to this area when its branch's
									// affiliate branch id equals the area's branch id.
									if (branch.getAffiliateBranchId().equals(productQuota.getBranchId())) {
										flag = true;
										errDeletingArea.setVisible(flag);
										break;
									}
								}
							}

							if (!flag) {
								for (int i = 0; i < modelListRegionQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
								}

								for (int i = 0; i < modelListAreaQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
								}

								indexRegionQuota = 0;

								// Deleting an area lowers its region's current totals by the
								// area's quotas, the reverse of the add in doAfterEditAreaQuota.
								// Null quotas count as zero.
								for (ProductQuota regionQuota : (List<ProductQuota>) modelListRegionQuota) {

									Branch areaDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());

									if (areaDetail.getAffiliateBranchId().equals(
											regionQuota.getBranchId())) {
										regionQuota.setCurrSubsAmount(regionQuota.getCurrSubsAmount().subtract((productQuota.getSubsQuotaAmount()==null)?new BigDecimal(0):productQuota.getSubsQuotaAmount()));
										regionQuota.setCurrRedmAmount(regionQuota.getCurrRedmAmount().subtract((productQuota.getRedmQuotaAmount()==null)?new BigDecimal(0):productQuota.getRedmQuotaAmount()));
										regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit().subtract((productQuota.getRedmQuotaUnit()==null)?new BigDecimal(0):productQuota.getRedmQuotaUnit()));
									}
								}

								// The quota is removed by equality with the object this row was
								// rendered from.
								modelListAreaQuota.remove(productQuota);
								gridAreaQuota.setModel(modelListAreaQuota);
								gridRegionQuota.setModel(modelListRegionQuota);

								indexAreaQuota = 0;

								for (int i = 0; i < modelListRegionQuota.size(); i++) {
									ProductQuota quota1 = (ProductQuota) modelListRegionQuota.get(i);
								}

								for (int i = 0; i < modelListAreaQuota.size(); i++) {
									ProductQuota quota1 = (ProductQuota) modelListAreaQuota.get(i);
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
	public void doAfterEditAreaQuota(int index, ProductQuota productQuota) throws DraritorException {
		indexAreaQuota = 0;
		indexRegionQuota = 0;

		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		Branch areaDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());

		for (ProductQuota regionQuota : (List<ProductQuota>) modelListRegionQuota) {
			if (regionQuota.getBranchId().equals(areaDetail.getAffiliateBranchId())) {
				// A region's current totals hold the sum of its areas' quotas, so an edit
				// subtracts the old values and adds the new ones. For example, with a region at
				// 500 and an area moving from 100 to 150, the total becomes 500 - 100 + 150 = 550.
				// A null amount on either side counts as zero.
				regionQuota.setCurrSubsAmount(regionQuota.getCurrSubsAmount().subtract((oldQuota.getSubsQuotaAmount()==null)?new BigDecimal(0):oldQuota.getSubsQuotaAmount()).add((productQuota.getSubsQuotaAmount()==null)?new BigDecimal(0):productQuota.getSubsQuotaAmount()));
				regionQuota.setCurrRedmAmount(regionQuota.getCurrRedmAmount().subtract((oldQuota.getRedmQuotaAmount()==null)?new BigDecimal(0):oldQuota.getRedmQuotaAmount()).add((productQuota.getRedmQuotaAmount()==null)?new BigDecimal(0):productQuota.getRedmQuotaAmount()));
				regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit().subtract((oldQuota.getRedmQuotaUnit()==null)?new BigDecimal(0):oldQuota.getRedmQuotaUnit()).add((productQuota.getRedmQuotaUnit()==null)?new BigDecimal(0):productQuota.getRedmQuotaUnit()));
			}
		}

		modelListAreaQuota.set(index, productQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
		gridRegionQuota.setModel(modelListRegionQuota);

		for (int i = 0; i < modelListRegionQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
		}

		for (int i = 0; i < modelListAreaQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
		}
	}

	private void areaQuotaList() throws DraritorException {
		ProductEngine productEngine = ((ProductEngine) ContextHelper.getApplicationContext().getBean(
				"utProductEngine"));
		// Expects a "productId" argument whose text is a UUID. UUID.fromString throws on anything
		// else.
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		// Only this product's quotas with quota level 2 are loaded.
		List<ProductQuota> listAreaQuota = productEngine.searchProductQuotaByProductIdAndQuotaLevel(
				product.getProductId(), (short) 2);

		// The counter is reset before the first draw so rows number from 1.
		indexAreaQuota = 0;
		modelListAreaQuota = new ListModelList(listAreaQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
		gridAreaQuota.setRowRenderer(createGridAreaQuotaRowRenderer());
	}

	public void getAreaQuota(ProductQuota productQuota) {
		indexAreaQuota = 0;
		modelListAreaQuota.add(productQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
	}

	public void getEditAreaQuota(ProductQuota productQuota, int index) {
		indexAreaQuota = 0;
		modelListAreaQuota.set(index, productQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
	}
}
