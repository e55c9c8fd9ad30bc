/*
 * Lists the signed-in user's rejected unit trust product transactions in three grids (create, edit
 * and delete), and lets the user cancel the checked ones or open a resubmit page for a product.
 * Setup sets a row renderer on each grid and then calls refreshGrid. refreshGrid asks the AVM
 * engine for rejected transactions of the three product types and splits them by type into one
 * list model per grid. Rendering a row builds the full argument map for that product with getArgs,
 * which also resolves names through several engines. Cancelling runs in steps: a button validates
 * the selection, a confirm dialog opens, then confirmDialogDoYes cancels the checked rows of one
 * grid and reloads all three grids.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.CurrencyEngine;
import draritor.avantrade.foundation.model.engine.CustodianEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.CoolingOfPriceType;
import draritor.avantrade.ut.model.constant.DividendOption;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * Handlers named onEvent$id follow ZK's composer naming convention, which binds an event to the
 * component with that id. The grid, checkbox, label and window fields are used as wired
 * components, so they must be set before doAfterCompose reaches its own code.
 */
public class UTProductRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Host window found in doAfterCompose. It is cast to AbstractMainWindowRejected, so this page
	 * only works inside such a window.
	 */
	private AbstractMainWindowRejected parent;
	
	private Window  winUTProductRejected;
	
	/**
	 * One grid per transaction type. Each row's first child is its selection checkbox, and the row
	 * value is the AVMApplicationData behind it.
	 */
	private Grid    	grdProductCreate;
	private Grid		grdProductEdit;
	private Grid		grdProductDelete;
	

	/**
	 * These models are replaced, not updated, each time refreshGrid runs.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	/**
	 * Each select-all box drives the row checkboxes of its own grid only.
	 */
	private Checkbox    chkSelectAllCreate;
	private Checkbox    chkSelectAllEdit;
	private Checkbox	chkSelectAllDelete;
	
	/**
	 * Shown by checkSelectedItem when a cancel button is pressed with no row checked in that grid.
	 */
	private Label				errEmptyCreateSelected;
	private Label				errEmptyEditSelected;
	private Label				errEmptyDeleteSelected;

	/**
	 * These hold resource keys, not patterns. The patterns are looked up with ResourceHelper when
	 * the formatters below are built.
	 */
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
	private static final String TIME_FORMAT_PROPERTIES = FormatterUtil.getTimeFormat();
	/**
	 * Resource key of the resubmit page that each product-code link opens. It is resolved in
	 * createDataLink when the link is clicked.
	 */
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.utProductResubmit";
	/**
	 * Spring bean names. The beans are fetched from the application context on each use and are
	 * not cached in fields.
	 */
	private static final String ENGINE_ID             = "utProductEngine";
	private static final String INVESTMENT_MANAGER_ENGINE_ID  = "invEngine";
	private static final String LOOKUP_ENGINE_ID = "lookupEngine";
	private static final String PRODUCT_TYPE_ENGINE_ID = "productTypeEngine";
	private static final String CURRENCY_ENGINE_ID = "currencyEngine";
	private static final String CUSTODIAN_ENGINE_ID = "custodianEngine";
	/**
	 * Key under which getArgs passes the raw rejected transaction to the resubmit page.
	 */
	private static final String AVM_DATA = "AVMData";
	private final static String MODULE_NAME = "Product";

	/**
	 * sdf formats the launch, offer, issue and maturity dates in getArgs, and time formats the
	 * daily cut-off time. Both belong to this composer instance.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource(DATE_FORMAT_PROPERTIES));
	private SimpleDateFormat time = new SimpleDateFormat(ResourceHelper.getUtResource(TIME_FORMAT_PROPERTIES));

	/**
	 * The Action key carries Create, Edit or Delete through the confirm dialog's argument map, so
	 * confirmDialogDoYes knows which grid to work on.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Edit = "Edit";
	private static final String Delete = "Delete";
	
	private static final Logger log = LogManager.getLogger(UTProductRejectedComposer.class);
	
	/**
	 * Returns true as soon as one row's first child is a checked Checkbox. The error label is
	 * hidden first so that an earlier error disappears. Rows whose first child is not a Checkbox
	 * are skipped: renderRow leaves a row empty when getArgs returns null. For an empty grid, or
	 * one with nothing checked, the label is shown and false is returned.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		
		List<Row> rows = grid.getRows().getChildren();
		
		for(Row row : rows) {
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox)comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		
		errLabel.setVisible(true);
		
		return false;
	}
	
	
	/**
	 * Cancels every checked row of the grid, one engine call per row, and shows a result dialog
	 * for each. A DraritorException on one row opens the notify page, and the loop then goes on with
	 * the remaining rows.
	 */
	private void createDeleteData(Grid grid) {
		
		// Rows are read from the grid's Rows component in display order, and each checked row
		// leads to its own cancel call.
		List<Row> listRows = grid.getRows().getChildren();
		for(int i=0;i< listRows.size();i++){
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();
			if(chk.isChecked()){
				// The engine bean is looked up again for each checked row.
				ProductEngine engine = (ProductEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
				
				// The row value was set by renderRow. The deserialized product is used here only
				// for its code in the result messages.
				AVMApplicationData avmData = (AVMApplicationData)row.getValue();
				Product product = (Product)Serialization.deserializedObject(avmData.getSerializedData());
				
				try {
					// A non-error ReturnCode gives a success dialog built from the command
					// description of the transaction type, the module name and the product code.
					// An error code is turned into a message with the module name and product code
					// as arguments.
					ReturnCode returnCode = engine.cancelProduct(avmData);

					if(!returnCode.isError()) {
						showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME,product.getProductCode()}));
					} else {
						showErrorDialog(MessageHelper.getMessage(returnCode.getCode(),new Object[] {MODULE_NAME,product.getProductCode()}));
					}
				} catch (DraritorException e){
					// Only DraritorException is caught here. The notify page opens for that row,
					// and other exceptions propagate to confirmDialogDoYes.
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("title", CommonFns.getLabel("msg.common.systemerror"));
					args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
					
					navigateTo(ResourceHelper.getUtResource("zul.notify"),args,winUTProductRejected);
				}
				
			}
		}
	}

	
	
	/**
	 * Select-all handlers. Each passes its own grid to the matching doChecked method.
	 */
	public void onCheck$chkSelectAllCreate(Event e) throws Exception{
		
		doCheckedCreate(grdProductCreate);
		
	}
	
	public void onCheck$chkSelectAllEdit(Event e) throws Exception{
		
		doCheckedEdit(grdProductEdit);
	}
	
	public void onCheck$chkSelectAllDelete(Event e) throws Exception{
		
		doCheckedDelete(grdProductDelete);
	}
	

	/**
	 * Copies the select-all state onto every row's first-child checkbox: all rows become checked
	 * when chkSelectAllCreate is ticked, and all become unchecked otherwise. doCheckedEdit and
	 * doCheckedDelete do the same with their own select-all box.
	 */
	private void doCheckedCreate(Grid grid){
		if(chkSelectAllCreate.isChecked()){
			List<Row> listRows = grid.getRows().getChildren();
			for(int i=0;i< listRows.size();i++){
				Row row = listRows.get(i);
				Checkbox chk = (Checkbox) row.getFirstChild();
				chk.setChecked(true);
			}
		}else{
			List<Row> listRows = grid.getRows().getChildren();
			for(int i=0;i< listRows.size();i++){
				Row row = listRows.get(i);
				Checkbox chk = (Checkbox) row.getFirstChild();
				chk.setChecked(false);
			}
		}
	}
	
	private void doCheckedEdit(Grid grid){
		if(chkSelectAllEdit.isChecked()){
			List<Row> listRows = grid.getRows().getChildren();
			for(int i=0;i< listRows.size();i++){
				Row row = listRows.get(i);
				Checkbox chk = (Checkbox) row.getFirstChild();
				chk.setChecked(true);
			}
		}else{
			List<Row> listRows = grid.getRows().getChildren();
			for(int i=0;i< listRows.size();i++){
				Row row = listRows.get(i);
				Checkbox chk = (Checkbox) row.getFirstChild();
				chk.setChecked(false);
			}
		}
	}

	private void doCheckedDelete(Grid grid){
		if(chkSelectAllDelete.isChecked()){
			List<Row> listRows = grid.getRows().getChildren();
			for(int i=0;i< listRows.size();i++){
				Row row = listRows.get(i);
				Checkbox chk = (Checkbox) row.getFirstChild();
				chk.setChecked(true);
			}
		}else{
			List<Row> listRows = grid.getRows().getChildren();
			for(int i=0;i< listRows.size();i++){
				Row row = listRows.get(i);
				Checkbox chk = (Checkbox) row.getFirstChild();
				chk.setChecked(false);
			}
		}
	}
	
	/**
	 * Cancel buttons. Each one validates its own grid, then opens a confirm dialog. The actual
	 * cancel happens in confirmDialogDoYes, which reads Action from this map.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		
		if (checkSelectedItem(grdProductCreate,errEmptyCreateSelected)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Create);
			
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}
						
	}

	public void onClick$btnDeleteEdit(Event e) throws Exception {
		
		if (checkSelectedItem(grdProductEdit,errEmptyEditSelected)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Edit);
			
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}
		
	}

	public void onClick$btnDeleteDelete(Event e) throws Exception {
		
		if (checkSelectedItem(grdProductDelete,errEmptyDeleteSelected)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Delete);
					
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}
		
	}
	
	/**
	 * Sends the confirmed action to the matching grid, cancels that grid's checked rows, and then
	 * reloads all three grids so the lists reflect the engine's current rejected transactions. Any
	 * exception, including one from refreshGrid, is shown on the notify page with the exception
	 * message. A value other than the three actions does nothing.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = args.get(Action).toString();
		
		try {
		
			if (action.equals(Create)) {
				createDeleteData(grdProductCreate);
				refreshGrid();
			}
	        
	        else if (action.equals(Edit)) {
	        	createDeleteData(grdProductEdit);
	        	refreshGrid();
	        }
	        
	        else if (action.equals(Delete)) {
	        	createDeleteData(grdProductDelete);
	        	refreshGrid();	
	        }
	        
		} catch (Exception e) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage() );
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), map, winUTProductRejected);
		}
		
	}

	/**
	 * super.doAfterCompose must run first so that the component fields are wired. The renderers
	 * are set before refreshGrid because setting a model triggers row rendering. Each grid gets
	 * its own renderer instance.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// This window is registered with the host so that it can reach this rejected-list window.
		parent = (AbstractMainWindowRejected)winUTProductRejected.getParent();
		parent.setWinRejectedList(winUTProductRejected);
		
		grdProductCreate.setRowRenderer(getRowRenderer());
		grdProductEdit.setRowRenderer(getRowRenderer());
		grdProductDelete.setRowRenderer(getRowRenderer());
		
		refreshGrid();
		
	}
	    

	/**
	 * Loads rejected transactions for the authenticated user's id. The create, update and delete
	 * product types are fetched separately and merged into one list before being split again by
	 * type. For example, two create results and one update result give a create list of 2, an edit
	 * list of 1 and an empty delete list.
	 */
	private void refreshGrid() throws Exception {
    	AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
    	UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
    	
    	List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_UT_PRODUCT.getCode());
    	// addAll appends to the list returned by the first engine call.
    	resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.UPDATE_UT_PRODUCT.getCode()));
    	resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.DELETE_UT_PRODUCT.getCode()));
    	
		List<AVMApplicationData> createList = new ArrayList<>();
		List<AVMApplicationData> editList = new ArrayList<>();
		List<AVMApplicationData> deleteList = new ArrayList<>();
	    	    
    	for(AVMApplicationData data : resultList) {
    		int tType = data.getTrxType();
    		
    		// A transaction is kept only when its payload deserializes to a Product. Any other
    		// payload, or any other transaction type, is dropped. The payload is deserialized
    		// again in each branch that is tested.
    		if (tType == TransactionType.CREATE_UT_PRODUCT.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof Product)) {
    			createList.add(data);
    		
    		} else if  (tType == TransactionType.UPDATE_UT_PRODUCT.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof Product)) {
    			editList.add(data);
    		
    		} else if (tType == TransactionType.DELETE_UT_PRODUCT.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof Product)) {
    			deleteList.add(data);	
    		}
    	}
    	
    	// New models replace the old ones, so rows are rebuilt by the renderer and their
    	// checkboxes start unchecked. The select-all checkboxes are not reset here.
    	createModel= new SimpleListModel(createList);
    	editModel = new SimpleListModel(editList);
    	deleteModel = new SimpleListModel(deleteList);
    	
    	grdProductCreate.setModel(createModel);
		grdProductEdit.setModel(editModel);
		grdProductDelete.setModel(deleteModel);
		    	
	}
	
	 /**
	  * Builds the argument map that the resubmit page receives for one rejected product. The
	  * investment manager, product type, currency and custodian are each loaded by id. If a load
	  * throws DraritorException, the notify page opens and the method returns null. If a load
	  * returns null, the method also returns null, with no message. A null result makes renderRow
	  * leave the row empty. The remaining keys turn product codes and flags into display values.
	  */
	 private Map<String, Object> getArgs(AVMApplicationData data) {
		 	
		 	ProductTypeEngine productTypeEngine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean(PRODUCT_TYPE_ENGINE_ID);
		 	InvestmentManagerEngine investmentManagerEngine  = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean(INVESTMENT_MANAGER_ENGINE_ID);
		 	CurrencyEngine currencyEngine  = (CurrencyEngine) ContextHelper.getApplicationContext().getBean(CURRENCY_ENGINE_ID);
		 	CustodianEngine custodianEngine = (CustodianEngine) ContextHelper.getApplicationContext().getBean(CUSTODIAN_ENGINE_ID);
		 	CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
		 	
		 	// The cast assumes a Product payload. renderRow only calls this method after checking
		 	// the payload type.
		 	Object serializedData = Serialization.deserializedObject(data.getSerializedData());
			Product product = (Product)serializedData;
			
	        Map<String, Object> args = new HashMap<String, Object>();
	        args.put("productId", product.getProductId());
	        args.put("productCode", product.getProductCode());
	        args.put("productName", product.getProductName());	        
	        
	        InvestmentManager investmentManager = null;
	        try {
	        	investmentManager = investmentManagerEngine.loadInvestmentManagerdetail(product.getInvManagerId());
	    	} catch (DraritorException e) {
				// A fresh map is built for the notify page, and the product map built so far is
				// dropped.
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"),args,winUTProductRejected);
	    	}
	        if (investmentManager == null) {
	        	return null;
	        }
	        args.put("investmentManagerLabel", investmentManager.getFullName()); // tampilan nama investment manager direject data screen
	        
	        ProductType productType = null;
	        try {
	        	productType = productTypeEngine.loadProductTypeDetail(product.getProductType());
	    	} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"),args,winUTProductRejected);
	    	}	        
	        if (productType == null) {
	        	return null;
	        }
	        args.put("productTypeLabel", productType.getProductTypeName());	 
	        
	        // Each segment overwrites the same key, so the key keeps the lookup value of the last
	        // segment in the list. With a null or empty list the key is absent.
	        if(product.getCustomerSegments() != null) {
		        List<LookupDetail> cs = product.getCustomerSegments();
		     
		        for (LookupDetail lookupDetail : cs) {
		        	args.put("customerSegment", getLookupValue(lookupDetail.getLookupDtlId()));
		        }
	        }
	        
	        Currency currency = null;
	        try {
	        	currency = currencyEngine.loadCurrencyDetail(product.getCurrency());
	    	} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"),args,winUTProductRejected);
	    	}	        
	        if (currency == null) {
	        	return null;
	        }
	        args.put("currencyLabel", currency.getCurrencyName());
	        
	        Custodian custodian = null;
	        try {
	        	custodian = custodianEngine.getCustodianById(product.getCustodyId());
	    	} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"),args,winUTProductRejected);
	    	}
	        
	        if (custodian == null) {
	        	return null;
	        }
	        args.put("custodyBankLabel", custodian.getFullName());
	        args.put("isinCode", product.getIsinCode());
	        args.put("bloombergCode", product.getBloombergCode());
	        args.put("issuerProductCode", product.getIssuerProductCode());
	        args.put("securitiesCommisionCode", product.getSeccomCode());
	        args.put("externalCode", product.getExternalCode());
	        
	        // getLookupValue gives an empty string when the lookup detail is not found.
	        args.put("unitTrustCategoryLabel", getLookupValue(product.getCategory())); 
	        args.put("launchDateLabel", sdf.format(product.getLaunchDate()) );
	        args.put("launchDateValue", product.getLaunchDate());
	        
	        // Tax detail
	        if (product.getTaxApplied().shortValue()==BooleanStatus.Yes.getCode()){
	        	args.put("taxAppliedLabel",BooleanStatus.Yes);
	        } else {
	        	args.put("taxAppliedLabel",BooleanStatus.No);
	    	}
	        // The tax rate is stored as a fraction and shown as a percentage: 0.15 times 100 gives
	        // 15.00.
	        args.put("taxRate",product.getTaxRate().multiply(new BigDecimal(100)));
	        
	        args.put("productCategoryLabel", getLookupValue(product.getProductCategory()));  
	        // A flag of 0 means "Onshore"; any other value means "Offshore".
	        if (product.getOnshoreFlag().shortValue() == 0) {
	        	args.put("invesmentCategoryLabel", "Onshore");
	        } else {
	        	args.put("invesmentCategoryLabel", "Offshore");
	    	}
	        // The settlement period is shown with a "T+" prefix, so 3 becomes "T+3".
	        args.put("settlementPeriodLabel", "T+"+product.getSettlementPeriod());        
	        
	        // When a dividend option is set, the REINVEST and CASH codes map to their enum
	        // constants and any other code maps to OPTIONAL. When it is null, the
	        // reinvest-dividend flag decides Yes or No instead. The same key can therefore hold
	        // either a DividendOption or a BooleanStatus.
	        if(product.getDividendOption() != null){
	        	if(product.getDividendOption().shortValue()==DividendOption.REINVEST.getCode()){
	        		   args.put("devidendReinvestedLabel",DividendOption.REINVEST);
	        	}else if(product.getDividendOption().shortValue()==DividendOption.CASH.getCode()){
	        		   args.put("devidendReinvestedLabel",DividendOption.CASH);
	        	}else{
	        		   args.put("devidendReinvestedLabel",DividendOption.OPTIONAL);
	        	}
	        } else {
	        	if (product.getReinvestDividend().shortValue()==BooleanStatus.Yes.getCode()){
	     		   args.put("devidendReinvestedLabel",BooleanStatus.Yes);
	        	} else {
	     		   args.put("devidendReinvestedLabel",BooleanStatus.No);
	        	}
	        }	        
	        // A flag of 0 gives "Syariah"; any other value gives "Conventional".
	        if (product.getSyariahFlag().shortValue() == 0) {
	        	args.put("classificationLabel", "Syariah");
	        } else {
	        	args.put("classificationLabel", "Conventional");
	    	}

	        if (product.getStandingInstruction().shortValue()==BooleanStatus.Yes.getCode()){
	     	   args.put("standingInstructionLabel",BooleanStatus.Yes);
	        }else{
	     	   args.put("standingInstructionLabel",BooleanStatus.No);
	        }  
	        if (product.getActiveStatus().shortValue()==BooleanStatus.Yes.getCode()){
	     	   args.put("activeLabel",BooleanStatus.Yes);
	        }else{
	     	   args.put("activeLabel",BooleanStatus.No);
	        }  
	        if (product.getCbestInterfaceFlag().shortValue()==BooleanStatus.Yes.getCode()){
	     	   args.put("cbestLabel",BooleanStatus.Yes);
	        }else{
	     	   args.put("cbestLabel",BooleanStatus.No);
	        }  

	        // The DSC key is only present when the product has a DSC flag.
	        if(product.getDsc() != null){
	        	if (product.getDsc().shortValue()==BooleanStatus.Yes.getCode()){
		     	   args.put("dscProductLabel",BooleanStatus.Yes);
		        }else{
		     	   args.put("dscProductLabel",BooleanStatus.No);
		        }
	        }
	        
	        if (product.getTradingNAVFlag().shortValue()==BooleanStatus.Yes.getCode()){
		     	   args.put("tradingNAVLabel",BooleanStatus.Yes);
		        }else{
		     	   args.put("tradingNAVLabel",BooleanStatus.No);
		        }
	        if (product.getOfferPeriodFlag().shortValue()==BooleanStatus.Yes.getCode()){
	     	   args.put("offeringPeriodLabel",BooleanStatus.Yes);
	        }else{
	     	   args.put("offeringPeriodLabel",BooleanStatus.No);
	        }   

	        // Each optional date is put twice: as text formatted with sdf and as the raw Date.
	        // Both keys are absent when the date is null.
	        if (product.getStartOfferDate() != null) {
	     	   args.put("startOfferingPeriodLabel",sdf.format(product.getStartOfferDate()));
	     	   args.put("startOfferingPeriodValue",product.getStartOfferDate());
	        }

	        if (product.getEndOfferDate() != null) {
	     	   args.put("endOfferingPeriodLabel",sdf.format(product.getEndOfferDate()));
	     	   args.put("endOfferingPeriodValue",product.getEndOfferDate());
	        }

	        if (product.getIssueDate() != null) {
	     	   args.put("issueDateLabel",sdf.format(product.getIssueDate()));
	     	   args.put("issueDateValue",product.getIssueDate());
	        }
	        
	        if (product.getMaturityDate() != null) {
	     	   args.put("maturyDateLabel",sdf.format(product.getMaturityDate()));
	     	   args.put("maturyDateValue",product.getMaturityDate());
	        }
	        
	        // A missing minimum employee subscription amount defaults to the integer 0.
	        if (product.getMinEmployeeSubsAmount() != null) {
	     	   args.put("minimumEmployeeSubscriptionAmount",product.getMinEmployeeSubsAmount());
	        } else {
	        	args.put("minimumEmployeeSubscriptionAmount", 0);
	    	}
	        
	        // Application
	        args.put("minimumSubscriptionAmount", product.getMinSubscriptionAmount());
	        args.put("maximumSubscriptionAmount", product.getMaxSubscriptionAmount());
	        args.put("minimumSubscriptionTopup", product.getMinSubscriptionTopup());
	        args.put("maximumSubscriptionTopup", product.getMaxSubscriptionTopup());
	        args.put("minimumRedemptionUnit", product.getMinRedemptionUnit());
	        args.put("minimumRedemptionAmount", product.getMinRedemptionAmount());	  
	        args.put("maximumRedemptionUnit", product.getMaxRedemptionUnit());
	        args.put("maximumRedemptionAmount", product.getMaxRedemptionAmount());	        
	        args.put("minimumSwitchingUnit", product.getMinSwitchingUnit());
	        args.put("minimumSwitchingAmount", product.getMinSwitchingAmount());
	        args.put("maximumSwitchingUnit", product.getMaxSwitchingUnit());
	        args.put("maximumSwitchingAmount", product.getMaxSwitchingAmount());
	        args.put("minimumBalanceAfterRedemptionUnit", product.getMinBalAfterRedemption());
	        args.put("minimumBalanceAfterSwitchingUnit", product.getMinBalAfterSwitching());
	        // Investor counts are wrapped in BigDecimal, matching the other numeric values the
	        // page receives.
	        args.put("minimumInvestor", new BigDecimal(product.getMinInvestor()));
	        args.put("maximumInvestor", new BigDecimal(product.getMaxInvestor()));
	        
	        // condition
	        args.put("initialNAV", product.getInitialNav());
	        // A pricing type code matching none of the three constants leaves pricingTypeLabel
	        // absent.
	        if(product.getPricingType().shortValue() == PricingType.SINGLE_NAV.getCode()) {
	        	args.put("pricingTypeLabel",PricingType.SINGLE_NAV.getValue());
	        } else if(product.getPricingType().shortValue() == PricingType.DUAL_NAV.getCode()) {
	        	args.put("pricingTypeLabel",PricingType.DUAL_NAV.getValue());
	        } else if(product.getPricingType().shortValue() == PricingType.FIX_NAV.getCode()) {
	        	args.put("pricingTypeLabel",PricingType.FIX_NAV.getValue());
	        }
	        
	        args.put("fixedNavValue", product.getFixedNav());        
	        args.put("maximumUnit", product.getMaxUnit());
	        // Like the tax rate, these percentages are stored as fractions and multiplied by 100,
	        // so 0.25 is shown as 25.00.
	        args.put("maximumUnitPercentage", product.getMaxUnitPctg().multiply(new BigDecimal(100)));
	        args.put("quotaUnit", product.getQuotaUnit());
	        args.put("quotaAmount", product.getQuotaAmount());
	        args.put("redemptionMaxLimitPercentage", product.getMaxRedemptionLimitPctg().multiply(new BigDecimal(100)));
	        args.put("maxNumberOfSubscriptionWithinAYear", new BigDecimal(product.getMaxSubscriptionYearly()));
	        args.put("maxNumberOfRedemptionWithinAYear", new BigDecimal(product.getMaxRedemptionYearly()));
	        args.put("maxNumberOfSwitchingWithinAYear", new BigDecimal(product.getMaxSwitchingYearly()));
	        
	        // The AUM and allow flags are passed as Boolean values (true only for the Yes code),
	        // unlike the other flags, which are passed as BooleanStatus.
	        if(product.getAumSubscription().shortValue()==BooleanStatus.Yes.getCode()) {
	        	args.put("checkAumSubs", true);
	        }
	        else {
	        	args.put("checkAumSubs", false);
	        }
	        if(product.getAumRedemption().shortValue()==BooleanStatus.Yes.getCode()) {
	        	args.put("checkAumRed", true);
	        }
	        else {
	        	args.put("checkAumRed", false);
	        }
	        
	        if(product.getAumSwitching().shortValue()==BooleanStatus.Yes.getCode()) {
	        	args.put("checkAumSwitch", true);
	        }
	        else {
	        	args.put("checkAumSwitch", false);
	        }
	        
	        if(product.getAumBroughtForward().shortValue()==BooleanStatus.Yes.getCode()) {
	        	args.put("checkAumBrought", true);
	        }
	        else {
	        	args.put("checkAumBrought", false);
	        }
	        
	        if(product.getAumDividend().shortValue()==BooleanStatus.Yes.getCode()) {
	        	args.put("checkAumDividen", true);
	        }
	        else {
	        	args.put("checkAumDividen", false);
	        }
	        
	        if(product.getAumAccrued().shortValue()==BooleanStatus.Yes.getCode()) {
	        	args.put("checkAumAccrued", true);
	        }
	        else {
	        	args.put("checkAumAccrued", false);
	        }
	        
	        if(product.getAllowSubscription().shortValue()==BooleanStatus.Yes.getCode()) {
	        	args.put("checkAllowSubs", true);
	        }
	        else {
	        	args.put("checkAllowSubs", false);
	        }
	        
	        if(product.getAllowRedemption().shortValue()==BooleanStatus.Yes.getCode()) {
	        	args.put("checkAllowRed", true);
	        }
	        else {
	        	args.put("checkAllowRed", false);
	        }
	        if(product.getAllowSwitching().shortValue()==BooleanStatus.Yes.getCode()) {
	        	args.put("checkAllowSwitch", true);
	        }
	        else {
	        	args.put("checkAllowSwitch", false);
	        }	        
	        
	        
	        // Retry
	        if(product.getRetryFlag().shortValue()==BooleanStatus.Yes.getCode()) {
	        	// The maximum retry count is only added when it is set, whatever the retry flag
	        	// is.
	        	args.put("retryFlag", BooleanStatus.Yes);
	        }
	        else {
	        	args.put("retryFlag", BooleanStatus.No);
	        }
	        
	        if(product.getMaxRetry() != null) {
	        	args.put("maxRetry", product.getMaxRetry());
	        }
	        
	        // cooling off
	        args.put("coolingOffPeriod", product.getCoolingPeriod());
	        // The InitialPrice code picks its label, and any other code falls back to the
	        // MarketPrice label. Both labels are resolved through CommonFns.getLabel.
	        if (product.getCoolingOffPrice().shortValue() == CoolingOfPriceType.InitialPrice.getCode()) {
	        	args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
	        }else {
	        	args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
	        }
	        if (product.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes.getCode()) {
	        	args.put("refundSubsFeeLabel",BooleanStatus.Yes); 
	        } else {
	        	args.put("refundSubsFeeLabel",BooleanStatus.No); 
	        }
	        if (product.getRefundTaxFee().shortValue() == BooleanStatus.Yes.getCode()) {
	        	args.put("refundTaxFeeLabel",BooleanStatus.Yes); 
	        } else {
	        	args.put("refundTaxFeeLabel",BooleanStatus.No); 
	        }	        
	        
	        // Account Number
	        args.put("subscriptionAccountName", product.getSubsAccountName());
	        args.put("subscriptionAccoutNumber", product.getSubsAccountNo());
	        args.put("redemptionAccountName", product.getRedmAccountName());
	        args.put("redemptionAccountNumber", product.getRedmAccountNo());
	        args.put("feeAccountName", product.getFeeAccountName());
	        args.put("feeAccountNumber", product.getFeeAccountNo());
	        args.put("tempSavingAccountName", product.getTempSavingAccountName());
	        args.put("tempSavingAccountNumber", product.getTempSavingAccountNo());
	        args.put("fundCashAccountName", product.getFundCashAccountName());
	        args.put("fundCashAccountNumber", product.getFundCashAccountNo());	               
	        
	        //formula
	        if(product.getPricingRounding().shortValue() == Rounding.ROUNDING_UP.getCode()) {
	        	// For each of the pricing, unit and amount roundings, a code matching none of
	        	// ROUNDING_UP, ROUNDING_DOWN or ROUNDING_HALF leaves that rounding key absent,
	        	// while its decimal count is always put.
	        	args.put("pricingRounding", Rounding.ROUNDING_UP.getValue());
	        }else if(product.getPricingRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) {
	        	args.put("pricingRounding", Rounding.ROUNDING_DOWN.getValue());
	        }else if(product.getPricingRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) {
	        	args.put("pricingRounding", Rounding.ROUNDING_HALF.getValue());
	        }
	        args.put("pricingDecimal", product.getPricingDecimal());
	        args.put("navToleranceCheck", product.getNavTolerance());
	        
	        if(product.getUnitRounding().shortValue() == Rounding.ROUNDING_UP.getCode()) {
	        	args.put("unitsRounding", Rounding.ROUNDING_UP.getValue());
	        }else if(product.getUnitRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) {
	        	args.put("unitsRounding", Rounding.ROUNDING_DOWN.getValue());
	        }else if(product.getUnitRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) {
	        	args.put("unitsRounding", Rounding.ROUNDING_HALF.getValue());
	        }
	        args.put("unitsDecimal", product.getUnitDecimal());
	        
	        if(product.getAmountRounding().shortValue() == Rounding.ROUNDING_UP.getCode()) {
	        	args.put("amountRounding", Rounding.ROUNDING_UP.getValue());
	        }else if(product.getAmountRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) {
	        	args.put("amountRounding", Rounding.ROUNDING_DOWN.getValue());
	        }else if(product.getAmountRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) {
	        	args.put("amountRounding", Rounding.ROUNDING_HALF.getValue());
	        }
	        args.put("amountDecimal", product.getAmountDecimal());
	        
	        // File Specification
	        args.put("delimiterLabel", getLookupValue(product.getFsDelimiter())); 
	        // Delimiter and institution are lookup ids. Like the category fields, they are turned
	        // into display values one lookup at a time.
	        args.put("institutionFlagLabel", getLookupValue(product.getFsInstitution())); 

	        if(product.getFsHeaderFlag().shortValue() == BooleanStatus.Yes.getCode())
	        {
	        	args.put("hasHeaderLabel", BooleanStatus.Yes);
	        }else
	        {
	        	args.put("hasHeaderLabel", BooleanStatus.No);
	        }

	        args.put("extension", product.getFsExtention());	       
	                        

	        if(product.getDailyCutOffTime() != null) {
	        	// The cut-off time is formatted with the time pattern, not the date pattern, and
	        	// its raw value is also passed.
	        	args.put("dailyCutOffTimeLabel",time.format(product.getDailyCutOffTime()));
	        	args.put("dailyCutOffTimeValue",product.getDailyCutOffTime());
	        }
	        
	        if(product.getCutOffs() != null)
	        	args.put("listCutOffs", product.getCutOffs());
	        
    		// Quotas are split by level: 1 goes to the region list, 2 to the area list and 3 to
    		// the branch list, and other levels are dropped. Levels [1, 3, 3] give one region
    		// quota, no area quotas and two branch quotas. All three lists are put even when the
    		// product has no quotas, and they are then empty.
    		List <ProductQuota> regionQuotaList = new ArrayList<ProductQuota>();
    		List <ProductQuota> areaQuotaList = new ArrayList<ProductQuota>();
    		List <ProductQuota> branchQuotaList = new ArrayList<ProductQuota>();
    		
	        
	        try {
	        	if(product.getProductQuotas() != null) {
			        List <ProductQuota> productQuotaList = product.getProductQuotas();
		        	for(ProductQuota productQuota : productQuotaList){
			        	if(productQuota.getQuotaLevel().equals((short)1)){
			        		regionQuotaList.add(productQuota);
			        	}else if(productQuota.getQuotaLevel().equals((short)2)){
			        		areaQuotaList.add(productQuota);
			        	}else if(productQuota.getQuotaLevel().equals((short)3)){
			        		branchQuotaList.add(productQuota);
			        	}
	    	        }
	        	}
	        	args.put("listRegionQuota", regionQuotaList);
	        	args.put("listAreaQuota", areaQuotaList);
	        	args.put("listBranchQuota", branchQuotaList);
	        	
	        } catch (Exception e){
	        	
	        }
	        
	        // Distribution branches and cash accounts are put as they are, even when null, unlike
	        // cut-offs and fee structures, which are only put when present.
	        args.put("distributionBranchList", product.getDistributionBranches());

	        if(product.getFeeStructures() != null) {
	        	args.put("listFeeStructure", product.getFeeStructures());	
	        }
	        
	        args.put("cashAccountList", product.getCashAccounts());
	        
	        args.put(AVM_DATA, data);
	        // The transaction's remarks are passed as the rejection note, the same text the row
	        // shows.
	        args.put("rejectionNote", data.getRemarks());
	        
	        try
	        {
		        // The name comes from the credential of the transaction's submitter id. If the
		        // lookup throws, the stack trace is printed and rejectBy is left out of the map.
		        String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName(); 
		        args.put("rejectBy", rejectedBy);
	        }catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	        
	        // DISABLED
	        if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_UT_PRODUCT) {
	        	args.put("codedisabled",false);
	        }else{
	        	args.put("codedisabled",true);
	        }
	        
	        return args;
	 }
	 
	/**
	 * Each call returns a new renderer. The renderer calls getArgs and createDataLink on this
	 * composer, so it depends on the composer's fields.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1245118446643027504L;

			@Override
			public void render(Row row, Object value) throws Exception {
				renderRow(row, (AVMApplicationData)value);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception{
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				// Rows whose payload is not a Product are detached from the grid. refreshGrid
				// already filters such entries out of the models.
				if(!(serializedData instanceof Product)){
					row.setParent(null);
					row = null;
				} else {
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					row.setValue(data);
					
					Product product = (Product) serializedData;
					// Unlike in getArgs, a failing credential lookup here is not caught, and it
					// ends rendering of the row with an exception.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
							
					// The action time is formatted with the date-time pattern from FormatterUtil,
					// used directly rather than through a resource key.
					SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
					
					// The argument map is built when the row is rendered, not when the link is
					// clicked. Every rendered row therefore runs all of getArgs' lookups. A null
					// map leaves the row with no children.
					Map<String,Object> args = getArgs(data);
					
					if(args != null)
					{

						// The checkbox must be the row's first child: checkSelectedItem,
						// createDeleteData and the select-all methods all read it through
						// getFirstChild.
						Checkbox chk = new Checkbox();						
						chk.setParent(row);
						
						
						// Delete transactions show the product code as plain text. Create and
						// update transactions get a link to the resubmit page.
						if (TransactionType.fromInt(data.getTrxType())!=TransactionType.DELETE_UT_PRODUCT){
							createDataLink(product, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						} else {
							new Label(product.getProductCode()).setParent(row);
						}
						
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						
						// The transaction id is kept in a hidden label as the last cell.
						Label lbl =new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}
			}
		};
	}
	
	/**
	 * The link opens the resubmit page inside this window with the map that was built at render
	 * time. The map is captured by the listener, so data changed after rendering is not seen until
	 * refreshGrid re-renders the rows.
	 */
	private A createDataLink(final Product product, final String zulName, final Map<String, Object> args) {

		A link = new A(product.getProductCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -1953527006229502153L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if ( eventName.equals(Events.ON_CLICK) ) {
					navigateTo(ResourceHelper.getUtResource(zulName), args, winUTProductRejected);
				}
			}
		});
		return link;
	}
	
	/**
	 * Resolves a lookup detail id to its value. The result is an empty string when the detail is
	 * not found. On DraritorException it is also empty, after the notify page has been opened.
	 * Callers use the result directly as a display value.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean(LOOKUP_ENGINE_ID);
		
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null)
				lookupValue = lookupDetail.getLookupValue();
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			
			navigateTo(ResourceHelper.getUtResource("zul.notify"),args,winUTProductRejected);
		}
		return lookupValue;
	}
}
