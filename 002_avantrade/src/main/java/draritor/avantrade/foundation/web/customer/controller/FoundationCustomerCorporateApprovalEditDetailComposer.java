/*
 * Shows a corporate customer's pending change for approval as two columns and then approves or
 * rejects it through CustomerEngine. doAfterCompose deserializes the customer carried in the
 * approval data into the plain labels and grids. It then loads the customer stored under the same
 * id into the labels and grids suffixed 2, reading attached identity and document files from disk
 * for that second set. After both columns are filled, second-column values equal to the first are
 * hidden, the rest are styled red, and rows are shown or hidden by application type. Button
 * handlers only open a confirmation dialog, and confirmDialogDoYes performs the chosen approve,
 * reject or close.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.Domicile;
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
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * The auth-person callback interface lets the view window, opened from the second-column
 * authorised person grid, hand an edited contact back through doAfterViewAuthPerson.
 */
public class FoundationCustomerCorporateApprovalEditDetailComposer extends CommonComposer implements
		FoundationCustomerViewAuthPersonInterface {
	
	private static final long serialVersionUID = -6777987416656980400L;
	private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateApprovalEditDetailComposer.class);
	
	/**
	 * Set in doAfterCompose from the window's parent. It supplies the summary window that Back
	 * returns to and the create zul passed to the notification page, and it receives this window
	 * through setWinDetail.
	 */
	private AbstractMainWindowApproval parent;
	/**
	 * Root window of this view; it is the parent for navigation to the notification page, for the
	 * auth-person view and for lookup error notifications.
	 */
	private Window winCorporateApprovalEditDetail;
	
	/**
	 * Key under which the opener passes the AVMApplicationData in arg. It is read at composition
	 * and again when approving or rejecting.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Module label inserted into approve and reject result messages.
	 */
	private static final String MODULE_NAME = "Customer";
	
	//Approval & Reject
	private Textbox txtRejectionNote;
	/**
	 * Error label paired with txtRejectionNote in doValidate; a reject only reaches its
	 * confirmation dialog when the note is non-empty.
	 */
	private Label errRejectionNoteEmpty;
	
	/**
	 * Inline style that initStyle applies to every second-column label, so the values still
	 * visible after initVisibility appear in red.
	 */
	private static final String style = "color:red";
	
	// Incl. CGIView
	// Customer's Information CIF
	private Label incCGIView$lblCif;
	/**
	 * Fields named includeId$componentId follow the ZK forwarding composer convention, each
	 * referring to a component inside the named include's id space. These unsuffixed labels form
	 * the first column, filled from the customer deserialized from the approval data.
	 */
	private Label incCGIView$lblCifBank;
	private Label incCGIView$lblSid;
	private Label incCGIView$lblCompanyName;
	private Label incCGIView$lblDomicile;
	private Label incCGIView$lblCustomerSegment;
	private Label incCGIView$lblBranchCode;
	private Label incCGIView$lblBranchName;
	private Label incCGIView$lblSellingAgentCode;
	private Label incCGIView$lblSellingAgentName;
	private Label incCGIView$lblRoCode;
	private Label incCGIView$lblRoName;
	private Label incCGIView$lblNpwp;
	private Label incCGIView$lblRegDateNpwp;
	private Label incCGIView$lblRiskProfile;
	private Label incCGIView$lblHoldMail;
	private Label incCGIView$lblCompanyCategory;
	private Label incCGIView$lblIndustryType;
	private Label incCGIView$lblCompanyType;
	private Label incCGIView$lblFundSource;
	private Label incCGIView$lblIncome;
	private Label incCGIView$lblInvestPurpose;
	private Label incCGIView$lblTaxRate;
	private Label incCGIView$lblSkdNumber;
	private Label incCGIView$lblExpiredDateSkd;
	private Label incCGIView$lblCompanyLocation;
	private Label incCGIView$lblEstablishmentDate;
	private Label incCGIView$lblArticleOfAssociation;
	private Label incCGIView$lblBussinessRegCertNo;
	private Label incCGIView$lblFIAssetFirstYear;
	private Label incCGIView$lblFIAssetSecondYear;
	private Label incCGIView$lblFIAssetThirdYear;
	private Label incCGIView$lblFIOperatingProfitFirstYear;
	private Label incCGIView$lblFIOperatingProfitSecondYear;
	private Label incCGIView$lblFIOperatingProfitThirdYear;
	private Label incCGIView$lblCoolingOffRight;
	private Label incCGIView$lblCountryOfNationality;
	private Label incCGIView$lblCountryOfNationalityView;
	private Label incCGIView$lblStatementType;
	
	// Legal Address
	private Label incCAView$lblLadrLine1;
	private Label incCAView$lblLadrLine2;
	private Label incCAView$lblLadrLine3;
	private Label incCAView$lblLadrLine4;
	private Label incCAView$lblLadrCountry;
	private Label incCAView$lblLadrProvince;
	private Label incCAView$lblLadrCity;
	private Label incCAView$lblLadrPostalCode;
	private Label incCAView$lblLBusinessPhone;
	private Label incCAView$lblLEmailAddress;
	private Label incCAView$lblLFaxNumber;
	
	// Mailing Address
	private Label incCAView$lblMadrLine1;
	private Label incCAView$lblMadrLine2;
	private Label incCAView$lblMadrLine3;
	private Label incCAView$lblMadrLine4;
	private Label incCAView$lblMadrCountry;
	private Label incCAView$lblMadrProvince;
	private Label incCAView$lblMadrCity;
	private Label incCAView$lblMadrPostalCode;

	// Identification Information
	private ListModelList identificationModelList = new ListModelList();
	/**
	 * First-column grids. Each model list is replaced by a new ListModelList when its init method
	 * runs, so the empty lists created here are only seen when no approval data arrived.
	 */
	private Grid incCIView$grdIdentificationInformation;
	
	// Document Completeness
	private ListModelList documentModelList = new ListModelList();
	private Grid incCDView$grdDocumentsInformation;
	
	// Contact Information
	private ListModelList authorizedModelList = new ListModelList();
	private ListModelList contactModelList = new ListModelList();
	private Grid incCAPView$grdAuthPerson;
	private Grid incCAPView$grdContacts;
	
	
	
	// end of Incl CGIView
	
	
	
	// Incl. CGIView (2)
	// Customer's Information CIF (2)
	private Label incCGIView$lblCif2;
	/**
	 * Labels ending in 2 form the second column, filled from the customer loaded by id. Only these
	 * labels are hidden by initVisibility and coloured by initStyle.
	 */
	private Label incCGIView$lblCifBank2;
	private Label incCGIView$lblSid2;
	private Label incCGIView$lblCompanyName2;
	private Label incCGIView$lblDomicile2;
	private Label incCGIView$lblCustomerSegment2;
	private Label incCGIView$lblBranchCode2;
	private Label incCGIView$lblBranchName2;
	private Label incCGIView$lblSellingAgentCode2;
	private Label incCGIView$lblSellingAgentName2;
	private Label incCGIView$lblRoCode2;
	private Label incCGIView$lblRoName2;
	private Label incCGIView$lblNpwp2;
	private Label incCGIView$lblRegDateNpwp2;
	private Label incCGIView$lblRiskProfile2;
	private Label incCGIView$lblHoldMail2;
	private Label incCGIView$lblCompanyCategory2;
	private Label incCGIView$lblIndustryType2;
	private Label incCGIView$lblCompanyType2;
	private Label incCGIView$lblFundSource2;
	private Label incCGIView$lblIncome2;
	private Label incCGIView$lblInvestPurpose2;
	private Label incCGIView$lblTaxRate2;
	private Label incCGIView$lblSkdNumber2;
	private Label incCGIView$lblExpiredDateSkd2;
	private Label incCGIView$lblCompanyLocation2;
	private Label incCGIView$lblEstablishmentDate2;
	private Label incCGIView$lblArticleOfAssociation2;
	private Label incCGIView$lblBussinessRegCertNo2;
	private Label incCGIView$lblFIAssetFirstYear2;
	private Label incCGIView$lblFIAssetSecondYear2;
	private Label incCGIView$lblFIAssetThirdYear2;
	private Label incCGIView$lblFIOperatingProfitFirstYear2;
	private Label incCGIView$lblFIOperatingProfitSecondYear2;
	private Label incCGIView$lblFIOperatingProfitThirdYear2;
	private Label incCGIView$lblCoolingOffRight2;
	private Label incCGIView$lblCountryOfNationality2;
	private Label incCGIView$lblCountryOfNationalityView2;
	private Label incCGIView$lblStatementType2;
	
	// Legal Address (2)
	private Label incCAView$lblLadrLine12;
	private Label incCAView$lblLadrLine22;
	private Label incCAView$lblLadrLine32;
	private Label incCAView$lblLadrLine42;
	private Label incCAView$lblLadrCountry2;
	private Label incCAView$lblLadrProvince2;
	private Label incCAView$lblLadrCity2;
	private Label incCAView$lblLadrPostalCode2;
	private Label incCAView$lblLBusinessPhone2;
	private Label incCAView$lblLEmailAddress2;
	private Label incCAView$lblLFaxNumber2;
	
	// Mailing Address (2)
	private Label incCAView$lblMadrLine12;
	private Label incCAView$lblMadrLine22;
	private Label incCAView$lblMadrLine32;
	private Label incCAView$lblMadrLine42;
	private Label incCAView$lblMadrCountry2;
	private Label incCAView$lblMadrProvince2;
	private Label incCAView$lblMadrCity2;
	private Label incCAView$lblMadrPostalCode2;

	// Identification Information (2)
	private ListModelList identificationModelList2 = new ListModelList();
	/**
	 * Second-column grids. The identification and document lists here hold objects whose uploaded
	 * file bytes were read from disk before binding.
	 */
	private Grid incCIView$grdIdentificationInformation2;
	
	// Contact Information (2)
	private ListModelList authorizedModelList2 = new ListModelList();
	private ListModelList contactModelList2 = new ListModelList();
	private Grid incCAPView$grdAuthPerson2;
	private Grid incCAPView$grdContacts2;

	// Document Completeness (2)
	private ListModelList documentModelList2 = new ListModelList();
	private Grid incCDView$grdDocumentsInformation2;
	
	// Approve/Reject/Cancel Confirmation
	private static final String Action = "Action";
	/**
	 * Values stored under the Action key of the confirmation map; confirmDialogDoYes compares
	 * against them to choose approve, reject or close.
	 */
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	private static final String Close = "Close";
	
	/**
	 * Application type parsed from the system parameter in applyConditionalAttribute, where it is
	 * only used.
	 */
	private short appType;
	
	/**
	 * Rows toggled by applyConditionalAttribute; which set is visible depends on whether the
	 * application type code is the selling agent or the custodian code.
	 */
	private Row incCGIView$rowSellingAgentCode;
	private Row incCGIView$rowSellingAgentName;
	private Row incCGIView$rowBranchCode;
	private Row incCGIView$rowBranchName;
	private Row incCGIView$rowROCode;
	private Row incCGIView$rowROName;
	private Row incCGIView$rowHoldMail;

	/**
	 * Row counter shared by the second-column authorised person renderer. It is reset to 0 when
	 * that renderer is created and set to the replaced row's index before a write-back.
	 */
	private int indexAuthRow;
	
	/**
	 * Fills the columns in a fixed order: the deserialized customer fills the first column, then
	 * the customer stored under its id fills the second. initVisibility, initStyle and
	 * applyConditionalAttribute run last because they compare, style or toggle labels both columns
	 * have already set. When arg holds no approval data, none of the init methods run and only
	 * these three steps apply.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		// The cast requires the window's parent to be a
		// MainWinFoundationCustomerCorporateApproval; any other parent aborts composition with a
		// ClassCastException before anything is shown.
		parent = (MainWinFoundationCustomerCorporateApproval) winCorporateApprovalEditDetail.getParent();
		parent.setWinDetail(winCorporateApprovalEditDetail);
		
			// The approval data is read from the composer's arg map under AVM_DATA;
			// confirmDialogDoYes reads the same entry again later.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				// The serialized payload is the pending customer record. It drives the first
				// column and supplies the id used to load the stored record below.
				Customer newCustomer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());
		
				Customer oldCustomer = null;
				
				if (newCustomer != null) {
					initGeneralInfo(newCustomer);
					initIdentification(newCustomer);
					initAddress(newCustomer);
					initDocumentCompleteness(newCustomer);
					initContact(newCustomer);
					
					// Loaded only after the first column is filled. If the engine returns null,
					// the second column is left unfilled and only the three closing steps still
					// run.
					oldCustomer = customerEngine.getCustomerById(newCustomer.getCustomerId());
				}
				
				// The second column fills documents after contacts. Its identification and
				// document steps read files from disk, so an IOException there propagates out of
				// doAfterCompose.
				if(oldCustomer != null){
					initNewGeneralInfo(oldCustomer);
					initNewIdentification(oldCustomer);
					initNewAddress(oldCustomer);
					initNewContact(oldCustomer);
					initNewDocument(oldCustomer);
				}
					
			}
		
			// These three calls run whether or not approval data was present, so they must cope
			// with labels the init methods never set.
			initVisibility();
			initStyle();
			applyConditionalAttribute();
	}
	
	/**
	 * Reads the APPLICATION_TYPE system parameter and shows one of two row sets. The selling agent
	 * code hides the selling agent rows and shows the branch, RO and hold mail rows; the custodian
	 * code does the opposite. Any other code leaves every row as the page declared it.
	 */
	private void applyConditionalAttribute()
	{
		
		ReferenceLookupEngine referenceLookupEngine =
				(ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		try {
			// The parameter value is parsed as a short; a value such as "x" throws
			// NumberFormatException, which is only logged, so no row changes.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			if(appType == ApplicationType.SELLINGAGENT.getCode())
			{
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);

				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);
				incCGIView$rowHoldMail.setVisible(true);
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode())
			{
				// Mirror image of the branch above: only the selling agent rows are shown.
				incCGIView$rowSellingAgentCode.setVisible(true);
				incCGIView$rowSellingAgentName.setVisible(true);
				
				incCGIView$rowBranchCode.setVisible(false);
				incCGIView$rowBranchName.setVisible(false);
				incCGIView$rowROCode.setVisible(false);
				incCGIView$rowROName.setVisible(false);
				incCGIView$rowHoldMail.setVisible(false);
			}
		}
		catch (NumberFormatException e) {

			// Both exception types are logged and swallowed, so a bad or missing parameter never
			// stops the window from opening.
			log.error(e.getMessage(), e);
		}
		catch (DraritorException e) {

			log.error(e.getMessage(), e);

		}
	}
	
	// <=================================================== Initialization Section =================================================>
	
	private void initGeneralInfo(Customer customer) throws DraritorException {
		
		// Fills the first-column labels from the deserialized customer. Nullable dates and the tax
		// rate become empty strings. Lookups go through getLookupValue and getScoreDescription,
		// which return an empty string when nothing is found. Branch and RO labels are only set
		// when their lookup returns a record.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			
		// One formatter with the configured date pattern serves the three date fields below, each
		// formatted only when non-null.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			
		incCGIView$lblCif.setValue(customer.getCif().toString());
		incCGIView$lblCifBank.setValue(customer.getCifBank());
		incCGIView$lblSid.setValue(customer.getSid());
		incCGIView$lblCompanyName.setValue(customer.getCompanyName());
		// The domicile code is turned into its display text through the Domicile constant; hold
		// mail below is mapped the same way through HoldMail.
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());
		
		String strRegDateNpwp = "";
		if(customer.getRegistrationDate() != null){
			strRegDateNpwp = sdf.format(customer.getRegistrationDate());
		}
		incCGIView$lblRegDateNpwp.setValue(strRegDateNpwp);
		incCGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileId()));
		// Unlike the cooling-off flag below, the hold mail code is mapped without a null check.
		incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		incCGIView$lblCompanyCategory.setValue(getLookupValue(customer.getCompanyCategory()));
		incCGIView$lblIndustryType.setValue( getLookupValue(customer.getIndustryType()));
		incCGIView$lblCompanyType.setValue(getLookupValue(customer.getCompanyType()));	
		incCGIView$lblFundSource.setValue(getLookupValue(customer.getFundSource()));						
		incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));
		incCGIView$lblInvestPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		
		String strTaxRate = "";
		if(customer.getTaxRate() != null){
			// toEngineeringString keeps the plain decimal form without a percent sign, for example
			// a rate of 10 shows as "10". The second column appends "%".
			strTaxRate = customer.getTaxRate().toEngineeringString();
		}
		incCGIView$lblTaxRate.setValue(strTaxRate);	
		
		incCGIView$lblSkdNumber.setValue(customer.getCodNo());
		
		String strExpiredDateSkd = "";
		if(customer.getCodExpiredDate() != null){
			strExpiredDateSkd = sdf.format(customer.getCodExpiredDate());
		}			
		incCGIView$lblExpiredDateSkd.setValue(strExpiredDateSkd);
		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
		
		String strEstablishmentDate = "";
		if(customer.getEstablishmentDate() != null){
			strEstablishmentDate = sdf.format(customer.getEstablishmentDate());
		}
		incCGIView$lblEstablishmentDate.setValue(strEstablishmentDate);	
		incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());	
		incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());	
		incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer.getAssetY1()));
		incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer.getAssetY2()));
		incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer.getAssetY3()));
		incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer.getProfitY3()));
		
		// The cooling-off label is only written for a non-null flag, so with a null flag it keeps
		// the value the page gave it.
		if(customer.getCoolingPeriodFlag() != null){
			incCGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag()).getValue());
		}
				
		// BRANCH INFORMATION		
		Branch branch = referenceLookupEngine.getBranchById(customer.getBranchId());							
		// A missing branch leaves both branch labels untouched instead of clearing them; the RO
		// labels below follow the same rule.
		if(branch!=null){
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
		}
		
		// Code and name are taken as stored on the deserialized customer. The second column
		// instead resolves the agent by id through SellingAgentEngine and uses its display name,
		// so the two columns draw these values from different sources.
		incCGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incCGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());
		
		// The sales record supplies the RO code and name; a null sales id or an unknown one leaves
		// both RO labels as they were.
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if(sales != null){
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());
		}
		
		// Country and statement type are logged and resolved only when present. getCountryByCode
		// returns null for an unknown code, which is then written to the label.
		if(customer.getCountryCode() != null){
			log.info("countryCodeNew : "+customer.getCountryCode());
			incCGIView$lblCountryOfNationality.setValue(getCountryByCode(customer.getCountryCode()));
		}
		
		
		if(customer.getStatementType() != null){
			log.info("statementTypeNew : "+customer.getStatementType());
			incCGIView$lblStatementType.setValue(getLookupValueStatementType(customer.getStatementType()));
		}
				
	}
	
	/**
	 * Maps statement type 1 to the hard-copy label and 2 to the e-statement label; any other value
	 * gives an empty string. The Short is unboxed for the comparison, so a null would throw, and
	 * both callers check for null first.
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
	 * Second-column counterpart of initGeneralInfo, filled from the customer loaded by id,
	 * whatever the parameter is called. It differs in two places: the tax rate gets a percent
	 * suffix, and the selling agent is looked up through SellingAgentEngine by id.
	 */
	private void initNewGeneralInfo(Customer newCustomer) throws DraritorException {
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			
		incCGIView$lblCif2.setValue(newCustomer.getCif().toString());
		incCGIView$lblCifBank2.setValue(newCustomer.getCifBank());
		incCGIView$lblSid2.setValue(newCustomer.getSid());
		incCGIView$lblCompanyName2.setValue(newCustomer.getCompanyName());
		// Same conversions as the first column, so equal stored values give equal strings that
		// initVisibility can match.
		incCGIView$lblDomicile2.setValue(Domicile.getDomicile(newCustomer.getDomicile()).getValue());
			
		incCGIView$lblCustomerSegment2.setValue(getLookupValue(newCustomer.getSegment()));
		incCGIView$lblNpwp2.setValue(newCustomer.getTaxIdNo());
		
		String strRegDateNpwp2 = "";
		if(newCustomer.getRegistrationDate() != null){
			strRegDateNpwp2 = sdf.format(newCustomer.getRegistrationDate());
		}
			
		incCGIView$lblRegDateNpwp2.setValue(strRegDateNpwp2);
		incCGIView$lblRiskProfile2.setValue(getScoreDescription(newCustomer.getRiskProfileId()));
		incCGIView$lblHoldMail2.setValue(HoldMail.getHoldMail(newCustomer.getHoldMail()).getValue());
		incCGIView$lblCompanyCategory2.setValue(getLookupValue(newCustomer.getCompanyCategory()));
		incCGIView$lblIndustryType2.setValue( getLookupValue(newCustomer.getIndustryType()));
		incCGIView$lblCompanyType2.setValue(getLookupValue(newCustomer.getCompanyType()));	
		incCGIView$lblFundSource2.setValue(getLookupValue(newCustomer.getFundSource()));						
		incCGIView$lblIncome2.setValue(getLookupValue(newCustomer.getIncome()));
		incCGIView$lblInvestPurpose2.setValue(getLookupValue(newCustomer.getInvestmentPurpose()));
		
		String strTaxRate2 = "";
		if(newCustomer.getTaxRate() != null){
			// For example, a stored rate of 10 shows "10%" here but "10" in the first column, so
			// initVisibility's exact string comparison hides the tax rate only when both columns
			// are empty strings.
			strTaxRate2 = newCustomer.getTaxRate().toEngineeringString().concat("%");
		}
			
		incCGIView$lblTaxRate2.setValue(strTaxRate2);	
		incCGIView$lblSkdNumber2.setValue(newCustomer.getCodNo());
		
		String strExpiredDateSkd2 = "";
		if(newCustomer.getCodExpiredDate() != null){
			strExpiredDateSkd2 = sdf.format(newCustomer.getCodExpiredDate());
		}	
		incCGIView$lblExpiredDateSkd2.setValue(strExpiredDateSkd2);
		incCGIView$lblCompanyLocation2.setValue(newCustomer.getCompanyLocation());
		
		String strEstablishmentDate2 = "";
		if(newCustomer.getEstablishmentDate() != null){
			strEstablishmentDate2 = sdf.format(newCustomer.getEstablishmentDate());
		}
		incCGIView$lblEstablishmentDate2.setValue(strEstablishmentDate2);	
		incCGIView$lblArticleOfAssociation2.setValue(newCustomer.getAssociationArticle());	
		incCGIView$lblBussinessRegCertNo2.setValue(newCustomer.getBrcNo());	
		incCGIView$lblFIAssetFirstYear2.setValue(getLookupValue(newCustomer.getAssetY1()));
		incCGIView$lblFIAssetSecondYear2.setValue(getLookupValue(newCustomer.getAssetY2()));
		incCGIView$lblFIAssetThirdYear2.setValue(getLookupValue(newCustomer.getAssetY3()));
		incCGIView$lblFIOperatingProfitFirstYear2.setValue(getLookupValue(newCustomer.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear2.setValue(getLookupValue(newCustomer.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear2.setValue(getLookupValue(newCustomer.getProfitY3()));
		
		if(newCustomer.getCoolingPeriodFlag() != null){
			incCGIView$lblCoolingOffRight2.setValue(CoolingOffRight.getCoolingOffRight(newCustomer.getCoolingPeriodFlag()).getValue());
		}
		
		
		// BRANCH INFORMATION
		Branch branch = referenceLookupEngine.getBranchById(newCustomer.getBranchId());							
		if(branch!=null){
			incCGIView$lblBranchCode2.setValue(branch.getBranchCode());
			incCGIView$lblBranchName2.setValue(branch.getBranchName());
		}
		
		// The selling agent engine is fetched here because only the second column resolves the
		// agent by id.
		SellingAgentEngine sellingAgentEngine = 
				(SellingAgentEngine)ContextHelper.getApplicationContext().getBean("sellingAgentEngine");	
		
		// A null result leaves both selling agent labels as the page set them.
		SellingAgent sellingAgent = sellingAgentEngine.getSellingAgentById(newCustomer.getSellingAgentId());
		
		
		if(sellingAgent != null){
			incCGIView$lblSellingAgentCode2.setValue(sellingAgent.getSellingAgentCode());
			incCGIView$lblSellingAgentName2.setValue(sellingAgent.getDisplayName());
		}
		
		// As in the first column, a missing sales record leaves the RO labels untouched.
		Sales sales = referenceLookupEngine.getSalesById(newCustomer.getSalesId());
		if(sales != null){
			incCGIView$lblRoCode2.setValue(sales.getSalesCode());
			incCGIView$lblRoName2.setValue(sales.getSalesName());
		}
		
		if(newCustomer.getCountryCode() != null){
			log.info("countryCodeOld : "+newCustomer.getCountryCode());
			incCGIView$lblCountryOfNationality2.setValue(getCountryByCode(newCustomer.getCountryCode()));
		}
		
		if(newCustomer.getStatementType() != null){
			log.info("statementTypeOld : "+newCustomer.getStatementType());
			incCGIView$lblStatementType2.setValue(getLookupValueStatementType(newCustomer.getStatementType()));
		}
		
	}
	
	/**
	 * Resolves a risk-profile score id to its name through CustomerEngine. A null result gives an
	 * empty string, and so does any exception, which is logged, so a failed score lookup blanks
	 * the label instead of stopping composition.
	 */
	private String getScoreDescription(UUID scoreId) {
		CustomerEngine customerEngine = (CustomerEngine)ContextHelper.getApplicationContext().getBean("customerEngine");
		String scoreDesc = "";
		Score score = null;
		try {
			score = customerEngine.getScoreById(scoreId);
			if(score != null){
				scoreDesc = score.getScoreName();
			}
		} catch(Exception e) {
			log.error(e);
		}
		return scoreDesc;
	}
	
	/**
	 * Binds the first grid directly to the deserialized customer's id list. No files are read
	 * here, so the download link works only if the serialized CustomerId already carries bytes and
	 * a file name.
	 */
	private void initIdentification(Customer customer) {
		List<CustomerId> customerIds = customer.getCustomerIds();
			
		identificationModelList = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation.setModel(identificationModelList);
		incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}
	
	/**
	 * Before binding the second grid, looks for an uploaded file for each identity on disk and
	 * attaches its name and bytes to that CustomerId, so the row renderer's download link can
	 * serve it. The id type's lookup code selects the file stem: NID, PAS and KTS, compared
	 * case-insensitively, become KTP, PASS and KITAS, and any other code is used as is.
	 */
	private void initNewIdentification(Customer newCustomer) throws DraritorException, IOException {
		List<CustomerId> customerIds = newCustomer.getCustomerIds();
	
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		String clientCode = "";
		// A null client code becomes empty, so the stem then starts with the dash, for example
		// "-KTP".
		if(newCustomer.getClientCode() != null) {
			clientCode = newCustomer.getClientCode();
		}
		for (CustomerId custId : newCustomer.getCustomerIds()) {
			// Read once per identity from the foundation resources. The path is this directory
			// followed directly by the stem with no separator added, so the configured value has
			// to end with one.
			String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");
			String documentType = "";
			boolean checkFile = false;
			
			// The lookup result is dereferenced directly, so every identity's id type has to
			// resolve to a lookup detail.
			LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custId.getIdType());
			if(lookupDetail.getLookupCode().equalsIgnoreCase("NID")){
				documentType = "KTP";
			}else if(lookupDetail.getLookupCode().equalsIgnoreCase("PAS")){
				documentType = "PASS";
			}else if(lookupDetail.getLookupCode().equalsIgnoreCase("KTS")){
				documentType = "KITAS";
			}else{
				documentType = lookupDetail.getLookupCode();
			}
			
			// For example, client code "C01" and lookup code "PAS" give the stem "C01-PASS". When
			// getUploadedFileExt returns an extension, the file name is the stem plus that
			// extension and the bytes come from the same path plus extension. A null extension
			// leaves the CustomerId without a file.
			String fileName = clientCode + "-" + documentType;
			String filePath = directory + clientCode + "-" + documentType;
			String fileExt = FileUtil.getUploadedFileExt(filePath);
			if (fileExt != null) {
				custId.setFileName(fileName+fileExt);
				// The whole file is loaded into memory; a read failure propagates as IOException
				// through doAfterCompose.
				custId.setUploadedFile(Files.readAllBytes(Paths.get(filePath + fileExt)));
			}
			
		}
		
		
		// customerIds is the same list whose elements the loop above modified, so the grid renders
		// identities that already carry their files.
		identificationModelList2 = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation2.setModel(identificationModelList2);
		incCIView$grdIdentificationInformation2.setRowRenderer(createIdentificationGridRowRenderer());
		
	}
	
	/**
	 * Renders one identity per row: number, owner name, resolved type, issued date (empty when
	 * null) and a download link. Both identification grids use this renderer.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		SerializableRowRenderer rowRenderer =
		new SerializableRowRenderer() {
				
					private static final long serialVersionUID = -4818095056933917153L;

					public void render(Row row, Object data) throws Exception {
				
						renderDataRow(row, (CustomerId)data);
					}
				
					private void renderDataRow(Row row, final CustomerId customerId) {
						SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
						
						// Column order must match the grid's declared columns, since each label is
						// appended to the row in sequence.
						new Label(customerId.getIdNumber()).setParent(row);
						new Label(customerId.getIdOwnerName()).setParent(row);
						new Label(getLookupValue(customerId.getIdType())).setParent(row);
						if(customerId.getIssuedDate() != null){
							new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
						}else{
							new Label("").setParent(row);
						}						
						
						// The listener captures this row's CustomerId, so a click serves whatever
						// bytes and file name that object holds at click time.
						A download = new A(CommonFns.getLabel("lbl.common.download"));
						download.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

							private static final long serialVersionUID = -7708883310401236483L;

							@Override
							public void onEvent(Event event) throws InterruptedException {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									// A download needs both bytes and a non-empty file name;
									// otherwise a warning box reports that no file is attached.
									if (customerId.getUploadedFile() != null && !StringUtil.isNullStr(customerId.getFileName())) {
										int indexFormat = customerId.getFileName().lastIndexOf(".");
										// The format passed to AMedia is the text after the last
										// dot, for example "C01-PASS.pdf" gives "pdf". A name
										// without a dot gives lastIndexOf -1 and so the whole
										// name.
										AMedia aMedia = new AMedia(customerId.getFileName(), customerId.getFileName().substring(indexFormat + 1),
												"application/file", customerId.getUploadedFile());
										// Filedownload.save sends the bytes to the browser as a
										// file download with the stored file name.
										Filedownload.save(aMedia);
									} else {
										Messagebox.show("No File Attached", CommonFns.getLabel("common.warning"),
												Messagebox.OK, Messagebox.EXCLAMATION);
									}
								}
							}
						});
						download.setParent(row);

					}
				};

		return rowRenderer;
	}
	
	/**
	 * Walks the deserialized addresses and fills the legal block from the legal-type entry and the
	 * mailing block from the mailing-type entry; other types are ignored. If two entries share a
	 * type, the later one overwrites the labels. Country, province and city codes are turned into
	 * names through the lookup helpers, which return null for null or unknown codes.
	 */
	private void initAddress(Customer customer) {
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();
		

		while (iterator.hasNext()) {
			CustomerAddress customerAddress = iterator.next();
			
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {		
				incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
				incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
				// Only the legal block has phone, email and fax labels, so these fields of a
				// mailing address are never shown.
				incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
				incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
				incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
			}
			
			// Two separate ifs, not else-if, but an entry matches at most one because the two type
			// codes are compared against the same value.
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblMadrLine4.setValue(customerAddress.getLine4());
				incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incCAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}
	}
	
	/**
	 * Same mapping as initAddress, writing the second-column labels from the customer loaded by
	 * id.
	 */
	private void initNewAddress(Customer newCustomer) {
		List<CustomerAddress> addressList = newCustomer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();

		while (iterator.hasNext()) {
			CustomerAddress customerAddress = iterator.next();
			
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {		
				incCAView$lblLadrLine12.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine22.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine32.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine42.setValue(customerAddress.getLine4());
				incCAView$lblLadrCountry2.setValue(getCountryByCode(customerAddress.getCountry()));
				incCAView$lblLadrProvince2.setValue(getProvinceByCode(customerAddress.getProvince()));
				incCAView$lblLadrCity2.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblLadrPostalCode2.setValue(customerAddress.getPostalCode());
				incCAView$lblLBusinessPhone2.setValue(customerAddress.getPhoneNo());
				incCAView$lblLEmailAddress2.setValue(customerAddress.getEmailAddress());
				incCAView$lblLFaxNumber2.setValue(customerAddress.getFaxNo());
			}
			
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				incCAView$lblMadrLine12.setValue(customerAddress.getLine1());
				incCAView$lblMadrLine22.setValue(customerAddress.getLine2());
				incCAView$lblMadrLine32.setValue(customerAddress.getLine3());
				incCAView$lblMadrLine42.setValue(customerAddress.getLine4());
				incCAView$lblMadrCountry2.setValue(getCountryByCode(customerAddress.getCountry()));
				incCAView$lblMadrProvince2.setValue(getProvinceByCode(customerAddress.getProvince()));
				incCAView$lblMadrCity2.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblMadrPostalCode2.setValue(customerAddress.getPostalCode());
			}
		}
	}
		
	/**
	 * Splits the contacts by type: customer contacts go to the contact grid, authorised contacts
	 * to the authorised person grid, and entries with a null or any other type go to neither. Each
	 * list keeps the order of the source list.
	 */
	private void initContact(Customer customer) {
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
	
		// Both type checks test for null first, because a null contact type would otherwise throw
		// when unboxed for the comparison.
		for (CustomerContact customerContact : customerContacts) {
			if(customerContact.getContactType() != null){
				if (customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_CONTACT
						.getCode()) {
					contactList.add(customerContact);
					log.debug("customerContact - firstname : "+customerContact.getFirstName()+", "+customerContact.getContactId());
				}
			}
			if(customerContact.getContactType() != null){
				if (customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT
						.getCode()) {
					authorizedList.add(customerContact);
				}
			}
		}
		
		// Fresh model lists are created and bound here, replacing the empty ones from field
		// initialisation.
		contactModelList = new ListModelList(contactList);
		incCAPView$grdContacts.setModel(contactModelList);
		incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());
		
		// The first column uses the plain auth renderer, which opens the person view without a
		// write-back index.
		authorizedModelList = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson.setModel(authorizedModelList);
		incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
		
	}
	
	/**
	 * Same split as initContact for the customer loaded by id. The authorised grid uses
	 * createNewAuthGridRowRenderer, whose rows carry an index so a contact edited in the view
	 * window can be written back into authorizedModelList2.
	 */
	private void initNewContact(Customer newCustomer) {
		List<CustomerContact> customerContacts = newCustomer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
	
		for (CustomerContact customerContact : customerContacts) {
			if(customerContact.getContactType() != null){
				if (customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_CONTACT
						.getCode()) {
					contactList.add(customerContact);
				}
			}
			if(customerContact.getContactType() != null){
				if (customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT
						.getCode()) {
					authorizedList.add(customerContact);
				}
			}
		}
		
		// The contact grid renderer is the same as in the first column; only the authorised grid
		// differs.
		contactModelList2 = new ListModelList(contactList);
		incCAPView$grdContacts2.setModel(contactModelList2);
		incCAPView$grdContacts2.setRowRenderer(createContactGridRowRenderer());
		
		authorizedModelList2 = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson2.setModel(authorizedModelList2);
		incCAPView$grdAuthPerson2.setRowRenderer(createNewAuthGridRowRenderer());
		
	}
	
	/**
	 * Shows first name, position and mobile number as plain labels; both contact grids use this
	 * renderer.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		SerializableRowRenderer rowRenderer =
		new SerializableRowRenderer() {
				private static final long serialVersionUID = -2587983528712430604L;

				public void render(Row row, Object data) throws Exception {
					
					renderDataRow(row, (CustomerContact)data);
				}
					
				private void renderDataRow(Row row, CustomerContact customerContact) {
					 								
					new Label(customerContact.getFirstName()).setParent(row);
					new Label(customerContact.getPosition()).setParent(row);
					new Label(customerContact.getMobilePhoneNo()).setParent(row);
					
				}
			};

		return rowRenderer;
	}

	/**
	 * Shows the first name as a link, then position and mobile number. A click passes the captured
	 * contact under the key "customer" with no caller or index, so nothing can be written back
	 * into the first-column model.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		SerializableRowRenderer rowRenderer =
		new SerializableRowRenderer() {
				private static final long serialVersionUID = -4346519978394212455L;

				public void render(Row row, Object data) throws Exception {
					renderDataRow(row, (CustomerContact)data);
				}
					
				private void renderDataRow(Row row, final CustomerContact customerContact) {
					
					// The link is attached to the row before its listener is added; the row
					// renders the same either way.
					A view = new A(customerContact.getFirstName());
					view.setParent(row);
					view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						
						private static final long serialVersionUID = -3105193746805130005L;

						@Override
						public void onEvent(Event event) throws Exception {
	
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
	
								Map<String, Object> args = new HashMap<String, Object>();
								// Only the captured contact is passed; there is no "caller" entry,
								// so the view has no composer to call back.
								args.put("customer", customerContact);
								
								Search.viewAuthPerson(winCorporateApprovalEditDetail, args, customerContact);
							}
						}

					});
					new Label(customerContact.getPosition()).setParent(row);
					new Label(customerContact.getMobilePhoneNo()).setParent(row);
				}
			};

		return rowRenderer;
	}	
	
	/**
	 * Resetting the shared counter here means rows rendered afterwards are numbered from 0 in
	 * render order, and that order must match their positions in authorizedModelList2. A click
	 * fetches the contact from the model at that position, so a contact replaced by
	 * doAfterViewAuthPerson is the one shown next time. The composer and the index go along as
	 * caller and idx.
	 */
	protected SerializableRowRenderer createNewAuthGridRowRenderer() {
		this.indexAuthRow = 0;
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
			private static final long serialVersionUID = 1750162257233548500L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row, final CustomerContact customerContact) {				
				// For example, three contacts render as 0, 1 and 2, leaving the counter at 3. If
				// the view writes back row 1, doAfterViewAuthPerson sets the counter to 1 before
				// the model's set, so the redrawn row takes 1 again and the counter ends at 2.
				final int idx = indexAuthRow++; 
				
				// The captured customerContact only supplies the visible labels; the click handler
				// reads the model instead, so it sees later replacements.
				A view = new A(customerContact.getFirstName());
				view.setParent(row);
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -2542748078518596506L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							CustomerContact contact = (CustomerContact) authorizedModelList2.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							// These three entries are what the view needs to call
							// doAfterViewAuthPerson with the same index and the edited contact.
							args.put("CustomerContact", contact);
							args.put("caller", FoundationCustomerCorporateApprovalEditDetailComposer.this);
							args.put("idx", idx);
							Search.viewAuthPerson(winCorporateApprovalEditDetail, args, contact);
						}
					}
				});
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}
		};

		return rowRenderer;
	}
	
	/**
	 * Implements the interface callback. Only the second-column click passes this composer as
	 * caller, so write-backs reach only authorizedModelList2.
	 */
	@Override
	public void doAfterViewAuthPerson(Integer idx, CustomerContact contact) {
		
		// An index of -1 means nothing is written back. Otherwise set() replaces the element in
		// the second-column model, which makes the grid redraw that row. The row counter is set to
		// that index first so the redrawn row keeps it.
		if(idx != -1) {
			this.indexAuthRow = idx;
			authorizedModelList2.set(idx, contact);
		}
	}
	
	/**
	 * Binds the first document grid to the deserialized documents without reading files, as
	 * initIdentification does for identities.
	 */
	private void initDocumentCompleteness(Customer customer) {
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		
		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList);
		incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}
	
	/**
	 * Attaches on-disk files to the stored customer's documents with the same naming scheme as
	 * initNewIdentification, keyed by the document type's lookup code. Because both methods use
	 * the same directory and stems, a document and an identity whose types share a lookup code
	 * resolve to the same file.
	 */
	private void initNewDocument(Customer newCustomer) throws DraritorException, IOException {
		List<CustomerDocument> customerDocuments = newCustomer.getCustomerDocuments();
	
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		String clientCode = "";
		if(newCustomer.getClientCode() != null) {
			clientCode = newCustomer.getClientCode();
		}
		for (CustomerDocument custDoc : newCustomer.getCustomerDocuments()) {
			String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");
			String documentType = "";
			boolean checkFile = false;
			
			// As with identities, the document type has to resolve to a lookup detail, since its
			// code is read without a null check.
			LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custDoc.getDocumentType());
			if(lookupDetail.getLookupCode().equalsIgnoreCase("NID")){
				documentType = "KTP";
			}else if(lookupDetail.getLookupCode().equalsIgnoreCase("PAS")){
				documentType = "PASS";
			}else if(lookupDetail.getLookupCode().equalsIgnoreCase("KTS")){
				documentType = "KITAS";
			}else{
				documentType = lookupDetail.getLookupCode();
			}
			
			// For example, client code "C01" and lookup code "XYZ" give the stem "C01-XYZ"; the
			// NID, PAS and KTS renaming applies here too.
			String fileName = clientCode + "-" + documentType;
			String filePath = directory + clientCode + "-" + documentType;
			// A null extension leaves the document without a file, and its download link then
			// shows the no-file warning.
			String fileExt = FileUtil.getUploadedFileExt(filePath);
			if (fileExt != null) {
				custDoc.setFileName(fileName+fileExt);
				custDoc.setUploadedFile(Files.readAllBytes(Paths.get(filePath + fileExt)));
			}
			
		}
		
		// The documents modified in the loop are the same objects this model wraps.
		documentModelList2 = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation2.setModel(documentModelList2);
		incCDView$grdDocumentsInformation2.setRowRenderer(createDocumentGridRowRenderer());
		
	}
		
	/**
	 * Shows document number, name, resolved type, issued date (empty when null) and a download
	 * link. Download handling matches the identification renderer: bytes and a non-empty file name
	 * are required, and the AMedia format is the text after the last dot.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		SerializableRowRenderer rowRenderer =
		new SerializableRowRenderer() {
					private static final long serialVersionUID = 7770432382464000261L;

					public void render(Row row, Object data) throws Exception {
						
						renderDataRow(row, (CustomerDocument)data);
					}
					
					private void renderDataRow(Row row, final CustomerDocument customerDocument) {
						SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
						
						 								
						new Label(customerDocument.getDocumentNo()).setParent(row);
						new Label(customerDocument.getDocumentName()).setParent(row);
						new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
						if(customerDocument.getIssuedDate() != null){
							new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
						}else{
							new Label("").setParent(row);
						}
						
						A download = new A(CommonFns.getLabel("lbl.common.download"));
						download.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

							private static final long serialVersionUID = -7708883310401236483L;

							@Override
							public void onEvent(Event event) throws InterruptedException {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									if (customerDocument.getUploadedFile() != null && !StringUtil.isNullStr(customerDocument.getFileName())) {
										// For example, "C01-XYZ.pdf" gives the format "pdf".
										int indexFormat = customerDocument.getFileName().lastIndexOf(".");
										AMedia aMedia = new AMedia(customerDocument.getFileName(), customerDocument.getFileName().substring(indexFormat + 1),
												"application/file", customerDocument.getUploadedFile());
										Filedownload.save(aMedia);
									} else {
										Messagebox.show("No File Attached", CommonFns.getLabel("common.warning"),
												Messagebox.OK, Messagebox.EXCLAMATION);
									}
								}
							}
						});
						
						download.setParent(row);
									
					}
				};

		return rowRenderer;
	}
	
	// <============================================= End Of Initialization Section ===============================================>
	// <============================================= Utility Method ===============================================>

	public String getLookupValue(UUID lookupDetailId) {
		// Resolves a lookup-detail id to its display value through LookupEngine. An unknown id
		// gives an empty string, and so does a DraritorException, which is logged. The grid
		// renderers and both general-info methods rely on it for every coded field.
		LookupEngine lookupEngine = (LookupEngine)ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		LookupDetail lookupDetail = null;
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error("getLookupValue : ", e);
		}

		return lookupValue;
	}
	
	/**
	 * Returns the country's short name, or null when the code is null, not found or the lookup
	 * fails. On a DraritorException it also navigates to the notification page with the error's
	 * message while composition continues. Province and city below behave the same with state name
	 * and city name.
	 */
	private String getCountryByCode(String countryCode){
		Country country = null;
		try{
			if(countryCode != null){
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");		
				country = referenceLookupEngine.getCountryByCode(countryCode);
			}
		}catch(DraritorException e){
			// The notification arguments carry a generic system-error title and the message for
			// the exception's code, formatted with no arguments.
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			// Navigation happens inside a lookup, so several failing codes during one composition
			// each trigger their own navigation.
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateApprovalEditDetail);
		}
		
		
		if(country != null){
			return country.getShortName();
		}
		// Null reaches the caller's setValue, both for a null code and for a failed lookup.
		return null;
	}
	
	/**
	 * Same pattern as getCountryByCode, resolving a province code to its state name.
	 */
	private String getProvinceByCode(String provinceCode){
		State state = null;
		try{
			if(provinceCode != null){
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				state = referenceLookupEngine.getStateByCode(provinceCode);
			}
		}catch(DraritorException e){
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateApprovalEditDetail);
		}
		
		
		if(state != null){
			return state.getStateName();
		}
		return null;
	}
	
	/**
	 * Same pattern as getCountryByCode, resolving a city code to its city name.
	 */
	private String getCityByCode(String cityCode){
		City city = null;
		try{
			if(cityCode != null){
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				city = referenceLookupEngine.getCityByCode(cityCode);
			}
		}catch(DraritorException e){
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateApprovalEditDetail);
		}
		
		
		if(city != null){
			return city.getCityName();
		}
		return null;
	}
	
	// <============================================= End Of Utility Method ===============================================>
	
	
		
	// <============================================= Approval & Reject Section ===============================================>
	
	public void onClick$btnBack(Event e){
		// Returns to the parent's summary window without touching the approval.
		backTo(parent.getWinSummary(), winCorporateApprovalEditDetail);
	}
	
	/**
	 * Runs once the user confirms a dialog opened by one of the button handlers; the Action entry
	 * of that map selects the branch. Approve and reject act only when arg still holds the
	 * approval data, and they end on the notification page, whose title and message depend on the
	 * outcome. Close shuts the active desktop window.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			// The parent's create zul, a title and, below, the Notification text form the argument
			// map for the notification page.
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.approvenotifytitle"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
				// Deserialized again only for the company name used in the messages.
				Customer customer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());
				try {
					// A returned error code and a thrown DraritorException lead to different
					// messages: the first is formatted with the module name and company name, the
					// second with no arguments.
					ReturnCode returnCode = customerEngine.authorizeCustomer(avmData);
					// On success, the message combines the transaction type's command description,
					// the module name and the company name.
					if (!returnCode.isError()) {
						args2.put(
								"Notification",
								CommonFns.getLabel("msg.common.approvesuccess",
										new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, customer.getCompanyName()}));
					} else {
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME, customer.getCompanyName()}));
					}
				} catch (DraritorException e1) {
					args2.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
				}
				// Navigation happens on success and on both failure paths, so the user always
				// lands on the notification page once approval data is present.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winCorporateApprovalEditDetail);
			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.rejectnotifytitle"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
				Customer customer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());
				try {
					// Rejection, unlike approval, passes the note text and the deserialized
					// customer. doValidate has already required the note to be non-empty before
					// this dialog could be shown.
					ReturnCode returnCode = customerEngine.rejectCustomer(avmData, txtRejectionNote.getValue(), customer);
					if (!returnCode.isError()) {
						args2.put(
								"Notification",
								CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, customer.getCompanyName()}));
					} else {
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME, customer.getCompanyName()}));
					}
				} catch (DraritorException e1) {
					args2.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
				}
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winCorporateApprovalEditDetail);
			}
		} else if (action.equals(Close)) {
			((DefaultDesktop)SessionManager.getAppDesktop()).closeActiveWindow();
		}
	}
	
	/**
	 * Only opens the approval confirmation; approval itself happens in confirmDialogDoYes. No
	 * rejection note is needed for this path.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/**
	 * Returns false when the rejection note is empty, leaving the check to ComponentValidation
	 * with errRejectionNoteEmpty as the paired error label.
	 */
	public boolean doValidate() {
		boolean flag = true;
			
			// Only the reject path calls this method, so the note is never required for approval.
			if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
				flag = false;
			}

		return flag;
	}
	
	/**
	 * Validation runs before the dialog, so an empty note stops the reject before any confirmation
	 * is shown.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {

		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
	

	/**
	 * Close also goes through confirmation; confirming it closes the active window without
	 * approving or rejecting.
	 */
	public void onClick$btnCloseAppEd (Event e){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Close);
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
	}
	
	// Hides each value of the second column that equals the first column's value
	private void initVisibility() {
		// Personal Information	
		if(incCGIView$lblCif.getValue()!=null && incCGIView$lblCif2.getValue()!=null){
			// Each check skips a pair where either value is null, then compares exact strings, so
			// the second column ends up showing only values that differ from the first. Labels are
			// hidden even inside rows that applyConditionalAttribute later hides or shows, and
			// grids are not compared at all.
			if(incCGIView$lblCif.getValue().equals(incCGIView$lblCif2.getValue()))			
				incCGIView$lblCif2.setVisible(false);
		}
		if(incCGIView$lblCifBank.getValue()!=null && incCGIView$lblCifBank2.getValue()!=null){
			if(incCGIView$lblCifBank.getValue().equals(incCGIView$lblCifBank2.getValue()))			
				incCGIView$lblCifBank2.setVisible(false);
		}	
		if(incCGIView$lblSid.getValue()!=null && incCGIView$lblSid2.getValue()!=null){			
			if(incCGIView$lblSid.getValue().equals(incCGIView$lblSid2.getValue()))
				incCGIView$lblSid2.setVisible(false);
		}
		if(incCGIView$lblCompanyName.getValue()!=null && incCGIView$lblCompanyName2.getValue()!=null){
			if(incCGIView$lblCompanyName.getValue().equals(incCGIView$lblCompanyName2.getValue()))			
				incCGIView$lblCompanyName2.setVisible(false);	
		}
		if(incCGIView$lblDomicile.getValue()!=null && incCGIView$lblDomicile2.getValue()!=null){
			if(incCGIView$lblDomicile.getValue().equals(incCGIView$lblDomicile2.getValue()))
				incCGIView$lblDomicile2.setVisible(false);
		}
		if(incCGIView$lblCustomerSegment.getValue()!=null && incCGIView$lblCustomerSegment2.getValue()!=null){			
			if(incCGIView$lblCustomerSegment.getValue().equals(incCGIView$lblCustomerSegment2.getValue()))
				incCGIView$lblCustomerSegment2.setVisible(false);
		}
		if(incCGIView$lblBranchCode.getValue()!=null && incCGIView$lblBranchCode2.getValue()!=null){		
			if(incCGIView$lblBranchCode.getValue().equals(incCGIView$lblBranchCode2.getValue()))
				incCGIView$lblBranchCode2.setVisible(false);
		}
		if(incCGIView$lblBranchName.getValue()!=null && incCGIView$lblBranchName2.getValue()!=null){			
			if(incCGIView$lblBranchName.getValue().equals(incCGIView$lblBranchName2.getValue()))
				incCGIView$lblBranchName2.setVisible(false);
		}
		if(incCGIView$lblSellingAgentCode.getValue()!=null && incCGIView$lblSellingAgentCode2.getValue()!=null){			
			if(incCGIView$lblSellingAgentCode.getValue().equals(incCGIView$lblSellingAgentCode2.getValue()))
				incCGIView$lblSellingAgentCode2.setVisible(false);
		}
		if(incCGIView$lblSellingAgentName.getValue()!=null && incCGIView$lblSellingAgentName2.getValue()!=null){			
			if(incCGIView$lblSellingAgentName.getValue().equals(incCGIView$lblSellingAgentName2.getValue()))
				incCGIView$lblSellingAgentName2.setVisible(false);
		}
		if(incCGIView$lblRoCode.getValue()!=null && incCGIView$lblRoCode2.getValue()!=null){		
			if(incCGIView$lblRoCode.getValue().equals(incCGIView$lblRoCode2.getValue()))
				incCGIView$lblRoCode2.setVisible(false);
		}
		if(incCGIView$lblRoName.getValue()!=null && incCGIView$lblRoName2.getValue()!=null){		
			if(incCGIView$lblRoName.getValue().equals(incCGIView$lblRoName2.getValue()))
				incCGIView$lblRoName2.setVisible(false);
		}
			
		// Additional Information
		if(incCGIView$lblNpwp.getValue()!=null && incCGIView$lblNpwp2.getValue()!=null){	
			if(incCGIView$lblNpwp.getValue().equals(incCGIView$lblNpwp2.getValue()))
				incCGIView$lblNpwp2.setVisible(false);
		}
		if(incCGIView$lblRegDateNpwp.getValue()!=null && incCGIView$lblRegDateNpwp2.getValue()!=null){	
			if(incCGIView$lblRegDateNpwp.getValue().equals(incCGIView$lblRegDateNpwp2.getValue()))
				incCGIView$lblRegDateNpwp2.setVisible(false);
		}
		if(incCGIView$lblRiskProfile.getValue()!=null && incCGIView$lblRiskProfile2.getValue()!=null){	
			if(incCGIView$lblRiskProfile.getValue().equals(incCGIView$lblRiskProfile2.getValue()))
				incCGIView$lblRiskProfile2.setVisible(false);
		}
		if(incCGIView$lblHoldMail.getValue()!=null && incCGIView$lblHoldMail2.getValue()!=null){	
			if(incCGIView$lblHoldMail.getValue().equals(incCGIView$lblHoldMail2.getValue()))
				incCGIView$lblHoldMail2.setVisible(false);	
		}
		if(incCGIView$lblCompanyCategory.getValue()!=null && incCGIView$lblCompanyCategory2.getValue()!=null){	
			if(incCGIView$lblCompanyCategory.getValue().equals(incCGIView$lblCompanyCategory2.getValue()))
				incCGIView$lblCompanyCategory2.setVisible(false);
		}
		if(incCGIView$lblIndustryType.getValue()!=null && incCGIView$lblIndustryType2.getValue()!=null){	
			if(incCGIView$lblIndustryType.getValue().equals(incCGIView$lblIndustryType2.getValue()))
				incCGIView$lblIndustryType2.setVisible(false);
		}
		if(incCGIView$lblCompanyType.getValue()!=null && incCGIView$lblCompanyType2.getValue()!=null){	
			if(incCGIView$lblCompanyType.getValue().equals(incCGIView$lblCompanyType2.getValue()))
				incCGIView$lblCompanyType2.setVisible(false);	
		}
		if(incCGIView$lblFundSource.getValue()!=null && incCGIView$lblFundSource2.getValue()!=null){	
			if(incCGIView$lblFundSource.getValue().equals(incCGIView$lblFundSource2.getValue()))
				incCGIView$lblFundSource2.setVisible(false);
		}
		if(incCGIView$lblIncome.getValue()!=null && incCGIView$lblIncome2.getValue()!=null){	
			if(incCGIView$lblIncome.getValue().equals(incCGIView$lblIncome2.getValue()))
				incCGIView$lblIncome2.setVisible(false);	
		}
		if(incCGIView$lblInvestPurpose.getValue()!=null && incCGIView$lblInvestPurpose2.getValue()!=null){	
			if(incCGIView$lblInvestPurpose.getValue().equals(incCGIView$lblInvestPurpose2.getValue()))
				incCGIView$lblInvestPurpose2.setVisible(false);	
		}
		// The two columns format the rate differently, plain against a "%" suffix, so this pair
		// matches only when both are empty strings.
		if(incCGIView$lblTaxRate.getValue()!=null && incCGIView$lblTaxRate2.getValue()!=null){	
			if(incCGIView$lblTaxRate.getValue().equals(incCGIView$lblTaxRate2.getValue()))
				incCGIView$lblTaxRate2.setVisible(false);
		}
		if(incCGIView$lblSkdNumber.getValue()!=null && incCGIView$lblSkdNumber2.getValue()!=null){		
			if(incCGIView$lblSkdNumber.getValue().equals(incCGIView$lblSkdNumber2.getValue()))
				incCGIView$lblSkdNumber2.setVisible(false);
		}
		if(incCGIView$lblExpiredDateSkd.getValue()!=null && incCGIView$lblExpiredDateSkd2.getValue()!=null){	
			if(incCGIView$lblExpiredDateSkd.getValue().equals(incCGIView$lblExpiredDateSkd2.getValue()))
				incCGIView$lblExpiredDateSkd2.setVisible(false);
		}
		if(incCGIView$lblCompanyLocation.getValue()!=null && incCGIView$lblCompanyLocation2.getValue()!=null){	
			if(incCGIView$lblCompanyLocation.getValue().equals(incCGIView$lblCompanyLocation2.getValue()))
				incCGIView$lblCompanyLocation2.setVisible(false);
		}
		if(incCGIView$lblEstablishmentDate.getValue()!=null && incCGIView$lblEstablishmentDate2.getValue()!=null){	
			if(incCGIView$lblEstablishmentDate.getValue().equals(incCGIView$lblEstablishmentDate2.getValue()))
				incCGIView$lblEstablishmentDate2.setVisible(false);
		}	
		if(incCGIView$lblArticleOfAssociation.getValue()!=null && incCGIView$lblArticleOfAssociation2.getValue()!=null){	
			if(incCGIView$lblArticleOfAssociation.getValue().equals(incCGIView$lblArticleOfAssociation2.getValue()))
				incCGIView$lblArticleOfAssociation2.setVisible(false);
		}
		if(incCGIView$lblBussinessRegCertNo.getValue()!=null && incCGIView$lblBussinessRegCertNo2.getValue()!=null){	
			if(incCGIView$lblBussinessRegCertNo.getValue().equals(incCGIView$lblBussinessRegCertNo2.getValue()))
				incCGIView$lblBussinessRegCertNo2.setVisible(false);
		}	
		
		// Financial Information
		if(incCGIView$lblFIAssetFirstYear.getValue()!=null && incCGIView$lblFIAssetFirstYear2.getValue()!=null){	
			if(incCGIView$lblFIAssetFirstYear.getValue().equals(incCGIView$lblFIAssetFirstYear2.getValue()))
				incCGIView$lblFIAssetFirstYear2.setVisible(false);
		}
		if(incCGIView$lblFIAssetSecondYear.getValue()!=null && incCGIView$lblFIAssetSecondYear2.getValue()!=null){	
			if(incCGIView$lblFIAssetSecondYear.getValue().equals(incCGIView$lblFIAssetSecondYear2.getValue()))
				incCGIView$lblFIAssetSecondYear2.setVisible(false);
		}
		if(incCGIView$lblFIAssetThirdYear.getValue()!=null && incCGIView$lblFIAssetThirdYear2.getValue()!=null){	
			if(incCGIView$lblFIAssetThirdYear.getValue().equals(incCGIView$lblFIAssetThirdYear2.getValue()))
				incCGIView$lblFIAssetThirdYear2.setVisible(false);	
		}
		if(incCGIView$lblFIOperatingProfitFirstYear.getValue()!=null && incCGIView$lblFIOperatingProfitFirstYear2.getValue()!=null){	
			if(incCGIView$lblFIOperatingProfitFirstYear.getValue().equals(incCGIView$lblFIOperatingProfitFirstYear2.getValue()))
				incCGIView$lblFIOperatingProfitFirstYear2.setVisible(false);
		}
		if(incCGIView$lblFIOperatingProfitSecondYear.getValue()!=null && incCGIView$lblFIOperatingProfitSecondYear2.getValue()!=null){	
			if(incCGIView$lblFIOperatingProfitSecondYear.getValue().equals(incCGIView$lblFIOperatingProfitSecondYear2.getValue()))
				incCGIView$lblFIOperatingProfitSecondYear2.setVisible(false);
		}
		if(incCGIView$lblFIOperatingProfitThirdYear.getValue()!=null && incCGIView$lblFIOperatingProfitThirdYear2.getValue()!=null){	
			if(incCGIView$lblFIOperatingProfitThirdYear.getValue().equals(incCGIView$lblFIOperatingProfitThirdYear2.getValue()))
				incCGIView$lblFIOperatingProfitThirdYear2.setVisible(false);
		}
		
		// Subscription Information
		if(incCGIView$lblCoolingOffRight.getValue()!=null && incCGIView$lblCoolingOffRight2.getValue()!=null){	
			if(incCGIView$lblCoolingOffRight.getValue().equals(incCGIView$lblCoolingOffRight2.getValue()))
				incCGIView$lblCoolingOffRight2.setVisible(false);
		}
		// Legal Address
		if(incCAView$lblLadrLine1.getValue()!=null && incCAView$lblLadrLine12.getValue()!=null){	
			// Address pairs compare the resolved names, not the codes, so two codes that resolve
			// to the same name count as equal here.
			if(incCAView$lblLadrLine1.getValue().equals(incCAView$lblLadrLine12.getValue()))
				incCAView$lblLadrLine12.setVisible(false);
		}
		if(incCAView$lblLadrLine2.getValue()!=null && incCAView$lblLadrLine22.getValue()!=null){	
			if(incCAView$lblLadrLine2.getValue().equals(incCAView$lblLadrLine22.getValue()))
				incCAView$lblLadrLine22.setVisible(false);
		}
		if(incCAView$lblLadrLine3.getValue()!=null && incCAView$lblLadrLine32.getValue()!=null){	
			if(incCAView$lblLadrLine3.getValue().equals(incCAView$lblLadrLine32.getValue()))
				incCAView$lblLadrLine32.setVisible(false);
		}
		if(incCAView$lblLadrLine4.getValue()!=null && incCAView$lblLadrLine42.getValue()!=null){	
			if(incCAView$lblLadrLine4.getValue().equals(incCAView$lblLadrLine42.getValue()))
				incCAView$lblLadrLine42.setVisible(false);
		}
		if(incCAView$lblLadrCountry.getValue()!=null && incCAView$lblLadrCountry2.getValue()!=null){	
			if(incCAView$lblLadrCountry.getValue().equals(incCAView$lblLadrCountry2.getValue()))
				incCAView$lblLadrCountry2.setVisible(false);
		}
		if(incCAView$lblLadrProvince.getValue()!=null && incCAView$lblLadrProvince2.getValue()!=null){	
			if(incCAView$lblLadrProvince.getValue().equals(incCAView$lblLadrProvince2.getValue()))
				incCAView$lblLadrProvince2.setVisible(false);
		}
		if(incCAView$lblLadrCity.getValue()!=null && incCAView$lblLadrCity2.getValue()!=null){	
			if(incCAView$lblLadrCity.getValue().equals(incCAView$lblLadrCity2.getValue()))
				incCAView$lblLadrCity2.setVisible(false);
		}
		if(incCAView$lblLadrPostalCode.getValue()!=null && incCAView$lblLadrPostalCode2.getValue()!=null){		
			if(incCAView$lblLadrPostalCode.getValue().equals(incCAView$lblLadrPostalCode2.getValue()))
				incCAView$lblLadrPostalCode2.setVisible(false);
		}
		if(incCAView$lblLBusinessPhone.getValue()!=null && incCAView$lblLBusinessPhone2.getValue()!=null){		
			if(incCAView$lblLBusinessPhone.getValue().equals(incCAView$lblLBusinessPhone2.getValue()))
				incCAView$lblLBusinessPhone2.setVisible(false);
		}
		if(incCAView$lblLEmailAddress.getValue()!=null && incCAView$lblLEmailAddress2.getValue()!=null){
			if(incCAView$lblLEmailAddress.getValue().equals(incCAView$lblLEmailAddress2.getValue()))
				incCAView$lblLEmailAddress2.setVisible(false);
		}
		if(incCAView$lblLFaxNumber.getValue()!=null && incCAView$lblLFaxNumber2.getValue()!=null){		
			if(incCAView$lblLFaxNumber.getValue().equals(incCAView$lblLFaxNumber2.getValue()))
				incCAView$lblLFaxNumber2.setVisible(false);	
		}
			
		// Mailing Address
		if(incCAView$lblMadrLine1.getValue()!=null && incCAView$lblMadrLine12.getValue()!=null){	
			if(incCAView$lblMadrLine1.getValue().equals(incCAView$lblMadrLine12.getValue()))
				incCAView$lblMadrLine12.setVisible(false);
		}
		if(incCAView$lblMadrLine2.getValue()!=null && incCAView$lblMadrLine22.getValue()!=null){
			if(incCAView$lblMadrLine2.getValue().equals(incCAView$lblMadrLine22.getValue()))
				incCAView$lblMadrLine22.setVisible(false);
		}	
		if(incCAView$lblMadrLine3.getValue()!=null && incCAView$lblMadrLine32.getValue()!=null){	
			if(incCAView$lblMadrLine3.getValue().equals(incCAView$lblMadrLine32.getValue()))
				incCAView$lblMadrLine32.setVisible(false);
		}
		if(incCAView$lblMadrLine4.getValue()!=null && incCAView$lblMadrLine42.getValue()!=null){	
			if(incCAView$lblMadrLine4.getValue().equals(incCAView$lblMadrLine42.getValue()))
				incCAView$lblMadrLine42.setVisible(false);
		}
		if(incCAView$lblMadrCountry.getValue()!=null && incCAView$lblMadrCountry2.getValue()!=null){	
			if(incCAView$lblMadrCountry.getValue().equals(incCAView$lblMadrCountry2.getValue()))
				incCAView$lblMadrCountry2.setVisible(false);
		}
		if(incCAView$lblMadrProvince.getValue()!=null && incCAView$lblMadrProvince2.getValue()!=null){	
			if(incCAView$lblMadrProvince.getValue().equals(incCAView$lblMadrProvince2.getValue()))
				incCAView$lblMadrProvince2.setVisible(false);
		}
		if(incCAView$lblMadrCity.getValue()!=null && incCAView$lblMadrCity2.getValue()!=null){	
			if(incCAView$lblMadrCity.getValue().equals(incCAView$lblMadrCity2.getValue()))
				incCAView$lblMadrCity2.setVisible(false);
		}
		if(incCAView$lblMadrPostalCode.getValue()!=null && incCAView$lblMadrPostalCode2.getValue()!=null){	
			if(incCAView$lblMadrPostalCode.getValue().equals(incCAView$lblMadrPostalCode2.getValue()))
				incCAView$lblMadrPostalCode2.setVisible(false);
		}
		
		// Country and statement type labels are only written when the customer has a value, so
		// these comparisons use whatever the labels hold otherwise.
		if(incCGIView$lblCountryOfNationality.getValue()!=null && incCGIView$lblCountryOfNationality2.getValue()!=null){
			if(incCGIView$lblCountryOfNationality.getValue().equals(incCGIView$lblCountryOfNationality2.getValue()))
				incCGIView$lblCountryOfNationality2.setVisible(false);
		}
		if(incCGIView$lblStatementType.getValue()!=null && incCGIView$lblStatementType2.getValue()!=null){
			if(incCGIView$lblStatementType.getValue().equals(incCGIView$lblStatementType2.getValue()))
				incCGIView$lblStatementType2.setVisible(false);	}
	}
	
	/**
	 * Applies the red style to every second-column label, including those initVisibility has just
	 * hidden. Grids are not styled.
	 */
	private void initStyle() {
		incCGIView$lblCif2.setStyle(style);
		incCGIView$lblCifBank2.setStyle(style);
		incCGIView$lblSid2.setStyle(style);
		incCGIView$lblCompanyName2.setStyle(style);
		incCGIView$lblDomicile2.setStyle(style);
		incCGIView$lblCustomerSegment2.setStyle(style);
		incCGIView$lblBranchCode2.setStyle(style);
		incCGIView$lblBranchName2.setStyle(style);
		incCGIView$lblSellingAgentCode2.setStyle(style);
		incCGIView$lblSellingAgentName2.setStyle(style);
		incCGIView$lblRoCode2.setStyle(style);
		incCGIView$lblRoName2.setStyle(style);
		
		incCGIView$lblNpwp2.setStyle(style);
		incCGIView$lblRegDateNpwp2.setStyle(style);
		incCGIView$lblRiskProfile2.setStyle(style);
		incCGIView$lblHoldMail2.setStyle(style);
		
		incCGIView$lblCompanyCategory2.setStyle(style);
		incCGIView$lblIndustryType2.setStyle(style);
		incCGIView$lblCompanyType2.setStyle(style);
		incCGIView$lblFundSource2.setStyle(style);
		incCGIView$lblIncome2.setStyle(style);
		incCGIView$lblInvestPurpose2.setStyle(style);
		incCGIView$lblTaxRate2.setStyle(style);
		incCGIView$lblSkdNumber2.setStyle(style);
		incCGIView$lblExpiredDateSkd2.setStyle(style);
		incCGIView$lblCompanyLocation2.setStyle(style);
		incCGIView$lblEstablishmentDate2.setStyle(style);
		incCGIView$lblArticleOfAssociation2.setStyle(style);
		incCGIView$lblBussinessRegCertNo2.setStyle(style);
		
		incCGIView$lblFIAssetFirstYear2.setStyle(style);
		incCGIView$lblFIAssetSecondYear2.setStyle(style);
		incCGIView$lblFIAssetThirdYear2.setStyle(style);
		incCGIView$lblFIOperatingProfitFirstYear2.setStyle(style);
		incCGIView$lblFIOperatingProfitSecondYear2.setStyle(style);
		incCGIView$lblFIOperatingProfitThirdYear2.setStyle(style);
		
		incCGIView$lblCoolingOffRight2.setStyle(style);		
		
		incCAView$lblLadrLine12.setStyle(style);
		incCAView$lblLadrLine22.setStyle(style);
		incCAView$lblLadrLine32.setStyle(style);
		incCAView$lblLadrLine42.setStyle(style);
		incCAView$lblLadrCountry2.setStyle(style);
		incCAView$lblLadrProvince2.setStyle(style);
		incCAView$lblLadrCity2.setStyle(style);
		incCAView$lblLadrPostalCode2.setStyle(style);
		incCAView$lblLBusinessPhone2.setStyle(style);
		incCAView$lblLEmailAddress2.setStyle(style);
		incCAView$lblLFaxNumber2.setStyle(style);
		
		incCAView$lblMadrLine12.setStyle(style);
		incCAView$lblMadrLine22.setStyle(style);
		incCAView$lblMadrLine32.setStyle(style);
		incCAView$lblMadrLine42.setStyle(style);
		incCAView$lblMadrCountry2.setStyle(style);
		incCAView$lblMadrProvince2.setStyle(style);
		incCAView$lblMadrCity2.setStyle(style);
		incCAView$lblMadrPostalCode2.setStyle(style);
		
		incCGIView$lblCountryOfNationality2.setStyle(style);
		incCGIView$lblStatementType2.setStyle(style);
	}
	
}
