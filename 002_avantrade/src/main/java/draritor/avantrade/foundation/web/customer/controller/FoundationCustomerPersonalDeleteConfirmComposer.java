/*
 * Shows a read-only summary of one personal customer and, on confirmation, submits that customer
 * for deletion. When the window is composed, the customer UUID from the opening arguments is
 * loaded. Its general info, addresses, contact and employment data, identifications and documents
 * are then written into wired labels and two grids, with ids and codes turned into display text by
 * lookup, score, country, state, city, branch, selling agent and sales helpers. Rows are then
 * shown or hidden by the application-type system parameter. The Confirm handler reloads the
 * customer from the id in the customerId textbox, copies its selling agent code and name onto it,
 * submits a delete transaction, and then either opens a notification page or shows an inline
 * error. The helpers handle DraritorException themselves: lookup and score helpers log and return
 * an empty string, while reference helpers open a system-error notification and return null.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.DanamonEmployeeStatus;
import draritor.avantrade.foundation.model.constant.EmploymentStatus;
import draritor.avantrade.foundation.model.constant.Gender;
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
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Relies on CommonComposer, or its ancestors, for the arg map and the navigateTo and backTo calls,
 * none of which are declared here.
 */
public class FoundationCustomerPersonalDeleteConfirmComposer extends CommonComposer {
	
	private static final Logger logger = LogManager.getLogger(FoundationCustomerPersonalDeleteConfirmComposer.class);
	
	/**
	 * Serves as the owner window passed to navigateTo and backTo, and its parent component is
	 * taken as the search window in doAfterCompose.
	 */
	private Window winCommonCustomerPersonalTabConfirm;
	/**
	 * Set once in doAfterCompose and read only by the two button handlers. It supplies the search
	 * window for Back and the create page name placed in the notification arguments on Confirm.
	 */
	private AbstractMainWindowSearch parent;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Nothing in this class writes this textbox, so doDelete depends on the view having filled it.
	 * It is separate from the UUID read from arg when the window opens.
	 */
	private Textbox customerId;
	
	/**
	 * Nothing in this class assigns these label and grid fields, so they must be wired from the
	 * view by these names. When a customer value is null, its label is skipped and keeps whatever
	 * text the view gave it.
	 */
	private Label incPGIView$lblCif;
	private Label incPGIView$lblCifBank;
	private Label incPGIView$lblSid;
	private Label incPGIView$lblSalutation;
	private Label incPGIView$lblFirstName;
	private Label incPGIView$lblMiddleName;
	private Label incPGIView$lblLastName;
	private Label incPGIView$lblGender;
	private Label incPGIView$lblPlaceOfBirth;
	private Label incPGIView$lblDateOfBirth;
	private Label incPGIView$lblMaritalStatus;
	private Label incPGIView$lblSpouseName;
	private Label incPGIView$lblSpouseDateBirth;
	private Label incPGIView$lblEducationalBackground;
	private Label incPGIView$lblReligion;
	private Label incPGIView$lblDescription;
	private Label incPGIView$lblMotherName;
	private Label incPGIView$lblCitizenship;
	private Label incPGIView$lblCountryOfNationality;
	private Label incPGIView$lblCustomerSegment;
	private Label incPGIView$lblBranchCode;
	private Label incPGIView$lblBranchName;
	private Label incPGIView$lblSellingAgentCode;
	private Label incPGIView$lblSellingAgentName;
	private Label incPGIView$lblRoCode;
	private Label incPGIView$lblRoName;
	private Label incPGIView$lblHoldMail;
	private Label incPGIView$lblNpwp;
	
	private Label incPGIView$lblRiskProfile;
	private Label incPGIView$lblRiskProfileCustomer;
	private Label incPGIView$lblInvPurpose;
	private Label incPGIView$lblSourceOfIncome;
	private Label incPGIView$lblTotalIncomeAnnum;
	private Label incPGIView$lblInterest;
	private Label incPGIView$lblCoolingOffRight;
	private Label incPGIView$lblIsEmployee;
	private Label incPGIView$lblEmployeeId;
	private Label incPGIView$lblCountry;
	private Label incPGIView$lblCountryView;
	private Label incPGIView$lblTIN;
	private Label incPGIView$lblSaCode;
	private Label incPGIView$lblCountryOfBirth;
	private Label incPGIView$lblAssetOwner;
	private Label incPGIView$lblStatementType;
	
	/**
	 * The Ladr, Hadr and Madr groups receive the legal, home and mailing address respectively, as
	 * routed by address type in initAddress.
	 */
	private Label incPAView$lblLadrLine1;
	private Label incPAView$lblLadrLine2;
	private Label incPAView$lblLadrLine3;
	private Label incPAView$lblLadrLine4;
	private Label incPAView$lblLadrCountry;
	private Label incPAView$lblLadrProvince;
	private Label incPAView$lblLadrCity;
	private Label incPAView$lblLadrPostalCode;
	private Label incPAView$lblHadrLine1;
	private Label incPAView$lblHadrLine2;
	private Label incPAView$lblHadrLine3;
	private Label incPAView$lblHadrLine4;
	private Label incPAView$lblHadrCountry;
	private Label incPAView$lblHadrProvince;
	private Label incPAView$lblHadrCity;
	private Label incPAView$lblHadrPostalCode;
	private Label incPAView$lblMadrLine1;
	private Label incPAView$lblMadrLine2;
	private Label incPAView$lblMadrLine3;
	private Label incPAView$lblMadrLine4;
	private Label incPAView$lblMadrCountry;
	private Label incPAView$lblMadrProvince;
	private Label incPAView$lblMadrCity;
	private Label incPAView$lblMadrPostalCode;
	
	/**
	 * Filled by initContact: the contact labels come from the customer-contact entry, and the job
	 * labels from fields on the customer itself.
	 */
	private Label incPCView$lblResidentContactNo;
	private Label incPCView$lblPreferContact;
	private Label incPCView$lblMobileContactNo;
	private Label incPCView$lblContactTime;
	private Label incPCView$lblOfficeContactNo;
	private Label incPCView$lblContactLanguage;
	private Label incPCView$lblFaxNo;
	private Label incPCView$lblPreferMedia;
	private Label incPCView$lblEmail;
	private Label incPCView$lblPreferEvent;
	private Label incPCView$lblOrgName;
	private Label incPCView$lblJobTitle;
	private Label incPCView$lblProfession;
	private Label incPCView$lblEmployStatus;
	private Label incPCView$lblEmploymentDate;
	private Label incPCView$lblIndustry;
	
	private Grid incPIView$grdIdentificationInformation;
	/**
	 * Replaced by a new model built from the customer's list in initIdentification. This initial
	 * empty model is never attached to the grid here.
	 */
	private ListModelList identificationModelList = new ListModelList();
	
	private Grid incPDView$grdDocumentsInformation;
	/**
	 * Replaced in initDocumentCompleteness in the same way as the identification model.
	 */
	private ListModelList documentModelList = new ListModelList();
	
	private static final String MODULE_NAME = "Customer";
	
	/**
	 * Hidden at the start of every Confirm click and shown again only on a failed delete, so a
	 * message from an earlier attempt does not stay on screen.
	 */
	private Label errCommonError;
		
	/**
	 * Holds the parsed APPLICATION_TYPE system parameter. It is assigned and read only inside
	 * applyConditionalAttribute.
	 */
	private short appType;
	
	/**
	 * These rows are toggled only by applyConditionalAttribute; if the parameter matches neither
	 * known type, they keep their view defaults.
	 */
	private Row incPGIView$rowSellingAgentCode;
	private Row incPGIView$rowSellingAgentName;
	
	private Row incPGIView$rowBranchCode;
	private Row incPGIView$rowBranchName;
	
	private Row incPGIView$rowROCode;
	private Row incPGIView$rowROName;
	
	private Row incPGIView$rowHoldMail;
	
	@Override
	public void doAfterCompose (Component comp) throws Exception {
		// Runs first so that the wired components and the arg map are ready before they are used
		// below.
		super.doAfterCompose (comp);
		
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		// The parent component must be a MainWinFundationCustomerSearch, or the cast throws
		// ClassCastException and the window never fills.
		parent = (MainWinFundationCustomerSearch) winCommonCustomerPersonalTabConfirm.getParent();
		
		// The opener must put a UUID under "customerId" in the arguments; any other type fails the
		// cast.
		UUID customerId = (UUID) arg.get("customerId");
		
		logger.debug("arg customerId:"+customerId);
		
		Customer customer = customerEngine.getCustomerById(customerId);
		
		// When no customer is found, every label and grid keeps its view defaults and
		// applyConditionalAttribute is skipped.
		if (customer != null) {
			logger.info("init customer");
			initGeneralInfo(customer);
			logger.info("init address");
			initAddress(customer);
			logger.info("init contact");
			initContact(customer);
			logger.info("init id");
			initIdentification(customer);
			logger.info("init doc");
			initDocumentCompleteness(customer);
			
			applyConditionalAttribute();
		}
	}
		
	/*
	 * Desc : apply view depends on application type
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		try {
			// A value that is not numeric throws NumberFormatException, which is logged, and the
			// rows are left as they were. For the selling-agent code, the selling agent rows are
			// hidden and the branch, RO and hold-mail rows shown; for the custodian code it is the
			// reverse.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				incPGIView$rowSellingAgentCode.setVisible(false);
				incPGIView$rowSellingAgentName.setVisible(false);
			
				incPGIView$rowBranchCode.setVisible(true);
				incPGIView$rowBranchName.setVisible(true);
				
				incPGIView$rowROCode.setVisible(true);
				incPGIView$rowROName.setVisible(true);
				
				incPGIView$rowHoldMail.setVisible(true);
			}else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				incPGIView$rowSellingAgentCode.setVisible(true);
				incPGIView$rowSellingAgentName.setVisible(true);
				
				incPGIView$rowBranchCode.setVisible(false);
				incPGIView$rowBranchName.setVisible(false);
				
				incPGIView$rowROCode.setVisible(false);
				incPGIView$rowROName.setVisible(false);
				
				incPGIView$rowHoldMail.setVisible(false);
			}
		} catch (NumberFormatException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * <li>Purpose		: To Init General Info View With Customer Data
	 * @param customer
	 */
	private void initGeneralInfo(Customer customer){
		
		// Uses the application's date pattern from FormatterUtil for both the birth date and the
		// spouse's birth date below.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		// The CIF is dereferenced without a check, so this method requires it to be non-null.
		incPGIView$lblCif.setValue(customer.getCif().toString());
		incPGIView$lblCifBank.setValue(customer.getCifBank());
		incPGIView$lblSid.setValue(customer.getSid());
		
		// Lookup-backed fields hold a LookupDetail id, and getLookupValue turns it into display
		// text, giving an empty string when nothing is found.
		if (customer.getSalutation()!=null)
			incPGIView$lblSalutation.setValue(getLookupValue(customer.getSalutation()));
		incPGIView$lblFirstName.setValue(customer.getFirstName());
		if (customer.getMiddleName()!=null)
			incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		if (customer.getLastName()!=null)
			incPGIView$lblLastName.setValue(customer.getLastName());
		
		if(customer.getIsEmployee() != null)
			incPGIView$lblIsEmployee.setValue(DanamonEmployeeStatus.getDanamonEmployeeStatus(customer.getIsEmployee()).getValue());
		if(customer.getEmployeeId() != null)
			incPGIView$lblEmployeeId.setValue(customer.getEmployeeId());
		
		// Gender, birth place and birth date are written without null checks. Formatting the birth
		// date throws if it is null.
		incPGIView$lblGender.setValue(Gender.getGender(customer.getGender()).getValue());
		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
		incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));
		
		if (customer.getMaritalStatus()!=null)
			incPGIView$lblMaritalStatus.setValue(getLookupValue(customer.getMaritalStatus()));
		if (customer.getSpouseName()!=null)
			incPGIView$lblSpouseName.setValue(customer.getSpouseName());
		
		if (customer.getSpouseDateOfBirth()!=null)
			incPGIView$lblSpouseDateBirth.setValue(sdf.format(customer.getSpouseDateOfBirth()));
		
		if (customer.getEducationBackground()!=null)
			incPGIView$lblEducationalBackground.setValue(getLookupValue(customer.getEducationBackground()));
		
		if (customer.getReligion()!=null)
			incPGIView$lblReligion.setValue(getLookupValue(customer.getReligion()));
		
		if (customer.getDescription()!=null)
			incPGIView$lblDescription.setValue(customer.getDescription());
		
		if (customer.getMotherMaidenName()!=null)
			incPGIView$lblMotherName.setValue(customer.getMotherMaidenName());
		
		if (customer.getCitizenship()!=null)
			incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(customer.getCitizenship()).getValue());
		
		if(customer.getTin() != null)
			incPGIView$lblTIN.setValue(customer.getTin());
		
		if (customer.getSegment()!=null)
			incPGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		
		
		// Each reference helper returns null when the lookup fails, after opening a notification,
		// so the related code and name labels are then left unchanged.
		Branch branch = getBranchById(customer.getBranchId());
		if (branch != null) {
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
		}
		
		SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
		if (sa != null) {
			incPGIView$lblSellingAgentCode.setValue(sa.getSellingAgentCode());
			incPGIView$lblSellingAgentName.setValue(sa.getDisplayName());
		}
		
		Sales sales = getSalesById(customer.getSalesId());
		if (sales != null) {
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
		}
		
		if (customer.getHoldMail()!=null)
			incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		
		if (customer.getTaxIdNo()!=null)
			incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
		
		// Both risk-profile labels are filled through getScoreDescription, which yields an empty
		// string when the score is missing or its load fails.
		if (customer.getRiskProfileIdCustomer()!=null)
            incPGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileIdCustomer()));
        
        if (customer.getRiskProfileId()!=null)
            incPGIView$lblRiskProfileCustomer.setValue(getScoreDescription(customer.getRiskProfileId()));

		if (customer.getInvestmentPurpose()!=null)
			incPGIView$lblInvPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		
		if (customer.getFundSource()!=null)
			incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer.getFundSource()));
		
		if (customer.getIncome()!=null)
			incPGIView$lblTotalIncomeAnnum.setValue(getLookupValue(customer.getIncome()));
		
		
		// Always written: getInterest returns null when the customer has no interest list and an
		// empty string when the list is empty.
		incPGIView$lblInterest.setValue(getInterest(customer));

		if (customer.getCoolingPeriodFlag()!=null)
			incPGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag()).getValue());
		if(customer.getCountryCode() != null)
			incPGIView$lblCountryOfNationality.setValue(getCountryByCode(customer.getCountryCode()));
		if(customer.getSaCode() != null)
			incPGIView$lblSaCode.setValue(getLookupValue(customer.getSaCode()));

		if(customer.getAssetOwner() != null)
			incPGIView$lblAssetOwner.setValue(getLookupValueAssetOwner(customer.getAssetOwner()));
		
		if(customer.getStatementType() != null)
			incPGIView$lblStatementType.setValue(getLookupValueStatementType(customer.getStatementType()));
			
	}
	
	/**
	 * Maps 1 to the hard-copy label and 2 to the e-statement label; any other code gives an empty
	 * string. The caller null-checks first because the Short is unboxed here.
	 */
	private String getLookupValueStatementType(Short statementType) {
		String value = "";
		
		if(statementType == 1)
			value = CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy");
		else if(statementType == 2)
			value = CommonFns.getLabel("lbl.sinvest.statementtype.estatement");
		
		return value;
	}

	/**
	 * Maps 1 to the "myself" label and 2 to the "representing" label; any other code gives an
	 * empty string.
	 */
	private String getLookupValueAssetOwner(Short assetOwner) {
		String value = "";
		
		if(assetOwner == 1)
			value = CommonFns.getLabel("lbl.sinvest.assetowner.myself");
		else if(assetOwner == 2)
			value = CommonFns.getLabel("lbl.sinvest.assetowner.representing");
		
		return value;
	}

	
	
	/**
	 * <li>Purpose	: To Init Addres Detail View With Customer Address Data
	 * @param customer
	 */
	private void initAddress(Customer customer){
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		if(addressList != null){
			Iterator<CustomerAddress> iterator = addressList.iterator();
			while(iterator.hasNext()){
				CustomerAddress customerAddress = iterator.next();
				if(null != customerAddress){
					if(AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()){
						if (customerAddress.getLine1()!=null)
							incPAView$lblLadrLine1.setValue(customerAddress.getLine1());
						if (customerAddress.getLine2()!=null)
							incPAView$lblLadrLine2.setValue(customerAddress.getLine2());
						if (customerAddress.getLine3()!=null)
							incPAView$lblLadrLine3.setValue(customerAddress.getLine3());
						if (customerAddress.getLine4()!=null)
							incPAView$lblLadrLine4.setValue(customerAddress.getLine4());
						if (customerAddress.getCountry()!=null)
							incPAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry())); 
						if (customerAddress.getProvince()!=null)
							incPAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince())); 
						if (customerAddress.getCity()!=null)
							incPAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity())); 
						if (customerAddress.getPostalCode()!=null)
							incPAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
					}
					if(AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType()){
						if(customerAddress.getLine1()!=null)
							incPAView$lblHadrLine1.setValue(customerAddress.getLine1());
						if(customerAddress.getLine2()!=null)
							incPAView$lblHadrLine2.setValue(customerAddress.getLine2());
						if(customerAddress.getLine3()!=null)
							incPAView$lblHadrLine3.setValue(customerAddress.getLine3());
						if(customerAddress.getLine4()!=null)
							incPAView$lblHadrLine4.setValue(customerAddress.getLine4());
						if(customerAddress.getCountry()!=null)
							incPAView$lblHadrCountry.setValue(getCountryByCode(customerAddress.getCountry())); 
						if(customerAddress.getProvince()!=null)
							incPAView$lblHadrProvince.setValue(getProvinceByCode(customerAddress.getProvince())); 
						if(customerAddress.getCity()!=null)
							incPAView$lblHadrCity.setValue(getCityByCode(customerAddress.getCity())); 
						if(customerAddress.getPostalCode()!=null)
							incPAView$lblHadrPostalCode.setValue(customerAddress.getPostalCode());
					}
					if(AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()){
						if(customerAddress.getLine1()!=null)
							incPAView$lblMadrLine1.setValue(customerAddress.getLine1());
						if(customerAddress.getLine2()!=null)
							incPAView$lblMadrLine2.setValue(customerAddress.getLine2());
						if(customerAddress.getLine3()!=null)
							incPAView$lblMadrLine3.setValue(customerAddress.getLine3());
						if(customerAddress.getLine4()!=null)
							incPAView$lblMadrLine4.setValue(customerAddress.getLine4());
						if(customerAddress.getCountry()!=null)
							incPAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry())); 
						if(customerAddress.getProvince()!=null)
							incPAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince())); 
						if(customerAddress.getCity()!=null)
							incPAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity())); 
						if(customerAddress.getPostalCode()!=null)
							incPAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
					}
				}
			}
		}
	}
	
	/**
	 * <li>Purpose	: To Init Contact Detail View With Customer Contact Data
	 * @param customer
	 */
	private void initContact(Customer customer){
		// Only contacts of the CUSTOMER_CONTACT type are shown; if there are several, the last one
		// in the list wins for each non-null field.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		//Customer contact
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		if(customerContacts != null){
			Iterator<CustomerContact> iterator = customerContacts.iterator();
			while (iterator.hasNext()) {
				CustomerContact customerContact = iterator.next();
				if(null != customerContact){
					// The contact type is unboxed here, so every non-null contact must carry one.
					if(customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_CONTACT.getCode()){
						// The resident and mobile numbers are written without null checks, unlike
						// the other contact fields.
						incPCView$lblResidentContactNo.setValue(customerContact.getResidentPhoneNo());
						if (customerContact.getPreferredContact() != null)
							incPCView$lblPreferContact.setValue(getLookupValue(customerContact.getPreferredContact()));
						incPCView$lblMobileContactNo.setValue(customerContact.getMobilePhoneNo());
						if (customerContact.getPreferredContactTime() != null)
							incPCView$lblContactTime.setValue(getLookupValue(customerContact.getPreferredContactTime()));
						if (customerContact.getOfficePhoneNo() != null)
							incPCView$lblOfficeContactNo.setValue(customerContact.getOfficePhoneNo());
						if (customerContact.getPreferredLanguage() != null)
							incPCView$lblContactLanguage.setValue(getLookupValue(customerContact.getPreferredLanguage()));
						if (customerContact.getFaxNo() != null)
						incPCView$lblFaxNo.setValue(customerContact.getFaxNo());
						if (customerContact.getPreferredContactMedia() != null)
							incPCView$lblPreferMedia.setValue(getLookupValue(customerContact.getPreferredContactMedia()));
						if (customerContact.getEmailAddress() != null)
							incPCView$lblEmail.setValue(customerContact.getEmailAddress());
						if (customerContact.getPreferredContactEvent() != null)
							incPCView$lblPreferEvent.setValue(getLookupValue(customerContact.getPreferredContactEvent()));
					}
				}
			}
		}
		
		/**********
		 * additional job and employment information
		 */
		if (customer.getEmployementStatus() != null)
		incPCView$lblEmployStatus.setValue(ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer.getEmployementStatus().shortValue()).getValue()));
		if (customer.getOrgName() != null)
			incPCView$lblOrgName.setValue(customer.getOrgName());
		if (customer.getJobTitle() != null)
			incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
		if (customer.getProfession() != null)
			incPCView$lblProfession.setValue(getLookupValue(customer.getProfession()));
		if (customer.getIndustryType() != null)
			incPCView$lblIndustry.setValue(getLookupValue(customer.getIndustryType()));
		if (customer.getEmploymentDate() != null)
			incPCView$lblEmploymentDate.setValue(sdf.format(customer.getEmploymentDate()));
	}
	
	/**
	 * <li>Purpose	: To Init Identitification Detail View With Customer Identification Data
	 * @param customer
	 */
	private void initIdentification(Customer customer){
		// A null list leaves the grid untouched. Otherwise the grid draws one row per CustomerId
		// through the renderer set here.
		if(customer.getCustomerIds() != null){
			List<CustomerId> customerIds = customer.getCustomerIds();
			identificationModelList = new ListModelList(customerIds);
			incPIView$grdIdentificationInformation.setModel(identificationModelList);
			incPIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
		}
	}
	
	/**
	 * <li>Purpose	: To Init Document Detail View With Customer Document Data
	 * @param customer
	 */
	private void initDocumentCompleteness(Customer customer){
		// Handled like the identification grid, but using CustomerDocument rows and the document
		// renderer.
		if(customer.getCustomerDocuments() != null){
			List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
			documentModelList = new ListModelList(customerDocuments);
			incPDView$grdDocumentsInformation.setModel(documentModelList);
			incPDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
		}
	}
	
	/**
     * Purpose		: Load Description From Lookup Detail Database With lookupDetailId sent as parameter
     * Description	: Query lookup value from LookupDetail's entity with the given id
     * @param UUID - lookupDetailId
     * @return String - lookup value, empty if not found
     */
    public String getLookupValue(UUID lookupDetailId){
    	// Public and also called from both row renderers. It returns the lookup value, or an empty
    	// string when no detail is found or the load throws DraritorException, which is logged.
    	String lookupValue = "";
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		
		try {
	    	LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if(lookupDetail != null){
				lookupValue = lookupDetail.getLookupValue(); 
				}
			} catch (DraritorException e) {
				logger.error(e.getMessage(), e);
				
			}
		logger.debug("lookupValue : "+lookupValue);
		return lookupValue;
    }
    
    /**
     * <li>Purpose		: To get Score Description
     * @param scoreId
     * @return scoreDesc
     */
    private String getScoreDescription(UUID scoreId){
        CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
        String scoreDesc = "";
        Score score = null;
        // Unlike the other lookups, this catches every exception, not only DraritorException. Any
        // failure yields an empty description and is logged, with no notification shown.
        try {
            score = customerEngine.getScoreById(scoreId);
            if(score != null){
                scoreDesc = score.getScoreName();
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        
        return scoreDesc;
    }
	
    /**
     * Joins each interest's lookup value, or its free-text other value when it has no type, with
     * ", " between items. For example, two interests resolving to "Bonds" and "Gold" give "Bonds,
     * Gold". Because the separator is added only while i is below size, there is no trailing
     * comma.
     */
    private String getInterest(Customer customer){
		if(customer.getCustomerInterests()!=null){
			StringBuffer sb = new StringBuffer();
			int i = 1;
			int size = customer.getCustomerInterests().size();
			for (CustomerInterest interest : customer.getCustomerInterests()) {
				if(interest.getInterestType()!=null){
					sb.append(getLookupValue(interest.getInterestType()));
				}
				else{
					sb.append(interest.getOtherValue());
				}
				if (i<size) {
					sb.append(", ");
				}
				i++;
			}
			return sb.toString();
		}
		return null;
	}
    
	/**
	 * <li>Purpose		: To display RowRenderer of Identification
	 * @return identification rendered row
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		
        // Each row gets four labels in this order: id number, owner name, id type text and issued
        // date, or an empty label when there is no date. The grid's columns in the view must
        // follow the same order.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -2973480621889101536L;
            public void render(Row row, Object data) throws Exception {
                final CustomerId customerId = (CustomerId) data;
                renderDataRow (row, customerId);
            }

			private void renderDataRow (Row row, CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				if(customerId.getIssuedDate()!=null)
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				else{
					new Label("").setParent(row);
				}
            }
        };
    }
	
	/**
	 * <li>Purpose		: To display RowRenderer of Document
	 * @return document rendered row
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
        // Builds document rows as the identification renderer does: number, name, type text and
        // issued date, or a blank label when there is no date.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 4867765307515697182L;
            public void render(Row row, Object data) throws Exception {
                final CustomerDocument customerDocument = (CustomerDocument) data;
                renderDataRow (row, customerDocument);
            }

			private void renderDataRow (Row row, CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				if(customerDocument.getIssuedDate()!=null)
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				else{
					new Label().setParent(row);
				}
            }
        };
    }
	/**
	 * <li>Purpose	: Get Country Name By Country Code
	 *
	 * @param countryCode
	 * @return String of CountryName
	 */
	private String getCountryByCode(String countryCode) {
		// On DraritorException, it opens the notify page titled with the system-error label and
		// carrying the message for the error code, then returns null. Otherwise it returns the
		// country's short name, or null when no country is found.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		.getBean("ReferenceLookupEngine");
		
		Country country = null;
		try {
			 country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
	        args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	        args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
	        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		
		if (country != null)
			return country.getShortName();
		else
			return null;
	}

	/**
	 * <li>Purpose	: Get State Name By Province Code
	 *
	 * @param provinceCode
	 * @return String of StateName
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		.getBean("ReferenceLookupEngine");
		
		// A null code returns null without calling the engine.
		if(provinceCode == null)
			return null;
		
		State state = null;
		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
	        args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	        args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
	        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		
		if (state != null)
			return state.getStateName();
		else
			return null;
	}
	
	/**
	 * <li>Purpose	: Get City Name By City Code
	 *
	 * @param cityCode
	 * @return String of cityName
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		.getBean("ReferenceLookupEngine");
		
		// A null code returns null without calling the engine; failures are handled as in
		// getCountryByCode.
		if(cityCode == null)
			return null;
		
		City city = null;
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
	        args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	        args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
	        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		
		if (city != null)
			return city.getCityName();
		else
			return null;
	}
	/**
	 * <li>To get branch by branch Id</li>
	 * @param branchId 
	 * @return Branch
	 */
	private Branch getBranchById(UUID branchId) {

		// Returns the loaded branch, or null after logging and opening the system-error
		// notification when the engine throws DraritorException.
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		Branch branch = null;
		try {
			branch = branchEngine.loadBranchDetail(branchId);
		} catch (DraritorException e) {
			logger.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
	        args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	        args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
	        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		
		return branch;
	}
	
	/**
	 * <li>To get selling agent by selling agent Id</li>
	 * @param sellingAgentId 
	 * @return SellingAgent
	 */
	private SellingAgent getSellingAgentById(UUID sellingAgentId) {
		// Called from both initGeneralInfo and doDelete, so a failure can open a notification on
		// display and again on delete.
		SellingAgentEngine sellingAgentEngine = (SellingAgentEngine)ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
		SellingAgent sellingAgent = null;
		try {
			sellingAgent = sellingAgentEngine.getSellingAgentById(sellingAgentId);
		} catch (DraritorException e) {
			logger.error(e.getMessage(),e);
			Map<String, Object> args = new HashMap<String, Object>();
	        args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	        args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
	        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		
		return sellingAgent;
	}
	
	/**
	 * <li>To get sales by sales Id</li>
	 * @param salesId 
	 * @return Sales
	 */
	private Sales getSalesById(UUID salesId) {
		// Returns the sales record used for the RO code and name labels, or null after a
		// notification when the engine throws DraritorException.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		.getBean("ReferenceLookupEngine");
		Sales sales = null;
		try {
			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e) {
			logger.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
	        args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	        args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
	        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		
		return sales;
	}
	
	/**
	 * Click handler for btnBack. It needs parent, which is set in doAfterCompose.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSearch(), winCommonCustomerPersonalTabConfirm);
	}
	
	/**
	 * Click handler for btnConfirm. The customer name in each message is read back from the
	 * labels, not from the customer, so it matches what was displayed.
	 */
	public void onClick$btnConfirm(Event e){
		errCommonError.setVisible(false);
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("zul", parent.getCreateZul());
		arg.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.deletenotificationtitle"));
		
		try{
			ReturnCode result = doDelete();
			// A returned code marked as an error is shown inline with three message arguments:
			// module name, full name and "Account". A thrown DraritorException also shows inline,
			// but passes only the first two.
			if(!result.isError()){
				arg.put("Notification", CommonFns.getLabel("msg.customer.personal.delete.success.notif", new Object[]{MessageHelper.getMessage(result.getCode(), new Object[]{MODULE_NAME, incPGIView$lblFirstName.getValue()})}));
		    	// On success, the notify page opens with the create page name from parent and a
		    	// message built from the return code, the module name and the first name.
		    	navigateTo(ResourceHelper.getFoundationResource("zul.notify"), arg, winCommonCustomerPersonalTabConfirm);
		    	logger.debug("delete customer success "+result.toString());
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.customer.personal.delete.failnotify", new Object[]{MessageHelper.getMessage(result.getCode(), new Object[]{MODULE_NAME, incPGIView$lblFirstName.getValue()+" "+incPGIView$lblMiddleName.getValue()+" "+incPGIView$lblLastName.getValue(), "Account"})}));
		    	logger.debug("delete customer fail "+result.toString());
			}
		}catch(DraritorException je){
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.customer.personal.delete.failnotify", new Object[]{MessageHelper.getMessage(je.getCode(), new Object[]{MODULE_NAME, incPGIView$lblFirstName.getValue()+" "+incPGIView$lblMiddleName.getValue()+" "+incPGIView$lblLastName.getValue()})}));
	    	logger.debug("delete customer fail 2 "+je.toString());
		}
	}
	
	/**
	 * Public and may throw DraritorException from the engine, which onClick$btnConfirm turns into
	 * the inline error.
	 */
	public ReturnCode doDelete() throws DraritorException{
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		
		// The customer is reloaded from the id held in the customerId textbox, not from the arg
		// read when the window opened. The textbox must hold a UUID string. Otherwise
		// UUID.fromString throws IllegalArgumentException, which the DraritorException handler in
		// onClick$btnConfirm does not catch. The customer must also still exist, because its
		// selling agent id is read below without a null check.
		Customer customer = customerEngine.getCustomerById(UUID.fromString(customerId.getValue()));
		
		// The selling agent code and name are copied onto the customer only when the agent is
		// found. If the lookup fails, a notification opens and the delete is still submitted
		// without them.
		SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
		if (sa!=null) {
			customer.setSellingAgentCode(sa.getSellingAgentCode());
			customer.setSellingAgentName(sa.getDisplayName());
		}
		
		// Submits a DELETE_CUSTOMER transaction, passing the reloaded customer as both the second
		// and fourth argument with null between, and returns the engine's ReturnCode unchanged.
		return customerEngine.submitCustomer(TransactionType.DELETE_CUSTOMER, customer, null, customer);
	}
	
}
