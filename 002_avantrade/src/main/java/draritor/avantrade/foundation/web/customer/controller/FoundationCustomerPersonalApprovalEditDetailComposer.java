/*
 * Fills an approval window that places a proposed customer change beside the customer as it is
 * stored, and lets the approver approve or reject the change. doAfterCompose deserializes the
 * proposed Customer from the AVMApplicationData that arg holds under the AVMData key and writes it
 * into the plain labels and grids. It then loads the stored customer by the same id and writes it
 * into the labels and grids whose names end in 2. Only after both fills does initVisibility hide
 * each stored-side label whose text equals its proposed counterpart, and initStyle colors the
 * stored-side labels red. The approve and reject buttons put an action into a map for the confirm
 * dialog; confirmDialogDoYes reads it back, calls the customer engine and opens the notification
 * page, while several reference lookups open an error page yet return null so the fill carries on.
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
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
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
import org.zkoss.zul.A;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationCustomerPersonalApprovalEditDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 6023646637236401632L;
	private static final Logger log = LogManager.getLogger(FoundationCustomerPersonalApprovalEditDetailComposer.class);
	/**
	 * Approval window that contains this one, taken from the window's parent in doAfterCompose. It
	 * supplies the summary window for the back button and the getCreateZul value passed as zul to
	 * every notification page.
	 */
	private AbstractMainWindowApproval parent;
	/**
	 * Root window of this view. It is the window given to every navigateTo call and to the back
	 * action, and its parent must be an AbstractMainWindowApproval.
	 */
	private Window winPersonalApprovalEditDetail;
	/**
	 * Key under which arg holds the AVMApplicationData. The data is read once when the view is
	 * built and again when a confirmed action runs.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Passed as a message parameter to the success and error texts of both approve and reject.
	 */
	private static final String MODULE_NAME = "Customer";
	/**
	 * Free-text note that must be non-empty before a rejection can be confirmed; its text goes to
	 * rejectCustomer at confirmation time.
	 */
	private Textbox txtRejectionNote;
	/**
	 * Error label handed to ComponentValidation together with the rejection note when doValidate
	 * runs.
	 */
	private Label errRejectionNoteEmpty;
	/**
	 * Inline style that initStyle gives to every stored-side label.
	 */
	private static final String style = "color: red";

	/**
	 * Labels for the proposed customer. Each has a counterpart with the same name plus the digit 2
	 * that shows the stored customer, and initVisibility compares the two by their text.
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
	private Label incPCView$lblOrgName;
	private Label incPCView$lblJobTitle;
	private Label incPCView$lblProfession;
	private Label incPCView$lblEmployStatus;
	private Label incPCView$lblEmploymentDate;
	private Label incPCView$lblIndustry;
	private Grid incPIView$grdIdentificationInformation;
	/**
	 * The initial empty list is never bound to the grid; initIdentification replaces it with a
	 * model over the proposed customer's ids.
	 */
	private ListModelList identificationModelList = new ListModelList();
	private Grid incPDView$grdDocumentsInformation;
	private ListModelList documentModelList = new ListModelList();

	/**
	 * Labels for the stored customer, filled by the initOld methods. The risk-profile pair breaks
	 * the suffix rule: lblRiskProfile2Customer is the counterpart of lblRiskProfileCustomer.
	 */
	private Label incPGIView$lblCif2;
	private Label incPGIView$lblCifBank2;
	private Label incPGIView$lblSid2;
	private Label incPGIView$lblSalutation2;
	private Label incPGIView$lblFirstName2;
	private Label incPGIView$lblMiddleName2;
	private Label incPGIView$lblLastName2;
	private Label incPGIView$lblGender2;
	private Label incPGIView$lblPlaceOfBirth2;
	private Label incPGIView$lblDateOfBirth2;
	private Label incPGIView$lblMaritalStatus2;
	private Label incPGIView$lblSpouseName2;
	private Label incPGIView$lblSpouseDateBirth2;
	private Label incPGIView$lblEducationalBackground2;
	private Label incPGIView$lblReligion2;
	private Label incPGIView$lblDescription2;
	private Label incPGIView$lblMotherName2;
	private Label incPGIView$lblCitizenship2;
	private Label incPGIView$lblCountryOfNationality2;
	private Label incPGIView$lblSaCode2;
	private Label incPGIView$lblAssetOwner2;
	private Label incPGIView$lblStatementType2;
	private Label incPGIView$lblCustomerSegment2;
	private Label incPGIView$lblBranchCode2;
	private Label incPGIView$lblBranchName2;
	private Label incPGIView$lblSellingAgentCode2;
	private Label incPGIView$lblSellingAgentName2;
	private Label incPGIView$lblRoCode2;
	private Label incPGIView$lblRoName2;
	private Label incPGIView$lblHoldMail2;
	private Label incPGIView$lblNpwp2;
	private Label incPGIView$lblRiskProfile2;
	private Label incPGIView$lblRiskProfile2Customer;
	private Label incPGIView$lblInvPurpose2;
	private Label incPGIView$lblSourceOfIncome2;
	private Label incPGIView$lblTotalIncomeAnnum2;
	private Label incPGIView$lblInterest2;
	private Label incPGIView$lblBECNumber2;
	private Label incPGIView$lblCoolingOffRight2;
	private Label incPGIView$lblIsEmployee2;
	private Label incPGIView$lblEmployeeId2;
	private Label incPGIView$lblCountry2;
	private Label incPGIView$lblCountryView2;
	private Label incPGIView$lblTIN2;
	private Label incPAView$lblLadrLine12;
	private Label incPAView$lblLadrLine22;
	private Label incPAView$lblLadrLine32;
	private Label incPAView$lblLadrLine42;
	private Label incPAView$lblLadrCountry2;
	private Label incPAView$lblLadrProvince2;
	private Label incPAView$lblLadrCity2;
	private Label incPAView$lblLadrPostalCode2;
	private Label incPAView$lblHadrLine12;
	private Label incPAView$lblHadrLine22;
	private Label incPAView$lblHadrLine32;
	private Label incPAView$lblHadrLine42;
	private Label incPAView$lblHadrCountry2;
	private Label incPAView$lblHadrProvince2;
	private Label incPAView$lblHadrCity2;
	private Label incPAView$lblHadrPostalCode2;
	private Label incPAView$lblMadrLine12;
	private Label incPAView$lblMadrLine22;
	private Label incPAView$lblMadrLine32;
	private Label incPAView$lblMadrLine42;
	private Label incPAView$lblMadrCountry2;
	private Label incPAView$lblMadrProvince2;
	private Label incPAView$lblMadrCity2;
	private Label incPAView$lblMadrPostalCode2;
	private Label incPCView$lblResidentContactNo2;
	private Label incPCView$lblPreferContact2;
	private Label incPCView$lblMobileContactNo2;
	private Label incPCView$lblContactTime2;
	private Label incPCView$lblOfficeContactNo2;
	private Label incPCView$lblContactLanguage2;
	private Label incPCView$lblFaxNo2;
	private Label incPCView$lblPreferMedia2;
	private Label incPCView$lblEmail2;
	private Label incPCView$lblPreferEvent2;
	private Label incPCView$lblOrgName2;
	private Label incPCView$lblJobTitle2;
	private Label incPCView$lblProfession2;
	private Label incPCView$lblEmployStatus2;
	private Label incPCView$lblEmploymentDate2;
	private Label incPCView$lblIndustry2;
	private Grid incPIView$grdIdentificationInformation2;
	/**
	 * Like identificationModelList, replaced by initOldIdentification, but only after files have
	 * been attached to the stored ids.
	 */
	private ListModelList identificationModelList2 = new ListModelList();
	private Grid incPDView$grdDocumentsInformation2;
	private ListModelList documentModelList2 = new ListModelList();

	/**
	 * Key and the two values that route a confirmed dialog. The click handlers store one value
	 * under the key, and confirmDialogDoYes tests it with equals, so any other value does nothing.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	/**
	 * Application type parsed from the system parameters in applyConditionalAttribute. It keeps
	 * its default of 0 if the parameter cannot be read or parsed, and then none of the row rules
	 * apply.
	 */
	private short appType;
	/**
	 * Rows that applyConditionalAttribute shows or hides as a group, depending on appType.
	 */
	private Row incPGIView$rowSellingAgentCode;
	private Row incPGIView$rowSellingAgentName;
	private Row incPGIView$rowBranchCode;
	private Row incPGIView$rowBranchName;
	private Row incPGIView$rowROCode;
	private Row incPGIView$rowROName;
	private Row incPGIView$rowHoldMail;

	/**
	 * Builds the whole view in a fixed order: proposed side, stored side, then visibility, style
	 * and the application-type rows. Exceptions from the stored-side file reads propagate out of
	 * this method, and the steps after them do not run.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs before any component field is read. None of those fields is assigned in this class.
		super.doAfterCompose(comp);

		// Engines are fetched from the Spring context by bean name each time they are needed. No
		// engine is kept in a field.
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean(
				"customerEngine");
		// The window must be attached to an AbstractMainWindowApproval. Otherwise this cast fails
		// and the view is not built.
		parent = (AbstractMainWindowApproval) winPersonalApprovalEditDetail.getParent();

		// With no application data neither side is filled. Visibility, style and row rules below
		// still run on the labels as the page left them.
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

		if (avmData != null) {

			// The proposed customer travels serialized inside the application data. A null result
			// skips both sides, because the stored lookup needs its id.
			Customer newCustomer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());
			Customer oldCustomer = null;

			if (newCustomer != null) {

				initGeneralInfo(newCustomer);
				initAddress(newCustomer);
				initContact(newCustomer);
				initIdentification(newCustomer);
				initDocumentCompleteness(newCustomer);

				// The stored record is found by the proposed customer's id, so the stored side can
				// only be filled when the proposed one was.
				oldCustomer = customerEngine.getCustomerById(newCustomer.getCustomerId());
			}

			// With no stored record, the stored-side labels and grids are left as the page defined
			// them.
			if (oldCustomer != null) {

				initOldGeneralInfo(oldCustomer);
				initOldAddress(oldCustomer);
				initOldContact(oldCustomer);
				// Unlike the proposed side, the identification and document methods read uploaded
				// files from disk. They can throw DraritorException or IOException, which leave
				// doAfterCompose.
				initOldIdentification(oldCustomer);
				initOldDocumentCompleteness(oldCustomer);

			}

		}

		// Must follow both fills, because it compares the text already written into each pair of
		// labels.
		initVisibility();
		initStyle();

		applyConditionalAttribute();

	}

	/**
	 * Shows either the branch, RO and hold-mail rows or the selling-agent rows, depending on the
	 * APPLICATION_TYPE system parameter. A SELLINGAGENT type shows the first group and hides the
	 * selling-agent rows, and a CUSTODIAN type does the reverse. Any other value leaves all seven
	 * rows as the page defined them.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		try {
			// The parameter text is parsed as a short; for example, the text 2 gives appType 2.
			// Text that is not a number raises NumberFormatException and the rows stay unchanged.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE)
					.getParamValue());

			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				incPGIView$rowSellingAgentCode.setVisible(false);
				incPGIView$rowSellingAgentName.setVisible(false);
				incPGIView$rowBranchCode.setVisible(true);
				incPGIView$rowBranchName.setVisible(true);
				incPGIView$rowROCode.setVisible(true);
				incPGIView$rowROName.setVisible(true);
				incPGIView$rowHoldMail.setVisible(true);
			}
			else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				incPGIView$rowSellingAgentCode.setVisible(true);
				incPGIView$rowSellingAgentName.setVisible(true);
				incPGIView$rowBranchCode.setVisible(false);
				incPGIView$rowBranchName.setVisible(false);
				incPGIView$rowROCode.setVisible(false);
				incPGIView$rowROName.setVisible(false);
				incPGIView$rowHoldMail.setVisible(false);
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Writes the proposed customer into the plain general-info labels. getCif and getBirthDate are
	 * used without a null check and must be set. Optional fields are guarded, and a guarded field
	 * that is null leaves its label as it was.
	 */
	private void initGeneralInfo(Customer customer) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		incPGIView$lblCif.setValue(customer.getCif().toString());
		incPGIView$lblCifBank.setValue(customer.getCifBank());
		incPGIView$lblSid.setValue(customer.getSid());
		// Lookup-backed fields show the lookup detail's display value; an id with no detail gives
		// an empty label through getLookupValue.
		incPGIView$lblSalutation.setValue(getLookupValue(customer.getSalutation()));
		incPGIView$lblFirstName.setValue(customer.getFirstName());
		incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		incPGIView$lblLastName.setValue(customer.getLastName());
		// Enum codes are turned into display text through each enum's lookup method and getValue.
		// The codes are passed in without a null check.
		incPGIView$lblIsEmployee.setValue(DanamonEmployeeStatus.getDanamonEmployeeStatus(customer.getIsEmployee())
				.getValue());
		incPGIView$lblEmployeeId.setValue(customer.getEmployeeId());
		incPGIView$lblGender.setValue(Gender.getGender(customer.getGender()).getValue());
		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
		// Dates use the application's date format from FormatterUtil. The stored side uses the
		// same pattern, so equal dates give equal text for initVisibility.
		incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));
		incPGIView$lblMaritalStatus.setValue(getLookupValue(customer.getMaritalStatus()));
		incPGIView$lblSpouseName.setValue(customer.getSpouseName());
		if (customer.getSpouseDateOfBirth() != null)
			incPGIView$lblSpouseDateBirth.setValue(sdf.format(customer.getSpouseDateOfBirth()));
		
		incPGIView$lblEducationalBackground.setValue(getLookupValue(customer.getEducationBackground()));
		incPGIView$lblReligion.setValue(getLookupValue(customer.getReligion()));
		incPGIView$lblDescription.setValue(customer.getDescription());
		incPGIView$lblMotherName.setValue(customer.getMotherMaidenName());
		incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(customer.getCitizenship()).getValue());
		if (customer.getCountryCode() != null)
			incPGIView$lblCountryOfNationality.setValue(getCountryByCode(customer.getCountryCode()));
		// A missing TIN shows as a dash. When both customers lack one, both labels read the same
		// and the stored one is hidden.
		if (customer.getTin() != null)
			incPGIView$lblTIN.setValue(customer.getTin());
		else
			incPGIView$lblTIN.setValue("-");
		incPGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));

		// A null branch, whether not found or after a lookup error, leaves both branch labels
		// unset.
		Branch branch = getBranchById(customer.getBranchId());
		if (branch != null) {
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
		}

		// The proposed side takes the selling agent code and name straight from the customer.
		// initOldGeneralInfo instead resolves them from the selling agent id.
		incPGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incPGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());

		Sales sales = getSalesById(customer.getSalesId());
		if (sales != null) {
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
		}

		incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
		// The two risk labels are crossed: the plain one shows getRiskProfileIdCustomer and the
		// one named RiskProfileCustomer shows getRiskProfileId. initOldGeneralInfo maps them the
		// same way, so each compared pair shows the same field.
		incPGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileIdCustomer()));
		incPGIView$lblRiskProfileCustomer.setValue(getScoreDescription(customer.getRiskProfileId()));
		incPGIView$lblInvPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer.getFundSource()));
		incPGIView$lblTotalIncomeAnnum.setValue(getLookupValue(customer.getIncome()));
		// Interests are joined into one comma-separated line by getInterest.
		incPGIView$lblInterest.setValue(getInterest(customer));
		incPGIView$lblBECNumber.setValue(customer.getCardNo());
		if (customer.getCoolingPeriodFlag() != null)
			incPGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag())
					.getValue());
		if (customer.getSaCode() != null)
			incPGIView$lblSaCode.setValue(getLookupValue(customer.getSaCode()));
		// These guards are needed because the asset owner and statement type helpers unbox their
		// Short argument, which would throw on null.
		if (customer.getAssetOwner() != null)
			incPGIView$lblAssetOwner.setValue(getLookupValueAssetOwner(customer.getAssetOwner()));
		if (customer.getStatementType() != null)
			incPGIView$lblStatementType.setValue(getLookupValueStatementType(customer.getStatementType()));

	}

	/**
	 * Copies each address into the label group for its type: legal, home or mailing. The three
	 * checks are independent ifs, so an address of any other type is skipped. When two addresses
	 * share a type, the later one in the list overwrites the earlier. The list and each address
	 * type must be non-null, since the loop iterates and unboxes them unchecked.
	 */
	private void initAddress(Customer customer) {
		List<CustomerAddress> addressList = customer.getCustomerAddresses();

		for (Iterator<CustomerAddress> iterator = addressList.iterator(); iterator.hasNext();) {
			CustomerAddress customerAddress = iterator.next();

			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				incPAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incPAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incPAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incPAView$lblLadrLine4.setValue(customerAddress.getLine4());
				// Country needs this guard because getCountryByCode does not handle null. The
				// province and city helpers return null for a null code themselves.
				if (customerAddress.getCountry() != null)
					incPAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incPAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incPAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incPAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());

			}
			if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				incPAView$lblHadrLine1.setValue(customerAddress.getLine1());
				incPAView$lblHadrLine2.setValue(customerAddress.getLine2());
				incPAView$lblHadrLine3.setValue(customerAddress.getLine3());
				incPAView$lblHadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null)
					incPAView$lblHadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incPAView$lblHadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incPAView$lblHadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incPAView$lblHadrPostalCode.setValue(customerAddress.getPostalCode());

			}
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				incPAView$lblMadrLine1.setValue(customerAddress.getLine1());
				incPAView$lblMadrLine2.setValue(customerAddress.getLine2());
				incPAView$lblMadrLine3.setValue(customerAddress.getLine3());
				incPAView$lblMadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null)
					incPAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incPAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incPAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incPAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}
	}

	/**
	 * Fills the contact labels from contacts of the CUSTOMER_CONTACT type only, the last such
	 * contact winning. It then fills the employment labels from the customer itself, whatever the
	 * contacts hold.
	 */
	private void initContact(Customer customer) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		
		for (Iterator<CustomerContact> iterator = customerContacts.iterator(); iterator.hasNext();) {
			CustomerContact customerContact = iterator.next();
			
			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue()) {
				incPCView$lblResidentContactNo.setValue(customerContact.getResidentPhoneNo());
				incPCView$lblPreferContact.setValue(getLookupValue(customerContact.getPreferredContact()));
				incPCView$lblMobileContactNo.setValue(customerContact.getMobilePhoneNo());
				incPCView$lblContactTime.setValue(getLookupValue(customerContact.getPreferredContactTime()));
				incPCView$lblOfficeContactNo.setValue(customerContact.getOfficePhoneNo());
				incPCView$lblContactLanguage.setValue(getLookupValue(customerContact.getPreferredLanguage()));
				incPCView$lblFaxNo.setValue(customerContact.getFaxNo());
				incPCView$lblPreferMedia.setValue(getLookupValue(customerContact.getPreferredContactMedia()));
				incPCView$lblEmail.setValue(customerContact.getEmailAddress());
				incPCView$lblPreferEvent.setValue(getLookupValue(customerContact.getPreferredContactEvent()));
			}
		}
		
		// The status code is mapped through EmploymentStatus.fromInt. Its value is then used as a
		// key into the foundation resources to get the displayed text.
		if(customer.getEmployementStatus() != null)
			incPCView$lblEmployStatus.setValue(ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer.getEmployementStatus().shortValue()).getValue()));
		incPCView$lblOrgName.setValue(customer.getOrgName());
		incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
		incPCView$lblProfession.setValue(getLookupValue(customer.getProfession()));
		incPCView$lblIndustry.setValue(getLookupValue(customer.getIndustryType()));
		if(customer.getEmploymentDate() != null)
			incPCView$lblEmploymentDate.setValue(sdf.format(customer.getEmploymentDate()));
	}

	/**
	 * Binds the proposed customer's identification list to the grid. No files are loaded here, so
	 * a row's download link offers only what the deserialized CustomerId already carries.
	 */
	private void initIdentification(Customer customer) {
		List<CustomerId> customerIds = customer.getCustomerIds();
		identificationModelList = new ListModelList(customerIds);
		incPIView$grdIdentificationInformation.setModel(identificationModelList);
		incPIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());

	}

	/**
	 * Same binding for documents, again without reading any file from disk.
	 */
	private void initDocumentCompleteness(Customer customer) {
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		documentModelList = new ListModelList(customerDocuments);
		incPDView$grdDocumentsInformation.setModel(documentModelList);
		incPDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}

	/**
	 * Mirrors initGeneralInfo into the labels ending in 2 for the stored customer, with the same
	 * null rules. The one difference is the selling agent, which is resolved by id through
	 * getSellingAgentById instead of read from the customer.
	 */
	private void initOldGeneralInfo(Customer customer) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		incPGIView$lblCif2.setValue(customer.getCif().toString());
		incPGIView$lblCifBank2.setValue(customer.getCifBank());
		incPGIView$lblSid2.setValue(customer.getSid());
		incPGIView$lblSalutation2.setValue(getLookupValue(customer.getSalutation()));
		incPGIView$lblFirstName2.setValue(customer.getFirstName());
		incPGIView$lblMiddleName2.setValue(customer.getMiddleName());
		incPGIView$lblLastName2.setValue(customer.getLastName());
		incPGIView$lblIsEmployee2.setValue(DanamonEmployeeStatus.getDanamonEmployeeStatus(customer.getIsEmployee())
				.getValue());
		incPGIView$lblEmployeeId2.setValue(customer.getEmployeeId());
		incPGIView$lblGender2.setValue(Gender.getGender(customer.getGender()).getValue());
		incPGIView$lblPlaceOfBirth2.setValue(customer.getBirthPlace());
		incPGIView$lblDateOfBirth2.setValue(sdf.format(customer.getBirthDate()));
		incPGIView$lblMaritalStatus2.setValue(getLookupValue(customer.getMaritalStatus()));
		incPGIView$lblSpouseName2.setValue(customer.getSpouseName());
		if (customer.getSpouseDateOfBirth() != null)
			incPGIView$lblSpouseDateBirth2.setValue(sdf.format(customer.getSpouseDateOfBirth()));
		incPGIView$lblEducationalBackground2.setValue(getLookupValue(customer.getEducationBackground()));
		incPGIView$lblReligion2.setValue(getLookupValue(customer.getReligion()));
		incPGIView$lblDescription2.setValue(customer.getDescription());
		incPGIView$lblMotherName2.setValue(customer.getMotherMaidenName());
		incPGIView$lblCitizenship2.setValue(Citizenship.getCitizenship(customer.getCitizenship()).getValue());
				
		if (customer.getCountryCode() != null)
			incPGIView$lblCountryOfNationality2.setValue(getCountryByCode(customer.getCountryCode()));
		if (customer.getTin() != null)
			incPGIView$lblTIN2.setValue(customer.getTin());
		else
			incPGIView$lblTIN2.setValue("-");
		incPGIView$lblCustomerSegment2.setValue(getLookupValue(customer.getSegment()));

		Branch branch = getBranchById(customer.getBranchId());
		if (branch != null) {
			incPGIView$lblBranchCode2.setValue(branch.getBranchCode());
			incPGIView$lblBranchName2.setValue(branch.getBranchName());
		}

		// A null agent, whether not found or after the error page was opened, leaves both agent
		// labels unset.
		SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
		if (sa != null) {
			incPGIView$lblSellingAgentCode2.setValue(sa.getSellingAgentCode());
			incPGIView$lblSellingAgentName2.setValue(sa.getDisplayName());
		}

		Sales sales = getSalesById(customer.getSalesId());
		if (sales != null) {
			incPGIView$lblRoCode2.setValue(sales.getSalesCode());
			incPGIView$lblRoName2.setValue(sales.getSalesName());
		}

		incPGIView$lblHoldMail2.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		incPGIView$lblNpwp2.setValue(customer.getTaxIdNo());
		incPGIView$lblRiskProfile2.setValue(getScoreDescription(customer.getRiskProfileIdCustomer()));
		incPGIView$lblRiskProfile2Customer.setValue(getScoreDescription(customer.getRiskProfileId()));
		incPGIView$lblInvPurpose2.setValue(getLookupValue(customer.getInvestmentPurpose()));
		incPGIView$lblSourceOfIncome2.setValue(getLookupValue(customer.getFundSource()));
		incPGIView$lblTotalIncomeAnnum2.setValue(getLookupValue(customer.getIncome()));
		incPGIView$lblInterest2.setValue(getInterest(customer));
		incPGIView$lblBECNumber2.setValue(customer.getCardNo());
		if (customer.getCoolingPeriodFlag() != null)
			incPGIView$lblCoolingOffRight2.setValue(CoolingOffRight
					.getCoolingOffRight(customer.getCoolingPeriodFlag()).getValue());
		if (customer.getSaCode() != null)
			incPGIView$lblSaCode2.setValue(getLookupValue(customer.getSaCode()));
		if (customer.getAssetOwner() != null)
			incPGIView$lblAssetOwner2.setValue(getLookupValueAssetOwner(customer.getAssetOwner()));
		if (customer.getStatementType() != null)
			incPGIView$lblStatementType2.setValue(getLookupValueStatementType(customer.getStatementType()));
	}

	/**
	 * Maps a statement type code to label text: 1 gives the hard-copy label, 2 the e-statement
	 * label, and any other code an empty string. The argument must be non-null because it is
	 * unboxed.
	 */
	private String getLookupValueStatementType(Short statementType) {
		String value = "";

		if (statementType.intValue() == 1) {
			value = (CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy"));
		}
		else if (statementType.intValue() == 2) {
			value = (CommonFns.getLabel("lbl.sinvest.statementtype.estatement"));
		}

		return value;
	}

	/**
	 * Same mapping for the asset owner: 1 gives the myself label, 2 the representing label, and
	 * anything else an empty string.
	 */
	private String getLookupValueAssetOwner(Short assetOwner) {
		String value = "";

		if (assetOwner.intValue() == 1) {
			value = (CommonFns.getLabel("lbl.sinvest.assetowner.myself"));
		}
		else if (assetOwner.intValue() == 2) {
			value = (CommonFns.getLabel("lbl.sinvest.assetowner.representing"));
		}

		return value;
	}

	/**
	 * Mirrors initAddress into the stored-side labels, with the same type matching and the same
	 * last-one-wins rule.
	 */
	private void initOldAddress(Customer customer) {
		List<CustomerAddress> addressList = customer.getCustomerAddresses();

		for (Iterator<CustomerAddress> iterator = addressList.iterator(); iterator.hasNext();) {
			CustomerAddress customerAddress = iterator.next();

			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				incPAView$lblLadrLine12.setValue(customerAddress.getLine1());
				incPAView$lblLadrLine22.setValue(customerAddress.getLine2());
				incPAView$lblLadrLine32.setValue(customerAddress.getLine3());
				incPAView$lblLadrLine42.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null)
					incPAView$lblLadrCountry2.setValue(getCountryByCode(customerAddress.getCountry()));
				incPAView$lblLadrProvince2.setValue(getProvinceByCode(customerAddress.getProvince()));
				incPAView$lblLadrCity2.setValue(getCityByCode(customerAddress.getCity()));
				incPAView$lblLadrPostalCode2.setValue(customerAddress.getPostalCode());

			}
			if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				incPAView$lblHadrLine12.setValue(customerAddress.getLine1());
				incPAView$lblHadrLine22.setValue(customerAddress.getLine2());
				incPAView$lblHadrLine32.setValue(customerAddress.getLine3());
				incPAView$lblHadrLine42.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null)
					incPAView$lblHadrCountry2.setValue(getCountryByCode(customerAddress.getCountry()));
				incPAView$lblHadrProvince2.setValue(getProvinceByCode(customerAddress.getProvince()));
				incPAView$lblHadrCity2.setValue(getCityByCode(customerAddress.getCity()));
				incPAView$lblHadrPostalCode2.setValue(customerAddress.getPostalCode());

			}
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				incPAView$lblMadrLine12.setValue(customerAddress.getLine1());
				incPAView$lblMadrLine22.setValue(customerAddress.getLine2());
				incPAView$lblMadrLine32.setValue(customerAddress.getLine3());
				incPAView$lblMadrLine42.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null)
					incPAView$lblMadrCountry2.setValue(getCountryByCode(customerAddress.getCountry()));
				incPAView$lblMadrProvince2.setValue(getProvinceByCode(customerAddress.getProvince()));
				incPAView$lblMadrCity2.setValue(getCityByCode(customerAddress.getCity()));
				incPAView$lblMadrPostalCode2.setValue(customerAddress.getPostalCode());
			}
		}

	}

	/**
	 * Mirrors initContact for the stored customer, with one difference. Here the employment status
	 * is set inside the contact loop, so it appears only when the stored customer has at least one
	 * CUSTOMER_CONTACT contact.
	 */
	private void initOldContact(Customer customer) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		List<CustomerContact> customerContacts = customer.getCustomerContacts();

		for (Iterator<CustomerContact> iterator = customerContacts.iterator(); iterator.hasNext();) {
			CustomerContact customerContact = iterator.next();

			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue()) {
				incPCView$lblResidentContactNo2.setValue(customerContact.getResidentPhoneNo());
				incPCView$lblPreferContact2.setValue(getLookupValue(customerContact.getPreferredContact()));
				incPCView$lblMobileContactNo2.setValue(customerContact.getMobilePhoneNo());
				incPCView$lblContactTime2.setValue(getLookupValue(customerContact.getPreferredContactTime()));
				incPCView$lblOfficeContactNo2.setValue(customerContact.getOfficePhoneNo());
				incPCView$lblContactLanguage2.setValue(getLookupValue(customerContact.getPreferredLanguage()));
				incPCView$lblFaxNo2.setValue(customerContact.getFaxNo());
				incPCView$lblPreferMedia2.setValue(getLookupValue(customerContact.getPreferredContactMedia()));
				incPCView$lblEmail2.setValue(customerContact.getEmailAddress());
				incPCView$lblPreferEvent2.setValue(getLookupValue(customerContact.getPreferredContactEvent()));
				if(customer.getEmployementStatus() != null)
					incPCView$lblEmployStatus2.setValue(ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer.getEmployementStatus().shortValue()).getValue()));
			}
		}

		incPCView$lblOrgName2.setValue(customer.getOrgName());
		incPCView$lblJobTitle2.setValue(getLookupValue(customer.getJobTitle()));
		incPCView$lblProfession2.setValue(getLookupValue(customer.getProfession()));
		incPCView$lblIndustry2.setValue(getLookupValue(customer.getIndustryType()));
		if(customer.getEmploymentDate() != null)
			incPCView$lblEmploymentDate2.setValue(sdf.format(customer.getEmploymentDate()));
		
	}

	/**
	 * Attaches each stored identification's file from disk, then binds the list to the stored-side
	 * grid. The file's base name is the client code, a dash and a token from the id type's lookup
	 * code. NID becomes KTP, PAS becomes PASS, KTS becomes KITAS, and any other code is used as it
	 * is. For client code C01 and a PAS id, the base name is C01-PASS and the path is the
	 * configured directory followed directly by C01-PASS.
	 */
	private void initOldIdentification(Customer customer) throws DraritorException, IOException {
		List<CustomerId> customerIds = customer.getCustomerIds();
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		String clientCode = "";
		// A missing client code becomes an empty string, which gives base names such as -KTP.
		if (customer.getClientCode() != null)
			clientCode = customer.getClientCode();
		for (CustomerId custId : customer.getCustomerIds()) {
			// The directory is joined to the name with no separator added, so the configured value
			// must end with its own separator.
			String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");
			String documentType = "";
			boolean checkFile = false;
			// The lookup must exist, since getLookupCode is called on it without a null check.
			// Codes compare ignoring case, so nid also maps to KTP.
			LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custId.getIdType());
			if (lookupDetail.getLookupCode().equalsIgnoreCase("NID")) {
				documentType = "KTP";
			}
			else if (lookupDetail.getLookupCode().equalsIgnoreCase("PAS")) {
				documentType = "PASS";
			}
			else if (lookupDetail.getLookupCode().equalsIgnoreCase("KTS")) {
				documentType = "KITAS";
			}
			else {
				documentType = lookupDetail.getLookupCode();
			}
			String fileName = "";
			String filePath = "";
			String fileExt = "";

			fileName = clientCode + "-" + documentType;
			filePath = directory + clientCode + "-" + documentType;

			// A null extension leaves the id's file fields as they were. Otherwise the extension
			// is appended unchanged to both the name and the path, and a failed read throws
			// IOException out of the method.
			fileExt = FileUtil.getUploadedFileExt(filePath);
			if (fileExt != null) {
				custId.setFileName(fileName + fileExt);
				custId.setUploadedFile(Files.readAllBytes(Paths.get(filePath + fileExt)));
			}
		}

		// The model is built after the loop, so every row renders with the file just attached.
		identificationModelList2 = new ListModelList(customerIds);
		incPIView$grdIdentificationInformation2.setModel(identificationModelList2);
		incPIView$grdIdentificationInformation2.setRowRenderer(createIdentificationGridRowRenderer());

	}

	/**
	 * Same file-attach scheme as initOldIdentification, keyed by each document's document type,
	 * then bound to the stored-side document grid.
	 */
	private void initOldDocumentCompleteness(Customer customer) throws IOException, DraritorException {
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		String clientCode = "";
		if (customer.getClientCode() != null)
			clientCode = customer.getClientCode();
		for (CustomerDocument custDoc : customer.getCustomerDocuments()) {
			String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");
			String documentType = "";
			boolean checkFile = false;
			// Document types go through the same lookup and the same NID, PAS and KTS renaming as
			// identification types.
			LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custDoc.getDocumentType());
			if (lookupDetail.getLookupCode().equalsIgnoreCase("NID")) {
				documentType = "KTP";
			}
			else if (lookupDetail.getLookupCode().equalsIgnoreCase("PAS")) {
				documentType = "PASS";
			}
			else if (lookupDetail.getLookupCode().equalsIgnoreCase("KTS")) {
				documentType = "KITAS";
			}
			else {
				documentType = lookupDetail.getLookupCode();
			}
			String fileName = "";
			String filePath = "";
			String fileExt = "";

			fileName = clientCode + "-" + documentType;
			filePath = directory + clientCode + "-" + documentType;

			fileExt = FileUtil.getUploadedFileExt(filePath);
			if (fileExt != null) {
				custDoc.setFileName(fileName + fileExt);
				custDoc.setUploadedFile(Files.readAllBytes(Paths.get(filePath + fileExt)));
			}
		}

		documentModelList2 = new ListModelList(customerDocuments);
		incPDView$grdDocumentsInformation2.setModel(documentModelList2);
		incPDView$grdDocumentsInformation2.setRowRenderer(createDocumentGridRowRenderer());

	}

	/**
	 * Goes back to the summary window held by the parent approval window, leaving this detail
	 * window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winPersonalApprovalEditDetail);
	}

	/**
	 * Runs the action the approver confirmed, read from the Action entry that the approve or
	 * reject click handler put in the dialog's map. Either branch deserializes the proposed
	 * customer again, calls the customer engine, then navigates to the notification page with a
	 * message. With no application data, nothing is called and no navigation happens.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The action must be present, because a null value would throw on equals.
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {
			// Arguments for the notification page: the parent's getCreateZul value as zul, a
			// title, and later the Notification text.
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.approvenotifytitle"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {

				CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean(
						"customerEngine");
				// Deserialized only for the first name shown in the message. The engine itself
				// receives the whole application data.
				Customer customer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());

				try {
					// A ReturnCode flagged as an error is not thrown. It selects a message keyed
					// by its code instead of the success text.
					ReturnCode returnCode = customerEngine.authorizeCustomer(avmData);
					if (!returnCode.isError()) {

						// The success text takes the command description of the transaction type,
						// the module name and the customer's first name.
						args2.put(
								"Notification",
								CommonFns.getLabel("msg.common.approvesuccess",
										new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
												MODULE_NAME, customer.getFirstName() }));
					}
					else {
						// Error texts come from MessageHelper by return code, with the module name
						// and first name as parameters.
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {
								MODULE_NAME, customer.getFirstName() }));
					}
				} catch (DraritorException e) {
					// A thrown DraritorException is shown by its code with no parameters, so that
					// message cannot name the customer.
					args2.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
				}

				// Reached on success, error code and exception alike, so once application data
				// exists the approver always lands on the notification page.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2,
						winPersonalApprovalEditDetail);
			}

		}
		else if (action.equals(Reject)) {
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.rejectnotifytitle"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {

				CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean(
						"customerEngine");
				// The reject call receives the deserialized customer as well as the application
				// data and the note.
				Customer customer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());

				try {
					// The note text is read at confirmation time, not when the dialog was opened.
					ReturnCode returnCode = customerEngine.rejectCustomer(avmData, txtRejectionNote.getValue(),
							customer);
					if (!returnCode.isError()) {
						args3.put(
								"Notification",
								CommonFns.getLabel("msg.common.rejectsuccess",
										new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
												MODULE_NAME, customer.getFirstName() }));
					}
					else {
						args3.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {
								MODULE_NAME, customer.getFirstName() }));
					}
				} catch (DraritorException e) {
					args3.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
				}

				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3,
						winPersonalApprovalEditDetail);
			}

		}

	}

	/**
	 * Approval needs no input, so the confirm dialog opens at once with the Approve action in its
	 * map.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}

	/**
	 * Returns false when the rejection note is empty, as judged by
	 * ComponentValidation.isEmptyTextbox, which also receives the error label.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	/**
	 * The confirm dialog opens only after the note passes doValidate; otherwise no action is
	 * queued.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}

	}

	/**
	 * Resolves a lookup detail id to its display value through the lookup engine. It returns an
	 * empty string when no detail is found or the engine throws DraritorException, which is only
	 * logged. A found detail returns its value as stored.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		LookupDetail lookupDetail;
		String lookupValue = "";
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);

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
	 * Returns the score name for an id. It returns an empty string when no score is found or any
	 * exception occurs; errors are logged and do not reach the caller.
	 */
	private String getScoreDescription(UUID scoreId) {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext()
				.getBean("customerEngine");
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
	 * Builds the interest text. The interests are sorted by getIntCustId, then each is written as
	 * its lookup value when it has an interest type, or else as its free other value, with a comma
	 * and space between entries. Three sorted interests A, B and an other value Gold give A, B,
	 * Gold; an empty list gives an empty string.
	 */
	private String getInterest(Customer customer) {
		StringBuffer sb = new StringBuffer();

		int i = 1;
		List<CustomerInterest> interests = customer.getCustomerInterests();
		// The counter i starts at 1 and is compared with the list size, which puts a separator
		// after every entry but the last.
		int size = interests.size();
		// Sorts the list returned by getCustomerInterests in place. getIntCustId must be non-null
		// for every entry, because compareTo is called on it.
		Collections.sort(interests, new SerializableComparator<CustomerInterest>() {
			private static final long serialVersionUID = -9148253850055948669L;

			@Override
			public int compare(CustomerInterest first, CustomerInterest second) {
				return first.getIntCustId().compareTo(second.getIntCustId());
			}
		});

		for (CustomerInterest interest : interests) {
			if (interest.getInterestType() != null) {
				sb.append(getLookupValue(interest.getInterestType()));
			}
			else {
				// A null other value is appended by StringBuffer as the text null.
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
	 * Returns the country short name, or null. A DraritorException sends the window to the
	 * notification page with the error message and then also returns null. The code must be
	 * non-null, which the callers check.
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
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			// navigateTo is called for each failing lookup, so one fill can trigger it several
			// times, while the fill itself continues.
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalApprovalEditDetail);
		}

		if (country != null) {
			return country.getShortName();
		}
		return null;
	}

	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		// Unlike getCountryByCode, this method handles a null code itself and returns null without
		// calling the engine.
		if (provinceCode == null)
			return null;

		State state = null;
		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalApprovalEditDetail);
		}

		if (state != null) {
			return state.getStateName();
		}
		return null;
	}

	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		if (cityCode == null)
			return null;

		City city = null;
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalApprovalEditDetail);
		}

		if (city != null) {
			return city.getCityName();
		}
		return null;
	}

	/**
	 * Returns the branch, or null. On a DraritorException the error is logged and the window
	 * navigates to the notification page before null is returned.
	 */
	private Branch getBranchById(UUID branchId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Branch branch = null;
		try {
			branch = referenceLookupEngine.getBranchById(branchId);
		} catch (DraritorException e) {
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalApprovalEditDetail);
		}

		return branch;
	}

	/**
	 * Returns the sales record, or null after logging and navigating to the notification page on a
	 * DraritorException.
	 */
	private Sales getSalesById(UUID salesId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Sales sales = null;
		try {
			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e) {
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalApprovalEditDetail);
		}

		return sales;
	}

	/**
	 * Returns a new renderer that draws each CustomerId as five cells: id number, owner name, id
	 * type text, issued date or an empty label, and a download link. The issued date always gets a
	 * cell, so the columns stay aligned. Both identification grids use this renderer.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5511695662556373293L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				// The file bytes and name are captured when the row is rendered, and the link's
				// listener uses these captured values.
				final byte[] uploadedFile = customerId.getUploadedFile();
				final String fileName = customerId.getFileName();

				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				// An unknown id type shows as an empty cell, because getLookupValue returns an
				// empty string for it.
				new Label(getLookupValue(customerId.getIdType())).setParent(row);

				if (customerId.getIssuedDate() != null) {
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				}
				else {
					new Label("").setParent(row);
				}
				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals("onClick")) {

							// With no bytes a message box is shown; bytes with a null or empty
							// name do nothing.
							if (uploadedFile != null) {
								if (fileName != null && !fileName.equals("")) {
									// The format is the text after the last dot, so C01-KTP.jpg
									// gives jpg. A name with no dot yields -1 here, so the whole
									// name becomes the format.
									int indexFormat = fileName.lastIndexOf(".");
									if (fileName != null) {
										// The content type is fixed as application/file, and
										// Filedownload.save sends the media to the browser as a
										// download.
										AMedia aMedia = new AMedia(fileName, fileName.substring(indexFormat + 1),
												"application/file", uploadedFile);
										Filedownload.save(aMedia);
									}
								}
							}
							else {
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
	 * Same layout for CustomerDocument rows: document number, document name, document type text,
	 * issued date and download link, used by both document grids. Two details differ from the
	 * identification renderer. A missing date gets a Label with no text, and only a null file name
	 * blocks the download, so an empty name still downloads with an empty format.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1857222006145907679L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				final byte[] uploadedFile = customerDocument.getUploadedFile();
				final String fileName = customerDocument.getFileName();

				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);

				if (customerDocument.getIssuedDate() != null) {
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				}
				else {
					new Label().setParent(row);
				}
				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals("onClick")) {

							if (uploadedFile != null) {
								if (fileName != null) {
									int indexFormat = fileName.lastIndexOf(".");
									if (fileName != null) {
										AMedia aMedia = new AMedia(fileName, fileName.substring(indexFormat + 1),
												"application/file", uploadedFile);
										Filedownload.save(aMedia);
									}
								}
							}
							else {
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
	 * Hides each stored-side label whose text equals its proposed counterpart, so only differing
	 * values stay visible. A pair is compared only when both values are non-null. The comparison
	 * is exact and case-sensitive: Ana beside Ana hides the stored label, while Ana beside ANA
	 * keeps it. The grids are not compared, so every stored identification and document row stays
	 * shown.
	 */
	private void initVisibility() {
		log.debug("initVisibility");
		if (incPGIView$lblCif.getValue() != null && incPGIView$lblCif2.getValue() != null) {
			if (incPGIView$lblCif.getValue().equals(incPGIView$lblCif2.getValue()))
				incPGIView$lblCif2.setVisible(false);
		}
		if (incPGIView$lblCifBank.getValue() != null && incPGIView$lblCifBank2.getValue() != null) {
			if (incPGIView$lblCifBank.getValue().equals(incPGIView$lblCifBank2.getValue()))
				incPGIView$lblCifBank2.setVisible(false);
		}
		if (incPGIView$lblSid.getValue() != null && incPGIView$lblSid2.getValue() != null) {
			if (incPGIView$lblSid.getValue().equals(incPGIView$lblSid2.getValue()))
				incPGIView$lblSid2.setVisible(false);
		}
		if (incPGIView$lblSalutation.getValue() != null && incPGIView$lblSalutation2.getValue() != null) {
			if (incPGIView$lblSalutation.getValue().equals(incPGIView$lblSalutation2.getValue()))
				incPGIView$lblSalutation2.setVisible(false);
		}
		if (incPGIView$lblFirstName.getValue() != null && incPGIView$lblFirstName2.getValue() != null) {
			if (incPGIView$lblFirstName.getValue().equals(incPGIView$lblFirstName2.getValue()))
				incPGIView$lblFirstName2.setVisible(false);
		}
		if (incPGIView$lblMiddleName.getValue() != null && incPGIView$lblMiddleName2.getValue() != null) {
			if (incPGIView$lblMiddleName.getValue().equals(incPGIView$lblMiddleName2.getValue()))
				incPGIView$lblMiddleName2.setVisible(false);
		}
		if (incPGIView$lblLastName.getValue() != null && incPGIView$lblLastName2.getValue() != null) {
			if (incPGIView$lblLastName.getValue().equals(incPGIView$lblLastName2.getValue()))
				incPGIView$lblLastName2.setVisible(false);
		}
		if (incPGIView$lblGender.getValue() != null && incPGIView$lblGender2.getValue() != null) {
			if (incPGIView$lblGender.getValue().equals(incPGIView$lblGender2.getValue()))
				incPGIView$lblGender2.setVisible(false);
		}
		if (incPGIView$lblPlaceOfBirth.getValue() != null && incPGIView$lblPlaceOfBirth2.getValue() != null) {
			if (incPGIView$lblPlaceOfBirth.getValue().equals(incPGIView$lblPlaceOfBirth2.getValue()))
				incPGIView$lblPlaceOfBirth2.setVisible(false);
		}
		if (incPGIView$lblDateOfBirth.getValue() != null && incPGIView$lblDateOfBirth2.getValue() != null) {
			if (incPGIView$lblDateOfBirth.getValue().equals(incPGIView$lblDateOfBirth2.getValue()))
				incPGIView$lblDateOfBirth2.setVisible(false);
		}
		if (incPGIView$lblMaritalStatus.getValue() != null && incPGIView$lblMaritalStatus2.getValue() != null) {
			if (incPGIView$lblMaritalStatus.getValue().equals(incPGIView$lblMaritalStatus2.getValue()))
				incPGIView$lblMaritalStatus2.setVisible(false);
		}
		if (incPGIView$lblSpouseName.getValue() != null && incPGIView$lblSpouseName2.getValue() != null) {
			if (incPGIView$lblSpouseName.getValue().equals(incPGIView$lblSpouseName2.getValue()))
				incPGIView$lblSpouseName2.setVisible(false);
		}
		// When neither customer has a spouse birth date, neither label is written, so the pair
		// compares whatever text the page gave them.
		if (incPGIView$lblSpouseDateBirth.getValue() != null && incPGIView$lblSpouseDateBirth2.getValue() != null) {
			if (incPGIView$lblSpouseDateBirth.getValue().equals(incPGIView$lblSpouseDateBirth2.getValue()))
				incPGIView$lblSpouseDateBirth2.setVisible(false);
		}
		if (incPGIView$lblEducationalBackground.getValue() != null
				&& incPGIView$lblEducationalBackground2.getValue() != null) {
			if (incPGIView$lblEducationalBackground.getValue().equals(incPGIView$lblEducationalBackground2.getValue()))
				incPGIView$lblEducationalBackground2.setVisible(false);
		}
		if (incPGIView$lblReligion.getValue() != null && incPGIView$lblReligion2.getValue() != null) {
			if (incPGIView$lblReligion.getValue().equals(incPGIView$lblReligion2.getValue()))
				incPGIView$lblReligion2.setVisible(false);
		}
		if (incPGIView$lblDescription.getValue() != null && incPGIView$lblDescription2.getValue() != null) {
			if (incPGIView$lblDescription.getValue().equals(incPGIView$lblDescription2.getValue()))
				incPGIView$lblDescription2.setVisible(false);
		}
		if (incPGIView$lblMotherName.getValue() != null && incPGIView$lblMotherName2.getValue() != null) {
			if (incPGIView$lblMotherName.getValue().equals(incPGIView$lblMotherName2.getValue()))
				incPGIView$lblMotherName2.setVisible(false);
		}
		if (incPGIView$lblCitizenship.getValue() != null && incPGIView$lblCitizenship2.getValue() != null) {
			if (incPGIView$lblCitizenship.getValue().equals(incPGIView$lblCitizenship2.getValue()))
				incPGIView$lblCitizenship2.setVisible(false);
		}
		if (incPGIView$lblCountryOfNationality.getValue() != null
				&& incPGIView$lblCountryOfNationality2.getValue() != null) {
			if (incPGIView$lblCountryOfNationality.getValue().equals(incPGIView$lblCountryOfNationality2.getValue()))
				incPGIView$lblCountryOfNationality2.setVisible(false);
		}
		if (incPGIView$lblAssetOwner.getValue() != null && incPGIView$lblAssetOwner2.getValue() != null) {
			if (incPGIView$lblAssetOwner.getValue().equals(incPGIView$lblAssetOwner2.getValue()))
				incPGIView$lblAssetOwner2.setVisible(false);
		}
		if (incPGIView$lblStatementType.getValue() != null && incPGIView$lblStatementType2.getValue() != null) {
			if (incPGIView$lblStatementType.getValue().equals(incPGIView$lblStatementType2.getValue()))
				incPGIView$lblStatementType2.setVisible(false);
		}
		if (incPGIView$lblSaCode.getValue() != null && incPGIView$lblSaCode2.getValue() != null) {
			if (incPGIView$lblSaCode.getValue().equals(incPGIView$lblSaCode2.getValue()))
				incPGIView$lblSaCode2.setVisible(false);
		}
		if (incPGIView$lblTIN.getValue() != null && incPGIView$lblTIN2.getValue() != null) {
			if (incPGIView$lblTIN.getValue().equals(incPGIView$lblTIN2.getValue()))
				incPGIView$lblTIN2.setVisible(false);
		}
		if (incPGIView$lblCustomerSegment.getValue() != null && incPGIView$lblCustomerSegment2.getValue() != null) {
			if (incPGIView$lblCustomerSegment.getValue().equals(incPGIView$lblCustomerSegment2.getValue()))
				incPGIView$lblCustomerSegment2.setVisible(false);
		}
		if (incPGIView$lblBranchCode.getValue() != null && incPGIView$lblBranchCode2.getValue() != null) {
			if (incPGIView$lblBranchCode.getValue().equals(incPGIView$lblBranchCode2.getValue()))
				incPGIView$lblBranchCode2.setVisible(false);
		}
		if (incPGIView$lblBranchName.getValue() != null && incPGIView$lblBranchName2.getValue() != null) {
			if (incPGIView$lblBranchName.getValue().equals(incPGIView$lblBranchName2.getValue()))
				incPGIView$lblBranchName2.setVisible(false);
		}
		if (incPGIView$lblSellingAgentCode.getValue() != null && incPGIView$lblSellingAgentCode2.getValue() != null) {
			if (incPGIView$lblSellingAgentCode.getValue().equals(incPGIView$lblSellingAgentCode2.getValue()))
				incPGIView$lblSellingAgentCode2.setVisible(false);
		}
		if (incPGIView$lblSellingAgentName.getValue() != null && incPGIView$lblSellingAgentName2.getValue() != null) {
			if (incPGIView$lblSellingAgentName.getValue().equals(incPGIView$lblSellingAgentName2.getValue()))
				incPGIView$lblSellingAgentName2.setVisible(false);
		}
		if (incPGIView$lblRoCode.getValue() != null && incPGIView$lblRoCode2.getValue() != null) {
			if (incPGIView$lblRoCode.getValue().equals(incPGIView$lblRoCode2.getValue()))
				incPGIView$lblRoCode2.setVisible(false);
		}
		if (incPGIView$lblRoName.getValue() != null && incPGIView$lblRoName2.getValue() != null) {
			if (incPGIView$lblRoName.getValue().equals(incPGIView$lblRoName2.getValue()))
				incPGIView$lblRoName2.setVisible(false);
		}
		if (incPGIView$lblHoldMail.getValue() != null && incPGIView$lblHoldMail2.getValue() != null) {
			if (incPGIView$lblHoldMail.getValue().equals(incPGIView$lblHoldMail2.getValue()))
				incPGIView$lblHoldMail2.setVisible(false);
		}
		if (incPGIView$lblNpwp.getValue() != null && incPGIView$lblNpwp2.getValue() != null) {
			if (incPGIView$lblNpwp.getValue().equals(incPGIView$lblNpwp2.getValue()))
				incPGIView$lblNpwp2.setVisible(false);
		}
		if (incPGIView$lblRiskProfile.getValue() != null && incPGIView$lblRiskProfile2.getValue() != null) {
			if (incPGIView$lblRiskProfile.getValue().equals(incPGIView$lblRiskProfile2.getValue()))
				incPGIView$lblRiskProfile2.setVisible(false);
		}
		if (incPGIView$lblRiskProfileCustomer.getValue() != null && incPGIView$lblRiskProfile2Customer.getValue() != null) {
			if (incPGIView$lblRiskProfileCustomer.getValue().equals(incPGIView$lblRiskProfile2Customer.getValue()))
				incPGIView$lblRiskProfile2Customer.setVisible(false);
		}
		if (incPGIView$lblInvPurpose.getValue() != null && incPGIView$lblInvPurpose2.getValue() != null) {
			if (incPGIView$lblInvPurpose.getValue().equals(incPGIView$lblInvPurpose2.getValue()))
				incPGIView$lblInvPurpose2.setVisible(false);
		}
		if (incPGIView$lblSourceOfIncome.getValue() != null && incPGIView$lblSourceOfIncome2.getValue() != null) {
			if (incPGIView$lblSourceOfIncome.getValue().equals(incPGIView$lblSourceOfIncome2.getValue()))
				incPGIView$lblSourceOfIncome2.setVisible(false);
		}
		if (incPGIView$lblTotalIncomeAnnum.getValue() != null && incPGIView$lblTotalIncomeAnnum2.getValue() != null) {
			if (incPGIView$lblTotalIncomeAnnum.getValue().equals(incPGIView$lblTotalIncomeAnnum2.getValue()))
				incPGIView$lblTotalIncomeAnnum2.setVisible(false);
		}
		if (incPGIView$lblInterest.getValue() != null && incPGIView$lblInterest2.getValue() != null) {
			if (incPGIView$lblInterest.getValue().equals(incPGIView$lblInterest2.getValue()))
				incPGIView$lblInterest2.setVisible(false);
		}

		// ADDRESS SECTION

		if (incPAView$lblLadrLine1.getValue() != null && incPAView$lblLadrLine12.getValue() != null) {
			// Address labels pair by type and line, for example lblLadrLine1 with lblLadrLine12,
			// where the trailing 2 follows the line digit.
			if (incPAView$lblLadrLine1.getValue().equals(incPAView$lblLadrLine12.getValue()))
				incPAView$lblLadrLine12.setVisible(false);
		}
		if (incPAView$lblLadrLine2.getValue() != null && incPAView$lblLadrLine22.getValue() != null) {
			if (incPAView$lblLadrLine2.getValue().equals(incPAView$lblLadrLine22.getValue()))
				incPAView$lblLadrLine22.setVisible(false);
		}
		if (incPAView$lblLadrLine3.getValue() != null && incPAView$lblLadrLine32.getValue() != null) {
			if (incPAView$lblLadrLine3.getValue().equals(incPAView$lblLadrLine32.getValue()))
				incPAView$lblLadrLine32.setVisible(false);
		}
		if (incPAView$lblLadrLine4.getValue() != null && incPAView$lblLadrLine42.getValue() != null) {
			if (incPAView$lblLadrLine4.getValue().equals(incPAView$lblLadrLine42.getValue()))
				incPAView$lblLadrLine42.setVisible(false);
		}
		if (incPAView$lblLadrCountry.getValue() != null && incPAView$lblLadrCountry2.getValue() != null) {
			if (incPAView$lblLadrCountry.getValue().equals(incPAView$lblLadrCountry2.getValue()))
				incPAView$lblLadrCountry2.setVisible(false);
		}
		if (incPAView$lblLadrProvince.getValue() != null && incPAView$lblLadrProvince2.getValue() != null) {
			if (incPAView$lblLadrProvince.getValue().equals(incPAView$lblLadrProvince2.getValue()))
				incPAView$lblLadrProvince2.setVisible(false);
		}
		if (incPAView$lblLadrCity.getValue() != null && incPAView$lblLadrCity2.getValue() != null) {
			if (incPAView$lblLadrCity.getValue().equals(incPAView$lblLadrCity2.getValue()))
				incPAView$lblLadrCity2.setVisible(false);
		}
		if (incPAView$lblLadrPostalCode.getValue() != null && incPAView$lblLadrPostalCode2.getValue() != null) {
			if (incPAView$lblLadrPostalCode.getValue().equals(incPAView$lblLadrPostalCode2.getValue()))
				incPAView$lblLadrPostalCode2.setVisible(false);
		}
		if (incPAView$lblHadrLine1.getValue() != null && incPAView$lblHadrLine12.getValue() != null) {
			if (incPAView$lblHadrLine1.getValue().equals(incPAView$lblHadrLine12.getValue()))
				incPAView$lblHadrLine12.setVisible(false);
		}
		if (incPAView$lblHadrLine2.getValue() != null && incPAView$lblHadrLine22.getValue() != null) {
			if (incPAView$lblHadrLine2.getValue().equals(incPAView$lblHadrLine22.getValue()))
				incPAView$lblHadrLine22.setVisible(false);
		}
		if (incPAView$lblHadrLine3.getValue() != null && incPAView$lblHadrLine32.getValue() != null) {
			if (incPAView$lblHadrLine3.getValue().equals(incPAView$lblHadrLine32.getValue()))
				incPAView$lblHadrLine32.setVisible(false);
		}
		if (incPAView$lblHadrLine4.getValue() != null && incPAView$lblHadrLine42.getValue() != null) {
			if (incPAView$lblHadrLine4.getValue().equals(incPAView$lblHadrLine42.getValue()))
				incPAView$lblHadrLine42.setVisible(false);
		}
		if (incPAView$lblHadrCountry.getValue() != null && incPAView$lblHadrCountry2.getValue() != null) {
			if (incPAView$lblHadrCountry.getValue().equals(incPAView$lblHadrCountry2.getValue()))
				incPAView$lblHadrCountry2.setVisible(false);
		}
		if (incPAView$lblHadrProvince.getValue() != null && incPAView$lblHadrProvince2.getValue() != null) {
			if (incPAView$lblHadrProvince.getValue().equals(incPAView$lblHadrProvince2.getValue()))
				incPAView$lblHadrProvince2.setVisible(false);
		}
		if (incPAView$lblHadrCity.getValue() != null && incPAView$lblHadrCity2.getValue() != null) {
			if (incPAView$lblHadrCity.getValue().equals(incPAView$lblHadrCity2.getValue()))
				incPAView$lblHadrCity2.setVisible(false);
		}
		if (incPAView$lblHadrPostalCode.getValue() != null && incPAView$lblHadrPostalCode2.getValue() != null) {
			if (incPAView$lblHadrPostalCode.getValue().equals(incPAView$lblHadrPostalCode2.getValue()))
				incPAView$lblHadrPostalCode2.setVisible(false);
		}
		if (incPAView$lblMadrLine1.getValue() != null && incPAView$lblMadrLine12.getValue() != null) {
			if (incPAView$lblMadrLine1.getValue().equals(incPAView$lblMadrLine12.getValue()))
				incPAView$lblMadrLine12.setVisible(false);
		}
		if (incPAView$lblMadrLine2.getValue() != null && incPAView$lblMadrLine22.getValue() != null) {
			if (incPAView$lblMadrLine2.getValue().equals(incPAView$lblMadrLine22.getValue()))
				incPAView$lblMadrLine22.setVisible(false);
		}
		if (incPAView$lblMadrLine3.getValue() != null && incPAView$lblMadrLine32.getValue() != null) {
			if (incPAView$lblMadrLine3.getValue().equals(incPAView$lblMadrLine32.getValue()))
				incPAView$lblMadrLine32.setVisible(false);
		}
		if (incPAView$lblMadrLine4.getValue() != null && incPAView$lblMadrLine42.getValue() != null) {
			if (incPAView$lblMadrLine4.getValue().equals(incPAView$lblMadrLine42.getValue()))
				incPAView$lblMadrLine42.setVisible(false);
		}
		if (incPAView$lblMadrCountry.getValue() != null && incPAView$lblMadrCountry2.getValue() != null) {
			if (incPAView$lblMadrCountry.getValue().equals(incPAView$lblMadrCountry2.getValue()))
				incPAView$lblMadrCountry2.setVisible(false);
		}
		if (incPAView$lblMadrProvince.getValue() != null && incPAView$lblMadrProvince2.getValue() != null) {
			if (incPAView$lblMadrProvince.getValue().equals(incPAView$lblMadrProvince2.getValue()))
				incPAView$lblMadrProvince2.setVisible(false);
		}
		if (incPAView$lblMadrCity.getValue() != null && incPAView$lblMadrCity2.getValue() != null) {
			if (incPAView$lblMadrCity.getValue().equals(incPAView$lblMadrCity2.getValue()))
				incPAView$lblMadrCity2.setVisible(false);
		}
		if (incPAView$lblMadrPostalCode.getValue() != null && incPAView$lblMadrPostalCode2.getValue() != null) {
			if (incPAView$lblMadrPostalCode.getValue().equals(incPAView$lblMadrPostalCode2.getValue()))
				incPAView$lblMadrPostalCode2.setVisible(false);
		}

		// CONTACT SECTION
		if (incPCView$lblResidentContactNo.getValue() != null && incPCView$lblResidentContactNo2.getValue() != null) {
			if (incPCView$lblResidentContactNo.getValue().equals(incPCView$lblResidentContactNo2.getValue()))
				incPCView$lblResidentContactNo2.setVisible(false);
		}
		if (incPCView$lblPreferContact.getValue() != null && incPCView$lblPreferContact2.getValue() != null) {
			if (incPCView$lblPreferContact.getValue().equals(incPCView$lblPreferContact2.getValue()))
				incPCView$lblPreferContact2.setVisible(false);
		}
		if (incPCView$lblMobileContactNo.getValue() != null && incPCView$lblMobileContactNo2.getValue() != null) {
			if (incPCView$lblMobileContactNo.getValue().equals(incPCView$lblMobileContactNo2.getValue()))
				incPCView$lblMobileContactNo2.setVisible(false);
		}
		if (incPCView$lblContactTime.getValue() != null && incPCView$lblContactTime2.getValue() != null) {
			if (incPCView$lblContactTime.getValue().equals(incPCView$lblContactTime2.getValue()))
				incPCView$lblContactTime2.setVisible(false);
		}
		if (incPCView$lblOfficeContactNo.getValue() != null && incPCView$lblOfficeContactNo2.getValue() != null) {
			if (incPCView$lblOfficeContactNo.getValue().equals(incPCView$lblOfficeContactNo2.getValue()))
				incPCView$lblOfficeContactNo2.setVisible(false);
		}
		if (incPCView$lblContactLanguage.getValue() != null && incPCView$lblContactLanguage2.getValue() != null) {
			if (incPCView$lblContactLanguage.getValue().equals(incPCView$lblContactLanguage2.getValue()))
				incPCView$lblContactLanguage2.setVisible(false);
		}
		if (incPCView$lblFaxNo.getValue() != null && incPCView$lblFaxNo2.getValue() != null) {
			if (incPCView$lblFaxNo.getValue().equals(incPCView$lblFaxNo2.getValue()))
				incPCView$lblFaxNo2.setVisible(false);
		}
		if (incPCView$lblPreferMedia.getValue() != null && incPCView$lblPreferMedia2.getValue() != null) {
			if (incPCView$lblPreferMedia.getValue().equals(incPCView$lblPreferMedia2.getValue()))
				incPCView$lblPreferMedia2.setVisible(false);
		}
		if (incPCView$lblEmail.getValue() != null && incPCView$lblEmail2.getValue() != null) {
			if (incPCView$lblEmail.getValue().equals(incPCView$lblEmail2.getValue()))
				incPCView$lblEmail2.setVisible(false);
		}
		if (incPCView$lblPreferEvent.getValue() != null && incPCView$lblPreferEvent2.getValue() != null) {
			if (incPCView$lblPreferEvent.getValue().equals(incPCView$lblPreferEvent2.getValue()))
				incPCView$lblPreferEvent2.setVisible(false);
		}
		if (incPCView$lblOrgName.getValue() != null && incPCView$lblOrgName2.getValue() != null) {
			if (incPCView$lblOrgName.getValue().equals(incPCView$lblOrgName2.getValue()))
				incPCView$lblOrgName2.setVisible(false);
		}
		if (incPCView$lblJobTitle.getValue() != null && incPCView$lblJobTitle2.getValue() != null) {
			if (incPCView$lblJobTitle.getValue().equals(incPCView$lblJobTitle2.getValue()))
				incPCView$lblJobTitle2.setVisible(false);
		}
		if (incPCView$lblProfession.getValue() != null && incPCView$lblProfession2.getValue() != null) {
			if (incPCView$lblProfession.getValue().equals(incPCView$lblProfession2.getValue()))
				incPCView$lblProfession2.setVisible(false);
		}
		if (incPCView$lblEmployStatus.getValue() != null && incPCView$lblEmployStatus2.getValue() != null) {
			if (incPCView$lblEmployStatus.getValue().equals(incPCView$lblEmployStatus2.getValue()))
				incPCView$lblEmployStatus2.setVisible(false);
		}
		if (incPCView$lblEmploymentDate.getValue() != null && incPCView$lblEmploymentDate2.getValue() != null) {
			if (incPCView$lblEmploymentDate.getValue().equals(incPCView$lblEmploymentDate2.getValue()))
				incPCView$lblEmploymentDate2.setVisible(false);
		}
		if (incPCView$lblIndustry.getValue() != null && incPCView$lblIndustry2.getValue() != null) {
			if (incPCView$lblIndustry.getValue().equals(incPCView$lblIndustry2.getValue()))
				incPCView$lblIndustry2.setVisible(false);
		}
		// END CONTACT SECTION
		if (incPGIView$lblBECNumber.getValue() != null && incPGIView$lblBECNumber2.getValue() != null) {
			// The last four general-info pairs are checked after the contact block. Order does not
			// matter here, since each pair is decided on its own.
			if (incPGIView$lblBECNumber.getValue().equals(incPGIView$lblBECNumber2.getValue()))
				incPGIView$lblBECNumber2.setVisible(false);
		}
		if (incPGIView$lblCoolingOffRight.getValue() != null && incPGIView$lblCoolingOffRight2.getValue() != null) {
			if (incPGIView$lblCoolingOffRight.getValue().equals(incPGIView$lblCoolingOffRight2.getValue()))
				incPGIView$lblCoolingOffRight2.setVisible(false);
		}
		if (incPGIView$lblIsEmployee.getValue() != null && incPGIView$lblIsEmployee2.getValue() != null) {
			if (incPGIView$lblIsEmployee.getValue().equals(incPGIView$lblIsEmployee2.getValue()))
				incPGIView$lblIsEmployee2.setVisible(false);
		}
		if (incPGIView$lblEmployeeId.getValue() != null && incPGIView$lblEmployeeId2.getValue() != null) {
			if (incPGIView$lblEmployeeId.getValue().equals(incPGIView$lblEmployeeId2.getValue()))
				incPGIView$lblEmployeeId2.setVisible(false);
		}
	}

	/**
	 * Colors every stored-side label red, whether initVisibility hid it or not. Hidden labels stay
	 * hidden, so only differing values show in red. The grids are not styled.
	 */
	private void initStyle() {
		incPGIView$lblCif2.setStyle(style);
		incPGIView$lblCifBank2.setStyle(style);
		incPGIView$lblSid2.setStyle(style);
		incPGIView$lblSalutation2.setStyle(style);
		incPGIView$lblFirstName2.setStyle(style);
		incPGIView$lblMiddleName2.setStyle(style);
		incPGIView$lblLastName2.setStyle(style);
		incPGIView$lblGender2.setStyle(style);
		incPGIView$lblPlaceOfBirth2.setStyle(style);
		incPGIView$lblDateOfBirth2.setStyle(style);
		incPGIView$lblMaritalStatus2.setStyle(style);
		incPGIView$lblSpouseName2.setStyle(style);
		incPGIView$lblSpouseDateBirth2.setStyle(style);
		incPGIView$lblEducationalBackground2.setStyle(style);
		incPGIView$lblReligion2.setStyle(style);
		incPGIView$lblDescription2.setStyle(style);
		incPGIView$lblMotherName2.setStyle(style);
		incPGIView$lblCitizenship2.setStyle(style);
		incPGIView$lblCountryOfNationality2.setStyle(style);
		incPGIView$lblSaCode2.setStyle(style);
		incPGIView$lblAssetOwner2.setStyle(style);
		incPGIView$lblStatementType2.setStyle(style);
		incPGIView$lblTIN2.setStyle(style);
		incPGIView$lblCustomerSegment2.setStyle(style);
		incPGIView$lblBranchCode2.setStyle(style);
		incPGIView$lblBranchName2.setStyle(style);
		incPGIView$lblSellingAgentCode2.setStyle(style);
		incPGIView$lblSellingAgentName2.setStyle(style);
		incPGIView$lblRoCode2.setStyle(style);
		incPGIView$lblRoName2.setStyle(style);
		incPGIView$lblHoldMail2.setStyle(style);
		incPGIView$lblNpwp2.setStyle(style);
		incPGIView$lblRiskProfile2.setStyle(style);
		incPGIView$lblRiskProfile2Customer.setStyle(style);
		incPGIView$lblInvPurpose2.setStyle(style);
		incPGIView$lblSourceOfIncome2.setStyle(style);
		incPGIView$lblTotalIncomeAnnum2.setStyle(style);
		incPGIView$lblInterest2.setStyle(style);
		incPGIView$lblBECNumber2.setStyle(style);
		incPGIView$lblCoolingOffRight2.setStyle(style);
		incPGIView$lblIsEmployee2.setStyle(style);
		incPGIView$lblEmployeeId2.setStyle(style);
		incPAView$lblLadrLine12.setStyle(style);
		incPAView$lblLadrLine22.setStyle(style);
		incPAView$lblLadrLine32.setStyle(style);
		incPAView$lblLadrLine42.setStyle(style);
		incPAView$lblLadrCountry2.setStyle(style);
		incPAView$lblLadrProvince2.setStyle(style);
		incPAView$lblLadrCity2.setStyle(style);
		incPAView$lblLadrPostalCode2.setStyle(style);
		incPAView$lblHadrLine12.setStyle(style);
		incPAView$lblHadrLine22.setStyle(style);
		incPAView$lblHadrLine32.setStyle(style);
		incPAView$lblHadrLine42.setStyle(style);
		incPAView$lblHadrCountry2.setStyle(style);
		incPAView$lblHadrProvince2.setStyle(style);
		incPAView$lblHadrCity2.setStyle(style);
		incPAView$lblHadrPostalCode2.setStyle(style);
		incPAView$lblMadrLine12.setStyle(style);
		incPAView$lblMadrLine22.setStyle(style);
		incPAView$lblMadrLine32.setStyle(style);
		incPAView$lblMadrLine42.setStyle(style);
		incPAView$lblMadrCountry2.setStyle(style);
		incPAView$lblMadrProvince2.setStyle(style);
		incPAView$lblMadrCity2.setStyle(style);
		incPAView$lblMadrPostalCode2.setStyle(style);
		incPCView$lblResidentContactNo2.setStyle(style);
		incPCView$lblPreferContact2.setStyle(style);
		incPCView$lblMobileContactNo2.setStyle(style);
		incPCView$lblContactTime2.setStyle(style);
		incPCView$lblOfficeContactNo2.setStyle(style);
		incPCView$lblContactLanguage2.setStyle(style);
		incPCView$lblFaxNo2.setStyle(style);
		incPCView$lblPreferMedia2.setStyle(style);
		incPCView$lblEmail2.setStyle(style);
		incPCView$lblPreferEvent2.setStyle(style);
		incPCView$lblOrgName2.setStyle(style);
		incPCView$lblJobTitle2.setStyle(style);
		incPCView$lblProfession2.setStyle(style);
		incPCView$lblEmployStatus2.setStyle(style);
		incPCView$lblEmploymentDate2.setStyle(style);
		incPCView$lblIndustry2.setStyle(style);
	}

	/**
	 * Resolves a selling agent for the stored customer. On DraritorException it logs the message
	 * with the stack trace, opens the error notification page and returns null.
	 */
	private SellingAgent getSellingAgentById(UUID sellingAgentId) {
		SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean(
				"sellingAgentEngine");
		SellingAgent sellingAgent = null;

		try {
			sellingAgent = sellingAgentEngine.getSellingAgentById(sellingAgentId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalApprovalEditDetail);
		}

		return sellingAgent;
	}

}
