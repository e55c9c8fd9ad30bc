package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.DomainManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

public class UTProductResubmitComposer extends CommonComposer implements
		UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface,
		UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface,
		UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface,
		UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface,
		UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface,
		UTProductEditCashAccountInterface, UTProductAddCashAccountInterface{

	private Window winUTProductResubmit;
	
	private int indexCutOff;
	private int indexDis;
	private int indexBranch;
	
	private Listbox cmbDividendReinvest;
	private Label errWarnDividendReinvested;
	
	private Grid gridBranch;
	private ListModelList modelListBranch;
	
	private Div divScheduleSetup;
	
	private Grid gridCutOffRedemption;
	private ListModelList modelListCutOffRed;
	
	
	private Grid gridDisbursement;
	private ListModelList modelListDisbursement;
	private Label errDeleteCutOff;
	
	/**
	 * SimpleDateFormat is not thread-safe. Each composer keeps its own instances for rendering on
	 * its own desktop.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private SimpleDateFormat time = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	
	private Div divBranch;
	
	
	private Product product = null;
	
	/**
	 * Holds the dividend reinvest index the product started with. The click handler compares the
	 * current selection against it.
	 */
	private int dividendReinvestSelected;

	/**
	 * Warns, on a product update, when the dividend reinvest choice differs from the original one
	 */
	public void onClick$rgrDevidendReinvested(Event e){
		// Expects the "AVMData" argument to be present. Without it, data is null and the type
		// check fails.
		AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
		if(TransactionType.fromInt(data.getTrxType()) == TransactionType.UPDATE_UT_PRODUCT){
			int selected = cmbDividendReinvest.getSelectedIndex();
			if(selected != dividendReinvestSelected){
				errWarnDividendReinvested.setVisible(true);
			}else{
				errWarnDividendReinvested.setVisible(false);
			}
		}
	}
	
	public void onClick$btnSubmit(Event e) throws Exception{
		if(doValidate()){
			// Moves to the confirmation page only when validation passes. Otherwise the user stays
			// on this window.
			navigateTo(ResourceHelper.getUtResource("zul.utProductTabResubmitConfirm"), getArg(), winUTProductResubmit);
		}
	}

	/**
	 * Render Branch
	 */
	private SerializableRowRenderer createGridBranchRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7862340342141543637L;

			public void render(Row row, Object data) throws Exception {
				// Every item in the branch model must be a Branch, or this cast fails.
				renderDataRow(row, (Branch) data);
			}

			private void renderDataRow(Row row, final Branch branch) throws Exception {

				Hbox hbox = new Hbox();
				
				Label lblId = new Label();
				lblId.setVisible(false);
				if(branch.getBranchId() != null){
					lblId.setValue(branch.getBranchId().toString());
				}
				lblId.setParent(hbox);
				
				Label lblBranchClass = new Label();
				lblBranchClass.setVisible(false);
				if(branch.getBranchClass() != null){
					lblBranchClass.setValue(branch.getBranchClass().toString());
				}
				lblBranchClass.setParent(hbox);
				
				Label lblCode = new Label();
				if(branch.getBranchCode() != null){
					lblCode.setValue(branch.getBranchCode());
				}
				lblCode.setParent(hbox);
				
				hbox.setParent(row);
				
				new Label(branch.getBranchName()).setParent(row);
				
				
				// The class column is added only when the branch has a class. With no matching
				// domain or lookup, it shows an empty label instead.
				if(branch.getBranchClass() != null){
					
					DomainManager manager = (DomainManager) ContextHelper.getBean(DomainManager.class);
					String code="";
					String lookUpDescription="";
					LookupDetail lookupDetail = null;
					
					
					
					if(manager.getDomain(branch.getBranchClass())==null){
						new Label("").setParent(row);
					}else{
						
						ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

						code = manager.getDomain(branch.getBranchClass()).getDomainName();
						lookupDetail = refEngine.getLookupByCode(code);
						if(lookupDetail==null){
							new Label("").setParent(row);
						}else{
							lookUpDescription = lookupDetail.getDescription();
							new Label(lookUpDescription).setParent(row);
						}
						
					}
					
				}
				
				
				Label lbl = new Label();
				// The hidden label holds the 1-based position of the row, counted by indexBranch
				// across a render pass. The counter must be reset to 0 before the grid is
				// re-rendered, or numbering carries on from the previous pass.
				lbl.setValue(++indexBranch+"");
				lbl.setVisible(false);
				lbl.setParent(hbox);
				Div div = new Div();

				
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				
				delete.addEventListener("onClick",new SerializableEventListener() {

					private static final long serialVersionUID = -3722078247680524599L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							
							// Removal uses Branch equality and takes out the first match.
							// Resetting the counter then lets the re-rendered rows number from 1
							// again.
							modelListBranch.remove(branch);
							gridBranch.setModel(modelListBranch);
							indexBranch = 0;
						}
						
					}
						
						

					
				});
				delete.setParent(div);
				div.setParent(row);
				
			}
		};
	}
	
	public void onClick$btnAddBranch(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		List<Branch> branches = new ArrayList<Branch>();
		args.put("branches", branches);
		args.put("processName", ProcessName.RESUBMIT);
		
		// The popup receives the live model list, so it can see which branches are already chosen.
		args.put("MLB", modelListBranch);
		args.put("caller", this);
		Window win = (Window) Executions.createComponents(
				ResourceHelper.getUtResource("zul.utProductSearchBranch"), divBranch, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
	public void doAfterSelectBranch(List<Branch> branches) {
		modelListBranch.addAll(branches);
		gridBranch.setModel(modelListBranch);
		gridBranch.setRowRenderer(createGridBranchRowRenderer());
	}
	
	public void getBranches(List<Branch> branchs){
		// Resets row numbering before the grid is given its model again below.
		indexBranch =0;
		// drop incoming branches that are already listed
		if(modelListBranch!=null){
			for(int i=0 ; i<modelListBranch.size() ; i++){
				Branch branch = (Branch)modelListBranch.get(i);
				if(modelListBranch.contains(branch)){
					// List.remove(Object) drops only the first equal entry. If the same branch
					// appears twice in the incoming list, one copy still gets through.
					branchs.remove(branch);
				}
			}
		}
		

		modelListBranch.addAll(branchs);
		gridBranch.setModel(modelListBranch);
		gridBranch.setRowRenderer(createGridBranchRowRenderer());
		
	}
	
	
	/**
	 * Returns an empty string when the detail is not found or loading it throws. The
	 * DraritorException is only printed, never rethrown.
	 */
	public String getLookupValue(UUID lookupDetailId) throws DraritorException{
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			
			if(lookupDetail != null){
				lookupValue = lookupDetail.getLookupValue();
			}
			
		} catch (DraritorException e) {
			e.printStackTrace();
		}
		return lookupValue;
	}
	
	private SerializableRowRenderer createGridCutOffRedRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3847821077274536201L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(final Row row, final CutOff cutOff) throws DraritorException {

				final TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				// The count of ongoing redemptions inside this cut-off's date range is taken once,
				// when the row is rendered. The delete and edit handlers use that captured value,
				// not a fresh count at click time.
				final long countOngoingTrxRedemption = transactionEngine.countOngoingRedemptionWithinCutOff(product.getProductId(), cutOff.getCutOffDate(), cutOff.getCutOffDateTo());
				
				
				// indexCutOff numbers the rows during one render pass. Every path that calls
				// setModel resets it to 0 first, so numbering restarts at 1.
				new Label(++indexCutOff + "").setParent(row);

				Hbox hbox = new Hbox();

				Label lblCutOffId = new Label();
				Label lblCutOffType = new Label();
				Label lblCutOffDate = new Label();
				// The renderer requires a non-null cut-off id and type. A null in either throws
				// while the row is built.
				lblCutOffId.setValue(cutOff.getCutOffId().toString());
				lblCutOffId.setParent(hbox);
				lblCutOffId.setVisible(false);

				lblCutOffType.setValue(cutOff.getCutOffType().toString());
				lblCutOffType.setParent(hbox);
				lblCutOffType.setVisible(false);

				if(cutOff.getCutOffDate()!=null){
					lblCutOffDate.setValue(sdf.format(cutOff.getCutOffDate()));
				}else{
					lblCutOffDate.setValue("");
				}
				lblCutOffDate.setParent(hbox);
				hbox.setParent(row);
				
				if (cutOff.getCutOffDateTo() != null) {
					new Label(sdf.format(cutOff.getCutOffDateTo())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				
				
				if (cutOff.getCutOffTime() != null) {
					new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				
				if (cutOff.getCutOffTimeTo() != null) {
					new Label(time.format(cutOff.getCutOffTimeTo())).setParent(row);
				} else {
					new Label().setParent(row);
				}
			
				if (cutOff.getValueDate() != null) {
					new Label(sdf.format(cutOff.getValueDate())).setParent(row);
				}else{
					new Label().setParent(row);
				}

				Div div = new Div();
				
				final Label lbl = new Label();
				// The hidden label keeps this row's 1-based number after indexCutOff has moved on.
				// The edit handler reads it back to find its list position.
				lbl.setValue(indexCutOff+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 4489216604237803658L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							CutOff co = cutOff;
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedList", modelListCutOffRed);
							args.put("modelCutOff", co);
							// The original dates and the ongoing count go to the popup with the
							// cut-off, so the edit can be checked against the range that already
							// has transactions.
							args.put("cutOffDateFromBefore", co.getCutOffDate());
							args.put("cutOffDateToBefore", co.getCutOffDateTo());
							args.put("countTrxRed", countOngoingTrxRedemption);
							args.put("processName", ProcessName.RESUBMIT);
							// Converts the 1-based row number to a list index. For example, the
							// third row holds "3" and passes index 2, which later goes to
							// modelListCutOffRed.set.
							args.put("index",Integer.parseInt(lbl.getValue())-1);
							args.put("caller", UTProductResubmitComposer.this);
							Window win = (Window) Executions.createComponents(
									ResourceHelper.getUtResource("zul.cutOffRedemptionPopupEdit"), divScheduleSetup, args);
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
					private static final long serialVersionUID = 8873893302823245006L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
							if(eventName.equals("onClick")){
								
								// A cut-off with any ongoing redemption in its range is kept, and
								// an error label is shown instead. With none, the cut-off is
								// removed and the grid re-rendered.
								if(countOngoingTrxRedemption > 0) {
									errDeleteCutOff.setVisible(true);
								} else {
									modelListCutOffRed.remove(cutOff);
									gridCutOffRedemption.setModel(modelListCutOffRed);
									indexCutOff = 0;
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
	 * doAfteredit cutOff redemption
	 */
	@Override
	public void doAfterEditCutOffRedemption(int index, CutOff cutOff) {
		indexCutOff = 0;
		// The index must lie within the current list. It comes from the row label, so it stays
		// correct only while the list has not been reordered since the render.
		modelListCutOffRed.set(index, cutOff);
		gridCutOffRedemption.setModel(modelListCutOffRed);
		
	}
	
	/**
	 * cutOff redemption
	 */
	
	public void onClick$btnAddCutOffRed(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		CutOff cutOff = new CutOff();
		
		args.put("addedList", modelListCutOffRed);
		args.put("object", cutOff);
		args.put("processName", ProcessName.RESUBMIT);
		args.put("caller", this);
		Window win = (Window) Executions.createComponents(
				ResourceHelper.getUtResource("zul.cutOffRedemptionPopup"), divScheduleSetup, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	@Override
	public void doAfterEditCutOffRedemption(CutOff cutOff) {
		// A popup result without a cut-off id is ignored, so nothing is added when the popup
		// produced no saved entry.
		if (cutOff.getCutOffId() != null) {
			indexCutOff = 0;
			modelListCutOffRed.add(cutOff);
			gridCutOffRedemption.setModel(modelListCutOffRed);

		}

	}
	
	
	public void getCutOffRedemption(CutOff cutOff){
		indexCutOff = 0;
		// Unlike doAfterEditCutOffRedemption, this adds the cut-off even when its id is null. The
		// renderer will then fail on that row.
		modelListCutOffRed.add(cutOff);
		gridCutOffRedemption.setModel(modelListCutOffRed);
	}
	
	public void getEditCutOffRedemption(CutOff cutOff, int index){
		indexCutOff = 0;
		modelListCutOffRed.set(index, cutOff);
		gridCutOffRedemption.setModel(modelListCutOffRed);
	}
	
	/**
	 * Disbursement
	 */
	
	public void onClick$btnAddDisburement(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		CutOff cutOff = new CutOff();
		
		args.put("addedList", modelListDisbursement);
		args.put("object", cutOff);
		args.put("processName", ProcessName.RESUBMIT);
		args.put("caller", this);
		Window win = (Window) Executions.createComponents(
				ResourceHelper.getUtResource("zul.disbursementPopup"), divScheduleSetup, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	@Override
	public void doAfterEditCutOffDisbursement(CutOff cutOff) {
		// The same rule as redemption cut-offs applies: only entries with an id are added to the
		// disbursement list.
		if (cutOff.getCutOffId() != null) {
			indexDis = 0;
			modelListDisbursement.add(cutOff);
			gridDisbursement.setModel(modelListDisbursement);

		}
		
	}
	
	private SerializableRowRenderer createGridDisbursementRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2906013461720862378L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(final Row row, final CutOff cutOff) throws DraritorException {

				// indexDis numbers disbursement rows per render pass. The add, edit and delete
				// paths reset it to 0 before setModel.
				new Label(++indexDis + "").setParent(row);

				Hbox hbox = new Hbox();

				Label lblCutOffId = new Label();
				Label lblCutOffType = new Label();
				Label lblCutOffDate = new Label();
				// Disbursement rows share the renderer's precondition: cut-off id and type must be
				// non-null.
				lblCutOffId.setValue(cutOff.getCutOffId().toString());
				lblCutOffId.setParent(hbox);
				lblCutOffId.setVisible(false);

				lblCutOffType.setValue(cutOff.getCutOffType().toString());
				lblCutOffType.setParent(hbox);
				lblCutOffType.setVisible(false);

				if(cutOff.getCutOffDate()!=null){
					lblCutOffDate.setValue(sdf.format(cutOff.getCutOffDate()));
				}else{
					lblCutOffDate.setValue("");
				}
				lblCutOffDate.setParent(hbox);
				hbox.setParent(row);
				

				if (cutOff.getCutOffTime() != null) {
					new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				} else {
					new Label().setParent(row);
				}
			
				if (cutOff.getValueDate() != null) {
					new Label(sdf.format(cutOff.getValueDate())).setParent(row);
				}else{
					new Label().setParent(row);
				}

				Div div = new Div();
				final Label lbl = new Label();
				// Stores the 1-based row number for the edit handler, which subtracts 1 to get the
				// list index.
				lbl.setValue(indexDis+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 8892107966987720471L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							CutOff co = cutOff;
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedList", modelListDisbursement);
							args.put("modelDisbursement", co);
							args.put("processName", ProcessName.RESUBMIT);
							args.put("index",Integer.parseInt(lbl.getValue())-1);
							args.put("caller", UTProductResubmitComposer.this);
							Window win = (Window) Executions.createComponents(
									ResourceHelper.getUtResource("zul.disbursementPopupEdit"), divScheduleSetup, args);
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
					private static final long serialVersionUID = -8313111443829037580L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
							if(eventName.equals("onClick")){
								// Disbursements are removed without the ongoing-transaction check
								// used for redemption cut-offs.
								modelListDisbursement.remove(cutOff);
								gridDisbursement.setModel(modelListDisbursement);
								indexDis = 0;
							}
					}
				});
				
				delete.setParent(div);
				div.setParent(row);
				
			}
		};
	}
	
	@Override
	public void doAfterEditCutOffDisbursement(int index, CutOff cutOff) {
		indexDis = 0;
		// The index comes from the edit popup. It must still match the row's position in
		// modelListDisbursement.
		modelListDisbursement.set(index, cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}

	public void getDisbursement(CutOff cutOff){
		indexDis = 0;
		modelListDisbursement.add(cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}
	
	public void getEditDisbursement(CutOff cutOff, int index){
		indexDis = 0;
		modelListDisbursement.set(index, cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}
	

}
