/*
 * Shows a read-only confirmation view of a corporate customer passed in through the composer's arg
 * map under "customer", and submits that customer when confirmed. doAfterCompose registers this
 * window with its parent create window, fills the general, identification, address, contact and
 * document sections in that order, then shows or hides rows by the configured application type.
 * The lookup helpers turn stored ids and codes into display text through beans from ContextHelper.
 * The confirm handler calls doInsert and then either navigates to a notification page or shows the
 * inline error label, while the back handler returns to the create window held by the parent.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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
import org.zkoss.util.media.AMedia;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Composer for the confirm tab. Fields named prefix$id are used without being assigned here, so
 * they rely on the composer's wiring by name to the component with that id inside the included
 * view named by the prefix.
 */
public class FoundationCustomerCorporateCreateConfirmComposer extends CommonComposer {

	/**
	 * Window this composer runs on. It is the anchor window passed to navigateTo, backTo and
	 * Search, and its parent must be the create main window.
	 */
	private Window winCommonCustomerCorporateTabConfirm ;
	/**
	 * Set once in doAfterCompose. The back handler reads its create window, and the confirm
	 * handler reads its create page path.
	 */
	private AbstractMainWindowCreate parent ;
	
	private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateCreateConfirmComposer.class);
	
	private static final long serialVersionUID = 1L;
	
	/** GENERAL INFORMATION VIEW CONTROLLER */
	private Label incCGIView$lblCifBank ;
	private Label incCGIView$lblSid ;
	private Label incCGIView$lblCompanyName ;
	private Label incCGIView$lblDomicile ;
	private Label incCGIView$lblCustomerSegment ;
	private Label incCGIView$lblBranchCode ;
	private Label incCGIView$lblBranchName ;
	private Label incCGIView$lblRoCode ;
	private Label incCGIView$lblRoName ;
	private Label incCGIView$lblNpwp ;
	private Label incCGIView$lblRegDateNpwp ;
	private Label incCGIView$lblHoldMail ;
	private Label incCGIView$lblCompanyCategory ;
	private Label incCGIView$lblIndustryType ;
	private Label incCGIView$lblCompanyType ;
	private Label incCGIView$lblFundSource ;
	private Label incCGIView$lblIncome ;
	private Label incCGIView$lblInvestPurpose ;
	private Label incCGIView$lblTaxRate ;
	private Label incCGIView$lblSkdNumber ;
	private Label incCGIView$lblExpiredDateSkd ;
	private Label incCGIView$lblCompanyLocation ;
	private Label incCGIView$lblEstablishmentDate ;
	private Label incCGIView$lblArticleOfAssociation ;
	private Label incCGIView$lblBussinessRegCertNo ;
	private Label incCGIView$lblFIAssetFirstYear ;
	private Label incCGIView$lblFIAssetSecondYear ;
	private Label incCGIView$lblFIAssetThirdYear ;
	private Label incCGIView$lblFIOperatingProfitFirstYear ;
	private Label incCGIView$lblFIOperatingProfitSecondYear ;
	private Label incCGIView$lblFIOperatingProfitThirdYear ;
	private Label incCGIView$lblCoolingOffRight ;
	private Label incCGIView$lblSellingAgentCode ;
	private Label incCGIView$lblSellingAgentName ;
	private Label incCGIView$lblRiskProfile ;
	private Label incCGIView$lblCountryOfNationality ;
	private Label incCGIView$lblStatementType ;
	
	/** IDENTIFICATION INFORMATION VIEW CONTROLLER */
	private ListModelList identificationModelList = new ListModelList();
	/**
	 * Its model is replaced in initIdentification, so the initial empty identificationModelList is
	 * never shown if a customer is present.
	 */
	private Grid incCIView$grdIdentificationInformation ;
	
	/** ADDRESS INFORMATION VIEW CONTROLLER */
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
	
	/**
	 * Stays as declared in the page until a confirm attempt fails. It is then made visible,
	 * scrolled to and given the failure text.
	 */
	private Label errCommonError;
	
	/** CONTACT MODEL LIST CONTROLLER */
	private ListModelList authorizedModelList = new ListModelList();
	/**
	 * These two empty lists are replaced by new ones in initContact before either grid is bound.
	 */
	private ListModelList contactModelList = new ListModelList();
	
	/** CONTACT GRID CONTROLLER */
	private Grid incCAPView$grdAuthPerson ;
	private Grid incCAPView$grdContacts ;
	
	/** DOCUMENT INFORMATION VIEW CONTROLLER */
	private ListModelList documentModelList = new ListModelList();
	
	private Grid incCDView$grdDocumentsInformation ;
	
	/**
	 * Parsed from the APPLICATION_TYPE system parameter and used only to pick which rows are
	 * visible.
	 */
	private short appType;
	
	/**
	 * Rows whose visibility applyConditionalAttribute switches; each branch sets all seven of
	 * them.
	 */
	private Row incCGIView$rowSellingAgentCode ;
	private Row incCGIView$rowSellingAgentName ;
	private Row incCGIView$rowBranchCode ;
	private Row incCGIView$rowBranchName ;
	private Row incCGIView$rowROCode ;
	private Row incCGIView$rowROName ;
	private Row incCGIView$rowHoldMail ;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs first, because the wired fields and arg used below are read only after it.
		super.doAfterCompose(comp);
		log.debug("doAfterCompose");
		// The parent is cast to the corporate create main window, so any other parent fails here
		// with a ClassCastException. setWinConfirm lets that main window reach this confirm
		// window.
		parent = (MainWinFoundationCustomerCorporateCreate) this.winCommonCustomerCorporateTabConfirm.getParent();
		parent.setWinConfirm(this.winCommonCustomerCorporateTabConfirm);
		// With no customer in arg, no section is filled and row visibility stays as the page
		// declares it.
		Customer customer = (Customer) arg.get("customer");
		if(customer != null){
			initGeneralInfo(customer);
			initIdentification(customer);
			initAddress(customer);
			initContact(customer);
			initDocumentCompleteness(customer);
			// Runs last. An exception from initGeneralInfo skips it along with the later sections.
			applyConditionalAttribute();
		}
	}
	
	/**
	 * For SELLINGAGENT, the branch, RO and hold-mail rows are shown and the selling-agent rows
	 * hidden; CUSTODIAN does the reverse. Any other code, a non-numeric value or a lookup error
	 * leaves every row as it was.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// Short.valueOf parses the text value. For example, "2" becomes 2, while "x" throws
			// the NumberFormatException handled below.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			if(appType == ApplicationType.SELLINGAGENT.getCode() ){
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);
				incCGIView$rowHoldMail.setVisible(true);
				
			} else if(appType == ApplicationType.CUSTODIAN.getCode() ){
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

	/**
	 * A DraritorException from the branch or sales lookup is not caught here. It propagates out of
	 * doAfterCompose and stops the remaining sections from being filled.
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// One formatter, with the application's date pattern, serves every date label in this
		// method. Null dates leave their label unset.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		log.debug("cifBank : "+ customer.getCifBank());
		
		incCGIView$lblCifBank.setValue(customer.getCifBank());
		incCGIView$lblSid.setValue(customer.getSid());
		incCGIView$lblCompanyName.setValue(customer.getCompanyName());
		
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());
		// getLookupValue yields an empty string for a missing or failed lookup, so these labels
		// show blank rather than null text.
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		
		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());
		if(customer.getRegistrationDate() != null ) {
			incCGIView$lblRegDateNpwp.setValue(sdf.format(customer.getRegistrationDate()));
		}
		if(customer.getRiskProfileId() != null){
			incCGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileId()));
	  	}
		incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		
		incCGIView$lblCompanyCategory.setValue(getLookupValue(customer.getCompanyCategory()));
		incCGIView$lblIndustryType.setValue(getLookupValue(customer.getIndustryType()));
		incCGIView$lblCompanyType.setValue(getLookupValue(customer.getCompanyType()));
		incCGIView$lblFundSource.setValue(getLookupValue(customer.getFundSource()));
		incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));
		incCGIView$lblInvestPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		if(customer.getTaxRate() != null ) {
			// Uses BigDecimal's engineering string. A plain value such as 0.15 prints as 0.15,
			// while a value needing an exponent uses a multiple of three, e.g. 1E+4 prints as
			// 10E+3.
			incCGIView$lblTaxRate.setValue(customer.getTaxRate().toEngineeringString());
		}
		
		incCGIView$lblSkdNumber.setValue(customer.getCodNo());
		if(customer.getCodExpiredDate() != null ) {
			incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer.getCodExpiredDate()));
		}
		
		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
		if(customer.getEstablishmentDate() != null ) {
			incCGIView$lblEstablishmentDate.setValue(sdf.format(customer.getEstablishmentDate()));
		}
		
		incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());
		incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());
		
		// Asset and profit values for each year are stored as lookup ids, so their text comes from
		// getLookupValue like the other coded fields.
		incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer.getAssetY1()));
		incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer.getAssetY2()));
		incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer.getAssetY3()));
		
		incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer.getProfitY3()));
		// The cooling-off flag is mapped to its display value only when present; otherwise the
		// label keeps its page value.
		if(customer.getCoolingPeriodFlag() != null){
			incCGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag()).getValue());
		}
		
		// Not wrapped in a try, so a DraritorException here ends this method. A null branch only
		// leaves both branch labels unset.
		Branch branch = referenceLookupEngine.getBranchById(customer.getBranchId());
		if(branch != null){
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
	  	}
		
		// getSellingAgentById handles its own errors by opening an error page and returning null.
		// This method then goes on with the selling-agent labels unset.
		SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
		if(sa != null){
			incCGIView$lblSellingAgentCode.setValue(sa.getSellingAgentCode());
			incCGIView$lblSellingAgentName.setValue(sa.getDisplayName());
	  	}
		
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if(sales != null){
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());
	  	}
		
		if(customer.getCountryCode() != null){
			// getCountryByCode returns the short name, or null when the country is not found or
			// the lookup fails.
			incCGIView$lblCountryOfNationality.setValue(getCountryByCode(customer.getCountryCode()));
	  	}
		
		// The statement type arrives as ready-made text in arg under its own key, not from the
		// customer object.
		String statementType = (String) arg.get("statementTypeLabel");
		incCGIView$lblStatementType.setValue(statementType);
	}
	
	/**
	 * Binds the customer's identification list to its grid. Each entry becomes one row built by
	 * createIdentificationGridRowRenderer.
	 */
	private void initIdentification(Customer customer){
		List<CustomerId> customerIds = customer.getCustomerIds();
	
		identificationModelList = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation.setModel(identificationModelList);
		incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}
	
	/**
	 * Walks every address and fills the legal-address labels or the mailing-address labels by
	 * address type. Addresses of any other type are ignored, and a later address of the same type
	 * overwrites the labels set by an earlier one.
	 */
	private void initAddress(Customer customer){
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		
		for (Iterator<CustomerAddress> iterator = addressList.iterator(); iterator.hasNext();) {
			CustomerAddress customerAddress = iterator.next();
			
			if(AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()){
				incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
				
				// Country, province and city are stored as codes. Each one is resolved to a name
				// only when present, and an unresolved code leaves its label blank.
				if(customerAddress.getCountry() != null){
					incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}
				if(customerAddress.getProvince() != null){
					incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}
				if(customerAddress.getCity() != null){
					incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}
				
				incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
				incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
				incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
				incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
			}
			
			// The mailing section has no phone, email or fax labels, so those values of a mailing
			// address are not shown.
			if(AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()){
				incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblMadrLine4.setValue(customerAddress.getLine4());
				
				if(customerAddress.getCountry() != null){
					incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}
				if(customerAddress.getProvince() != null){
					incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}
				if(customerAddress.getCity() != null){
					incCAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}
				
				incCAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}
		
	}
	
	/**
	 * Splits contacts by type into the plain contact grid and the authorized-person grid. A
	 * contact whose type matches neither code appears in neither grid.
	 */
	private void initContact(Customer customer){
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
		
		for (CustomerContact customerContact : customerContacts) {
			log.debug("customerContact : "+ customerContact.getContactType()+ ", "+ customerContact.getContactId() + ", "+ customer.getCustomerId());
			if(CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType()){
				contactList.add(customerContact);
			} if(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() == customerContact.getContactType()){
				authorizedList.add(customerContact);
			}
		}
		
		// Each grid gets its own model and renderer. Contacts render as plain labels, and
		// authorized persons get a clickable name.
		contactModelList = new ListModelList(contactList);
		incCAPView$grdContacts.setModel(contactModelList);
		incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());
		
		authorizedModelList = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson.setModel(authorizedModelList);
		incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
	}
	
	/**
	 * Binds the document list to its grid. Each document row carries a download link built by
	 * createDocumentGridRowRenderer.
	 */
	private void initDocumentCompleteness(Customer customer){
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
	
		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList);
		incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}

	public void onClick$btnBack(Event e){
		// Returns to the create window kept by the parent, handing over this confirm window.
		backTo(parent.getWinCreate(), winCommonCustomerCorporateTabConfirm);
	}

	/**
	 * Builds the notification arguments before inserting. They hold the label for a create-new
	 * button, the create page path from the parent and the title.
	 */
	public void onClick$btnConfirm(Event e) throws ParseException{
		Map<String, Object> args = new HashMap<>();
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.createnotificationtitle"));
		
		ReturnCode result;
		try {
			// A returned error code and a thrown DraritorException both end in the same failure
			// message, naming the company from the same customer argument.
			result = doInsert();
			// On success, the message for the returned code is filled with "Customer" and the
			// company name and wrapped in the success label. Navigation then replaces this window
			// with the common notify page.
			if(!result.isError()){
				args.put("Notification", CommonFns.getLabel("lbl.foundation.customer.corporate.create.successnotify",
						new Object[] {
						MessageHelper.getMessage(result.getCode(), new Object[] { "Customer", ((Customer) arg.get("customer")).getCompanyName() })}
						));
				navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"),
						args, winCommonCustomerCorporateTabConfirm);
			} else {
				// Made visible before scrolling, so the scroll lands on a shown label.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.customer.corporate.create.failnotify",
						new Object[]{MessageHelper.getMessage(result.getCode(), new Object[]{
								"Customer", ((Customer) arg.get("customer")).getCompanyName()
								})}
						));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// A thrown exception is reported through its own code, in the same way as an error
			// code returned by doInsert.
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.customer.corporate.create.failnotify",
					new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[]{
							"Customer", ((Customer) arg.get("customer")).getCompanyName()
							})}
					));
		}
		
	}

	public void onClick$btnCloseConfirm(Event e){
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	/**
	 * Reads the same customer from arg that the view was filled from and submits it with the
	 * CREATE_CUSTOMER transaction type. The same object fills both customer arguments and the last
	 * argument is null. The engine's ReturnCode is returned unchanged, and its exceptions
	 * propagate to the caller.
	 */
	public ReturnCode doInsert() throws DraritorException {
		
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		Customer customer = (Customer) arg.get("customer");
		
		log.info("customerAddresses : "+ customer.getCustomerAddresses());
		
		return customerEngine.submitCustomer(TransactionType.CREATE_CUSTOMER, customer, customer, null);
	}
	
	/**
	 * Builds one row for each CustomerId with five cells: id number, owner name, id-type lookup
	 * text, issue date and a download link.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1288025557196132519L;
			
			public void render(Row row, Object data) throws Exception {
				// Declared final so the click listener below can capture it. The file and name are
				// read from this object at click time, not at render time.
				final CustomerId customerId = (CustomerId) data;
				renderDataRow(row, customerId);
			}
			
			private void renderDataRow(Row row, final CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				

				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				
				if(customerId.getIssuedDate() != null){
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				} else {
					// An empty label fills the date cell when there is no date, so the download
					// link still lands in the last column.
					new Label().setParent(row);
				}
				
				
				A download = new A(CommonFns.getLabel("lbl.common.download")); 
				download.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws Exception {

						String eventName = event.getName();
				        if (eventName.equals("onClick")) {
				        	// With no bytes, a warning box is shown. With bytes but a null file
				        	// name, the click does nothing.
				        	if (customerId.getUploadedFile() != null) {
								if (customerId.getFileName() != null) {
									
									// The format is the text after the last dot: "deed.pdf" gives
									// index 4 and "pdf". A name without a dot gives -1, so
									// substring(0) returns the whole name, e.g. "scan".
									int indexFormat = customerId.getFileName().lastIndexOf(".");
									if (customerId.getFileName() != null) {
										// The media uses the file name, the derived format, the
										// content type "application/file" and the stored bytes.
										// Filedownload.save sends it to the browser.
										AMedia aMedia = new AMedia(customerId.getFileName(), customerId
												.getFileName().substring(indexFormat +1), "application/file",
												customerId.getUploadedFile());
										Filedownload.save(aMedia);
									}
								}
							}  else {
								Messagebox.show("No File Attached",
										CommonFns.getLabel("common.warning"),
										Messagebox.OK,
										Messagebox.EXCLAMATION);
							}

				        }
				    }
						


				});
				download.setParent(row);

			}
		};
	}
	
	/**
	 * Builds one row for each CustomerDocument: document number, name, type lookup text, issue
	 * date or an empty cell, and a download link.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7857916293807868074L;
			
			public void render(Row row, Object data) throws Exception {
				final CustomerDocument customerDocument = (CustomerDocument) data;
				renderDataRow(row, customerDocument);
			}
			
			private void renderDataRow(Row row, final CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				// Unlike the identification renderer, the bytes and file name are captured when
				// the row is rendered. A click therefore serves what the document held at that
				// moment.
				final byte[] uploadedFile = customerDocument.getUploadedFile();
				final String fileName = customerDocument.getFileName();

				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				
				
				if(customerDocument.getIssuedDate() != null){
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				} else {
					new Label().setParent(row);
				}
			
				
				A download = new A(
						CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
				        if (eventName.equals("onClick")) {
				        	if (uploadedFile != null) {
								if (fileName != null) {
									
									// Same format rule as for identifications: "report.xlsx" gives
									// "xlsx", and a name without a dot gives the whole name.
									int indexFormat = fileName.lastIndexOf(".");
									if (fileName != null) {
										AMedia aMedia = new AMedia(fileName, fileName
												.substring(indexFormat +1), "application/file",
												uploadedFile);
										Filedownload.save(aMedia);
									}
								}
							} else {
								Messagebox.show("No File Attached",
										CommonFns.getLabel("common.warning"),
										Messagebox.OK,
										Messagebox.EXCLAMATION);
							}

				        }
				    }
				});
				
				download.setParent(row);
				
			}
		};
	}
	
	/**
	 * Builds each authorized-person row: first name as a link, then position and mobile number.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7850440157605950365L;
			
			public void render(Row row, Object data) throws Exception {
				final CustomerContact customerContact = (CustomerContact) data;
				renderDataRow(row, customerContact);
			}
			
			private void renderDataRow(Row row, final CustomerContact customerContact) {
				
				A view = new A(customerContact.getFirstName());
				view.setParent(row);
				view.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = 2914671360940487735L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
				        if (eventName.equals("onClick")) {
				        	// The "customer" key holds the contact, not the customer. It is passed
				        	// together with the contact itself to open the authorized-person view
				        	// anchored on this window.
				        	Map<String, Object> args = new HashMap<String, Object>();
							args.put("customer", customerContact);
							Search.viewAuthPerson(winCommonCustomerCorporateTabConfirm, args, customerContact);
				        }
				    }
						
				});
		
				new Label(customerContact.getPosition()).setParent(row);		
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}
		};
	}
	
	/**
	 * Builds each plain contact row as three labels (first name, position, mobile number), with no
	 * link and no event.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5954812541724899691L;
			
			public void render(Row row, Object data) throws Exception {
				final CustomerContact customerContact = (CustomerContact) data;
				renderDataRow(row, customerContact);
			}
			
			private void renderDataRow(Row row, final CustomerContact customerContact) {
				
				new Label(customerContact.getFirstName()).setParent(row);
				new Label(customerContact.getPosition()).setParent(row);		
				new Label(customerContact.getMobilePhoneNo()).setParent(row);			
			}
		};
	}
	
	/**
	 * Resolves a lookup detail id to its display text. It returns an empty string when the detail
	 * is missing or the load throws; the error is only logged, so callers never receive null from
	 * here.
	 */
	public String getLookupValue(UUID lookupDetailId){
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		LookupDetail lookupDetail = null;
		
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if(lookupDetail != null){
				lookupValue = lookupDetail.getLookupValue();
			}
			
		} catch (DraritorException e) {
			log.error("getLookupValue : ", e);
		}
		
		return lookupValue;
	}
	
	/**
	 * Returns the country's short name, or null when it is not found. On a lookup error it opens
	 * the system-error notify page with the message for the error code and still returns null, so
	 * the caller keeps filling labels.
	 */
	public String getCountryByCode(String countryCode){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerCorporateTabConfirm);
		}
		if(country != null){
			return country.getShortName();
		} else {
	  		return null;
	  	}
	}
	
	/**
	 * Same pattern as getCountryByCode, returning the state name for a province code.
	 */
	public String getProvinceByCode(String provinceCode){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		State state = null;
		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerCorporateTabConfirm);
		}
		if(state != null){
			return state.getStateName();
		} else {
	  		return null;
	  	}
	}
	
	/**
	 * Same pattern as getCountryByCode, returning the city name for a city code.
	 */
	public String getCityByCode(String cityCode){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");	
		City city = null;
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerCorporateTabConfirm);
		}
		if(city != null){
			return city.getCityName();
		} else {
	  		return null;
	  	}
	}
	
	/**
	 * Loads a selling agent by id. On error it logs, opens the system-error notify page and
	 * returns null, which initGeneralInfo treats as no agent.
	 */
	private SellingAgent getSellingAgentById(UUID sellingAgentId){
		SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
		SellingAgent sellingAgent = null;
		try {
			sellingAgent = sellingAgentEngine.getSellingAgentById(sellingAgentId);
	  	} catch (DraritorException e) {
	  		log.error(e.getMessage(), e);
	  		Map<String, Object> args = new HashMap<>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerCorporateTabConfirm);
	  	}
		return sellingAgent;
	}
	
	/**
	 * Any exception, not only DraritorException, is logged and turned into an empty description.
	 */
	private String getScoreDescription(UUID scoreId){
		// The risk profile's text comes from the customer engine's score record; a missing score
		// gives an empty description.
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
	  	String scoreDesc = "";
	  	Score score = null;
		try {
			score = customerEngine.getScoreById(scoreId);
			if(score != null){
				scoreDesc = score.getScoreName();
			}
		} catch (Exception e) {
			// Only the exception object is logged, with no message text of its own.
			log.error(e);
		}
		
		return scoreDesc;
	}
}
