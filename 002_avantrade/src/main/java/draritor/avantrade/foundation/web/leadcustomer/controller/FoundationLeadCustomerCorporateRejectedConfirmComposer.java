/*
 * Fills a read-only confirmation tab for a rejected corporate lead customer that is being
 * resubmitted, and sends the resubmission when the user confirms. doAfterCompose takes the
 * LeadCustomer from the arg map and runs the init steps in order. Those steps copy its fields into
 * labels and load its identifications, contacts, authorized persons and documents into grids drawn
 * by anonymous row renderers. Lookup UUIDs and country, province and city codes become display
 * text through engine beans fetched from the application context on every call. The parent window
 * supplies the resubmit window for Back and the create page path for the notification, and Confirm
 * hands the customer and AVM data held in arg to the lead customer engine.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationLeadCustomerCorporateRejectedConfirmComposer extends CommonComposer {
  
	private static final long serialVersionUID = 5197791903879554334L;
	/**
	 * Set in doAfterCompose from the confirm window's parent; Back and Confirm both read it, so it
	 * must be set before either button handler runs.
	 */
	private AbstractMainWindowRejected parent;
	private Window winCommonLeadCustomerCorporateTabConfirm;
    private static final Logger log = LogManager.getLogger(FoundationLeadCustomerCorporateRejectedConfirmComposer.class);
    /**
     * Key under which the arg map carries the AVMApplicationData that doResubmit passes to
     * resubmitLeadCustomer together with the customer.
     */
    private static final String AVM_DATA = "AVMData";
    
    // Confirm General Info
	private Label incCGIView$lblCif;
	private Label incCGIView$lblCompanyName;
	private Label incCGIView$lblDomicile;
	private Label incCGIView$lblCustomerSegment;
	private Label incCGIView$lblBranchCode;
	private Label incCGIView$lblBranchName;
	private Label incCGIView$lblSellingAgentCode;
	private Label incCGIView$lblSellingAgentName;
	private Label incCGIView$lblRoCode;
	private Label incCGIView$lblRoName;
	private Label incCGIView$lblNpwp;
	private Label incCGIView$lblRegDateNpwp;
	private Label incCGIView$lblHoldMail;
	private Label incCGIView$lblCompanyCategory;
	private Label incCGIView$lblIndustryType;
	private Label incCGIView$lblCompanyType;
	private Label incCGIView$lblFundSource;
	private Label incCGIView$lblIncome;
	private Label incCGIView$lblInvestPurpose;
	private Label incCGIView$lblTaxRate;
	private Label incCGIView$lblSkdNumber;
	private Label incCGIView$lblExpiredDateSkd;
	private Label incCGIView$lblCompanyLocation;
	private Label incCGIView$lblEstablishmentDate;
	private Label incCGIView$lblArticleOfAssociation;
	private Label incCGIView$lblBussinessRegCertNo;
	private Label incCGIView$lblFIAssetFirstYear;
	private Label incCGIView$lblFIAssetSecondYear;
	private Label incCGIView$lblFIAssetThirdYear;
	private Label incCGIView$lblFIOperatingProfitFirstYear;
	private Label incCGIView$lblFIOperatingProfitSecondYear;
	private Label incCGIView$lblFIOperatingProfitThirdYear;
	/**
	 * Made visible and filled only when Confirm fails, either by an error ReturnCode or by a
	 * thrown DraritorException.
	 */
	private Label errCommonError;
	
	// Confirm Identification Info
	private ListModelList identificationModelList =new ListModelList();
	private Grid incCIView$grdIdentificationInformation;
	   
	// Confirm Address Info
	private Label incCAView$lblLadrLine1;
    private Label incCAView$lblLadrLine2;
    private Label incCAView$lblLadrLine3;
    private Label incCAView$lblLadrLine4;
    private Label incCAView$lblLadrCountry;
    private Label incCAView$lblLadrProvince;
    private Label incCAView$lblLadrCity;
    private Label incCAView$lblLadrPostalCode;
    private Label incCAView$lblLBusinessPhone;
    private Label incCAView$lblLEmailAddress;
    private Label incCAView$lblLFaxNumber;
    
    private Label incCAView$lblMadrLine1;
    private Label incCAView$lblMadrLine2;
    private Label incCAView$lblMadrLine3;
    private Label incCAView$lblMadrLine4;
    private Label incCAView$lblMadrCountry;
    private Label incCAView$lblMadrProvince;
    private Label incCAView$lblMadrCity;
    private Label incCAView$lblMadrPostalCode;
    
    
	// Confirm Contact & Auth Person Info
    private ListModelList authorizedModelList =new ListModelList();
    private ListModelList contactModelList = new ListModelList();
	private Grid incCAPView$grdAuthPerson;
	private Grid incCAPView$grdContacts;

    private ListModelList documentModelList =new ListModelList();
	private Grid incCDView$grdDocumentsInformation;
	/**
	 * Set by applyConditionalAttribute from the APPLICATION_TYPE system parameter; it stays 0 if
	 * parsing or the lookup fails.
	 */
	private short appType;
	
	// confirm component
	private Row incCGIView$rowSellingAgentCode;
	private Row incCGIView$rowSellingAgentName;
	private Row incCGIView$rowBranchCode;
	private Row incCGIView$rowBranchName;
	private Row incCGIView$rowROCode;
	private Row incCGIView$rowROName;
	private Row incCGIView$rowHoldMail;
	
	@Override
    public void doAfterCompose(final Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The cast throws ClassCastException if this tab is placed under a window that is not an
        // AbstractMainWindowRejected, and the rest of the compose step is then skipped.
        parent = (AbstractMainWindowRejected) winCommonLeadCustomerCorporateTabConfirm.getParent();
        // Registers this confirm window on the parent, the same parent whose resubmit window Back
        // later returns to.
        parent.setWinConfirm(winCommonLeadCustomerCorporateTabConfirm);
        LeadCustomer customer = (LeadCustomer) arg.get("customer");
        // With no customer in arg, no label or grid is filled and no row visibility is changed, so
        // the view shows whatever its own defaults are.
        if(customer != null){
            initGeneralInfo(customer);
            initIdentification(customer);
            initAddress(customer);
            initContact(customer);
            initDocumentCompleteness(customer);
            // Runs after every init step, so an exception from initGeneralInfo skips it together
            // with all the grid and address loading after that call.
            applyConditionalAttribute();
        }
        
    }
    
    // Shows the rows that belong to the configured application type
    private void applyConditionalAttribute(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		try {
			// Short.valueOf throws NumberFormatException for a null or non-numeric value. Example:
			// if the parameter holds the SELLINGAGENT code, the two selling agent rows are hidden
			// and the branch, RO and hold mail rows shown. The CUSTODIAN code inverts all seven
			// rows, and any other code changes none of them.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);
				incCGIView$rowHoldMail.setVisible(true);
			}else if(appType == ApplicationType.CUSTODIAN.getCode()){
				incCGIView$rowSellingAgentCode.setVisible(true);
				incCGIView$rowSellingAgentName.setVisible(true);
				incCGIView$rowBranchCode.setVisible(false);
				incCGIView$rowBranchName.setVisible(false);
				incCGIView$rowROCode.setVisible(false);
				incCGIView$rowROName.setVisible(false);
				incCGIView$rowHoldMail.setVisible(false);
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}       
    }

    private void initGeneralInfo(final LeadCustomer customer) throws DraritorException{
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
        // One formatter, built from the shared date format, serves all three dates below.
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		// A resubmitted new lead has no prospect number yet; its Cif stays empty.
		if (customer.getProspectNo() != null) {
			incCGIView$lblCif.setValue(customer.getProspectNo().toString());
		}
        incCGIView$lblCompanyName.setValue(customer.getCompanyName());
        // Domicile and hold mail codes are mapped through their constant types, and getValue is
        // called on the result at once, so each code must resolve to a constant.
        incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());
        // Every getLookupValue call is its own engine lookup that yields an empty string when
        // nothing is found or the lookup throws, so a blank label here never stops the method.
        incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
        incCGIView$lblNpwp.setValue(customer.getTaxIdNo());
        // A null date skips the setValue entirely, leaving the label with its value from the view.
        if(customer.getRegistrationDate() != null){
        	incCGIView$lblRegDateNpwp.setValue(sdf.format(customer.getRegistrationDate()));
        }
        
        incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
        incCGIView$lblCompanyCategory.setValue(getLookupValue(customer.getCompanyCategory()));
        incCGIView$lblIndustryType.setValue(getLookupValue(customer.getIndustryType()));
        incCGIView$lblCompanyType.setValue(getLookupValue(customer.getCompanyType()));
        incCGIView$lblFundSource.setValue(getLookupValue(customer.getFundSource()));
        incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));
        incCGIView$lblInvestPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
        if(customer.getTaxRate() != null){
        	// toEngineeringString keeps an exponent in multiples of three for very small or large
        	// values, for example 1E-7 prints as 100E-9, while a plain value such as 0.15 prints
        	// unchanged.
        	incCGIView$lblTaxRate.setValue(customer.getTaxRate().toEngineeringString());
        }
        incCGIView$lblSkdNumber.setValue(customer.getCodNo());
        if(customer.getCodExpiredDate() != null){
        	incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer.getCodExpiredDate()));
        }
        incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
        if(customer.getEstablishmentDate() != null){
        	incCGIView$lblEstablishmentDate.setValue(sdf.format(customer.getEstablishmentDate()));
        }
        incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());
        incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());
        incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer.getAssetY1()));
        incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer.getAssetY2()));
        incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer.getAssetY3()));
         
        incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer.getProfitY1()));
        incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer.getProfitY2()));
        incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer.getProfitY3()));
        // loadBranchDetail is not wrapped in a try, so its DraritorException leaves this method; a
        // null result only leaves both branch labels unfilled.
        Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());
        if(branch != null){
        	 incCGIView$lblBranchCode.setValue(branch.getBranchCode());
             incCGIView$lblBranchName.setValue(branch.getBranchName());
        }
        // getSellingAgentById handles its own failure by opening the notify page and returning
        // null, so the method still goes on to the sales lookup below.
        SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
        if(sa != null){
        	incCGIView$lblSellingAgentCode.setValue(sa.getSellingAgentCode());
        	incCGIView$lblSellingAgentName.setValue(sa.getDisplayName());
        }
        // Unlike the branch and selling agent lookups, a DraritorException here propagates out of
        // initGeneralInfo and aborts doAfterCompose.
        Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
        if(sales != null){
        	incCGIView$lblRoCode.setValue(sales.getSalesCode());
            incCGIView$lblRoName.setValue(sales.getSalesName());
        }
    }
 
    @SuppressWarnings("unused")
    private String getScoreDescription(UUID id){
    	LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext()
                .getBean("LeadCustomerEngine");
    	String scoreDesc = "";
    	Score score = null;
    	try {
    		
    		score = customerEngine.getScoreById(id);
    		if(score != null){
    			scoreDesc = score.getScoreName();
    		}
    	} catch (Exception e) {
    		log.error(e);
    	}
    	
    	return scoreDesc;
    }
    /**
     * Each CustomerId in the customer's list becomes one grid row of four cells; the model is set
     * first and the renderer right after it.
     */
    private void initIdentification(final LeadCustomer customer){
    	List<CustomerId> customerIds = customer.getCustomerIds();
        identificationModelList=new ListModelList(customerIds);
        incCIView$grdIdentificationInformation.setModel(identificationModelList);
        incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
    }
    
    private void initAddress(final LeadCustomer customer){
    	
    	List<CustomerAddress> addressList = customer.getCustomerAddresses();
        
        // Every address is tested against both types. With two legal addresses the later one in
        // the list overwrites the labels of the earlier, and an address whose type is neither
        // changes no label.
        Iterator<CustomerAddress> iterator = addressList.iterator();
        while(iterator.hasNext()){
        	CustomerAddress customerAddress = iterator.next();
        	// shortValue is called on the address type directly, so every address in the list must
        	// carry a non-null type.
        	if (AddressType.LEGAL_ADDRESS.getCode()==customerAddress.getAddressType().shortValue()) {
        		// ADDRESS INFO - Legal Address
        		incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
        		incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
        		incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
        		incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
        		
        		// Each region lookup returns null for a null code, and may open the notify page on
        		// failure before returning null, so one bad address can open it up to three times.
        		incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
        		incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
        		incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
        		incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
                // ADDRESS INFO -  Business/Home Phone Number, Email Address, Fax Number
        		incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
        		incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
        		incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
        	}
        	
        	if (AddressType.MAILING_ADDRESS.getCode()==customerAddress.getAddressType().shortValue()) {
        		// ADDRESS INFO - Mailing Address
        		incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
        		incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
        		incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
        		incCAView$lblMadrLine4.setValue(customerAddress.getLine4());
        		
        		incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
        		incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
        		incCAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
        		incCAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
        	}
        }
    }
    
    private void initContact(final LeadCustomer customer){
    	
    	List<CustomerContact> customerContacts = customer.getCustomerContacts();
        
        
        List<CustomerContact> contactList = new ArrayList<CustomerContact>();
        List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
        
        // Contacts are split by type code into the contact and authorized lists; a contact whose
        // type matches neither code appears in no grid.
        for (CustomerContact customerContact : customerContacts) {
        	// Logged at debug level per contact, giving its type, contact id and the owning
        	// customer id.
        	log.debug("customerContact : "+customerContact.getContactType()+", "+customerContact.getContactId()+", "+customer.getCustomerId());
        	if (CustomerContactType.CUSTOMER_CONTACT.getCode()==customerContact.getContactType().shortValue()) { 
        		contactList.add(customerContact);
        	}
        	
        	if (CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode()==customerContact.getContactType().shortValue()) { 
        		authorizedList.add(customerContact);
        	}
		}
        
        // CONTACT
        contactModelList = new ListModelList(contactList);
        incCAPView$grdContacts.setModel(contactModelList);
        incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());
        
        
        authorizedModelList=new ListModelList(authorizedList);
        incCAPView$grdAuthPerson.setModel(authorizedModelList);
        incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
    }
    
    
    private void initDocumentCompleteness(final LeadCustomer customer){
        // Documents are shown as given, in list order, one row each, with no filtering by type or
        // completeness.
        List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
        documentModelList=new ListModelList(customerDocuments);
        incCDView$grdDocumentsInformation.setModel(documentModelList);
        incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
    }
    
    public void onClick$btnBack(final Event e) {
        // Returns to the parent's resubmit window and leaves this one; nothing is sent to the
        // engine.
        backTo(parent.getWinResubmit(), winCommonLeadCustomerCorporateTabConfirm);
    }
    
    
    public void onClick$btnConfirm(final Event e) throws ParseException {
        // These args are used only by the success path: the create-new button label, the parent's
        // create page and the notification title.
        final Map<String, Object> args = new HashMap<String, Object>();
        args.put("new",
                CommonFns.getLabel("btn.common.createnew"));
        args.put("zul", parent.getCreateZul());
        args.put("title",CommonFns.getLabel("lbl.foundation.customer.corporate.createnotificationtitle"));

        try {
        	
            // An error ReturnCode and a thrown DraritorException end the same way, in the error
            // label filled from the code with "Customer" and the company name as message
            // arguments.
            final ReturnCode result = doResubmit();
            if (!result.isError()) {
                args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[]{"Customer", ((LeadCustomer) arg.get("customer")).getCompanyName() }));
                // On success the notification page replaces this window and shows the resubmit
                // success message naming the company.
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                        winCommonLeadCustomerCorporateTabConfirm);
            } else {
            	// Made visible before the scroll so the scroll has a shown target; the message
            	// text is set right after.
            	errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result.getCode(), new Object[]{"Customer", ((LeadCustomer) arg.get("customer")).getCompanyName() }));
            }
        } catch (final DraritorException e1) {
        	errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] { "Customer",
					((LeadCustomer) arg.get("customer")).getCompanyName() }));
        }
    }
    
    @Override
    protected void confirmDialogDoYes(final Map<String, Object> args) {
        // Answer to the cancel confirmation: the args are ignored and the app desktop's active
        // window is closed, so the customer is not resubmitted.
        final DefaultDesktop desktop=(DefaultDesktop)SessionManager.getAppDesktop();
        desktop.closeActiveWindow();
    }
    
    public void onClick$btnCloseConfirm(final Event e) {
    	// Opens the cancel confirmation with null args; in this class the window is closed only in
    	// confirmDialogDoYes.
    	showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), null);  

    }

    public ReturnCode doResubmit() throws DraritorException{
    	
    	// Reads the customer and the AVM data from arg at call time, so what the caller put there
    	// is what gets sent; nothing is read back from the labels on this tab.
    	LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
		LeadCustomer customer = (LeadCustomer) arg.get("customer");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		// DraritorException from the engine is not caught here; onClick$btnConfirm turns it into
		// the error label.
		return customerEngine.resubmitLeadCustomer(avmData, customer);
    }
    
    protected SerializableRowRenderer createIdentificationGridRowRenderer() {
        // Renders identifications as ID number, owner name, ID type text and issued date; render
        // casts each model element to CustomerId, so any other type fails with ClassCastException.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -8829485660994721499L;

            @Override
            public void render(final Row row, final Object data) throws Exception {
                final CustomerId customerId = (CustomerId) data;
                renderDataRow(row, customerId);
            }

            private void renderDataRow(final Row row,
                    final CustomerId customerId) {
                final SimpleDateFormat sdf = new SimpleDateFormat(
                        FormatterUtil.getDateFormat());
                
                final Label lblIdNumber = new Label(customerId.getIdNumber());
                lblIdNumber.setParent(row);
                
                final Label lblIdOwnerName = new Label(customerId.getIdOwnerName());
                lblIdOwnerName.setParent(row);
                
                final Label lblIdType = new Label(getLookupValue(customerId.getIdType()));
                lblIdType.setParent(row);
                
                
                // The empty label in the else branch keeps four cells per row when the date is
                // missing, so the date column stays aligned with the others.
                if(customerId.getIssuedDate() != null){
                	final Label lblIssuedDate = new Label(sdf.format(customerId.getIssuedDate()));
                    lblIssuedDate.setParent(row);	
                } else {
                	final Label lblIssuedDate = new Label();
                    lblIssuedDate.setParent(row);
                }
            }
        };
    }
    
    protected SerializableRowRenderer createDocumentGridRowRenderer() {
        // Renders documents as number, name, type text and issued date, keeping four cells per row
        // by the same empty-label rule for a missing date.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3477474559585796029L;

            @Override
            public void render(final Row row, final Object data) throws Exception {
                final CustomerDocument customerDocument= (CustomerDocument) data;
                renderDataRow(row, customerDocument);
            }

            private void renderDataRow(final Row row,
                    final CustomerDocument customerDocument) {
                final SimpleDateFormat sdf = new SimpleDateFormat(
                        FormatterUtil.getDateFormat());
                
                final Label lblDocumentNo = new Label(customerDocument.getDocumentNo());
                lblDocumentNo.setParent(row);
                
                final Label lblDocumentName = new Label(customerDocument.getDocumentName());
                lblDocumentName.setParent(row);
                
                final Label lblDocumentType = new Label(getLookupValue(customerDocument.getDocumentType()));                
                lblDocumentType.setParent(row);
                
                // A missing issued date still adds an empty fourth cell.
                if(customerDocument.getIssuedDate() != null){
                	final Label lblIssuedDate = new Label(sdf.format(customerDocument.getIssuedDate()));
                    lblIssuedDate.setParent(row);	
                } else {
                	final Label lblIssuedDate = new Label();
                    lblIssuedDate.setParent(row);
                }
            }
        };
    }
    
    
    protected SerializableRowRenderer createContactGridRowRenderer() {
        // Renders three cells per contact: first name, position and mobile phone number; only the
        // first name getter is used for the name.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 755313385143863064L;

            @Override
            public void render(final Row row, final Object data) throws Exception {
                final CustomerContact customerContact= (CustomerContact) data;
                renderDataRow(row, customerContact);
            }

            private void renderDataRow(final Row row,
                    final CustomerContact customerContact) {

                final Label lblFirstName = new Label(customerContact.getFirstName());
                lblFirstName.setParent(row);
                
                final Label lblPosition = new Label(customerContact.getPosition());
                lblPosition.setParent(row);
                
                final Label lblPhoneNo= new Label(customerContact.getMobilePhoneNo());
                lblPhoneNo.setParent(row);

            }
        };
    }
    
    protected SerializableRowRenderer createAuthGridRowRenderer() {
        // Renders authorized persons like contacts, but the name cell is a link that opens that
        // person's details.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -7656241806433057667L;

            @Override
            public void render(final Row row, final Object data) throws Exception {
                final CustomerContact contact= (CustomerContact) data;
                renderDataRow(row, contact);
            }

            private void renderDataRow(final Row row, final CustomerContact contact) {
                
            	// Clicking the link opens the authorized person view from this confirm window,
            	// with the contact passed both in args under "customer" and as its own argument.
            	A view = new A(contact.getFirstName());
                view.setParent(row);
                view.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 790595579705698884L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("customer", contact);
							Search.viewAuthPerson(winCommonLeadCustomerCorporateTabConfirm, args, contact);
						}
					}
				 });

                // Position and mobile phone follow the link, giving the same three columns as the
                // contact grid.
                final Label lblPosition = new Label(contact.getPosition());
                lblPosition.setParent(row);
                
                final Label lblmobilePhoneNo = new Label(contact.getMobilePhoneNo());
                lblmobilePhoneNo.setParent(row);

            }
            
           
        };
    }

    /**
     * Returns the lookup text for a detail UUID, or an empty string when no detail is found or
     * loading throws; failures are only logged, so no caller sees an exception. Example: an id
     * that loads no detail shows as an empty label rather than the text null.
     */
    public String getLookupValue(final UUID lookupDetailUUID) { 
        LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
        String lookupValue = "";
        LookupDetail lookupDetail = null;
        try {
            lookupDetail = lookupEngine.loadLookupdetail(lookupDetailUUID);
            if (lookupDetail != null) {
                lookupValue = lookupDetail.getLookupValue();
            }
        } catch (DraritorException e) {
            log.error("getLookupValue : ", e);
        }
        return lookupValue;
    }
    
    /**
     * A null code returns null before any lookup. On DraritorException the notify page with a
     * system error title is opened from this window and null is returned, so the caller keeps
     * running with a null label value.
     */
    public String getCountryByCode(String countryCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        if(countryCode == null){
            return null;
        }
        
        Country country = null;
        
        try {
            country = referenceLookupEngine.getCountryByCode(countryCode);
        } catch (DraritorException e) {
            final Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title",CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(),
                        new Object[] {}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
                    winCommonLeadCustomerCorporateTabConfirm);
        }
        
        
        if(country != null ){
            // The short name is what appears in the address country label.
            return country.getShortName();
        }
        
        return null;
    }
    
    /**
     * Same flow as getCountryByCode, but resolves a state and returns its state name.
     */
    public String getProvinceByCode(String provinceCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        if(provinceCode == null){
            return null;
        }
        
        State state = null;
        
        try {
            state = referenceLookupEngine.getStateByCode(provinceCode);
        } catch (DraritorException e) {
            final Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title",CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(),
                        new Object[] {}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
                    winCommonLeadCustomerCorporateTabConfirm);
        }
        
        
        if(state != null ){
            return state.getStateName();
        }
        
        return null;
    }
    
    /**
     * Same flow as getCountryByCode, but resolves a city and returns its city name.
     */
    public String getCityByCode(String cityCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
            if(cityCode == null){
                return null;
            }
        City city = null;
        
        try {
        	city = referenceLookupEngine.getCityByCode(cityCode);
        } catch (DraritorException e) {
            final Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title",CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(),
                new Object[] {}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
                    winCommonLeadCustomerCorporateTabConfirm);
        }
        
        if(city != null ){
            return city.getCityName();
        }
        
        return null;
    }
    
    /**
     * Unlike the region lookups this one also logs the error before opening the notify page, and
     * it sends a null id to the engine without checking it first.
     */
    private SellingAgent getSellingAgentById(UUID sellingAgentId) {
        SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext()
                .getBean("sellingAgentEngine");
        SellingAgent sellingAgent = null;
        try {
            sellingAgent = sellingAgentEngine.getSellingAgentById(sellingAgentId);
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
            final Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerCorporateTabConfirm);

        }
        // Null both when the engine finds no agent and after a failure; initGeneralInfo then
        // leaves the selling agent labels unfilled.
        return sellingAgent;
    }
}
