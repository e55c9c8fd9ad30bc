/*
 * Fills a read-only screen for one personal lead customer and wires its Cancel and Back buttons.
 * doAfterCompose reads a customerId from the composer's arg map and loads the LeadCustomer through
 * LeadCustomerEngine. If a customer is found, it fills the general, address and contact labels,
 * binds the beneficiary, identification and document grids with row renderers, and then shows or
 * hides rows according to the application-type system parameter. Private helpers turn lookup UUIDs
 * and reference codes into display text through Spring beans taken from ContextHelper. When an
 * engine throws DraritorException, most helpers open the notify page with a system-error title and
 * the exception's message, then return an empty or null value so that filling continues. If no
 * customer is found, nothing is filled.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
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
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * 
 * <p>
 * Purpose: Compose life cycle of the read-only view of a personal lead customer
 *
 */
public class FoundationLeadCustomerPersonalViewComposer extends
		CommonComposer {

	private static final long serialVersionUID = 2073697531094214373L;

	private static final Logger logger = LogManager
			.getLogger(FoundationLeadCustomerPersonalViewComposer.class);

	// - auto wire components
	private Window winCommonLeadCustomerPersonalTabView;

	/**
	 * Window that contains this view, cast from the root window's parent in doAfterCompose;
	 * onClick$btnBack asks it for the search window to return to, so that cast must succeed before
	 * the back button is usable.
	 */
	private AbstractMainWindowSearch parent;

	// general information tab
	private Label incPGIView$lblBECNumber;
	/**
	 * Receives the customer's prospect number (toString of getProspectNo), not a separately stored
	 * CIF value.
	 */
	private Label incPGIView$lblCif;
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
	/**
	 * The branch, selling-agent and RO labels are filled from separate engine lookups in
	 * initGeneralInfo, and applyConditionalAttribute decides which of their rows are visible.
	 */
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
	/**
	 * Shows the comma-separated interest list built by getInterest, or null when the customer has
	 * no interest list.
	 */
	private Label incPGIView$lblInterest;

	// address tab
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

	// customer contact information tab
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

	private Label errCommonError;

	// - grid result
	private Grid incPBView$grdCustomerBeneficiary;
	/**
	 * Starts as an empty model and is replaced by a model over the customer's beneficiaries only
	 * when that list is non-null; the same holds for the two other model lists below.
	 */
	private ListModelList beneficiaryModelList = new ListModelList();

	private Grid incPIView$grdIdentificationInformation;
	private ListModelList identificationModelList = new ListModelList();

	private Grid incPDView$grdDocumentsInformation;
	private ListModelList documentModelList = new ListModelList();

	/**
	 * Application type parsed from the APPLICATION_TYPE system parameter by
	 * applyConditionalAttribute; it keeps its default zero if parsing fails.
	 */
	private short appType;

	/**
	 * Rows whose visibility depends on appType; the label values inside them are filled regardless
	 * of whether the row ends up shown.
	 */
	private Row incPGIView$rowSellingAgentCode;
	private Row incPGIView$rowSellingAgentName;
	private Row incPGIView$rowBranchCode;
	private Row incPGIView$rowBranchName;
	private Row incPGIView$rowROCode;
	private Row incPGIView$rowROName;
	private Row incPGIView$rowHoldMail;

	/**
	 * Runs once the view's components are wired. The superclass call comes first so that the wired
	 * fields and arg are ready before they are used. The fill methods only write into independent
	 * components, so their order among themselves does not matter. applyConditionalAttribute runs
	 * last and only when a customer was found.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowSearch) winCommonLeadCustomerPersonalTabView
				.getParent();

		// Engines are looked up by bean name on each use instead of being held in fields, so every
		// bean name here must match the application context configuration.
		LeadCustomerEngine leadCustomerEngine = (LeadCustomerEngine) ContextHelper
				.getApplicationContext().getBean("LeadCustomerEngine");

		// The opener must put a UUID under the key customerId; any other type fails this cast and
		// stops composition with an exception.
		UUID customerId = (UUID) arg.get("customerId");
		logger.debug("arg customerId:" + customerId);

		LeadCustomer customer = leadCustomerEngine.getLeadCustomer(customerId);

		// When getLeadCustomer returns null, every label and grid keeps its page-defined state and
		// row visibility is not adjusted.
		if (customer != null) {
			initGeneralInfo(customer);
			initAddress(customer);
			initContact(customer);
			initBeneficiary(customer);
			initIdentification(customer);
			initDocumentCompleteness(customer);
			applyConditionalAttribute();

		}

	}

	/**
	 * Reads the APPLICATION_TYPE system parameter and toggles two mirrored groups of rows: the
	 * selling-agent rows against the branch, RO and hold-mail rows.
	 */
	private void applyConditionalAttribute() {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		try {
			// Short.valueOf throws NumberFormatException for a non-numeric or null parameter
			// value; that exception is caught below, and in that case no row is toggled.
			this.appType = Short.valueOf(referenceLookupEngine
					.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

			// Selling-agent mode hides the selling-agent code and name rows and shows branch, RO
			// and hold mail. Custodian mode is the exact opposite. Any other code changes nothing.
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				this.incPGIView$rowSellingAgentCode.setVisible(false);
				this.incPGIView$rowSellingAgentName.setVisible(false);
				this.incPGIView$rowBranchCode.setVisible(true);
				this.incPGIView$rowBranchName.setVisible(true);
				this.incPGIView$rowROCode.setVisible(true);
				this.incPGIView$rowROName.setVisible(true);
				this.incPGIView$rowHoldMail.setVisible(true);

			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				this.incPGIView$rowSellingAgentCode.setVisible(true);
				this.incPGIView$rowSellingAgentName.setVisible(true);
				this.incPGIView$rowBranchCode.setVisible(false);
				this.incPGIView$rowBranchName.setVisible(false);
				this.incPGIView$rowROCode.setVisible(false);
				this.incPGIView$rowROName.setVisible(false);
				this.incPGIView$rowHoldMail.setVisible(false);

			}
		} catch (NumberFormatException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Copies the scalar and looked-up general fields into labels. Most values are written only
	 * when non-null, so absent values leave their labels untouched. Dates are formatted with the
	 * application-wide pattern from FormatterUtil.
	 */
	private void initGeneralInfo(LeadCustomer customer) {

		SimpleDateFormat sdf = new SimpleDateFormat(
				FormatterUtil.getDateFormat());
		// load (General Information) data
		if (customer.getProspectNo() != null) {
			incPGIView$lblCif.setValue(customer.getProspectNo().toString());
		}

		if (customer.getSalutation() != null) {
			incPGIView$lblSalutation.setValue(getLookupValue(customer
					.getSalutation()));
		}

		// Written without a null check, unlike middle and last name; place of birth and card
		// number below are treated the same way.
		incPGIView$lblFirstName.setValue(customer.getFirstName());

		if (customer.getMiddleName() != null) {
			incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		}

		if (customer.getLastName() != null) {
			incPGIView$lblLastName.setValue(customer.getLastName());
		}

		// A missing gender falls back to the MALE display value, so the view never leaves gender
		// blank.
		if (customer.getGender() != null) {
			incPGIView$lblGender.setValue(Gender.getGender(
					customer.getGender()).getValue());
		} else {
			incPGIView$lblGender.setValue(Gender.MALE.getValue());
		}

		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
		if (customer.getBirthDate() != null) {
			incPGIView$lblDateOfBirth
					.setValue(sdf.format(customer.getBirthDate()));
		}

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
			// The stored citizenship code is mapped through the Citizenship constants to its
			// display value.
			incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(
					customer.getCitizenship()).getValue());
		}

		if (customer.getSegment() != null) {

			incPGIView$lblCustomerSegment.setValue(getLookupValue(customer
					.getSegment()));
		}

		// The lookup runs even if the branch id is null; a null result, or a failure that triggers
		// the notify page, simply leaves both branch labels empty. The selling-agent and sales
		// lookups below follow the same pattern.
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
		
		if (customer.getHoldMail() != null){
			// The stored hold-mail code is mapped through the HoldMail constants to its display
			// text.
			incPGIView$lblHoldMail.setValue((HoldMail.getHoldMail(customer.getHoldMail()).getValue()));
		}
		

		if (customer.getTaxIdNo() != null) {
			incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
		}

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

		incPGIView$lblInterest.setValue(getInterest(customer));

		incPGIView$lblBECNumber.setValue(customer.getCardNo());

	}

	/**
	 * Scans every address and routes it by type to one of three label sets. The list and each
	 * address type are dereferenced directly, so both are expected to be present. If two addresses
	 * share a type, the later one overwrites only the fields it has: for example, a second home
	 * address with line1 set and line2 null replaces line1 but keeps line2 from the first.
	 */
	private void initAddress(LeadCustomer customer) {
		// load (Address) data
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();
		while (iterator.hasNext()) {
			CustomerAddress customerAddress = iterator.next();

			// The address type is unboxed with shortValue to compare with the short code of the
			// enum. The three checks are separate ifs, not else-ifs, but an address matches at
			// most one code.
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress
					.getAddressType().shortValue()) {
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
					// The stored country code is turned into the country's short name; the
					// province and city codes below go through their own helpers the same way.
					incPAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}

				if (customerAddress.getProvince() != null) {
					incPAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}

				if (customerAddress.getCity() != null) {
					incPAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}

				if (customerAddress.getPostalCode() != null) {
					incPAView$lblLadrPostalCode.setValue(customerAddress
							.getPostalCode());
				}

			}

			if (AddressType.HOME_ADDRESS.getCode() == customerAddress
					.getAddressType().shortValue()) {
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
					incPAView$lblHadrProvince
							.setValue(getProvinceByCode(customerAddress.getProvince()));
				}

				if (customerAddress.getCity() != null) {
					incPAView$lblHadrCity.setValue(getCityByCode(customerAddress
							.getCity()));
				}

				if (customerAddress.getPostalCode() != null) {
					incPAView$lblHadrPostalCode.setValue(customerAddress
							.getPostalCode());
				}

			}

			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress
					.getAddressType().shortValue()) {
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
					incPAView$lblMadrProvince
							.setValue(getProvinceByCode(customerAddress.getProvince()));
				}

				if (customerAddress.getCity() != null) {
					incPAView$lblMadrCity.setValue(getCityByCode(customerAddress
							.getCity()));
				}

				if (customerAddress.getPostalCode() != null) {
					incPAView$lblMadrPostalCode.setValue(customerAddress
							.getPostalCode());
				}

			}
		}
	}

	/**
	 * Fills contact labels from contact records of type CUSTOMER_CONTACT, then fills the
	 * employment labels from the customer. As with addresses, a later matching record overwrites
	 * the fields it has. The contact list is iterated without a null check.
	 */
	private void initContact(LeadCustomer customer) {

		SimpleDateFormat sdf = new SimpleDateFormat(
				FormatterUtil.getDateFormat());
		// load (contact) data
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		Iterator<CustomerContact> iterator = customerContacts.iterator();
		while (iterator.hasNext()) {
			CustomerContact customerContact = iterator.next();

			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact
					.getContactType().shortValue()) {

				// Resident and mobile numbers are set unconditionally, so a matching contact
				// record with a null number writes null into the label.
				incPCView$lblResidentContactNo.setValue(customerContact
						.getResidentPhoneNo());

				if (customerContact.getPreferredContact() != null) {
					incPCView$lblPreferContact.setValue(getLookupValue(customerContact
							.getPreferredContact()));
				}

				incPCView$lblMobileContactNo.setValue(customerContact
						.getMobilePhoneNo());

				if (customerContact.getPreferredContactTime() != null) {

					incPCView$lblContactTime.setValue(getLookupValue(customerContact
							.getPreferredContactTime()));
				}

				if (customerContact.getOfficePhoneNo() != null) {
					incPCView$lblOfficeContactNo.setValue(customerContact
							.getOfficePhoneNo());
				}

				if (customerContact.getPreferredLanguage() != null) {
					incPCView$lblContactLanguage.setValue(getLookupValue(customerContact
							.getPreferredLanguage()));
				}

				if (customerContact.getFaxNo() != null) {
					incPCView$lblFaxNo.setValue(customerContact.getFaxNo());
				}

				if (customerContact.getPreferredContactMedia() != null) {

					incPCView$lblPreferMedia.setValue(getLookupValue(customerContact
							.getPreferredContactMedia()));
				}

				if (customerContact.getEmailAddress() != null) {

					incPCView$lblEmail.setValue(customerContact.getEmailAddress());
				}

				if (customerContact.getPreferredContactEvent() != null) {

					incPCView$lblPreferEvent.setValue(getLookupValue(customerContact
							.getPreferredContactEvent()));
				}
			}
		}

		// The employment status is narrowed to a short and mapped by EmploymentStatus.fromInt to a
		// resource key, which ResourceHelper translates into display text. The info logs repeat
		// that chain step by step, so a bad code fails at the first log line before the label is
		// set.
		if (customer.getEmployementStatus() != null) {
			logger.info("customer.getEmployementStatus() : "+customer.getEmployementStatus());
			logger.info("customer.getEmployementStatus() : "+EmploymentStatus.fromInt(customer.getEmployementStatus().shortValue()).getValue());
			logger.info("customer.getEmployementStatus() : "+ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer.getEmployementStatus().shortValue()).getValue()));
			incPCView$lblEmployStatus.setValue(ResourceHelper
					.getFoundationResource(EmploymentStatus.fromInt(
							customer.getEmployementStatus().shortValue())
							.getValue()));
		}

		if (customer.getOrgName() != null) {

			incPCView$lblOrgName.setValue(customer.getOrgName());
		}

		if (customer.getJobTitle() != null) {

			incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
		}

		if (customer.getProfession() != null) {

			incPCView$lblProfession.setValue(getLookupValue(customer
					.getProfession()));
		}

		if (customer.getIndustryType() != null) {

			incPCView$lblIndustry.setValue(getLookupValue(customer
					.getIndustryType()));
		}

		if (customer.getEmploymentDate() != null) {
			incPCView$lblEmploymentDate.setValue(sdf.format(customer
					.getEmploymentDate()));
		}

	}

	/**
	 * Binds the beneficiary grid only when the list exists; with a null list the grid gets neither
	 * a model nor a renderer.
	 */
	private void initBeneficiary(LeadCustomer customer) {

		if (customer.getCustomerBeneficiaries() != null) {
			List<CustomerBeneficiary> customerBeneficiaryList = customer
					.getCustomerBeneficiaries();
			beneficiaryModelList = new ListModelList(customerBeneficiaryList);

			this.incPBView$grdCustomerBeneficiary.setModel(beneficiaryModelList);
			this.incPBView$grdCustomerBeneficiary
					.setRowRenderer(createBeneficiaryGridRowRenderer());
		}
	}

	/**
	 * Builds the renderer for beneficiary rows. Each row gets three cells in order: name,
	 * beneficiary type resolved through getLookupValue, and formatted birth date. The cell order
	 * must match the grid's column order in the page.
	 */
	protected SerializableRowRenderer createBeneficiaryGridRowRenderer() {

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 293847821474794687L;

			// Every model element is cast to CustomerBeneficiary, so the grid's model must hold
			// only that type.
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerBeneficiary) data);

			}

			private void renderDataRow(Row row,
					CustomerBeneficiary customerBeneficiary) {

				SimpleDateFormat sdf = new SimpleDateFormat(
						FormatterUtil.getDateFormat());

				new Label(customerBeneficiary.getBeneficiaryName())
						.setParent(row);
				// The lookup runs once per rendered row; if it fails, getLookupValue opens the
				// notify page during rendering and the cell shows an empty string.
				new Label(getLookupValue(customerBeneficiary
						.getBeneficiaryType())).setParent(row);

				if (customerBeneficiary.getBirthDate() != null) {
					new Label(sdf.format(customerBeneficiary.getBirthDate()))
							.setParent(row);
				} else {
					// An empty label keeps the cell count equal to the column count when the birth
					// date is missing.
					new Label("").setParent(row);
				}

			}

		};
	}

	/**
	 * Binds the identification grid to the customer's ID records; like the beneficiary grid, it
	 * stays unbound when the list is null.
	 */
	private void initIdentification(LeadCustomer customer) {

		if (customer.getCustomerIds() != null) {
			List<CustomerId> customerIds = customer.getCustomerIds();
			identificationModelList = new ListModelList(customerIds);

			this.incPIView$grdIdentificationInformation
					.setModel(identificationModelList);
			this.incPIView$grdIdentificationInformation
					.setRowRenderer(createIdentificationGridRowRenderer());
		}

	}

	/**
	 * Builds the renderer for identification rows. Each row gets four cells in order: ID number,
	 * owner name, ID type resolved through getLookupValue, and issued date or an empty cell.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1185882413748199167L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);

			}

			private void renderDataRow(Row row, CustomerId customerId) {

				SimpleDateFormat sdf = new SimpleDateFormat(
						FormatterUtil.getDateFormat());

				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType()))
						.setParent(row);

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
	 * Takes the broader Customer type; doAfterCompose passes a LeadCustomer here, which compiles
	 * only because LeadCustomer is a Customer.
	 */
	private void initDocumentCompleteness(Customer customer) {

		if (customer.getCustomerDocuments() != null) {
			List<CustomerDocument> customerDocuments = customer
					.getCustomerDocuments();
			documentModelList = new ListModelList(customerDocuments);

			this.incPDView$grdDocumentsInformation.setModel(documentModelList);
			this.incPDView$grdDocumentsInformation
					.setRowRenderer(createDocumentGridRowRenderer());
		}
	}

	/**
	 * Builds the renderer for document rows. Each row gets four cells in order: document number,
	 * document name, document type resolved through getLookupValue, and issued date.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3128480353037686205L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);

			}

			private void renderDataRow(Row row,
					CustomerDocument customerDocument) {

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
					// A text-less Label stands in for a missing issued date, filling the last
					// column just as the empty-string labels do in the other renderers.
					new Label().setParent(row);
				}

			}
		};

	}

	/**
	 * Leaves the view for the lead customer search page resolved from the foundation resources,
	 * passing no arguments.
	 */
	public void onClick$btnCancel(Event e) {
		navigateTo(
				ResourceHelper.getFoundationResource("zul.foundationLeadCustomerSearch"),
				null, winCommonLeadCustomerPersonalTabView);
	}

	/**
	 * Returns to the search window held by parent; this relies on doAfterCompose having set
	 * parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winCommonLeadCustomerPersonalTabView);
	}

	/**
	 * Resolves a lookup detail id to its display value. It returns an empty string when the detail
	 * is missing or loading fails, so callers can always pass the result to setValue. On
	 * DraritorException it logs the error and navigates to the notify page with a system-error
	 * title and the message for the exception's code. Control then returns to the caller, so
	 * filling goes on with the empty value.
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
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonLeadCustomerPersonalTabView);
		}

		return lookupValue;

	}

	/**
	 * Joins the customer's interests into one comma-separated string. Each entry uses the
	 * looked-up interest type, or the free-text other value when no type is set. The counter i
	 * puts a separator only between entries, so interests A, an untyped "Gold" and C give "A,
	 * Gold, C". An empty list gives an empty string, and a null list gives null.
	 */
	private String getInterest(LeadCustomer customer) {

		if (customer.getCustomerInterests() != null) {

			StringBuffer sb = new StringBuffer();

			int i = 1;
			int size = customer.getCustomerInterests().size();

			for (CustomerInterest interest : customer.getCustomerInterests()) {

				if (interest.getInterestType() != null) {

					sb.append(getLookupValue(interest.getInterestType()));
				} else {
					sb.append(interest.getOtherValue());
				}

				if (i < size) {
					sb.append(", ");
				}
				i = i + 1;

			}

			return sb.toString();
		} else {
			return null;
		}

	}

	/**
	 * Maps a country code to the country's short name, or returns null when nothing is found. On
	 * DraritorException it opens the notify page without logging first, then returns null.
	 */
	private String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		Country country = null;

		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabView);
		}

		if (country != null) {
			return country.getShortName();
		} else {
			return null;
		}
	}

	/**
	 * Maps a province code to a state name. A null code returns null before any engine call.
	 * Failures open the notify page and return null, as for countries.
	 */
	private String getProvinceByCode(String provinceCode) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		if(provinceCode == null){
			return null;
		}

		State state = null;

		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabView);
		}

		if (state != null) {
			return state.getStateName();
		} else {
			return null;
		}
	}

	/**
	 * Maps a city code to a city name, with the same null-code shortcut and failure handling as
	 * getProvinceByCode.
	 */
	private String getCityByCode(String cityCode) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		if(cityCode == null)
			return null;

		City city = null;

		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabView);
		}

		if (city != null) {
			return city.getCityName();
		} else {
			return null;
		}
	}
	
	/**
	 * Loads branch details for the label pair in initGeneralInfo. On DraritorException it logs,
	 * opens the notify page and returns null, which leaves the branch labels unset.
	 */
	private Branch getBranchById(UUID branchId) {
		
		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");

		Branch branch = null;

		try {
			branch = branchEngine.loadBranchDetail(branchId);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabView);
		}

		return branch;
	}
	
	/**
	 * Loads the selling agent by id for the code and display-name labels; on failure it logs,
	 * notifies and returns null, like getBranchById.
	 */
	private SellingAgent getSellingAgentById(UUID sellingAgentId){
		SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper
				.getApplicationContext().getBean("sellingAgentEngine");

		SellingAgent sellingAgent = null;

		try {
			sellingAgent = sellingAgentEngine.getSellingAgentById(sellingAgentId);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabView);
		}

		return sellingAgent;
	}

	
	/**
	 * Loads the sales record whose code and name fill the RO labels. The failure path matches the
	 * other id lookups: log, notify page, then null.
	 */
	private Sales getSalesById(UUID salesId){

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		Sales sales = null;

		try {
			sales = referenceLookupEngine.getSalesById(salesId);

		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabView);
		}

		return sales;
	}

}
