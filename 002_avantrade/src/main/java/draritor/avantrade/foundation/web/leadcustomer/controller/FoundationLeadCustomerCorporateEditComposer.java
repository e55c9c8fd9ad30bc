/*
 * Drives the edit screen for a stored corporate lead customer. On compose it loads the customer
 * and fills the general information widgets, the legal and mailing address listboxes and the
 * identification, contact, authorized person and document grids. Popups for branch, RO,
 * identifications, documents and contacts get this composer as their caller and report back
 * through the doAfter callbacks, which add or replace entries in the grid model lists. On save,
 * doValidate checks the widgets; getArg then reloads the customer, overwrites it with the screen
 * values and model lists, and passes it to a confirmation page. Country, province and city
 * listboxes cascade, and per-grid row counters give each edit or delete link its model index.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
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
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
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
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
import draritor.infinity.web.ui.SerializableRowRenderer;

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
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer for the edit window. It implements the caller interfaces so the search and add popups
 * opened from here can hand their results back to the matching doAfter methods.
 */
public class FoundationLeadCustomerCorporateEditComposer extends CommonComposer
		implements
		FoundationSearchBranchCodeCallerInterface,
		FoundationCustomerSearchROCodeInterface,
		FoundationCustomerAddIdentificationInterface,
		FoundationCustomerAddAuthPersonInterface,
		FoundationCustomerAddContactPersonInterface,
		FoundationCustomerAddDocumentInterface
{
	private static final long serialVersionUID = -2284672642464489474L;

	/**
	 * Root window of this screen. doAfterCompose casts its parent to
	 * MainWinFundationLeadCustomerSearch, so the window must sit inside that search window.
	 */
	private Window winCommonLeadCustomerCorporateTabEdit;
	
	
	/**
	 * Owning search window. It is told about this edit window on compose and supplies the search
	 * window that the back button returns to.
	 */
	private MainWinFundationLeadCustomerSearch parent;

	private static final Logger log = LogManager.getLogger(FoundationLeadCustomerCorporateEditComposer.class);

	private Div    				 divCommonCustomerCorporateGeneralInfoEdit;

	// Customer General Information	
	private Label				lblCifValue;
	private Textbox				txtCompanyName;
	/**
	 * The radios are created in initGeneralInfo with the domicile code as their value string, and
	 * getArg parses that string back to a short.
	 */
	private Radiogroup			rgrDomicile;
	private Listbox				cmbCustomerSegment;
	private Textbox				txtBranchCode;
	private	Textbox				txtBranchName;
	/**
	 * Each item's value is a SellingAgent object, set in setSellingAgent. getArg and
	 * onSelect$cmbSellingAgent cast it back.
	 */
	private Listbox				cmbSellingAgent;
	private	Textbox				txtSellingAgentName;
	private	Textbox				txtRoCode;
	private	Textbox				txtRoName;
	/**
	 * Holds two disabled radios added in initGeneralInfo, YES first and NO second. Custodian mode
	 * selects index 1, the NO radio, by position.
	 */
	private Radiogroup			rgrHoldMail;
	private	Textbox				txtNpwp;
	private	DateboxRefined				dbRegDateNpwp;
	private	Listbox				cmbCompanyCategory;
	private	Listbox				cmbIndustryType;
	private	Listbox				cmbCompanyType;
	private	Listbox				cmbFundSource;
	private	Listbox				cmbIncome;
	private	Listbox				cmbInvestmentPurpose;
	/**
	 * Free text. When it is not blank it must parse as a BigDecimal; doValidate checks that and
	 * getArg converts it.
	 */
	private	Textbox				txtTaxRate;
	private	Textbox				txtSkdNumber;
	private	DateboxRefined				dtbExpiredDateSkd;
	private	Textbox				txtCompanyLocation;
	private	DateboxRefined				dtbEstablishmentDate;
	private	Textbox				txtArticleOfAssociation;
	private	Textbox				txtBussinessRegCertNo;
	private	Listbox				cmbFIAssetProfit1;
	private	Listbox				cmbFIAssetProfit2;
	private	Listbox				cmbFIAssetProfit3;
	private	Listbox				cmbFIOperatingProfit1;
	private	Listbox				cmbFIOperatingProfit2;
	private	Listbox				cmbFIOperatingProfit3;
	
	// Error Empty
	private Label       errSellingAgentEmpty;
	private Label       errCompanyNameEmpty;
	private Label       errDomicileEmpty;
	private Label       errBranchCodeEmpty;
	private Label       errRoCodeEmpty;
	private Label       errNPWPEmpty;
	private Label       errRegDateNPWPEmpty;
	private Label       errCompanyTypeEmpty;
	private Label       errFundSourceEmpty;
	private Label		errCustomerSegment;
	private Label		errLEmailAddressInvalid;
	/**
	 * Serves both for an empty fax number and for one that fails the phone format check, because
	 * doValidate treats both cases the same way.
	 */
	private Label		errFaxNoEmpty;
	private Label		errBusinessPhone;
	private Label		errCompanyCategory;
	/**
	 * Required-field markers for the SKD number and SKD date. They are visible only while the
	 * chosen company category label contains PMA, which matches the rule doValidate enforces.
	 */
	private Label		skdasterix;
	private Label		skddateasterix;
	private Label		errSkdNumberIsEmpty;
	private Label		errSkdDateIsEmpty;
	private Label		errInvestmentPurposeEmpty;
	private Label		errFIOperatingProfit1Empty;

	// Customer Address
	private	Textbox				txtLadrLine1;
	private	Textbox				txtLadrLine2;
	private	Textbox				txtLadrLine3;
	private	Textbox				txtLadrLine4;
	private	Listbox				cmbLadrCountry;
	private	Listbox				cmbLadrProvince;
	private	Listbox				cmbLadrCity;
	private	Textbox				txtLadrPostalCode;
	private	Textbox				txtLBusinessPhone;
	private	Textbox				txtLEmailAddress;
	private	Textbox				txtLFaxNumber;
	private Checkbox			chkSameLegalAddress;
	private	Textbox				txtMadrLine1;
	private	Textbox				txtMadrLine2;
	private	Textbox				txtMadrLine3;
	private	Textbox				txtMadrLine4;
	private	Listbox				cmbMadrCountry;
	private	Listbox				cmbMadrProvince;
	private	Listbox				cmbMadrCity;
	private	Textbox				txtMadrPostalCode;
	// Error Empty
	private	Label		errLadrLine1Empty;
	private	Label		errLadrCountryEmpty;
	private	Label		errLadrPostalCodeEmpty;
	private	Label		errMadrLine1Empty;
	private	Label		errMadrCountryEmpty;
	private	Label		errMadrPostalCodeEmpty;
	private	Label		errLadrCityEmpty;
	private	Label		errLadrProvinceEmpty;
	private	Label		errMadrCityEmpty;
	private	Label		errMadrProvinceEmpty;
	private	Label		errEstablishmentDateIsEmpty;

	// Authorized Contact
	private Grid		grdAuthPerson;
	private Grid		grdContacts;
	private Div						divCommonCustomerCorporateAuthPersonEdit;
	/**
	 * Authorized persons shown in grdAuthPerson. initContact builds it and getArg reads it back
	 * into the customer's contacts, so it is null until a customer has loaded.
	 */
	private ListModelList authorizedModelList;
	
	
	/**
	 * Ordinary contacts shown in grdContacts. Like the authorized list, initContact fills it and
	 * getArg copies it after the authorized persons.
	 */
	private ListModelList contactModelList;
	
	// Identification Information
	private Grid						grdIdentificationInformation;
	/**
	 * Backs grdIdentificationInformation. initIdentification replaces this empty list with one
	 * that wraps the stored identifications; the add, edit and delete paths then change it in
	 * place.
	 */
	private ListModelList			identificationModelList	= new ListModelList();
	private Div	divCommonCustomerCorporateIdentificationEdit;

	// Documents Information
	private Grid						grdDocumentsInformation;
	private Div	divCommonCustomerCorporateDocumentsEdit;

	/**
	 * Backs grdDocumentsInformation. getArg numbers its entries by position before sending them
	 * on.
	 */
	private ListModelList		documentationModelList	= new ListModelList();

	// Common Error
	private Label       				errCommonError;	
		
	/**
	 * Application type read from a system parameter in applyConditionalAttribute. doValidate
	 * requires a selling agent only when it equals the custodian code. If reading or parsing the
	 * parameter fails, it keeps its default of 0.
	 */
	private short appType;

	/**
	 * Rows that applyConditionalAttribute shows or hides. The selling agent rows show only in
	 * custodian mode; the branch, RO and hold mail rows show only in selling agent mode.
	 */
	private	Row								rowSellingAgentCode;
	private	Row				rowSellingAgentName;
	private Row                             rowBranchCode;
    private Row                             rowBranchName;
    private Row                             rowROCode;
    private Row                             rowROName;
    private Row                             rowHoldMail;

    /**
     * Per-grid counters used while rendering. Each renderer factory resets its counter to 0, each
     * rendered row takes the current value as its model index and then increments it, and every
     * delete handler resets it to 0.
     */
    private int indexIdenRow;
    private int indexDocRow;
    private int indexAuthRow;
    private int indexContactRow;


    
	/**
	 * Loads the lead customer whose UUID came in the customerId argument, then fills the screen. A
	 * failed load is only logged: the customer stays null and no init step runs.
	 * applyConditionalAttribute runs last because custodian mode overwrites the branch, RO and
	 * hold mail values that initGeneralInfo set. It also selects a hold mail radio that only
	 * exists after initGeneralInfo.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
		log.debug("afterCompose");
        // Registers this window with the owning search window, whose getWinSearch the back handler
        // uses.
        parent = (MainWinFundationLeadCustomerSearch) winCommonLeadCustomerCorporateTabEdit.getParent();
        parent.setWinEdit(winCommonLeadCustomerCorporateTabEdit);
        UUID custId = (UUID) arg.get("customerId");
        LeadCustomer customer = null;
        try {
            customer = customerEngine.getLeadCustomer(custId);
        }
        catch (Exception e) {
            log.error("doAfterCompose - getLeadCustomer : ", e);
        }
		if (customer != null) {
		    for (CustomerContact contact: customer.getCustomerContacts()) {
		        log.debug("contact : " + contact.getContactId() + 
		                ", " + contact.getFirstName() + 
		                ", " + contact.getMiddleName() +
		                ", " + contact.getPosition());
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
	 * Shows or hides rows according to the application type parameter. In custodian mode it also
	 * fills the branch from the logged-in principal, the RO from the first sales entry and hold
	 * mail as NO. A lookup or parse failure is logged and leaves the rows as the page declared
	 * them.
	 */
	private void applyConditionalAttribute()
	{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try
		{
			// The parameter value is parsed as a short, so non-numeric text raises the
			// NumberFormatException caught below.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			// Selling agent mode only toggles visibility. The branch, RO and hold mail values stay
			// as loaded from the customer.
			if (appType == ApplicationType.SELLINGAGENT.getCode())
			{
				rowSellingAgentCode.setVisible(false);
                rowSellingAgentName.setVisible(false);
                rowBranchCode.setVisible(true);
                rowBranchName.setVisible(true);
                rowROCode.setVisible(true);
                rowROName.setVisible(true);
                rowHoldMail.setVisible(true);
			}
			else if (appType == ApplicationType.CUSTODIAN.getCode())
			{
				// Custodian mode takes the branch from the principal's context id, not from the
				// stored customer, replacing what initGeneralInfo showed.
				rowSellingAgentCode.setVisible(true);
                rowSellingAgentName.setVisible(true);
                rowBranchCode.setVisible(false);
                rowBranchName.setVisible(false);
                ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
                Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
                // The code is copied only when the loaded branch has an id; the name is copied
                // either way.
                if(branch.getBranchId()!=null){
                    txtBranchCode.setValue(branch.getBranchCode());
                }
                txtBranchName.setValue(branch.getBranchName());

                rowROCode.setVisible(false);
                rowROName.setVisible(false);

                // Custodian mode takes the RO from the first entry of getListSales, if any.
                List<?> salesList = engineRef.getListSales();
                if (!salesList.isEmpty()) {
                    Sales sales = (Sales) salesList.get(0);
                    txtRoCode.setValue(sales.getSalesCode());
                    txtRoName.setValue(sales.getSalesName());
                }

                rowHoldMail.setVisible(false);
                // Index 1 is the NO radio, the second one that initGeneralInfo added to this
                // group.
                rgrHoldMail.setSelectedIndex(1);
			}
		}
		catch (NumberFormatException e)
		{
			log.error(e.getMessage(), e);
		}
		catch (DraritorException e)
		{
			log.error(e.getMessage(), e);
		}
	}


	/**
	 * Copies the stored scalar fields into the general information widgets, builds the domicile
	 * and hold mail radios, and resolves the branch and RO by id. It then fills every lookup
	 * listbox with the stored selection and lists the selling agents. A lookup failure in
	 * renderListboxLookup propagates as DraritorException out of doAfterCompose.
	 */
	private void initGeneralInfo(LeadCustomer customer) throws DraritorException
	{
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	    
	    // The prospect number must be non-null here, since toString is called on it directly.
	    lblCifValue.setValue(customer.getProspectNo().toString());
	    txtCompanyName.setValue(customer.getCompanyName());
	    txtNpwp.setValue(customer.getTaxIdNo());
	    dbRegDateNpwp.setValue(customer.getRegistrationDate());
		if(customer.getTaxRate()!=null){
			// toEngineeringString prints ordinary rates such as 0.15 unchanged. When exponent
			// notation is needed, it uses an exponent that is a multiple of three.
			txtTaxRate.setValue(customer.getTaxRate().toEngineeringString());
		}
		
		if(customer.getCodNo()!=null){
			txtSkdNumber.setValue(customer.getCodNo());
		}
		if(customer.getCodExpiredDate()!=null){
			dtbExpiredDateSkd.setValue(customer.getCodExpiredDate());
		}
		
		txtCompanyLocation.setValue(customer.getCompanyLocation());
		dtbEstablishmentDate.setValue(customer.getEstablishmentDate());
		txtArticleOfAssociation.setValue(customer.getAssociationArticle());
		txtBussinessRegCertNo.setValue(customer.getBrcNo());
	    
	    
		// The radios are created on every call and appended to the group. initGeneralInfo must
		// therefore run once per compose, or the group would hold extra radios.
		Radio nationalDomicile = new Radio(Domicile.NATIONAL.getValue());
		nationalDomicile.setValue(Integer.toString(Domicile.NATIONAL.getCode()));
		nationalDomicile.setParent(rgrDomicile);
		
		Radio overseasDomicile = new Radio(Domicile.OVERSEAS.getValue());
		overseasDomicile.setValue(Integer.toString(Domicile.OVERSEAS.getCode()));
		overseasDomicile.setParent(rgrDomicile);
		
		// Any domicile code other than NATIONAL selects the overseas radio. The stored domicile
		// must be non-null, because intValue is called on it.
		if (customer.getDomicile().intValue() == Domicile.NATIONAL.getCode())
			rgrDomicile.setSelectedItem(nationalDomicile);
		else
			rgrDomicile.setSelectedItem(overseasDomicile);
		
		Radio holdmailYes = new Radio(HoldMail.YES.getValue());
		holdmailYes.setValue(Short.toString(HoldMail.YES.getCode()));
		holdmailYes.setParent(rgrHoldMail);
		// Both hold mail radios are disabled, so the user cannot change hold mail on this screen.
		// Only custodian mode alters the selection.
		holdmailYes.setDisabled(true);
		
		Radio holdmailNo = new Radio(HoldMail.NO.getValue());
		holdmailNo.setValue(Short.toString(HoldMail.NO.getCode()));
		holdmailNo.setParent(rgrHoldMail);
		holdmailNo.setDisabled(true);
		
		// Any stored value other than the YES code selects NO.
		if (customer.getHoldMail().shortValue() == HoldMail.YES.getCode())
			rgrHoldMail.setSelectedItem(holdmailYes);
		else
			rgrHoldMail.setSelectedItem(holdmailNo);
		
		// If either lookup returns null, its two text boxes stay empty until custodian mode or a
		// search popup fills them.
		Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());
		if (branch != null) {
		    log.debug("branch : " + branch.getBranchCode() + ", " + branch.getBranchName());
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
		}
		
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if (sales != null) {
            log.debug("sales : " + sales.getSalesCode() + ", " + sales.getSalesName());
			txtRoCode.setValue(sales.getSalesCode());
			txtRoName.setValue(sales.getSalesName());
		}
		
		log.debug("customer fund source : " + customer.getFundSource());
		
	    // Each lookup listbox is filled from its category with the stored UUID preselected. The
	    // three asset listboxes share one category, and so do the three operating profit
	    // listboxes.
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
		// Runs last; the stored selling agent id picks the matching agent and shows its display
		// name.
		setSellingAgent(customer.getSellingAgentId());
	}

	
	/**
	 * Appends one item per selling agent, labeled by code and valued by the agent object, and
	 * selects the one whose id equals the given id. A failed fetch is logged and leaves the
	 * listbox untouched. A null id matches no agent, so nothing is selected and the name box stays
	 * empty.
	 */
	private void setSellingAgent(UUID sellingAgentId) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List <SellingAgent> sellingAgents = null;
		try
		{
			sellingAgents = referenceLookupEngine.getSellingAgents();
		}
		catch (DraritorException e)
		{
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
	 * Picks the legal and mailing addresses out of the stored list by address type and copies
	 * their lines and postal codes; the legal one also supplies phone, email and fax. It then
	 * rebuilds both country, province and city chains with the stored codes preselected. If two
	 * addresses share a type, the later one in the list wins.
	 */
	private void initAddress(LeadCustomer customer)
	{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		List<Country> countryList = new ArrayList<Country>();
		try
		{
			// If countries cannot be loaded, a system error notification opens and the country
			// listboxes get only their please select entry.
			countryList = referenceLookupEngine.getCountries();
		}
		catch (DraritorException e)
		{
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerCorporateTabEdit);
		}

        log.debug("addressList - size : " + addressList.size());
        
        // Codes start as empty strings rather than null because the render helpers call equals on
        // them.
        String legalCountry = "";
        String legalState = "";
        String legalCity = "";
        String mailCountry = "";
        String mailState = "";
        String mailCity = "";
        
        // A stored address with a null country, province or city leaves the matching code at its
        // empty default, because of the null checks in this loop.
        for (CustomerAddress customerAddress : addressList)
		{
            log.debug("customerAddress : " + customerAddress.getAddressType() + ", " + customerAddress.getLine1());
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue())
			{
			    log.debug("LEGAL_ADDRESS");
				txtLadrLine1.setValue(customerAddress.getLine1());
				txtLadrLine2.setValue(customerAddress.getLine2());
				txtLadrLine3.setValue(customerAddress.getLine3());
				txtLadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null)
					legalCountry = customerAddress.getCountry();
				if (customerAddress.getProvince() != null)
					legalState = customerAddress.getProvince();
				if (customerAddress.getCity() != null)
					legalCity = customerAddress.getCity();
				txtLadrPostalCode.setValue(customerAddress.getPostalCode());
				txtLBusinessPhone.setValue(customerAddress.getPhoneNo());
				txtLEmailAddress.setValue(customerAddress.getEmailAddress());
				txtLFaxNumber.setValue(customerAddress.getFaxNo());
			}
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue())
			{
			    log.debug("MAILING_ADDRESS");
				txtMadrLine1.setValue(customerAddress.getLine1());
				txtMadrLine2.setValue(customerAddress.getLine2());
				txtMadrLine3.setValue(customerAddress.getLine3());
				txtMadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null)
					mailCountry = customerAddress.getCountry();
				if (customerAddress.getProvince() != null)
					mailState = customerAddress.getProvince();
				if (customerAddress.getCity() != null)
					mailCity = customerAddress.getCity();
				txtMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}
        
        // Provinces are loaded for the stored country and cities for the stored province, so each
        // chain shows the saved selection without any user action.
        renderListboxCountries(cmbLadrCountry, countryList, legalCountry);
        renderListboxProvinces(cmbLadrProvince, legalCountry, legalState);
        renderListboxCities(cmbLadrCity, legalState, legalCity);
        renderListboxCountries(cmbMadrCountry, countryList, mailCountry);
        renderListboxProvinces(cmbMadrProvince, mailCountry, mailState);
        renderListboxCities(cmbMadrCity, mailState, mailCity);

	}

	/**
	 * Wraps the stored identifications in the model list that the grid shows and getArg later
	 * reads. Creating the renderer also resets indexIdenRow to 0.
	 */
	private void initIdentification(LeadCustomer customer){
		List<CustomerId> customerIds = customer.getCustomerIds();
		
		identificationModelList = new ListModelList(customerIds);
		grdIdentificationInformation.setModel(identificationModelList);
		grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());

	}

	/**
	 * Splits the stored contacts by type into the ordinary contact grid and the authorized person
	 * grid. A contact with a null type, or any other type, lands in neither list. Because getArg
	 * rebuilds the customer's contacts from these two lists only, such a contact is not passed on
	 * to the confirm page.
	 */
	private void initContact(LeadCustomer customer){
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		
		List <CustomerContact> contactList = new ArrayList<>();
		List <CustomerContact> authorizedList = new ArrayList<>();
		for(CustomerContact customerContact: customerContacts){
			if (customerContact.getContactType() != null &&
					CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue()){
				contactList.add(customerContact);
				
			}
			if(customerContact.getContactType() != null &&
					CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() == customerContact.getContactType().shortValue()){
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
	 * Shows the stored documents through documentationModelList, the list that getArg later
	 * numbers and sends on.
	 */
	private void initDocumentCompleteness(LeadCustomer customer) {
			
		List <CustomerDocument> customerDocuments = customer.getCustomerDocuments();

		log.debug("customerDocuments : " + customerDocuments.size());
		for (CustomerDocument customerDocument: customerDocuments) {
			log.debug("customerDocument : " + customerDocument.getDocumentId());
		}
		documentationModelList = new ListModelList(customerDocuments);
		grdDocumentsInformation.setModel(documentationModelList);
		grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}
	 
	 /**
	  * Returns the identification row renderer and resets indexIdenRow, so the first row rendered
	  * afterwards gets index 0. Each row shows id number, owner name, the id type's lookup value
	  * and the issued date, followed by edit and delete links bound to that row's index.
	  */
	 protected SerializableRowRenderer createIdentificationGridRowRenderer(){
		 	indexIdenRow=0;
		 
	        return new SerializableRowRenderer() {
				private static final long serialVersionUID = 5180088924482626725L;
				
	            public void render(final Row row, Object data) throws Exception{
	            	renderDataRow(row, (CustomerId) data);	             
	            }
	            
	            private void renderDataRow(final Row row, final CustomerId customerId) {
    	       		// Captures the row's model index. A grid of three identifications rendered in
    	       		// order gives the rows 0, 1 and 2.
    	       		final int idx = indexIdenRow;
    	       		// The date pattern comes from FormatterUtil. A null issued date leaves the
    	       		// label blank.
    	       		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    	       		new Label(customerId.getIdNumber()).setParent(row);
    	       		new Label(customerId.getIdOwnerName()).setParent(row);
    	       		// An id type whose lookup is missing, or fails to load, shows as a blank
    	       		// label, because getLookupValue falls back to an empty string.
    	       		new Label(getLookupValue(customerId.getIdType())).setParent(row);
    	       		Label issuedDateLabel = new Label();
    	       		if(customerId.getIssuedDate()!=null){
    	       			issuedDateLabel.setValue(sdf.format(customerId.getIssuedDate()));
    	       		}
    	       		issuedDateLabel.setParent(row);
    	       		
    	       		Hbox hbox = new Hbox();
    	       		A editButton = new A(CommonFns.getLabel("lbl.common.edit"));
    	       		editButton.addEventListener("onClick", new SerializableEventListener() {

						private static final long serialVersionUID = -3472311421150848943L;

						@Override
						public void onEvent(Event event) throws Exception
						{
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK))
							{
								// Edit reopens the identification popup on the entry at the
								// captured index and passes that index as ind.
								// doAfterAddPersonalIdentification then replaces the entry instead
								// of appending a new one.
								CustomerId cb = (CustomerId) identificationModelList.get(idx);
								Map<String, Object> args = new HashMap<String, Object>();
								args.put("flagCustomer", CustomerType.CORPORATE.getCode());
								args.put("caller", FoundationLeadCustomerCorporateEditComposer.this);
								args.put("ind", idx);
								Search.addPersonalIdentification(divCommonCustomerCorporateIdentificationEdit, args, cb);
							}
						}
					});
    	       		editButton.setParent(hbox);
    	       		
    	       		
    	       		A deleteButton = new A("Delete");
    	       		deleteButton.addEventListener("onClick", new SerializableEventListener() {

						private static final long serialVersionUID = -8190652646742527666L;

						@Override
						public void onEvent(Event event) throws Exception
						{
							String eventName = event.getName();
							if(eventName.equals(Events.ON_CLICK)){
								log.debug("delete on click");
								// Removes the captured index from the grid's model, which is
								// identificationModelList. The counter is then reset so that the
								// rows rendered after the removal are numbered from 0 again.
								ListModelList lml=(ListModelList) grdIdentificationInformation.getModel();
								lml.remove(idx);
								grdIdentificationInformation.setModel(lml);	
								indexIdenRow=0;
							}
						}
					});

    	       		deleteButton.setParent(hbox);
    	       		hbox.setParent(row);
    	       		// Incremented only after both links are bound, so the next row gets the next
    	       		// index.
    	       		indexIdenRow++;
    	       	}
	        }; 
	 }
	 /**
	  * Renders a LookupDetail as a listitem labeled by its lookup value and valued by its lookup
	  * code. renderListboxLookup, by contrast, values its items by the detail's UUID.
	  */
	 protected ListitemRenderer createLookupDetailListItemRenderer() 
    {
        return new ListitemRenderer()
        {
            public void render(Listitem item, Object data) throws Exception
            {
            	renderDataRow(item, (LookupDetail) data);
            }
            
            private void renderDataRow(Listitem item, LookupDetail lookupDetail) {
            	item.setLabel(lookupDetail.getLookupValue());
            	item.setValue(lookupDetail.getLookupCode());
            }
        }; 
    }
	 
	/**
	 * Opens the branch search popup with an empty Branch and this composer as caller. The chosen
	 * branch comes back through doAfterSelectBranch.
	 */
	public void onClick$btnSearchBranchCode(Event e)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		Search.searchBranchCode(divCommonCustomerCorporateGeneralInfoEdit, args, branch);
	}

	/**
	 * Copies the chosen branch code and name; a null field leaves the current text. Only text is
	 * kept on screen, and getArg later resolves the branch id by searching these two values.
	 */
	@Override
	public void doAfterSelectBranch(final Branch branch) {
		if (branch.getBranchCode() != null){
            txtBranchCode.setValue(branch.getBranchCode());
        }
        if (branch.getBranchName() != null){
            txtBranchName.setValue(branch.getBranchName());
        }
	}

	/**
	 * Opens the RO search popup with an empty Sales and this composer as caller; the result comes
	 * back through doAfterSearchROCode.
	 */
	public void onClick$btnSearchRoCode(Event e)
	{
	    log.debug("onClick$btnSearchRoCode");
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		Search.searchROCode(divCommonCustomerCorporateGeneralInfoEdit, args, sales);
		
	}

	/**
	 * Follows the same pattern as the branch callback: non-null code and name replace the text,
	 * and getArg later turns them back into a sales id by searching.
	 */
	@Override
	public void doAfterSearchROCode(final Sales sales) {
		if (sales.getSalesCode() != null){
			txtRoCode.setValue(sales.getSalesCode());
		}
		log.debug("sales name : " + sales.getSalesName());
		if (sales.getSalesName() != null){
			txtRoName.setValue(sales.getSalesName());
		}
	}

	/**
	 * Returns to the search window that the owning window supplies, leaving this edit window.
	 */
	public void onClick$btnCBack(Event e)
	{
        backTo(parent.getWinSearch(), winCommonLeadCustomerCorporateTabEdit);
	}

	/**
	 * Navigates only when doValidate passes. getArg then builds the edited customer, and the
	 * confirm page receives it together with the confirm composer class and title.
	 */
	public void onClick$btnSave(Event e)
	{
		if (doValidate())
		{
			Map<String, Object> args = getArg();
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationLeadCustomerCorporateConfirm"), args, winCommonLeadCustomerCorporateTabEdit);
		}
	}
	 
	/**
	 * Choosing a real country, at an index above the please select item at 0, reloads the legal
	 * provinces for its code. It also reloads the cities with no province code and no selection.
	 * Choosing please select leaves both lists as they were.
	 */
	public void onSelect$cmbLadrCountry(Event e)
	{
		if (cmbLadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(
					cmbLadrProvince
					,cmbLadrCountry.getSelectedItem().getValue().toString()
					,"");
		    renderListboxCities(
		        cmbLadrCity,
		        "",
		        "");
		}
	}
	
	/**
	 * Reloads the legal cities for the chosen province. Choosing please select, or having no
	 * selection, reloads them with an empty province code instead.
	 */
	public void onSelect$cmbLadrProvince(Event e)
	{
	    log.debug("onSelect$cmbLadrProvince");
		
	    if (cmbLadrProvince.getSelectedItem() != null &&
		        cmbLadrProvince.getSelectedIndex() > 0) {
		    renderListboxCities(
		            cmbLadrCity,
		            cmbLadrProvince.getSelectedItem().getValue().toString(),
		            "");
		}
		else {
		    renderListboxCities(
                    cmbLadrCity,
                    "",
                    "");
		}
	}

	 /**
	  * When checked, copies the legal address into the mailing fields; unchecking changes nothing,
	  * so the copied values stay. Country and province are copied by index. This works because
	  * both country listboxes come from the same country list, and the mailing provinces are
	  * reloaded for that country first, so equal indexes point at equal entries.
	  */
	 public void onCheck$chkSameLegalAddress(Event e){
		 
		 if (chkSameLegalAddress.isChecked()){
			 txtMadrLine1.setValue(txtLadrLine1.getValue());
			 txtMadrLine2.setValue(txtLadrLine2.getValue());
			 txtMadrLine3.setValue(txtLadrLine3.getValue());
			 txtMadrLine4.setValue(txtLadrLine4.getValue());
			 txtMadrPostalCode.setValue(txtLadrPostalCode.getValue());
			 
			 log.debug("cmbMadrCountry : " + 
					 cmbLadrCountry.getSelectedItem() +
					 ", " + cmbLadrCountry.getSelectedIndex());
			 if (cmbLadrCountry.getSelectedItem() != null &&
					 cmbLadrCountry.getSelectedIndex() > 0) {
				 // Example: a legal country at index 3 selects index 3, the same country, in the
				 // mailing list, and that country's provinces are then loaded into the mailing
				 // province listbox.
				 cmbMadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
			     renderListboxProvinces(
			    		 cmbMadrProvince
						,cmbMadrCountry.getSelectedItem().getValue().toString()
						,"");
			 }
			 // Province is copied only after a mailing country is selected, so the index refers to
			 // the province list just loaded for it.
			 if (cmbLadrProvince.getSelectedItem() != null &&
					 cmbLadrProvince.getSelectedIndex() > 0 &&
					 cmbMadrCountry.getSelectedItem() != null) {
				 cmbMadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());				 
			 }
			 // The mailing city list is rebuilt for the mailing province with the legal city code
			 // preselected. Without a legal city it is rebuilt with no province and no selection.
			 if (cmbLadrCity.getSelectedItem() != null &&
					 cmbLadrCity.getSelectedIndex() > 0 &&
					 cmbMadrProvince.getSelectedItem() != null) {
			     renderListboxCities(
			    		 cmbMadrCity
			    		 ,cmbMadrProvince.getSelectedItem().getValue().toString()
			    		 ,cmbLadrCity.getSelectedItem().getValue().toString());
			 }
			 else {
			    renderListboxCities(
			        cmbMadrCity
			        ,""
			        ,"");
			 }
		 }
	 }

	 
	 /**
	  * Opens the identification popup for a new CustomerId. ind -1 marks it as new for the popup
	  * and for doAfterAddPersonalIdentification, and the current list is passed along as
	  * customerIds.
	  */
	 public void onClick$btnAddCorpIdentification(Event e){
		 	log.debug("onClick$btnAddCorpIdentification");
		 	Map<String, Object> args = new HashMap<String, Object>();
			CustomerId object = new CustomerId();
			indexIdenRow=0;
			args.put("flagCustomer", CustomerType.CORPORATE.getCode());
			args.put("customerIds", identificationModelList);
			args.put("caller", this);
			args.put("ind", -1);
			
			Search.addPersonalIdentification(divCommonCustomerCorporateIdentificationEdit, args, object);
	 }
	 
	 /**
	  * With ind -1, a new entry is appended only if it has an id number. It gets a random UUID and
	  * seq 0, which getArg later replaces with its list position. Any other ind replaces the entry
	  * at that position, so ind must be inside the list. Either way the grid model is set again.
	  */
	 public void doAfterAddPersonalIdentification(final Integer ind2, final CustomerId object) {
		int ind = ind2.intValue();
		if (ind == -1) {
			if (object.getIdNumber() != null){
				identificationModelList.add(object);
				object.setIdentificationId(UUID.randomUUID());
				object.setSeq(0L);

				grdIdentificationInformation.setModel(identificationModelList);
				
				log.debug("id number : " + object.getIdNumber());
				log.debug("owner name : " + object.getIdOwnerName());
				log.debug("idtype : " + object.getIdType());
				log.debug("issued date : " + object.getIssuedDate());
				log.debug("expired date : " + object.getExpiredDate());
				// A fresh renderer resets indexIdenRow, so rows are numbered from 0 in the next
				// render pass.
				grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
			}
			
		}
		else if (ind != -1) {

			
			identificationModelList.set(ind , object);
			grdIdentificationInformation.setModel(identificationModelList);
			// Reset so that the next render pass numbers rows from 0.
			indexIdenRow=0;	
			
		}
	}
	 
	 /**
	  * Opens the document popup for a new CustomerDocument; unlike the identification add, no ind
	  * is put in the arguments.
	  */
	 public void onClick$btnAddDocuments(Event e){
		 log.debug("onClick$btnAddDocuments");
		 	Map<String, Object> args = new HashMap<String, Object>();
			CustomerDocument object = new CustomerDocument();
			indexDocRow=0;
			args.put("flagCustomer", CustomerType.CORPORATE.getCode());
			args.put("caller", this);
			
			Search.addPersonalDocument(divCommonCustomerCorporateDocumentsEdit, args, object);
	 }
	 
	 /**
	  * A new document (ind -1) is kept only when it has a name. It gets a random id, delete status
	  * No and seq 0, and getArg renumbers seq by position. Any other ind replaces the document at
	  * that position.
	  */
	 public void doAfterAddDocument(final Integer ind2, final CustomerDocument object) {
		int ind = ind2.intValue();
		if (ind == -1) {
			if (object.getDocumentName() != null){
				object.setDocumentId(UUID.randomUUID());;
				object.setDeleteStatus(BooleanStatus.No.getCode());
				object.setSeq(0L);
				
				
				documentationModelList.add(object);
				grdDocumentsInformation.setModel(documentationModelList);
				grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
			}
			
		}
		else if (ind != -1) {
			
			documentationModelList.set(ind , object);
			grdDocumentsInformation.setModel(documentationModelList);
			indexDocRow=0;
			
		}
		
	}
	 /**
	  * Follows the same numbering scheme as the identification renderer, but for documents. Each
	  * row shows document number, name and the type's lookup value, then edit and delete links
	  * separated by a Space.
	  */
	 protected SerializableRowRenderer createDocumentGridRowRenderer(){
		 
		 	indexDocRow=0;
		 
	        return new SerializableRowRenderer() {
				private static final long serialVersionUID = 587837557858114976L;
				
	            public void render(Row row, Object data) throws Exception{
	            	renderDataRow(row, (CustomerDocument) data);	             
	            }

	            private void renderDataRow(final Row row, final CustomerDocument doc) {
    	       		// Captures the row's index before indexDocRow is incremented at the end of
    	       		// this method.
    	       		final int idx = indexDocRow;
    	       		new Label(doc.getDocumentNo()).setParent(row);
    	       		new Label(doc.getDocumentName()).setParent(row);
    	       		new Label(getLookupValue(doc.getDocumentType())).setParent(row);
    	       		final Div div = new Div();
    	       		A edit = new A(CommonFns.getLabel("lbl.common.edit"));
    	       		edit.setParent(div);
    	       		edit.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = -8853558086567918379L;

						@Override
						public void onEvent(Event event) throws Exception
						{
							if (event.getName().equals(Events.ON_CLICK))
							{
								// Edit reopens the document popup on the entry at the captured
								// index, so doAfterAddDocument replaces it in place.
								CustomerDocument custDoc = (CustomerDocument) documentationModelList.get(idx);
								Map<String, Object> args = new HashMap<String, Object>();
								args.put("flagCustomer", CustomerType.CORPORATE.getCode());
								args.put("caller", FoundationLeadCustomerCorporateEditComposer.this);
								args.put("ind", idx);
								Search.addPersonalDocument(divCommonCustomerCorporateDocumentsEdit, args, custDoc);
							}
						}
					});
    	       		   
                    div.appendChild(new Space());

    	       		A delete =  new A(CommonFns.getLabel("lbl.common.delete"));
    	       		delete.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 1455617011163460119L;

						@Override
						public void onEvent(Event event) throws Exception
						{
							if (event.getName().equals(Events.ON_CLICK)){
								// Removes the captured index from documentationModelList, through
								// the grid's model, and resets the counter for the next render
								// pass.
								ListModelList lml=(ListModelList) grdDocumentsInformation.getModel();
								lml.remove(idx);
								grdDocumentsInformation.setModel(lml);	
								indexDocRow=0;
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
	  * Rows show first name, position and mobile phone. Edit reopens the authorized person popup
	  * on the entry at the row's index; delete removes that entry from grdAuthPerson's model,
	  * which is authorizedModelList.
	  */
	 protected SerializableRowRenderer createAuthGridRowRenderer()
	 {
		indexAuthRow = 0;
	    return new SerializableRowRenderer()
	    {
	    	private static final long serialVersionUID = -6728710868514649645L;

	    	public void render(final Row row, Object data) throws Exception
	    	{
	    		renderDataRow(row, (CustomerContact) data);
	    	}

	    	private void renderDataRow(final Row row, final CustomerContact customerContact)
	    	{
	    		// Captures this row's position in authorizedModelList; the edit handler below logs
	    		// it next to the counter's current value.
	    		final int idx = indexAuthRow;
	    		new Label(customerContact.getFirstName()).setParent(row);
	    		new Label(customerContact.getPosition()).setParent(row);
	    		new Label(customerContact.getMobilePhoneNo()).setParent(row);
	
	    		Div div = new Div();
	    		A edit = new A(CommonFns.getLabel("lbl.common.edit"));
	    		edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 77645405300542128L;

					@Override
					public void onEvent(Event event) throws Exception
					{
						if (event.getName().equals(Events.ON_CLICK) ){
							log.debug("indexString : " + idx + ", " + indexAuthRow);
							// Reads the contact from authorizedModelList at the captured index, so
							// the index must still match the list when the link is clicked.
							CustomerContact contact = (CustomerContact) authorizedModelList.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationLeadCustomerCorporateEditComposer.this);
							args.put("ind", idx);
							Search.addAuthPerson(divCommonCustomerCorporateAuthPersonEdit, args, contact);
						}
					}
				});
	    		edit.setParent(div);
	    		div.appendChild(new Space());
	    		A delete = new A(CommonFns.getLabel("lbl.common.delete"));
	    		delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -17006801148463668L;

					@Override
					public void onEvent(Event event) throws Exception
					{
						if (event.getName().equals(Events.ON_CLICK)){
							// Removes the entry and resets indexAuthRow, so the remaining rows are
							// numbered from 0 when they render again.
							ListModelList lml=(ListModelList) grdAuthPerson.getModel();
							lml.remove(idx);
							grdAuthPerson.setModel(lml);	
							indexAuthRow=0;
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
	  * Mirrors the authorized person renderer for ordinary contacts. Its edit link opens the
	  * contact person popup, which is hosted in the same div as the authorized person popup.
	  */
	 protected SerializableRowRenderer createContactGridRowRenderer() {
			indexContactRow = 0;
					
	        return new SerializableRowRenderer() {
				private static final long serialVersionUID = 6617580939038008535L;
				
	            public void render(Row row, Object data) throws Exception{
	            	renderDataRow(row, (CustomerContact) data);	             
	            }
	            
	            private void renderDataRow(final Row row, final CustomerContact customerContact) {
	            	
	            	final int idx = indexContactRow;
    	       		new Label(customerContact.getFirstName()).setParent(row);
    	       		new Label(customerContact.getPosition()).setParent(row);
    	       		new Label(customerContact.getMobilePhoneNo()).setParent(row);
    	       	
    	       		Div div = new Div();
    	       		A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 7205933479739152235L;

						@Override
						public void onEvent(Event event) throws Exception
						{
							if (event.getName().equals(Events.ON_CLICK)){
								log.debug("indexString : " + idx + ", " + indexContactRow);
								// Looks up the contact in contactModelList at the captured index
								// and passes that index as ind, so doAfterAddContactPerson
								// replaces the entry.
								CustomerContact contact = (CustomerContact) contactModelList.get(idx);
								Map<String, Object> args = new HashMap<String, Object>();
								args.put("caller", FoundationLeadCustomerCorporateEditComposer.this);
								args.put("ind", idx);
								Search.addContactPerson(divCommonCustomerCorporateAuthPersonEdit, args, contact);
							}
						}
					});
					edit.setParent(div);
    	       		
    	       		div.appendChild(new Space());
    	       		
    	       		A delete = new A(CommonFns.getLabel("lbl.common.delete"));
    	       		delete.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = -2128225639532161280L;

						@Override
						public void onEvent(Event event) throws Exception
						{
							if (event.getName().equals(Events.ON_CLICK)){
								ListModelList lml=(ListModelList) grdContacts.getModel();
								lml.remove(idx);
								grdContacts.setModel(lml);	
								indexContactRow=0;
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
	  * Opens the authorized person popup for a new CustomerContact; no ind is put in the
	  * arguments.
	  */
	 public void onClick$addAuthPerson(Event e)
	 {
		 log.debug("onClick$addAuthPerson");
		 Map<String, Object> args = new HashMap<String, Object>();
		 CustomerContact contact = new CustomerContact();
		 args.put("caller", this);
		 
		 Search.addAuthPerson(divCommonCustomerCorporateAuthPersonEdit, args, contact);
	 }

	 /**
	  * A new authorized person is accepted only with a first name. It gets a random id, the
	  * authorized contact type and delete status No, so initContact would place it in this grid
	  * when the stored data is split by type. Any other ind replaces the entry at that position
	  * with the edited contact.
	  */
	 public void doAfterAddAuthPerson(final Integer ind2, final CustomerContact contact) {
			int ind = ind2.intValue();
			if (ind == -1) {
				if (contact.getFirstName() != null){
					log.debug("add auth person success");
					contact.setContactId(UUID.randomUUID());
					contact.setContactType(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode());
					contact.setDeleteStatus(BooleanStatus.No.getCode());
					authorizedModelList.add(contact);
					
					grdAuthPerson.setModel(authorizedModelList);
					grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
				}
				
			}
			else if (ind != -1) {

				
				authorizedModelList.set(ind , contact);
				grdAuthPerson.setModel(authorizedModelList);
				indexAuthRow=0;	
				
			}
			
		}
	 
	 /**
	  * Opens the contact person popup for a new CustomerContact in the same host div as the
	  * authorized person popup.
	  */
	 public void onClick$addContacts(Event e)
	 {
		 log.debug("onClick$addContacts");
		 Map<String, Object> args = new HashMap<String, Object>();
		 CustomerContact contact = new CustomerContact();
		 args.put("caller", this);
		 
		 Search.addContactPerson(divCommonCustomerCorporateAuthPersonEdit, args, contact);	 
	 }
	 
	 /**
	  * Works the same way as doAfterAddAuthPerson, but stamps new entries with the ordinary
	  * contact type and stores them in contactModelList.
	  */
	 public void doAfterAddContactPerson (final Integer ind2, final CustomerContact contact) {
			int ind = ind2.intValue();
			if (ind == -1) {
				if (contact.getFirstName() != null){
					
					contact.setContactId(UUID.randomUUID());
					contact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
					contact.setDeleteStatus(BooleanStatus.No.getCode());
					contactModelList.add(contact);
					
					grdContacts.setModel(contactModelList);
					grdContacts.setRowRenderer(createContactGridRowRenderer());
				}
				
			}
			else if (ind != -1) {

				
				contactModelList.set(ind , contact);
				grdContacts.setModel(contactModelList);
				indexContactRow=0;	
				
			}
			
		}
	 /**
	  * Builds the confirm page arguments: it reloads the stored customer, overwrites it with the
	  * screen values and puts it under customer. The contact, identification and document lists
	  * are emptied and rebuilt from the model lists. Addresses are edited in place, so an address
	  * type with no stored record is not created here. Run doValidate first, since several values
	  * are cast or parsed without their own checks.
	  */
	 public Map<String, Object> getArg()
	 {
	    NodeManager nodeMgr = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
	    LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
	    SalesEngine salesEngine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
	    BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
	    
        log.debug("getArg");
		Map<String, Object> args = new HashMap<String, Object>();
		// Tells the confirm page which composer class to use and what title to show.
		args.put("confirmComposer", ResourceHelper.getFoundationResource("class.FoundationLeadCustomerCorporateEditConfirmComposer"));
		args.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.editconfirmtitle"));
        args.put("customerId", (UUID) arg.get("customerId"));
                
        UUID custId = (UUID) arg.get("customerId");
        LeadCustomer customer = null;
        try {
            customer = customerEngine.getLeadCustomer(custId);
        }
        catch (Exception e) {
            log.error("doAfterCompose - getLeadCustomer : ", e);
        }
        // The three child lists are replaced with empty lists and refilled from the model lists
        // further down, so entries deleted in the grids do not reach the confirm page.
        customer.setCustomerIds(new ArrayList<CustomerId>());
        customer.setCustomerContacts(new ArrayList<CustomerContact>());
        customer.setCustomerDocuments(new ArrayList<CustomerDocument>());
        customer.setCustomerType(CustomerType.CORPORATE.getCode());
        customer.setCompanyName(txtCompanyName.getValue());
        // Parses the selected radio's value, the domicile code string set in initGeneralInfo. It
        // needs a selected radio, which doValidate checks.
        customer.setDomicile(Short.parseShort(rgrDomicile.getSelectedItem().getValue()));       
        
        // The segment UUID is cast straight from the selected item, so a selection is required;
        // doValidate checks it.
        customer.setSegment((UUID)cmbCustomerSegment.getSelectedItem().getValue());
        
        List <Branch> branchList = null;
        List<UUID> ids = new ArrayList<UUID>();
        try
        {
            // Branch candidates are limited to the branch nodes under the principal's context, and
            // their ids restrict the search by the code and name shown on screen.
            List <Node> nodeList = nodeMgr.getBranchList(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
            if (nodeList != null)  {
                for (Node node: nodeList) {
                    ids.add(node.getNodeId());
                }
            }
            // The last two arguments are 0 and 10, and only the first result is used below. If
            // nothing matches or the search fails, the stored branch id stays.
            branchList = branchEngine.searchBranchByCodeAndName(txtBranchCode.getValue(), txtBranchName.getValue(), ids,0, 10);
        }
        catch (WrongValueException e)
        {
            log.error(e);
        }
        catch (DraritorException e)
        {
            log.error(e);
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
        }
        
        if (branchList != null && branchList.size() > 0) {
        	Branch branch = branchList.get(0);
        	customer.setBranchId(branch.getBranchId());
        }

        // Index 0 counts as no choice, so the stored selling agent stays unless an item above
        // index 0 is selected.
        if (cmbSellingAgent.getSelectedItem() != null &&
            cmbSellingAgent.getSelectedIndex() > 0){
        	SellingAgent sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
        	customer.setSellingAgentId(sa.getSellingAgentId());
            customer.setSellingAgentCode(sa.getSellingAgentCode());
            customer.setSellingAgentName(sa.getDisplayName());
        }
 
        List <Sales> salesList = null;
        try
        {
        	// The RO is searched by code and name, and the first result's id replaces the stored
        	// sales id. When nothing matches or the search fails, the old id stays.
        	salesList = salesEngine.searchSales(txtRoCode.getValue(), txtRoName.getValue(), null,0,10);
        }
        catch (WrongValueException e)
        {
        	log.error(e);
        }
        catch (DraritorException e)
        {
        	log.error(e);
        }
	    
        if(salesList != null && salesList.size() > 0){
        	Sales sales = salesList.get(0);
        	customer.setSalesId(sales.getSalesId());
        }
        
        customer.setTaxIdNo(txtNpwp.getValue());
        customer.setRegistrationDate(DateUtil.getDateOnly(dbRegDateNpwp.getValue()));
        // Hold mail is copied only when a radio is selected. The radios are disabled, so this is
        // either the stored value or the NO forced in custodian mode.
        if (rgrHoldMail.getSelectedItem() != null) {
            customer.setHoldMail(Short.parseShort(rgrHoldMail.getSelectedItem().getValue()));
        }
        
        // Each lookup is overwritten only when the selected index is above 0; otherwise the
        // reloaded value stays as it was.
        if (cmbCompanyCategory.getSelectedItem() != null &&
            cmbCompanyCategory.getSelectedIndex() > 0) {
            customer.setCompanyCategory((UUID) cmbCompanyCategory.getSelectedItem().getValue());
        }
        if (cmbIndustryType.getSelectedItem() != null &&
            cmbIndustryType.getSelectedIndex() > 0) {
            customer.setIndustryType((UUID) cmbIndustryType.getSelectedItem().getValue());
        }
        if (cmbCompanyType.getSelectedItem() != null &&
            cmbCompanyType.getSelectedIndex() > 0) {
            customer.setCompanyType((UUID) cmbCompanyType.getSelectedItem().getValue());
        }
        if (cmbFundSource.getSelectedItem() != null &&
            cmbFundSource.getSelectedIndex() > 0) {
            customer.setFundSource((UUID) cmbFundSource.getSelectedItem().getValue());
        }
        if (cmbIncome.getSelectedItem() != null &&
            cmbIncome.getSelectedIndex() > 0) {
            customer.setIncome((UUID) cmbIncome.getSelectedItem().getValue());
        }
        if (cmbInvestmentPurpose.getSelectedItem() != null &&
            cmbInvestmentPurpose.getSelectedIndex() > 0) {
            customer.setInvestmentPurpose((UUID) cmbInvestmentPurpose.getSelectedItem().getValue());
        }
        if (txtTaxRate.getValue() != null &&
                ! txtTaxRate.getValue().trim().isEmpty()){
            // A blank field keeps the stored rate. Otherwise the text is parsed as a BigDecimal,
            // for example "0.15" or "15"; non-numeric text is refused by doValidate before
            // getArg.
            customer.setTaxRate(new BigDecimal(txtTaxRate.getValue()));
        }
        // The SKD fields and company details are written unconditionally, so clearing one of these
        // fields clears the stored value. Dates pass through DateUtil.getDateOnly.
        customer.setCodNo(txtSkdNumber.getValue());
        customer.setCodExpiredDate(DateUtil.getDateOnly(dtbExpiredDateSkd.getValue()));
        customer.setCompanyLocation(txtCompanyLocation.getValue());
        customer.setEstablishmentDate(DateUtil.getDateOnly(dtbEstablishmentDate.getValue()));
        customer.setAssociationArticle(txtArticleOfAssociation.getValue());
        customer.setBrcNo(txtBussinessRegCertNo.getValue());
        // The financial information listboxes follow the same rule as the other lookups: index 0
        // keeps the reloaded value.
        if (cmbFIAssetProfit1.getSelectedItem() != null &&
            cmbFIAssetProfit1.getSelectedIndex() > 0) {
            customer.setAssetY1((UUID) cmbFIAssetProfit1.getSelectedItem().getValue());
        } 
        if (cmbFIAssetProfit2.getSelectedItem() != null &&
            cmbFIAssetProfit2.getSelectedIndex() > 0) {
            customer.setAssetY2((UUID) cmbFIAssetProfit2.getSelectedItem().getValue());
        }
        if (cmbFIAssetProfit3.getSelectedItem() != null &&
            cmbFIAssetProfit3.getSelectedIndex() > 0) {
            customer.setAssetY3((UUID) cmbFIAssetProfit3.getSelectedItem().getValue());
        }
        if (cmbFIOperatingProfit1.getSelectedItem() != null &&
            cmbFIOperatingProfit1.getSelectedIndex() > 0) {
            customer.setProfitY1((UUID) cmbFIOperatingProfit1.getSelectedItem().getValue());
        }
        if (cmbFIOperatingProfit2.getSelectedItem() != null &&
            cmbFIOperatingProfit2.getSelectedIndex() > 0) {
            customer.setProfitY2((UUID) cmbFIOperatingProfit2.getSelectedItem().getValue());
        }
        if (cmbFIOperatingProfit3.getSelectedItem() != null &&
            cmbFIOperatingProfit3.getSelectedIndex() > 0) {
            customer.setProfitY3((UUID) cmbFIOperatingProfit3.getSelectedItem().getValue());
        }
        
        
        
        log.debug("CustomerAddress - size : " + customer.getCustomerAddresses().size());
        
        // Addresses are matched by type. A country left at index 0 keeps the stored country, while
        // an unset province or city is written as an empty string.
        for (CustomerAddress address: customer.getCustomerAddresses()) {
            if (address.getAddressType().shortValue() == AddressType.LEGAL_ADDRESS.getCode()) {
                address.setLine1(txtLadrLine1.getValue());
                address.setLine2(txtLadrLine2.getValue());
                address.setLine3(txtLadrLine3.getValue());
                address.setLine4(txtLadrLine4.getValue());
                if (cmbLadrCountry.getSelectedItem() != null &&
                    cmbLadrCountry.getSelectedIndex() > 0) {
                    address.setCountry(cmbLadrCountry.getSelectedItem().getValue().toString());
                }
                if (cmbLadrProvince.getSelectedItem() != null &&
                    cmbLadrProvince.getSelectedIndex() > 0) {
                    address.setProvince(cmbLadrProvince.getSelectedItem().getValue().toString());
                }
                else {
                    address.setProvince("");
                }
                if (cmbLadrCity.getSelectedItem() != null &&
                    cmbLadrCity.getSelectedIndex() > 0) {
                    address.setCity(cmbLadrCity.getSelectedItem().getValue().toString());
                }
                else {
                    address.setCity("");
                }
                address.setPostalCode(txtLadrPostalCode.getValue());
                address.setPhoneNo(txtLBusinessPhone.getValue());
                address.setEmailAddress(txtLEmailAddress.getValue());
                address.setFaxNo(txtLFaxNumber.getValue());
            }
            // The mailing address takes only lines, location and postal code; phone, email and fax
            // are written to the legal address alone.
            if (address.getAddressType().shortValue() == AddressType.MAILING_ADDRESS.getCode()) {
                address.setLine1(txtMadrLine1.getValue());
                address.setLine2(txtMadrLine2.getValue());
                address.setLine3(txtMadrLine3.getValue());
                address.setLine4(txtMadrLine4.getValue());
                if (cmbMadrCountry.getSelectedItem() != null &&
                    cmbMadrCountry.getSelectedIndex() > 0) {
                    address.setCountry(cmbMadrCountry.getSelectedItem().getValue().toString());
                }
                if (cmbMadrProvince.getSelectedItem() != null &&
                    cmbMadrProvince.getSelectedIndex() > 0) {
                    address.setProvince(cmbMadrProvince.getSelectedItem().getValue().toString());
                }
                else {
                    address.setProvince("");
                }
                if (cmbMadrCity.getSelectedItem() != null &&
                    cmbMadrCity.getSelectedIndex() > 0) {
                    address.setCity(cmbMadrCity.getSelectedItem().getValue().toString());
                }
                else {
                    address.setCity("");
                }
                address.setPostalCode(txtMadrPostalCode.getValue());
            }
        }
        // Authorized persons are added first, then ordinary contacts, so the contact list sent on
        // keeps that order.
        for (int i = 0; i < authorizedModelList.size(); i++) {
            CustomerContact contact = (CustomerContact) authorizedModelList.get(i);

            log.debug("authorizedModelList : " + contact.getContactId() + ", " + contact.getContactType());
            
            log.debug("CustomerContact : " + contact.getContactId());
            customer.getCustomerContacts().add(contact);
           
        }
        for (int i = 0; i < contactModelList.size(); i++) {
            CustomerContact contact = (CustomerContact) contactModelList.get(i);

            log.debug("contactModelList" + contact.getContactId() + ", " + contact.getContactType());
            
            customer.getCustomerContacts().add(contact);
        }
        // Seq is set to each entry's list position, so three identifications get 0, 1 and 2,
        // overriding the 0 given to newly added ones.
        for (int i = 0; i < identificationModelList.size();i++){
        	CustomerId customerId = (CustomerId) identificationModelList.get(i);
        	customerId.setSeq((long) i);
        	customer.getCustomerIds().add(customerId);
        }
        // Documents are numbered by position the same way, so the grid order becomes the stored
        // order.
        for (int i = 0; i < documentationModelList.size(); i++) {

			CustomerDocument document = (CustomerDocument) documentationModelList.get(i);
			document.setSeq((long) i);
			customer.getCustomerDocuments().add(document);
        }
        
        
    	// Beneficiaries and interests are sent as empty lists from this screen.
    	List<CustomerBeneficiary> customerBeneficiaries = new ArrayList<>();
		customer.setCustomerBeneficiaries(customerBeneficiaries);
        
    	List<CustomerInterest> customerInterests =  new ArrayList<>();
    	customer.setCustomerInterests(customerInterests);
        
        log.debug("CustomerContact - size : " + customer.getCustomerContacts().size());
    	
	    args.put("customer", customer);
		return args;
	 }
	 
	 /**
	  * Runs every check without stopping at the first failure, so all error labels update in one
	  * pass, and shows errCommonError when any check failed. The mandatory checks cover the
	  * company fields, both addresses including province and city, investment purpose and
	  * first-year operating profit. The selling agent is checked only in custodian mode and the
	  * SKD fields only for PMA categories.
	  */
	 public boolean doValidate() {
//////////////////////////////COMPANY INFO///////////////////////////////////////////
	 	boolean flag = true;
		
		if (ComponentValidation.isEmptyTextbox(txtCompanyName, errCompanyNameEmpty)){
			flag = false;
		}
		
		
		
		if (ComponentValidation.isEmptyRadio(rgrDomicile, errDomicileEmpty)){
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbCompanyType, errCompanyTypeEmpty)){
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbFundSource, errFundSourceEmpty)){
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty)){
			flag = false;
		}
		
		// appType is set by applyConditionalAttribute, so the selling agent requirement depends on
		// that method having read the parameter.
		if (appType == ApplicationType.CUSTODIAN.getCode()){
			if (ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgentEmpty)){
				flag = false;
			}
		}
		
		if (ComponentValidation.isEmptyTextbox(txtRoCode, errRoCodeEmpty)){
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtNpwp, errNPWPEmpty)){
			flag = false;
		}
		
		if (ComponentValidation.isEmptyDatebox(dbRegDateNpwp, errRegDateNPWPEmpty)){
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbCustomerSegment, errCustomerSegment)){
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbCompanyCategory, errCompanyCategory)){
			flag = false;
		}

		String selectedCategory="";
		
		// Only a category above index 0 is examined, and its label, not its id, is tested for the
		// text PMA.
		if(cmbCompanyCategory.getSelectedIndex()>0){
			selectedCategory = cmbCompanyCategory.getSelectedItem().getLabel();
		}
		
			// A PMA category makes both the SKD number and the SKD expiry date mandatory.
			if(selectedCategory.contains("PMA")){
				if (ComponentValidation.isEmptyTextbox(txtSkdNumber, errSkdNumberIsEmpty)){
					flag = false;
				}
				
				if(ComponentValidation.isEmptyDatebox(dtbExpiredDateSkd, errSkdDateIsEmpty)){
					flag = false;
				}
			}else{
				// Outside PMA categories the SKD error labels are hidden, so errors left from an
				// earlier PMA check disappear.
				errSkdDateIsEmpty.setVisible(false);
				errSkdNumberIsEmpty.setVisible(false);
			}
			
			
		
		
		
		if(ComponentValidation.isEmptyDatebox(dtbEstablishmentDate, errEstablishmentDateIsEmpty)){
			flag = false;
		}
		
		
////////////////////////////////LEGAL ADDRESS/////////////////////////////////////////////
		if (ComponentValidation.isEmptyTextbox(txtLadrLine1, errLadrLine1Empty)){
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeEmpty)){
			flag = false;
		}

		if(ComponentValidation.isEmptyCombobox(cmbLadrCountry, errLadrCountryEmpty)){
			flag = false;
		}

		if(ComponentValidation.isEmptyTextbox(txtMadrLine1, errMadrLine1Empty)){
			flag =false;	
		}
		
		if(ComponentValidation.isEmptyTextbox(txtMadrPostalCode, errMadrPostalCodeEmpty)){
			flag = false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbMadrCountry, errMadrCountryEmpty)){
			flag = false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbMadrCity, errMadrCityEmpty)){
            flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty)) {
		    flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbMadrProvince, errMadrProvinceEmpty)) {
		    flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbLadrProvince, errLadrProvinceEmpty)) {
		    flag = false;
		}
		
		// Fax is both required and format-checked. An empty fax fails as well, and in either
		// failing case the label shows the phone format message.
		if (! ComponentValidation.isEmptyTextbox(txtLFaxNumber, errFaxNoEmpty) &&
		        ComponentValidation.isPhoneNo(txtLFaxNumber, errFaxNoEmpty)) {
		    errFaxNoEmpty.setVisible(false);
		}
		else {
		    errFaxNoEmpty.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
		    flag = false;
		}
		
		// Email is optional. When filled it must pass the email check; when empty its error label
		// is hidden.
		if (! ComponentValidation.isEmptyTextbox(txtLEmailAddress, errLEmailAddressInvalid))
        {
            if (! ComponentValidation.isEmail(txtLEmailAddress, errLEmailAddressInvalid))
            {
                errLEmailAddressInvalid.setValue(Labels.getLabel("msg.customer.address.corporate.emailaddressinvalid"));
                flag = false;
            }
        }
        else
        {
        	errLEmailAddressInvalid.setVisible(false);
        }
		

		// Business phone follows the same optional rule as email, but with the phone format check
		// and message.
		if (! ComponentValidation.isEmptyTextbox(txtLBusinessPhone, errBusinessPhone)) {
			if (! ComponentValidation.isPhoneNo(txtLBusinessPhone, errBusinessPhone)) {
				errBusinessPhone.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
				flag = false;
			}
		}
        else {
        	errBusinessPhone.setVisible(false);
        }
		
		if(ComponentValidation.isEmptyCombobox(cmbInvestmentPurpose, errInvestmentPurposeEmpty)){
			flag = false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbFIOperatingProfit1, errFIOperatingProfit1Empty)){
			flag = false;
		}

		// A non-numeric tax rate fails with no field label of its own; only errCommonError shows
		// it. For example, 12,5 fails and 12.5 passes.
		if (txtTaxRate.getValue() != null && !txtTaxRate.getValue().trim().isEmpty()) {
			try {
				new BigDecimal(txtTaxRate.getValue());
			} catch (NumberFormatException e) {
				flag = false;
			}
		}

		// The common error is hidden again once every check passes.
		errCommonError.setVisible(!flag);
		return flag;
	}
	 
	 
	 /**
	  * Shows or hides the SKD asterisks using the same PMA label test that doValidate applies, so
	  * the marked fields match the ones that will be required.
	  */
	 public void onSelect$cmbCompanyCategory(Event e) throws DraritorException {
		 String selectedCategory="";
		 
		 if(cmbCompanyCategory.getSelectedIndex()>0){
				selectedCategory = cmbCompanyCategory.getSelectedItem().getLabel();
			}
			if(selectedCategory.contains("PMA")){
				skdasterix.setVisible(true);
				skddateasterix.setVisible(true);
			}else{
				skdasterix.setVisible(false);
				skddateasterix.setVisible(false);
			}
	 }
	 
	 /**
	  * Returns the lookup value for a detail id, or an empty string when no detail is found or
	  * loading fails; a failure is logged. The identification and document renderers use it for
	  * type labels.
	  */
	 public String getLookupValue(final UUID lookupDetailId){

	    LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		LookupDetail lookupDetail;
		String lookupValue = "";
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if(lookupDetail!=null){
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error(e);
		}
		return lookupValue;
 		
 	}

	 /**
	  * Returns the lookup code for a detail id, with the same empty-string fallback and logging as
	  * getLookupValue.
	  */
	 public String getLookupCode(final UUID lookupDetailId){

	        LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		    LookupDetail lookupDetail;
       		String lookupCode = "";
       		try {
                lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
                if(lookupDetail!=null){
                    lookupCode = lookupDetail.getLookupCode();
                }
            } catch (DraritorException e) {
                log.error(e);
            }
            
   		return lookupCode;
   		
   	}
	 
    /**
     * Appends one item per detail in the category, labeled by value and valued by the detail UUID,
     * and selects the item that matches the stored UUID, comparing the string forms. Existing
     * children are kept, so call it once per listbox. A loading failure propagates to the caller.
     */
    private void renderListboxLookup(String lookupCategory, Listbox listbox, UUID lookupDetailUUID)
            throws DraritorException {
        LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext()
                .getBean("lookupEngine");
        // All lookup entries are loaded. A stored id not among them leaves the listbox with no
        // selection.
        List<LookupDetail> lookupDetailList = lookupEngine.loadLookupList(lookupCategory, 0, Integer.MAX_VALUE);
        
        log.debug("lookupDetailUUID : " + lookupDetailUUID + ", " + lookupCategory);
        
        for (LookupDetail lookupDetail : lookupDetailList) {
            Listitem item = new Listitem(lookupDetail.getLookupValue(), lookupDetail.getLookupDtlId());
            item.setParent(listbox);
            log.debug("lookupDetailList : " + lookupDetail.getLookupDtlId());
            if (lookupDetailUUID != null &&
                lookupDetailUUID.toString().equals(lookupDetail.getLookupDtlId().toString())) {
                log.debug("same lookupDetailUUID");
                listbox.setSelectedItem(item);
            }
        }
    }

	/**
	 * Rebuilds the listbox from scratch with a please select item at index 0, which is why the
	 * handlers and getArg treat index 0 as nothing chosen. Items are valued by country code, and
	 * countryCode must be non-null.
	 */
	private void renderListboxCountries(Listbox listbox, List<Country> countryList, String countryCode) {
		
		listbox.getChildren().clear();
		
		// This first item carries no value, so index 0 is never read as a country code.
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);

		for (Country country : countryList) {
			Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
			listitem.setParent(listbox);
            if (countryCode.equals(country.getCountryCode())) {
                listbox.setSelectedItem(listitem);
            }
		}
	}

	/**
	 * Loads the states for the country code and rebuilds the listbox the same way, valued by state
	 * code. On a lookup error a system error notification opens, and the listbox gets only the
	 * please select item.
	 */
	private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = new ArrayList<State>();
		try
		{
			stateList = referenceLookupEngine.getStates(countryCode);
		}
		catch (DraritorException e)
		{
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerCorporateTabEdit);
		}
		
		// Clearing happens after the fetch, so a failed fetch still leaves a freshly reset list
		// rather than provinces from an earlier country.
		listbox.getChildren().clear();
		
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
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
	 * Loads the cities for the province code and rebuilds the listbox, valued by city code, with
	 * the matching city preselected. On error it shows the same notification as the province
	 * loader.
	 */
	private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<City> cityList = new ArrayList<City>();
		try
		{
			cityList = referenceLookupEngine.getCities(provinceCode);
		}
		catch (DraritorException e)
		{
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerCorporateTabEdit);
		}
		
		listbox.getChildren().clear();
		
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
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
	 * Mailing counterpart of onSelect$cmbLadrCountry: a real country reloads the provinces and
	 * resets the cities, while please select leaves both as they were.
	 */
	public void onSelect$cmbMadrCountry(Event e)
	{
	    log.debug("onSelect$cmbMadrCountry");
	    if (cmbMadrCountry.getSelectedItem() != null &&
	        cmbMadrCountry.getSelectedIndex() > 0) {
	        renderListboxProvinces(
	            cmbMadrProvince, 
	            cmbMadrCountry.getSelectedItem().getValue().toString(), 
	            "");
	        renderListboxCities(
                cmbMadrCity, 
                "",
                "");
	    }
	}
	
	/**
	 * Mailing counterpart of onSelect$cmbLadrProvince: it reloads the cities for the chosen
	 * province, or with an empty code when please select is chosen.
	 */
	public void onSelect$cmbMadrProvince(Event e)
	{
	    log.debug("onSelect$cmbMadrProvince");
        if (cmbMadrProvince.getSelectedItem() != null &&
            cmbMadrProvince.getSelectedIndex() > 0) {
            renderListboxCities(
                    cmbMadrCity,
                    cmbMadrProvince.getSelectedItem().getValue().toString(),
                    "");
        }
        else {
                renderListboxCities(
                    cmbMadrCity, 
                    "",
                    "");
        }
	}

	/**
	 * Shows the selected agent's display name. No selection (index -1) or index 0 clears the name
	 * box.
	 */
	public void onSelect$cmbSellingAgent(Event e) throws DraritorException {
        SellingAgent sa = null;
        if (cmbSellingAgent.getSelectedIndex() > 0){
            sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
            if (sa != null){
                txtSellingAgentName.setValue(sa.getDisplayName());
            }
        }
        else {
        	txtSellingAgentName.setValue("");
        }
	}

}
