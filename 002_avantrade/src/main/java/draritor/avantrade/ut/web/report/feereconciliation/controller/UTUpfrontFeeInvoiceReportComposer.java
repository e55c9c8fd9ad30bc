/*
 * Builds the parameters for an upfront fee invoice report from a form with a date range, an escrow
 * account list, a multi-product selection and two user lists. Composition defaults both dates to
 * today, loads the two escrow accounts and the inputter and approver users, and reads the cost
 * center from the lookup engine. Products arrive from a modal search popup through
 * doAfterSelectProduct. That method keeps productIdList in step with the on-screen rows and ties
 * the list to one investment manager. getReportName validates the form before returning the report
 * key, and getReportParameter turns the selections into parameters, with the product ids joined
 * into one string.
 */
package draritor.avantrade.ut.web.report.feereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.LookupDetails;
import draritor.avantrade.foundation.model.constant.UserGroup;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.UserExt;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.web.productsearchpopup.controller.UTSearchProductsPopupCallerInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class UTUpfrontFeeInvoiceReportComposer extends CommonReportComposer implements UTSearchProductsPopupCallerInterface {

    private Window winUTUpfrontFeeInvoiceReport;

    private Vbox productContainer;

    private Listbox cmbInvManager;
    private Listbox cmbEscrow;
    private Listbox cmbProduct;
    private Listbox cmbUser1;
    private Listbox cmbUser2;

    private Textbox txtProductName;

    private DateboxRefined dtDateFrom;
    private DateboxRefined dtDateTo;

    private Label errDateFromEmpty;
    private Label errDateToEmpty;
    private Label errInvManager;
    private Label errProductMiInvalid; 
    private Label errProductEmpty; 
    private Label errAccount;

    /**
     * Manager of the last accepted product batch. It is null until the first batch and is not
     * reset when all rows are deleted.
     */
    private UUID invManagerId;
    /**
     * Ids of the products shown in productContainer, in the order added and without duplicates.
     * Each row's delete link removes its own id here and its row on screen.
     */
    private List<UUID> productIdList = new ArrayList<>();
    
    private static final Logger logger = LogManager.getLogger(UTUpfrontFeeInvoiceReportComposer.class);
    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
    /**
     * Used only for the p_period text. Because no locale is given, month names follow the JVM
     * default locale.
     */
    private SimpleDateFormat periodDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    
    /**
     * Fallback sent as p_cost_center when the lookup in setCostCenter returns null.
     */
    private String costCenter = "9244";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Any failure during setup is logged and swallowed, so the page still opens with whatever
        // was loaded before the error.
        try{
	    	super.doAfterCompose(comp);
	        dtDateFrom.setFormat(ResourceHelper.getUtResource("date.format"));
	        dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));
	        dtDateTo.setFormat(ResourceHelper.getUtResource("date.format"));
	        dtDateTo.setValue(DateUtil.getDateOnly(new Date()));
	        loadAccountGL();
	        loadUserGroup1();
	        loadUserGroup2();
	        setCostCenter();
	        // productContainer is looked up by id among the fellows of the composed component.
	        this.productContainer = (Vbox)comp.getFellow("productContainer");
	        this.invManagerId = null;
        }catch (Exception err){
        	logger.error(err);
        }	
    }
    
    public void onClick$btnProductSearch() throws DraritorException {
    	// Hides any mismatch message left from an earlier selection before the new search starts.
    	errProductMiInvalid.setVisible(false);
        Map<String, Object> args = new HashMap<>();
        try {
            Product product = new Product();
            args.put("object", product);
            args.put("caller", this);
            args.put("filter", "byInvManager");
            // Passes the manager of the last accepted batch, if there is one, so the popup can
            // filter by it.
            if (invManagerId != null) {
            	args.put("invManagerId", invManagerId);
            }
            
            Component c = (Window) Executions.createComponents(
                    ResourceHelper.getUtResource("zul.UTSearchProductsPopup"), winUTUpfrontFeeInvoiceReport.getParent(), args);
            ((Window) c).doModal();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

	/**
	 * Example: with products listed for manager A, a batch for manager B only shows
	 * errProductMiInvalid and adds nothing. Once every row is deleted the list is empty, so a
	 * batch from any manager is accepted and invManagerId moves to that manager. Within an
	 * accepted batch, ids already listed are skipped, so picking the same product twice gives one
	 * row.
	 */
	@Override
	public void doAfterSelectProduct(List<Product> products, final UUID selectedInvManagerId) {
		// products of another investment manager cannot be mixed with the listed ones
		if(!productIdList.isEmpty() && !Objects.equals(selectedInvManagerId, invManagerId)){
			errProductMiInvalid.setVisible(true);
		} else {
			// Each new product gets an Hbox with its name and a delete link. Its id is added to
			// productIdList only after the row has been appended to productContainer.
			for(Product selectedProduct :products){
				boolean isExist = false;
				for(UUID listedId : this.productIdList){
					if(selectedProduct.getProductId().equals(listedId))
						isExist = true;
				}
				if(!isExist){
					Hbox hbox = null;
					try{
						final UUID selectedProductId = selectedProduct.getProductId();
						hbox = new Hbox();
						hbox.setSpacing("5px");
						Label newTxtProductSearch = new Label();
						// A random suffix keeps each label id unique, even when the same product
						// is removed and then added again.
						newTxtProductSearch.setId("txtProductSearch" + UUID.randomUUID().toString());
						newTxtProductSearch.setValue(selectedProduct.getProductName());
						newTxtProductSearch.setWidth("150px");
						A delete = new A(CommonFns.getLabel("lbl.common.delete"));
						delete.setStyle("margin-top: 5px;");
						
						// The listener captures this row and its product id, so a click removes
						// exactly this row and the first matching id from productIdList.
						final Hbox hboxInner = hbox;
						delete.addEventListener("onClick", new SerializableEventListener() {
			 				private static final long serialVersionUID = 8224885526772417164L;

			 				@Override
							public void onEvent(Event event) throws Exception {
			 					productContainer.removeChild(hboxInner);
			 					for(Iterator<UUID> iterator = productIdList.iterator(); iterator.hasNext();){
			 						UUID productId = iterator.next();
			 						if(productId.equals(selectedProductId)){
			 							iterator.remove();
			 							break;
			 						}
			 					}
			 				}
			 			}); 
						hbox.appendChild(newTxtProductSearch);
						hbox.appendChild(delete);
						productContainer.appendChild(hbox);
						productIdList.add(selectedProductId);
					}catch (Exception ex){
						logger.error(ex.getMessage(), ex);
					}				
				}
			}
			// Set after the loop, so it applies to the whole batch, even when every product in it
			// was already listed.
			this.invManagerId = selectedInvManagerId;
		}
	}
    
    /**
     * Fills cmbEscrow with the IDR and the USD escrow account from the journal lookups, in that
     * order. Each item shows the lookup description and holds the lookup value, which becomes
     * p_account_no.
     */
    private void loadAccountGL() throws DraritorException {
    	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
    			.getBean("ReferenceLookupEngine");
    	List<LookupDetail> lookupDetails = new ArrayList<>();
    	
    	LookupDetail lookupEscrowIdr = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.JOURNAL, LookupDetails.ESCROW_ACCT_NO_IDR.getCode());
    	LookupDetail lookupEscrowUsd = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.JOURNAL, LookupDetails.ESCROW_ACCT_NO_USD.getCode());
    	
    	lookupDetails.add(lookupEscrowIdr);
    	lookupDetails.add(lookupEscrowUsd);
    	
    	for(LookupDetail lookupDetail : lookupDetails){
    		Listitem item = new Listitem();
   			item.setLabel(lookupDetail.getDescription());
   			item.setValue(lookupDetail.getLookupValue());
   			item.setParent(cmbEscrow);
    	}
    }
    
    /**
     * Rebuilds the inputter list. Index 0 is a please-select item with no value, so a selected
     * index above 0 means a real user. The earlier choice is restored by a case-insensitive name
     * match, and the user currently selected in cmbUser2 is left out.
     */
    private void loadUserGroup1() throws DraritorException{
    	UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		List<UserExt> userExts = userEngine.getUserByGroupCd(UserGroup.IO_INPUTTER.getCode());

		String currentSelectedUser1 = null;
		if (cmbUser1.getSelectedIndex() > 0)
			currentSelectedUser1 = cmbUser1.getSelectedItem().getLabel();

		// Clearing the items drops the selection, which is why its label was saved above.
		cmbUser1.getItems().clear();
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(cmbUser1);

		for (UserExt userExt : userExts) {

			if (cmbUser2.getSelectedIndex() > 0 && cmbUser2.getSelectedItem().getLabel().equalsIgnoreCase(userExt.getUserName()))
				continue;

			Listitem item = new Listitem();
			item.setLabel(userExt.getUserName());
			item.setValue(userExt.getGroupCode());
			item.setParent(cmbUser1);

			if (currentSelectedUser1 != null && currentSelectedUser1.equalsIgnoreCase(userExt.getUserName()))
				item.setSelected(true);
		}
    }
    
    /**
     * Same rebuild as loadUserGroup1, for the approver group, leaving out the user selected in
     * cmbUser1.
     */
    private void loadUserGroup2() throws DraritorException {
    	UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		List<UserExt> userExts = userEngine.getUserByGroupCd(UserGroup.IO_APPROVER.getCode());

		String currentSelectedUser2 = null;
		if (cmbUser2.getSelectedIndex() > 0)
			currentSelectedUser2 = cmbUser2.getSelectedItem().getLabel();

		cmbUser2.getItems().clear();
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(cmbUser2);

		for (UserExt userExt : userExts) {

			if (cmbUser1.getSelectedIndex() > 0 && cmbUser1.getSelectedItem().getLabel().equalsIgnoreCase(userExt.getUserName()))
				continue;

			Listitem item = new Listitem();
			item.setLabel(userExt.getUserName());
			item.setValue(userExt.getGroupCode());
			item.setParent(cmbUser2);

			if (currentSelectedUser2 != null && currentSelectedUser2.equalsIgnoreCase(userExt.getUserName()))
				item.setSelected(true);
		}
    }
    
    /**
     * A selection change in one list rebuilds the other list, so the chosen name disappears from
     * it while that list keeps its own selection by name.
     */
    public void onSelect$cmbUser1(Event e) throws DraritorException {
    	loadUserGroup2();
    }
    
    public void onSelect$cmbUser2(Event e) throws DraritorException {
    	loadUserGroup1();
    }

    public String getReportName() {
        if (doValidateReport()) {

            return ResourceHelper.getUtResource("report.ut_upfront_fee_invoice");
        }

        return null;
    }
    
    private void setCostCenter() throws DraritorException {
    	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
    			.getBean("ReferenceLookupEngine");
    	LookupDetail lookupCostCenter = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_CODE, LookupDetails.CC_FEE.getCode());
    	
    	// A null lookup keeps the default cost center.
    	if (lookupCostCenter != null) {
    		this.costCenter = lookupCostCenter.getLookupValue();
    	}
    }

    /**
     * The date and escrow checks go through ComponentValidation, but this method shows
     * errProductEmpty itself and hides it first, so a corrected form no longer shows it. The ||
     * means the to-date is checked only when the from-date is set.
     */
    private boolean doValidateReport() {
    	errProductEmpty.setVisible(false);
    	
        boolean flag = true;

        if (ComponentValidation.isEmptyDatebox(dtDateFrom, errDateFromEmpty)
                || ComponentValidation.isEmptyDatebox(dtDateTo, errDateToEmpty)) {
            flag = false;
        }
        if(this.productIdList == null || this.productIdList.isEmpty()){
        	errProductEmpty.setVisible(true);
        	flag = false;
        }
        if (ComponentValidation.isEmptyCombobox(cmbEscrow, errAccount)) {
            flag = false;
        }
        
        return flag;
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("p_date_from", sdf.format(dtDateFrom.getValue()));
        param.put("p_date_to", sdf.format(dtDateTo.getValue()));
        // Reads the selected escrow item without a null check; doValidateReport is what ensures an
        // item is selected.
        param.put("p_account_no", cmbEscrow.getSelectedItem().getValue());
        param.put("p_account_name", cmbEscrow.getSelectedItem().getLabel());
        if(this.productIdList != null && !this.productIdList.isEmpty()){
        	// product ids are passed as comma-separated uppercase hex without dashes
        	List<String> uuidList = new ArrayList<>();
        	
        	for(UUID productId : this.productIdList){
        		// Example: 123e4567-e89b-12d3-a456-426614174000 becomes
        		// 123E4567E89B12D3A456426614174000. Two ids are then joined as first,second, with
        		// no spaces.
        		String formattedProductId = productId.toString().replace("-", "").toUpperCase();
        		uuidList.add(formattedProductId);
        	}
        	
        	String productIds = StringUtils.join(uuidList, ",");
        	param.put("p_product_id", productIds);
        }
        
        // Index 0 is the please-select item, so a user name is sent only for a real selection.
        if(cmbUser1.getSelectedIndex() > 0) {
            param.put("p_user1", cmbUser1.getSelectedItem().getLabel());
        }
        if(cmbUser2.getSelectedIndex() > 0) {
            param.put("p_user2", cmbUser2.getSelectedItem().getLabel());
        }
        
        // Each date is written as day, full month name and four-digit year, and the two are joined
        // by " - ".
        param.put("p_period", periodDateFormat.format(dtDateFrom.getValue()) + " - " + periodDateFormat.format(dtDateTo.getValue()));
        param.put("p_cost_center", costCenter);
        
        logger.info("param: {}", param);

        return param;
    }

}
