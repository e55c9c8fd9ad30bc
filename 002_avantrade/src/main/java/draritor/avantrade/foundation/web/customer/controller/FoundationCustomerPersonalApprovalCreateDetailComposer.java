/*
 * Shows a pending personal-customer creation in a read-only detail window and lets the approver
 * approve or reject it. After ZK composes the window, doAfterCompose takes the Customer passed in
 * arg and fills the general-info, address, contact, identification and document views through the
 * init methods. Those methods turn ids and codes into display text using lookup and reference
 * engines fetched from the application context, and rows are then shown or hidden by the
 * configured application type. The Approve and Reject buttons open a confirmation dialog carrying
 * an Action entry; confirmDialogDoYes reads that entry, calls the customer engine with the
 * approval data passed under AVMData, and navigates to a notification page.
 */
package draritor.avantrade.foundation.web.customer.controller;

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
import org.zkoss.util.media.AMedia;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Field names of the form include$component follow ZK's forward-composer naming, so
 * super.doAfterCompose binds each field to the component with that id inside the named included
 * view; renaming a field without changing the zul leaves it null.
 */
public class FoundationCustomerPersonalApprovalCreateDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -3018458989635604444L;

	/**
	 * Shared by all instances; lookup failures in the helper methods are logged here instead of
	 * being shown, so a missing label value usually shows up only in this log.
	 */
	private static final Logger log = LogManager.getLogger(FoundationCustomerPersonalApprovalCreateDetailComposer.class);
	/**
	 * Set once in doAfterCompose from the window's parent; supplies the summary window for Back
	 * and the create zul passed to the notification page.
	 */
	private AbstractMainWindowApproval parent;
	private Window winPersonalApprovalCreateDetail;

	/**
	 * Key in arg under which the pending AVMApplicationData arrives; confirmDialogDoYes does
	 * nothing when it is absent.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Inserted into approve and reject notification messages as the module parameter.
	 */
	private static final String MODULE_NAME = "Customer";

	/**
	 * Read twice: once by doValidate before the confirm dialog, and again in confirmDialogDoYes
	 * when the rejection is sent, so the text at confirm time is what gets stored.
	 */
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;

	// General Information
	private Label incPGIView$lblCif, incPGIView$lblCifBank, incPGIView$lblSid, incPGIView$lblSalutation;
	private Label incPGIView$lblFirstName, incPGIView$lblMiddleName, incPGIView$lblLastName, incPGIView$lblGender;
	private Label incPGIView$lblPlaceOfBirth, incPGIView$lblDateOfBirth, incPGIView$lblMaritalStatus;
	private Label incPGIView$lblSpouseName, incPGIView$lblSpouseDateBirth, incPGIView$lblEducationalBackground;
	private Label incPGIView$lblReligion, incPGIView$lblDescription, incPGIView$lblMotherName, incPGIView$lblCitizenship;
	private Label incPGIView$lblCountryOfNationality, incPGIView$lblSaCode, incPGIView$lblAssetOwner, incPGIView$lblStatementType;

	private Label incPGIView$lblCustomerSegment;
	private Label incPGIView$lblBranchCode, incPGIView$lblBranchName, incPGIView$lblSellingAgentCode, incPGIView$lblSellingAgentName;
	private Label incPGIView$lblRoCode, incPGIView$lblRoName, incPGIView$lblHoldMail, incPGIView$lblNpwp, incPGIView$lblRiskProfile, incPGIView$lblRiskProfileCustomer;
	private Label incPGIView$lblInvPurpose, incPGIView$lblSourceOfIncome, incPGIView$lblTotalIncomeAnnum;
	private Label incPGIView$lblInterest, incPGIView$lblBECNumber, incPGIView$lblCoolingOffRight;
	private Label incPGIView$lblIsEmployee, incPGIView$lblEmployeeId;

	private Label incPGIView$lblCountry, incPGIView$lblCountryView, incPGIView$lblTIN;

	// Personal Address
	private Label incPAView$lblLadrLine1, incPAView$lblLadrLine2, incPAView$lblLadrLine3, incPAView$lblLadrLine4;
	private Label incPAView$lblLadrCountry, incPAView$lblLadrProvince, incPAView$lblLadrCity, incPAView$lblLadrPostalCode;
	private Label incPAView$lblHadrLine1, incPAView$lblHadrLine2, incPAView$lblHadrLine3, incPAView$lblHadrLine4;
	private Label incPAView$lblHadrCountry, incPAView$lblHadrProvince, incPAView$lblHadrCity, incPAView$lblHadrPostalCode;
	private Label incPAView$lblMadrLine1, incPAView$lblMadrLine2, incPAView$lblMadrLine3, incPAView$lblMadrLine4;
	private Label incPAView$lblMadrCountry, incPAView$lblMadrProvince, incPAView$lblMadrCity, incPAView$lblMadrPostalCode;

	// Personal Contact
	private Label incPCView$lblResidentContactNo, incPCView$lblPreferContact;
	private Label incPCView$lblMobileContactNo, incPCView$lblContactTime;
	private Label incPCView$lblOfficeContactNo, incPCView$lblContactLanguage;
	private Label incPCView$lblFaxNo, incPCView$lblPreferMedia;
	private Label incPCView$lblEmail, incPCView$lblPreferEvent;
	private Label incPCView$lblOrgName, incPCView$lblJobTitle, incPCView$lblProfession, incPCView$lblEmployStatus, incPCView$lblEmploymentDate, incPCView$lblIndustry;

	// Identification
	private Grid incPIView$grdIdentificationInformation;
	/**
	 * Starts empty and is replaced by initIdentification only when the customer has a non-null id
	 * list; otherwise the grid keeps whatever model the zul gave it.
	 */
	private ListModelList identificationModelList = new ListModelList();

	// Document Completeness
	private Grid incPDView$grdDocumentsInformation;
	private ListModelList documentModelList = new ListModelList();

	/**
	 * Key and two values of the map handed to showConfirmDialog; confirmDialogDoYes compares the
	 * Action entry against Approve and Reject, so any other value makes the confirmation a no-op.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	/**
	 * Parsed from the APPLICATION_TYPE system parameter in applyConditionalAttribute; stays 0 if
	 * that parameter cannot be read or parsed.
	 */
	private short appType;

	/**
	 * Rows whose visibility depends on the application type; see applyConditionalAttribute.
	 */
	private Row incPGIView$rowSellingAgentCode, incPGIView$rowSellingAgentName, incPGIView$rowBranchCode, incPGIView$rowBranchName,
			incPGIView$rowROCode, incPGIView$rowROName, incPGIView$rowHoldMail;

	/**
	 * Binds components first via super, then fills every view from the customer in arg; with no
	 * customer nothing is filled and row visibility is left as the zul defines it, since
	 * applyConditionalAttribute also runs only inside the null check.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast requires the window to be placed inside an AbstractMainWindowApproval; any
		// other parent throws ClassCastException before any field is filled.
		parent = (AbstractMainWindowApproval) winPersonalApprovalCreateDetail.getParent();

		Customer customer = (Customer) arg.get("customer");

		if (customer != null) {
			initGeneralInfo(customer);
			initAddress(customer);
			initContact(customer);
			initIdentification(customer);
			initDocumentCompleteness(customer);

			// Runs last so that visibility is applied after all labels are set; the order among
			// the init calls does not matter because each writes its own labels.
			applyConditionalAttribute();
		}

	}

	/**
	 * Selling-agent mode shows branch, RO and hold-mail rows and hides the selling-agent rows;
	 * custodian mode is the exact reverse. Any other code leaves all seven rows as the zul set
	 * them.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		try {
			// A non-numeric parameter value throws NumberFormatException, which is caught below
			// and only logged, so the page still opens with default row visibility.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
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
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Most optional fields are guarded by a null check so their labels keep the zul default; CIF
	 * bank, first name, employee id, birth place, selling-agent code and name are set directly,
	 * and birth date is formatted without a check, so it must be non-null here.
	 */
	private void initGeneralInfo(Customer customer) {

		// A new formatter per call with the application's configured pattern; SimpleDateFormat is
		// not thread-safe, so it is kept local rather than shared.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		if (customer.getCif() != null) {
			incPGIView$lblCif.setValue(customer.getCif().toString());
		}
		incPGIView$lblCifBank.setValue(customer.getCifBank());
		if (customer.getSid() != null) {
			incPGIView$lblSid.setValue(customer.getSid());
		}

		if (customer.getSalutation() != null) {
			incPGIView$lblSalutation.setValue(getLookupValue(customer.getSalutation()));
		}
		incPGIView$lblFirstName.setValue(customer.getFirstName());
		if (customer.getMiddleName() != null) {
			incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		}
		if (customer.getLastName() != null) {
			incPGIView$lblLastName.setValue(customer.getLastName());
		}

		// Both employee status and gender are mapped through their enum lookups and shown by the
		// enum's display value, without a null check on the customer field.
		incPGIView$lblIsEmployee.setValue(DanamonEmployeeStatus.getDanamonEmployeeStatus(customer.getIsEmployee()).getValue());
		incPGIView$lblEmployeeId.setValue((customer.getEmployeeId()));

		incPGIView$lblGender.setValue(Gender.getGender(customer.getGender()).getValue());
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

		if (customer.getCitizenship() != null) {
			incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(customer.getCitizenship()).getValue());
		}

		if (customer.getTin() != null) {
			incPGIView$lblTIN.setValue(customer.getTin());
		}

		if (customer.getSegment() != null) {
			incPGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		}

		// getBranchById returns null both when the branch is unknown and after a lookup failure;
		// in either case the branch code and name labels stay unset.
		Branch branch = getBranchById(customer.getBranchId());
		if (branch != null) {
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
		}

		incPGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incPGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());

		// Same pattern as the branch: RO code and name are filled only when the sales record
		// resolves.
		Sales sales = getSalesById(customer.getSalesId());
		if (sales != null) {
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
		}

		if (customer.getHoldMail() != null) {
			incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		}

		if (customer.getTaxIdNo() != null) {
			incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
		}

		// lblRiskProfile is filled from getRiskProfileIdCustomer and lblRiskProfileCustomer from
		// getRiskProfileId; each gets the score name, or an empty string if the score is not found
		// or the lookup fails.
		if (customer.getRiskProfileIdCustomer() != null) {
			incPGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileIdCustomer()));
		}
		if (customer.getRiskProfileId() != null) {
			incPGIView$lblRiskProfileCustomer.setValue(getScoreDescription(customer.getRiskProfileId()));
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

		// getInterest joins all interests into one comma-separated string; it is called without a
		// guard, so the interests list must be non-null.
		incPGIView$lblInterest.setValue(getInterest(customer));
		incPGIView$lblBECNumber.setValue(customer.getCardNo());

		if (customer.getCoolingPeriodFlag() != null) {
			incPGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag())
					.getValue());
		}

		// The nationality label is set only when the customer has both a country code and a short
		// name; the code itself is never shown.
		if (customer.getCountryCode() != null) {
			if (customer.getShortName() != null) {
				incPGIView$lblCountryOfNationality.setValue(customer.getShortName());
			}
		}

		if (customer.getSaCode() != null) {
			incPGIView$lblSaCode.setValue(getLookupValue(customer.getSaCode()));
		}

		if (customer.getAssetOwner() != null) {
			incPGIView$lblAssetOwner.setValue(getLookupValueAssetOwner(customer.getAssetOwner()));
		}

		if (customer.getStatementType() != null) {
			incPGIView$lblStatementType.setValue(getLookupValueStatementType(customer.getStatementType()));
		}

	}

	/**
	 * Maps the stored code to a label: 1 gives the hard-copy label, 2 the e-statement label, any
	 * other value an empty string. The argument is unboxed, so callers must pass a non-null value,
	 * as initGeneralInfo does.
	 */
	private String getLookupValueStatementType(Short statementType) {
		String value = "";
		if (statementType == 1) {
			value = CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy");
		} else if (statementType == 2) {
			value = CommonFns.getLabel("lbl.sinvest.statementtype.estatement");
		}
		return value;
	}

	/**
	 * Same mapping style as the statement type: 1 is the self-owned label, 2 the representing
	 * label, anything else an empty string; a null argument would fail on unboxing.
	 */
	private String getLookupValueAssetOwner(Short assetOwner) {
		String value = "";
		if (assetOwner == 1) {
			value = CommonFns.getLabel("lbl.sinvest.assetowner.myself");
		} else if (assetOwner == 2) {
			value = CommonFns.getLabel("lbl.sinvest.assetowner.representing");
		}
		return value;
	}

	/**
	 * Routes each address to one of three label sets by address type: legal, home or mailing.
	 * Types matching none of these are skipped. If two addresses share a type, the later one
	 * overwrites only the fields it has non-null.
	 */
	private void initAddress(Customer customer) {

		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();
		while (iterator.hasNext()) {
			CustomerAddress customerAddress = iterator.next();

			// getAddressType is unboxed with shortValue, so every address in the list must carry a
			// type; the list itself must also be non-null for the iterator.
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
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
					// Country, province and city are stored as codes and resolved to names here; a
					// failed resolution navigates to the error page from inside the helper, and
					// the label receives the null it returns.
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
			if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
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
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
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
	 * Only contacts of the CUSTOMER_CONTACT type fill the contact labels; resident and mobile
	 * numbers are set without a null check, while the other fields keep the zul default when null.
	 * Employment fields come from the customer itself.
	 */
	private void initContact(Customer customer) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		Iterator<CustomerContact> iterator = customerContacts.iterator();
		while (iterator.hasNext()) {
			CustomerContact customerContact = iterator.next();

			// As with addresses, every contact must have a non-null type because it is unboxed for
			// the comparison.
			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue()) {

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
			// The employment status number is mapped through EmploymentStatus.fromInt to an enum
			// whose value is used as a resource key, so the label shows the localized text rather
			// than the raw code.
			incPCView$lblEmployStatus.setValue(ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(
					customer.getEmployementStatus().shortValue()).getValue()));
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

	/**
	 * Binds the customer's id list to the grid as a new model; the renderer then builds one row of
	 * six cells per CustomerId.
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
	 * Same as initIdentification but for documents, giving rows of five cells: number, name, type,
	 * issued date and a download link.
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
	 * Wired by ZK's onClick$btnBack naming convention; hands control back to the parent's summary
	 * window, leaving this detail window without approving or rejecting.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winPersonalApprovalCreateDetail);
	}

	/**
	 * Called back by CommonComposer after the user confirms the dialog opened by
	 * onClick$btnApprove or onClick$btnReject, receiving the same map those handlers built.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The Action entry is always set by the two click handlers; a map without it would make
		// action null and fail on equals.
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.approvenotifytitle"));
			// Without approval data neither branch calls the engine nor navigates, so confirming
			// leaves the user on this window.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext()
						.getBean("customerEngine");
				// The pending customer is rebuilt from the serialized payload only to put its
				// first name into the notification text; the engine works from avmData itself.
				Customer customer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());
				try {
					ReturnCode returnCode = customerEngine.authorizeCustomer(avmData);
					if (!returnCode.isError()) {
						// On success the message gets three parameters: the command description of
						// the transaction type, the module name and the first name; on an error
						// code, the code selects the message and gets the module name and first
						// name.
						args2.put("Notification", CommonFns.getLabel(
								"msg.common.approvesuccess",
								new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
										customer.getFirstName() }));
					} else {
						args2.put("Notification",
								MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, customer.getFirstName() }));
					}

				} catch (DraritorException e1) {
					// An engine exception yields a message chosen by its code with no parameters,
					// and navigation still happens below, so every outcome ends on the
					// notification page.
					args2.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
				}
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winPersonalApprovalCreateDetail);
			}
		}
		else if (action.equals(Reject)) {
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.rejectnotifytitle"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext()
						.getBean("customerEngine");
				Customer customer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());
				try {
					// Unlike approval, rejection passes the rejection note and the deserialized
					// customer to the engine along with avmData; the message handling mirrors the
					// approve branch.
					ReturnCode returnCode = customerEngine.rejectCustomer(avmData, txtRejectionNote.getValue(), customer);
					if (!returnCode.isError()) {
						args3.put("Notification", CommonFns.getLabel(
								"msg.common.rejectsuccess",
								new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
										customer.getFirstName() }));
					} else {
						args3.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME,
								customer.getFirstName() }));
					}

				} catch (DraritorException e1) {
					args3.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
				}
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winPersonalApprovalCreateDetail);

			}

		}
	}

	/**
	 * Approval needs no input, so the confirmation dialog opens straight away with Action set to
	 * Approve.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}

	/**
	 * Returns false only when ComponentValidation.isEmptyTextbox reports the rejection note empty;
	 * errRejectionNoteEmpty is handed to that helper together with the box.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	/**
	 * Validation runs before the dialog, so a rejection can only be confirmed while a note is
	 * present.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	/**
	 * Getting Lookup value by Id
	 * 
	 * @param lookupDetailId
	 * @return lookup value
	 */
	public String getLookupValue(UUID lookupDetailId) {
		// Each call fetches the bean from the application context and does one engine lookup, so a
		// grid with n rows triggers n lookups for the type column alone.
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		LookupDetail lookupDetail;
		String lookupValue = "";
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			// A lookup failure is logged and treated like a missing record: the caller gets an
			// empty string, never null, so labels built from it are always set.
			log.error(e);
		}
		log.debug("lookupValue : " + lookupValue);
		return lookupValue;
	}

	/**
	 * find score rank description based on ID
	 * 
	 * @param scoreId
	 * @return description of score
	 */
	private String getScoreDescription(UUID scoreId) {
		// Catches any Exception, not only DraritorException, so every failure, including a runtime
		// one from the engine, gives an empty description.
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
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
	 * getting customer interest
	 * 
	 * @param customer
	 * @return string interest
	 */
	private String getInterest(Customer customer) {
		// Separators go between items only: for three interests where the second has no type and
		// other value "X", the result is "A, X, C". An empty list gives an empty string.
		StringBuffer sb = new StringBuffer();
		int i = 1;
		int size = customer.getCustomerInterests().size();
		for (CustomerInterest customerInterest : customer.getCustomerInterests()) {
			// Interests with a lookup type show the lookup text; free-text interests show their
			// other value instead.
			if (customerInterest.getInterestType() != null) {
				String value = getLookupValue(customerInterest.getInterestType());
				sb.append(value);
			} else {
				sb.append(customerInterest.getOtherValue());
			}

			if (i < size) {
				sb.append(", ");
			}
			i++;
		}
		return sb.toString();
	}

	/**
	 * get country name by Country code
	 * 
	 * @param countryCode
	 * @return country short name, or null if not found
	 */
	private String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalApprovalCreateDetail);
		}
		if (country != null) {
			return country.getShortName();
		}
		return null;
	}

	/**
	 * get province name by province code
	 * 
	 * @param provinceCode
	 * @return province name, or null if not found
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");

		// A null code returns null before any engine call; initAddress already guards this, so it
		// only matters for other callers.
		if (provinceCode == null)
			return null;

		State state = null;
		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalApprovalCreateDetail);

		}
		if (state != null) {
			return state.getStateName();
		}
		return null;
	}

	/**
	 * get city name by city code
	 * 
	 * @param cityCode
	 * @return city name, or null if not found
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");

		if (cityCode == null)
			return null;

		// Resolution and failure handling match getProvinceByCode: the city name on success,
		// otherwise null after any navigation to the error page.
		City city = null;
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalApprovalCreateDetail);

		}
		if (city != null) {
			return city.getCityName();
		}
		return null;
	}

	/**
	 * get Branch object based on branch ID
	 * 
	 * @param branchId
	 * @return Branch object
	 */
	private Branch getBranchById(UUID branchId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		Branch branch = null;
		try {
			branch = referenceLookupEngine.getBranchById(branchId);
		} catch (DraritorException e) {
			// Unlike the country, province and city helpers, the failure is also logged before the
			// error page is shown; the returned null makes initGeneralInfo skip the branch labels.
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalApprovalCreateDetail);
		}
		return branch;
	}

	/**
	 * get Sales object based on sales ID
	 * 
	 * @param salesId
	 * @return Sales object
	 */
	private Sales getSalesById(UUID salesId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		Sales sales = null;
		try {
			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e) {
			// Same handling as getBranchById; a null result leaves the RO labels unset.
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalApprovalCreateDetail);
		}
		return sales;
	}

	/**
	 * Returns a serializable renderer so the grid's renderer can be serialized with the desktop;
	 * each rendered CustomerId appends six cells in column order: id number, owner name, id type,
	 * issued date, expiry date and download link.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8457239580856018834L;

			// The model holds only CustomerId objects from initIdentification; anything else would
			// fail on this cast.
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);

				// Empty labels for missing dates keep the cell count per row fixed, so the
				// download link stays under its column.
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
				// The listener captures the CustomerId itself, so file and name are read when the
				// link is clicked rather than when the row is drawn.
				download.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							if (customerId.getUploadedFile() != null) {
								// A file with a null or empty name downloads nothing and shows no
								// message; only a missing file reaches the "No File Attached" box.
								if (customerId.getFileName() != null && !customerId.getFileName().equals("")) {
									// The extension is the text after the last dot: "scan.pdf"
									// gives index 4 and format "pdf"; a name without a dot gives
									// index -1, so substring(0) uses the whole name as the format.
									int indexFormat = customerId.getFileName().lastIndexOf(".");
									if (customerId.getFileName() != null) {
										AMedia aMedia = new AMedia(customerId.getFileName(), customerId.getFileName()
												.substring(indexFormat + 1), "application/file", customerId.getUploadedFile());
										// AMedia wraps the stored bytes with the generic
										// "application/file" content type, and Filedownload.save
										// sends them to the browser under the original file name.
										Filedownload.save(aMedia);
									}
								}
							} else {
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
	 * Serializable renderer for CustomerDocument rows, appending five cells: document number,
	 * name, type, issued date and download link.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1269768742038883935L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				// Bytes and name are captured when the row is rendered, so the click handler
				// downloads what the document held at that time.
				final byte[] uploadedFile = customerDocument.getUploadedFile();
				final String fileName = customerDocument.getFileName();

				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);

				if (customerDocument.getIssuedDate() != null) {
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				} else {
					// A blank label keeps the row at five cells when the issued date is missing.
					new Label().setParent(row);
				}

				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {

							// Unlike the identification link, an empty but non-null file name
							// still triggers a download here, with the format taken from the whole
							// name as the extension rule below gives.
							if (uploadedFile != null) {
								if (fileName != null) {
									// Same extension rule as identification: "contract.docx" gives
									// "docx", and a name without a dot uses the full name.
									int indexFormat = fileName.lastIndexOf(".");
									if (fileName != null) {
										AMedia aMedia = new AMedia(fileName, fileName.substring(indexFormat + 1),
												"application/file", uploadedFile);
										Filedownload.save(aMedia);
									}
								}
							} else {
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
