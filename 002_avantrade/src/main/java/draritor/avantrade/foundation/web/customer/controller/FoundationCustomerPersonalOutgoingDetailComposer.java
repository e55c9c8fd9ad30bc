/*
 * Fills a read-only detail window for one personal customer, passed in the composer arguments
 * under "customer". After the components are wired, doAfterCompose runs the init methods in a
 * fixed order: general info, addresses, contact and employment, the identification grid, the
 * document grid, and finally row visibility. Coded values are turned into display text through
 * beans fetched by name from ContextHelper's application context on each call. Lookup and score
 * failures are only logged and show empty text, while country, state, city, branch and sales
 * failures also open a notification window. The back button returns to the parent window's
 * summary.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.EmploymentStatus;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.SysParamId;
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
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Holds no editable state: every label is written once during doAfterCompose, and afterwards the
 * window only reacts to the back button.
 */
public class FoundationCustomerPersonalOutgoingDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = -2694704277236263647L;
	private static final Logger log = LogManager
			.getLogger(FoundationCustomerPersonalOutgoingDetailComposer.class);

	/**
	 * Set in doAfterCompose from the detail window's parent; read only by onClick$btnBack to reach
	 * the summary window.
	 */
	private AbstractMainWindowApproval parent;
	private Window winPersonalOutgoingDetail;
	/**
	 * Each incX$lblY field follows ZK's wiring form for component lblY inside ID space incX, so
	 * renaming a field or a zul id breaks the binding.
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

	/**
	 * Filled through getLookupValue from the customer's SA code, only when that code is non-null.
	 */
	private Label incPGIView$lblSaCode;

	private Label incPGIView$lblCountryOfBirth;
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

	// Alamat
	private Label incPAView$lblLadrLine1;
	/**
	 * Filled by initAddress: the Ladr labels come from the LEGAL_ADDRESS entry, Hadr from
	 * HOME_ADDRESS and Madr from MAILING_ADDRESS.
	 */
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
	/**
	 * Filled by initContact from CUSTOMER_CONTACT entries; the ones below under the employment
	 * group come from the Customer itself instead.
	 */
	private Label incPCView$lblPreferContact;
	private Label incPCView$lblMobileContactNo;
	private Label incPCView$lblContactTime;
	private Label incPCView$lblOfficeContactNo;
	private Label incPCView$lblContactLanguage;
	private Label incPCView$lblFaxNo;
	private Label incPCView$lblPreferMedia;
	private Label incPCView$lblEmail;
	private Label incPCView$lblPreferEvent;
	// Pekerjaan
	private Label incPCView$lblOrgName;
	/**
	 * Employment labels, each written only when the matching Customer field is non-null.
	 */
	private Label incPCView$lblJobTitle;
	private Label incPCView$lblProfession;
	private Label incPCView$lblEmployStatus;
	private Label incPCView$lblEmploymentDate;
	private Label incPCView$lblIndustry;
	// Identification
	private Grid incPIView$grdIdentificationInformation;
	/**
	 * Starts empty and is replaced only when the customer has an id list; otherwise the grid is
	 * given no model.
	 */
	private ListModelList identificationModelList = new ListModelList();
	// Document Completeness
	private Grid incPDView$grdDocumentsInformation;
	/**
	 * Same lifecycle as identificationModelList, but for document rows.
	 */
	private ListModelList documentModelList = new ListModelList();

	/**
	 * Assigned from the APPLICATION_TYPE system parameter; it keeps the field default 0 if the
	 * parameter cannot be read or parsed.
	 */
	private short appType;
	/**
	 * These seven rows are shown or hidden as a group by applyConditionalAttribute, depending on
	 * the application type.
	 */
	private Row incPGIView$rowSellingAgentCode;
	private Row incPGIView$rowSellingAgentName;
	private Row incPGIView$rowBranchCode;
	private Row incPGIView$rowBranchName;
	private Row incPGIView$rowROCode;
	private Row incPGIView$rowROName;
	private Row incPGIView$rowHoldMail;

	@Override
	public void doAfterCompose(Component compe) throws Exception {
		// Must run first so the wired label fields and the arg map exist before any init method
		// reads them.
		super.doAfterCompose(compe);
		// The detail window must sit under an AbstractMainWindowApproval, or this cast throws
		// before anything is shown.
		parent = (AbstractMainWindowApproval) winPersonalOutgoingDetail
				.getParent();

		// With no "customer" argument every label keeps its zul value and no row visibility is
		// changed.
		Customer customer = (Customer) arg.get("customer");

		log.debug("customer : " + customer);

		if (customer != null) {
			initGeneralInfo(customer);
			initAddress(customer);
			initContact(customer);
			initIdentification(customer);
			initDocumentCompleteness(customer);
			// Runs last and only toggles rows, so the labels inside hidden rows are still filled.
			applyConditionalAttribute();
		}
	}

	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// Parses the parameter's text as a short; a non-numeric value ends up in the
			// NumberFormatException handler below.
			appType = Short.valueOf(referenceLookupEngine
					.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

			// SELLINGAGENT hides the selling-agent rows and shows branch, RO and hold-mail rows;
			// CUSTODIAN does the reverse. Any other code leaves all seven rows as the zul defines
			// them.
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
			// Both failures are only logged, so the window still opens with its default row
			// visibility.
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	private void initGeneralInfo(Customer customer) {
		// One formatter, using the application date pattern, serves the birth date and the
		// spouse's birth date.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		log.debug("cif : " + customer.getCif());
		// Most labels are written only for non-null values, so an absent field keeps whatever text
		// the zul gives it.
		if (customer.getCif() != null) {
			incPGIView$lblCif.setValue(customer.getCif().toString());
		}
		// CIF bank, first name, place of birth, selling-agent code and name, and card number are
		// written without a null guard.
		incPGIView$lblCifBank.setValue(customer.getCifBank());
		if (customer.getSid() != null) {
			incPGIView$lblSid.setValue(customer.getSid());
		}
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
		// Gender and birth date are converted with no null check, so the customer must carry both.
		incPGIView$lblGender.setValue(Gender.getGender(customer.getGender())
				.getValue());
		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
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
			incPGIView$lblEducationalBackground
					.setValue(getLookupValue(customer.getEducationBackground()));
		}
		if (customer.getReligion() != null) {
			incPGIView$lblReligion.setValue(getLookupValue(customer
					.getReligion()));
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
		if (customer.getSegment() != null) {
			incPGIView$lblCustomerSegment.setValue(getLookupValue(customer
					.getSegment()));
		}

		// A null branch, whether not found or after a failed lookup, leaves the branch code and
		// name labels untouched.
		Branch branch = getBranchById(customer.getBranchId());
		if (branch != null) {
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
		}
		incPGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incPGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());
		// Resolves the RO code and name through the sales record; a null result leaves both labels
		// untouched.
		Sales sales = getSalesById(customer.getSalesId());
		if (sales != null) {
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
		}
		if (customer.getHoldMail() != null) {
			incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(
					customer.getHoldMail()).getValue());
		}
		if (customer.getTaxIdNo() != null) {
			incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
		}
		// lblRiskProfile shows the score named by getRiskProfileIdCustomer, and
		// lblRiskProfileCustomer the score named by getRiskProfileId.
		if (customer.getRiskProfileIdCustomer() != null) {
			incPGIView$lblRiskProfile.setValue(getScoreDescription(customer
					.getRiskProfileIdCustomer()));
		}
		if (customer.getRiskProfileId() != null) {
			incPGIView$lblRiskProfileCustomer.setValue(getScoreDescription(customer
					.getRiskProfileId()));
		}
		if (customer.getInvestmentPurpose() != null) {
			incPGIView$lblInvPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		}
		if (customer.getFundSource() != null) {
			incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer
					.getFundSource()));
		}
		if (customer.getIncome() != null) {
			incPGIView$lblTotalIncomeAnnum.setValue(getLookupValue(customer
					.getIncome()));
		}
		// Always written; a customer with no interests gets an empty string.
		incPGIView$lblInterest.setValue(getInterest(customer));
		incPGIView$lblBECNumber.setValue(customer.getCardNo());
		if (customer.getCoolingPeriodFlag() != null) {
			incPGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag()).
							getValue());
		}
		// The short name is shown only when an alpha-3 code is also present, so a short name on
		// its own is not displayed.
		if (customer.getAlpha3Code() != null && customer.getShortName() != null){
			incPGIView$lblCountryOfNationality.setValue(customer.getShortName());
		}
		if (customer.getSaCode() != null) {
			incPGIView$lblSaCode.setValue(getLookupValue(customer.getSaCode()));
		}
		
		// Asset owner and statement type arrive as ready text in the arguments; a missing key sets
		// the label to null.
		String assetOwner = (String) arg.get("assetOwnerLabel");
		incPGIView$lblAssetOwner.setValue(assetOwner);

		String statementType = (String) arg.get("statementTypeLabel");
		incPGIView$lblStatementType.setValue(statementType);
		
	}

	private String getLookupValueStatementType(Short statementType) {
		String value = "";
		if (statementType.intValue() == 1) {
			value = CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy");
		} else if (statementType.intValue() == 2) {
			value = CommonFns.getLabel("lbl.sinvest.statementtype.estatement");
		}
		return value;
	}

	private String getLookupValueAssetOwner(Short asetOwner) {
		String value = "";
		if (asetOwner.intValue() == 1) {
			value = CommonFns.getLabel("lbl.sinvest.assetowner.myself");
		} else if (asetOwner.intValue() == 2) {
			value = CommonFns
					.getLabel("lbl.sinvest.assetowner.representing");
		}
		return value;
	}

	private void initAddress(Customer customer) {
		List<CustomerAddress> addressList = customer.getCustomerAddresses();

		// Each address updates only the labels of its own type. If two entries share a type, the
		// later one overwrites only its non-null fields. For example, a first legal address with
		// line2 "A" and a second with null line2 leaves "A" shown.
		Iterator<CustomerAddress> iterator = addressList.iterator();

		while (iterator.hasNext()) {
			CustomerAddress customerAddress = iterator.next();
			// getAddressType must be non-null, because it is unboxed for the comparison.
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress
					.getAddressType().shortValue()) {

				// Null lines are skipped rather than written, so the label keeps its earlier or
				// default value.
				if (customerAddress.getLine1() != null)
					incPAView$lblLadrLine1.setValue(customerAddress.getLine1());
				if (customerAddress.getLine2() != null)
					incPAView$lblLadrLine2.setValue(customerAddress.getLine2());

				if (customerAddress.getLine3() != null)
					incPAView$lblLadrLine3.setValue(customerAddress.getLine3());

				if (customerAddress.getLine4() != null)
					incPAView$lblLadrLine4.setValue(customerAddress.getLine4());

				// Country, province and city hold codes, resolved to names; a failed or empty
				// lookup writes null into the label.
				if (customerAddress.getCountry() != null)
					incPAView$lblLadrCountry
							.setValue(getCountryByCode(customerAddress
									.getCountry()));

				if (customerAddress.getProvince() != null)
					incPAView$lblLadrProvince
							.setValue(getProvinceByCode(customerAddress
									.getProvince()));

				if (customerAddress.getCity() != null)
					incPAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));

				if (customerAddress.getPostalCode() != null)
					incPAView$lblLadrPostalCode.setValue(customerAddress
							.getPostalCode());
			}

			if (AddressType.HOME_ADDRESS.getCode() == customerAddress
					.getAddressType().shortValue()) {

				if (customerAddress.getLine1() != null)
					incPAView$lblHadrLine1.setValue(customerAddress.getLine1());
				if (customerAddress.getLine2() != null)
					incPAView$lblHadrLine2.setValue(customerAddress.getLine2());

				if (customerAddress.getLine3() != null)
					incPAView$lblHadrLine3.setValue(customerAddress.getLine3());

				if (customerAddress.getLine4() != null)
					incPAView$lblHadrLine4.setValue(customerAddress.getLine4());

				if (customerAddress.getCountry() != null)
					incPAView$lblHadrCountry
							.setValue(getCountryByCode(customerAddress
									.getCountry()));

				if (customerAddress.getProvince() != null)
					incPAView$lblHadrProvince
							.setValue(getProvinceByCode(customerAddress
									.getProvince()));

				if (customerAddress.getCity() != null)
					incPAView$lblHadrCity.setValue(getCityByCode(customerAddress.getCity()));

				if (customerAddress.getPostalCode() != null)
					incPAView$lblHadrPostalCode.setValue(customerAddress
							.getPostalCode());
			}

			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress
					.getAddressType().shortValue()) {

				if (customerAddress.getLine1() != null)
					incPAView$lblMadrLine1.setValue(customerAddress.getLine1());
				if (customerAddress.getLine2() != null)
					incPAView$lblMadrLine2.setValue(customerAddress.getLine2());

				if (customerAddress.getLine3() != null)
					incPAView$lblMadrLine3.setValue(customerAddress.getLine3());

				if (customerAddress.getLine4() != null)
					incPAView$lblMadrLine4.setValue(customerAddress.getLine4());

				if (customerAddress.getCountry() != null)
					incPAView$lblMadrCountry
							.setValue(getCountryByCode(customerAddress
									.getCountry()));

				if (customerAddress.getProvince() != null)
					incPAView$lblMadrProvince
							.setValue(getProvinceByCode(customerAddress
									.getProvince()));

				if (customerAddress.getCity() != null)
					incPAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));

				if (customerAddress.getPostalCode() != null)
					incPAView$lblMadrPostalCode.setValue(customerAddress
							.getPostalCode());
			}
		}
	}

	private void initContact(Customer customer) {
		// Used only for the employment date at the end of the method.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		List<CustomerContact> customerContacts = customer
				.getCustomerContacts();

		// Every CUSTOMER_CONTACT entry is applied in list order, so when there are several, the
		// last one's values win for each field it sets.
		Iterator<CustomerContact> iterator = customerContacts.iterator();

		while (iterator.hasNext()) {
			CustomerContact customerContact = iterator.next();
			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact
					.getContactType().shortValue()) {
				// Resident and mobile numbers are written even when null, unlike the guarded
				// fields below.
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
		
		// The employment fields come from the Customer, not from a contact, and are filled once
		// after the loop. The status code is mapped through EmploymentStatus, and its value is
		// resolved with ResourceHelper.getFoundationResource.
		if (customer.getEmployementStatus() != null) {
			incPCView$lblEmployStatus.setValue(ResourceHelper
					.getFoundationResource(EmploymentStatus.fromInt(customer
							.getEmployementStatus().shortValue()).getValue()));
		}
		
		if (customer.getOrgName() != null) {
			incPCView$lblOrgName.setValue(customer.getOrgName());
		}
		
		if (customer.getJobTitle() != null) {
			incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
		}
		
		if (customer.getProfession() != null) {
			incPCView$lblProfession.setValue(getLookupValue(customer.getProfession()));
		}
		
		if (customer.getIndustryType() != null) {
			incPCView$lblIndustry.setValue(getLookupValue(customer.getIndustryType()));
		}
		
		if (customer.getEmploymentDate() != null) {
			incPCView$lblEmploymentDate.setValue(sdf.format(customer.getEmploymentDate()));
		}

	}

	private void initIdentification(Customer customer) {
		// A null id list leaves the grid without a model, so it shows no rows.
		if (customer.getCustomerIds() != null) {
			List<CustomerId> customerIds = customer.getCustomerIds();
			identificationModelList = new ListModelList(
					customerIds);
			incPIView$grdIdentificationInformation
					.setModel(identificationModelList);
			// The renderer casts each model element to CustomerId, which holds because the model
			// is built only from getCustomerIds.
			incPIView$grdIdentificationInformation
					.setRowRenderer(createIdentificationGridRowRenderer());
		}
	}
	private void initDocumentCompleteness(Customer customer) {
		// Same pattern as initIdentification; a null document list leaves the grid empty.
		if (customer.getCustomerDocuments() != null) {
			List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
			documentModelList = new ListModelList(
					customerDocuments);
			incPDView$grdDocumentsInformation
					.setModel(documentModelList);
			incPDView$grdDocumentsInformation
					.setRowRenderer(createDocumentGridRowRenderer());
		}
	}

	/**
	 * Public because the row renderers also call it. It returns the detail's lookup value, or ""
	 * when the detail is not found or loading it throws a DraritorException.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext().getBean("lookupEngine");
		// Stays "" on a missing detail or an error, so callers never get null from this method.
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine
					.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			// Only logged; no notification is shown for lookup failures, unlike the reference
			// lookups below.
			log.error(e);
		}
		log.debug("lookupValue : " + lookupValue);
		return lookupValue;
	}

	/**
	 * Any exception from the engine, not just DraritorException, is logged and yields "".
	 */
	private String getScoreDescription(UUID scoreId) {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper
				.getApplicationContext().getBean("customerEngine");
		// Also stays empty when the engine returns no score for the id.
		String scoreDesc = "";
		Score score = null;
		try {
			score = customerEngine.getScoreById(scoreId);
			if (score != null) {
				scoreDesc = score.getScoreName();
			}
		} catch (Exception e) {
			log.error(e);
		}

		return scoreDesc;
	}

	/**
	 * Joins the display text of every interest with ", ". Typed interests use their lookup value;
	 * untyped ones use their other value.
	 */
	private String getInterest(Customer customer) {
		StringBuffer sb = new StringBuffer();
		// i is the 1-based position of the current interest. The separator is added while i <
		// size, so none follows the last item: three interests A, B, C give "A, B, C".
		int i = 1;
		int size = customer.getCustomerInterests().size();
		for (CustomerInterest interest : customer.getCustomerInterests()) {
			if (interest.getInterestType() != null) {
				sb.append(getLookupValue(interest.getInterestType()));
			} else{
				sb.append(interest.getOtherValue());
			}
			if (i < size){
				sb.append(", ");
			}
			i++;
		}
		return sb.toString();
	}

	/**
	 * On a DraritorException a notification window opens and null is returned. The address labels are
	 * then set to null. Each failing field opens its own notification, so one bad address can
	 * raise several.
	 */
	private String getCountryByCode(String countryCode) {
		// Unlike the province and city lookups, there is no null check on the code; every caller
		// checks for null before calling.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			// The notification gets a localized system-error title and the message registered for
			// the exception's code, then opens over the detail window.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winPersonalOutgoingDetail);
		}
		// A lookup that finds no country also yields null, just as the error path does.
		if (country != null) {
			return country.getShortName();
		}
		return null;
	}

	/**
	 * Returns the state name for a province code, or null when the code is null, the state is not
	 * found or the lookup fails.
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		// Returns before calling the engine; the bean has already been fetched by this point.
		if (provinceCode == null) {
			return null;
		}

		State state = null;
		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winPersonalOutgoingDetail);
		}
		// The error path falls through to here with state still null.
		if (state != null) {
			return state.getStateName();
		}
		return null;
	}

	/**
	 * Mirrors getProvinceByCode, but resolves a city code to its name.
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		// A null code returns null without calling the engine.
		if (cityCode == null) {
			return null;
		}

		City city = null;
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winPersonalOutgoingDetail);
		}
		if (city != null) {
			return city.getCityName();
		}
		return null;
	}

	/**
	 * Loads the branch for the customer's branch id, returning null when none is found or the load
	 * fails.
	 */
	private Branch getBranchById(UUID branchId) {
		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");
		Branch branch = null;
		try {
			branch = branchEngine.loadBranchDetail(branchId);
		} catch (DraritorException e1) {
			// Logs the error and also opens a notification, so the user sees the failure while the
			// rest of the window still fills.
			log.error(e1);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e1.getCode()));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winPersonalOutgoingDetail);
		}
		// Null here makes initGeneralInfo skip both branch labels.
		return branch;
	}

	/**
	 * Same error handling as getBranchById, but uses the reference lookup engine to find the sales
	 * record behind the RO labels.
	 */
	private Sales getSalesById(UUID salesId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		Sales sales = null;
		try {

			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e1) {
			log.error(e1);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e1.getCode()));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winPersonalOutgoingDetail);
		}
		// Null after a failure or a miss; the caller then leaves the RO labels unset.
		return sales;
	}

	/**
	 * Renders one identification record per grid row.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 163742644409118036L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// The model holds only CustomerId objects, so this cast holds for every row.
				renderDataRow(row, (CustomerId) data);
			}

			// A new formatter is created for each row, so no formatter instance is shared between
			// renders.
			private void renderDataRow(Row row, CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						FormatterUtil.getDateFormat());
				// Appends four cells in a fixed order: id number, owner name, id type text from
				// getLookupValue, and issue date.
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType()))
						.setParent(row);
				// A missing issue date still adds an empty label, so every row keeps four cells.
				if (customerId.getIssuedDate() != null) {
					new Label(sdf.format(customerId.getIssuedDate()))
							.setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}
	
	/**
	 * Renders one document record per row, with the same four-cell layout: number, name, type,
	 * issue date.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7812606848349841399L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// Safe cast because initDocumentCompleteness builds the model only from
				// getCustomerDocuments.
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						FormatterUtil.getDateFormat());
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType()))
						.setParent(row);
				if (customerDocument.getIssuedDate() != null) {
					new Label(sdf.format(customerDocument.getIssuedDate()))
							.setParent(row);
				} else {
					// A label with no value stands in for a missing date, keeping the cell count
					// at four.
					new Label().setParent(row);
				}
			}
		};
	}

	/**
	 * ZK routes the onClick event of the component with id btnBack to this method by its name.
	 */
	public void onClick$btnBack(Event e) {
		// Hands the parent's summary window and this detail window to backTo.
		backTo(parent.getWinSummary(), winPersonalOutgoingDetail);
	}
	
}
