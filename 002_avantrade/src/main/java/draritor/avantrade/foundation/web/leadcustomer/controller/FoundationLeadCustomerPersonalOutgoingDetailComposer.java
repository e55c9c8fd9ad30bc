/*
 * Fills a read-only detail view of a lead customer's personal record, taken from the
 * "leadCustomer" composer argument, into the labels and grids of several included sub-views.
 * doAfterCompose runs the init steps in a fixed order: general info, addresses, contacts and
 * employment, then the beneficiary, identification and document grids, and finally shows or hides
 * rows according to a system parameter. Stored IDs and codes are turned into display text through
 * engines fetched from the application context on each call. A failed lookup does not propagate:
 * it opens a notification page and the helper returns an empty string or null, so the affected
 * label is left unchanged or blank. The back button returns to the parent approval window's
 * summary.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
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
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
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

public class FoundationLeadCustomerPersonalOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -3578506416752560299L;
	private static final Logger logger = LogManager.getLogger(FoundationLeadCustomerPersonalViewComposer.class);

	/**
	 * Root window of this view; its parent must be an AbstractMainWindowApproval or the cast in
	 * doAfterCompose fails, and it is also the window that error notifications are opened against.
	 */
	private Window winCommonLeadCustomerPersonalTabOutgoingDetail;
	/**
	 * Kept only so the back button can reach the parent's summary window.
	 */
	private AbstractMainWindowApproval parent;

	/**
	 * General-information labels of the included view; like every prefixed field here, they are
	 * only used after super.doAfterCompose has wired them.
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
	private Label incPGIView$lblBECNumber;

	/**
	 * Legal-address labels, filled from the address whose type matches the legal-address code.
	 */
	private Label incPAView$lblLadrLine1;
	private Label incPAView$lblLadrLine2;
	private Label incPAView$lblLadrLine3;
	private Label incPAView$lblLadrLine4;
	private Label incPAView$lblLadrCountry;
	private Label incPAView$lblLadrProvince;
	private Label incPAView$lblLadrCity;
	private Label incPAView$lblLadrPostalCode;

	/**
	 * Home-address labels, filled from the address whose type matches the home-address code.
	 */
	private Label incPAView$lblHadrLine1;
	private Label incPAView$lblHadrLine2;
	private Label incPAView$lblHadrLine3;
	private Label incPAView$lblHadrLine4;
	private Label incPAView$lblHadrCountry;
	private Label incPAView$lblHadrProvince;
	private Label incPAView$lblHadrCity;
	private Label incPAView$lblHadrPostalCode;

	/**
	 * Mailing-address labels, filled from the address whose type matches the mailing-address code.
	 */
	private Label incPAView$lblMadrLine1;
	private Label incPAView$lblMadrLine2;
	private Label incPAView$lblMadrLine3;
	private Label incPAView$lblMadrLine4;
	private Label incPAView$lblMadrCountry;
	private Label incPAView$lblMadrProvince;
	private Label incPAView$lblMadrCity;
	private Label incPAView$lblMadrPostalCode;

	/**
	 * Contact labels come from the customer's contact entries, while the industry, organisation,
	 * job, profession and employment labels come from the customer record itself.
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
	private Label incPCView$lblIndustry;
	private Label incPCView$lblOrgName;
	private Label incPCView$lblJobTitle;
	private Label incPCView$lblProfession;
	private Label incPCView$lblEmployStatus;
	private Label incPCView$lblEmploymentDate;

	private Label errCommonError;

	private Grid incPBView$grdCustomerBeneficiary;
	/**
	 * Starts as an empty model and is replaced in initBeneficiary only when the customer has a
	 * beneficiary list; the same holds for the two models below.
	 */
	private ListModelList beneficiaryModelList = new ListModelList();

	private Grid incPIView$grdIdentificationInformation;
	private ListModelList identificationModelList = new ListModelList();

	private Grid incPDView$grdDocumentsInformation;
	private ListModelList documentModelList = new ListModelList();
	/**
	 * Set from the APPLICATION_TYPE system parameter; it stays 0 if that value cannot be parsed.
	 */
	private short appType;

	/**
	 * Rows whose visibility applyConditionalAttribute switches between the selling-agent and
	 * branch/RO/hold-mail layouts.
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
		// Must run first, because it wires the window and all prefixed component fields that are
		// used below.
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winCommonLeadCustomerPersonalTabOutgoingDetail.getParent();

		// The customer ID argument is only logged; the data shown comes entirely from the
		// leadCustomer argument.
		UUID customerId = (UUID) arg.get("customerId");
		logger.debug("arg customerId:" + customerId);

		LeadCustomer customer = (LeadCustomer) arg.get("leadCustomer");

		// Without a leadCustomer argument nothing is filled and every row keeps the visibility
		// declared in the page.
		if (customer != null) {
			initGeneralInfo(customer);
			initAddress(customer);
			initContact(customer);
			initBeneficiary(customer);
			initIdentification(customer);
			initDocumentCompleteness(customer);

			// Runs after the labels are filled, so it only changes which rows are visible, never
			// their values.
			applyConditionalAttribute();
		}

	}

	/**
	 * Reads the application type and toggles rows: a selling-agent code hides the selling-agent
	 * rows and shows the branch, RO and hold-mail rows; a custodian code does the reverse; any
	 * other value leaves the page's own visibility. A non-numeric parameter or an engine failure
	 * is only logged, with no row changed.
	 */
	private void applyConditionalAttribute() {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		try {

			// Short.valueOf parses the parameter text and the result is unboxed into the short
			// field for the numeric comparisons below.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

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
	 * One date formatter, built from the shared application date pattern, serves both birth dates.
	 * Optional fields are guarded by null checks so that their labels keep the page's default text
	 * when the value is absent.
	 */
	private void initGeneralInfo(LeadCustomer customer) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		if (customer.getProspectNo() != null) {
			// The prospect number is what this view shows in the CIF label.
			incPGIView$lblCif.setValue(customer.getProspectNo().toString());
		}
		if (customer.getSalutation() != null) {
			// getLookupValue turns a lookup-detail UUID into its display value, or into an empty
			// string when no detail is found or the lookup fails.
			incPGIView$lblSalutation.setValue(getLookupValue(customer.getSalutation()));
		}
		incPGIView$lblFirstName.setValue(customer.getFirstName());
		if (customer.getMiddleName() != null) {
			incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		}
		if (customer.getLastName() != null) {
			incPGIView$lblLastName.setValue(customer.getLastName());
		}

		// gender
		incPGIView$lblGender.setValue(Gender.getGender(customer.getGender()).getValue());
		// Place of birth is copied as is, without a lookup.
		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
		incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));

		if (customer.getMaritalStatus() != null) {
			incPGIView$lblMaritalStatus.setValue(getLookupValue(customer.getMaritalStatus()));
		}
		if (customer.getSpouseName() != null) {
			incPGIView$lblSpouseName.setValue(customer.getSpouseName());
		}
		if (customer.getSpouseDateOfBirth() != null) {
			incPGIView$lblSpouseDateBirth.setValue(sdf.format(customer.getSpouseDateOfBirth()));
		}
		if (customer.getEducationBackground() != null) {
			incPGIView$lblEducationalBackground.setValue(getLookupValue(customer.getEducationBackground()));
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
		// citizenship
		if (customer.getCitizenship() != null) {
			// Citizenship is stored as a code, mapped to its enum and shown by that enum's value.
			incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(customer.getCitizenship()).getValue());
		}
		// segment
		if (customer.getSegment() != null) {
			incPGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		}

		// branch
		Branch branch = getBranchById(customer.getBranchId());
		if (branch != null) {
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
		}

		// Selling-agent code and name are copied straight from the customer rather than resolved
		// through an engine.
		incPGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incPGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());

		// sales
		Sales sales = getSalesById(customer.getSalesId());
		if (sales != null) {
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
		}

		// hold mail
		if (customer.getHoldMail() != null) {
			// Hold mail is stored as a code and shown through its enum's value.
			incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		}

		if (customer.getTaxIdNo() != null) {
			incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
		}
		if (customer.getInvestmentPurpose() != null) {
			incPGIView$lblInvPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		}
		if (customer.getFundSource() != null) {
			incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer.getFundSource()));
		}
		if (customer.getIncome() != null) {
			incPGIView$lblTotalIncomeAnnum.setValue(getLookupValue(customer.getIncome()));
		}
		// The interest label receives a comma-separated list; see getInterest for how an empty or
		// missing list is handled.
		incPGIView$lblInterest.setValue(getInterest(customer));
		// The card number fills the BEC number label.
		incPGIView$lblBECNumber.setValue(customer.getCardNo());

	}

	private void initAddress(LeadCustomer customer) {
		List<CustomerAddress> addressList = customer.getCustomerAddresses();

		for (Iterator<CustomerAddress> iterator = addressList.iterator(); iterator.hasNext();) {
			CustomerAddress customerAddress = iterator.next();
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
				// country
				if (customerAddress.getCountry() != null) {
					// The country code becomes the country's short name, or null when it is not
					// found or the lookup failed.
					incPAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}

				// province
				if (customerAddress.getProvince() != null) {
					// The province code is looked up as a state and shown by the state's name.
					incPAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}
				// city
				if (customerAddress.getCity() != null) {
					// The city code is looked up and shown by the city's name.
					incPAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}
				if (customerAddress.getPostalCode() != null) {
					incPAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
				}
			}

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
				// country
				if (customerAddress.getCountry() != null) {
					incPAView$lblHadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}

				// province
				if (customerAddress.getProvince() != null) {
					incPAView$lblHadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}
				// city
				if (customerAddress.getCity() != null) {
					incPAView$lblHadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}
				if (customerAddress.getPostalCode() != null) {
					incPAView$lblHadrPostalCode.setValue(customerAddress.getPostalCode());
				}
			}

			// The mailing branch follows the same rules as the legal and home branches above,
			// writing to the mailing labels.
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
				// country
				if (customerAddress.getCountry() != null) {
					incPAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}

				// province
				if (customerAddress.getProvince() != null) {
					incPAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}
				// city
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
	 * Only contacts of the customer-contact type fill the contact labels, and if several match,
	 * the last one's non-null fields win. The employment block after the loop reads from the
	 * customer itself, so it is filled even when there are no contacts.
	 */
	private void initContact(LeadCustomer customer) {

		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		List<CustomerContact> customerContacts = customer.getCustomerContacts();

		for (Iterator<CustomerContact> iterator = customerContacts.iterator(); iterator.hasNext();) {
			CustomerContact customerContact = iterator.next();
			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType()) {
				// Resident and mobile numbers are set without a null check, unlike the other
				// contact fields.
				incPCView$lblResidentContactNo.setValue(customerContact.getResidentPhoneNo());

				if (customerContact.getPreferredContact() != null) {
					incPCView$lblPreferContact.setValue(getLookupValue(customerContact.getPreferredContact()));
				}
				incPCView$lblMobileContactNo.setValue(customerContact.getMobilePhoneNo());

				if (customerContact.getPreferredContactTime() != null) {
					incPCView$lblContactTime.setValue(getLookupValue(customerContact.getPreferredContactTime()));
				}
				if (customerContact.getOfficePhoneNo() != null) {
					incPCView$lblOfficeContactNo.setValue(customerContact.getOfficePhoneNo());
				}

				if (customerContact.getPreferredLanguage() != null) {
					incPCView$lblContactLanguage.setValue(getLookupValue(customerContact.getPreferredLanguage()));
				}
				if (customerContact.getFaxNo() != null) {
					incPCView$lblFaxNo.setValue(customerContact.getFaxNo());
				}
				if (customerContact.getPreferredContactMedia() != null) {
					incPCView$lblPreferMedia.setValue(getLookupValue(customerContact.getPreferredContactMedia()));
				}
				if (customerContact.getEmailAddress() != null) {
					incPCView$lblEmail.setValue(customerContact.getEmailAddress());
				}
				if (customerContact.getPreferredContactEvent() != null) {
					incPCView$lblPreferEvent.setValue(getLookupValue(customerContact.getPreferredContactEvent()));
				}
			}
		}
		if (customer.getEmployementStatus() != null) {
			// These three log lines each repeat the enum conversion for diagnostics only; only the
			// setValue call below changes the view.
			logger.info("customer.getEmployementStatus() : " + customer.getEmployementStatus());
			logger.info("customer.getEmployementStatus() : "
					+ EmploymentStatus.fromInt(customer.getEmployementStatus()).getValue());
			logger.info("customer.getEmployementStatus() : "
					+ ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer.getEmployementStatus()).getValue()));
			// The employment-status enum's value is used as a key into the foundation resource
			// bundle, so the label shows the resolved resource text rather than the raw enum
			// value.
			incPCView$lblEmployStatus.setValue(ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer.getEmployementStatus()).getValue()));
		}

		if (customer.getOrgName() != null) {
			incPCView$lblOrgName.setValue(customer.getOrgName());
		}
		if (customer.getJobTitle() != null) {
			// Job title, profession and industry are stored as lookup-detail UUIDs and resolved to
			// their display values.
			incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
		}
		if (customer.getProfession() != null) {
			incPCView$lblProfession.setValue(getLookupValue(customer.getProfession()));
		}
		if (customer.getIndustryType() != null) {
			incPCView$lblIndustry.setValue(getLookupValue(customer.getIndustryType()));
		}
		if (customer.getEmploymentDate() != null) {
			// The employment date uses the same date pattern as the general-info dates.
			incPCView$lblEmploymentDate.setValue(sdf.format(customer.getEmploymentDate()));
		}
	}

	/**
	 * Wraps the beneficiary list in a new model, binds it to the grid and installs the row
	 * renderer. A null list leaves the grid with its initial empty model.
	 */
	private void initBeneficiary(LeadCustomer customer) {
		if (customer.getCustomerBeneficiaries() != null) {
			List<CustomerBeneficiary> customerBeneficiaryList = customer.getCustomerBeneficiaries();

			beneficiaryModelList = new ListModelList(customerBeneficiaryList);
			incPBView$grdCustomerBeneficiary.setModel(beneficiaryModelList);
			incPBView$grdCustomerBeneficiary.setRowRenderer(createBeneficiaryGridRowRenderer());
		}
	}

	/**
	 * Same pattern as the beneficiary grid, applied to the customer's identification records.
	 */
	private void initIdentification(LeadCustomer customer) {
		if (customer.getCustomerIds() != null) {
			List<CustomerId> customerIds = customer.getCustomerIds();
			identificationModelList = new ListModelList(customerIds);
			incPIView$grdIdentificationInformation.setModel(identificationModelList);
			incPIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
		}
	}

	/**
	 * Takes a Customer, and receives the LeadCustomer from doAfterCompose, so LeadCustomer is a
	 * Customer subtype; the document list is bound the same way as the other grids.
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
	 * Fetches the lookup engine for each call and returns an empty string when the detail is
	 * missing or the load fails. On failure it also logs the error and opens the notification
	 * page, with a localized title and the message for the exception's code. Every failing field
	 * therefore opens its own notification.
	 */
	private String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}

		} catch (DraritorException e) {
			logger.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabOutgoingDetail);

		}

		return lookupValue;
	}

	/**
	 * Joins each interest's display text with ", " between entries. An interest with a type uses
	 * the resolved lookup value, otherwise its free-text other value. For example, two interests,
	 * one typed and resolving to "Stocks" and one with other value "Gold", give "Stocks, Gold". An
	 * empty list gives "", and a null list gives null.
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
				// The separator is added only while i is less than the count, so there is no
				// trailing comma: with size 2, it is added after i=1 but not after i=2.
				if (i < size) {
					sb.append(", ");
				}
				i++;
			}

			return sb.toString();
		}

		return null;
	}

	/**
	 * Has no null guard of its own, since its callers only pass non-null codes. A failure opens a
	 * notification without logging and yields null.
	 */
	private String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabOutgoingDetail);
		}
		if (country != null) {
			return country.getShortName();
		}

		return null;
	}

	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// The null check comes after the bean lookup but before any engine call, so a null code
		// returns null without opening a notification.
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
					winCommonLeadCustomerPersonalTabOutgoingDetail);
		}
		if (state != null) {
			return state.getStateName();
		}

		return null;
	}

	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// Same early return as for provinces: a null city code gives null without an engine call.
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
					winCommonLeadCustomerPersonalTabOutgoingDetail);
		}
		if (city != null) {
			return city.getCityName();
		}

		return null;
	}

	/**
	 * The branch ID is passed to the engine as is; null is returned whenever the engine throws,
	 * after the error is logged and a notification is opened.
	 */
	private Branch getBranchById(UUID branchId) {
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		Branch branch = null;
		try {
			branch = branchEngine.loadBranchDetail(branchId);
		} catch (DraritorException e) {
			logger.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabOutgoingDetail);

		}
		return branch;
	}

	/**
	 * Resolves the sales record through the reference engine; it logs, notifies and returns null
	 * on failure, like getBranchById.
	 */
	private Sales getSalesById(UUID salesId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Sales sales = null;
		try {
			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e) {
			logger.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabOutgoingDetail);

		}
		return sales;
	}

	/**
	 * Each beneficiary row gets three cells in order: name, beneficiary type from lookup, and
	 * birth date. Cells are appended in sequence, so this order must match the grid's columns.
	 */
	protected SerializableRowRenderer createBeneficiaryGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 293847821474794687L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// The grid's model only holds the customer's beneficiary objects, which is why
				// this cast is expected to hold.
				renderDataRow(row, (CustomerBeneficiary) data);
			}

			private void renderDataRow(Row row, CustomerBeneficiary customerBeneficiary) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(customerBeneficiary.getBeneficiaryName()).setParent(row);
				// The inner renderer calls the outer getLookupValue, so a failed type lookup
				// during rendering also opens a notification and leaves an empty cell.
				new Label(getLookupValue(customerBeneficiary.getBeneficiaryType())).setParent(row);
				if (customerBeneficiary.getBirthDate() != null) {
					new Label(sdf.format(customerBeneficiary.getBirthDate())).setParent(row);
				} else {
					// An empty label is still added when the date is missing, so later rows keep
					// the same number of cells.
					new Label("").setParent(row);
				}

			}
		};
	}

	/**
	 * Each identification row gets four cells: ID number, owner name, ID type from lookup, and
	 * issued date, the date cell being empty when no date is set.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1185882413748199167L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				if (customerId.getIssuedDate() != null) {
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}

			}
		};
	}

	/**
	 * Each document row gets four cells: document number, name, type from lookup, and issued date.
	 * A missing date adds a label with no text so the cell count stays at four.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7812606848349841399L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				if (customerDocument.getIssuedDate() != null) {
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				} else {
					new Label().setParent(row);
				}

			}
		};
	}

	/**
	 * Bound by name to the click event of the component with ID btnBack; it relies on parent
	 * having been set in doAfterCompose.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winCommonLeadCustomerPersonalTabOutgoingDetail);
	}
}
