/*
 * Backs the confirmation window shown when a unit trust product is resubmitted. On compose it
 * registers its window with the parent window and reads the application type system parameter,
 * which decides which sections are shown. It then binds display-only grids to lists passed in the
 * component argument map: distribution branches, redemption cut-offs, disbursements,
 * region/area/branch quotas, fee structures and, for custodian installations, cash accounts. On
 * confirm, getNewProductObject rebuilds the product from the stored AVM application data and the
 * same argument map, and doResubmit passes it to the product engine. The argument map is the state
 * every step shares, so the previous screen must fill every key read here.
 */
package draritor.avantrade.ut.web.product.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.DividendOption;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.DomainManager;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * The Window, Grid, Div and Label fields are never assigned in this class, so they must be wired
 * from the page's components before doAfterCompose uses them.
 */
public class UTProductResubmitConfirmComposer extends CommonComposer{

	private static final long serialVersionUID 							= -2040071108935941891L;
	private Window winUTProductResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private Grid gridBranch;
	private ListModelList modelListBranch;
	private Grid gridCutOffRedemption;
	private ListModelList modelListCutOffRed;
	private Grid gridDisbursement;
	private ListModelList modelListDisbursement;
	private ProductQuota nationQuota;
	private Grid gridRegionQuota;
	private ListModelList modelListRegionQuota;
	private Grid gridAreaQuota;
	private ListModelList modelListAreaQuota;
	private Grid gridBranchQuota;
	private ListModelList modelListBranchQuota;
	private Grid gridFeeStructure;
	private ListModelList modelListFeeStructure;
	private Label errCommonError;
	/**
	 * Incremented once for each cash account row rendered by createGridCashAccountRowRenderer;
	 * because it is a composer field, the count keeps growing across re-renders of that grid.
	 */
	private int indexSetTable;
	/**
	 * Stays null when the APPLICATION_TYPE system parameter cannot be read or parsed;
	 * setSettlementPricing and the cash account grid are then both skipped.
	 */
	private Short appType;
	private Div divCashAccount;
	private Grid gridCashAccount;
    private Div divSettlement;
	
	/**
	 * Argument key of the AVMApplicationData that holds the serialized product being resubmitted;
	 * both doResubmit and getNewProductObject read it.
	 */
	private static final String AVM_DATA									= "AVMData";
    private static final String MODULE_NAME	= "Product";
	
	private static final Logger logger 		= LogManager.getLogger(UTProductResubmitConfirmComposer.class);
	
	/**
	 * Order matters: super.doAfterCompose runs first so the wired fields exist, and initAppType
	 * must run before setSettlementPricing and the custodian check because both read appType.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast throws ClassCastException if the window is placed under any other parent type;
		// the parent is used again for getCreateZul on confirm and getWinResubmit on back.
		parent = (AbstractMainWindowRejected)winUTProductResubmitConfirm.getParent();
		parent.setWinConfirm(winUTProductResubmitConfirm);
        initAppType();
		setSettlementPricing();
		distributionList();
		cutOffList();
		disbursementList();
		productQuotaList();
		feeStructureList();
		// Cash accounts are bound only for custodian installations, matching the visibility that
		// setSettlementPricing gives divCashAccount.
		if(appType != null && appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
			cashAccountList();
		}
	}
	
	/**
	 * Parses the system parameter's value as a Short; a non-numeric value or a DraritorException
	 * from the lookup is logged and leaves appType null rather than failing composition.
	 */
	private void initAppType() {
        ReferenceLookupEngine referenceLookupEngine = 
                (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(
					SysParamId.APPLICATION_TYPE).getParamValue());
		} catch (NumberFormatException e){
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}
	 
    /**
     * For a custodian code the cash account section is shown and the settlement section is hidden;
     * for a selling agent code it is the reverse; any other code hides both; a null appType leaves
     * the page's own visibility untouched.
     */
    private void setSettlementPricing() {
    	if(appType != null){
    		divCashAccount.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode());
    		divSettlement.setVisible(appType.shortValue() == ApplicationType.SELLINGAGENT.getCode());
    	}
	}
	
	/**
	 * The argument's ListModelList becomes the grid model directly, with no copy, and
	 * getNewProductObject later sets the same list on the product.
	 */
	private void cashAccountList() {
		ListModelList cashAccountModelList = (ListModelList) arg.get("cashAccountList");
		gridCashAccount.setModel(cashAccountModelList);
		gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}
	
	/**
	 * Each element is cast to DistributionBranch while copying, so a list holding another type
	 * fails here with ClassCastException; a missing key gives an empty grid rather than none.
	 */
	private void distributionList(){
		List mapList = (List) arg.get("distributionBranchList");
		List<DistributionBranch> list = new ArrayList<DistributionBranch>();
		DistributionBranch distributionBranch = null;
		if(mapList != null){
			
			for (int i = 0; i < mapList.size(); i++) {
				distributionBranch = (DistributionBranch) mapList.get(i); 
				list.add(distributionBranch);
			}
		}
		modelListBranch = new ListModelList(list);
		gridBranch.setModel(modelListBranch);
		gridBranch.setRowRenderer(createGridRowRenderer());  
	}
	
	/**
	 * Renders three columns per branch: code, name, and a description of the branch class. The
	 * description is found by mapping the branch class through DomainManager to a domain name,
	 * then looking that name up as a reference code; a blank label fills the column when either
	 * step finds nothing, so every row keeps three cells.
	 */
	private SerializableRowRenderer createGridRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer(){

			private static final long serialVersionUID = -8118010089529806638L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (DistributionBranch)data);
			}
			
			private void renderDataRow(Row row, DistributionBranch distributionBranch) throws Exception{
				new Label( distributionBranch.getBranchCode() ).setParent(row);
				new Label( distributionBranch.getBranchName() ).setParent(row);
				DomainManager manager = ContextHelper.getBean(DomainManager.class);
				// getDomain is called twice per row, once for this check and once for the name, so
				// each row costs two domain lookups.
				if (manager.getDomain(distributionBranch.getBranchClass()) == null) {
					new Label("").setParent(row);
				} else {
					ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					String code = manager.getDomain(distributionBranch.getBranchClass()).getDomainName();
					LookupDetail lookupDetail = refEngine.getLookupByCode(code);
					if (lookupDetail == null) {
						new Label("").setParent(row);
					} else {
						String lookUpDescription = lookupDetail.getDescription();
						new Label( lookUpDescription ).setParent(row);
					}
				}
			}
			
		};
		return rowRenderer;
	}
	
	/**
	 * Renders three columns per CutOff: cut-off date as dd/MM/yyyy, cut-off time as HH:mm, and
	 * value date as dd/MM/yyyy. The formatters are built on each call, so no SimpleDateFormat
	 * instance is shared between rows.
	 */
	private SerializableRowRenderer createGridCutOffRedRowRenderer() {
		SerializableRowRenderer rowRendererCutOffRed = new SerializableRowRenderer(){
			 
			private static final long serialVersionUID = -1998627681613347404L;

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
		return rowRendererCutOffRed;
	}
	
	/**
	 * Same copy-and-bind steps as distributionList; these CutOff rows are later merged with the
	 * disbursement rows in getNewProductObject.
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
		gridCutOffRedemption.setModel(modelListCutOffRed);
		gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());
	}
	
	/**
	 * Same three columns and formats as the redemption cut-off renderer; disbursement entries are
	 * CutOff objects too.
	 */
	private SerializableRowRenderer createGridDisbursementRowRenderer() {
		SerializableRowRenderer rowRendererDisbursement = new SerializableRowRenderer(){
			 
			private static final long serialVersionUID = 6001719783597813803L;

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
		return rowRendererDisbursement;
	}
	
	/**
	 * A missing listDisbursement key gives an empty grid; each element must be a CutOff or the
	 * cast fails.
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
		gridDisbursement.setModel(modelListDisbursement);
		gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
	}
	
	/**
	 * Renders four columns per region quota: branch name, subscription quota amount, redemption
	 * quota unit and redemption quota amount. Amounts use the format.decimal.nom pattern and units
	 * the format.decimal.int pattern, both read from UT resources on each row. A null value gets a
	 * blank label so the row always has four cells.
	 */
	private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer(){

			private static final long serialVersionUID = -3625822323592347589L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota)data);
			}
			
			private void renderDataRow(Row row, ProductQuota regionQuota) throws DraritorException{
				java.text.NumberFormat nominal 			= new java.text.DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				java.text.NumberFormat nominalSeparator = new java.text.DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				BranchEngine branchEngine 				= (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				// The branch name is looked up through BranchEngine by branch id on every row.
				new Label( branchEngine.loadBranchDetail(regionQuota.getBranchId()).getBranchName() ).setParent(row);
				if(regionQuota.getSubsQuotaAmount() != null) {
					new Label( nominal.format(regionQuota.getSubsQuotaAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if(regionQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(regionQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if(regionQuota.getRedmQuotaAmount() != null){
					new Label(nominal.format(regionQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
			
		};
		return rowRenderer;
	}
	
	/**
	 * Same four columns, formats and null handling as the region quota renderer, applied to area
	 * quotas.
	 */
	private SerializableRowRenderer createGridAreaQuotaRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer(){

			private static final long serialVersionUID = -3625822323592347589L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota)data);
			}
			
			private void renderDataRow(Row row, ProductQuota areaQuota) throws DraritorException{
				java.text.NumberFormat nominal 			= new java.text.DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				java.text.NumberFormat nominalSeparator = new java.text.DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				BranchEngine branchEngine 				= (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				new Label( branchEngine.loadBranchDetail(areaQuota.getBranchId()).getBranchName() ).setParent(row);
				if(areaQuota.getSubsQuotaAmount() != null) {
					new Label( nominal.format(areaQuota.getSubsQuotaAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if(areaQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(areaQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if(areaQuota.getRedmQuotaAmount() != null){
					new Label(nominal.format(areaQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
			
		};
		return rowRenderer;
	}
	
	/**
	 * Same four columns, formats and null handling as the region quota renderer, applied to branch
	 * quotas.
	 */
	private SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer(){

			private static final long serialVersionUID = -3625822323592347589L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota)data);
			}
			
			private void renderDataRow(Row row, ProductQuota branchQuota) throws DraritorException{
				java.text.NumberFormat nominal 			= new java.text.DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				java.text.NumberFormat nominalSeparator = new java.text.DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				BranchEngine branchEngine 			    = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				new Label( branchEngine.loadBranchDetail(branchQuota.getBranchId()).getBranchName() ).setParent(row);
				if(branchQuota.getSubsQuotaAmount() != null) {
					new Label( nominal.format(branchQuota.getSubsQuotaAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if(branchQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(branchQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if(branchQuota.getRedmQuotaAmount() != null){
					new Label(nominal.format(branchQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
			
		};
		return rowRenderer;
	}
	
	/**
	 * Renders the fee structure name, its effective date in the application-wide date format from
	 * FormatterUtil, and a view link inside a Div. feeStructure is final so the click listener can
	 * capture the row's own object and pass it to viewFeeStructure.
	 */
	private SerializableRowRenderer createGridFeeStructureRowRenderer() {
		SerializableRowRenderer rowRendererFeeStructure = new SerializableRowRenderer(){

			private static final long serialVersionUID = 997297729078569919L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);
			}
				
			private void renderDataRow(Row row, final FeeStructure feeStructure) 
			throws DraritorException {
	            SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(feeStructure.getFeeStructureName()).setParent(row);
				new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);
				Div div = new Div();
				A view = new A(CommonFns.getLabel("lbl.common.view"));
				view.addEventListener("onClick", new SerializableEventListener() {
				
					private static final long serialVersionUID = 4500067599716344272L;

					@Override
					public void onEvent(Event event) throws Exception {
						// The listener is registered for onClick only, and it opens the popup only
						// when the event name is onClick.
						String eventName = event.getName();
						if (eventName.equals("onClick"))
							viewFeeStructure(feeStructure);
					}
				
				});
				view.setParent(div);
				div.setParent(row);
			}
			
		};
		return rowRendererFeeStructure;
	}
	
	/**
	 * Unlike the other lists, a missing quota key leaves that grid with no model at all. The
	 * nation quota is not shown in a grid and is only kept in the field here; getNewProductObject
	 * reads it from arg again.
	 */
	private void productQuotaList() {
		if(arg.get("listRegionQuota") != null){
			modelListRegionQuota = new ListModelList((List)arg.get("listRegionQuota"));
			gridRegionQuota.setModel(modelListRegionQuota);
			gridRegionQuota.setRowRenderer(createGridRegionQuotaRowRenderer());
		}
		if(arg.get("listAreaQuota") != null){
			modelListAreaQuota = new ListModelList((List)arg.get("listAreaQuota"));
			gridAreaQuota.setModel(modelListAreaQuota);
			gridAreaQuota.setRowRenderer(createGridAreaQuotaRowRenderer());


		}
		if(arg.get("listBranchQuota") != null){
			modelListBranchQuota = new ListModelList((List)arg.get("listBranchQuota"));
			gridBranchQuota.setModel(modelListBranchQuota);
			gridBranchQuota.setRowRenderer(createGridBranchQuotaRowRenderer());


		}		
		if(arg.get("nationQuota") != null){
			nationQuota = (ProductQuota) arg.get("nationQuota");
		}
	}
	
	/**
	 * Builds the fee structure popup from the zul path in UT resources, passing the fee structure
	 * under the feeStructure key. With a null parent the window is created as a root component of
	 * the current page and shown as a closable modal at half the width.
	 */
	private void viewFeeStructure(FeeStructure feeStructure) {
		Map<String, Object> args = new HashMap<String,Object>();
		args.put("feeStructure", feeStructure);  
		
		Window win = (Window)Executions.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructurePopupView"), null, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			// An exception from doModal is only printed, so a failed popup does not reach the
			// caller.
			win.doModal();
		} catch (Exception e2) { 
			e2.printStackTrace();
		}

	}
	
	/**
	 * A missing key gives an empty grid; each element must be a FeeStructure or the cast fails.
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
		gridFeeStructure.setModel(modelListFeeStructure);
		gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());	
	}
	
	/**
	 * Builds the product first, then sends it with the same AVM data to resubmitProduct. Only
	 * DraritorException is declared, so runtime failures from getNewProductObject, such as
	 * NullPointerException on a missing key or NumberFormatException on a bad number, are not
	 * caught by onClick$btnConfirm.
	 */
	public ReturnCode doResubmit() throws DraritorException {
		ProductEngine engine 	= (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		final Product newProduct   = getNewProductObject();
		AVMApplicationData avmData 		= (AVMApplicationData) arg.get(AVM_DATA);
        return engine.resubmitProduct(avmData, newProduct);
	}
	
	/**
	 * The error label is hidden first so that a message from an earlier failed attempt does not
	 * stay on screen after a retry. An error ReturnCode and a thrown DraritorException are reported
	 * through different message lookups.
	 */
	public void onClick$btnConfirm(Event e){
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notification page gets the parent's create zul and a title, so it can lead back to
		// product creation.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.product.resubmitnotify"));
		ReturnCode result;
		try {
			result = doResubmit();
			if(!result.isError()){
				// The success text is filled with the module name and the product name from the
				// argument map.
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {MODULE_NAME, arg.get("productName")}));
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTProductResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// The message resolved from the ReturnCode is wrapped in the generic resubmit
				// failed text.
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object [] { MessageHelper.getMessage(result) } ));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
		}
	}
	
	/**
	 * Returns to the parent's resubmit window; the confirm window is passed in so backTo can leave
	 * it.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinResubmit(), winUTProductResubmitConfirm);
	}
	
	/**
	 * Overrides the base composer hook by closing the active window of the application desktop.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	/**
	 * Starts from the product stored in the AVM data, deserializes it and clones it, then
	 * overwrites its fields from the argument map; anything not set below keeps its stored value.
	 * A key read with toString() must be present, or a NullPointerException is thrown. Numeric
	 * keys must parse as Short, Integer, Long, BigDecimal or UUID text.
	 */
	private Product getNewProductObject(){
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		final Product oldProduct = (Product) Serialization.deserializedObject(AVMData.getSerializedData());
		final Product product = (Product) Cloner.clone(oldProduct);
		product.setProductCode(arg.get("productCode").toString());
		product.setProductName(arg.get("productName").toString());					
		// Each lookup value must be a UUID string, or UUID.fromString throws
		// IllegalArgumentException.
		product.setProductType(UUID.fromString(arg.get("productTypeValue").toString()));
		product.setCategory(UUID.fromString(arg.get("unitTrustCtgValue").toString()));
		product.setFsDelimiter(UUID.fromString(arg.get("delimiterValue").toString()));
		product.setFsInstitution(UUID.fromString(arg.get("institutionFlagValue").toString()));
		product.setCustodyId(UUID.fromString(arg.get("custodyBankValue").toString()));
		product.setInvManagerId(UUID.fromString(arg.get("investmentManagerValue").toString()));
		product.setRiskProfileId(UUID.fromString(arg.get("riskProfileValue").toString()));
		product.setProductCategory(UUID.fromString(arg.get("productCategoryValue").toString()));
		product.setSyariahFlag(new Short(arg.get("classificationValue").toString()));
		// These (String) casts accept a missing key and store null, unlike the toString() reads
		// around them.
		product.setCurrency((String) arg.get("currencyValue"));
		product.setIsinCode((String) arg.get("isinCode"));
		product.setBloombergCode((String) arg.get("bloombergCode"));
		product.setIssuerProductCode((String) arg.get("issuerProductCode"));
		product.setSeccomCode((String) arg.get("securitiesCommisionCode"));
		product.setExternalCode((String) arg.get("externalCode"));
		product.setOnshoreFlag(new Short(arg.get("invesmentCategoryValue").toString()));
		product.setSettlementPeriod(new Integer(arg.get("settlementPeriodeValue").toString()));
		// dividendOption always gets the submitted code. reinvestDividend gets -1 when that code
		// is the OPTIONAL code, and the same code otherwise.
		product.setDividendOption(new Short(arg.get("devidenReinvestedValue").toString()));
		// The comparison is against the code's string form, so it matches only when the argument
		// is stored as a String.
		if(arg.get("devidenReinvestedValue").equals(String.valueOf(DividendOption.OPTIONAL.getCode()))){
			product.setReinvestDividend((short)-1);
		} else {
			product.setReinvestDividend(new Short(arg.get("devidenReinvestedValue").toString()));
		}
		product.setLaunchDate((java.util.Date)(arg.get("launchDateValue")));
		product.setStandingInstruction(new Short(arg.get("standingInstructionValue").toString()));
		product.setActiveStatus(new Short(arg.get("activeValue").toString()));
		product.setCbestInterfaceFlag(new Short(arg.get("cbestValue").toString()));
		product.setTradingNAVFlag(new Short(arg.get("tradingNAVValue").toString()));
		product.setTaxApplied(new Short(arg.get("taxAppliedValue").toString()));	
		// The tax rate is entered as a percentage and stored as a fraction: "2.5" becomes 0.025.
		// Dividing by 100 always terminates, so divide without a scale cannot throw here. A
		// missing rate is stored as 0.
		if (arg.get("taxRate") != null) {
			product.setTaxRate(new BigDecimal(arg.get("taxRate").toString()).divide(new BigDecimal(100)));
		} else {
			product.setTaxRate(new BigDecimal(0));
		}
		
		// Sponsored, related party and minimum balance are fixed values here, whatever the
		// argument map holds.
		product.setSponsored((short) 1);
		product.setRelatedParty((short) 0);
		product.setDsc(new Short(arg.get("dscProductValue").toString()));
		product.setOfferPeriodFlag(new Short(arg.get("offeringPeriodValue").toString()));
		product.setStartOfferDate((java.util.Date)(arg.get("startOfferingPeriodValue")));
		product.setEndOfferDate((java.util.Date)(arg.get("endOfferingPeriodValue")));		
		product.setIssueDate((java.util.Date)(arg.get("issueDateValue")));	
		product.setMaturityDate((java.util.Date)(arg.get("maturyDateValue")));		
		product.setMinEmployeeSubsAmount(new BigDecimal(arg.get("minimumEmployeeSubscriptionAmount").toString()));		
		product.setMinSubscriptionAmount(new BigDecimal(arg.get("minimumSubscriptionAmount").toString()));		
		product.setMaxSubscriptionAmount(new BigDecimal(arg.get("maximumSubscriptionAmount").toString()));		
		product.setMinSubscriptionTopup(new BigDecimal(arg.get("minimumSubscriptionTopup").toString()));		
		product.setMaxSubscriptionTopup(new BigDecimal(arg.get("maximumSubscriptionTopup").toString()));		
		product.setMinRedemptionAmount(new BigDecimal(arg.get("minimumRedemptionAmount").toString()));		
		product.setMaxRedemptionAmount(new BigDecimal(arg.get("maximumRedemptionAmount").toString()));		
		product.setMinRedemptionUnit(new BigDecimal(arg.get("minimumRedemptionUnit").toString()));		
		product.setMaxRedemptionUnit(new BigDecimal(arg.get("maximumRedemptionUnit").toString()));		
		product.setMinSwitchingAmount(new BigDecimal(arg.get("minimumSwitchingAmount").toString()));		
		product.setMaxSwitchingAmount(new BigDecimal(arg.get("maximumSwitchingAmount").toString()));		
		product.setMinSwitchingUnit(new BigDecimal(arg.get("minimumSwitchingUnit").toString()));		
		product.setMaxSwitchingUnit(new BigDecimal(arg.get("maximumSwitchingUnit").toString()));		
		product.setMinBalAfterRedemption(new BigDecimal(arg.get("minimumBalanceAfterRedemptionUnit").toString()));		
		product.setMinBalAfterSwitching(new BigDecimal(arg.get("minimumBalanceAfterSwitchingUnit").toString()));		
		// minimumInvestor and maximumInvestor are cast straight to BigDecimal, not parsed from
		// text, so the argument must already be a BigDecimal. longValue drops any fraction, so
		// 12.7 becomes 12.
		BigDecimal minInvestor = (BigDecimal)(arg.get("minimumInvestor"));
		product.setMinInvestor(minInvestor.longValue());		
		BigDecimal maxInvestor = (BigDecimal)(arg.get("maximumInvestor"));
		product.setMaxInvestor(maxInvestor.longValue());		
		product.setInitialNav(new BigDecimal(arg.get("initialNAV").toString()));		
		product.setPricingType(new Short(arg.get("pricingTypeValue").toString()));
		product.setFixedNav(new BigDecimal(arg.get("fixedNavValue").toString()));
		product.setMaxUnit(new BigDecimal(arg.get("maximumUnit").toString()));		
		// The percentage is stored as a fraction, the same way as the tax rate: "15" becomes 0.15.
		product.setMaxUnitPctg(new BigDecimal(arg.get("maximumUnitPercentage").toString()).divide(new BigDecimal(100)));		
		product.setQuotaAmount(new BigDecimal(arg.get("quotaAmount").toString()));		
		product.setQuotaUnit(new BigDecimal(arg.get("quotaUnit").toString()));		
		// The redemption limit percentage is converted the same way: "40" becomes 0.4.
		product.setMaxRedemptionLimitPctg(new BigDecimal(arg.get("redemptionMaxLimitPercentage").toString()).divide(new BigDecimal(100)));		
		product.setMinBalance(new BigDecimal(10));
		// The yearly transaction counts must parse as Long text.
		product.setMaxSubscriptionYearly(new Long(arg.get("maxNumberOfSubscriptionWithinAYear").toString()));		
		product.setMaxRedemptionYearly(new Long(arg.get("maxNumberOfRedemptionWithinAYear").toString()));		
		product.setMaxSwitchingYearly(new Long(arg.get("maxNumberOfSwitchingWithinAYear").toString()));		
		product.setAumSubscription(new Short(arg.get("chkDailyAumComponentSubscriptionValue").toString()));
		product.setAumRedemption(new Short(arg.get("chkDailyAumComponentRedemptionValue").toString()));
		product.setAumSwitching(new Short(arg.get("chkDailyAumComponentSwitchingValue").toString()));
		product.setAumBroughtForward(new Short(arg.get("chkDailyAumComponentBroughtForwardValue").toString()));
		product.setAumDividend(new Short(arg.get("chkDailyAumComponentDevidenValue").toString()));
		product.setAumAccrued(new Short(arg.get("chkDailyAumComponentAccruedValue").toString()));
		product.setAllowRedemption(new Short(arg.get("chkTransactionAllowedRedemptionValue").toString()));
		product.setAllowSubscription(new Short(arg.get("chkTransactionAllowedSubscriptionValue").toString()));
		product.setAllowSwitching(new Short(arg.get("chkTransactionAllowedSwitchingValue").toString()));		
		product.setRetryFlag(new Short(arg.get("retryFlagValue").toString()));
		// maxRetry is kept only when the retry flag equals the Yes code and a value was supplied;
		// a No flag or a missing value stores zero.
		if(product.getRetryFlag().shortValue() == BooleanStatus.Yes.getCode() && arg.get("maxRetry") != null) {
			product.setMaxRetry(new BigDecimal(arg.get("maxRetry").toString()));
		} else {
			product.setMaxRetry(BigDecimal.ZERO);
		}
		// The account names and numbers use toString(), so each of these keys must be present,
		// even with an empty value.
		product.setSubsAccountName(arg.get("subscriptionAccountName").toString());			
		product.setSubsAccountNo(arg.get("subscriptionAccoutNumber").toString());			
		product.setRedmAccountName(arg.get("redemptionAccountName").toString());		
		product.setRedmAccountNo(arg.get("redemptionAccountNumber").toString());			
		product.setFeeAccountName(arg.get("feeAccountName").toString());				
		product.setFeeAccountNo(arg.get("feeAccountNumber").toString());		
		product.setTempSavingAccountName(arg.get("tempSavingAccountName").toString());
		product.setTempSavingAccountNo(arg.get("tempSavingAccountNumber").toString());	
		product.setFundCashAccountName(arg.get("fundCashAccountName").toString());		
		product.setFundCashAccountNo(arg.get("fundCashAccountNumber").toString());		
		product.setAmountRounding(new Short(arg.get("amountRoundingValue").toString()));	
		product.setAmountDecimal(new Short(arg.get("amountDecimalValue").toString()));		
		product.setNavTolerance(new BigDecimal(arg.get("navToleranceCheck").toString()));
		product.setDailyCutOffTime((java.util.Date)(arg.get("dailyCutOffTimeValue")));			
		product.setFsHeaderFlag(new Short(arg.get("hasHeaderValue").toString()));			
		product.setFsExtention((String) arg.get("extension"));			
		product.setPricingRounding(new Short(arg.get("pricingRoundingValue").toString()));		
		product.setPricingDecimal(new Short(arg.get("pricingDecimalValue").toString()));			
		product.setUnitDecimal(new Short(arg.get("unitDecimalValue").toString()));			
		product.setUnitRounding(new Short(arg.get("unitRoundingValue").toString()));	
		
		// Distribution branches are replaced only when the list is supplied; otherwise the clone
		// keeps the stored product's branches.
		if(arg.get("distributionBranchList") != null){
			List<DistributionBranch> mapList = (List)arg.get("distributionBranchList");
			final List<DistributionBranch> distributionBranches = new ArrayList<DistributionBranch>();	
			for (DistributionBranch distributionBranch : mapList) {	
				distributionBranches.add(distributionBranch);
			}
			product.setDistributionBranches(distributionBranches);
		}
		
		// Redemption cut-offs and disbursements are merged into one list, cut-offs first: 2
		// cut-offs and 1 disbursement give a list of 3. The product's cut-offs are always
		// replaced, with an empty list when both keys are missing.
		final List<CutOff> cutOffs = new ArrayList<CutOff>();
		if(arg.get("listCutOffs") != null) {
			List<CutOff> cutOffList = (List)arg.get("listCutOffs");
			for (CutOff cutOff : cutOffList) {	
				cutOffs.add(cutOff);
			}			
		}	
		if(arg.get("listDisbursement") != null) {
			List<CutOff> disbursementList = (List)arg.get("listDisbursement");		
			for(CutOff disbursement : disbursementList) {
				cutOffs.add(disbursement);
			}
		} 
		product.setCutOffs(cutOffs);
			
		// Region, area and branch quotas are added in that order, and the nation quota is appended
		// last without a null check.
		List<ProductQuota> productQuotaList = new ArrayList<ProductQuota>();
		if(arg.get("listRegionQuota") != null) {
			List<ProductQuota> regionQuotaList = (List)arg.get("listRegionQuota");		
			for(ProductQuota regionQuota : regionQuotaList) {
				productQuotaList.add(regionQuota);
			}
		} 
		if(arg.get("listAreaQuota") != null) {
			List<ProductQuota> areaQuotaList = (List)arg.get("listAreaQuota");		
			for(ProductQuota areaQuota : areaQuotaList) {
				productQuotaList.add(areaQuota);
			}
		}
		if(arg.get("listBranchQuota") != null) {
			List<ProductQuota> branchQuotaList = (List)arg.get("listBranchQuota");		
			for(ProductQuota branchQuota : branchQuotaList) {
				productQuotaList.add(branchQuota);
			}
		}							
		ProductQuota nationQuota = (ProductQuota) arg.get("nationQuota");
		productQuotaList.add(nationQuota);
		product.setProductQuotas(productQuotaList);		
		
		// Fee structures and customer segments are set to the argument lists themselves; a missing
		// key sets null.
		List<FeeStructure> feeStructureList = (List)arg.get("listFeeStructure");		
		product.setFeeStructures(feeStructureList);
		
		List<LookupDetail> custSegmentList = (List) arg.get("listCustomerSegment"); 
		product.setCustomerSegments(custSegmentList);
		
		product.setDeleteStatus(BooleanStatus.No.getCode());
		
		// In custodian mode this is the same ListModelList that the cash account grid displays;
		// ListModelList is a List, so the cast holds.
		product.setCashAccounts((List<CashAccount>)arg.get("cashAccountList"));
		
		// The cooling-off, refund and minimum switching-in settings must all parse as Short text.
		product.setCoolingPeriod(new Short(arg.get("coolingOffPeriod").toString()));	
		product.setCoolingOffPrice(new Short(arg.get("coolingOffPrice").toString()));	
		product.setRefundSubscriptFee(new Short(arg.get("refundSubsFee").toString()));		
		product.setRefundTaxFee(new Short(arg.get("refundTaxFee").toString()));
		
		product.setAllowMinimumSwitchingIn(new Short(arg.get("allowMinimumSwitchingIn").toString()));
		
		return product;
	}
	
	/**
	 * Renders bank name, branch name, account name, account number and a status label per cash
	 * account. The status reads active only when the status equals the Yes code, and inactive for
	 * any other value.
	 */
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		SerializableRowRenderer rowRenderer =  new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;
			
			@Override
            public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CashAccount) data);
			}
			
            private void renderDataRow(Row row, CashAccount cashAccount) {
            	new Label(cashAccount.getBankName()).setParent(row);
            	new Label(cashAccount.getBranchName()).setParent(row);
            	new Label(cashAccount.getAccountName()).setParent(row);
            	new Label(cashAccount.getAccountNo()).setParent(row);
            	new Label(cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode() ? CommonFns.getLabel("lbl.common.active"):CommonFns.getLabel("lbl.common.inactive")).setParent(row);
            	indexSetTable++;
			}
		};
		return rowRenderer;
	}
}
