/*
 * Shows a rejected corporate lead customer for correction and resubmission in a ZK detail window,
 * then passes an edited copy on to a confirmation page. doAfterCompose reads the
 * AVMApplicationData passed under "AVMData" and deserializes its payload to a LeadCustomer. It
 * fills the general, address, identification, contact and document sections, and then
 * applyConditionalAttribute shows or hides rows by the configured application type. Each of the
 * four grids is backed by a ListModelList field that the edit and delete links and the doAfter*
 * callbacks change, and each row renderer numbers its rows with its own counter field so the links
 * know their model index. On save, doValidate checks the form and getArg builds a fresh
 * LeadCustomer from the controls and models.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddAuthPersonInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddContactPersonInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddDocumentInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddIdentificationInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerSearchROCodeInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationSearchBranchCodeCallerInterface;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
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
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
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

/**
 * Controller class for detail page
 * 
 * 
 */
public class FoundationLeadCustomerCorporateRejectedDetailComposer extends CommonComposer implements
		FoundationSearchBranchCodeCallerInterface, FoundationCustomerSearchROCodeInterface,
		FoundationCustomerAddIdentificationInterface, FoundationCustomerAddAuthPersonInterface,
		FoundationCustomerAddContactPersonInterface, FoundationCustomerAddDocumentInterface {

	private static final long serialVersionUID = 7360755141350672490L;

	/**
	 * The enclosing main window, taken from the detail window's parent in doAfterCompose; it is
	 * told which window resubmits and it supplies the list window that btnBack returns to.
	 */
	private AbstractMainWindowRejected parent;

	private Window winLeadCorporateRejectedDetail;

	private static final Logger log = LogManager.getLogger(FoundationLeadCustomerCorporateRejectedDetailComposer.class);

	// general information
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
	private Listbox cmbSellingAgent;
	private Textbox txtSellingAgentName;

	/**
	 * Host component given to the branch and RO search dialogs.
	 */
	private Div divCommonCustomerCorporateGeneralInfoCreate;

	private Listbox cmbFIAssetProfit1;
	private Listbox cmbFIAssetProfit2;
	private Listbox cmbFIAssetProfit3;
	private Listbox cmbFIOperatingProfit1;
	private Listbox cmbFIOperatingProfit2;
	private Listbox cmbFIOperatingProfit3;

	private Label errCompanyNameEmpty;
	private Label errDomicileEmpty;
	private Label errBranchCodeEmpty;
	private Label errRoCodeEmpty;
	private Label errNPWPEmpty;
	private Label errRegDateNPWPEmpty;
	private Label errCompanyTypeEmpty;
	private Label errFundSourceEmpty;
	private Label errIncomeEmpty;
	private Label errCustomerSegment;
	private Label errLEmailAddressInvalid;
	private Label errFaxNoEmpty;
	private Label errBusinessPhone;
	private Label errCompanyCategory;
	/**
	 * Asterisk labels made visible only while the selected company category's label is "PMA",
	 * marking the SKD number and expiry date as required.
	 */
	private Label skdasterix;
	private Label skddateasterix;
	private Label errSkdNumberIsEmpty;
	private Label errSkdDateIsEmpty;
	private Label errSellingAgentEmpty;

	// address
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

	private Label errEstablishmentDateIsEmpty;
	private Label errLadrLine1Empty;
	private Label errLadrCountryEmpty;
	private Label errLadrPostalCodeEmpty;
	private Label errMadrLine1Empty;
	private Label errMadrCountryEmpty;
	private Label errMadrPostalCodeEmpty;
	private Label errLadrCityEmpty;
	private Label errLadrProvinceEmpty;
	private Label errMadrCityEmpty;
	private Label errMadrProvinceEmpty;

	// authorized person
	private Grid grdAuthPerson;
	private Grid grdContacts;
	/**
	 * Authorized persons shown in grdAuthPerson, holding the CUSTOMER_AUTHORIZED_CONTACT entries
	 * split out in initContact; getArg copies them into the customer ahead of the regular
	 * contacts.
	 */
	private ListModelList authorizedModelList;
	private Div divCommonCustomerCorporateAuthPerson;

	/**
	 * Regular contacts shown in grdContacts, holding the CUSTOMER_CONTACT entries split out in
	 * initContact.
	 */
	private ListModelList contactModelList;

	// identification
	private Grid grdIdentificationInformation;
	private Div divCommonCustomerCorporateIdentification;
	/**
	 * Identifications shown in grdIdentificationInformation; also handed to the add dialog under
	 * "customerIds".
	 */
	private ListModelList identificationModelList;

	// documentationcompleteness
	private ListModelList documentationModelList = new ListModelList();
	private Grid grdDocumentsInformation;
	private Div divCommonCustomerCorporateDocuments;

	/**
	 * Made visible by doValidate whenever any check fails, and hidden when all checks pass.
	 */
	private Label errCommonError;

	/**
	 * Application type code read from the APPLICATION_TYPE system parameter in
	 * applyConditionalAttribute. doValidate requires a selling agent only when this equals the
	 * custodian code. It keeps its default of 0 if the parameter cannot be parsed.
	 */
	private short appType;

	/**
	 * Rows whose visibility applyConditionalAttribute switches between the selling-agent and
	 * custodian layouts.
	 */
	private Row rowSellingAgentCode;
	private Row rowSellingAgentName;
	private Row rowBranchCode;
	private Row rowBranchName;
	private Row rowROCode;
	private Row rowROName;
	private Row rowHoldMail;

	
	/**
	 * Key under which the caller supplies the workflow record in arg, and under which getArg
	 * passes that record on to the confirmation page.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Fills the form from the rejected record. The window must already be attached, because its
	 * parent is cast to AbstractMainWindowRejected, and arg must hold the AVMApplicationData under
	 * AVM_DATA. The sections are filled before applyConditionalAttribute runs. In the custodian
	 * layout, that means the branch and RO boxes set from the customer are then overwritten with
	 * the principal's branch and the first sales entry. If deserialization yields null, the form
	 * stays unfilled.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowRejected) winLeadCorporateRejectedDetail.getParent();
		// Registers this detail window with the main window as the one being resubmitted.
		parent.setWinResubmit(winLeadCorporateRejectedDetail);

		AVMApplicationData AVMData = (AVMApplicationData) this.arg.get(AVM_DATA);
		
		// getArg deserializes the payload again, so each save starts from its own copy of the
		// stored record.
		final Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		LeadCustomer customer = (LeadCustomer)serializedObject;
		
		if(customer!=null){
			// Debug trace of each stored contact before the contact grids are built.
			for(CustomerContact contact : customer.getCustomerContacts()){
				log.debug("contact : " + contact.getContactId() + ", "+ contact.getFirstName() + ", "+ contact.getMiddleName()  + ", "+ contact.getPosition());
			}
			initGeneralInfo(customer);
			initAddress(customer);
			initIdentification(customer);
			initContact(customer);
			initDocumentCompleteness(customer);
			
			// Runs last, so its layout defaults take precedence over values set from the customer.
			applyConditionalAttribute();
			
		}

		

	}

	/**
	 * Switches the form between the two layouts named by ApplicationType. SELLINGAGENT hides the
	 * selling agent rows and shows branch, RO and hold mail for the user to fill. CUSTODIAN shows
	 * the selling agent rows, hides branch, RO and hold mail, and fills them with defaults. Any
	 * other code leaves visibility as the page declares it. A non-numeric parameter or a lookup
	 * failure is only logged.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		try {
			// Short.valueOf throws NumberFormatException for a non-numeric parameter, which is
			// caught below; appType then keeps its previous value.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {

				rowSellingAgentCode.setVisible(false);
				rowSellingAgentName.setVisible(false);

				rowBranchCode.setVisible(true);
				rowBranchName.setVisible(true);

				rowROCode.setVisible(true);
				rowROName.setVisible(true);

				rowHoldMail.setVisible(true);
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				rowSellingAgentCode.setVisible(true);
				rowSellingAgentName.setVisible(true);

				rowBranchCode.setVisible(false);
				rowBranchName.setVisible(false);
				//default branch from security context

				ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
				// The default branch comes from the authenticated principal's context id, not from
				// the stored customer.
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal()
						.getContextId());
				// Only the branch code depends on the branch having an id; the name is written
				// either way.
				if (branch.getBranchId() != null) {
					txtBranchCode.setValue(branch.getBranchCode());
				}
				txtBranchName.setValue(branch.getBranchName());

				rowROCode.setVisible(false);
				rowROName.setVisible(false);

				// default RO
				List<?> salesList = referenceLookupEngine.getListSales();
				// With an empty sales list the RO boxes keep whatever initGeneralInfo put in them;
				// otherwise the first sales entry returned becomes the default RO.
				if (!salesList.isEmpty()) {
					Sales sales = (Sales) salesList.get(0);
					txtRoCode.setValue(sales.getSalesCode());
					txtRoName.setValue(sales.getSalesName());
				}

				rowHoldMail.setVisible(false);
				// Index 1 is the NO radio, because initGeneralInfo adds YES first and NO second to
				// rgrHoldMail.
				rgrHoldMail.setSelectedIndex(1);
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Copies the stored customer's general fields into the controls. The domicile and hold mail
	 * radios are created here, one per constant, so each call adds another pair to the groups.
	 * Branch and RO are looked up by id and stay blank when not found. Each lookup listbox is
	 * filled from its category with the stored UUID preselected. A DraritorException from a lookup
	 * propagates to doAfterCompose.
	 */
	private void initGeneralInfo(LeadCustomer customer) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		txtCompanyName.setValue(customer.getCompanyName());
		txtNpwp.setValue(customer.getTaxIdNo());
		dbRegDateNpwp.setValue(customer.getRegistrationDate());

		if (customer.getTaxRate() != null) {
			// The tax rate is shown as text; getArg parses it back with new BigDecimal.
			txtTaxRate.setValue(customer.getTaxRate().toEngineeringString());
		}
		if (customer.getCodNo() != null) {
			txtSkdNumber.setValue(customer.getCodNo());
		}
		if (customer.getCodExpiredDate() != null) {
			dtbExpiredDateSkd.setValue(customer.getCodExpiredDate());
		}

		txtCompanyLocation.setValue(customer.getCompanyLocation());
		dtbEstablishmentDate.setValue(customer.getEstablishmentDate());
		txtArticleOfAssociation.setValue(customer.getAssociationArticle());
		txtBussinessRegCertNo.setValue(customer.getBrcNo());

		// Each radio's value holds its Domicile code as text, so getArg can read it back with
		// Short.parseShort.
		Radio nationalDomicile = new Radio(Domicile.NATIONAL.getValue());
		nationalDomicile.setValue(Integer.toString(Domicile.NATIONAL.getCode()));
		nationalDomicile.setParent(rgrDomicile);
		Radio overseasDomicile = new Radio(Domicile.OVERSEAS.getValue());
		overseasDomicile.setValue(Integer.toString(Domicile.OVERSEAS.getCode()));
		overseasDomicile.setParent(rgrDomicile);
		// Any stored domicile other than the national code selects the overseas radio.
		if (customer.getDomicile().intValue() == Domicile.NATIONAL.getCode()) {
			rgrDomicile.setSelectedItem(nationalDomicile);
		} else {
			rgrDomicile.setSelectedItem(overseasDomicile);
		}

		Radio holdmailYes = new Radio(HoldMail.YES.getValue());
		holdmailYes.setValue(Short.toString(HoldMail.YES.getCode()));
		holdmailYes.setParent(rgrHoldMail);
		// Both hold mail radios are disabled, so neither the stored choice nor the custodian
		// default can be changed on this page.
		holdmailYes.setDisabled(true);
		Radio holdmailNo = new Radio(HoldMail.NO.getValue());
		holdmailNo.setValue(Short.toString(HoldMail.NO.getCode()));
		holdmailNo.setParent(rgrHoldMail);
		holdmailNo.setDisabled(true);

		// A stored value equal to the YES code selects YES; any other value selects NO.
		if (customer.getHoldMail().shortValue() == HoldMail.YES.getCode()) {
			rgrHoldMail.setSelectedItem(holdmailYes);
		} else {
			rgrHoldMail.setSelectedItem(holdmailNo);
		}

		// A missing branch or sales record leaves the matching code and name boxes empty.
		Branch branch = referenceLookupEngine.getBranchById(customer.getBranchId());
		if (branch != null) {
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
		}

		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if (sales != null) {
			txtRoCode.setValue(sales.getSalesCode());
			txtRoName.setValue(sales.getSalesName());
		}

		// Each call appends that category's lookup details to the listbox and preselects the one
		// whose id matches the stored UUID.
		renderListboxLookup(LookupCategory.CUSTOMER_SEGMENT.toString(), cmbCustomerSegment, customer.getSegment());

		renderListboxLookup(LookupCategory.COMPANY_CATEGORY.toString(), cmbCompanyCategory,
				customer.getCompanyCategory());
		

		renderListboxLookup(LookupCategory.COMPANY_TYPE.toString(), cmbCompanyType, customer.getCompanyType());

		renderListboxLookup(LookupCategory.INDUSTRY_TYPE.toString(), cmbIndustryType, customer.getIndustryType());

		renderListboxLookup(LookupCategory.SOURCE_OF_FUNDS.toString(), cmbFundSource, customer.getFundSource());

		renderListboxLookup(LookupCategory.SOURCE_OF_INCOME.toString(), cmbIncome, customer.getIncome());

		renderListboxLookup(LookupCategory.INVESTMENT_PURPOSE.toString(), cmbInvestmentPurpose,
				customer.getInvestmentPurpose());

		// Financial Information
		renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(), cmbFIAssetProfit1, customer.getAssetY1());
        renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(), cmbFIAssetProfit2, customer.getAssetY2());
        renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(), cmbFIAssetProfit3, customer.getAssetY3());
        // The three operating profit boxes share one lookup category, as the three asset boxes
        // above do, and differ only in which stored year value they preselect.
        renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT.toString(), cmbFIOperatingProfit1, customer.getProfitY1());
        renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT.toString(), cmbFIOperatingProfit2, customer.getProfitY2());
        renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT.toString(), cmbFIOperatingProfit3, customer.getProfitY3());
        
        	//selling agent
        	setSellingAgent(customer.getSellingAgentId());

	}

	/**
	 * Fills cmbSellingAgent with every selling agent, each item carrying its SellingAgent object
	 * as the value. It selects the agent whose id equals sellingAgentId and shows that agent's
	 * display name. A failed load is logged and leaves the listbox unfilled.
	 */
	private void setSellingAgent(UUID sellingAgentId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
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

				// equals is called on the agent's own id, so a null sellingAgentId simply matches
				// no item.
				if (sa.getSellingAgentId().equals(sellingAgentId)) {
					item.setSelected(true);
					
					txtSellingAgentName.setText(sa.getDisplayName());
				}
			}
		}
	}

	/**
	 * Toggles the SKD required markers so that only the category labelled "PMA" marks the SKD
	 * number and expiry date as required, matching the check in doValidate. A selection at index 0
	 * counts as no category and hides the markers.
	 */
	public void onSelect$cmbCompanyCategory(Event e) throws DraritorException
	{
		String selectedCategory = "";
		if (cmbCompanyCategory.getSelectedIndex() > 0)
			selectedCategory = cmbCompanyCategory.getSelectedItem().getLabel();
		
		if (selectedCategory.equals("PMA"))
		{
			skdasterix.setVisible(true);
			skddateasterix.setVisible(true);
		}
		else
		{
			skdasterix.setVisible(false);
			skddateasterix.setVisible(false);
			
		}
	}
		
		
	/**
	 * Fills the legal and mailing address sections. The loop sets the text fields, but only
	 * collects the country, province and city codes, because each dependent listbox needs its
	 * parent's code. The listboxes are then built in country, province, city order. When several
	 * addresses share a type, the last one wins. A type with no address keeps empty codes, so its
	 * lists load for an empty code and nothing is preselected.
	 */
	private void initAddress(LeadCustomer customer) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<CustomerAddress> addressList = customer.getCustomerAddresses();

		List<Country> countryList = new ArrayList<Country>();
		try {
			// If countries cannot be loaded, a notification page opens and the address lists are
			// still built, from an empty country list.
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winLeadCorporateRejectedDetail);
		}

		log.debug("addressList - size : " + addressList.size());

		String legalCountry = "";
		String legalState = "";
		String legalCity = "";
		String mailCountry = "";
		String mailState = "";
		String mailCity = "";

		for (CustomerAddress customerAddress : addressList) {
			log.debug("customerAddress : " + customerAddress.getAddressType() + ", "
					+ customerAddress.getLine1());
			// Only the legal address carries the business phone, email and fax; the mailing
			// address keeps its lines and postal code.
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
				txtLBusinessPhone.setValue(customerAddress.getPhoneNo());
				txtLEmailAddress.setValue(customerAddress.getEmailAddress());
				txtLFaxNumber.setValue(customerAddress.getFaxNo());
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

		// Both sections' country lists are built from the same countryList in the same order,
		// which onCheck$chkSameLegalAddress relies on when it copies a selected index.
		getCountries(cmbLadrCountry, countryList, legalCountry);
		getCountries(cmbLadrCountry, countryList, legalCountry);
		renderListboxProvinces(cmbLadrProvince, legalCountry, legalState);
		renderListboxCities(cmbLadrCity, legalState, legalCity);

		getCountries(cmbMadrCountry, countryList, mailCountry);
		renderListboxProvinces(cmbMadrProvince, mailCountry, mailState);
		renderListboxCities(cmbMadrCity, mailState, mailCity);

	}

	/**
	 * Wraps the stored identifications in a model list and binds it with a fresh renderer, which
	 * also resets the row counter.
	 */
	private void initIdentification(LeadCustomer customer) {
		List<CustomerId> customerIds = customer.getCustomerIds();

		identificationModelList = new ListModelList(customerIds);
		grdIdentificationInformation.setModel(identificationModelList);
		grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}

	/**
	 * Splits the stored contacts by contact type between the regular and authorized grids. A
	 * contact with a null type or any other code appears in neither grid, and so getArg does not
	 * carry it over.
	 */
	private void initContact(LeadCustomer customer) {
		List<CustomerContact> customerContacts = customer.getCustomerContacts();

		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();

		for (CustomerContact customerContact : customerContacts) {
			if (customerContact.getContactType() != null) {
				if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue())
					contactList.add(customerContact);
			}
			
			
			if (customerContact.getContactType() != null) {
				if (CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() == customerContact.getContactType().shortValue())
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
	 * Binds the stored documents to the document grid, replacing the initial empty model.
	 */
	private void initDocumentCompleteness(LeadCustomer customer) {
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();

		documentationModelList = new ListModelList(customerDocuments);
		grdDocumentsInformation.setModel(documentationModelList);
		grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}

	// identification
	private int indexIdenRow;

	/**
	 * This method purpose is to create intelligent row renderer for
	 * identification data list
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		// Resets the counter so that the first row this renderer draws gets index 0. Each render
		// call takes the current counter as the row's model index and then increments it, so rows
		// must be rendered in model order starting at 0. For example, a list of three IDs gives
		// rows 0, 1 and 2.
		indexIdenRow = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4664387536361594013L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId) {

				// idx is captured by the edit and delete listeners; it is the row's position in
				// identificationModelList at render time.
				int idx = indexIdenRow;

				// Issued dates use the application's configured date format; a null date leaves
				// the label blank.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				// The ID type is stored as a lookup UUID and shown as its lookup value, or blank
				// when no value is found.
				new Label(getLookupValue(customerId.getIdType())).setParent(row);

				Label issuedDateLabel = new Label();
				if (customerId.getIssuedDate() != null) {
					issuedDateLabel.setValue(sdf.format(customerId.getIssuedDate()));
				}
				issuedDateLabel.setParent(row);

				Hbox hbox = new Hbox();
				final A editButton = new A(CommonFns.getLabel("lbl.common.edit"));
				editButton.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -8587955095591080749L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {

							// The edit dialog gets the entry at idx and the same idx under "ind",
							// so doAfterAddPersonalIdentification replaces that entry instead of
							// appending a new one.
							CustomerId cb = (CustomerId) identificationModelList.get(idx);

							final Map<String, Object> args = new HashMap<String, Object>();
							args.put("flagCustomer", CustomerType.CORPORATE.getCode());
							args.put("caller", FoundationLeadCustomerCorporateRejectedDetailComposer.this);
							args.put("ind", idx);

							Search.addPersonalIdentification(divCommonCustomerCorporateIdentification, args, cb);
						}
					}
				});
				editButton.setParent(hbox);

				A deleteButton = new A(CommonFns.getLabel("lbl.common.delete"));
				deleteButton.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -6299696302152729948L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							log.debug("delete on click");
							// Removing at idx shifts later entries down by one. Resetting the
							// counter makes rows rendered afterwards number from 0 again, so their
							// links point at the new positions. For example, deleting idx 1 from
							// 0, 1, 2 leaves two entries, which are numbered 0 and 1.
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

	// document completeness
	private int indexDocRow;

	/**
	 * This method purpose is to create intelligent row renderer for document
	 * data list
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		// Same row numbering scheme as the identification renderer, using indexDocRow as the
		// position in documentationModelList.
		indexDocRow = 0;

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3997899275384582790L;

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
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -6647785989178201809L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {
							// Editing passes idx as "ind", so doAfterAddDocument overwrites the
							// entry in place.
							CustomerDocument custDoc = (CustomerDocument) documentationModelList.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("flagCustomer", CustomerType.CORPORATE.getCode());
							args.put("caller", FoundationLeadCustomerCorporateRejectedDetailComposer.this);
							args.put("ind", idx);

							Search.addPersonalDocument(divCommonCustomerCorporateDocuments, args, custDoc);
						}

					}
				});
				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 7592775530008903890L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {
							// After removal the counter is reset, so rows rendered afterwards are
							// numbered from 0 against the shortened list.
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

	// contact person
	private int indexContactRow;

	/**
	 * This method purpose is to create intelligent row renderer for contact
	 * data list
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		// Same row numbering scheme, with indexContactRow giving the position in contactModelList.
		indexContactRow = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8750023169385981095L;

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
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -8465565310083923971L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {
							CustomerContact contact = (CustomerContact) contactModelList.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationLeadCustomerCorporateRejectedDetailComposer.this);
							args.put("ind", idx);

							// Contact edits open in the authorized-person host div; idx goes in as
							// "ind", so doAfterAddContactPerson can replace the entry in
							// contactModelList.
							Search.addContactPerson(divCommonCustomerCorporateAuthPerson, args, contact);
						}

					}
				});

				edit.setParent(div);
				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 4041867782122156940L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {
							// Removes the contact at idx and resets the counter so rows rendered
							// afterwards are renumbered from 0.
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

	// authorized person
	private int indexAuthRow;

	/**
	 * This method purpose is to create intelligent row renderer for contact
	 * data list
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		// Same row numbering scheme, with indexAuthRow giving the position in authorizedModelList.
		indexAuthRow = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3956709025409362702L;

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
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -3723990115825345050L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {
							// The edit link reads from authorizedModelList at idx and sends idx as
							// "ind", so doAfterAddAuthPerson replaces that entry.
							CustomerContact contact = (CustomerContact) authorizedModelList.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationLeadCustomerCorporateRejectedDetailComposer.this);
							args.put("ind", idx);

							Search.addAuthPerson(divCommonCustomerCorporateAuthPerson, args, contact);
						}

					}
				});
				edit.setParent(div);

				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 871651531873937232L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {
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
	 * Opens the branch search with this composer as caller; doAfterSelectBranch is the callback
	 * that writes the chosen branch into the form.
	 */
	public void onClick$btnSearchBranchCode(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		Search.searchBranchCode(divCommonCustomerCorporateGeneralInfoCreate, args, branch);
	}

	/**
	 * Copies only the non-null parts of the selected branch, so a branch without a name keeps the
	 * previous name text.
	 */
	@Override
	public void doAfterSelectBranch(Branch branch) {
		if (branch.getBranchCode() != null)
			txtBranchCode.setValue(branch.getBranchCode());

		if (branch.getBranchName() != null)
			txtBranchName.setValue(branch.getBranchName());

	}

	/**
	 * Opens the RO search with this composer as caller; doAfterSearchROCode writes the choice
	 * back.
	 */
	public void onClick$btnSearchRoCode(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		Search.searchROCode(divCommonCustomerCorporateGeneralInfoCreate, args, sales);
	}

	/**
	 * Copies only the non-null code and name of the chosen sales record.
	 */
	@Override
	public void doAfterSearchROCode(Sales sales) {
		if (sales.getSalesCode() != null)
			txtRoCode.setValue(sales.getSalesCode());

		if (sales.getSalesName() != null)
			txtRoName.setValue(sales.getSalesName());

	}

	/**
	 * Appends one item per lookup detail in the category, labelled with the lookup value and
	 * valued with the detail UUID, and selects the item whose id matches lookupDetailUUID. Nothing
	 * is cleared first and no placeholder item is added. The ids are compared as strings, and a
	 * null UUID selects nothing. Load failures propagate as DraritorException.
	 */
	private void renderListboxLookup(String lookupCategory, Listbox listbox, UUID lookupDetailUUID)
			throws DraritorException {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		// Asking for rows 0 to Integer.MAX_VALUE fetches the whole category in one page.
		List<LookupDetail> lookupDetailList = lookupEngine.loadLookupList(lookupCategory, 0, Integer.MAX_VALUE);

		Listitem item;
		for (LookupDetail lookupDetail : lookupDetailList) {
			item = new Listitem(lookupDetail.getLookupValue(), lookupDetail.getLookupDtlId());
			item.setParent(listbox);

			if (lookupDetailUUID != null) {
				if (lookupDetailUUID.toString().equals(lookupDetail.getLookupDtlId().toString()))
					listbox.setSelectedItem(item);
			}
		}
	}

	/**
	 * Rebuilds a province listbox for a country. It clears the box, puts a please-select item at
	 * index 0, then adds one item per state, valued with the state code. That placeholder is why
	 * callers treat index 0 as no selection. provinceCode is dereferenced, so callers pass an
	 * empty string for none. If states cannot be loaded, a notification opens and only the
	 * placeholder remains.
	 */
	private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<State> stateList = new ArrayList<State>();
		try {
			stateList = referenceLookupEngine.getStates(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winLeadCorporateRejectedDetail);
		}

		listbox.getChildren().clear();

		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);

		for (State state : stateList) {
			Listitem listitem = new Listitem(state.getStateName(), state.getStateCode());
			listitem.setParent(listbox);

			if (provinceCode.equals(state.getStateCode()))
				listbox.setSelectedItem(listitem);
		}
	}

	/**
	 * Rebuilds a city listbox for a province in the same way: a please-select item at index 0,
	 * then one item per city, valued with the city code, and the item matching cityCode selected.
	 * cityCode must not be null.
	 */
	private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<City> cityList = new ArrayList<City>();
		try {
			cityList = referenceLookupEngine.getCities(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winLeadCorporateRejectedDetail);
		}
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);

		for (City city : cityList) {
			Listitem listitem = new Listitem(city.getCityName(), city.getCityCode());
			listitem.setParent(listbox);

			if (cityCode.equals(city.getCityCode()))
				listbox.setSelectedItem(listitem);
		}
	}

	/**
	 * Resolves a lookup detail id to its display value, returning an empty string when no detail
	 * is found or the load fails.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");

		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error(e);
		}

		return lookupValue;
	}

	/**
	 * When checked, copies the legal address into the mailing fields. Country and province are
	 * copied by index, which works because both country lists come from the same list and the
	 * mailing provinces are rebuilt for that country first. Cities are rebuilt for the mailing
	 * province with the legal city preselected, or emptied when either is unset. For example,
	 * legal indexes 4 and 2 select mailing indexes 4 and 2. Unchecking changes nothing.
	 */
	public void onCheck$chkSameLegalAddress(Event e) {
		if (chkSameLegalAddress.isChecked()) {
			txtMadrLine1.setValue(txtLadrLine1.getValue());
			txtMadrLine2.setValue(txtLadrLine2.getValue());
			txtMadrLine3.setValue(txtLadrLine3.getValue());
			txtMadrLine4.setValue(txtLadrLine4.getValue());
			txtMadrPostalCode.setValue(txtLadrPostalCode.getValue());

			if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
				cmbMadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
				// Rebuilding the mailing provinces here is what makes the province index copy
				// below land on the same state.
				renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
			}

			if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0
					&& cmbMadrCountry.getSelectedItem() != null)
				cmbMadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());

			if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0
					&& cmbMadrProvince.getSelectedItem() != null) {
				renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), cmbLadrCity
						.getSelectedItem().getValue().toString());
			} else
				renderListboxCities(cmbMadrCity, "", "");
		}
	}

	/**
	 * Returns to the rejected list window that the parent main window holds.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(), winLeadCorporateRejectedDetail);
	}

	/**
	 * Opens the authorized person dialog in the detail window with a new contact. The grid is
	 * extended here only when that contact carries a first name once Search.addAuthPerson returns.
	 * The added entry gets a fresh id, the authorized type and a not-deleted status, the same
	 * steps doAfterAddAuthPerson takes for a new entry.
	 */
	public void onClick$addAuthPerson(Event e) {
		log.debug("onClick$addAuthPerson");
		final Map<String, Object> args = new HashMap<String, Object>();
		CustomerContact contact = new CustomerContact();
		args.put("caller", this);

		Search.addAuthPerson(winLeadCorporateRejectedDetail, args, contact);

		if (contact.getFirstName() != null) {
			log.debug("add auth person success");
			contact.setContactId(UUID.randomUUID());
			contact.setContactType(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode());
			contact.setDeleteStatus(BooleanStatus.No.getCode());
			authorizedModelList.add(contact);
			grdAuthPerson.setModel(authorizedModelList);
			// A fresh renderer also resets indexAuthRow to 0 before the grid redraws.
			grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
		}
	}

	/**
	 * Callback of the authorized person dialog. An ind of -1 means a new person, added only if it
	 * has a first name, with a new id, the authorized type and a not-deleted status. Any other ind
	 * replaces the entry at that index and resets the row counter so rows are renumbered from 0.
	 */
	@Override
	public void doAfterAddAuthPerson(Integer ind, CustomerContact contact) {
		if (ind == -1) {
			if (contact.getFirstName() != null) {
				log.debug("add auth person success");
				contact.setContactId(UUID.randomUUID());
				contact.setContactType(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode());
				contact.setDeleteStatus(BooleanStatus.No.getCode());
				authorizedModelList.add(contact);
				grdAuthPerson.setModel(authorizedModelList);
				grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());

			}
		} else if (ind != -1) {
			authorizedModelList.set(ind, contact);
			grdAuthPerson.setModel(authorizedModelList);
			indexAuthRow = 0;
		}
	}

	/**
	 * Opens the contact dialog with an empty contact. Unlike the authorized person add, nothing is
	 * appended here, so a new contact enters contactModelList only through
	 * doAfterAddContactPerson.
	 */
	public void onClick$addContacts(Event e) {
		log.debug("onClick$addContacts");
		final Map<String, Object> args = new HashMap<String, Object>();
		CustomerContact contact = new CustomerContact();
		args.put("caller", this);
		Search.addContactPerson(winLeadCorporateRejectedDetail, args, contact);
	}

	/**
	 * An ind of -1 adds a contact that has a first name, giving it a new id, the regular contact
	 * type and a not-deleted status. Any other ind replaces the entry at that position and resets
	 * the row counter.
	 */
	@Override
	public void doAfterAddContactPerson(Integer ind, CustomerContact contact) {
		if (ind == -1) {
			if (contact.getFirstName() != null) {
				contact.setContactId(UUID.randomUUID());
				contact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
				contact.setDeleteStatus(BooleanStatus.No.getCode());
				contactModelList.add(contact);
				grdContacts.setModel(contactModelList);
				grdContacts.setRowRenderer(createContactGridRowRenderer());
			}
		} else if (ind != -1) {
			contactModelList.set(ind, contact);
			grdContacts.setModel(contactModelList);
			indexContactRow = 0;
		}
	}

	/**
	 * Opens the identification dialog for a new entry: an ind of -1 marks an add, and the current
	 * identificationModelList goes along under "customerIds".
	 */
	public void onClick$btnAddCorpIdentification(Event e) {
		final Map<String, Object> args = new HashMap<String, Object>();
		CustomerId object = new CustomerId();
		indexIdenRow = 0;
		args.put("flagCustomer", CustomerType.CORPORATE.getCode());
		args.put("customerIds", identificationModelList);
		args.put("caller", this);
		args.put("ind", -1);
		Search.addPersonalIdentification(divCommonCustomerCorporateIdentification, args, object);
	}

	/**
	 * Adds a new identification when ind is -1 and it has an ID number, giving it a new id and seq
	 * 0; otherwise replaces the entry at ind. getArg later rewrites seq to the list position.
	 */
	@Override
	public void doAfterAddPersonalIdentification(Integer ind, CustomerId object) {
		if (ind == -1) {
			if (object.getIdNumber() != null) {
				identificationModelList.add(object);
				object.setIdentificationId(UUID.randomUUID());
				object.setSeq(0L);

				grdIdentificationInformation.setModel(identificationModelList);
				grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
			}
		} else if (ind != -1) {
			identificationModelList.set(ind, object);
			grdIdentificationInformation.setModel(identificationModelList);
			indexIdenRow = 0;
		}
	}

	/**
	 * Opens the document dialog for a new document; no "ind" is put into args here.
	 */
	public void onClick$btnAddDocuments(Event e) {
		log.debug("onClick$btnAddDocuments");
		final Map<String, Object> args = new HashMap<String, Object>();
		CustomerDocument object = new CustomerDocument();
		indexDocRow = 0;
		args.put("flagCustomer", CustomerType.CORPORATE.getCode());
		args.put("caller", this);
		Search.addPersonalDocument(divCommonCustomerCorporateDocuments, args, object);
	}

	/**
	 * New documents (ind -1) need a document name and get a new id, a not-deleted status and seq
	 * 1. Any other ind replaces the entry at that position and resets the row counter.
	 */
	@Override
	public void doAfterAddDocument(Integer ind, CustomerDocument object) {
		if (ind == -1) {
			if (object.getDocumentName() != null) {
				object.setDocumentId(UUID.randomUUID());
				object.setDeleteStatus(BooleanStatus.No.getCode());
				object.setSeq(new Long("1"));

				documentationModelList.add(object);
				grdDocumentsInformation.setModel(documentationModelList);
				grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
			}
		} else if (ind != -1) {
			documentationModelList.set(ind, object);
			grdDocumentsInformation.setModel(documentationModelList);
			indexDocRow = 0;
		}
	}

	/**
	 * Moves to the confirmation page only when doValidate passes. getArg runs only in that case,
	 * so a failed validation leaves the model entries untouched.
	 */
	public void onClick$btnSave(Event e) {
	

		if (doValidate()) {

			navigateTo(
					ResourceHelper.getFoundationResource("zul.foundationLeadCustomerCorporateConfirm"),
					getArg(), winLeadCorporateRejectedDetail);
		}
	}

	/**
	 * Builds the argument map for the confirmation page: the confirm composer resource, a title,
	 * the rebuilt customer, the workflow record under AVM_DATA and its remarks as "rejectionNote".
	 * Each call gives the addresses, contacts, identifications and documents new random ids, set
	 * on the model objects themselves, so the ids differ from one save to the next.
	 */
	public Map<String, Object> getArg() {
		NodeManager nodeMgr = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		SalesEngine salesEngine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(
				"confirmComposer",
				ResourceHelper
						.getFoundationResource("class.FoundationLeadCustomerCorporateRejectedConfirmComposer"));
		args.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.editconfirmtitle"));

		LeadCustomer customer = new LeadCustomer();

		customer.setCustomerAddresses(new ArrayList<CustomerAddress>());
		customer.setCustomerIds(new ArrayList<CustomerId>());
		customer.setCustomerContacts(new ArrayList<CustomerContact>());
		customer.setCustomerDocuments(new ArrayList<CustomerDocument>());

		AVMApplicationData AVMData = (AVMApplicationData) this.arg.get(AVM_DATA);
		
		final Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		LeadCustomer oldCustomer = (LeadCustomer)serializedObject;
		
		// Only the lead id, customer type, prospect number and delete status come from the stored
		// customer. Every other field is read from the form.
		customer.setLeadCustId(oldCustomer.getLeadCustId());
		customer.setCustomerType(oldCustomer.getCustomerType());
		customer.setProspectNo(oldCustomer.getProspectNo());
		customer.setDeleteStatus(oldCustomer.getDeleteStatus());

		customer.setCompanyName(txtCompanyName.getValue());
		// Domicile and segment are read without null checks; doValidate has already required both.
		customer.setDomicile(Short.parseShort(rgrDomicile.getSelectedItem().getValue()));
		customer.setSegment((UUID) cmbCustomerSegment.getSelectedItem().getValue());

		List<Branch> branchList = null;
          List<UUID> ids = new ArrayList<UUID>();
           try {
               // Branch ids are limited to the nodes returned for the principal's context; if none
               // are returned, the id list stays empty.
               List<Node> nodeList = nodeMgr.getBranchList(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
               if(nodeList != null) {
                   for(Node node : nodeList) {
                       ids.add(node.getNodeId());
                   }
               }

               // Searches by the code and name shown in the form, first page of up to 10, and
               // takes the first match; with no match or a failure the customer gets no branch id.
               branchList = branchEngine.searchBranchByCodeAndName(txtBranchCode.getValue(), txtBranchName.getValue(), ids, 0, 10);

           } catch (WrongValueException e) {
               log.error(e);
           } catch (DraritorException e) {
               log.error(e);
           } catch (Exception e) {
               log.error(e.getMessage());
           }

		if (branchList != null && branchList.size() > 0) {
			Branch branch = branchList.get(0);
			customer.setBranchId(branch.getBranchId());
		}

		// Index 0 counts as no selection here, as it does in onSelect$cmbSellingAgent.
		if (cmbSellingAgent.getSelectedItem() != null && cmbSellingAgent.getSelectedIndex() > 0) {
			SellingAgent sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			customer.setSellingAgentId(sa.getSellingAgentId());
			customer.setSellingAgentCode(sa.getSellingAgentCode());
			customer.setSellingAgentName(sa.getDisplayName());
		}

		List<Sales> salesList = null;
		try {
			// The RO is resolved the same way: search by the shown code and name, take the first
			// of up to 10 results, and leave the sales id unset when nothing comes back.
			salesList = salesEngine.searchSales(txtRoCode.getValue(), txtRoName.getValue(), null, 0, 10);
		} catch (WrongValueException e) {
			log.error(e);
		} catch (DraritorException e) {
			log.error(e);
		}

		if (salesList != null && salesList.size() > 0) {
			Sales sales = salesList.get(0);
			customer.setSalesId(sales.getSalesId());
		}

		customer.setTaxIdNo(txtNpwp.getValue());
		// Dates read from the form go through DateUtil.getDateOnly before they are stored.
		customer.setRegistrationDate(DateUtil.getDateOnly(dbRegDateNpwp.getValue()));
	
		// Hold mail is set only when a radio is chosen; the radio's value is the HoldMail code as
		// text.
		if (rgrHoldMail.getSelectedItem() != null)
			customer.setHoldMail(Short.parseShort(rgrHoldMail.getSelectedItem().getValue()));

		// Each optional lookup is copied only when the selected index is above 0; otherwise that
		// field stays unset.
		if (cmbCompanyCategory.getSelectedItem() != null && cmbCompanyCategory.getSelectedIndex() > 0)
			customer.setCompanyCategory((UUID) cmbCompanyCategory.getSelectedItem().getValue());

		if (cmbIndustryType.getSelectedItem() != null && cmbIndustryType.getSelectedIndex() > 0)
			customer.setIndustryType((UUID) cmbIndustryType.getSelectedItem().getValue());

		if (cmbCompanyType.getSelectedItem() != null && cmbCompanyType.getSelectedIndex() > 0)
			customer.setCompanyType((UUID) cmbCompanyType.getSelectedItem().getValue());

		if (cmbFundSource.getSelectedItem() != null && cmbFundSource.getSelectedIndex() > 0)
			customer.setFundSource((UUID) cmbFundSource.getSelectedItem().getValue());

		if (cmbIncome.getSelectedItem() != null && cmbIncome.getSelectedIndex() > 0)
			customer.setIncome((UUID) cmbIncome.getSelectedItem().getValue());

		if (cmbInvestmentPurpose.getSelectedItem() != null && cmbInvestmentPurpose.getSelectedIndex() > 0)
			customer.setInvestmentPurpose((UUID) cmbInvestmentPurpose.getSelectedItem().getValue());

		if (txtTaxRate.getValue() != null && !txtTaxRate.getValue().trim().isEmpty()) {
			// Text that is not a number would throw NumberFormatException here, so doValidate
			// refuses it first.
			customer.setTaxRate(new BigDecimal(txtTaxRate.getValue()));
		}

		customer.setCodNo((txtSkdNumber.getValue()));
		customer.setCodExpiredDate(DateUtil.getDateOnly(dtbExpiredDateSkd.getValue()));
		customer.setCompanyLocation((txtCompanyLocation.getValue()));
		customer.setEstablishmentDate(DateUtil.getDateOnly(dtbEstablishmentDate.getValue()));
		customer.setAssociationArticle((txtArticleOfAssociation.getValue()));
		customer.setBrcNo((txtBussinessRegCertNo.getValue()));

		if (cmbFIAssetProfit1.getSelectedItem() != null && cmbFIAssetProfit1.getSelectedIndex() > 0)
			customer.setAssetY1((UUID) cmbFIAssetProfit1.getSelectedItem().getValue());

		if (cmbFIAssetProfit2.getSelectedItem() != null && cmbFIAssetProfit2.getSelectedIndex() > 0)
			customer.setAssetY2((UUID) cmbFIAssetProfit2.getSelectedItem().getValue());

		if (cmbFIAssetProfit3.getSelectedItem() != null && cmbFIAssetProfit3.getSelectedIndex() > 0)
			customer.setAssetY3((UUID) cmbFIAssetProfit3.getSelectedItem().getValue());

		if (cmbFIOperatingProfit1.getSelectedItem() != null && cmbFIOperatingProfit1.getSelectedIndex() > 0)
			customer.setProfitY1((UUID) cmbFIOperatingProfit1.getSelectedItem().getValue());

		if (cmbFIOperatingProfit2.getSelectedItem() != null && cmbFIOperatingProfit2.getSelectedIndex() > 0)
			customer.setProfitY2((UUID) cmbFIOperatingProfit2.getSelectedItem().getValue());

		if (cmbFIOperatingProfit3.getSelectedItem() != null && cmbFIOperatingProfit3.getSelectedIndex() > 0)
			customer.setProfitY3((UUID) cmbFIOperatingProfit3.getSelectedItem().getValue());

		// Addresses are rebuilt from the form with new ids: one legal and one mailing address on
		// every call, whatever the stored customer held.
		CustomerAddress legalAddress = new CustomerAddress();
		legalAddress.setAddressId(UUID.randomUUID());
		legalAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());
		legalAddress.setLine1(txtLadrLine1.getValue());
		legalAddress.setLine2(txtLadrLine2.getValue());
		legalAddress.setLine3(txtLadrLine3.getValue());
		legalAddress.setLine4(txtLadrLine4.getValue());
		// Country, province and city are stored as the codes held in the item values; index 0 is
		// the please-select placeholder and leaves them unset.
		if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0)
			legalAddress.setCountry(cmbLadrCountry.getSelectedItem().getValue().toString());
		if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
			legalAddress.setProvince(cmbLadrProvince.getSelectedItem().getValue().toString());
		}
		if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0) {
			legalAddress.setCity(cmbLadrCity.getSelectedItem().getValue().toString());
		}
		legalAddress.setPostalCode(txtLadrPostalCode.getValue());
		legalAddress.setPhoneNo(txtLBusinessPhone.getValue());
		legalAddress.setEmailAddress(txtLEmailAddress.getValue());
		legalAddress.setDeleteStatus(BooleanStatus.No.getCode());
		legalAddress.setFaxNo(txtLFaxNumber.getValue());

		customer.getCustomerAddresses().add(legalAddress);

		CustomerAddress mailingAddress = new CustomerAddress();
		mailingAddress.setAddressId(UUID.randomUUID());
		mailingAddress.setAddressType(AddressType.MAILING_ADDRESS.getCode());
		mailingAddress.setLine1(txtMadrLine1.getValue());
		mailingAddress.setLine2(txtMadrLine2.getValue());
		mailingAddress.setLine3(txtMadrLine3.getValue());
		mailingAddress.setLine4(txtMadrLine4.getValue());
		if (cmbMadrCountry.getSelectedItem() != null && cmbMadrCountry.getSelectedIndex() > 0)
			mailingAddress.setCountry(cmbMadrCountry.getSelectedItem().getValue().toString());
		if (cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0)
			mailingAddress.setProvince(cmbMadrProvince.getSelectedItem().getValue().toString());
		if (cmbMadrCity.getSelectedItem() != null && cmbMadrCity.getSelectedIndex() > 0)
			mailingAddress.setCity(cmbMadrCity.getSelectedItem().getValue().toString());
		mailingAddress.setPostalCode(txtMadrPostalCode.getValue());
		mailingAddress.setDeleteStatus(BooleanStatus.No.getCode());

		customer.getCustomerAddresses().add(mailingAddress);

		// Authorized persons are added before regular contacts, each with a fresh id; their
		// contact type was set when they were loaded or added.
		for (int i = 0; i < authorizedModelList.size(); i++) {
			log.debug("authorizedModelList");
			CustomerContact contact = (CustomerContact) authorizedModelList.get(i);
			contact.setContactId(UUID.randomUUID());
			customer.getCustomerContacts().add(contact);
		}

		for (int i = 0; i < contactModelList.size(); i++) {
			log.debug("contactModelList");
			CustomerContact contact = (CustomerContact) contactModelList.get(i);
			contact.setContactId(UUID.randomUUID());
			customer.getCustomerContacts().add(contact);

		}

		// seq becomes the position in the grid, so three identifications get 0, 1 and 2 whatever
		// seq they had before.
		for (int i = 0; i < identificationModelList.size(); i++) {
			CustomerId custId = (CustomerId) identificationModelList.get(i);
			custId.setIdentificationId(UUID.randomUUID());
			custId.setSeq((long) i);
			customer.getCustomerIds().add(custId);

		}

		for (int i = 0; i < documentationModelList.size(); i++) {
			CustomerDocument document = (CustomerDocument) documentationModelList.get(i);

			document.setDocumentId(UUID.randomUUID());
			customer.getCustomerDocuments().add(document);

		}

		// Beneficiaries and interests are not edited on this page and are sent as empty lists.
		List<CustomerBeneficiary> customerBeneficiaries = new ArrayList<CustomerBeneficiary>();
		customer.setCustomerBeneficiaries(customerBeneficiaries);

		List<CustomerInterest> customerInterests = new ArrayList<CustomerInterest>();
		customer.setCustomerInterests(customerInterests);

		//for workflow data
		
		args.put("customer", customer);
		
		// The same workflow record is forwarded, and its remarks are passed as the rejection note.
		AVMApplicationData data = (AVMApplicationData) this.arg.get(AVM_DATA);
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		return args;
	}

	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtCompanyName, errCompanyNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyRadio(rgrDomicile, errDomicileEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbCompanyType, errCompanyTypeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbFundSource, errFundSourceEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty)) {
			flag = false;
		}
		
		
		// A selling agent is required only in the custodian layout, where the selling agent rows
		// are shown.
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			if(ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgentEmpty)) {
				flag = false;
			}
		}

		if (ComponentValidation.isEmptyTextbox(txtRoCode, errRoCodeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtNpwp, errNPWPEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyDatebox(dbRegDateNpwp, errRegDateNPWPEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbIncome, errIncomeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbCustomerSegment, errCustomerSegment)) {
			flag = false;
		}
	
		if(ComponentValidation.isEmptyCombobox(cmbCompanyCategory, errCompanyCategory)) {
			flag = false;
		}
		
		// Same "PMA" test as onSelect$cmbCompanyCategory; for any other category the SKD error
		// labels are hidden so that stale messages disappear.
		String selectedCategory = "";
		if (cmbCompanyCategory.getSelectedIndex() > 0)
			selectedCategory = cmbCompanyCategory.getSelectedItem().getLabel();

		if (selectedCategory.equals("PMA"))
		{
			if(ComponentValidation.isEmptyTextbox(txtSkdNumber, errSkdNumberIsEmpty)) {
				flag = false;
			}
			if(ComponentValidation.isEmptyDatebox(dtbExpiredDateSkd, errSkdDateIsEmpty)) {
				flag = false;
			}
		}
		else
		{
			errSkdDateIsEmpty.setVisible(false);
			errSkdNumberIsEmpty.setVisible(false);
			
		}
				
		
		if(ComponentValidation.isEmptyDatebox(dtbEstablishmentDate, errEstablishmentDateIsEmpty)) {
			flag = false;
		}
		
		
		if(ComponentValidation.isEmptyTextbox(txtLadrLine1, errLadrLine1Empty)) {
			flag = false;
		}
		if(ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeEmpty)) {
			flag = false;
		}
		if(ComponentValidation.isEmptyCombobox(cmbLadrCountry, errLadrCountryEmpty)) {
			flag = false;
		}
		
		if(ComponentValidation.isEmptyTextbox(txtMadrLine1, errMadrLine1Empty)) {
			flag = false;
		}
		if(ComponentValidation.isEmptyTextbox(txtMadrPostalCode, errMadrPostalCodeEmpty)) {
			flag = false;
		}
		if(ComponentValidation.isEmptyCombobox(cmbMadrCountry, errMadrCountryEmpty)) {
			flag = false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbMadrCity, errMadrCityEmpty)) {
			flag = false;
		}
		if(ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty)) {
			flag = false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbMadrProvince, errMadrProvinceEmpty)) {
			flag = false;
		}
		if(ComponentValidation.isEmptyCombobox(cmbLadrProvince, errLadrProvinceEmpty)) {
			flag = false;
		}
		
	
		// The fax number is required and must pass the phone format check; an empty or malformed
		// value shows the phone format message and fails validation.
		if (!ComponentValidation.isEmptyTextbox(txtLFaxNumber, errFaxNoEmpty)
				&& ComponentValidation.isPhoneNo(txtLFaxNumber, errFaxNoEmpty)) {
			errFaxNoEmpty.setVisible(false);
		} else {
			errFaxNoEmpty.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
			flag = false;
		}

		// Email is optional: an empty box hides its error, and a filled one must pass isEmail.
		if (!ComponentValidation.isEmptyTextbox(txtLEmailAddress, errLEmailAddressInvalid)) {
			if (!ComponentValidation.isEmail(txtLEmailAddress, errLEmailAddressInvalid)) {
				errLEmailAddressInvalid.setValue(Labels
						.getLabel("msg.customer.address.corporate.emailaddressinvalid"));
				flag = false;
			}
		} else {
			errLEmailAddressInvalid.setVisible(false);
		}

		// Business phone is optional too, but when filled it must pass the phone format check.
		if (!ComponentValidation.isEmptyTextbox(txtLBusinessPhone, errBusinessPhone)) {
			if (!ComponentValidation.isPhoneNo(txtLBusinessPhone, errBusinessPhone)) {
				errBusinessPhone.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
				flag = false;
			}
		} else {
			errBusinessPhone.setVisible(false);
		}

		// A non-empty tax rate must parse as a BigDecimal, which getArg needs. There is no
		// separate message for it, only the common error. For example, "2.5" passes and "2,5"
		// fails.
		if (txtTaxRate.getValue() != null && !txtTaxRate.getValue().trim().isEmpty()) {
			try {
				new BigDecimal(txtTaxRate.getValue());
			} catch (NumberFormatException e) {
				flag = false;
			}
		}

		if (!flag)
			errCommonError.setVisible(true);
		else {
			errCommonError.setVisible(false);
		}

		return flag;
	}

	// get country by country Code
	private void getCountries(Listbox lbAddrCountry, List<Country> countries, String countryCode) {
		// Rebuilds a country listbox with please-select at index 0, then one item per country,
		// labelled with its short name and valued with its country code. The code that matches
		// countryCode, ignoring case, is selected; a null countryCode selects nothing.
		lbAddrCountry.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(lbAddrCountry);
		for (Country country : countries) {
			Listitem listitem = new Listitem();
			listitem.setValue(country.getCountryCode());
			listitem.setLabel(country.getShortName());
			listitem.setParent(lbAddrCountry);

			if (country.getCountryCode().equalsIgnoreCase(countryCode))
				listitem.setSelected(true);
		}
	}

	/**
	 * Picking a legal country reloads its provinces and resets the city list to just the
	 * placeholder; picking the placeholder leaves both lists as they were.
	 */
	public void onSelect$cmbLadrCountry(Event e) {
		if (cmbLadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbLadrProvince, cmbLadrCountry.getSelectedItem().getValue().toString(), "");
			renderListboxCities(cmbLadrCity, "", "");
		}
	}

	/**
	 * Picking a province reloads its cities; picking the placeholder leaves only the city
	 * placeholder.
	 */
	public void onSelect$cmbLadrProvince(Event e) {
		log.debug("onSelect$cmbLadrProvince");
		if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
			renderListboxCities(cmbLadrCity, cmbLadrProvince.getSelectedItem().getValue().toString(), "");
		} else
			renderListboxCities(cmbLadrCity, "", "");
	}

	/**
	 * Same cascade for the mailing address: a chosen country reloads its provinces and clears the
	 * cities.
	 */
	public void onSelect$cmbMadrCountry(Event e) {
		log.debug("onSelect$cmbMadrCountry");
		if (cmbMadrCountry.getSelectedItem() != null && cmbMadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
			renderListboxCities(cmbMadrCity, "", "");
		}
	}

	/**
	 * Picking a mailing province reloads its cities; picking the placeholder empties them down to
	 * the placeholder.
	 */
	public void onSelect$cmbMadrProvince(Event e) {
		log.debug("onSelect$cmbMadrProvince");
		if (cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0) {
			renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), "");
		} else
			renderListboxCities(cmbMadrCity, "", "");
	}

	/**
	 * Shows the chosen agent's display name, or clears the name when index 0 is selected.
	 */
	public void onSelect$cmbSellingAgent(Event e) throws DraritorException {
		SellingAgent sa = null;
		if (cmbSellingAgent.getSelectedIndex() > 0) {
			sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			if (sa != null)
				txtSellingAgentName.setValue(sa.getDisplayName());
		}
		else
			txtSellingAgentName.setValue("");
	}
}
