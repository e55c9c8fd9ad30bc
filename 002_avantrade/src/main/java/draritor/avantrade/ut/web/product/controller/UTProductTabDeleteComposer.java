/*
 * Shows a read-only confirmation screen for deleting one product and performs the delete when
 * confirmed. The screen relies on the composer argument map: "productId" selects the product,
 * "productName" goes into messages, and "cashAccountList" supplies cash accounts. doAfterCompose
 * fills the grids for branches, cut-offs, fees and the three quota levels, then reads the
 * application type to choose which section is shown. Confirm reloads the product, flags it deleted
 * and submits a delete transaction through the product engine, then opens a notification page on
 * success or shows an inline error on failure. Back returns to the parent's search window, and
 * Cancel asks for confirmation before closing the active window.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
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
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.entity.api.manager.DomainManager;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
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

public class UTProductTabDeleteComposer extends CommonComposer  {

	private static final long serialVersionUID = 4453954890353445868L;
	/**
	 * Root window of this screen. It is never assigned in this class, so it must already be set
	 * when super.doAfterCompose returns; doAfterCompose then reads its parent.
	 */
	private Window winUTProductTabConfirm;
	/**
	 * Hosting search window: it supplies the search window for Back and the create page path
	 * passed to the notification page.
	 */
	private AbstractMainWindowSearch parent;
	
	private Grid gridBranch;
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
	
	/**
	 * Date pattern comes from FormatterUtil and is used for the cut-off and value dates in both
	 * cut-off grids.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * 24-hour hours and minutes, so a cut-off time of half past two in the afternoon shows as
	 * 14:30.
	 */
	private SimpleDateFormat time = new SimpleDateFormat("HH:mm");
	
	private Grid gridFeeStructure;
	private ListModelList modelListFeeStructure;	

	private Label errCommonError;
	private static final String MODULE_NAME = "Product";
	/**
	 * Increased by one each time the cash account renderer draws a row.
	 */
	private int indexSetTable;
	/**
	 * Stays null when the application type parameter cannot be fetched or parsed; then neither
	 * section's visibility is changed and no cash accounts are bound.
	 */
	private Short appType;
	private Div divCashAccount;
	private Grid gridCashAccount;
	private Div divSettlement;

	private static final Logger logger = LogManager
			.getLogger(UTProductTabDeleteComposer.class);
	

	/**
	 * Order matters: the window registers with its parent first, the grids are bound next, and
	 * initAppType must run before setSettlementPricing and the custodian check because both read
	 * appType. Every list method loads the product again by id, and a DraritorException from any
	 * of them stops the remaining steps.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
	  	// Throws ClassCastException if the window is placed under anything other than an
	  	// AbstractMainWindowSearch.
	  	parent = (AbstractMainWindowSearch) winUTProductTabConfirm.getParent();
		parent.setWinEdit(winUTProductTabConfirm);
		
		distributionBranchList();
		
		cutOffList();
		disbursementList();
		
		feeStructureList();
		
		regionQuotaList();
		areaQuotaList();
		branchQuotaList();
		
		initAppType();
		setSettlementPricing();
		
		// Only the custodian type binds the cash account grid; for any other type that grid is
		// left without a model.
		if (appType != null && appType.shortValue() == ApplicationType.CUSTODIAN.getCode()){
			cashAccountList();
		}
	}
	
	/**
	 * For custodian the cash account section shows and settlement hides; for selling agent it is
	 * the reverse; any other code hides both; a null type leaves both as the page declared them.
	 */
	private void setSettlementPricing() {
		if (appType != null){     
			divCashAccount.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode());
			divSettlement.setVisible(appType.shortValue()==ApplicationType.SELLINGAGENT.getCode());
		}	
	}
	
	private void cashAccountList() {
		// The list is cast unchecked from the argument map, so its elements must be CashAccount or
		// the renderer's cast fails at render time.
		ListModelList cashAccountModelList = new ListModelList((List<CashAccount>)arg.get("cashAccountList"));
		gridCashAccount.setModel(cashAccountModelList);
		gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}

	private void initAppType() {
		// Both failure kinds are logged and swallowed, leaving appType null rather than aborting
		// the screen.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		} catch (NumberFormatException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void onClick$btnBack() {
		backTo(parent.getWinSearch(), winUTProductTabConfirm);
	}

	/**
	 * Loads the full product detail for the argument's id and sets its delete status to Yes on the
	 * loaded object only; nothing is stored until doDelete submits it. A malformed id makes
	 * UUID.fromString throw IllegalArgumentException.
	 */
	private Product getProductObject() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		
		product.setDeleteStatus(BooleanStatus.Yes.getCode());
		return product;
	}
	
	/**
	 * Fetches a freshly loaded, delete-flagged product on every call and submits it as a delete
	 * transaction. A returned code marks success or failure, while a DraritorException from the
	 * load or the submit propagates to onClick$btnConfirm.
	 */
	public ReturnCode doDelete() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		
		Product product = getProductObject();
		
		return productEngine.submitProduct(TransactionType.DELETE_UT_PRODUCT, product, null, product);
	}

	/**
	 * Hides any earlier error first so a retry never shows a stale message. The notification
	 * arguments carry the parent's create page and a title, and the success text nests the
	 * engine's message for the result code, filled with "Product" and the product name, inside the
	 * success label. Only DraritorException is caught; other exceptions leave the handler.
	 */
	public void onClick$btnConfirm(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.product.createnotifytitle"));
		
		try{
			ReturnCode result = doDelete();
			if(!result.isError()){
				args.put("Notification", CommonFns.getLabel("msg.ut.product.successdelete",
						new Object[]{MessageHelper.getMessage(result.getCode(), new Object[]{"Product", arg.get("productName")})}));
				
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTProductTabConfirm);
			}
			else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// A failed return code builds its text from the whole ReturnCode. A thrown
				// DraritorException, below, uses only its code plus the product name.
				errCommonError.setValue(CommonFns.getLabel("msg.ut.product.faildelete",
						new Object[]{MessageHelper.getMessage(result)}));
			}
		}catch(DraritorException je){
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.ut.product.faildelete",
					new Object[]{MessageHelper.getMessage(je.getCode(), new Object[]{"Product", arg.get("productName")})}));
		}

		
	}
		
	/**
	 * Binds the branch grid only when the product has a non-empty list whose first entry has a
	 * branch id; a single entry with a null branch id, for example, leaves the grid with whatever
	 * model the page gave it.
	 */
	private void distributionBranchList() throws DraritorException {
		//Instantiate Engine
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		if (product.getDistributionBranches() != null) {
			List<DistributionBranch> list =  product.getDistributionBranches();
			if (list != null && !list.isEmpty() && list.get(0).getBranchId() != null){
				this.modelListBranch = new ListModelList(list);
				gridBranch.setModel(modelListBranch);
				gridBranch.setRowRenderer(createGridRowRenderer());				
			}		
		}
	}

	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = 2314470399231522824L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (DistributionBranch) data);
			}
			
			private void renderDataRow(Row row, DistributionBranch distributionBranch) throws Exception {
				// Each label is added only when its value is non-null, so a branch with a null
				// code yields a row with one cell fewer and its name lands in the first column.
				if (distributionBranch.getBranchCode() != null) new Label(distributionBranch.getBranchCode()).setParent(row);
				if (distributionBranch.getBranchName() != null) new Label(distributionBranch.getBranchName()).setParent(row);
				// The branch class is resolved in two hops: DomainManager gives a domain whose
				// name is then looked up as a code, and the lookup's description is shown. A
				// missing domain or lookup gives an empty label, keeping the cell in place.
				if (distributionBranch.getBranchClass() != null){
					DomainManager manager = ContextHelper.getBean(DomainManager.class);
					if(manager.getDomain(distributionBranch.getBranchClass()) == null){
						new Label("").setParent(row);
					}
					else{
						ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
						String code = manager.getDomain(distributionBranch.getBranchClass()).getDomainName();
						LookupDetail lookupDetail = refEngine.getLookupByCode(code);
						if(lookupDetail == null){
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
	 * Returns the lookup value for the given id, or an empty string when no detail is found or the
	 * load throws; the exception is printed and not rethrown.
	 */
	public String getLookupValue(UUID lookupDetailId) throws DraritorException {
		//Instantiate engine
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

	/**
	 * Draws three cells per cut-off: cut-off date, cut-off time and value date, using the shared
	 * date and time formats.
	 */
	private SerializableRowRenderer createGridCutOffRedRowRenderer() {
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = 8834510095453824670L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(Row row, CutOff cutOff) throws DraritorException {
				new Label(sdf.format(cutOff.getCutOffDate())).setParent(row);
				new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				new Label(sdf.format(cutOff.getValueDate())).setParent(row);
			}
		};
	}
	
	/**
	 * The product's own cut-off list only acts as a gate; the rows come from a separate search by
	 * product id and the redemption cut-off type, so a product whose getCutOffs returns null
	 * leaves this grid unbound.
	 */
	private void cutOffList() throws DraritorException {
		//Initialize Engine
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		

		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

		if (product.getCutOffs() != null){
			List<CutOff> listCutOffRed = productEngine.searchCutOffByProductIdAndType(
					product.getProductId(), CutOffType.CutOffRedemption.getCode());

			modelListCutOffRed = new ListModelList(listCutOffRed);
			gridCutOffRedemption.setModel(modelListCutOffRed);
			gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());
		}
	}
	
	/**
	 * Same three-cell layout as the redemption renderer: cut-off date, time and value date.
	 */
	private SerializableRowRenderer createGridDisbursementRowRenderer() {
		return new SerializableRowRenderer(){
			
			private static final long serialVersionUID = -7947760913235254696L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}
			
			private void renderDataRow(Row row, CutOff cutOff) throws DraritorException {
				new Label(sdf.format(cutOff.getCutOffDate())).setParent(row);
				new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				new Label(sdf.format(cutOff.getValueDate())).setParent(row);				
			}
		};
	}
	
	/**
	 * Same gate as cutOffList, but the search uses the disbursement type, so the two grids show
	 * disjoint sets of cut-offs chosen by type.
	 */
	private void disbursementList() throws DraritorException {
		//Initialize Engine
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

		if (product.getCutOffs() != null){
			List<CutOff> listDisbursement = productEngine.searchCutOffByProductIdAndType(
					product.getProductId(), CutOffType.Disbursement.getCode());

			modelListDisbursement = new ListModelList(listDisbursement);
			gridDisbursement.setModel(modelListDisbursement);
			gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
		}
	}
	
	/**
	 * Region rows show branch name, subscription quota amount, redemption quota unit and
	 * redemption quota amount. Amounts use the "format.decimal.nom" pattern and units the
	 * "format.decimal.int" pattern.
	 */
	private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
		logger.debug("==============createGridRegionQuotaRowRenderer start==============");
		return new SerializableRowRenderer(){

			
			private static final long serialVersionUID = -3625822323592347589L;

			@Override
			public void render(Row row, Object data) throws Exception {
				logger.debug("==============render region start==============");
				renderDataRow(row, (ProductQuota) data);
				logger.debug("==============render end==============");
			}
			
			// Unlike the area and branch renderers, every step here sits inside a catch of
			// Exception that only logs at debug level, so a failed branch lookup leaves a partly
			// filled row instead of failing the render.
			private void renderDataRow(Row row, ProductQuota regionQuota) throws DraritorException {
				logger.debug("==============renderDataRow region start==============");
				try{
				NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				BranchEngine branchEngine =  (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

				// The branch detail is loaded once for this debug line and again for the label
				// below.
				logger.debug(branchEngine.loadBranchDetail(regionQuota.getBranchId()).getBranchName());
				new Label(branchEngine.loadBranchDetail(regionQuota.getBranchId()).getBranchName()).setParent(row);
				
				logger.debug(regionQuota.getSubsQuotaAmount());
				// Each missing value still adds an empty label, so every row keeps exactly four
				// cells and the columns stay aligned.
				if (regionQuota.getSubsQuotaAmount() != null){
					new Label(nominal.format(regionQuota.getSubsQuotaAmount())).setParent(row);	
				}
				else{
					new Label("").setParent(row);
				}
				logger.debug(regionQuota.getRedmQuotaUnit());
				if (regionQuota.getRedmQuotaUnit() != null){
					new Label(nominalSeparator.format(regionQuota.getRedmQuotaUnit())).setParent(row);
				}
				else{
					new Label("").setParent(row);
				}
				logger.debug(regionQuota.getRedmQuotaAmount());
				if (regionQuota.getRedmQuotaAmount() != null){
					new Label(nominal.format(regionQuota.getRedmQuotaAmount())).setParent(row);
				}
				else{
					new Label("").setParent(row);
				}
				}catch(Exception e){
					logger.debug(e);
				}
				logger.debug("==============renderDataRow end==============");
			}
		};
	}
	
	/**
	 * Quota level 1 feeds the region grid. There is no null or empty check, so the model is built
	 * from whatever the search returns.
	 */
	private void regionQuotaList() throws DraritorException {
		logger.debug("==============regionQuotaList start==============");
		//Initialize Engine
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		
			List<ProductQuota> listRegionQuota = productEngine.searchProductQuotaByProductIdAndQuotaLevel(
					product.getProductId(), (short) 1);

			modelListRegionQuota = new ListModelList(listRegionQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
			gridRegionQuota.setRowRenderer(createGridRegionQuotaRowRenderer());
		
		logger.debug("==============regionQuotaList end==============");
	}
	
	private SerializableRowRenderer createGridAreaQuotaRowRenderer() {
		logger.debug("==============createGridAreaQuotaRowRenderer start==============");
		return new SerializableRowRenderer(){

			
			private static final long serialVersionUID = -3625822323592347589L;

			@Override
			public void render(Row row, Object data) throws Exception {
				logger.debug("==============render area start==============");
				renderDataRow(row, (ProductQuota) data);
				logger.debug("==============render end==============");
			}
			
			// Formats and the branch engine are created again for each row. Any exception from the
			// branch lookup or the formatting propagates out of render.
			private void renderDataRow(Row row, ProductQuota areaQuota) throws DraritorException {
				logger.debug("==============renderDataRow area start==============");
				NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				BranchEngine branchEngine =  (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

				// The branch id must resolve to a branch; a null detail would fail here before any
				// quota cell is added.
				new Label(branchEngine.loadBranchDetail(areaQuota.getBranchId()).getBranchName()).setParent(row);
				
				// Null values become empty labels so each row has four cells.
				if (areaQuota.getSubsQuotaAmount() != null){
					new Label(nominal.format(areaQuota.getSubsQuotaAmount())).setParent(row);	
				}
				else{
					new Label("").setParent(row);
				}
				
				if (areaQuota.getRedmQuotaUnit() != null){
					new Label(nominalSeparator.format(areaQuota.getRedmQuotaUnit())).setParent(row);
				}
				else{
					new Label("").setParent(row);
				}
				
				if (areaQuota.getRedmQuotaAmount() != null){
					new Label(nominal.format(areaQuota.getRedmQuotaAmount())).setParent(row);
				}
				else{
					new Label("").setParent(row);
				}
				logger.debug("==============renderDataRow end==============");
			}
		};
	}
	
	/**
	 * Quota level 2 feeds the area grid, with the same unchecked search result as the region list.
	 */
	private void areaQuotaList() throws DraritorException {
		//Initialize Engine
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		

			List<ProductQuota> listAreaQuota = productEngine.searchProductQuotaByProductIdAndQuotaLevel(
					product.getProductId(), (short) 2);

			modelListAreaQuota = new ListModelList(listAreaQuota);
			gridAreaQuota.setModel(modelListAreaQuota);
			gridAreaQuota.setRowRenderer(createGridAreaQuotaRowRenderer());

	}
	
	private SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		logger.debug("==============createGridBranchQuotaRowRenderer start==============");
		return new SerializableRowRenderer(){

			
			private static final long serialVersionUID = -3625822323592347589L;

			@Override
			public void render(Row row, Object data) throws Exception {
				logger.debug("==============render start==============");
				renderDataRow(row, (ProductQuota) data);
				logger.debug("==============render end==============");
			}
			
			// Same four-cell layout and formats as the area renderer; exceptions propagate out of
			// render as well.
			private void renderDataRow(Row row, ProductQuota branchQuota) throws DraritorException {
				logger.debug("==============renderDataRow start==============");
				NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				BranchEngine branchEngine =  (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

				new Label(branchEngine.loadBranchDetail(branchQuota.getBranchId()).getBranchName()).setParent(row);
				
				if (branchQuota.getSubsQuotaAmount() != null){
					new Label(nominal.format(branchQuota.getSubsQuotaAmount())).setParent(row);	
				}
				else{
					new Label("").setParent(row);
				}
				
				if (branchQuota.getRedmQuotaUnit() != null){
					new Label(nominalSeparator.format(branchQuota.getRedmQuotaUnit())).setParent(row);
				}
				else{
					new Label("").setParent(row);
				}
				
				if (branchQuota.getRedmQuotaAmount() != null){
					new Label(nominal.format(branchQuota.getRedmQuotaAmount())).setParent(row);
				}
				else{
					new Label("").setParent(row);
				}
				logger.debug("==============renderDataRow end==============");
			}
		};
	}
	
	/**
	 * Quota level 3 feeds the branch quota grid.
	 */
	private void branchQuotaList() throws DraritorException {
		//Initialize Engine
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		

			List<ProductQuota> listBranchQuota = productEngine.searchProductQuotaByProductIdAndQuotaLevel(
					product.getProductId(), (short) 3);

			modelListBranchQuota = new ListModelList(listBranchQuota);
			gridBranchQuota.setModel(modelListBranchQuota);
			gridBranchQuota.setRowRenderer(createGridBranchQuotaRowRenderer());
	}
	
	private SerializableRowRenderer createGridFeeStructureRowRenderer() {
		return new SerializableRowRenderer(){
			
			private static final long serialVersionUID = -4641472879031664231L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);
			}

			// Each row shows the fee structure name, its effective date and a View link in a div.
			// The local date format hides the shared field of the same name.
			private void renderDataRow(Row row, FeeStructure feeStructure) throws DraritorException {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(feeStructure.getFeeStructureName()).setParent(row);
				new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);
				
				Div div = new Div();
				final A view = new A(CommonFns.getLabel("lbl.common.view"));
				// The listener captures this row's fee structure, so each link opens the popup for
				// its own row.
				view.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -107522542087042127L;

					@Override
					public void onEvent(Event event) throws Exception {
						 String eventName = event.getName();
					     if(eventName.equals("onClick"))
					     {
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
	 * Builds the popup page with no parent component, passing the fee structure under
	 * "feeStructure", then shows it as a closable modal at half the page width. A failure from
	 * doModal is printed and not rethrown.
	 */
	private void viewFeeStructure(FeeStructure feeStructure) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("feeStructure", feeStructure);
		final Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructurePopupView"), null, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
	}

	/**
	 * Unlike the cut-off grids, the rows come straight from the product's own fee structure list;
	 * a null list leaves the grid unbound.
	 */
	private void feeStructureList() throws DraritorException {
		//initialize engine
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");	
		
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		if (product.getFeeStructures() != null) {
			List<FeeStructure> list =  product.getFeeStructures();
			   
			modelListFeeStructure = new ListModelList(list);
			gridFeeStructure.setModel(modelListFeeStructure);
			gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());	
		}
	}

	/**
	 * Only asks for confirmation, with an empty argument map; nothing is closed by this handler
	 * itself.
	 */
	public void onClick$btnCancel(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), args);
	}

	/**
	 * Closes the desktop's active window instead of returning to the search window as Back does,
	 * and ignores the map it receives.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		DefaultDesktop desktop = (DefaultDesktop) SessionManager.getAppDesktop();
		desktop.closeActiveWindow();
	}

	/**
	 * Each cash account becomes five cells: bank, branch, account name, account number and status.
	 * A status equal to the Yes code shows the active label, and any other value shows inactive.
	 */
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		return new SerializableRowRenderer() {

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
				new Label(cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode() ? CommonFns
						.getLabel("lbl.common.active") : CommonFns
						.getLabel("lbl.common.inactive")).setParent(row);

				indexSetTable++;
			}
		};
	}
}
