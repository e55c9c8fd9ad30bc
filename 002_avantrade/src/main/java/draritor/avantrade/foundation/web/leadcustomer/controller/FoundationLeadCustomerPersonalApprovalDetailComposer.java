/*
 * Shows a read-only detail page for a personal lead customer that is awaiting approval, and
 * carries out the approver's decision to approve or reject. After composition, the customer passed
 * in the "leadCustomer" argument is copied field by field into labels for general, address and
 * contact sections. It is also bound to three grids for beneficiaries, identifications and
 * documents. Lookup and reference codes are resolved to display names through engines taken from
 * the application context, and a system parameter then decides which branch, relationship-officer,
 * hold-mail and selling-agent rows stay visible. The approve and reject buttons open a
 * confirmation dialog; once confirmed, confirmDialogDoYes passes the pending "AVMData" record to
 * the lead customer engine and moves to a notification page carrying the outcome.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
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
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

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
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer for the approval detail window. The window's parent must be an
 * AbstractMainWindowApproval, which supplies the summary window used by Back and the zul that the
 * notification page returns to.
 */
public class FoundationLeadCustomerPersonalApprovalDetailComposer
		extends CommonComposer {

	private static final long serialVersionUID = -7935181354981901213L;
	private static final Logger log = LogManager
			.getLogger(FoundationLeadCustomerPersonalApprovalDetailComposer.class);

	/**
	 * Set in doAfterCompose from the window's parent and used by Back and by confirmDialogDoYes,
	 * so both depend on doAfterCompose having run first.
	 */
	private AbstractMainWindowApproval parent;

	private Window winCommonLeadCustomerPersonalTabApprovalDetail;
	/**
	 * Key of the argument holding the pending approval record; confirmDialogDoYes calls no engine
	 * and opens no page when this argument is absent.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Passed as a message parameter so that success and error notifications name the module.
	 */
	private static final String MODULE_NAME = "Lead Customer";

	/**
	 * Read only on the reject path: doValidate requires it to be non-empty before the reject
	 * confirmation opens, and its text is handed to the engine as the rejection note.
	 */
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;

	/**
	 * Fields named with a $ pair an include's id with a component id inside that include,
	 * following the ZK wiring naming. The incPGIView labels hold general information, incPAView
	 * the addresses and incPCView the contact and employment details.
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
	 * Three blocks of eight labels, one block per address type, as routed in initAddress: Ladr
	 * takes the legal address, Hadr the home address and Madr the mailing address.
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

	private Grid incPBView$grdCustomerBeneficiary;
	/**
	 * Replaced in initBeneficiary by a new model wrapping the customer's list; it stays an empty
	 * model when the customer has no beneficiary list.
	 */
	private ListModelList beneficiaryModelList = new ListModelList();

	private Grid incPIView$grdIdentificationInformation;
	/**
	 * Replaced in initIdentification by a model over the customer's id list; it stays empty when
	 * that list is null.
	 */
	private ListModelList identificationModelList = new ListModelList();

	private Grid incPDView$grdDocumentsInformation;
	/**
	 * Replaced in initDocumentCompleteness by a model over the customer's document list; it stays
	 * empty when that list is null.
	 */
	private ListModelList documentModelList = new ListModelList();

	/**
	 * Key and the two values stored in the confirmation map, so that confirmDialogDoYes can tell
	 * which button opened the dialog.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	/**
	 * Parsed application type; it stays 0 unless applyConditionalAttribute runs and the system
	 * parameter parses.
	 */
	private short appType; 
	/**
	 * Rows toggled by applyConditionalAttribute; when that method does not run, or the type
	 * matches neither known code, their visibility comes from the page.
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
		// Runs first so that the wired fields and arg are available before they are read below.
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winCommonLeadCustomerPersonalTabApprovalDetail
				.getParent();
		// With no customer argument, the labels and grids keep their initial state and the
		// row-visibility rule is not applied. parent is still set, so Back keeps working.
		LeadCustomer customer = (LeadCustomer) arg.get("leadCustomer");
		if (customer != null) {
			initGeneralInfo(customer);
			initAddress(customer);
			initContact(customer);
			initBeneficiary(customer);
			initIdentification(customer);
			initDocumentCompleteness(customer);
			// Runs after the labels are filled and changes only which rows are visible.
			applyConditionalAttribute();
		}
	}
	
	/**
	 * Reads the APPLICATION_TYPE system parameter and shows the rows that fit it. For a
	 * selling-agent installation, the selling-agent rows are hidden and the branch, RO and
	 * hold-mail rows are shown; a custodian installation gets the reverse. Any other code leaves
	 * every row as the page defined it.
	 */
	private void applyConditionalAttribute(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		try{
			// A value that does not parse as a short raises NumberFormatException. It is logged,
			// and appType and all rows are left unchanged.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				incPGIView$rowSellingAgentCode.setVisible(false);
				incPGIView$rowSellingAgentName.setVisible(false);
				incPGIView$rowBranchCode.setVisible(true);
				incPGIView$rowBranchName.setVisible(true);
				incPGIView$rowROCode.setVisible(true);
				incPGIView$rowROName.setVisible(true);
				incPGIView$rowHoldMail.setVisible(true);
			}else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				incPGIView$rowSellingAgentCode.setVisible(true);
				incPGIView$rowSellingAgentName.setVisible(true);
				incPGIView$rowBranchCode.setVisible(false);
				incPGIView$rowBranchName.setVisible(false);
				incPGIView$rowROCode.setVisible(false);
				incPGIView$rowROName.setVisible(false);
				incPGIView$rowHoldMail.setVisible(false);
			}
			
		}catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		
	}

	/**
	 * Fills the general-information labels. Most optional values are set only when present, so a
	 * missing value leaves the label as the page created it. Lookup ids become their lookup text
	 * through getLookupValue, and dates use the application date pattern from FormatterUtil.
	 */
	private void initGeneralInfo(LeadCustomer customer) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		if (customer.getProspectNo() != null) {
			incPGIView$lblCif.setValue(customer.getProspectNo().toString());
		}

		if (customer.getSalutation() != null) {
			incPGIView$lblSalutation.setValue(getLookupValue(customer
					.getSalutation()));
		}
		// First name, gender, place of birth and date of birth are written without a presence
		// check, so the code expects each lead customer to carry them.
		incPGIView$lblFirstName.setValue(customer.getFirstName());

		if (customer.getMiddleName() != null) {
			incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		}

		if (customer.getLastName() != null) {
			incPGIView$lblLastName.setValue(customer.getLastName());
		}

		incPGIView$lblGender.setValue(Gender.getGender(customer.getGender())
				.getValue());
		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());

		// The spouse birth date and the employment date are formatted with the same FormatterUtil
		// pattern.
		incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));

		if (customer.getMaritalStatus() != null) {
			incPGIView$lblMaritalStatus.setValue(getLookupValue(customer
					.getMaritalStatus()));
		}

		if (customer.getSpouseName() != null) {
			incPGIView$lblSpouseName.setValue(customer.getSpouseName());
		}

		if (customer.getSpouseDateOfBirth() != null) {
			incPGIView$lblSpouseDateBirth.setValue(sdf.format(customer.getSpouseDateOfBirth()));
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
			incPGIView$lblDescription.setValue(customer
					.getDescription());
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

		// When getBranchById or getSalesById returns null, both the code and name labels stay
		// untouched. When the engine throws, those helpers also open the error notification page.
		Branch branch = getBranchById(customer.getBranchId());
		if (branch != null) {
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
		}

		// Selling agent code and name are stored on the customer itself and shown as they are,
		// with no lookup.
		incPGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incPGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());
		
		Sales sales = getSalesById(customer.getSalesId());
		if(sales != null){
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
		}

		if (customer.getHoldMail() != null) {
			incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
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

		// The customer's interests are joined into one comma-separated line by getInterest.
		incPGIView$lblInterest.setValue(getInterest(customer));

		incPGIView$lblBECNumber.setValue(customer.getCardNo());
	}

	/**
	 * Walks every address and routes it by type into the legal, home or mailing labels; addresses
	 * of any other type are ignored. The three checks are separate ifs. A later address of the
	 * same type overwrites only the fields it has non-null, so with two home addresses the second
	 * one's values win except where it holds nulls. Country, province and city codes are shown as
	 * names from the reference engine.
	 */
	private void initAddress(LeadCustomer customer) {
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
					// getCountryByCode has no null check of its own, so this guard keeps a null
					// code from reaching the engine.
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
					incPAView$lblHadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}
				if (customerAddress.getProvince() != null) {
					incPAView$lblHadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}
				if (customerAddress.getCity() != null) {
					incPAView$lblHadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}
				if (customerAddress.getPostalCode() != null) {
					incPAView$lblHadrPostalCode.setValue(customerAddress
							.getPostalCode());
				}
			}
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
					incPAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}
				
				if (customerAddress.getProvince() != null) {
					incPAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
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
	 * Fills the contact labels from entries of the customer-contact type only; as with addresses,
	 * a later matching entry overwrites earlier values. The employment details after the loop come
	 * from the customer itself, not from the contacts.
	 */
	private void initContact(LeadCustomer customer) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		Iterator<CustomerContact> iterator = customerContacts.iterator();

		while (iterator.hasNext()) {
			CustomerContact customerContact = iterator.next();
			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact
					.getContactType()) {
				// Resident and mobile numbers are set without a presence check, unlike the other
				// contact fields.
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

		// The stored status is narrowed to a short and mapped to an EmploymentStatus. That
		// status's value is then used as a key into the foundation resources to get the displayed
		// text.
		if (customer.getEmployementStatus() != null) {
			incPCView$lblEmployStatus
					.setValue(ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer
							.getEmployementStatus().shortValue()).getValue()));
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
	 * Binds the beneficiary list to its grid, with each row drawn by the renderer from
	 * createBeneficiaryGridRowRenderer. A null list leaves the grid without a new model or
	 * renderer.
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
	 * Binds the customer's identification list to its grid with the identification renderer; a
	 * null list leaves the grid unbound.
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
	 * Binds the customer's document list to its grid with the document renderer; a null list
	 * leaves the grid unbound.
	 */
	private void initDocumentCompleteness(LeadCustomer customer) {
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
	 * Hands the parent's summary window and this window to backTo, leaving the detail view without
	 * any approval action.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(),
				winCommonLeadCustomerPersonalTabApprovalDetail);
	}

	/**
	 * Runs after the user confirms the dialog. The Action entry placed by onClick$btnApprove or
	 * onClick$btnReject selects approve or reject. Each branch builds a map with the zul to return
	 * to and a title, calls the engine with the pending record, adds one Notification message and
	 * opens the notification page. Without the AVMData argument, no engine call is made and no
	 * page opens.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		Map<String, Object> args2;
		// An action that matches neither known value falls through both branches and does nothing.
		if (action.equals(Approve)) {
			args2 = new HashMap<String, Object>();
			// The notification page gets the parent's create zul under "zul" together with a
			// title; the message itself is added after the engine call.
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.leadcustomer.personal.approvenotifytitle"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				LeadCustomerEngine leadCustomerEngine = (LeadCustomerEngine) ContextHelper
						.getApplicationContext().getBean("LeadCustomerEngine");
				// The customer is rebuilt from the serialized AVM data, not taken from the
				// "leadCustomer" argument, so the first name in the message is the one in the
				// pending data. Deserialization runs outside the try, so only engine failures
				// reach the DraritorException handler.
				LeadCustomer customer = (LeadCustomer) Serialization.deserializedObject(avmData.getSerializedData());
				try {
					ReturnCode returnCode = leadCustomerEngine
							.authorizeLeadCustomer(avmData);
					// On success, the message takes the transaction type's command description,
					// the module name and the customer's first name. On an error return code, it
					// takes the module name and the first name, formatted by the message for that
					// code.
					if (!returnCode.isError()) {
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
                                new Object[] { TransactionType
                                        .getCommandDescription(avmData.getTrxType()), MODULE_NAME,
                                        customer.getFirstName()}));
					} else {
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(),
                                new Object[] { MODULE_NAME, customer.getFirstName()}));
					}
				} catch (DraritorException e1) {
					// An engine exception gives the message for its code with no parameters, so no
					// customer name appears.
					args2.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
				}
				// Navigation happens in every outcome, whether success, error code or exception.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winCommonLeadCustomerPersonalTabApprovalDetail);
			}
		} else if (action.equals(Reject)) {
			args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.leadcustomer.personal.rejectnotifytitle"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				LeadCustomerEngine leadCustomerEngine = (LeadCustomerEngine) ContextHelper
						.getApplicationContext().getBean("LeadCustomerEngine");
				// As in the approve branch, the customer is rebuilt from the serialized pending
				// data; here it is also handed to the engine along with the rejection note.
				LeadCustomer customer = (LeadCustomer) Serialization.deserializedObject(avmData.getSerializedData());
				try {
					ReturnCode returnCode = leadCustomerEngine
							.rejectLeadCustomer(avmData, txtRejectionNote.getValue(),customer);
					if (!returnCode.isError()) {
						args2.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
                                new Object[] { TransactionType.getCommandDescription(
                                        avmData.getTrxType()), MODULE_NAME, customer.getFirstName()}));
					} else {
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(),
                                new Object[] { MODULE_NAME, customer.getFirstName()}));
					}
				} catch (DraritorException e1) {
					args2.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
				}
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winCommonLeadCustomerPersonalTabApprovalDetail);
			}
		}
	}

	/**
	 * Approval needs no input, so the confirmation opens at once with Action set to Approve.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}

	/**
	 * Returns false when the rejection note is empty. ComponentValidation receives the error label
	 * alongside the textbox, and only the reject path calls this method.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty))
			flag = false;
		return flag;
	}

	/**
	 * The reject confirmation opens only when a rejection note has been entered.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	/**
	 * Resolves a lookup detail id to its display text. It returns an empty string when the detail
	 * is not found or the engine throws; the exception is only logged, so the caller shows a blank
	 * value instead of an error page. The label fills and all three grid renderers use it.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error(e);
		}
		log.debug("lookupValue : " + lookupValue);
		return lookupValue;
	}
	
	/**
	 * Joins the customer's interests into one string with ", " between items. Each item is the
	 * lookup text of its interest type or, when the type is null, its free-text other value. For
	 * example, with three interests, i takes 1, 2 and 3 against size 3, so separators follow only
	 * the first two, giving "A, B, C". An empty list gives an empty string.
	 */
	private String getInterest(LeadCustomer customer) {
		StringBuffer sb = new StringBuffer();
		int i = 1;
		// size is read once so that the last item can be recognised and gets no trailing
		// separator.
		int size = customer.getCustomerInterests().size();
		for(CustomerInterest interest : customer.getCustomerInterests()){
			if(interest.getInterestType() != null){
				sb.append(getLookupValue(interest.getInterestType()));
			}else{
				sb.append(interest.getOtherValue());
			}
			if(i < size) sb.append(", ");
			i++;
		}
		return sb.toString();
	}
	
	/**
	 * Returns the country's short name, or null when the engine finds none. An engine exception
	 * opens the notification page with a system-error title and the message for its code, and the
	 * method still returns null.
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
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonLeadCustomerPersonalTabApprovalDetail);
		}
		if (country != null) {
			return country.getShortName();
		}
		return null;
	}
	
	/**
	 * Same pattern as getCountryByCode, but it returns the state name and answers null for a null
	 * code before any engine call.
	 */
	private String getProvinceByCode(String provinceCode){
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
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonLeadCustomerPersonalTabApprovalDetail);
		}
		if(state != null){
			return state.getStateName();
		}
		return null;
	}
	
	/**
	 * Same pattern again for cities: a null code returns null at once, and an engine exception
	 * opens the system-error notification and returns null.
	 */
	private String getCityByCode(String cityCode){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		if(cityCode == null){
			return null;
		}
		City city = null;
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonLeadCustomerPersonalTabApprovalDetail);
		}
		if(city != null){
			return city.getCityName();
		}
		return null;
	}
	
	/**
	 * Loads a branch by id. On an engine exception it logs, opens the system-error notification
	 * and returns null, which initGeneralInfo treats as no branch.
	 */
	private Branch getBranchById(UUID branchId) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");
        Branch branch = null;
        try {
			branch = referenceLookupEngine.getBranchById(branchId);
		} catch (DraritorException e) {
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
	        args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	        args.put("Notification", MessageHelper.getMessage(e.getCode(),new Object[]{}));
	        navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
	                args, winCommonLeadCustomerPersonalTabApprovalDetail);
		}
         return branch;
    }
	
	/**
	 * Loads a sales record by id with the same failure handling as getBranchById; a null result
	 * leaves the RO labels untouched.
	 */
	private Sales getSalesById(UUID salesId) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");
        Sales sales = null;
        try {
			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e) {
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
	        args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	        args.put("Notification", MessageHelper.getMessage(e.getCode(),new Object[]{}));
	        navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
	                args, winCommonLeadCustomerPersonalTabApprovalDetail);
		}
         return sales;
    }

	/**
	 * Each beneficiary row gets three labels in column order: name, beneficiary type text from the
	 * lookup, and birth date. A missing birth date still adds an empty label so that the columns
	 * stay aligned.
	 */
	protected SerializableRowRenderer createBeneficiaryGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6296718341282488790L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerBeneficiary) data);
			}

			private void renderDataRow(Row row,
					CustomerBeneficiary customerBeneficiary) {
				// The formatter is built per row, so no SimpleDateFormat instance is shared
				// between render calls.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(customerBeneficiary.getBeneficiaryName())
						.setParent(row);

				new Label(getLookupValue(customerBeneficiary
						.getBeneficiaryType())).setParent(row);

				if(customerBeneficiary.getBirthDate() != null){
				    new Label(sdf.format(customerBeneficiary.getBirthDate()))
				          .setParent(row); 
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}

	/**
	 * Each identification row gets four labels in column order: id number, owner name, id type
	 * text and issued date. A missing issued date still adds an empty label to keep the column
	 * count.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8457239580856018834L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(customerId.getIdNumber()).setParent(row);

				new Label(customerId.getIdOwnerName()).setParent(row);

				new Label(getLookupValue(customerId.getIdType())).setParent(row);

				if(customerId.getIssuedDate() != null){
				      new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}

	/**
	 * Each document row gets document number, name, document type text and issued date. The empty
	 * Label used for a missing date gives the same blank cell as the empty-string labels in the
	 * other renderers.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1269768742038883935L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row,
					CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(customerDocument.getDocumentNo()).setParent(row);

				new Label(customerDocument.getDocumentName()).setParent(row);

				new Label(getLookupValue(customerDocument.getDocumentType()))
						.setParent(row);

				if(customerDocument.getIssuedDate() != null){
					new Label(sdf.format(customerDocument.getIssuedDate()))
					.setParent(row);
				} else {
					new Label().setParent(row);
				}
			}
		};
	}

}
