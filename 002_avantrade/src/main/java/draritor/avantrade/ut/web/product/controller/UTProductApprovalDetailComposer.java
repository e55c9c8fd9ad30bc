/*
 * Shows a pending product change in a ZK detail window so an approver can review it and then
 * approve or reject it. doAfterCompose reads lists from the inherited arg map, wraps each in a
 * ListModelList and binds it to a grid. Each grid has an anonymous row renderer that turns one
 * domain object into a row of Labels. The APPLICATION_TYPE system parameter decides whether the
 * cash-account section or the settlement section is shown. Approve and Reject store an action
 * marker in a map for showConfirmDialog; confirmDialogDoYes reads the marker back, passes the
 * AVMApplicationData from arg to ProductEngine, and then shows an error label or navigates to a
 * notify page.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.DomainManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Detail composer for product approval; its parent window supplies the summary window and the
 * create ZUL that Back and the notify page use.
 */
public class UTProductApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID 			= 1L;

	private static final Logger logger					= LogManager.getLogger(UTProductApprovalDetailComposer.class);

	/**
	 * Not assigned in this class; doAfterCompose expects it to be set by super.doAfterCompose,
	 * with a parent window of type MainWinUTProductApproval.
	 */
	private Window winUTProductApprovalDetail;

	/**
	 * Declared as the abstract approval window but obtained by a cast to MainWinUTProductApproval;
	 * a parent of any other type fails in doAfterCompose.
	 */
	private AbstractMainWindowApproval parent;
	
	private Grid gridBranch;
	/**
	 * Stays null when the branch list is empty or its first entry has no branch id, because the
	 * grid is then never bound.
	 */
	private ListModelList modelListBranch;
	
	private Grid gridCutOffRedemption;
	private ListModelList modelListCutOffRed;
	
	private Grid gridDisbursement;
	private ListModelList modelListDisbursement;
	
	private Grid gridRegionQuota;
	private ListModelList modelListRegionQuota;
	
	private Grid gridAreaQuota;
	private ListModelList modelListAreaQuota;
	
	private Grid gridBranchQuota;
	private ListModelList modelListBranchQuota;
	
	private Grid gridFeeStructure;
	private ListModelList modelListFeeStructure;
	
	/**
	 * Must be non-empty before Reject proceeds; its value is passed to rejectProduct as the
	 * rejection note.
	 */
	private Textbox txtRejectionNote;
	
	private Label errRejectionNoteEmpty;
	/**
	 * Hidden on each Approve click and shown, scrolled into view, with the engine message when
	 * authorisation fails.
	 */
	private Label errCommonError;
	
	/**
	 * Spring bean name used to look up ProductEngine at approval or rejection time.
	 */
	private static final String ENGINE_ID	= "utProductEngine";
	/**
	 * Key in arg for the pending application data; when it is missing, a confirmed action does
	 * nothing.
	 */
	private static final String AVM_DATA	= "AVMData";
	private static final String MODULE_NAME	= "Product";
	
	/**
	 * Key in the confirm-dialog map; its value is one of the two markers below, compared with
	 * equals in confirmDialogDoYes.
	 */
	private static final String Action		= "Action";
	private static final String Approve		= "Approve";
	private static final String Reject		= "Reject";
	private int indexSetTable;
	
	/**
	 * Stays null if the system parameter cannot be read or parsed, and then neither section
	 * visibility nor the cash-account grid is set.
	 */
	private Short appType;
	
	private Div divCashAccount;
	private Grid gridCashAccount;
	
	private Div divSettlement;

	/**
	 * super.doAfterCompose must run first so the grids and window fields are available.
	 * initAppType must run before setSettlementPricing and the custodian check, because both read
	 * appType.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (MainWinUTProductApproval)winUTProductApprovalDetail.getParent();
		// Registers this window with the parent so the parent can refer back to the detail view.
		parent.setWinDetail(winUTProductApprovalDetail);
		
		distributionList();
		cutOffList();
		disbursementList();
		productQuotaList();
		feeStructureList();
		initAppType();
		setSettlementPricing();
		
		// The cash-account grid is bound only for a custodian installation; in other cases its arg
		// entry is never read.
		if (appType != null && appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
			cashAccountList();
		}
		
	}

	/**
	 * Fills the region, area and branch quota grids from three separate arg keys. Each list passes
	 * through quotaList, so a missing key gives an empty grid instead of a null model.
	 */
	private void productQuotaList() {
		List<ProductQuota> regionQuotaList = quotaList((List<ProductQuota>) arg.get("listRegionQuota"));
		modelListRegionQuota = new ListModelList(regionQuotaList);
		gridRegionQuota.setModel(modelListRegionQuota);
		gridRegionQuota.setRowRenderer(createGridRegionQuotaRowRenderer());
		
		List<ProductQuota> areaQuotaList = quotaList((List<ProductQuota>) arg.get("listAreaQuota"));
		modelListAreaQuota = new ListModelList(areaQuotaList);
		gridAreaQuota.setModel(modelListAreaQuota);
		gridAreaQuota.setRowRenderer(createGridAreaQuotaRowRenderer());
		
		List<ProductQuota> branchQuotaList = quotaList((List<ProductQuota>) arg.get("listBranchQuota"));
		modelListBranchQuota = new ListModelList(branchQuotaList);
		gridBranchQuota.setModel(modelListBranchQuota);
		gridBranchQuota.setRowRenderer(createGridBranchQuotaRowRenderer());
		
	}
	
	/**
	 * A custodian code shows only the cash-account div and a selling-agent code shows only the
	 * settlement div. Any other code hides both, because each setVisible gets false.
	 */
	private void setSettlementPricing() {
		if(appType != null) {
			divCashAccount.setVisible(appType.shortValue()==ApplicationType.CUSTODIAN.getCode());
			divSettlement.setVisible(appType.shortValue()==ApplicationType.SELLINGAGENT.getCode());	
		}
	}
	
	/**
	 * The arg value must already be a ListModelList, because it is cast and set directly as the
	 * model without copying.
	 */
	private void cashAccountList() {
		ListModelList cashAccountModelList = (ListModelList) arg.get("cashAccountList");
		gridCashAccount.setModel(cashAccountModelList);
		gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}
	
	/**
	 * The parameter value string is parsed with Short.valueOf. A non-numeric value or an engine
	 * DraritorException is logged, and appType keeps its previous value.
	 */
	private void initAppType() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		try {
			appType 		= Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		} catch (NumberFormatException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Copies each entry into a typed list; an element that is not a DistributionBranch throws
	 * ClassCastException. Only the first entry's branch id is checked before the grid is bound.
	 */
	private void distributionList() {
		List mapList = (List) arg.get("distributionBranchList");
		List<DistributionBranch> list = new ArrayList<DistributionBranch>();
		DistributionBranch distributionBranch = null;
		
		if (mapList != null) {
			for (int i = 0; i < mapList.size(); i++) {
				distributionBranch = (DistributionBranch) mapList.get(i);
				list.add(distributionBranch);
			}
		}
		
		if(list.size() > 0) {
			// When the first entry has no branch id, the grid keeps whatever model it had before.
			if (list.get(0).getBranchId() != null) {
				modelListBranch = new ListModelList(list);
				this.gridBranch.setModel(modelListBranch);
				this.gridBranch.setRowRenderer(createGridRowRenderer());
			}
		}
	}

	/**
	 * Unlike distributionList, this always binds, so a missing listCutOffs key gives an empty
	 * redemption cut-off grid.
	 */
	private void cutOffList() {
		List listCutOffs = (List) arg.get("listCutOffs");
		List<CutOff> list = new ArrayList<CutOff>();
		CutOff cutOff = null;
		
		if (listCutOffs != null) {
			for (int i = 0; i < listCutOffs.size(); i++) {
				cutOff = (CutOff) listCutOffs.get(i);
				list.add(cutOff);
			}
		}
		
		modelListCutOffRed = new ListModelList(list);
		this.gridCutOffRedemption.setModel(modelListCutOffRed);
		this.gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());
	}
	
	/**
	 * Reads the same CutOff type as cutOffList but from its own arg key, and uses a three-column
	 * renderer.
	 */
	private void disbursementList() {
		List listDisbursement = (List) arg.get("listDisbursement");
		List<CutOff> list = new ArrayList<CutOff>();
		CutOff cutOff = null;
		
		if (listDisbursement != null) {
			for (int i = 0; i < listDisbursement.size(); i++) {
				cutOff = (CutOff) listDisbursement.get(i);
				list.add(cutOff);
			}
		}
		
		modelListDisbursement = new ListModelList(list);
		this.gridDisbursement.setModel(modelListDisbursement);
		this.gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
	}
	
	/**
	 * Returns a new list and never null. For example, null input returns an empty list, and a list
	 * of three quotas returns a new list with the same three, each cast to ProductQuota.
	 */
	private List<ProductQuota> quotaList(List<ProductQuota> argQuota) {
		List<ProductQuota> listQuota = argQuota;
		List<ProductQuota> list = new ArrayList<ProductQuota>();
		ProductQuota quota = null;
		
		if (listQuota != null) {
			for (Object addedQuota : listQuota) {
				quota = (ProductQuota) addedQuota;
				list.add(quota);
			}
		}
		
		return list;
	}
	
	/**
	 * Always binds the fee structure grid; a missing key gives an empty grid.
	 */
	private void feeStructureList() {
		List listFeeStructure = (List) arg.get("listFeeStructure");
		List<FeeStructure> list = new ArrayList<FeeStructure>();
		FeeStructure feeStructure = null;
		
		if (listFeeStructure != null) {
			for (int i = 0; i < listFeeStructure.size(); i++) {
				feeStructure = (FeeStructure) listFeeStructure.get(i);
				list.add(feeStructure);
			}
		}
		
		modelListFeeStructure = new ListModelList(list);
		this.gridFeeStructure.setModel(modelListFeeStructure);
		this.gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());
	}
	
	/**
	 * Renders branch code, branch name and branch class description. A null code or name adds no
	 * Label at all, so later cells shift left in that row. refEngine is fetched once, when the
	 * renderer is created.
	 */
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7175684548501165415L;
			
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (DistributionBranch) data);
			}
			
			private void renderDataRow(Row row, DistributionBranch distributionBranch) throws Exception {
				if(distributionBranch.getBranchCode() != null) {
					new Label(distributionBranch.getBranchCode()).setParent(row);
				}
				if(distributionBranch.getBranchName() != null) {
					new Label(distributionBranch.getBranchName()).setParent(row);
				}
				// The branch class is resolved in two steps: DomainManager maps it to a domain,
				// and that domain's name is used as a lookup code whose description is shown. If
				// either step finds nothing, an empty label is shown.
				if(distributionBranch.getBranchClass() != null){
					DomainManager manager = ContextHelper.getBean(DomainManager.class);
					if(manager.getDomain(distributionBranch.getBranchClass())==null){
						new Label("").setParent(row);
					}
					else{
						String code = manager.getDomain(distributionBranch.getBranchClass()).getDomainName();
						LookupDetail lookupDetail = refEngine.getLookupByCode(code);
						if(lookupDetail == null) {
							new Label("").setParent(row);
						}
						else{
							String lookUpDescription = lookupDetail.getDescription();
							new Label(lookUpDescription).setParent(row);
						}	
					}
				}				
			}
		};
	}
	
	/**
	 * Builds five cells: from date, to date, from time, to time and value date. The two "to" cells
	 * are blank when null, while the other three are formatted without a null check.
	 */
	private SerializableRowRenderer createGridCutOffRedRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6277165823587378418L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}
			
			private void renderDataRow(Row row, CutOff cutOff) throws DraritorException {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				// HH:mm is a 24-hour pattern, so a cut-off at half past two in the afternoon
				// renders as 14:30.
				SimpleDateFormat time = new SimpleDateFormat("HH:mm");
				
				new Label(sdf.format(cutOff.getCutOffDate())).setParent(row);
				if (cutOff.getCutOffDateTo() != null) {
					new Label(sdf.format(cutOff.getCutOffDateTo())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				if (cutOff.getCutOffTimeTo() != null) {
					new Label(time.format(cutOff.getCutOffTimeTo())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				new Label(sdf.format(cutOff.getValueDate())).setParent(row);
			}
		};
	}
	
	/**
	 * Three cells only: cut-off date, cut-off time and value date, none of them null-checked.
	 */
	private SerializableRowRenderer createGridDisbursementRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3625822323592347589L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}
			
			private void renderDataRow(Row row, CutOff cutOff) throws DraritorException {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				SimpleDateFormat time = new SimpleDateFormat("HH:mm");
				
				new Label(sdf.format(cutOff.getCutOffDate())).setParent(row);
				
				new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				
				new Label(sdf.format(cutOff.getValueDate())).setParent(row);
			}
		};
	}
	
	/**
	 * Renders a four-cell row: branch name from BranchEngine by branch id, subscription amount,
	 * redemption units and redemption amount. Both amounts use the nominal pattern and the units
	 * use the integer pattern. A null value gives an empty cell, so the column count stays fixed.
	 */
	private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3625822323592347589L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}
			
			private void renderDataRow(Row row, ProductQuota regionQuota) throws DraritorException {
				// Both format patterns come from resources and are rebuilt on every row rendered.
				NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				
				new Label(branchEngine.loadBranchDetail(regionQuota.getBranchId()).getBranchName()).setParent(row);
				if (regionQuota.getSubsQuotaAmount() != null) {
					new Label(nominal.format(regionQuota.getSubsQuotaAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if (regionQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(regionQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if (regionQuota.getRedmQuotaAmount() != null) {
					new Label(nominal.format(regionQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}
	
/**
 * Same four-cell layout and formatting as the region renderer, applied to area quotas.
 */
private SerializableRowRenderer createGridAreaQuotaRowRenderer() {
		
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3625822323592347589L;

			public void render(Row row, Object data) throws Exception {
				
				renderDataRow(row, (ProductQuota) data);
			}
			
			private void renderDataRow(Row row, ProductQuota areaQuota) throws DraritorException {
				
				NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				
				new Label(branchEngine.loadBranchDetail(areaQuota.getBranchId()).getBranchName()).setParent(row);
				
				if (areaQuota.getSubsQuotaAmount() != null) {
					new Label(nominal.format(areaQuota.getSubsQuotaAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if (areaQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(areaQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if (areaQuota.getRedmQuotaAmount() != null) {
					new Label(nominal.format(areaQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
			
		};
		
	}
	
/**
 * Same four-cell layout and formatting as the region renderer, applied to branch quotas.
 */
private SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3625822323592347589L;

			public void render(Row row, Object data) throws Exception {
				
				renderDataRow(row, (ProductQuota) data);
			}
			
			private void renderDataRow(Row row, ProductQuota branchQuota) throws DraritorException {
				
				NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				
				new Label(branchEngine.loadBranchDetail(branchQuota.getBranchId()).getBranchName()).setParent(row);
				
				if (branchQuota.getSubsQuotaAmount() != null) {
					new Label(nominal.format(branchQuota.getSubsQuotaAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if (branchQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(branchQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if (branchQuota.getRedmQuotaAmount() != null) {
					new Label(nominal.format(branchQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
			
		};
		
	}
	
	/**
	 * Renders the fee structure name, its effective date in FormatterUtil's date format, and a
	 * View link wrapped in a Div.
	 */
	private SerializableRowRenderer createGridFeeStructureRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5073311087254374767L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);
			}
			
			// feeStructure is final so that the click listener captures this row's own object, and
			// each link opens the fee structure for its own row.
			private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(feeStructure.getFeeStructureName()).setParent(row);
				new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);
				
				Div div = new Div();
				
				A view = new A(CommonFns.getLabel("lbl.common.view"));
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener(){
					private static final long serialVersionUID = 1L;
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						
						// The listener is registered only for ON_CLICK, so this check passes for
						// every event it receives.
						if(eventName.equals(Events.ON_CLICK)){
							viewFeeStructure(feeStructure);
						}
					}
				});
				view.setParent(div);
				
				div.setParent(row);
			}
		};
	}
	
	/**
	 * Creates the fee structure popup from a resource ZUL path with no parent, passing the object
	 * under the key "feeStructure". It is shown modal, closable and at half width. A failure in
	 * doModal is only logged, leaving the created window in place.
	 */
	private void viewFeeStructure(FeeStructure feeStructure) {
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("feeStructure", feeStructure);
		
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructurePopupViewNew"), null, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			logger.error(e2.getMessage(), e2);
		}
	}
	
	/**
	 * Returns to the parent's summary window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(this.parent.getWinSummary(), this.winUTProductApprovalDetail);
	}

	/**
	 * Clears any earlier approval error; unlike Reject, it does not check the rejection note. The
	 * local map shadows the inherited arg field and reaches confirmDialogDoYes as its map
	 * parameter.
	 */
	public void onClick$btnApprove(Event e) {
		errCommonError.setVisible(false);
		
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}
	
	/**
	 * Returns true only when the rejection note is non-empty; the error label is passed along with
	 * the textbox to the validation helper.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}
	
	/**
	 * The confirmation dialog is offered only after the note passes doValidate.
	 */
	public void onClick$btnReject(Event e) {
		if (doValidate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
	
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}
	
	/**
	 * Called after the user confirms. The map must contain the Action key, because toString on a
	 * missing value throws NullPointerException.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		String action = map.get(Action).toString();
		
		if (action.equals(Approve)) {
			
			Map<String, Object> args 	= new HashMap<String, Object>();
			args.put("zul", this.parent.getCreateZul());
			args.put("title", 	CommonFns.getLabel("lbl.ut.product.approvenotify"));
			
			// This reads the inherited arg field, not the confirm map, because only the window
			// arguments hold the application data.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			
			if(avmData != null){
				ProductEngine engine = (ProductEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
				// Deserialised before the try block and used only for the product name in the
				// success message.
				Product product = (Product) Serialization.deserializedObject(avmData.getSerializedData());
				
				try {

					// On success, navigates to the notify page. On an error code, stays on this
					// page and shows the message in errCommonError.
					ReturnCode returnCode = engine.authorizeProduct(avmData);
					if (!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[] {
								TransactionType.getCommandDescription(avmData.getTrxType()),
								MODULE_NAME,
								product.getProductName() }));
						navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTProductApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
						
				} catch (DraritorException je) {
					
					this.errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					// The message for the exception code is built with an empty parameter array.
					this.errCommonError.setValue(MessageHelper.getMessage(je.getCode(), new Object[]{}));
						
				}
			}
			
		} else if (action.equals(Reject)) {
			
			// Unlike approval, every outcome here ends on the notify page; only the Notification
			// text depends on the result.
			Map<String, Object> args 	= new HashMap<String, Object>();
			args.put("zul", this.parent.getCreateZul());
			args.put("title", 			CommonFns.getLabel("lbl.ut.product.rejectnotify"));
			
			AVMApplicationData avmData 	= (AVMApplicationData) arg.get(AVM_DATA);
			
			if(avmData != null){
				ProductEngine engine = (ProductEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
				try {
					// Deserialisation sits inside the try here, so the product name is available
					// for both the success and the error-code messages.
					Product product = (Product) Serialization.deserializedObject(avmData.getSerializedData());
					
					ReturnCode returnCode = engine.rejectProduct(avmData, this.txtRejectionNote.getValue(), product);
					if (!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {
								TransactionType.getCommandDescription(avmData.getTrxType()), 
								MODULE_NAME , 
								product.getProductName() }));
					} else {
						// Error-code messages get the module name and product name as parameters,
						// while the success message also gets the transaction description first.
						args.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] { 
								MODULE_NAME , 
								product.getProductName() }));
					}
						
				} catch (DraritorException e) {
					// An exception still navigates, with the code's message and no parameters.
					args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{ }));
					
				}
				
				// Runs whenever avmData is present, after any of the three outcomes has set
				// Notification.
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTProductApprovalDetail);
			}
		}
	}
	
	/**
	 * Renders bank name, branch name, account name, account number and a status label in that
	 * order. A status equal to the Yes code shows "active" and any other value shows "inactive".
	 * getAccountStatus is unboxed with shortValue, so a null status throws.
	 */
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;
			
			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (CashAccount) data);
			}

			private void renderDataRow(Row row, CashAccount cashAccount){
								
				new Label(cashAccount.getBankName()).setParent(row);
				new Label(cashAccount.getBranchName()).setParent(row);
				new Label(cashAccount.getAccountName()).setParent(row);
				new Label(cashAccount.getAccountNo()).setParent(row);
				new Label(cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode() ? CommonFns.getLabel("lbl.common.active"):CommonFns.getLabel("lbl.common.inactive")).setParent(row);
				
				indexSetTable++;
			}
		};
	}
		
}
