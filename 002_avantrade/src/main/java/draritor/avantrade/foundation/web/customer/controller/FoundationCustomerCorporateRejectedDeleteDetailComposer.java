/*
 * Shows a rejected corporate customer, loaded by the id in the composer's arguments, in a ZK
 * window, and lets the user edit its identification, contact, authorized-person and document
 * lists. doAfterCompose registers the window with the parent rejected-list window, loads the
 * customer through CustomerEngine, then fills the general data, the addresses and the grids, and
 * applies the application-type visibility rules last. The four grids work the same way: a
 * ListModelList holds the entries, a row renderer numbers rows through a shared counter field that
 * each edit and delete link captures, and a doAfter callback from the matching dialog adds or
 * replaces entries in that list. Engines fetched from the application context supply lookups,
 * countries, states, cities, branches, sales and selling agents.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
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
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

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
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationCustomerCorporateRejectedDeleteDetailComposer extends CommonComposer implements 
		FoundationSearchBranchCodeCallerInterface,
		FoundationCustomerSearchROCodeInterface, 
		FoundationCustomerAddIdentificationInterface,
		FoundationCustomerAddAuthPersonInterface, 
		FoundationCustomerAddContactPersonInterface, 
		FoundationCustomerAddDocumentInterface{
	
	private static final long serialVersionUID = -7970267605799155498L;

	/**
	 * Enclosing window that owns the rejected list; doAfterCompose stores this window on it, and
	 * the back button later reads it back from there.
	 */
	private AbstractMainWindowRejected parent;

	private Window winCorporateRejectedDelete;
	
private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateRejectedDeleteDetailComposer.class);

	private Label lblCifValue;
	private Textbox txtCifBank;
	private Textbox txtCompanyName;
	private Radiogroup rgrDomicile;
	private Listbox cmbCustomerSegment;

	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Textbox txtRoCode;
	private Textbox txtRoName;
	private Radiogroup rgrHoldMail;
	private Textbox txtNpwp;
	private DateboxRefined dbRegDateNpwp;
	private Listbox cmbCompanyCategory;
	private Listbox cmbIndustryType;
	private Listbox cmbCompanyType;
	private Listbox cmbFundSource;
	private Listbox cmbIncome;
	private Listbox cmbInvestmentPurpose;
	private Textbox txtTaxRate;	
	private Textbox txtSkdNumber;
	private DateboxRefined dtbExpiredDateSkd;
	private Textbox txtCompanyLocation;
	private DateboxRefined dtbEstablishmentDate;
	private Textbox txtArticleOfAssociation;
	private Textbox txtBussinessRegCertNo;
	private Div divCommonCustomerCorporateGeneralInfoCreate;
	private Listbox cmbFIAssetProfit1;
	private Listbox cmbFIAssetProfit2;
	private Listbox cmbFIAssetProfit3;
	private Listbox cmbSellingAgent;
	private Textbox txtSellingAgentName;
	private Listbox cmbFIOperatingProfit1;
	private Listbox cmbFIOperatingProfit2;
	private Listbox cmbFIOperatingProfit3;
	private Radiogroup rgrCoolingOffRight;
	private Textbox txtLadrLine1;
	private Textbox txtLadrLine2;
	private Textbox txtLadrLine3;
	private Textbox txtLadrLine4;
	private Listbox cmbLadrCountry;
	private Listbox cmbLadrProvince;
	private Listbox cmbLadrCity;
	private Textbox txtLadrPostalCode;
	private Textbox txtLBusinessPhone;
	private Textbox txtLEmailAddress;
	private Textbox txtLMobilePhone;
	private Textbox txtLFaxNumber;
	private Checkbox chkSameLegalAddress;
	private Textbox txtMadrLine1;
	private Textbox txtMadrLine2;
	private Textbox txtMadrLine3;
	private Textbox txtMadrLine4;
	private Listbox cmbMadrCountry;
	private Listbox cmbMadrProvince;
	private Listbox cmbMadrCity;
	private Textbox txtMadrPostalCode;
	private Grid grdAuthPerson;
	private Grid grdContacts;
	/**
	 * Model behind grdAuthPerson; it starts with the customer's contacts of the authorized type,
	 * and doAfterAddAuthPerson adds to it or replaces entries.
	 */
	private ListModelList authorizedModelList;
	private Div divCommonCustomerCorporateAuthPerson;
	/**
	 * Model behind grdContacts; it starts with the customer's contacts of the plain contact type
	 * and changes through doAfterAddContactPerson.
	 */
	private ListModelList contactModelList;
	private Grid grdIdentificationInformation;
	private Div divCommonCustomerCorporateIdentification;
	/**
	 * Model behind grdIdentificationInformation; initIdentification replaces it with a list built
	 * from the customer's ids.
	 */
	private ListModelList identificationModelList;	
	/**
	 * Starts as an empty list so the field is never null, but initDocumentCompleteness replaces it
	 * with the customer's documents when the window opens.
	 */
	private ListModelList documentationModelList = new ListModelList();
	private Grid grdDocumentsInformation;
	private Div divCommonCustomerCorporateDocuments;
	/**
	 * Application type read from the APPLICATION_TYPE system parameter in
	 * applyConditionalAttribute; it decides which of the branch rows or selling-agent rows are
	 * shown.
	 */
	private short appType;
	private Row rowSellingAgentCode;
	private Row rowSellingAgentName;
	private Row rowBranchCode;
	private Row rowBranchName;
	/**
	 * The four counters number rows while their grid renders. Each renderer copies the current
	 * value as its row index, then increments it. Creating a renderer, deleting a row or replacing
	 * an entry sets the counter back to zero.
	 */
	private int indexIdenRow;
	private int indexDocRow;
	private int indexContactRow;
	private int indexAuthRow;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		
		// Registers this window as the parent's rejected-list window; onClick$btnBack later reads
		// it back from the parent.
		parent = (AbstractMainWindowRejected) winCorporateRejectedDelete.getParent();
		parent.setWinRejectedList(winCorporateRejectedDelete);
		UUID custId = ((UUID)this.arg.get("customerId"));
		Customer customer = null;
		
		
		try {
			customer = customerEngine.getCustomerById(custId);
		} catch (Exception e) {
			log.error("doAfterCompose - getCustomerById : ", e);
		}
		
		if (customer != null) {
			// Debug trace only: each contact's id, names and position are logged before the form
			// is filled.
			for (CustomerContact contact : customer.getCustomerContacts()) {
				log.debug("contact : "+contact.getContactId()+", "+contact.getFirstName()+", "+contact.getMiddleName()+", "+contact.getPosition() );
			}
			
			initGeneralInfo(customer);
			initAddress(customer);
			initIdentification(customer);
			initContact(customer);
			initDocumentCompleteness(customer);			
			applyConditionalAttribute();
		}
	}
	
	/**
	 * The system parameter must parse as a short. If it does not, the NumberFormatException is
	 * logged and the rows keep the visibility the page gave them. Any code other than selling
	 * agent or custodian changes nothing.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			// Selling-agent mode hides the agent rows, shows the branch rows and forces item 1 of
			// the agent list selected, which needs at least two items in that listbox.
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				rowSellingAgentCode.setVisible(false);
				rowSellingAgentName.setVisible(false);
				rowBranchCode.setVisible(true);
				rowBranchName.setVisible(true);
				cmbSellingAgent.setSelectedIndex(1);
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				rowSellingAgentCode.setVisible(true);
				rowSellingAgentName.setVisible(true);
				rowBranchCode.setVisible(false);
				rowBranchName.setVisible(false);
				ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				// The code is written only when the loaded branch has an id. The name is written
				// whatever the id, so an empty branch object still clears or sets the name field.
				if (branch.getBranchId() != null) {
					txtBranchCode.setValue(branch.getBranchCode());
				}
				txtBranchName.setValue(branch.getBranchName());
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Fills the general-information section straight from the customer. The domicile, hold-mail
	 * and cooling-off radio buttons are created here, so they exist only after this runs. Each
	 * lookup listbox gets the full list for its category with the stored detail preselected. The
	 * method ends by filling the selling-agent list.
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		
		lblCifValue.setValue(customer.getCif().toString());
		txtCifBank.setValue(customer.getCifBank());
		txtCompanyName.setValue(customer.getCompanyName());

		txtNpwp.setValue(customer.getTaxIdNo());
		dbRegDateNpwp.setValue(customer.getRegistrationDate());
		txtTaxRate.setValue(customer.getTaxRate().toEngineeringString());
		txtSkdNumber.setValue(customer.getCodNo());
		dtbExpiredDateSkd.setValue(customer.getCodExpiredDate());
		txtCompanyLocation.setValue(customer.getCompanyLocation());
		dtbEstablishmentDate.setValue(customer.getEstablishmentDate());
		txtArticleOfAssociation.setValue(customer.getAssociationArticle());
		txtBussinessRegCertNo.setValue(customer.getBrcNo());

		// Each radio's value is its domicile code as text, and its label comes from the Domicile
		// constant. Any stored code other than NATIONAL selects the overseas button.
		Radio nationalDomicile = new Radio(Domicile.NATIONAL.getValue());
		nationalDomicile.setValue(Integer.toString(Domicile.NATIONAL.getCode()));
		nationalDomicile.setParent(rgrDomicile);
		Radio overseasDomicile = new Radio(Domicile.OVERSEAS.getValue());
		overseasDomicile.setValue(Integer.toString(Domicile.OVERSEAS.getCode()));
		overseasDomicile.setParent(rgrDomicile);
		if (customer.getDomicile().intValue() == Domicile.NATIONAL.getCode()) {
			rgrDomicile.setSelectedItem(nationalDomicile);
		} else {
			rgrDomicile.setSelectedItem(overseasDomicile);
		}

		// Same pattern for hold mail: a stored code equal to YES selects the yes button, and every
		// other code selects no.
		Radio holdmailYes = new Radio(HoldMail.YES.getValue());
		holdmailYes.setValue(Short.toString(HoldMail.YES.getCode()));
		holdmailYes.setParent(rgrHoldMail);
		Radio holdmailNo = new Radio(HoldMail.NO.getValue());
		holdmailNo.setValue(Short.toString(HoldMail.NO.getCode()));
		holdmailNo.setParent(rgrHoldMail);
		if (customer.getHoldMail().shortValue() == HoldMail.YES.getCode()) {
			rgrHoldMail.setSelectedItem(holdmailYes);
		} else {
			rgrHoldMail.setSelectedItem(holdmailNo);
		}

		Radio CoolingOffRightYes = new Radio(CoolingOffRight.YES.getValue());
		CoolingOffRightYes.setValue(Short.toString(CoolingOffRight.YES.getCode()));
		CoolingOffRightYes.setParent(rgrCoolingOffRight);
		Radio CoolingOffRightNo = new Radio(CoolingOffRight.NO.getValue());
		CoolingOffRightNo.setValue(Short.toString(CoolingOffRight.NO.getCode()));
		CoolingOffRightNo.setParent(rgrCoolingOffRight);

		// With no cooling-period flag stored, neither cooling-off button is selected.
		if (customer.getCoolingPeriodFlag() != null ) {
			if (customer.getCoolingPeriodFlag().shortValue() == CoolingOffRight.YES.getCode()) {
				rgrCoolingOffRight.setSelectedItem(CoolingOffRightYes);
			} else {
				rgrCoolingOffRight.setSelectedItem(CoolingOffRightNo);
			}
		}
		
		// Branch and sales fields are filled only when the engine returns an object, so an unknown
		// id leaves those textboxes as the page defined them.
		Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());
		if (branch != null) {
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());	
		}

		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if (sales != null) {
			txtRoCode.setValue(sales.getSalesCode());
			txtRoName.setValue(sales.getSalesName());
		}
		
		// Each call appends the full lookup list for the category and selects the entry whose
		// detail id matches the customer's stored value. The three asset listboxes share one
		// category, and so do the three operating-profit listboxes, each preselected from its own
		// year field.
		renderListboxLookup(LookupCategory.CUSTOMER_SEGMENT.toString(), cmbCustomerSegment, customer.getSegment());
		renderListboxLookup(LookupCategory.COMPANY_CATEGORY.toString(), cmbCompanyCategory, customer.getCompanyCategory());
		renderListboxLookup(LookupCategory.COMPANY_TYPE.toString(), cmbCompanyType, customer.getCompanyType());
		renderListboxLookup(LookupCategory.INDUSTRY_TYPE.toString(), cmbIndustryType, customer.getIndustryType());
		renderListboxLookup(LookupCategory.SOURCE_OF_FUNDS.toString(), cmbFundSource, customer.getFundSource());
		renderListboxLookup(LookupCategory.SOURCE_OF_INCOME.toString(), cmbIncome, customer.getIncome());
		renderListboxLookup(LookupCategory.INVESTMENT_PURPOSE.toString(), cmbInvestmentPurpose, customer.getInvestmentPurpose());
		renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(), cmbFIAssetProfit1, customer.getAssetY1());
		renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(), cmbFIAssetProfit2, customer.getAssetY2());
		renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(), cmbFIAssetProfit3, customer.getAssetY3());
		renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT.toString(), cmbFIOperatingProfit1, customer.getProfitY1());
		renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT.toString(), cmbFIOperatingProfit2, customer.getProfitY2());
		renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT.toString(), cmbFIOperatingProfit3, customer.getProfitY3());

		setSellingAgent(customer.getSellingAgentId());
		
	}
	
	/**
	 * Adds one item per selling agent. The item's label is the agent code and its value is the
	 * whole SellingAgent object, which onSelect$cmbSellingAgent reads back. The item whose id
	 * equals the given id is selected and its display name is copied into the name field. A load
	 * failure is logged and leaves the listbox unfilled. The listbox is not cleared first.
	 */
	private void setSellingAgent(UUID sellingAgentId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SellingAgent> sellingAgents = null;
		try {
			sellingAgents = referenceLookupEngine.getSellingAgents();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		if (sellingAgents != null) {
			for (SellingAgent sa : sellingAgents) {
				Listitem item = new Listitem(sa.getSellingAgentCode(), sa);
				item.setParent(cmbSellingAgent);
				if (sa.getSellingAgentId().equals(sellingAgentId)) {
					item.setSelected(true);
					txtSellingAgentName.setText(sa.getDisplayName());
				}
			}
		}
	}
	
	/**
	 * Copies the legal and mailing address lines into their textboxes and keeps the country,
	 * province and city codes. It then builds the cascading country, province and city listboxes
	 * for both addresses from those codes. Codes stay empty strings when no address of a type
	 * exists, so those listboxes end with only the please-select entry chosen.
	 */
	private void initAddress(Customer customer) {
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		List<Country> countryList = new ArrayList<Country>();
		// If the countries cannot be loaded, a notification window opens with the system-error
		// title and the engine's message. The method goes on with an empty country list, so the
		// country listboxes show only please-select.
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String , Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns
					.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			this.navigateTo(ResourceHelper
					.getFoundationResource("zul.notify"),
					argError, this.winCorporateRejectedDelete);
		}
		
		log.debug("addressList - size : "+addressList.size());
		
		String legalCountry = "";
		String legalState = "";
		String legalCity = "";
		String mailCountry = "";
		String mailState = "";
		String mailCity = "";
		
		// Address types are compared by code. If several addresses share a type, the last one in
		// list order is the one shown.
		for (CustomerAddress customerAddress : addressList) {
			log.debug("customerAddress : "+customerAddress.getAddressType() + ", " + customerAddress.getLine1());
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				log.debug("LEGAL_ADDRESS");
				txtLadrLine1.setValue(customerAddress.getLine1());
				txtLadrLine2.setValue(customerAddress.getLine2());
				txtLadrLine3.setValue(customerAddress.getLine3());
				txtLadrLine4.setValue(customerAddress.getLine4());
				
				legalCountry = customerAddress.getCountry();
				legalState = customerAddress.getProvince();
				legalCity = customerAddress.getCity();				
				txtLadrPostalCode.setValue(customerAddress.getPostalCode());
			}
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				log.debug("MAILING_ADDRESS");
				txtMadrLine1.setValue(customerAddress.getLine1());
				txtMadrLine2.setValue(customerAddress.getLine2());
				txtMadrLine3.setValue(customerAddress.getLine3());
				txtMadrLine4.setValue(customerAddress.getLine4());
				
				mailCountry = customerAddress.getCountry();
				mailState = customerAddress.getProvince();
				mailCity = customerAddress.getCity();
				txtMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}
		
		List<CustomerContact> customerContactList = customer.getCustomerContacts();
		log.debug("customerContactList - size : "+customerContactList.size());
		// Every contact overwrites the same four legal-address contact fields, so the values shown
		// come from the last contact in the list, whatever its type. An empty list leaves the
		// fields untouched.
		for (CustomerContact customerContact : customerContactList) {
			log.debug("customerContact : "+customerContact.getContactId());
			txtLBusinessPhone.setValue(customerContact.getOfficePhoneNo());
			txtLEmailAddress.setValue(customerContact.getEmailAddress());
			txtLMobilePhone.setValue(customerContact.getMobilePhoneNo());
			txtLFaxNumber.setValue(customerContact.getFaxNo());
		}
		
		// Provinces depend on the country code and cities on the province code, so each pair is
		// rendered in that order from the codes gathered above.
		renderListboxCountries(cmbLadrCountry, countryList, legalCountry);
		renderListboxProvinces(cmbLadrProvince, legalCountry, legalState);
		renderListboxCities(cmbLadrCity, legalState, legalCity);
		
		renderListboxCountries(cmbMadrCountry, countryList, mailCountry);
		renderListboxProvinces(cmbMadrProvince, mailCountry, mailState);
		renderListboxCities(cmbMadrCity, mailState, mailCity);
		
	}
	
	/**
	 * The grid shows the customer's id list through a new model. Creating the renderer also resets
	 * indexIdenRow, so row numbering starts at zero.
	 */
	private void initIdentification(Customer customer) {		
		List<CustomerId> customerIds = customer.getCustomerIds();
		identificationModelList = new ListModelList(customerIds);
		grdIdentificationInformation.setModel(identificationModelList);
		grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}
	
	/**
	 * Splits the customer's contacts by contact type into plain contacts and authorized persons.
	 * Contacts with no type, or with another type code, go to neither grid. Each list then backs
	 * its own grid and renderer.
	 */
	private void initContact(Customer customer) {
		List<CustomerContact> customerContacts = customer.getCustomerContacts();

		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
		for (CustomerContact customerContact : customerContacts) {
			if (customerContact.getContactType() != null && CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType()
					.shortValue()) {
				contactList.add(customerContact);
			}
			if (customerContact.getContactType() != null && CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() == customerContact.getContactType()
					.shortValue()) {
				authorizedList.add(customerContact);
			}
		}
		
		contactModelList = new ListModelList(contactList);
		grdContacts.setModel(contactModelList);
		grdContacts.setRowRenderer(createContactGridRowRenderer());
		
		authorizedModelList = new ListModelList(authorizedList);
		grdAuthPerson.setModel(authorizedModelList);
		grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
	}
	
	/**
	 * Binds the customer's documents to the documents grid. Building the renderer resets
	 * indexDocRow to zero.
	 */
	private void initDocumentCompleteness(Customer customer) {
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		documentationModelList = new ListModelList(customerDocuments);
		grdDocumentsInformation.setModel(documentationModelList);
		grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}
	
	
	/**
	 * Resets the shared counter and returns a renderer that writes one row per CustomerId: number,
	 * owner, id type text, issued date and edit and delete links. The first row rendered gets
	 * index 0, the next 1 and so on. Each link keeps that index, which is also the entry's
	 * position in identificationModelList while the list is unchanged.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		indexIdenRow = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5639864996539706494L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId) {
				// Copied into a final local so both listeners keep this row's position even after
				// the counter moves on.
				final int idx = indexIdenRow;
				
				// The date pattern comes from FormatterUtil; a null issued date leaves the label
				// empty instead of failing in format.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				// The id type is stored as a lookup detail id, and getLookupValue turns it into
				// display text, which is empty if the lookup fails.
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				
				Label issuedDateLabel = new Label();
				if (customerId.getIssuedDate() != null) {
					issuedDateLabel.setValue(sdf.format(customerId.getIssuedDate()));
				}
				issuedDateLabel.setParent(row);
				
				Hbox hbox = new Hbox();
				A editButton = new A(CommonFns.getLabel("lbl.common.edit"));
				editButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			
					private static final long serialVersionUID = -4329261455348340403L;

					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Opens the identification dialog on the entry at this row's index and
							// passes the index as "ind". doAfterAddPersonalIdentification then
							// replaces that entry instead of adding a new one.
							CustomerId cb = (CustomerId) identificationModelList.get(idx);

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationCustomerCorporateRejectedDeleteDetailComposer.this);
							args.put("ind", Integer.valueOf(idx));
							Search.addPersonalIdentification(divCommonCustomerCorporateIdentification, args, cb);
						}
					}
				});				
				editButton.setParent(hbox);
				
				A deleteButton = new A(CommonFns.getLabel("lbl.common.delete"));
				deleteButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			
					private static final long serialVersionUID = -5513082924377618868L;

					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							log.debug("delete on click");
							// Removes the entry at the captured index from the grid's own model,
							// sets the model back on the grid and resets the counter, so rows
							// rendered after this are numbered from zero again.
							ListModelList lml = (ListModelList) grdIdentificationInformation.getModel();
							lml.remove(idx);
							grdIdentificationInformation.setModel(lml);

							indexIdenRow = 0;
						}
					}
				});
				deleteButton.setParent(hbox);
				
				hbox.setParent(row);
				indexIdenRow++;
			}
		};
	}

	/**
	 * Document grid renderer built the same way: number, name and document type text, then edit
	 * and delete links in a Div separated by a Space. Each link keeps the index the counter had
	 * when its row was rendered.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {

		indexDocRow = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5981512434130966555L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, CustomerDocument doc) {
				final int idx = indexDocRow;
				
				new Label(doc.getDocumentNo()).setParent(row);
				new Label(doc.getDocumentName()).setParent(row);
				new Label(getLookupValue(doc.getDocumentType())).setParent(row);
				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.setParent(div);
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = 6917683530751698656L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CLICK)) {
							// The row index selects the document to edit, and passing it as "ind"
							// makes doAfterAddDocument replace that entry.
							CustomerDocument custDoc = (CustomerDocument) documentationModelList.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationCustomerCorporateRejectedDeleteDetailComposer.this);
							args.put("ind", Integer.valueOf(idx));
							Search.addPersonalDocument(divCommonCustomerCorporateDocuments, args, custDoc);
						}
					}
				});
				
				div.appendChild(new Space());
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = -4200866112130521308L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CLICK)) {
							// Removes by the captured index from the grid's current model and then
							// resets indexDocRow for later renders.
							ListModelList lml = (ListModelList) grdDocumentsInformation.getModel();							
							lml.remove(idx);
							grdDocumentsInformation.setModel(lml);
							indexDocRow = 0;
						}
					}
				});
				delete.setParent(div);
				
				div.setParent(row);
				indexDocRow++;
			}
		};
	}
	
	/**
	 * Contact grid renderer: first name, position and mobile number, with edit and delete links.
	 * Each row keeps its render-time index from indexContactRow.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {

		indexContactRow = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7057766899169578746L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row, CustomerContact customerContact) {
				final int idx = indexContactRow;
				
				new Label(customerContact.getFirstName()).setParent(row);
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			
					private static final long serialVersionUID = 7211272078544415071L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CLICK)) {
							// The edit dialog for a contact is opened on
							// divCommonCustomerCorporateAuthPerson with this row's index as "ind",
							// and doAfterAddContactPerson receives the result.
							CustomerContact contact = (CustomerContact) contactModelList.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationCustomerCorporateRejectedDeleteDetailComposer.this);
							args.put("ind", Integer.valueOf(idx));
							Search.addContactPerson(divCommonCustomerCorporateAuthPerson, args, contact);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = 611562464081343162L;

					@Override
					public void onEvent(Event event) throws Exception {

						if (event.getName().equals(Events.ON_CLICK)) {
							// Deleting removes the entry at the captured index from grdContacts'
							// model and restarts contact row numbering at zero.
							ListModelList lml = (ListModelList) grdContacts.getModel();
							lml.remove(idx);
							grdContacts.setModel(lml);
							indexContactRow = 0;
						}
						
					}
				});
				delete.setParent(div);
				
				div.setParent(row);
				
				indexContactRow++;
			}
		};
	}
	
	/**
	 * Authorized-person renderer; it shows the same three columns as the contact grid but reads
	 * and edits authorizedModelList, numbering rows through indexAuthRow.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {

		indexAuthRow = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5665182773775718477L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row, CustomerContact customerContact) {
				final int idx = indexAuthRow;
				
				new Label(customerContact.getFirstName()).setParent(row);
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
				
				Div div = new Div();
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = 4309783867106758595L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CLICK)) {
							// Opens the authorized-person dialog on the entry at this row's index,
							// passing the index so doAfterAddAuthPerson replaces it.
							CustomerContact contact = (CustomerContact) authorizedModelList.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationCustomerCorporateRejectedDeleteDetailComposer.this);
							args.put("ind", Integer.valueOf(idx));
							Search.addAuthPerson(divCommonCustomerCorporateAuthPerson, args, contact);
						}
					}
				});
				edit.setParent(div);
				
				div.appendChild(new Space());
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = 6699967030808504807L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CLICK)) {
							// Removes the authorized person at the captured index and resets
							// indexAuthRow.
							ListModelList lml = (ListModelList) grdAuthPerson.getModel();
							lml.remove(idx);
							grdAuthPerson.setModel(lml);
							indexAuthRow = 0;
						}
					}
				});
				delete.setParent(div);
				
				div.setParent(row);
				indexAuthRow++;
			}
		};
	}
	
	/**
	 * Opens the branch search with this composer as "caller" and an empty Branch; the chosen
	 * branch comes back through doAfterSelectBranch.
	 */
	public void onClick$btnSearchBranchCode(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		Search.searchBranchCode(divCommonCustomerCorporateGeneralInfoCreate, args, branch);
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		if(branch.getBranchCode() != null){
			txtBranchCode.setValue(branch.getBranchCode());	
		}
		if(branch.getBranchName() != null){
			txtBranchName.setValue(branch.getBranchName());
		}
	}
	
	/**
	 * Opens the relationship-officer search with this composer as caller; the result arrives in
	 * doAfterSearchROCode.
	 */
	public void onClick$btnSearchRoCode(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		Search.searchROCode(divCommonCustomerCorporateGeneralInfoCreate, args,sales);
	}

	@Override
	public void doAfterSearchROCode(Sales sales) {
		if(sales.getSalesCode() != null){
			txtRoCode.setValue(sales.getSalesCode());	
		}
		if(sales.getSalesName() != null){
			txtRoName.setValue(sales.getSalesName());
		}
	}
	
	/**
	 * Loads every detail of the category (offset 0, up to Integer.MAX_VALUE rows) and appends one
	 * item per detail. The item value is the detail id. Ids are compared as strings, so a null
	 * stored id selects nothing. Items are appended without clearing the listbox.
	 */
	private void renderListboxLookup(String lookupCategory,Listbox listbox,UUID lookupDetailUUID)
			throws DraritorException {
		LookupEngine lookupEngine = LookupEngine.class.cast(ContextHelper
				.getApplicationContext().getBean("lookupEngine"));

		List<LookupDetail> lookupDetailList = lookupEngine.loadLookupList(
				lookupCategory, 0, Integer.MAX_VALUE);

		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem item = new Listitem(lookupDetail.getLookupValue(),lookupDetail.getLookupDtlId());
			item.setParent(listbox);

			if (lookupDetailUUID != null && lookupDetailUUID.toString().equals(lookupDetail.getLookupDtlId().toString())) {
				listbox.setSelectedItem(item);
			}
		}
	}
	
	/**
	 * Rebuilds the listbox with please-select at index 0, so real countries start at index 1 and
	 * keep the order of countryList. The copy in onCheck$chkSameLegalAddress depends on this.
	 * countryCode must not be null, since equals is called on it.
	 */
	private void renderListboxCountries(Listbox listbox, List<Country> countryList, String countryCode) {
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns
				.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		
		for (Country country : countryList) {
			Listitem listitem = new Listitem(country
					.getShortName(), country
					.getCountryCode());
			
			listitem.setParent(listbox);
			
			if (countryCode.equals(country.getCountryCode())) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Rebuilds the province listbox for one country: please-select first, then each state with its
	 * code as value, preselecting the state whose code equals provinceCode. A load failure opens
	 * the error notification and leaves only please-select.
	 */
	private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = new ArrayList<State>();
		try {
			stateList = referenceLookupEngine.getStates(countryCode);
		} catch (DraritorException e) {
			Map<String , Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns
					.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			this.navigateTo(ResourceHelper
					.getFoundationResource("zul.notify"),
					argError, winCorporateRejectedDelete);
		}
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns
				.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		
		for (State state : stateList) {
			Listitem listitem = new Listitem(state.getStateName(), state.getStateCode());
			
			listitem.setParent(listbox);
			
			if (provinceCode.equals(state.getStateCode())) {
				listbox.setSelectedItem(listitem);
			}
		}
			
		
	}
	
	/**
	 * Same rebuild for cities of one province, preselecting the city whose code equals cityCode.
	 * An empty province code still goes to the engine, and whatever it returns is listed.
	 */
	private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<City> cityList = new ArrayList<City>();
		try {
			cityList = referenceLookupEngine.getCities(provinceCode);
		} catch (DraritorException e) {
			Map<String , Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns
					.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			this.navigateTo(ResourceHelper
					.getFoundationResource("zul.notify"),
					argError, winCorporateRejectedDelete);
		}
		
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns
				.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		
		for (City city : cityList) {
			Listitem listitem = new Listitem(city.getCityName(), city.getCityCode());
			
			listitem.setParent(listbox);
			
			if (cityCode.equals(city.getCityCode())) {
				listbox.setSelectedItem(listitem);
			}
		}
	}
	
	/**
	 * Resolves a lookup detail id to its display text, and returns an empty string when the detail
	 * is missing or loading fails. Each grid row calls it once per lookup column, so every call
	 * fetches the engine and loads one detail.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = LookupEngine.class.cast(ContextHelper
				.getApplicationContext().getBean("lookupEngine"));
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if(lookupDetail!=null){
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error(e);
		}
		return lookupValue; 
	}
	
	/**
	 * When checked, copies the legal address into the mailing fields. Unchecking changes nothing.
	 * The country is copied by index, which works because both country listboxes are built from
	 * the same countryList with please-select first. The provinces are then rebuilt for that
	 * country with nothing selected, and the legal province index is copied. Cities are rebuilt
	 * for the mailing province with the legal city preselected. Example: legal country at index 3
	 * and province at index 2 gives the mailing country index 3 and, in the rebuilt province list,
	 * index 2.
	 */
	public void onCheck$chkSameLegalAddress(Event e) {
		if (chkSameLegalAddress.isChecked()) {
			txtMadrLine1.setValue(txtLadrLine1.getValue());
			txtMadrLine2.setValue(txtLadrLine2.getValue());
			txtMadrLine3.setValue(txtLadrLine3.getValue());
			txtMadrLine4.setValue(txtLadrLine4.getValue());

			txtMadrPostalCode.setValue(txtLadrPostalCode.getValue());
			
			// Index 0 is please-select, so a legal address with no country chosen leaves the
			// mailing country and its provinces as they were.
			if (cmbLadrCountry.getSelectedItem()!=null && cmbLadrCountry.getSelectedIndex() > 0) {
				cmbMadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());			
				renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
			}			
			
			// Copying the province index relies on the province list having just been rebuilt for
			// the same country as the legal one.
			if (cmbLadrProvince.getSelectedItem()!=null && cmbLadrProvince.getSelectedIndex() > 0 && 
					cmbMadrCountry.getSelectedItem()!=null) {
				cmbMadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());				
			}
			
			if (cmbLadrCity.getSelectedItem()!=null && cmbLadrCity.getSelectedIndex() > 0 && 
					cmbMadrProvince.getSelectedItem()!=null) {
				// Cities are rebuilt from the mailing province's code, now the same province as
				// the legal one, with the legal city's code preselected.
				renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), cmbLadrCity.getSelectedItem().getValue().toString());
			}
		}
	}
	
	/**
	 * Returns through backTo with the window stored on the parent in doAfterCompose and this
	 * window.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinRejectedList(),winCorporateRejectedDelete);
	}
	
	
	/**
	 * Opens the authorized-person dialog on this window for a new, empty CustomerContact with this
	 * composer as caller; the result comes back through doAfterAddAuthPerson.
	 */
	public void onClick$addAuthPerson(Event e){
		log.debug("onClick$addAuthPerson");
		Map<String, Object> args = new HashMap<String, Object>();
		CustomerContact contact = new CustomerContact();
		args.put("caller", this);
		Search.addAuthPerson(winCorporateRejectedDelete, args, contact);
	}

	@Override
	public void doAfterAddAuthPerson(Integer ind, CustomerContact contact) {
		if (ind.intValue() == -1) {
			if (contact.getFirstName() != null) {
				log.debug("add auth person success");
				contact.setContactId(UUID.randomUUID());
				contact.setContactType(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode());
				contact.setDeleteStatus(BooleanStatus.No.getCode());
				authorizedModelList.add(contact);
				grdAuthPerson.setModel(authorizedModelList);
				grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
			}
		} else if (ind.intValue() != -1) {
			authorizedModelList.set(ind, contact);
			grdAuthPerson.setModel(authorizedModelList);
			indexAuthRow = 0;
		}
	}
	
	/**
	 * Opens the contact-person dialog on this window for a new contact; doAfterAddContactPerson
	 * handles the result.
	 */
	public void onClick$addContacts(Event e){
		log.debug("onClick$addContacts");
		Map<String, Object> args = new HashMap<String, Object>();
		CustomerContact contact = new CustomerContact();
		args.put("caller", this);
		Search.addContactPerson(winCorporateRejectedDelete, args, contact);
	}

	@Override
	public void doAfterAddContactPerson(Integer ind, CustomerContact contact) {
		if (ind.intValue() == -1) {
			if (contact.getFirstName() != null) {
				contact.setContactId(UUID.randomUUID());
				contact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
				contact.setDeleteStatus(BooleanStatus.No.getCode());
				contactModelList.add(contact);
				grdContacts.setModel(contactModelList);
				grdContacts.setRowRenderer(createContactGridRowRenderer());
			}
		} else  if (ind.intValue() != -1) {
			contactModelList.set(ind, contact);
			grdContacts.setModel(contactModelList);
			indexContactRow = 0;
		}
	}
	
	/**
	 * Passes "ind" as -1 so doAfterAddPersonalIdentification treats the dialog result as a new
	 * identification.
	 */
	public void onClick$btnAddCorpIdentification(Event e){
		
		Map<String, Object> args = new HashMap<String, Object>();
		CustomerId object = new CustomerId();
		args.put("caller", this);
		args.put("ind", Integer.valueOf(-1));
		Search.addPersonalIdentification(
				divCommonCustomerCorporateIdentification, args, object);
	}

	@Override
	public void doAfterAddPersonalIdentification(Integer ind, CustomerId object) {
		if (ind.intValue() == -1) {
			if (object.getIdNumber() != null) {
				identificationModelList.add(object);
				object.setIdentificationId(UUID.randomUUID());
				object.setSeq(Long.valueOf(0));
				
				grdIdentificationInformation.setModel(identificationModelList);
				grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
			}
		} else if (ind.intValue() != -1) {
			identificationModelList.set(ind, object);
			grdIdentificationInformation.setModel(identificationModelList);
			indexIdenRow = 0;
		}
	}
	
	/**
	 * Opens the document dialog for a new CustomerDocument with this composer as caller;
	 * doAfterAddDocument gets the result.
	 */
	public void onClick$btnAddDocuments(Event e){
		log.debug("onClick$btnAddDocuments");
		Map<String, Object> args = new HashMap<String, Object>();
		CustomerDocument object = new CustomerDocument();
		args.put("caller", this);
		Search.addPersonalDocument(divCommonCustomerCorporateDocuments, args,
				object);
	}
	
	@Override
	public void doAfterAddDocument(Integer ind, CustomerDocument object) {
		if (ind.intValue() == -1) {
			if (object.getDocumentName() != null) {
				object.setDocumentId(UUID.randomUUID());
				object.setDeleteStatus(BooleanStatus.No.getCode());
				object.setSeq(new Long("1"));

				documentationModelList.add(object);
				grdDocumentsInformation.setModel(documentationModelList);
				grdDocumentsInformation
						.setRowRenderer(createDocumentGridRowRenderer());
			}
		} else if (ind.intValue() != -1) {
			documentationModelList.set(ind, object);
			grdDocumentsInformation.setModel(documentationModelList);
			indexDocRow = 0;
		}
	}
	
	/**
	 * Items past index 0 carry their SellingAgent as value, and its display name is copied into
	 * the name field. Index 0, or no selection (index -1), clears the name.
	 */
	public void onSelect$cmbSellingAgent(Event e) throws DraritorException {
		SellingAgent sa = null;
		
		if (cmbSellingAgent.getSelectedIndex() > 0) {
			sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			if (sa != null) {
				txtSellingAgentName.setValue(sa.getDisplayName());
			}
		} else {
			txtSellingAgentName.setValue("");
		}
	}
}
