/*
 * A ZK composer drives a read-only confirmation window that shows a rejected lead customer's
 * personal data before it is resubmitted. doAfterCompose first registers the window with its
 * parent AbstractMainWindowRejected. It then takes the LeadCustomer from the "leadCustomer"
 * argument and fills the general, address and contact labels, binds the beneficiary,
 * identification and document grids to their row renderers, and finally shows or hides rows
 * according to the application-type system parameter. The private lookup helpers turn UUIDs and
 * codes into display text through Spring beans fetched from ContextHelper; when the engine throws
 * a DraritorException they open a notification page and return an empty or null value. The back
 * button returns to the parent's resubmit window, and the confirm button calls doResubmit and
 * shows either a notification page or an inline error.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.EmploymentStatus;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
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
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
public class FoundationLeadCustomerPersonalRejectedConfirmComposer extends
		CommonComposer {
	private static final long serialVersionUID = -6244905651924837786L;
	private static final Logger logger = LogManager
			.getLogger(FoundationLeadCustomerPersonalRejectedConfirmComposer.class);
	/**
	 * The confirmation window itself; it is handed to the parent, used as the current window for
	 * every navigateTo and backTo call, and its getParent() must be an AbstractMainWindowRejected.
	 */
	private Window winCommonLeadCustomerPersonalTabConfirm;
	/**
	 * Set in doAfterCompose from the window's parent and read by both button handlers, for
	 * getWinResubmit on back and getCreateZul on confirm, so it is null until the composer has
	 * been composed.
	 */
	private AbstractMainWindowRejected parent;
	// General Information
	private Label incPGIView$lblCif;
	private Label incPGIView$lblCifBank;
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
	private Label incPGIView$lblCustomerSegment;
	private Label incPGIView$lblBranchCode;
	private Label incPGIView$lblBranchName;
	private Label incPGIView$lblSellingAgentCode;
	private Label incPGIView$lblSellingAgentName;
	private Label incPGIView$lblRoCode;
	private Label incPGIView$lblRoName;
	private Label incPGIView$lblHoldMail;
	private Label incPGIView$lblNpwp;
	private Label incPGIView$lblInvPurpose;
	private Label incPGIView$lblSourceOfIncome;
	private Label incPGIView$lblTotalIncomeAnnum;
	private Label incPGIView$lblInterest;
	/**
	 * Shows the customer's card number.
	 */
	private Label incPGIView$lblBECNumber;

	// Address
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

	// Contact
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
	 * Inline error label that onClick$btnConfirm makes visible and scrolls to when a resubmit
	 * fails, either through an error return code or an exception.
	 */
	private Label errCommonError;

	// Grid Customer Beneficiary
	private Grid incPBView$grdCustomerBeneficiary;
	/**
	 * initBeneficiary replaces this with a model over the customer's beneficiaries; the empty
	 * instance created here stays only when that list is null.
	 */
	private ListModelList beneficiaryModelList = new ListModelList();

	// Grid Identification Information
	private Grid incPIView$grdIdentificationInformation;
	/**
	 * initIdentification replaces this with a model over the customer IDs, unless the customer's
	 * ID list is null.
	 */
	private ListModelList identificationModelList = new ListModelList();

	// Document
	private Grid incPDView$grdDocumentsInformation;
	/**
	 * initDocumentCompleteness always replaces this model, because that method has no null check
	 * on the document list.
	 */
	private ListModelList documentModelList = new ListModelList();
	/**
	 * The application type code parsed from a system parameter in applyConditionalAttribute; it
	 * stays 0 if the parameter value cannot be parsed as a short.
	 */
	private short appType;
	
	/**
	 * These seven rows are toggled as a set by applyConditionalAttribute; selling-agent rows and
	 * branch/RO/hold-mail rows are never visible at the same time once a known application type is
	 * read.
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
		// Must run first, because the wired components and the arg map read below are only used
		// after it.
		super.doAfterCompose(comp);

		// A ClassCastException is thrown here if the window is placed under any other kind of
		// parent.
		parent = (AbstractMainWindowRejected) winCommonLeadCustomerPersonalTabConfirm
				.getParent();
		// Registers this window as the parent's confirm window before any data is loaded, so the
		// registration happens even when no customer is supplied.
		parent.setWinConfirm(winCommonLeadCustomerPersonalTabConfirm);

		LeadCustomer customer = (LeadCustomer) arg.get("leadCustomer");

		// With no "leadCustomer" argument, nothing is filled and every row keeps the visibility
		// given in the page definition, because applyConditionalAttribute is also skipped.
		if (customer != null) {
			initGeneralInfo(customer);
			initAddress(customer);
			initContact(customer);
			initBeneficiary(customer);
			initIdentification(customer);
			initDocumentCompleteness(customer);
			// Runs after all data is filled; it only changes row visibility, so the labels inside
			// hidden rows still hold their values.
			applyConditionalAttribute();

		}
	}
	/**
	 * Key under which the AVMApplicationData is expected in the window arguments; doResubmit reads
	 * it.
	 */
	private final static String AVM_DATA = "AVMData";

	@SuppressWarnings("rawtypes")
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		try{
			// Short.valueOf parses a decimal string; for example "2" gives 2, while "2.0" or ""
			// raises NumberFormatException and skips both branches.
			appType = Short.valueOf((referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE)).getParamValue());
			if(appType == ApplicationType.SELLINGAGENT.getCode())
			{
				incPGIView$rowSellingAgentCode.setVisible(false);
				incPGIView$rowSellingAgentName.setVisible(false);
				incPGIView$rowBranchCode.setVisible(true);
				incPGIView$rowBranchName.setVisible(true);
				incPGIView$rowROCode.setVisible(true);
				incPGIView$rowROName.setVisible(true);
				incPGIView$rowHoldMail.setVisible(true);
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode())
			{
				incPGIView$rowSellingAgentCode.setVisible(true);
				incPGIView$rowSellingAgentName.setVisible(true);
				incPGIView$rowBranchCode.setVisible(false);
				incPGIView$rowBranchName.setVisible(false);
				incPGIView$rowROCode.setVisible(false);
				incPGIView$rowROName.setVisible(false);
				incPGIView$rowHoldMail.setVisible(false);
			}
			
			
		}catch(NumberFormatException e){
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

	}

	@SuppressWarnings("unchecked")
	private void initGeneralInfo(LeadCustomer customer) {
		// One formatter per call, using the shared application pattern, serves both the birth date
		// and the spouse's date of birth.
		final SimpleDateFormat sdf = new SimpleDateFormat(
				FormatterUtil.getDateFormat());
		if (customer.getProspectNo() != null) {
			incPGIView$lblCif.setValue(customer.getProspectNo().toString());
		}

		// ===========
		// Nama Nasabah
		// ===========
		if (customer.getSalutation() != null) {
			incPGIView$lblSalutation.setValue(getLookupValue(customer
					.getSalutation()));
		}
		incPGIView$lblFirstName.setValue(customer.getFirstName());
		if (customer.getMiddleName() != null) {
			incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		}
		if (customer.getLastName() != null) {
			incPGIView$lblLastName.setValue(customer.getLastName());
		}

		// ===========
		// Identitas Nasabah
		// ===========
		incPGIView$lblGender
				.setValue(Gender.getGender(customer.getGender()).getValue());
		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());

		// The birth date is formatted without a null check, so this method requires every lead
		// customer shown here to carry one.
		incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));

		if (customer.getMaritalStatus() != null) {
			incPGIView$lblMaritalStatus.setValue(getLookupValue(customer
					.getMaritalStatus()));
		}
		if (customer.getSpouseName() != null) {
			incPGIView$lblSpouseName.setValue(customer.getSpouseName());
		}
		if (customer.getSpouseDateOfBirth() != null) {
			incPGIView$lblSpouseDateBirth.setValue(sdf.format(customer
					.getSpouseDateOfBirth()));
		}
		if (customer.getEducationBackground() != null) {
			incPGIView$lblEducationalBackground.setValue(getLookupValue(customer
					.getEducationBackground()));
		}
		if (customer.getReligion() != null) {
			incPGIView$lblReligion.setValue(getLookupValue(customer.getReligion()));
		}
		if (customer.getDescription() != null) {
			incPGIView$lblDescription.setValue(customer.getDescription());
		}
		if (customer.getMotherMaidenName() != null) {
			incPGIView$lblMotherName.setValue(customer.getMotherMaidenName());
		}
		if (customer.getCitizenship() != null) {
			incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(
					customer.getCitizenship()).getValue());
		}

		// ===========
		// Segmen Nasabah
		// ===========
		if (customer.getSegment() != null) {
			incPGIView$lblCustomerSegment.setValue(getLookupValue(customer
					.getSegment()));
		}

		// getBranchById returns null both when nothing is found and after an engine failure; in
		// either case the branch code and name labels are left untouched.
		Branch branch = getBranchById(customer.getBranchId());
		if (branch != null) {
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
		}
		// Selling-agent code and name come directly from the lead, unlike branch and RO, which are
		// looked up by ID.
		incPGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incPGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());

		// The RO code and name labels are filled from the Sales record that matches the lead's
		// sales ID, and are skipped when no record is returned.
		Sales sales = getSalesById(customer.getSalesId());
		if (sales != null) {
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
		}

		// Hold mail is mapped through the HoldMail constant with no null check, in the same way as
		// gender.
		incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(
				customer.getHoldMail()).getValue());

		incPGIView$lblNpwp.setValue(customer.getTaxIdNo());

		if (customer.getInvestmentPurpose() != null) {
			incPGIView$lblInvPurpose.setValue(getLookupValue(customer
					.getInvestmentPurpose()));
		}
		if (customer.getFundSource() != null) {
			incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer
					.getFundSource()));
		}
		if (customer.getIncome() != null) {
			incPGIView$lblTotalIncomeAnnum.setValue(getLookupValue(customer
					.getIncome()));
		}
		// Interests are flattened into one comma-separated string by getInterest.
		incPGIView$lblInterest.setValue(getInterest(customer));

		incPGIView$lblBECNumber.setValue(customer.getCardNo());
	}

	/**
	 * Walks every address of the lead and fills the label group that matches its type code;
	 * addresses of any other type are ignored. The type checks are independent ifs, not else-ifs,
	 * and several addresses can share a type. In that case a later address overwrites only its
	 * non-null fields. For example, if home address one has line2 "A" and home address two has
	 * line1 "B" and no line2, the labels end up with line1 "B" and line2 "A". The address list
	 * itself is used without a null check.
	 */
	private void initAddress(LeadCustomer customer) {
		// ===========
		// Address
		// ===========
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();

		while (iterator.hasNext()) {
			CustomerAddress customerAddress = iterator.next();
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress
					.getAddressType()) {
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
					// Country, province and city hold codes that are resolved to display names by
					// engine lookups; a null result from the helper is passed to setValue as null.
					incPAView$lblLadrCountry.setValue(getCountryByCode(customerAddress
							.getCountry()));
				}
				if (customerAddress.getProvince() != null) {
					incPAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress
							.getProvince()));
				}
				if (customerAddress.getCity() != null) {
					incPAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}
				if (customerAddress.getPostalCode() != null) {
					incPAView$lblLadrPostalCode.setValue(customerAddress
							.getPostalCode());
				}
			}

			// The same eight-field copy is repeated for the home address.
			if (AddressType.HOME_ADDRESS.getCode() == customerAddress
					.getAddressType()) {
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
					incPAView$lblHadrCountry.setValue(getCountryByCode(customerAddress
							.getCountry()));
				}
				if (customerAddress.getProvince() != null) {
					incPAView$lblHadrProvince.setValue(getProvinceByCode(customerAddress
							.getProvince()));
				}
				if (customerAddress.getCity() != null) {
					incPAView$lblHadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}
				if (customerAddress.getPostalCode() != null) {
					incPAView$lblHadrPostalCode.setValue(customerAddress
							.getPostalCode());
				}
			}

			// The same eight-field copy is repeated for the mailing address.
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress
					.getAddressType()) {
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
					incPAView$lblMadrCountry.setValue(getCountryByCode(customerAddress
							.getCountry()));
				}
				if (customerAddress.getProvince() != null) {
					incPAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress
							.getProvince()));
				}
				if (customerAddress.getCity() != null) {
					incPAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}
				if (customerAddress.getPostalCode() != null) {
					incPAView$lblMadrPostalCode.setValue(customerAddress
							.getPostalCode());
				}
			}
		}

	}

	/**
	 * Fills contact details from CustomerContact entries of the customer-contact type only, then
	 * fills employment details from the LeadCustomer itself. As with addresses, when several
	 * matching contacts exist, later ones overwrite earlier values. The resident and mobile phone
	 * numbers are set without null checks, so a later contact with no mobile number replaces an
	 * earlier one's value.
	 */
	private void initContact(LeadCustomer customer) {
		// This is a separate formatter from the one in initGeneralInfo; it is used only for the
		// employment date at the end.
		SimpleDateFormat sdf = new SimpleDateFormat(
				FormatterUtil.getDateFormat());

		// ===========
		// Contact
		// ===========
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		Iterator<CustomerContact> iterator = customerContacts.iterator();

		while (iterator.hasNext()) {
			final CustomerContact customerContact = iterator
					.next();
			// Contacts of any other contact type are skipped entirely.
			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact
					.getContactType()) {
				incPCView$lblResidentContactNo.setValue(customerContact
						.getResidentPhoneNo());
				if (customerContact.getPreferredContact() != null) {
					incPCView$lblPreferContact
							.setValue(getLookupValue(customerContact
									.getPreferredContact()));
				}
				incPCView$lblMobileContactNo.setValue(customerContact
						.getMobilePhoneNo());
				if (customerContact.getPreferredContactTime() != null) {
					incPCView$lblContactTime
							.setValue(getLookupValue(customerContact
									.getPreferredContactTime()));
				}
				if (customerContact.getOfficePhoneNo() != null) {
					incPCView$lblOfficeContactNo.setValue(customerContact
							.getOfficePhoneNo());
				}
				if (customerContact.getPreferredLanguage() != null) {
					incPCView$lblContactLanguage
							.setValue(getLookupValue(customerContact
									.getPreferredLanguage()));
				}
				if (customerContact.getFaxNo() != null) {
					incPCView$lblFaxNo.setValue(customerContact.getFaxNo());
				}
				if (customerContact.getPreferredContactMedia() != null) {
					incPCView$lblPreferMedia
							.setValue(getLookupValue(customerContact
									.getPreferredContactMedia()));
				}
				if (customerContact.getEmailAddress() != null) {
					incPCView$lblEmail.setValue(customerContact
							.getEmailAddress());
				}
				if (customerContact.getPreferredContactEvent() != null) {
					incPCView$lblPreferEvent
							.setValue(getLookupValue(customerContact
									.getPreferredContactEvent()));
				}
			}
		}

		// The status integer is converted through EmploymentStatus.fromInt. That constant's value
		// is a resource key, and the label shows the text found for that key in the foundation
		// resources. The three info logs record each step of this conversion.
		if (customer.getEmployementStatus() != null) {
			logger.info("customer.getEmployementStatus() : "
					+ customer.getEmployementStatus());
			logger.info("customer.getEmployementStatus() : "
					+ EmploymentStatus.fromInt(customer.getEmployementStatus())
							.getValue());
			logger.info("customer.getEmployementStatus() : "
					+ ResourceHelper.getFoundationResource(EmploymentStatus
							.fromInt(customer.getEmployementStatus())
							.getValue()));
			
			incPCView$lblEmployStatus.setValue(ResourceHelper.getFoundationResource(EmploymentStatus
					.fromInt(customer.getEmployementStatus()).getValue()));
		}

		// ===========
		// Employment Information
		// ===========
		if (customer.getOrgName() != null) {
			incPCView$lblOrgName.setValue(customer.getOrgName());
		}
		// Job title, profession and industry are lookup IDs resolved to text, while the
		// organisation name is shown as stored.
		if (customer.getJobTitle() != null) {
			incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
		}
		if (customer.getProfession() != null) {
			incPCView$lblProfession.setValue(getLookupValue(customer.getProfession()));
		}
		if (customer.getIndustryType() != null) {
			incPCView$lblIndustry
					.setValue(getLookupValue(customer.getIndustryType()));
		}
		if (customer.getEmploymentDate() != null) {
			incPCView$lblEmploymentDate.setValue(sdf.format(customer
					.getEmploymentDate()));
		}
	}

	@SuppressWarnings("unchecked")
	private void initBeneficiary(LeadCustomer customer) {
		// ===========
		// Customer Beneficiaries
		// ===========
		if (customer.getCustomerBeneficiaries() != null) {
			List<CustomerBeneficiary> customerBeneficiaryList = customer
					.getCustomerBeneficiaries();
			// The model is set before the renderer, and the renderer casts each model element to
			// CustomerBeneficiary, so the list must hold only that type.
			beneficiaryModelList = new ListModelList(customerBeneficiaryList); 
			incPBView$grdCustomerBeneficiary.setModel(beneficiaryModelList);
			incPBView$grdCustomerBeneficiary.setRowRenderer(createBeneficiaryGridRowRenderer());

		}
	}

	@SuppressWarnings("unchecked")
	private void initIdentification(LeadCustomer customer) {
		// ===========
		// Customer Id
		// ===========
		if (customer.getCustomerIds() != null) {
			List<CustomerId> customerIds = customer.getCustomerIds();
			identificationModelList = new ListModelList(customerIds);
			incPIView$grdIdentificationInformation.setModel(identificationModelList);
			incPIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
		}

	}

	@SuppressWarnings("unchecked")
	private void initDocumentCompleteness(Customer customer) {
		List<CustomerDocument> customerDocuments = customer
				.getCustomerDocuments();
		documentModelList = new ListModelList(customerDocuments);
		incPDView$grdDocumentsInformation.setModel(documentModelList);
		incPDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());

	}

	/**
	 * Resolves a lookup detail UUID to its display value and returns "" when no detail is found.
	 * On an engine failure it logs the error and opens the notify page with a system-error title
	 * and the message for the error's code. It still returns "", so the caller keeps going and
	 * shows an empty label. Each call fetches the bean and loads the detail again, including one
	 * call per grid row from the renderers.
	 */
	private String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine
					.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			logger.error(e);
			@SuppressWarnings("rawtypes")
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonLeadCustomerPersonalTabConfirm);
		}
		return lookupValue;
	}
	
	/**
	 * Joins the lead's interests into one string. Typed interests show their lookup value and
	 * untyped ones show their free-text other value. The counter i runs from 1 to size and a
	 * separator is added only while i is below size, so there is no trailing comma. For example,
	 * interests [type X, other "Gold", type Y] give "X, Gold, Y", and an empty list gives "".
	 */
	private String getInterest(LeadCustomer customer){
		StringBuffer sb = new StringBuffer();
		int i = 1;
		int size = customer.getCustomerInterests().size();
		for (CustomerInterest interest : customer.getCustomerInterests()) {
			if (interest.getInterestType() != null) {
				sb.append(getLookupValue(interest.getInterestType()));
			} else{
				sb.append(interest.getOtherValue());
			}
			if (i < size) {
				sb.append(", ");
			}
			i++;
		}
		return sb.toString();
	}

	/**
	 * Returns the country's short name, or null when the engine returns nothing or throws. On a
	 * throw the notify page is opened but nothing is logged. Unlike the province and city helpers,
	 * it has no null-code check of its own; its only caller already checks for null.
	 */
	private String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			@SuppressWarnings("rawtypes")
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonLeadCustomerPersonalTabConfirm);
		}
		if (country != null) {
			return country.getShortName();
		} else {
			return null;
		}
	}

	/**
	 * Returns the state name for a province code, or null for a null code, a missing state or an
	 * engine failure. A failure also opens the notify page.
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		if (provinceCode == null) {
			return null;
		} else {
			State state = null;
			try {
				state = referenceLookupEngine.getStateByCode(provinceCode);
			} catch (DraritorException e) {
				@SuppressWarnings("rawtypes")
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",
						MessageHelper.getMessage(e.getCode(), new Object[] {}));
				navigateTo(
						ResourceHelper.getFoundationResource("zul.notify"),
						args, winCommonLeadCustomerPersonalTabConfirm);
			}

			if (state != null) {
				return state.getStateName();
			} else {
				return null;
			}
		}

	}

	/**
	 * Returns the city name for a city code, with the same null and failure handling as
	 * getProvinceByCode.
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		if (cityCode == null) {
			return null;
		} else {
			City city = null;

			try {
				city = referenceLookupEngine.getCityByCode(cityCode);
			} catch (DraritorException e) {
				@SuppressWarnings("rawtypes")
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",
						MessageHelper.getMessage(e.getCode(), new Object[] {}));
				navigateTo(
						ResourceHelper.getFoundationResource("zul.notify"),
						args, winCommonLeadCustomerPersonalTabConfirm);
			}
			if (city != null) {
				return city.getCityName();
			} else {
				return null;
			}
		}

	}

	/**
	 * Loads a branch by its ID and returns null if the engine fails, after logging and opening the
	 * notify page. The branch ID is passed to the engine without a null check.
	 */
	private Branch getBranchById(UUID branchId) {
		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");
		Branch branch = null;
		try {
			branch = branchEngine.loadBranchDetail(branchId);
		} catch (DraritorException e) {
			logger.error(e);
			@SuppressWarnings("rawtypes")
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonLeadCustomerPersonalTabConfirm);
		}

		return branch;
	}

	/**
	 * Loads the sales record from the ReferenceLookupEngine bean, with the same failure handling
	 * as getBranchById.
	 */
	private Sales getSalesById(UUID salesId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		Sales sales = null;
		try {
			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e) {
			logger.error(e);
			@SuppressWarnings("rawtypes")
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonLeadCustomerPersonalTabConfirm);
		}
		return sales;
	}
	
	@SuppressWarnings("serial")
	protected SerializableRowRenderer createBeneficiaryGridRowRenderer() {
		// The anonymous renderer calls the outer getLookupValue, so it holds a reference to this
		// composer and uses its window for error notifications.
		return (SerializableRowRenderer) new SerializableRowRenderer() {
			private static final long serialVersionUID = 293847821474794687L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerBeneficiary) data);
			}

			private void renderDataRow(Row row, CustomerBeneficiary customerBeneficiary) {
				// A new formatter is built for every row, so no SimpleDateFormat instance is
				// shared between renders.
				final SimpleDateFormat sdf = new SimpleDateFormat(
						FormatterUtil.getDateFormat());
				new Label(customerBeneficiary.getBeneficiaryName()).setParent(row);
				new Label(getLookupValue(customerBeneficiary.getBeneficiaryType()))
						.setParent(row);
				if (customerBeneficiary.getBirthDate() != null) {
					new Label(sdf.format(customerBeneficiary.getBirthDate()))
							.setParent(row);
				} else {
					// An empty label keeps every row at three cells even when the birth date is
					// missing, so later cells never shift left.
					new Label("").setParent(row);
				}
			}

		};
	}
	
	@SuppressWarnings("serial")
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return (SerializableRowRenderer) new SerializableRowRenderer() {
			private static final long serialVersionUID = 1185882413748199167L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId) {
				final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(customerId.
						getIdNumber()).
						setParent(row);
				new Label(customerId.
						getIdOwnerName()).
						setParent(row);
				new Label(getLookupValue(customerId.getIdType())).
						setParent(row);
				if (customerId.getIssuedDate() != null){
					new Label(sdf.format(customerId.getIssuedDate())).
					setParent(row);
				}else{
					new Label("").setParent(row);
				}
			}

		};
	}
	
	@SuppressWarnings("serial")
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return (SerializableRowRenderer) new SerializableRowRenderer() {
			private static final long serialVersionUID = -5581335409773453361L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row,
					CustomerDocument customerDocument) {
				final SimpleDateFormat sdf = new SimpleDateFormat(
						FormatterUtil.getDateFormat());
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType()))
						.setParent(row);
				if (customerDocument.getIssuedDate() != null) {
					new Label(sdf.format(customerDocument.getIssuedDate()))
							.setParent(row);
				} else {
					new Label().setParent(row);
				}
			}

		};

	}

	/**
	 * Returns from this window to the resubmit window held by the parent, so it depends on
	 * doAfterCompose having set parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinResubmit(), winCommonLeadCustomerPersonalTabConfirm);
	}

	/**
	 * Prepares the arguments for the common notify page (a create-new button label, the parent's
	 * create page and a title), then resubmits. Only the success path uses these arguments. On
	 * success the notify text is the success label wrapping the message for the returned code,
	 * filled with "Customer" and the lead's customer name.
	 */
	public void onClick$btnConfirm(Event e) throws ParseException {
		@SuppressWarnings("rawtypes")
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		args.put(
				"title",
				CommonFns
						.getLabel("lbl.leadcustomer.personal.resubmitnotificationtitle"));

		try {
			// A thrown DraritorException skips the return-code check and goes straight to the
			// catch block.
			ReturnCode result = doResubmit();
			// An error return code and a thrown DraritorException both end the same way: the inline
			// error label is shown, scrolled into view, and given the fail message with "Customer"
			// and the customer name as arguments.
			if (!result.isError()) {
				// The message is built in two levels: MessageHelper formats the return code's
				// message with the entity word and customer name, and that text then becomes the
				// single argument of the success label.
				args.put("Notification", CommonFns.getLabel(
						"lbl.leadcustomer.personal.resubmit.successnotify",
						new Object[] {MessageHelper.getMessage(result.getCode(),
				new Object[] { "Customer",
								((LeadCustomer) arg.get("leadCustomer"))
										.getCustomerName() }) }));

				navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"),
						args, winCommonLeadCustomerPersonalTabConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError
						.setValue(CommonFns
								.getLabel(
										"lbl.leadcustomer.personal.resubmit.failnotify",
										new Object[] { MessageHelper.getMessage(
												result.getCode(),
												new Object[] {
														"Customer",
														((LeadCustomer) arg
																.get("leadCustomer"))
																.getCustomerName() }) }));
			}

		} catch (DraritorException e1) {
			// Shows the same inline error as the error-code branch above, but uses the exception's
			// code to pick the message.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"lbl.leadcustomer.personal.resubmit.failnotify",
					new Object[] { MessageHelper.getMessage(e1.getCode(),
							new Object[] {
									"Customer",
									((LeadCustomer) arg.get("leadCustomer"))
											.getCustomerName() }) }));
		}
	}

	/**
	 * Reads the same "leadCustomer" and AVMData arguments the window was opened with and passes
	 * them to the engine unchanged. A failing engine call propagates as DraritorException.
	 */
	public ReturnCode doResubmit() throws DraritorException {
		// The bean names are looked up as exact strings and differ in case across this class
		// ("LeadCustomerEngine", "ReferenceLookupEngine", but "lookupEngine" and "branchEngine"),
		// so each must match its registered name as written.
		LeadCustomerEngine leadCustomerEngine = (LeadCustomerEngine) ContextHelper
				.getApplicationContext().getBean("LeadCustomerEngine");
		LeadCustomer customer = (LeadCustomer) arg.get("leadCustomer");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		return leadCustomerEngine.resubmitLeadCustomer(avmData,customer);
	}

}
