package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
 * Edit tab for a unit trust product's disbursement cut-offs and its quota tree. Popups call back
 * through the implemented caller interfaces to hand edited rows back to this composer.
 */
public class UTProductTabEditComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface,
		UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface,
		UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface,
		UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface,
		UTProductAddCashAccountInterface, UTProductEditCashAccountInterface {
	
	private int								indexDis;
	private int								indexRegionQuota;

	private Decimalbox						dcbQuotaAmount, dcbQuotaUnit;
	private Label							errQuotaAmountEmpty, errQuotaUnitEmpty, errQuotaAmountExceeded,
			errQuotaUnitExceeded, errQuotaAmountMax, errQuotaUnitMax, errQuotaUnitNoNegative,
			errQuotaAmountNoNegative;

	private Grid							gridDisbursement;
	private ListModelList					modelListDisbursement;

	private Div								divQuotaManagement;

	private ProductQuota					nationQuota, oldQuota;
	private Grid									gridRegionQuota;
	private ListModelList							modelListRegionQuota, modelListAreaQuota;
														
	private Label									errNationQuotaEmpty, errDeletingRegion, errDeletingArea;
	
	private static final Logger				log			= LogManager.getLogger(UTProductTabEditComposer.class);

	/**
	 * Amounts use the nominal format and units use the integer-style format. Both patterns are
	 * read once from UT resources when the class loads.
	 */
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	private static final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
	
	/********************************DISBURSEMENT********************************/
	@Override
	public void doAfterEditCutOffDisbursement(int index, CutOff cutOff) {
		// The cut-off is replaced in place, and the model is set again so the grid renders afresh.
		indexDis = 0;
		modelListDisbursement.set(index, cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}

	private void disbursementList() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		List<CutOff> listDisbursement = productEngine.searchCutOffByProductIdAndType(product.getProductId(), CutOffType.Disbursement.getCode());

		indexDis = 0;
		modelListDisbursement = new ListModelList(listDisbursement);
		gridDisbursement.setModel(modelListDisbursement);
		gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
	}

	public void getDisbursement(CutOff cutOff) {
		indexDis = 0;
		modelListDisbursement.add(cutOff);
		gridDisbursement.setModel(modelListDisbursement);

	}

	public void getEditDisbursement(CutOff cutOff, int index) {
		indexDis = 0;
		modelListDisbursement.set(index, cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}
	
	public void onChange$dcbQuotaAmount(Event e) {
		errNationQuotaEmpty.setVisible(false);
		errQuotaAmountMax.setVisible(false);
		errQuotaAmountEmpty.setVisible(false);
		errQuotaAmountNoNegative.setVisible(false);
		errQuotaAmountExceeded.setVisible(false);

		if (dcbQuotaAmount.getValue() != null) {
			// The new nation amount may not go below what regions already use (currSubsAmount).
			// When it is high enough, the same value becomes both the subscription and the
			// redemption limit.
			if ((dcbQuotaAmount.getValue()).compareTo(nationQuota.getCurrSubsAmount()) < 0) {
				errQuotaAmountExceeded.setVisible(true);
			} else {
				nationQuota.setSubsQuotaAmount(dcbQuotaAmount.getValue());
				nationQuota.setRedmQuotaAmount(dcbQuotaAmount.getValue());
			}
		}
	}

	public void onChange$dcbQuotaUnit(Event e) {
		errNationQuotaEmpty.setVisible(false);
		errQuotaUnitExceeded.setVisible(false);
		errQuotaUnitMax.setVisible(false);
		errQuotaUnitEmpty.setVisible(false);
		errQuotaUnitNoNegative.setVisible(false);

		if (dcbQuotaUnit.getValue() != null) {
			// The unit limit may not go below the units regions already use.
			if ((dcbQuotaUnit.getValue()).compareTo(nationQuota.getCurrRedmUnit()) < 0) {
				errQuotaUnitExceeded.setVisible(true);
			} else {
				nationQuota.setRedmQuotaUnit(dcbQuotaUnit.getValue());
			}
		}
	}
	
	public void onClick$btnAddRegionQuota(Event e) {
		errNationQuotaEmpty.setVisible(false);
		// A region can only be added once a nation amount and unit are set. Otherwise the
		// nation-empty error is shown.
		if (nationQuota.getSubsQuotaAmount() != null && dcbQuotaUnit.getValue() != null) {
		Map<String, Object> args = new HashMap<String, Object>();
		ProductQuota productQuota = new ProductQuota();
		for (int i = 0; i < modelListRegionQuota.size(); i++) {
			ProductQuota productQuotas = (ProductQuota) modelListRegionQuota.get(i);
		}
		args.put("addedList", modelListRegionQuota);
		args.put("object", productQuota);
		args.put("processName", ProcessName.EDIT);
		args.put("caller", this);
		args.put("nationQuota", nationQuota);
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.regionQuotaPopup"),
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
			errNationQuotaEmpty.setVisible(true);
		}
	}

	@Override
	public void doAfterEditRegionQuota(ProductQuota regionQuota, ProductQuota newNationQuota) {
		// The region is appended only if the popup gave it an id. The nation quota is replaced in
		// either case, because the popup returns the updated totals.
		if(regionQuota.getProductQuotaId() != null) {		
			indexRegionQuota = 0;		
			modelListRegionQuota.add(regionQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
		}
		nationQuota = newNationQuota;
		for (int i = 0; i < modelListRegionQuota.size(); i++) {
			ProductQuota productQuotas = (ProductQuota) modelListRegionQuota.get(i);
		}
	}

	private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1274120444393573730L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, final ProductQuota productQuota) throws DraritorException {
				// The row number comes from a pre-increment of the shared counter, so every caller
				// resets indexRegionQuota to 0 before setting the model again. Otherwise numbering
				// would continue from the previous render.
				new Label(++indexRegionQuota + "").setParent(row);
				// hidden labels keep the quota values alongside the visible branch name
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

				// The quota id, level and the three used figures must be non-null, or rendering
				// this row throws.
				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);
				
				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);

				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);				
				lblBranchId.setVisible(false);

				// Each row looks up its branch name separately, so one engine call is made per
				// rendered row.
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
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
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (productQuota.getRedmQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				final Div div = new Div();
				final Label lbl = new Label();
				lbl.setValue(indexRegionQuota + "");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 8924975667518546245L;
				
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
							// Editing a region needs both nation amount and unit filled in;
							// otherwise the click does nothing.
							if (dcbQuotaAmount.getValue() != null && dcbQuotaUnit.getValue() != null) {
							if (eventName.equals("onClick")) {
								// A serialized deep copy keeps the pre-edit figures even if the
								// popup changes the object passed as modelRegionQuota.
								// doAfterEditRegionQuota(int, ProductQuota) reads this copy to
								// take back the old share.
								oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
								for (int i = 0; i < modelListRegionQuota.size(); i++) {
									ProductQuota productQuotas = (ProductQuota) modelListRegionQuota.get(i);
								}
								Map<String, Object> args = new HashMap<String, Object>();
								args.put("addedAreaList", modelListAreaQuota);
								args.put("addedList", modelListRegionQuota);
								args.put("modelRegionQuota", productQuota);
								args.put("nationQuota", nationQuota);
								args.put("processName", ProcessName.EDIT_EDIT);
								// The hidden label holds the 1-based row number from render time,
								// so subtracting 1 gives the model index. For example, the third
								// rendered row stores "3" and edits index 2. This holds only while
								// rendering order matches model order.
								args.put("index", Integer.parseInt(lbl.getValue()) - 1);
								args.put("caller", UTProductTabEditComposer.this);
								Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.regionQuotaPopupEdit"),
										divQuotaManagement, args);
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
					errDeletingRegion.setVisible(false);
					String eventName = event.getName();
					boolean flag = false;
					BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext()
							.getBean("branchEngine");
					if (eventName.equals("onClick")) {
						// a region that still has area quotas under it cannot be deleted
						if (modelListAreaQuota.getSize() != 0) {
							for (Object area : modelListAreaQuota) {
								ProductQuota addedArea = (ProductQuota) area;
								Branch areaDetail = branchEngine.loadBranchDetail(addedArea.getBranchId());
								if (areaDetail.getAffiliateBranchId().equals(productQuota.getBranchId())) {
									log.error("Can't be deleted, area quota exist");
									flag = true;
									errDeletingRegion.setVisible(flag);
									break;
								}
							}
						}
						if (!flag) {
							for (int i = 0; i < modelListRegionQuota.size(); i++) {
								ProductQuota productQuotas = (ProductQuota) modelListRegionQuota.get(i);
							}
							// SUBS_AMOUNT - (BRANCH_SUBS+RDM_AMOUNT)
							nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount().subtract(
									(productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0)
											: productQuota.getSubsQuotaAmount()).add(
									productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : productQuota
											.getRedmQuotaAmount())));
							// As when editing, the used redemption amount follows the used
							// subscription amount.
							nationQuota.setCurrRedmAmount(nationQuota.getCurrSubsAmount());
							// Units are released the same way: used 50 minus a 20-unit region
							// gives 30.
							nationQuota
									.setCurrRedmUnit(nationQuota
											.getCurrRedmUnit().subtract(
													productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0)
															: productQuota.getRedmQuotaUnit()));

							modelListRegionQuota.remove(productQuota);
							gridRegionQuota.setModel(modelListRegionQuota);
							indexRegionQuota = 0;

							for (int i = 0; i < modelListRegionQuota.size(); i++) {
								ProductQuota productQuotas = (ProductQuota) modelListRegionQuota.get(i);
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
		indexRegionQuota = 0;
		
		// Swaps the region's old subs+redm share for its new one in the nation's used amount, with
		// null counted as zero. For example, used 500, old 300+200 and new 400+100 give 500 - 500
		// + 500 = 500.
		nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount()
				.subtract((oldQuota.getSubsQuotaAmount() == null  ? new BigDecimal(0) : oldQuota.getSubsQuotaAmount()).add(oldQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaAmount()))
				.add((productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()).add(productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : productQuota.getRedmQuotaAmount())));
		// The used redemption amount is kept equal to the used subscription amount, not tracked on
		// its own.
		nationQuota.setCurrRedmAmount(nationQuota.getCurrSubsAmount());
		// The used unit changes by the difference: used 50, old 20 and new 30 give 60.
		nationQuota.setCurrRedmUnit(nationQuota.getCurrRedmUnit().
				subtract(oldQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaUnit()).
				add(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
		
		modelListRegionQuota.set(index, productQuota);
		
		gridRegionQuota.setModel(modelListRegionQuota);
		for (int i = 0; i < modelListRegionQuota.size(); i++) {
			ProductQuota productQuotas = (ProductQuota) modelListRegionQuota.get(i);
		}
	}

	private void regionQuotaList() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		// Level 0 is the nation quota, and only the first match is used. Its limits are always
		// overwritten from the decimal boxes, so those boxes must already hold the saved values.
		List<ProductQuota> listNationQuota = productEngine.searchProductQuotaByProductIdAndQuotaLevel(product.getProductId(), (short) 0);
		if (!listNationQuota.isEmpty()) {
			nationQuota = listNationQuota.get(0);
			nationQuota.setSubsQuotaAmount(dcbQuotaAmount.getValue());
			nationQuota.setRedmQuotaAmount(dcbQuotaAmount.getValue());
			nationQuota.setRedmQuotaUnit(dcbQuotaUnit.getValue());
		} else {
			// With no stored nation quota, a new one starts with a random id and zero usage, so
			// every later subtraction and addition has a non-null base.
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
		
		// Level 1 holds the region quotas shown in gridRegionQuota.
		List<ProductQuota> listRegionQuota = productEngine.searchProductQuotaByProductIdAndQuotaLevel(product.getProductId(), (short) 1);

		indexRegionQuota = 0;

		modelListRegionQuota = new ListModelList(listRegionQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
		gridRegionQuota.setRowRenderer(createGridRegionQuotaRowRenderer());

	}

	public void getRegionQuota(ProductQuota productQuota) {
		indexRegionQuota = 0;
		modelListRegionQuota.add(productQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
	}
}
