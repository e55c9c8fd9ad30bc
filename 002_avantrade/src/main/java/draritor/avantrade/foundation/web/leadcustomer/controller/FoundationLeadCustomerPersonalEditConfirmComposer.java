/*
 * Shows a read-only confirmation view of an edited personal lead customer and submits it on
 * confirm. doAfterCompose registers this window with its parent search window and reads the
 * LeadCustomer from the "customer" entry of arg. It then fills the general, address and contact
 * labels, binds the beneficiary, identification and document grids to their row renderers, and
 * finally shows or hides rows by the configured application type. Back returns to the edit page
 * with the same arg map. Confirm sends the customer to LeadCustomerEngine and opens either a
 * notify page or the inline error label. The lookup helpers turn ids and codes into display text.
 * When an engine call fails they open a notify page and return an empty or null value, so the
 * caller carries on.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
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
import draritor.avantrade.foundation.model.constant.TransactionType;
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
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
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
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationLeadCustomerPersonalEditConfirmComposer extends
		CommonComposer {

	private static final long serialVersionUID = -1277904937896047618L;
	private static final Logger logger = LogManager
			.getLogger(FoundationLeadCustomerPersonalEditConfirmComposer.class);
	/**
	 * Root window of this confirmation page. Its parent must be a
	 * MainWinFundationLeadCustomerSearch, or the cast in doAfterCompose fails.
	 */
	private Window winCommonLeadCustomerPersonalTabConfirm;

	/**
	 * Set from the window's parent in doAfterCompose. onClick$btnConfirm later reads the
	 * create-page zul from it, so it must be set before any button is clicked.
	 */
	private MainWinFundationLeadCustomerSearch parent;

	// Tab 1 - General Information
	private Label incPGIView$lblCif;
	/**
	 * The part before '$' names the included page that holds the component and the part after it
	 * is the component id, in the ZK forward-composer style, so renaming either id in the page
	 * unbinds the field.
	 */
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

	// Tab 2 - Address
	// Tab Legal Address
	private Label incPAView$lblLadrLine1;
	private Label incPAView$lblLadrLine2;
	private Label incPAView$lblLadrLine3;
	private Label incPAView$lblLadrLine4;
	private Label incPAView$lblLadrCountry;
	private Label incPAView$lblLadrProvince;
	private Label incPAView$lblLadrCity;
	private Label incPAView$lblLadrPostalCode;

	// Tab Home Address
	private Label incPAView$lblHadrLine1;
	private Label incPAView$lblHadrLine2;
	private Label incPAView$lblHadrLine3;
	private Label incPAView$lblHadrLine4;
	private Label incPAView$lblHadrCountry;
	private Label incPAView$lblHadrProvince;
	private Label incPAView$lblHadrCity;
	private Label incPAView$lblHadrPostalCode;

	// Tab Mailing Address
	private Label incPAView$lblMadrLine1;
	private Label incPAView$lblMadrLine2;
	private Label incPAView$lblMadrLine3;
	private Label incPAView$lblMadrLine4;
	private Label incPAView$lblMadrCountry;
	private Label incPAView$lblMadrProvince;
	private Label incPAView$lblMadrCity;
	private Label incPAView$lblMadrPostalCode;

	// Tab 3 - Contact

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
	 * Hidden error label that onClick$btnConfirm shows, scrolls to and fills when the submit fails
	 * or throws.
	 */
	private Label errCommonError;

	private Grid incPBView$grdCustomerBeneficiary;
	/**
	 * Starts empty and is replaced only when the customer has a beneficiary list, so a null list
	 * leaves this empty instance unattached to the grid.
	 */
	private ListModelList beneficiaryModelList = new ListModelList();

	private Grid incPIView$grdIdentificationInformation;
	private ListModelList identificationModelList = new ListModelList();

	private Grid incPDView$grdDocumentsInformation;
	private ListModelList documentModelList = new ListModelList();

	// Conditional Attribute Parameter
	private short appType;

	/**
	 * Rows toggled by applyConditionalAttribute. The labels inside them are filled whatever the
	 * application type, so visibility alone decides what the user sees.
	 */
	private Row incPGIView$rowSellingAgentCode;
	private Row incPGIView$rowSellingAgentName;
	private Row incPGIView$rowBranchCode;
	private Row incPGIView$rowBranchName;
	private Row incPGIView$rowROCode;
	private Row incPGIView$rowROName;
	private Row incPGIView$rowHoldMail;

	/**
	 * super.doAfterCompose must run first so the fields are bound before they are used. With no
	 * customer in arg, nothing is filled and the conditional row visibility is not applied either.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (MainWinFundationLeadCustomerSearch) winCommonLeadCustomerPersonalTabConfirm
				.getParent();
		parent.setWinConfirm(winCommonLeadCustomerPersonalTabConfirm);

		LeadCustomer customer = (LeadCustomer) arg.get("customer");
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
	 * Reads APPLICATION_TYPE as a short and switches two row groups. Selling-agent mode hides the
	 * agent rows and shows branch, RO and hold-mail rows, and custodian mode does the reverse. A
	 * non-numeric parameter or an engine failure is only logged, and the rows keep their page
	 * defaults.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		try {
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(
					SysParamId.APPLICATION_TYPE).getParamValue());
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
	 * Each lookup-backed field costs one engine call through getLookupValue. Birth date, gender,
	 * first name and place of birth are set without a null check, so the customer is expected to
	 * carry them. The date pattern comes from FormatterUtil, and SimpleDateFormat.format throws on
	 * a null date.
	 */
	private void initGeneralInfo(LeadCustomer customer) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
				.getDateFormat());

		// The prospect number is shown in the label bound as CIF.
		if (customer.getProspectNo() != null)
			incPGIView$lblCif.setValue(customer.getProspectNo().toString());
		if (customer.getSalutation() != null)
			incPGIView$lblSalutation.setValue(getLookupValue(customer
					.getSalutation()));
		incPGIView$lblFirstName.setValue(customer.getFirstName());

		if (customer.getMiddleName() != null)
			incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		if (customer.getLastName() != null)
			incPGIView$lblLastName.setValue(customer.getLastName());

		incPGIView$lblGender.setValue(Gender.getGender(customer.getGender())
				.getValue());

		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
		incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));

		if (customer.getMaritalStatus() != null)
			incPGIView$lblMaritalStatus.setValue(getLookupValue(customer
					.getMaritalStatus()));
		if (customer.getSpouseName() != null)
			incPGIView$lblSpouseName.setValue(customer.getSpouseName());
		if (customer.getSpouseDateOfBirth() != null)
			incPGIView$lblSpouseDateBirth.setValue(sdf.format(customer
					.getSpouseDateOfBirth()));
		if (customer.getEducationBackground() != null)
			incPGIView$lblEducationalBackground
					.setValue(getLookupValue(customer.getEducationBackground()));
		if (customer.getReligion() != null)
			incPGIView$lblReligion.setValue(getLookupValue(customer
					.getReligion()));
		if (customer.getDescription() != null)
			incPGIView$lblDescription.setValue(customer.getDescription());
		if (customer.getMotherMaidenName() != null)
			incPGIView$lblMotherName.setValue(customer.getMotherMaidenName());
		if (customer.getCitizenship() != null)
			incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(
					customer.getCitizenship()).getValue());
		if (customer.getSegment() != null)
			incPGIView$lblCustomerSegment.setValue(getLookupValue(customer
					.getSegment()));

		if (customer.getCardNo() != null)
			incPGIView$lblBECNumber.setValue(customer.getCardNo());

		// The branch is looked up even when the id is null. A null result leaves both branch
		// labels unchanged, and an engine failure additionally opens the notify page.
		Branch branch = getBranchById(customer.getBranchId());
		if (branch != null) {
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
		}

		// The selling agent fields are copied straight from the customer. Whether they are seen
		// depends only on applyConditionalAttribute.
		incPGIView$lblSellingAgentCode
				.setValue(customer.getSellingAgentCode());
		incPGIView$lblSellingAgentName
				.setValue(customer.getSellingAgentName());
		Sales sales = getSalesById(customer.getSalesId());
		if (sales != null) {
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
		}

		if (customer.getHoldMail() != null)
			incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(
					customer.getHoldMail()).getValue());
		if (customer.getTaxIdNo() != null)
			incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
		if (customer.getInvestmentPurpose() != null)
			incPGIView$lblInvPurpose.setValue(getLookupValue(customer
					.getInvestmentPurpose()));
		if (customer.getFundSource() != null)
			incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer
					.getFundSource()));
		if (customer.getIncome() != null)
			incPGIView$lblTotalIncomeAnnum
					.setValue(getLookupValue(customer.getIncome()));

		// The interests are joined into one comma-separated line. See getInterest for the format.
		incPGIView$lblInterest.setValue(getInterest(customer));
	}

	/**
	 * Sorts each address into the legal, home or mailing label set by its type code, and the list
	 * itself must be non-null. Within a set only non-null fields are written. If two addresses
	 * share a type, the later one overwrites the fields it has, and the earlier values stay where
	 * the later one is null.
	 */
	private void initAddress(LeadCustomer customer) {
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();
		while (iterator.hasNext()) {
			CustomerAddress customerAddress = iterator.next();
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress
					.getAddressType()) {
				if (customerAddress.getLine1() != null)
					incPAView$lblLadrLine1.setValue(customerAddress.getLine1());
				if (customerAddress.getLine2() != null)
					incPAView$lblLadrLine2.setValue(customerAddress.getLine2());
				if (customerAddress.getLine3() != null)
					incPAView$lblLadrLine3.setValue(customerAddress.getLine3());
				if (customerAddress.getLine4() != null)
					incPAView$lblLadrLine4.setValue(customerAddress.getLine4());
				// The country code is resolved to its short name. If the code is unknown, the
				// label receives the null that getCountryByCode returns.
				if (customerAddress.getCountry() != null) {
					incPAView$lblLadrCountry
							.setValue(getCountryByCode(customerAddress
									.getCountry()));
				}
				if (customerAddress.getProvince() != null)
					incPAView$lblLadrProvince
							.setValue(getProvinceByCode(customerAddress
									.getProvince()));
				if (customerAddress.getCity() != null)
					incPAView$lblLadrCity.setValue(getCityByCode(customerAddress
							.getCity()));
				if (customerAddress.getPostalCode() != null)
					incPAView$lblLadrPostalCode.setValue(customerAddress
							.getPostalCode());
			}

			// This is a separate if rather than an else, so a single address is tested against all
			// three types. Each address still fills at most one set, because the type codes
			// differ.
			if (AddressType.HOME_ADDRESS.getCode() == customerAddress
					.getAddressType()) {
				if (customerAddress.getLine1() != null)
					incPAView$lblHadrLine1.setValue(customerAddress.getLine1());
				if (customerAddress.getLine2() != null)
					incPAView$lblHadrLine2.setValue(customerAddress.getLine2());
				if (customerAddress.getLine3() != null)
					incPAView$lblHadrLine3.setValue(customerAddress.getLine3());
				if (customerAddress.getLine4() != null)
					incPAView$lblHadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null) {
					incPAView$lblHadrCountry
							.setValue(getCountryByCode(customerAddress
									.getCountry()));
				}
				if (customerAddress.getProvince() != null)
					incPAView$lblHadrProvince
							.setValue(getProvinceByCode(customerAddress
									.getProvince()));
				if (customerAddress.getCity() != null)
					incPAView$lblHadrCity.setValue(getCityByCode(customerAddress
							.getCity()));
				if (customerAddress.getPostalCode() != null)
					incPAView$lblHadrPostalCode.setValue(customerAddress
							.getPostalCode());
			}

			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress
					.getAddressType()) {
				if (customerAddress.getLine1() != null)
					incPAView$lblMadrLine1.setValue(customerAddress.getLine1());
				if (customerAddress.getLine2() != null)
					incPAView$lblMadrLine2.setValue(customerAddress.getLine2());
				if (customerAddress.getLine3() != null)
					incPAView$lblMadrLine3.setValue(customerAddress.getLine3());
				if (customerAddress.getLine4() != null)
					incPAView$lblMadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null) {
					incPAView$lblMadrCountry
							.setValue(getCountryByCode(customerAddress
									.getCountry()));
				}
				if (customerAddress.getProvince() != null)
					incPAView$lblMadrProvince
							.setValue(getProvinceByCode(customerAddress
									.getProvince()));
				if (customerAddress.getCity() != null)
					incPAView$lblMadrCity.setValue(getCityByCode(customerAddress
							.getCity()));
				if (customerAddress.getPostalCode() != null)
					incPAView$lblMadrPostalCode.setValue(customerAddress
							.getPostalCode());
			}
		}
	}

	/**
	 * Only contacts whose type is CUSTOMER_CONTACT fill the contact labels. If several match, the
	 * last one wins for each field it sets. The resident and mobile numbers are written even when
	 * null, while the other contact fields are skipped when null.
	 */
	private void initContact(LeadCustomer customer) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
				.getDateFormat());
		List<CustomerContact> customerContacts = customer
				.getCustomerContacts();
		Iterator<CustomerContact> iterator = customerContacts.iterator();
		while (iterator.hasNext()) {
			CustomerContact customerContact = iterator.next();
			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact
					.getContactType()) {
				incPCView$lblResidentContactNo.setValue(customerContact
						.getResidentPhoneNo());
				if (customerContact.getPreferredContact() != null)
					incPCView$lblPreferContact
							.setValue(getLookupValue(customerContact
									.getPreferredContact()));
				incPCView$lblMobileContactNo.setValue(customerContact
						.getMobilePhoneNo());
				if (customerContact.getPreferredContactTime() != null)
					incPCView$lblContactTime.setValue(getLookupValue(customerContact
							.getPreferredContactTime()));
				if (customerContact.getOfficePhoneNo() != null)
					incPCView$lblOfficeContactNo.setValue(customerContact
							.getOfficePhoneNo());
				if (customerContact.getPreferredLanguage() != null)
					incPCView$lblContactLanguage
							.setValue(getLookupValue(customerContact
									.getPreferredLanguage()));
				if (customerContact.getFaxNo() != null)
					incPCView$lblFaxNo.setValue(customerContact.getFaxNo());
				if (customerContact.getPreferredContactMedia() != null)
					incPCView$lblPreferMedia.setValue(getLookupValue(customerContact
							.getPreferredContactMedia()));
				if (customerContact.getEmailAddress() != null)
					incPCView$lblEmail.setValue(customerContact
							.getEmailAddress());
				if (customerContact.getPreferredContactEvent() != null)
					incPCView$lblPreferEvent
							.setValue(getLookupValue(customerContact
									.getPreferredContactEvent()));
			}

		}
		// The stored integer is mapped to its enum, and the enum's value is used as a key into the
		// foundation resource bundle to get the displayed text. The three info lines log the raw
		// code, the key and the resolved text for the same status.
		if (customer.getEmployementStatus() != null) {
			logger.info("customer.getEmployementStatus() : "
					+ customer.getEmployementStatus());
			logger.info("customer.getEmployementStatus() : "
					+ EmploymentStatus.fromInt(
							customer.getEmployementStatus()).getValue());
			logger.info("customer.getEmployementStatus() : "
					+ ResourceHelper.getFoundationResource(EmploymentStatus
							.fromInt(customer.getEmployementStatus())
							.getValue()));
			incPCView$lblEmployStatus
					.setValue(ResourceHelper
							.getFoundationResource(EmploymentStatus.fromInt(
									customer.getEmployementStatus())
									.getValue()));
		}
		if (customer.getOrgName() != null)
			incPCView$lblOrgName.setValue(customer.getOrgName());
		if (customer.getJobTitle() != null)
			incPCView$lblJobTitle.setValue(getLookupValue(customer
					.getJobTitle()));
		if (customer.getProfession() != null)
			incPCView$lblProfession.setValue(getLookupValue(customer
					.getProfession()));
		if (customer.getIndustryType() != null)
			incPCView$lblIndustry.setValue(getLookupValue(customer
					.getIndustryType()));
		// Uses the same date pattern as the general tab, so all dates on this page format alike.
		if (customer.getEmploymentDate() != null)
			incPCView$lblEmploymentDate.setValue(sdf.format(customer
					.getEmploymentDate()));
	}

	/**
	 * A non-null beneficiary list becomes the grid model, and the grid's renderer is replaced by
	 * one that builds three cells per beneficiary.
	 */
	private void initBeneficiary(LeadCustomer customer) {
		if (customer.getCustomerBeneficiaries() != null) {
			List<CustomerBeneficiary> customerBeneficiaryList = customer
					.getCustomerBeneficiaries();
			beneficiaryModelList = new ListModelList(customerBeneficiaryList);
			incPBView$grdCustomerBeneficiary.setModel(beneficiaryModelList);
			incPBView$grdCustomerBeneficiary
					.setRowRenderer(createBeneficiaryGridRowRenderer());
		}
	}

	/**
	 * A non-null list of identifications is wrapped as the grid model, with a renderer that builds
	 * four cells per entry.
	 */
	private void initIdentification(LeadCustomer customer) {
		if (customer.getCustomerIds() != null) {
			List<CustomerId> customerIds = customer.getCustomerIds();
			identificationModelList = new ListModelList(customerIds);
			incPIView$grdIdentificationInformation
					.setModel(identificationModelList);
			incPIView$grdIdentificationInformation
					.setRowRenderer(createIdentificationGridRowRenderer());
		}
	}

	/**
	 * Takes a Customer, so the LeadCustomer passed from doAfterCompose is handled through its
	 * Customer view. The document grid is bound only when the list is non-null.
	 */
	private void initDocumentCompleteness(Customer customer) {
		if (customer.getCustomerDocuments() != null) {
			List<CustomerDocument> customerDocuments = customer
					.getCustomerDocuments();
			documentModelList = new ListModelList(customerDocuments);
			incPDView$grdDocumentsInformation.setModel(documentModelList);
			incPDView$grdDocumentsInformation
					.setRowRenderer(createDocumentGridRowRenderer());
		}
	}

	/**
	 * Returns to the edit page with the same arg map, so the edit form gets back the very customer
	 * object shown here, including any unsaved edits.
	 */
	public void onClick$btnBack(Event e) {
		navigateTo(
				ResourceHelper.getFoundationResource("zul.foundationLeadCustomerPersonalEdit"),
				arg, this.winCommonLeadCustomerPersonalTabConfirm);

	}

	/**
	 * Prepares the notify page arguments before submitting: the create-new button label, the
	 * create page from the parent window and the title. On a non-error ReturnCode the message for
	 * that code becomes the notification. On an error code or a DraritorException the user stays
	 * on this page and sees the failure message in errCommonError.
	 */
	public void onClick$btnConfirm(Event e) throws ParseException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());

		args.put("title", CommonFns
				.getLabel("lbl.foundation.leadcustomer.personal.editnotificationtitle"));
		try {
			ReturnCode result = doEdit();

			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));

				navigateTo(
						ResourceHelper.getFoundationResource("zul.commonNotify"),
						args,
						this.winCommonLeadCustomerPersonalTabConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"msg.leadcustomer.personal.edit.failnotify",
						new Object[] { MessageHelper.getMessage(result) }));
			}

		} catch (DraritorException e1) {

			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The exception's code is turned into a message with two arguments, the literal
			// "Customer" and the customer's name, read again from arg. That message is then nested
			// inside the edit-failure label text.
			errCommonError.setValue(CommonFns
					.getLabel(
							"msg.leadcustomer.personal.edit.failnotify",
							new Object[] { MessageHelper
									.getMessage(
											e1.getCode(),
											new Object[] {
													"Customer",
													((LeadCustomer) arg
															.get("customer"))
															.getCustomerName() }) }));
		}
	}

	/**
	 * Submits the customer from arg as an UPDATE_LEAD_CUSTOMER transaction. The same object is
	 * passed in both customer positions, and null in the last one. Any DraritorException from the
	 * engine goes straight to the caller.
	 */
	public ReturnCode doEdit() throws DraritorException {

		LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper
				.getApplicationContext().getBean(
						"LeadCustomerEngine");

		LeadCustomer customer = (LeadCustomer) arg.get("customer");

		return customerEngine.submitLeadCustomer(
				TransactionType.UPDATE_LEAD_CUSTOMER, customer, customer, null);
	}

	/**
	 * Returns the display value of a lookup detail, or an empty string when the detail is missing
	 * or loading fails. On failure it logs, opens the generic notify page with a system-error
	 * title, and still returns "". Because of that, the caller keeps filling labels and rendering
	 * rows after the navigation.
	 */
	private String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext().getBean("lookupEngine");
		// Starts as an empty string so a label or grid cell gets blank text rather than null when
		// nothing is found.
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine
					.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null)
				lookupValue = lookupDetail.getLookupValue();
		} catch (DraritorException e) {
			logger.error(e);

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));

			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"),
					args,
					this.winCommonLeadCustomerPersonalTabConfirm);

		}
		return lookupValue;
	}

	/**
	 * Joins each interest's lookup value, or its free-text other value when it has no interest
	 * type, with ", " between entries. For example, a typed interest whose lookup value is
	 * "Stocks" followed by an untyped one with other value "Gold" gives "Stocks, Gold". Because i
	 * starts at 1, the separator is skipped after the last entry, and an empty list yields "". The
	 * interest list itself must be non-null.
	 */
	private String getInterest(LeadCustomer customer) {
		StringBuffer sb = new StringBuffer();
		int i = 1;
		int size = customer.getCustomerInterests().size();
		for (CustomerInterest interest : customer.getCustomerInterests()) {
			if (interest.getInterestType() != null) {
				sb.append(getLookupValue(interest.getInterestType()));
			} else {
				sb.append(interest.getOtherValue());
			}
			if (i < size)
				sb.append(", ");
			i++;
		}
		return sb.toString();
	}

	/**
	 * Resolves a country code to its short name and returns null when it is not found. It has no
	 * null guard of its own, so the callers check the code first. On engine failure it opens the
	 * notify page and returns null.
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
			args.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));

			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"),
					args,
					this.winCommonLeadCustomerPersonalTabConfirm);
		}
		if (country != null) {
			return country.getShortName();
		} else
			return null;
	}

	/**
	 * Returns null for a null code before calling the engine; otherwise returns the state name, or
	 * null when the state is not found or the lookup fails.
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		if (provinceCode == null)
			return null;
		State state = null;
		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));

			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"),
					args,
					this.winCommonLeadCustomerPersonalTabConfirm);
		}
		if (state != null) {
			return state.getStateName();
		} else
			return null;
	}

	/**
	 * Works like getProvinceByCode but for cities: null in, null out, and the city name when
	 * found.
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		if (cityCode == null)
			return null;
		City city = null;
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));

			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"),
					args,
					this.winCommonLeadCustomerPersonalTabConfirm);
		}
		if (city != null) {
			return city.getCityName();
		} else
			return null;
	}

	/**
	 * Passes the id to the engine as given, including null. The result is null when the engine
	 * finds nothing or throws, and after a throw the notify page is also opened.
	 */
	private Branch getBranchById(UUID branchId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		Branch branch = null;
		try {
			branch = referenceLookupEngine.getBranchById(branchId);
		} catch (DraritorException e) {
			logger.error(e);

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));

			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"),
					args,
					this.winCommonLeadCustomerPersonalTabConfirm);
		}
		return branch;
	}

	/**
	 * Resolves the relationship-officer record for the RO code and name labels. Its failure
	 * handling matches getBranchById.
	 */
	private Sales getSalesById(UUID salesId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		Sales sales = null;
		try {
			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e) {
			logger.error(e);

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));

			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"),
					args,
					this.winCommonLeadCustomerPersonalTabConfirm);
		}
		return sales;
	}

	/**
	 * Each beneficiary row gets three cells in this order: name, beneficiary type text and birth
	 * date. The grid columns in the page must follow the same order. A missing birth date still
	 * adds an empty label so the cell count per row stays fixed.
	 */
	protected SerializableRowRenderer createBeneficiaryGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 293847821474794687L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerBeneficiary) data);
			}

			private void renderDataRow(Row row,
					CustomerBeneficiary customerBeneficiary) {
				// A new formatter is made per row, so no SimpleDateFormat, which is not
				// thread-safe, is shared between renders.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
						.getDateFormat());
				new Label(customerBeneficiary.getBeneficiaryName())
						.setParent(row);
				// Costs one lookup-engine call per rendered row. A failed lookup inside rendering
				// also opens the notify page.
				new Label(
						getLookupValue(customerBeneficiary.getBeneficiaryType()))
						.setParent(row);
				if (customerBeneficiary.getBirthDate() != null)
					new Label(sdf.format(customerBeneficiary.getBirthDate()))
							.setParent(row);
				else
					new Label("").setParent(row);

			}
		};
	}

	/**
	 * Each identification row gets four cells: id number, owner name, id type text and issue date.
	 * The date cell is blank when the issue date is absent.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1185882413748199167L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
						.getDateFormat());
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType()))
						.setParent(row);
				if (customerId.getIssuedDate() != null)
					new Label(sdf.format(customerId.getIssuedDate()))
							.setParent(row);
				else
					new Label("").setParent(row);

			}
		};
	}

	/**
	 * Each document row gets four cells: document number, name, type text and issue date, which
	 * must match the grid's column order.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5604377116978750577L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
						.getDateFormat());
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType()))
						.setParent(row);
				// With no issue date an empty label is still appended, so the column count per row
				// does not change.
				if (customerDocument.getIssuedDate() != null)
					new Label(sdf.format(customerDocument.getIssuedDate()))
							.setParent(row);
				else
					new Label().setParent(row);

			}
		};
	}
}
