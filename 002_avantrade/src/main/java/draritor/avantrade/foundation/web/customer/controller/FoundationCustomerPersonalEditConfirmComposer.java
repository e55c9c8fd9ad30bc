/*
 * Shows a read-only confirmation view of an edited personal customer, taken from the "customer"
 * entry of arg, and submits it as an update when the user confirms. doAfterCompose registers the
 * window with its parent search window, fills the general, address, contact, identification and
 * document sections in that order, and then shows or hides rows by application type. Display text
 * comes from helper lookups (lookup details, scores, countries, states, cities, branches, sales)
 * that fetch an engine from the application context on each call. Confirm calls doEdit and then
 * either opens a notification page or shows the error label; Back returns to the edit page with
 * the same arguments.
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
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
 * Composer for the confirmation window; its Label, Grid and Row fields use the owner$id naming
 * that ZK composers wire to components inside an included id space, so renaming a field breaks its
 * binding to the page.
 */
public class FoundationCustomerPersonalEditConfirmComposer extends CommonComposer {
	
	/**
	 * Root window of this page; it is handed to the parent as its confirm window and passed to
	 * every navigateTo call as the window being replaced.
	 */
	private Window winCommonCustomerPersonalTabConfirm;
	
	/**
	 * Set in doAfterCompose from the window's parent; onClick$btnConfirm reads the create page
	 * from it, so it must be set before any button is clicked.
	 */
	private AbstractMainWindowSearch parent;
	
	private static final long serialVersionUID = 1L;
	private	static final Logger logger = LogManager.getLogger(FoundationCustomerPersonalEditConfirmComposer.class);
	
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
	private Label incPGIView$lblCountryOfNationalityView;
	private Label incPGIView$lblSaCode;
	private Label incPGIView$lblAssetOwner;
	private Label incPGIView$lblStatementType;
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
	private Label incPGIView$lblBECNumber;
	private Label incPGIView$lblCoolingOffRight;
	private Label incPGIView$lblIsEmployee;
	private Label incPGIView$lblEmployeeId;
	private Label incPGIView$lblCountry;
	private Label incPGIView$lblCountryView;
	private Label incPGIView$lblTIN;
	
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
	private Label incPCView$lblIndustry;
	private Label incPCView$lblOrgName;
	private Label incPCView$lblJobTitle;
	private Label incPCView$lblProfession;
	private Label incPCView$lblEmployStatus;
	private Label incPCView$lblEmploymentDate;
	
	/**
	 * Hidden until a submit fails, then made visible and filled with the formatted failure
	 * message.
	 */
	private Label errCommonError;
	
	// Grid Identification Information
	private Grid incPIView$grdIdentificationInformation;
	/**
	 * Starts empty and is replaced by initIdentification only when the customer has an
	 * identification list.
	 */
	private ListModelList identificationModelList = new ListModelList();	
	
	// Grid Document Information
	private Grid incPDView$grdDocumentsInformation;
	/**
	 * Starts empty and is replaced by initDocumentCompleteness only when the customer has a
	 * document list.
	 */
	private ListModelList documentModelList = new ListModelList();
	
	/**
	 * Holds the parsed application type; it keeps its default of zero if the system parameter
	 * cannot be read or parsed.
	 */
	private short appType;
	
	/**
	 * These seven rows are switched as one set by applyConditionalAttribute: the selling agent
	 * pair is shown exactly when the branch, RO and hold mail rows are hidden.
	 */
	private Row incPGIView$rowSellingAgentCode;
	private Row incPGIView$rowSellingAgentName;
	private Row incPGIView$rowBranchCode;
	private Row incPGIView$rowBranchName;
	private Row incPGIView$rowROCode;
	private Row incPGIView$rowROName;
	private Row incPGIView$rowHoldMail;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass call must run first so that the wired fields and arg are available to the
		// code below.
		super.doAfterCompose(comp);
		
		// The cast requires the window to sit directly inside an AbstractMainWindowSearch; any
		// other parent throws ClassCastException here and nothing is filled.
		parent = (AbstractMainWindowSearch) winCommonCustomerPersonalTabConfirm.getParent();
        parent.setWinConfirm(winCommonCustomerPersonalTabConfirm);
        
        // With no customer in arg every label keeps its empty page value and the row visibility is
        // left as the page defines it.
        Customer customer = (Customer) arg.get("customer");
        logger.debug("customer : " + customer);
        if(customer != null){
        	initGeneralInfo(customer);
        	initAddress(customer);
        	initContact(customer);
        	initIdentification(customer);
        	initDocumentCompleteness(customer);
        	// Runs after the sections are filled; the labels behind the hidden rows are still set,
        	// only the rows are hidden.
        	applyConditionalAttribute();
       }
	}

	/**
	 * Reads the APPLICATION_TYPE system parameter and shows either the selling agent rows or the
	 * branch, RO and hold mail rows.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		try {

			// The parameter text is parsed with Short.valueOf, so a non-numeric value raises
			// NumberFormatException, which is caught below and leaves every row as the page set
			// it.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

			// Only the SELLINGAGENT and CUSTODIAN codes are handled; any other code leaves row
			// visibility unchanged.
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				incPGIView$rowSellingAgentCode.setVisible(false);
				incPGIView$rowSellingAgentName.setVisible(false);
				incPGIView$rowBranchCode.setVisible(true);
				incPGIView$rowBranchName.setVisible(true);
				incPGIView$rowROCode.setVisible(true);
				incPGIView$rowROName.setVisible(true);
				incPGIView$rowHoldMail.setVisible(true);

			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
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
	 * Copies every general field of the customer into the general section labels. Optional fields
	 * are written only when non-null, so their labels keep their page defaults; coded fields are
	 * turned into text through getLookupValue, the enum helpers or the reference lookups.
	 */
	private void initGeneralInfo(Customer customer) {
		// One formatter is built per call from the shared date pattern and reused for the birth
		// and spouse dates.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		if(customer.getCif() != null){
			incPGIView$lblCif.setValue(customer.getCif().toString());
		}
		// The CIF bank, first name, gender, birth place and birth date values are written without
		// a null check, unlike the optional fields around them.
		incPGIView$lblCifBank.setValue(customer.getCifBank());
		if(customer.getSalutation() != null){
			incPGIView$lblSalutation.setValue(getLookupValue(customer.getSalutation()));
		}
		if(customer.getSid() != null){
			incPGIView$lblSid.setValue(customer.getSid());
		}
		incPGIView$lblFirstName.setValue(customer.getFirstName());
		if(customer.getMiddleName() != null){
			incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		}
		if(customer.getLastName() != null){
			incPGIView$lblLastName.setValue(customer.getLastName());
		}
		if(customer.getIsEmployee() != null){
			incPGIView$lblIsEmployee.setValue((DanamonEmployeeStatus.getDanamonEmployeeStatus(customer.getIsEmployee())).getValue());
		}
		if(customer.getEmployeeId() != null){
			incPGIView$lblEmployeeId.setValue((customer.getEmployeeId()));
		}
		// Gender, like the other enum-backed fields, is shown through the enum's value text and
		// not its stored code.
		incPGIView$lblGender.setValue((Gender.getGender(customer.getGender())).getValue());
		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
		// The birth date is formatted unconditionally, so it must be present for this method to
		// complete.
		incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));
		if(customer.getMaritalStatus() != null){
			incPGIView$lblMaritalStatus.setValue(getLookupValue(customer.getMaritalStatus()));
		}
		if(customer.getSpouseName() != null){
			incPGIView$lblSpouseName.setValue(customer.getSpouseName());
		}
		if(customer.getSpouseDateOfBirth() != null){
			incPGIView$lblSpouseDateBirth.setValue(sdf.format(customer.getSpouseDateOfBirth()));
		}
		if(customer.getEducationBackground() != null){
			incPGIView$lblEducationalBackground.setValue(getLookupValue(customer.getEducationBackground()));
		}
		if(customer.getReligion() != null){
			incPGIView$lblReligion.setValue(getLookupValue(customer.getReligion()));
		}
		if(customer.getDescription() != null){
			incPGIView$lblDescription.setValue(customer.getDescription());
		}
		if(customer.getMotherMaidenName() != null){
			incPGIView$lblMotherName.setValue(customer.getMotherMaidenName());
		}
		if(customer.getCitizenship() != null){
			incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(customer.getCitizenship()).getValue());
		}
		if(customer.getCountryCode() != null){
			incPGIView$lblCountryOfNationality.setValue(getCountryByCode(customer.getCountryCode()));
		}
		if(customer.getSaCode() != null){
			incPGIView$lblSaCode.setValue(getLookupValue(customer.getSaCode()));
		}
		// The asset owner and statement type labels are taken ready-made from arg, not derived from the customer.
		incPGIView$lblAssetOwner.setValue((String) arg.get("assetOwnerLabel"));
		String statementType = (String) arg.get("statementTypeLabel");
		incPGIView$lblStatementType.setValue(statementType);
		
		if(customer.getTin() != null){
			incPGIView$lblTIN.setValue(customer.getTin());
		}
		if(customer.getSegment() != null){
			incPGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		}
		if(customer.getCardNo() != null){
			incPGIView$lblBECNumber.setValue(customer.getCardNo());
		}
		
		// getBranchById returns null when the branch is missing or the lookup fails, and in that
		// case both branch labels are left untouched.
		Branch branch = getBranchById(customer.getBranchId());
		if(branch != null){
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
		}
		
		// Selling agent code and name come straight from the customer, with no lookup.
		incPGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incPGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());
		
		// Same pattern as the branch: the RO code and name labels are set only when a Sales record
		// is found.
		Sales sales = getSalesById(customer.getSalesId());
		if(sales != null){
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
		}
		if(customer.getHoldMail() != null){
			incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		}
		if(customer.getTaxIdNo() != null){
			incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
		}
		// Each risk label shows the score name that getScoreDescription finds for the id passed to
		// it, or an empty string when no score is found.
		if(customer.getRiskProfileIdCustomer() != null){
			incPGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileIdCustomer()));
		}
		if(customer.getRiskProfileId() != null){
			incPGIView$lblRiskProfileCustomer.setValue(getScoreDescription(customer.getRiskProfileId()));
		}
		if(customer.getInvestmentPurpose() != null){
			incPGIView$lblInvPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		}
		if(customer.getFundSource() != null){
			incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer.getFundSource()));
		}
		if(customer.getIncome() != null){
			incPGIView$lblTotalIncomeAnnum.setValue(getLookupValue(customer.getIncome()));
		}
		// getInterest always returns a string, so this label is always written, and it is empty
		// when the customer has no interests.
		incPGIView$lblInterest.setValue(getInterest(customer));
		if(customer.getCoolingPeriodFlag() != null){
			incPGIView$lblCoolingOffRight.setValue((CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag())).getValue());
		}
	}

	private void initAddress(Customer customer) {
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();
		
		while (iterator.hasNext()) {
			CustomerAddress customerAddress = iterator.next();
			
			// The three type checks are separate ifs, not else-ifs, so each address is compared
			// against all three codes.
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()) {
				if (customerAddress.getLine1() != null) {
					incPAView$lblLadrLine1.setValue(customerAddress.getLine1());
				}
				if (customerAddress.getLine2() != null) {
					incPAView$lblLadrLine2.setValue(customerAddress.getLine2());
				}
				if (customerAddress.getLine3() != null) {
					incPAView$lblLadrLine3.setValue(customerAddress.getLine3());
				}
				if (customerAddress.getLine4() != null) {
					incPAView$lblLadrLine4.setValue(customerAddress.getLine4());
				}
				if (customerAddress.getCountry() != null) {
					// Country, province and city are stored as codes and shown as names; a code
					// that cannot be resolved yields null from its lookup method.
					incPAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}
				if (customerAddress.getProvince() != null) {
					incPAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}
				if (customerAddress.getCity() != null) {
					incPAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}
				if (customerAddress.getPostalCode() != null) {
					incPAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
				}
			}
			
			// Same field mapping as the legal address, written to the home address labels.
			if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType()) {
				if (customerAddress.getLine1() != null) {
					incPAView$lblHadrLine1.setValue(customerAddress.getLine1());
				}
				if (customerAddress.getLine2() != null) {
					incPAView$lblHadrLine2.setValue(customerAddress.getLine2());
				}
				if (customerAddress.getLine3() != null) {
					incPAView$lblHadrLine3.setValue(customerAddress.getLine3());
				}
				if (customerAddress.getLine4() != null) {
					incPAView$lblHadrLine4.setValue(customerAddress.getLine4());
				}
				if (customerAddress.getCountry() != null) {
					incPAView$lblHadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}
				if (customerAddress.getProvince() != null) {
					incPAView$lblHadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}
				if (customerAddress.getCity() != null) {
					incPAView$lblHadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}
				if (customerAddress.getPostalCode() != null) {
					incPAView$lblHadrPostalCode.setValue(customerAddress.getPostalCode());
				}
			}
			
			// Same field mapping again, written to the mailing address labels.
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()) {
				if (customerAddress.getLine1() != null) {
					incPAView$lblMadrLine1.setValue(customerAddress.getLine1());
				}
				if (customerAddress.getLine2() != null) {
					incPAView$lblMadrLine2.setValue(customerAddress.getLine2());
				}
				if (customerAddress.getLine3() != null) {
					incPAView$lblMadrLine3.setValue(customerAddress.getLine3());
				}
				if (customerAddress.getLine4() != null) {
					incPAView$lblMadrLine4.setValue(customerAddress.getLine4());
				}
				if (customerAddress.getCountry() != null) {
					incPAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}
				if (customerAddress.getProvince() != null) {
					incPAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}
				if (customerAddress.getCity() != null) {
					incPAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}
				if (customerAddress.getPostalCode() != null) {
					incPAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
				}
			}
			
		}
	}

	/**
	 * Fills the contact section from contacts of the CUSTOMER_CONTACT type only, then fills the
	 * employment labels from the customer itself, outside the loop, so they are set even when the
	 * customer has no contacts.
	 */
	private void initContact(Customer customer) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		Iterator<CustomerContact> iterator = customerContacts.iterator();
		
		while (iterator.hasNext()) {
			CustomerContact customerContact = iterator.next();
			
			// Contacts of any other type are skipped; when several contacts have this type, each
			// later one overwrites the labels it sets.
			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType()) {
				
				// Resident and mobile numbers are written without a null check, so a later
				// matching contact can replace them with null.
				incPCView$lblResidentContactNo.setValue(customerContact.getResidentPhoneNo());
				if(customerContact.getPreferredContact() != null){
					incPCView$lblPreferContact.setValue(getLookupValue(customerContact.getPreferredContact()));
				}
				incPCView$lblMobileContactNo.setValue(customerContact.getMobilePhoneNo());
				if(customerContact.getPreferredContactTime() != null){
					incPCView$lblContactTime.setValue(getLookupValue(customerContact.getPreferredContactTime()));
				}	
				if(customerContact.getOfficePhoneNo() != null){
					incPCView$lblOfficeContactNo.setValue(customerContact.getOfficePhoneNo());
				}
				if(customerContact.getPreferredLanguage() != null){
					incPCView$lblContactLanguage.setValue(getLookupValue(customerContact.getPreferredLanguage()));
				}
				if(customerContact.getFaxNo() != null){
					incPCView$lblFaxNo.setValue(customerContact.getFaxNo());
				}
				if(customerContact.getPreferredContactMedia() != null){
					incPCView$lblPreferMedia.setValue(getLookupValue(customerContact.getPreferredContactMedia()));
				}
				if(customerContact.getEmailAddress() != null){
					incPCView$lblEmail.setValue(customerContact.getEmailAddress());
				}
				if(customerContact.getPreferredContactEvent() != null){
					incPCView$lblPreferEvent.setValue(getLookupValue(customerContact.getPreferredContactEvent()));
				}
			}
		
		}
		
		// The employment status number is narrowed to short, mapped to an EmploymentStatus, and
		// its value is used as a resource key to get the text shown.
		if(customer.getEmployementStatus() != null){
			incPCView$lblEmployStatus.setValue(ResourceHelper.getFoundationResource((EmploymentStatus
					.fromInt(((customer.getEmployementStatus()).shortValue())).getValue())));
		}
		if(customer.getOrgName() != null){
			incPCView$lblOrgName.setValue(customer.getOrgName());
		}
		if(customer.getJobTitle() != null){
			incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
		}
		if(customer.getProfession() != null){
			incPCView$lblProfession.setValue(getLookupValue(customer.getProfession()));
		}
		if(customer.getIndustryType() != null){
			incPCView$lblIndustry.setValue(getLookupValue(customer.getIndustryType()));
		}
		if(customer.getEmploymentDate() != null){
			incPCView$lblEmploymentDate.setValue(sdf.format(customer.getEmploymentDate()));
		}
	}
	
	/**
	 * Binds the identification grid to the customer's identification list; the grid draws each row
	 * through the renderer from createIdentificationGridRowRenderer. A null list leaves the grid
	 * without this model or renderer.
	 */
	private void initIdentification(Customer customer) {
		if (customer.getCustomerIds() != null) {
			List<CustomerId> customerIds = customer.getCustomerIds();
			identificationModelList = new ListModelList(customerIds);
			incPIView$grdIdentificationInformation.setModel(identificationModelList);
			incPIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
			
		}
	}
	
	/**
	 * Binds the document grid to the customer's document list in the same way; a null list leaves
	 * the grid unbound.
	 */
	private void initDocumentCompleteness(Customer customer) {
		if (customer.getCustomerDocuments() != null) {
			List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
			documentModelList = new ListModelList(customerDocuments);
			incPDView$grdDocumentsInformation.setModel(documentModelList);
			incPDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
			
		}
	}
	
	
	/**
	 * Returns to the edit page with this page's own arg, so the edit page receives the same
	 * customer and labels it passed here.
	 */
	public void onClick$btnBack(Event e) {
		navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerPersonalEdit"), arg, winCommonCustomerPersonalTabConfirm);
	}
	
	/**
	 * Submits the edit through doEdit and either opens the common notify page with a success
	 * message or shows the failure text in errCommonError without leaving the page.
	 */
	public void onClick$btnConfirm(Event e) throws ParseException {
		// This local map shadows the arg field; it holds only the notify page's arguments, which
		// is why the customer below is read through this.arg.
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		// The create page comes from the parent search window, so it is known to the notify page
		// that is opened next.
		arg.put("zul", parent.getCreateZul());
		arg.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.editnotificationtitle"));
		
		try {
			ReturnCode result = doEdit();
			// A ReturnCode reporting an error and a thrown DraritorException end the same way: the
			// error label is shown, scrolled into view and filled from the message for the code.
			if(!result.isError()){
				// The notification text nests a MessageHelper message, built from the result code
				// with "Customer" and the first name as its arguments, inside the success label.
				arg.put("Notification",
						CommonFns.getLabel("lbl.foundation.customer.corporate.edit.successnotify",
								new Object[] { MessageHelper.getMessage(result.getCode(), new Object[] { "Customer",((Customer) this.arg.get("customer")).getFirstName()
										}) }));
				navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), arg,
						winCommonCustomerPersonalTabConfirm);
			}
					
			else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.customer.corporate.edit.failnotify", new Object[] { MessageHelper.getMessage(result.getCode(), 
									new Object[] { "Customer", ((Customer) this.arg.get("customer")).getFirstName() }) }));
			}

				
		} catch (DraritorException je) {
			// Handles an exception thrown by the engine during lookup or submit; the message is
			// built from the exception's code instead of a ReturnCode.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.customer.corporate.edit.failnotify", new Object[] { MessageHelper
								.getMessage(je.getCode(), new Object[] { "Customer", ((Customer) this.arg.get("customer")).getFirstName() }) }));
		}
	}
	
	/**
	 * Loads the stored copy of the customer by id and submits the edited customer as an
	 * UPDATE_CUSTOMER transaction. The stored copy is read before submitCustomer runs, so it holds
	 * the state from before this update. The edited customer is passed as both the second and
	 * third arguments.
	 */
	public ReturnCode doEdit() throws DraritorException{
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		Customer customer = getCustomerObject();
		Customer prevCustomer = customerEngine.getCustomerById(customer.getCustomerId());
		return customerEngine.submitCustomer(TransactionType.UPDATE_CUSTOMER, customer, customer, prevCustomer);
	}
	
	/**
	 * Returns the customer object that was displayed, the same instance used to fill the labels.
	 */
	private Customer getCustomerObject() {
		return (Customer) arg.get("customer");
	}
	
	/**
	 * Resolves a lookup detail id to its display value. It returns an empty string when no detail
	 * is found. When the engine throws, it logs the error, navigates to the notify page with a
	 * system error title, and still returns an empty string, so the calling init method continues
	 * setting labels.
	 */
	private String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if(lookupDetail != null){
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			logger.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		return lookupValue;
	}
	
	/**
	 * Joins the display text of every customer interest with ", ". Each interest uses its
	 * looked-up type value, or its other value when the type is null. With three interests the
	 * separator is added at i=1 and i=2 but not at i=3 (i equals size), giving "A, B, C"; an empty
	 * list gives "".
	 */
	private String getInterest(Customer customer) {
		StringBuffer sb = new StringBuffer();
		int i = 1;
		int size = customer.getCustomerInterests().size();
		for(CustomerInterest interest : customer.getCustomerInterests()){
			
			if(interest.getInterestType() != null){
				sb.append(getLookupValue(interest.getInterestType()));
			}else{
				sb.append(interest.getOtherValue());
			}
			if(i < size){
				sb.append(", ");
			}
			i++;
		}
		return sb.toString();
	}
	
	/**
	 * Returns the score name for a score id, or an empty string when the score is missing. Unlike
	 * the other lookups, it catches every Exception and only logs it, without navigating.
	 */
	private String getScoreDescription(UUID scoreId){
		
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		String scoreDesc = "";
		Score score = null;
		try {
			score = customerEngine.getScoreById(scoreId);
			if(score != null){
				scoreDesc = score.getScoreName();
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return scoreDesc;
		
	}
	
	/**
	 * Returns the country's short name for a country code, or null when the country is not found
	 * or the lookup throws. On a thrown DraritorException it navigates to the notify page without
	 * logging.
	 */
	private String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		if (country != null) {
			return country.getShortName();
		}
		return null;
	}
	
	/**
	 * Returns the state name for a province code, or null. A null code returns before any engine
	 * call, and the failure handling matches getCountryByCode.
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		if (provinceCode == null)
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
		if (state != null) {
			return state.getStateName();
		}
		return null;
	}
	
	/**
	 * Returns the city name for a city code, or null, with the same null-code shortcut and the
	 * same failure handling as getProvinceByCode.
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		if (cityCode == null)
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
		if (city != null) {
			return city.getCityName();
		}
		return null;
	}
	
	/**
	 * Returns the branch for an id, or null when it is missing or the lookup fails; a failure is
	 * logged and also sends the user to the notify page.
	 */
	private Branch getBranchById(UUID branchId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Branch branch = null;
		try {
			branch = referenceLookupEngine.getBranchById(branchId);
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
	 * Returns the sales record for an id, with the same null result and failure handling as
	 * getBranchById.
	 */
	private Sales getSalesById(UUID salesId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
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
	 * Builds the row renderer for the identification grid: five text cells followed by a download
	 * link, appended in the order the grid's columns expect.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6092158546463432195L;

			@Override
			public void render(final Row row, Object data) throws Exception {
				// Each model element is cast to CustomerId, so the grid model must hold only
				// CustomerId objects.
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(final Row row, final CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				// Cells are added in order: number, owner name, looked-up id type, issued date,
				// expired date. A missing date becomes an empty label so the later cells stay in
				// their columns.
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				if (customerId.getIssuedDate() != null) {
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if (customerId.getExpiredDate() != null) {
					new Label(sdf.format(customerId.getExpiredDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				
				A download = new A(CommonFns.getLabel("lbl.common.download"));
				// The listener captures this row's customerId, so each link downloads only its own
				// file.
				download.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							AMedia aMedia;
							
							if (customerId.getUploadedFile() != null) {
								if (customerId.getFileName() != null) {
									// The extension is taken after the last dot: "scan.pdf" gives
									// index 4 and format "pdf". A name with no dot gives index -1,
									// so substring(0) returns the whole name as the format.
									int indexFormat = customerId.getFileName().lastIndexOf(".");
									if (customerId.getFileName() != null) {
										aMedia = new AMedia(customerId.getFileName(), customerId.getFileName().substring(indexFormat + 1),
												"application/file", customerId.getUploadedFile());
										// The file bytes are sent to the browser as a download
										// under the stored file name.
										Filedownload.save(aMedia);
									}
								}
							} else {
								// Shown when the identification has no uploaded bytes; when bytes
								// exist but the file name is null, a click does nothing.
								Messagebox.show("No File Attached");
							}
						}
					}
				});
				download.setParent(row);
			}
		};
	}

	/**
	 * Builds the row renderer for the document grid: four text cells and a download link that
	 * works like the identification one.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5604377116978750577L;

			@Override
			public void render(final Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(final Row row, final CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				// The bytes and the name are read once when the row is drawn, and the listener
				// uses these captured values.
				final byte[] uploadedFile = customerDocument.getUploadedFile();
				final String fileName = customerDocument.getFileName();
				
				// Cells are added in order: document number, document name, looked-up document
				// type, issued date; an empty Label fills a missing date to keep the columns
				// aligned.
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				if (customerDocument.getIssuedDate() != null) {
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							AMedia aMedia;

							if (uploadedFile != null) {
								if (fileName != null) {
									// Same extension rule as the identification link: "form.docx"
									// gives "docx", and a name with no dot is used whole.
									int indexFormat = fileName.lastIndexOf(".");
									if (fileName != null) {
										aMedia = new AMedia(fileName, fileName.substring(indexFormat + 1), 
												"application/file", uploadedFile);
										Filedownload.save(aMedia);
									}
								}	
							} else {
								// Shown when there are no uploaded bytes; a document with bytes
								// but no file name produces no response to the click.
								Messagebox.show("No File Attached");
							}
						}
					}
				});
				download.setParent(row);
			}
		};
	}
}
