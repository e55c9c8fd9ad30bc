/*
 * Shows a pending change to a corporate lead customer beside the stored record, and lets the user
 * approve it, reject it with a note, or close the window. doAfterCompose fills the unsuffixed
 * labels and grids from the pending data in arg, and those ending in 2 from the stored record.
 * initVisibility then hides each suffixed label equal to its partner, and initStyle turns suffixed
 * labels red, so visible red text marks a difference. Buttons only open a confirm dialog tagged
 * with an Action value, which confirmDialogDoYes acts on through LeadCustomerEngine. Stored
 * authorized persons can be replaced in the shown list through indexAuthRow and
 * doAfterViewAuthPerson.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerViewAuthPersonInterface;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Implements FoundationCustomerViewAuthPersonInterface so the authorized person view, given this
 * object as caller, can hand an edited contact back through doAfterViewAuthPerson. The fields with
 * a $ in their names are never assigned in this class. Each is used as the component whose id
 * follows the $, inside the id space of the included view named before it, so each must be wired
 * before doAfterCompose reads it.
 */
public class FoundationLeadCustomerCorporateApprovalEditDetailComposer extends CommonComposer implements FoundationCustomerViewAuthPersonInterface {
	private static final long serialVersionUID = -6777987416656980400L;
	
	private static final Logger log = LogManager.getLogger(FoundationLeadCustomerCorporateApprovalEditDetailComposer.class);
	
	/**
	 * Set in doAfterCompose from the window's parent, which must be a
	 * MainWinFundationLeadCustomerApproval or the cast throws. It supplies the summary window for
	 * btnBack and the zul passed to every approve or reject notification.
	 */
	private AbstractMainWindowApproval parent;
	/**
	 * Root window of this detail view. Its parent becomes parent, and it is the owner window for
	 * the notification and authorized person windows opened here.
	 */
	private Window winLeadCorporateApprovalEditDetail;
	
	/**
	 * Key of the AVMApplicationData entry in arg. It is read twice: once to fill the pending side,
	 * and again in confirmDialogDoYes, where the serialized data is deserialized anew.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Inserted into the approve and reject notification messages, together with the company name.
	 */
	private static final String MODULE_NAME = "Lead Customer";
	
	/**
	 * Only read on reject: doValidate requires it to be non-empty, and its text goes to
	 * rejectLeadCustomer as the rejection note.
	 */
	private Textbox txtRejectionNote;
	/**
	 * Error label handed to ComponentValidation.isEmptyTextbox together with txtRejectionNote.
	 */
	private Label errRejectionNoteEmpty;
	
	/**
	 * Inline style that initStyle puts on every label ending in 2. Labels that initVisibility
	 * leaves visible therefore show the stored value in red wherever it differs from the pending
	 * one.
	 */
	private static final String style = "color:red";
	
	//Component general information
	private Label incCGIView$lblCif, incCGIView$lblCompanyName, incCGIView$lblDomicile, incCGIView$lblCustomerSegment, incCGIView$lblBranchCode,
			incCGIView$lblBranchName, incCGIView$lblSellingAgentCode,
			incCGIView$lblSellingAgentName, incCGIView$lblRoCode, incCGIView$lblRoName,
			incCGIView$lblNpwp, incCGIView$lblRegDateNpwp, incCGIView$lblHoldMail, incCGIView$lblCompanyCategory, incCGIView$lblIndustryType,
			incCGIView$lblCompanyType, incCGIView$lblFundSource, incCGIView$lblIncome,
			incCGIView$lblInvestPurpose, incCGIView$lblTaxRate, incCGIView$lblSkdNumber, incCGIView$lblExpiredDateSkd, incCGIView$lblCompanyLocation,
			incCGIView$lblEstablishmentDate, incCGIView$lblArticleOfAssociation, incCGIView$lblBussinessRegCertNo,
			incCGIView$lblFIAssetFirstYear, incCGIView$lblFIAssetSecondYear, incCGIView$lblFIAssetThirdYear, incCGIView$lblFIOperatingProfitFirstYear,
			incCGIView$lblFIOperatingProfitSecondYear, incCGIView$lblFIOperatingProfitThirdYear;
	
	//Component contact address
	private Label incCAView$lblLadrLine1, incCAView$lblLadrLine2, incCAView$lblLadrLine3, incCAView$lblLadrLine4,
			incCAView$lblLadrCountry, incCAView$lblLadrProvince, incCAView$lblLadrCity, incCAView$lblLadrPostalCode,
			incCAView$lblLBusinessPhone, incCAView$lblLEmailAddress, incCAView$lblLFaxNumber, 
			incCAView$lblMadrLine1, incCAView$lblMadrLine2, incCAView$lblMadrLine3, incCAView$lblMadrLine4,
			incCAView$lblMadrCountry, incCAView$lblMadrProvince, incCAView$lblMadrCity, incCAView$lblMadrPostalCode;
			
	/**
	 * Model for the pending side's identification grid. This empty instance is replaced in
	 * initIdentification. When arg holds no AVMApplicationData it is never bound to any grid.
	 */
	private ListModelList identificationModelList = new ListModelList();
	private Grid incCIView$grdIdentificationInformation;
	
	/**
	 * Pending side's document model, replaced by initDocumentCompleteness with the record's
	 * documents.
	 */
	private ListModelList documentModelList = new ListModelList();
	private Grid incCDView$grdDocumentsInformation;
	
	/**
	 * Pending side contacts split by type in initContact: authorized contacts go here, plain
	 * customer contacts into contactModelList.
	 */
	private ListModelList authorizedModelList = new ListModelList();
	private ListModelList contactModelList = new ListModelList();
	/**
	 * Pending side grids. Authorized persons render as links opening the authorized person view,
	 * and contacts render as plain labels.
	 */
	private Grid incCAPView$grdAuthPerson, incCAPView$grdContacts;
	
	//Component general information
	private Label incCGIView$lblCif2, incCGIView$lblCompanyName2, incCGIView$lblDomicile2, incCGIView$lblCustomerSegment2, incCGIView$lblBranchCode2,
			incCGIView$lblBranchName2, incCGIView$lblSellingAgentCode2, incCGIView$lblSellingAgentName2,
			incCGIView$lblRoCode2, incCGIView$lblRoName2, incCGIView$lblNpwp2, incCGIView$lblRegDateNpwp2, incCGIView$lblHoldMail2,
			incCGIView$lblCompanyCategory2, incCGIView$lblIndustryType2, incCGIView$lblCompanyType2, incCGIView$lblFundSource2,
			incCGIView$lblIncome2, incCGIView$lblInvestPurpose2, incCGIView$lblTaxRate2, incCGIView$lblSkdNumber2,
			incCGIView$lblExpiredDateSkd2, incCGIView$lblCompanyLocation2, incCGIView$lblEstablishmentDate2, incCGIView$lblArticleOfAssociation2, 
			incCGIView$lblBussinessRegCertNo2, incCGIView$lblFIAssetFirstYear2, incCGIView$lblFIAssetSecondYear2, incCGIView$lblFIAssetThirdYear2, 
			incCGIView$lblFIOperatingProfitFirstYear2, incCGIView$lblFIOperatingProfitSecondYear2, incCGIView$lblFIOperatingProfitThirdYear2;
	
	//Component contact address
	private Label incCAView$lblLadrLine12, incCAView$lblLadrLine22, incCAView$lblLadrLine32, incCAView$lblLadrLine42, incCAView$lblLadrCountry2,
			incCAView$lblLadrProvince2, incCAView$lblLadrCity2, incCAView$lblLadrPostalCode2, incCAView$lblLBusinessPhone2, incCAView$lblLEmailAddress2,
			incCAView$lblLFaxNumber2, incCAView$lblMadrLine12, incCAView$lblMadrLine22, incCAView$lblMadrLine32, incCAView$lblMadrLine42,
			incCAView$lblMadrCountry2, incCAView$lblMadrProvince2, incCAView$lblMadrCity2, incCAView$lblMadrPostalCode2; 
	
	/**
	 * Stored side counterpart of identificationModelList. It is filled by initNewIdentification
	 * only when the stored record was found.
	 */
	private ListModelList identificationModelList2 = new ListModelList(); 
	private Grid incCIView$grdIdentificationInformation2;
	
	/**
	 * Stored side authorized contacts. The click handler from createNewAuthGridRowRenderer reads
	 * from it by index, and doAfterViewAuthPerson writes into it by index, so its order must match
	 * the grid's row order.
	 */
	private ListModelList authorizedModelList2 = new ListModelList();
	private ListModelList contactModelList2 = new ListModelList();
	/**
	 * Stored side grids. Only the authorized person grid here uses the renderer whose links can
	 * write an edit back.
	 */
	private Grid incCAPView$grdAuthPerson2, incCAPView$grdContacts2;
	
	/**
	 * Stored side document model, replaced by initNewDocument.
	 */
	private ListModelList documentModelList2 = new ListModelList();
	private Grid incCDView$grdDocumentsInformation2;
	
	/**
	 * Key and values of the map given to showConfirmDialog. confirmDialogDoYes reads the Action
	 * entry from its args and compares it with equals against these three values; any other value
	 * does nothing.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	private static final String Close = "Close";
	
	/**
	 * Parsed from the APPLICATION_TYPE system parameter in applyConditionalAttribute, and only
	 * read there.
	 */
	private short appType;
	
	/**
	 * Rows of the general information view toggled in applyConditionalAttribute. The selling agent
	 * pair is shown only in custodian mode, and the branch, RO and hold mail rows only in selling
	 * agent mode. Any other code leaves all seven as the page declares them.
	 */
	private Row incCGIView$rowSellingAgentCode;
	private Row incCGIView$rowSellingAgentName;
	private Row incCGIView$rowBranchCode;
	private Row incCGIView$rowBranchName;
	private Row incCGIView$rowROCode;
	private Row incCGIView$rowROName;
	private Row incCGIView$rowHoldMail;
	
	/**
	 * Builds the comparison in a fixed order. Both sides are filled first, because initVisibility
	 * compares label texts as they stand. initStyle and applyConditionalAttribute then only change
	 * appearance. If arg has no AVMApplicationData, the pending data deserializes to null, or no
	 * stored record is found, the affected side is left unfilled and the three final steps still
	 * run.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The base setup runs before any component field or arg is used below.
		super.doAfterCompose(comp);
		
		// Fetched from the application context by bean name, and used here only to load the stored
		// record.
		final LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
		
		// The cast requires the parent window to be a MainWinFundationLeadCustomerApproval. This
		// window is then registered as that parent's detail window.
		parent = (MainWinFundationLeadCustomerApproval) winLeadCorporateApprovalEditDetail.getParent();
		parent.setWinDetail(winLeadCorporateApprovalEditDetail);
		
		// Null when the page was opened without an AVMData entry. In that case no data is loaded,
		// and only the visibility, style and row rules run.
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		if (avmData != null) {
			// The serialized payload holds the pending LeadCustomer; the cast throws if another
			// type was serialized.
			LeadCustomer newCustomer = (LeadCustomer) draritor.util.Serialization.deserializedObject(avmData.getSerializedData());
			
			LeadCustomer oldCustomer = null;
			
			if(newCustomer != null){
				// Fills the unsuffixed labels and grids. A DraritorException from the branch or
				// sales lookup in initGeneralInfo propagates out of doAfterCompose and stops the
				// rest of the fill.
				initGeneralInfo(newCustomer);
				initIdentification(newCustomer);
				initAddress(newCustomer);
				initDocumentCompleteness(newCustomer);
				initContact(newCustomer);
				
				// The record loaded here by lead id is the one already stored. It fills the
				// labels and grids whose names end in 2. The deserialized pending data above fills
				// the unsuffixed ones. The initNew... methods receive this stored record, whatever
				// their parameter names say.
				oldCustomer = customerEngine.getLeadCustomer(newCustomer.getLeadCustId());
			}
			
			// Also null when getLeadCustomer finds nothing. The suffixed side then keeps its page
			// values, and initVisibility compares against those.
			if(oldCustomer != null){
				// Fills the components ending in 2. Unlike the pending side, its selling agent
				// code and name are looked up by id through SellingAgentEngine.
				initNewGeneralInfo(oldCustomer);
				initNewIdentification(oldCustomer);
				initNewAddress(oldCustomer);
				initNewContact(oldCustomer);
				initNewDocument(oldCustomer);
			}
		}
		
		// Must follow both fills, since it compares each unsuffixed label with its suffixed
		// partner as they stand now.
		initVisibility();
		initStyle();
		// Runs last and only sets row visibility, so a failure inside it is logged without undoing
		// the filled data.
		applyConditionalAttribute();
	}

	/**
	 * Reads the application type from system parameters on each call. A value that does not parse
	 * as a short throws NumberFormatException, and an engine failure throws DraritorException.
	 * Both are logged, and every row keeps its page visibility. Only rows of the general
	 * information view are touched.
	 */
	private void applyConditionalAttribute(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// Short.valueOf accepts whole numbers from -32768 to 32767. A parameter outside that
			// range, or one with decimals such as 1.0, throws NumberFormatException.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			// Selling agent mode shows the branch, RO and hold mail rows and hides the selling
			// agent rows. The comparison is with each enum's code, so the parameter must hold that
			// code, not the enum name.
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);
				incCGIView$rowHoldMail.setVisible(true);
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()){
				incCGIView$rowSellingAgentCode.setVisible(true);
				incCGIView$rowSellingAgentName.setVisible(true);
				incCGIView$rowBranchCode.setVisible(false);
				incCGIView$rowBranchName.setVisible(false);
				incCGIView$rowROCode.setVisible(false);
				incCGIView$rowROName.setVisible(false);
				incCGIView$rowHoldMail.setVisible(false);
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(),e);
		} catch (DraritorException e) {
			log.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Fills the pending side's general labels from the deserialized customer. Coded fields are
	 * shown through getLookupValue, which yields an empty string when nothing is found. Null dates
	 * become empty strings instead of being formatted. Branch and sales are fetched by id; if
	 * either lookup returns null, the matching code and name labels are left untouched. Selling
	 * agent code and name come straight from the record, with no lookup.
	 */
	private void initGeneralInfo(LeadCustomer customer) throws DraritorException{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// One formatter per call, using the pattern FormatterUtil supplies; all three dates on
		// this side use it.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		// Requires a non-null prospect number, since toString is called on it.
		incCGIView$lblCif.setValue(customer.getProspectNo().toString());
		incCGIView$lblCompanyName.setValue(customer.getCompanyName());
		// Domicile and hold mail are shown through their constant types' getValue, not through
		// getLookupValue.
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());
		
		String strRegDateNpwp = "";
		if(customer.getRegistrationDate() != null) strRegDateNpwp = sdf.format(customer.getRegistrationDate());
		incCGIView$lblRegDateNpwp.setValue(strRegDateNpwp);
		
		incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		incCGIView$lblCompanyCategory.setValue(getLookupValue(customer.getCompanyCategory()));
		incCGIView$lblIndustryType.setValue(getLookupValue(customer.getIndustryType()));
		incCGIView$lblCompanyType.setValue(getLookupValue(customer.getCompanyType()));
		incCGIView$lblFundSource.setValue(getLookupValue(customer.getFundSource()));
		incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));
		incCGIView$lblInvestPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		
		String strTaxRate = "";
		// toEngineeringString prints a value with a scale of zero or more in plain form, so 0.15
		// stays 0.15. Only a negative scale or a very small value gives exponent form, with the
		// exponent a multiple of three, such as 15E+3.
		if(customer.getTaxRate() != null) strTaxRate = customer.getTaxRate().toEngineeringString();
		incCGIView$lblTaxRate.setValue(strTaxRate);
		
		incCGIView$lblSkdNumber.setValue(customer.getCodNo());
		
		String strExpiredDateSkd = "";
		if(customer.getCodExpiredDate() != null) strExpiredDateSkd = sdf.format(customer.getCodExpiredDate());
		incCGIView$lblExpiredDateSkd.setValue(strExpiredDateSkd);
		
		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
		
		String strEstablishmentDate = "";
		if(customer.getEstablishmentDate() != null) strEstablishmentDate = sdf.format(customer.getEstablishmentDate());
		incCGIView$lblEstablishmentDate.setValue(strEstablishmentDate);
		
		incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());
		incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());
		// The three asset and three profit fields are lookup ids too. An unknown id shows an empty
		// string, which initVisibility treats as equal to another empty string.
		incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer.getAssetY1()));
		incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer.getAssetY2()));
		incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer.getAssetY3()));
		incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer.getProfitY3()));
		
		// A DraritorException here is not caught and propagates to doAfterCompose.
		Branch branch = referenceLookupEngine.getBranchById(customer.getBranchId());
		if(branch!=null){
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
		}
		
		// Taken from fields of the pending record itself, so they show whatever code and name were
		// saved with the change.
		incCGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incCGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());
		
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if(sales!=null){
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());
		}
	}
	
	/**
	 * Mirror of initGeneralInfo for the labels ending in 2, fed with the stored record. Every
	 * field is formatted the same way, so equal data gives equal strings that initVisibility can
	 * hide. The one difference is the selling agent, which is looked up by id here.
	 */
	private void initNewGeneralInfo(LeadCustomer newCustomer) throws DraritorException{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		// A lead has no CIF: the stored side shows its prospect number as the pending side does.
		incCGIView$lblCif2.setValue(newCustomer.getProspectNo().toString());
		incCGIView$lblCompanyName2.setValue(newCustomer.getCompanyName());
		incCGIView$lblDomicile2.setValue(Domicile.getDomicile(newCustomer.getDomicile()).getValue());
		incCGIView$lblCustomerSegment2.setValue(getLookupValue(newCustomer.getSegment()));
		incCGIView$lblNpwp2.setValue(newCustomer.getTaxIdNo());
		
		String strRegDateNpwp2 = "";
		if(newCustomer.getRegistrationDate() != null) strRegDateNpwp2 = sdf.format(newCustomer.getRegistrationDate());
		incCGIView$lblRegDateNpwp2.setValue(strRegDateNpwp2);
		
		incCGIView$lblHoldMail2.setValue(HoldMail.getHoldMail(newCustomer.getHoldMail()).getValue());
		incCGIView$lblCompanyCategory2.setValue(getLookupValue(newCustomer.getCompanyCategory()));
		incCGIView$lblIndustryType2.setValue(getLookupValue(newCustomer.getIndustryType()));
		incCGIView$lblCompanyType2.setValue(getLookupValue(newCustomer.getCompanyType()));
		incCGIView$lblFundSource2.setValue(getLookupValue(newCustomer.getFundSource()));
		incCGIView$lblIncome2.setValue(getLookupValue(newCustomer.getIncome()));
		incCGIView$lblInvestPurpose2.setValue(getLookupValue(newCustomer.getInvestmentPurpose()));
		
		String strTaxRate2 = "";
		if(newCustomer.getTaxRate() != null) strTaxRate2 = newCustomer.getTaxRate().toEngineeringString();
		incCGIView$lblTaxRate2.setValue(strTaxRate2);
		
		incCGIView$lblSkdNumber2.setValue(newCustomer.getCodNo());
		
		String strExpiredDateSkd2 = "";
		if(newCustomer.getCodExpiredDate() != null) strExpiredDateSkd2 = sdf.format(newCustomer.getCodExpiredDate());
		incCGIView$lblExpiredDateSkd2.setValue(strExpiredDateSkd2);
		
		incCGIView$lblCompanyLocation2.setValue(newCustomer.getCompanyLocation());
		
		String strEstablishmentDate2 = "";
		if(newCustomer.getEstablishmentDate() != null) strEstablishmentDate2 = sdf.format(newCustomer.getEstablishmentDate());
		incCGIView$lblEstablishmentDate2.setValue(strEstablishmentDate2);
		
		incCGIView$lblArticleOfAssociation2.setValue(newCustomer.getAssociationArticle());
		incCGIView$lblBussinessRegCertNo2.setValue(newCustomer.getBrcNo());
		incCGIView$lblFIAssetFirstYear2.setValue(getLookupValue(newCustomer.getAssetY1()));
		incCGIView$lblFIAssetSecondYear2.setValue(getLookupValue(newCustomer.getAssetY2()));
		incCGIView$lblFIAssetThirdYear2.setValue(getLookupValue(newCustomer.getAssetY3()));
		incCGIView$lblFIOperatingProfitFirstYear2.setValue(getLookupValue(newCustomer.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear2.setValue(getLookupValue(newCustomer.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear2.setValue(getLookupValue(newCustomer.getProfitY3()));
		
		Branch branch = referenceLookupEngine.getBranchById(newCustomer.getBranchId());
		if(branch!=null){
			incCGIView$lblBranchCode2.setValue(branch.getBranchCode());
			incCGIView$lblBranchName2.setValue(branch.getBranchName());
		}
		
		// The stored record's selling agent is resolved by id. If none is found, both selling
		// agent labels keep their page values, and initVisibility compares them as they are.
		SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
		SellingAgent sellingAgent = sellingAgentEngine.getSellingAgentById(newCustomer.getSellingAgentId());
		if(sellingAgent!=null){
			incCGIView$lblSellingAgentCode2.setValue(sellingAgent.getSellingAgentCode());
			incCGIView$lblSellingAgentName2.setValue(sellingAgent.getDisplayName());
		}
		
		Sales sales = referenceLookupEngine.getSalesById(newCustomer.getSalesId());
		if(sales!=null){
			incCGIView$lblRoCode2.setValue(sales.getSalesCode());
			incCGIView$lblRoName2.setValue(sales.getSalesName());
		}
	}
	
	/**
	 * Binds the pending record's customer ids to the identification grid, which renders one row
	 * per id through the identification renderer. Each call replaces the model field with a new
	 * list.
	 */
	private void initIdentification(LeadCustomer customer){
		List<CustomerId> customerIds = customer.getCustomerIds();
		identificationModelList = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation.setModel(identificationModelList);
		incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}

	/**
	 * Same binding for the stored record, into the grid and model ending in 2.
	 */
	private void initNewIdentification(LeadCustomer newCustomer){
		List<CustomerId> customerIds = newCustomer.getCustomerIds();
		identificationModelList2 = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation2.setModel(identificationModelList2);
		incCIView$grdIdentificationInformation2.setRowRenderer(createIdentificationGridRowRenderer());
	}
	
	/**
	 * Each call returns a new renderer, so each identification grid has its own. Every row gets
	 * four cells in a fixed order: id number, owner name, id type as a lookup value, and issued
	 * date.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -4818095056933917153L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}
			
			private void renderDataRow(Row row, CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				
				// An empty label stands in for a missing date, so every row keeps four cells and
				// stays aligned with the other rows.
				if(customerId.getIssuedDate() != null) {
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}
	
	/**
	 * Scans all addresses of the pending record and copies the legal and mailing ones into their
	 * labels. The legal address also fills phone, email and fax; the mailing one fills only lines,
	 * region and postal code. With two addresses of the same type, the later one overwrites the
	 * earlier. With none, those labels keep their page values. Other address types are ignored.
	 */
	private void initAddress(LeadCustomer customer){
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();
		while(iterator .hasNext()){
			CustomerAddress customerAddress = iterator.next();
			if(AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()){
				incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
				// Country, province and city are stored as codes and shown as names. A null code,
				// an unknown code or a lookup failure gives null.
				incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
				incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
				incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
				incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
			}
			if(AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()){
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
	 * Same rules as initAddress for the labels ending in 2, so matching addresses produce
	 * identical texts for initVisibility.
	 */
	private void initNewAddress(LeadCustomer newCustomer){
		List<CustomerAddress> addressList = newCustomer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();
		while(iterator .hasNext()){
			CustomerAddress customerAddress = iterator.next();
			if(AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()){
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
			if(AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()){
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
	 * Splits the pending contacts by type: customer contacts go to the contact grid and authorized
	 * contacts to the authorized person grid. A contact with a null type, or a type that is
	 * neither, appears in neither grid. Each grid gets a newly built model list and its own
	 * renderer.
	 */
	private void initContact(LeadCustomer customer){
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
		
		for (CustomerContact customerContact : customerContacts) {
			if(customerContact.getContactType() != null && customerContact.getContactType() == CustomerContactType.CUSTOMER_CONTACT.getCode()) {
				contactList.add(customerContact);
				log.debug("customerContact - firstname : " + customerContact.getFirstName() + ", " + customerContact.getContactId());
			} 
			if(customerContact.getContactType() != null && customerContact.getContactType() == CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode()) {
				authorizedList.add(customerContact);
			}
		}
		
		contactModelList = new ListModelList(contactList);
		incCAPView$grdContacts.setModel(contactModelList);
		incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());
		
		authorizedModelList = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson.setModel(authorizedModelList);
		// Pending side authorized persons use the renderer whose links pass no caller, so nothing
		// opened from this grid can change it.
		incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
	}

	/**
	 * Same split as initContact, for the stored record. Its authorized person grid is the only one
	 * built with createNewAuthGridRowRenderer, so only its rows can be edited in the view and
	 * written back by doAfterViewAuthPerson.
	 */
	private void initNewContact(LeadCustomer newCustomer){
		List<CustomerContact> customerContacts = newCustomer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
		
		for (CustomerContact customerContact : customerContacts) {
			if(customerContact.getContactType() != null && customerContact.getContactType() == CustomerContactType.CUSTOMER_CONTACT.getCode()) {
				contactList.add(customerContact);
			} 
			if(customerContact.getContactType() != null && customerContact.getContactType() == CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode()) {
				authorizedList.add(customerContact);
			}
		}
		
		contactModelList2 = new ListModelList(contactList);
		incCAPView$grdContacts2.setModel(contactModelList2);
		incCAPView$grdContacts2.setRowRenderer(createContactGridRowRenderer());
		
		authorizedModelList2 = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson2.setModel(authorizedModelList2);
		// Calling this factory resets indexAuthRow to 0, so rows rendered from here on start
		// counting at 0.
		incCAPView$grdAuthPerson2.setRowRenderer(createNewAuthGridRowRenderer());
	}
	
	/**
	 * Every contact row gets three cells in this order: first name, position and mobile phone.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -2587983528712430604L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}
			
			private void renderDataRow(Row row, CustomerContact customerContact) {
				new Label(customerContact.getFirstName()).setParent(row);
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}
		};
	}

	/**
	 * Rows show the first name as a link, then position and mobile phone. The click handler
	 * captures the contact drawn in that row and passes it to Search.viewAuthPerson under the key
	 * customer, with no caller or index, so no edit can come back into this grid.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -4346519978394212455L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}
			
			private void renderDataRow(Row row, final CustomerContact customerContact){
				A view = new A(customerContact.getFirstName());
				view.setParent(row);
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -3105193746805130005L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals(Events.ON_CLICK)){
							Map<String,Object> args = new HashMap<String, Object>();
							args.put("customer", customerContact);
							Search.viewAuthPerson(winLeadCorporateApprovalEditDetail, args, customerContact);
						}
					}
				});
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}
		};
	}
	
	/**
	 * Shared by all renderers from createNewAuthGridRowRenderer. It is reset there and set to the
	 * replaced index in doAfterViewAuthPerson.
	 */
	private int indexAuthRow;
	
	/**
	 * Builds the renderer for the stored side's authorized persons. Unlike
	 * createAuthGridRowRenderer, each link remembers a model index instead of the captured
	 * contact. It passes this composer as caller together with that index, so the view can return
	 * an edited contact to doAfterViewAuthPerson.
	 */
	protected SerializableRowRenderer createNewAuthGridRowRenderer() {
		indexAuthRow = 0;
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 1750162257233548500L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}
			
			private void renderDataRow(Row row, final CustomerContact customerContact){
				// idx comes from the shared indexAuthRow counter, not from the row's real
				// position. It equals the model index only while rows render once each, in model
				// order, starting from the index the counter was last set to. The click handler relies on that to
				// read and replace the right element.
				final int idx = indexAuthRow++;
				// With three contacts, the first pass gives idx 0, 1 and 2 and leaves indexAuthRow
				// at 3. If a row were drawn again without the counter being set, it would get idx
				// 3, and a click would then ask authorizedModelList2 for an element past its end.
				A view = new A(customerContact.getFirstName());
				view.setParent(row);
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = -2542748078518596506L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals(Events.ON_CLICK)){
							// Reads the contact now at idx, not the one captured when the row was
							// drawn, so after a write-back the view opens the replaced contact.
							CustomerContact contact = (CustomerContact) authorizedModelList2.get(idx);
							Map<String,Object> args = new HashMap<String, Object>();
							// The view receives the contact, this composer as caller, and the
							// index. Passing the same idx back to doAfterViewAuthPerson is what
							// puts the edit on the right element.
							args.put("CustomerContact", contact);
							args.put("caller", FoundationLeadCustomerCorporateApprovalEditDetailComposer.this);
							args.put("idx", idx);
							Search.viewAuthPerson(winLeadCorporateApprovalEditDetail,args,contact);
						}
					}
				});
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}
		};
	}
	
	/**
	 * Callback from the authorized person view. An idx of -1 means nothing is written back. Any
	 * other value must be a valid index into authorizedModelList2, or set throws. indexAuthRow is
	 * set to idx, so the re-rendered row keeps its own index.
	 */
	@Override
	public void doAfterViewAuthPerson(Integer idx, CustomerContact contact) {
		// The Integer is unboxed to compare with -1, so idx must not be null. Worked case with
		// three rows: a callback with idx 1 sets the counter to 1 and replaces element 1. The
		// redrawn row then takes idx 1, and the counter moves on to 2.
		if(idx != -1){
			indexAuthRow = idx;
			authorizedModelList2.set(idx, contact);
		}
	}
	
	/**
	 * Binds the pending record's documents to the document grid, one row per document.
	 */
	private void initDocumentCompleteness(LeadCustomer customer){
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList);
		incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}
	
	/**
	 * Same binding for the stored record's documents, into the grid and model ending in 2.
	 */
	private void initNewDocument(LeadCustomer newCustomer){
		List<CustomerDocument> customerDocuments = newCustomer.getCustomerDocuments();
		documentModelList2 = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation2.setModel(documentModelList2);
		incCDView$grdDocumentsInformation2.setRowRenderer(createDocumentGridRowRenderer());
	}
	
	/**
	 * Every document row gets four cells: document number, name, type as a lookup value, and
	 * issued date. A missing date becomes an empty cell so columns stay aligned.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 7770432382464000261L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}
			
			private void renderDataRow(Row row, CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				
				if(customerDocument.getIssuedDate() != null) {
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}
	
	/**
	 * Resolves a lookup detail id to its display value. Returns an empty string when the detail is
	 * not found, or when the engine throws, which is logged. A missing value therefore never stops
	 * the form from filling. Every coded general information field and both the identification and
	 * document renderers go through it.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		LookupDetail lookupDetail = null;
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if(lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error("getLookupValue : ", e);
		}
		return lookupValue;
	}
	
	/**
	 * On a DraritorException, the system error notification is opened over this window and null is
	 * returned, so the caller keeps filling the remaining labels.
	 */
	private String getCountryByCode(String countryCode) {
		Country country = null;
		try {
			// A null code skips the engine call entirely and the result is null, so an address
			// without a country shows no country name.
			if(countryCode != null){
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				country = referenceLookupEngine.getCountryByCode(countryCode);
			}
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winLeadCorporateApprovalEditDetail);
		}
		
		if(country!=null){
			return country.getShortName();
		}else{
			return null;
		}
	}
	
	/**
	 * Same pattern as getCountryByCode, returning the state name: null for a null or unknown code,
	 * and on a DraritorException a system error notification over this window and null. Each
	 * failing call opens its own notification. With legal and mailing addresses on both sides, one
	 * load makes up to twelve country, province and city lookups.
	 */
	private String getProvinceByCode(String provinceCode) {
		State state = null;
		try {
			if(provinceCode != null){
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				state = referenceLookupEngine.getStateByCode(provinceCode);
			}
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winLeadCorporateApprovalEditDetail);
		}
		
		if(state!=null){
			return state.getStateName();
		}else{
			return null;
		}
	}
	
	/**
	 * Same pattern again, returning the city name, or null for a null or unknown code or a failed
	 * lookup.
	 */
	private String getCityByCode(String cityCode) {
		City city = null;
		try {
			if(cityCode != null){
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				city = referenceLookupEngine.getCityByCode(cityCode);
			}
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winLeadCorporateApprovalEditDetail);
		}
		
		if(city!=null){
			return city.getCityName();
		}else{
			return null;
		}
	}

	/**
	 * Returns to the parent's summary window at once, without a confirm dialog, and makes no
	 * engine call.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winLeadCorporateApprovalEditDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Every button here puts an Action entry, so action is never null when the dialog comes
		// from them.
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			// The notification window receives the parent's create zul and a title; the message is
			// added below, according to the outcome.
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.approvenotifytitle"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			
			if (avmData != null) {
				LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
				LeadCustomer customer = (LeadCustomer) draritor.util.Serialization.deserializedObject(avmData.getSerializedData());

				try {
					// Success, an error return code and a thrown DraritorException all end in the
					// same notification window. Only the message differs: success uses the
					// transaction command description, module name and company name.
					ReturnCode returnCode = customerEngine.authorizeLeadCustomer(avmData);
					if (!returnCode.isError()) {
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, customer.getCompanyName() }));
					}
					else{
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, customer.getCompanyName() }));
					}
				} catch (DraritorException e1) {
					args2.put("Notification", MessageHelper.getMessage(e1.getCode()));
				}
				this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winLeadCorporateApprovalEditDetail);
			}
		} 
		else if (action.equals(Reject)) {
			// Same shape as approve, with the reject title and the reject success label.
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.rejectnotifytitle"));
			
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			
			if (avmData != null) {
				LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
				LeadCustomer customer = (LeadCustomer) draritor.util.Serialization.deserializedObject(avmData.getSerializedData());

				try {
					// The engine receives the application data, the note and the newly
					// deserialized customer. The note text is read now, at confirmation time,
					// after doValidate passed when the button was clicked.
					ReturnCode returnCode = customerEngine.rejectLeadCustomer(avmData, txtRejectionNote.getValue(),customer);
					if (!returnCode.isError()) {
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, customer.getCompanyName() }));
					}
					else{
						args3.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, customer.getCompanyName() }));
					}
				} catch (DraritorException e1) {
					args3.put("Notification", MessageHelper.getMessage(e1.getCode()));
				}
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winLeadCorporateApprovalEditDetail);
			}
		} 
		else if (action.equals(Close)) {
			((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
		}
	}
	
	/**
	 * Approve needs no input, so it goes straight to the confirm dialog; the engine call happens
	 * in confirmDialogDoYes.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/**
	 * True unless ComponentValidation.isEmptyTextbox reports the rejection note empty; the error
	 * label is passed along with the textbox. Only the reject button calls it.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * The confirm dialog opens only when the note passes doValidate; otherwise nothing further
	 * happens on this click.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
	
	/**
	 * Asks for confirmation before closing. On yes, confirmDialogDoYes closes the desktop's active
	 * window, and no engine call is made.
	 */
	public void onClick$btnCloseAppEd(Event e){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Close);
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
	}
	
	/**
	 * Hides each label ending in 2 whose text equals its unsuffixed partner, for every general
	 * information and address field. Both texts must be non-null to be compared, so a null on
	 * either side leaves the stored label visible. Example: postal code 12345 against 12345 hides
	 * the stored label, while tax rate 0.15 against 0.10 leaves 0.10 shown, in red after
	 * initStyle. The grids are not compared.
	 */
	private void initVisibility() {

		// Hidden whenever the pending and stored prospect numbers give the same text.
		if (incCGIView$lblCif.getValue() != null && incCGIView$lblCif2.getValue() != null 
				&& incCGIView$lblCif.getValue().equals(
						incCGIView$lblCif2.getValue())) {
			incCGIView$lblCif2.setVisible(false);
		}
		if (incCGIView$lblCompanyName.getValue() != null && incCGIView$lblCompanyName2.getValue() != null 
				&& incCGIView$lblCompanyName.getValue().equals(
						incCGIView$lblCompanyName2.getValue())) {
			incCGIView$lblCompanyName2.setVisible(false);
		}
		if (incCGIView$lblDomicile.getValue() != null && incCGIView$lblDomicile2.getValue() != null
				&& incCGIView$lblDomicile.getValue().equals(
						incCGIView$lblDomicile2.getValue())) {
			incCGIView$lblDomicile2.setVisible(false);
		}
		if (incCGIView$lblCustomerSegment.getValue() != null && incCGIView$lblCustomerSegment2.getValue() != null
				&& incCGIView$lblCustomerSegment.getValue().equals(
						incCGIView$lblCustomerSegment2.getValue())) {
			incCGIView$lblCustomerSegment2.setVisible(false);
		}
		// Branch and RO labels on either side keep their page values when the lookup returned
		// null, and are compared as they stand.
		if (incCGIView$lblBranchCode.getValue() != null && incCGIView$lblBranchCode2.getValue() != null
				&& incCGIView$lblBranchCode.getValue().equals(
						incCGIView$lblBranchCode2.getValue())) {
			incCGIView$lblBranchCode2.setVisible(false);
		}
		if (incCGIView$lblBranchName.getValue() != null && incCGIView$lblBranchName2.getValue() != null
				&& incCGIView$lblBranchName.getValue().equals(
						incCGIView$lblBranchName2.getValue())) {
			incCGIView$lblBranchName2.setVisible(false);
		}
		// The pending selling agent texts come from the record and the stored ones from
		// SellingAgentEngine. The pair hides only if the record's code and name match the agent's
		// code and display name.
		if (incCGIView$lblSellingAgentCode.getValue() != null && incCGIView$lblSellingAgentCode2.getValue() != null
				&& incCGIView$lblSellingAgentCode.getValue().equals(
						incCGIView$lblSellingAgentCode2.getValue())) {
			incCGIView$lblSellingAgentCode2.setVisible(false);
		}
		if (incCGIView$lblSellingAgentName.getValue() != null && incCGIView$lblSellingAgentName2.getValue() != null 
				&& incCGIView$lblSellingAgentName.getValue().equals(
						incCGIView$lblSellingAgentName2.getValue())) {
			incCGIView$lblSellingAgentName2.setVisible(false);
		}
		if (incCGIView$lblRoCode.getValue() != null && incCGIView$lblRoCode2.getValue() != null
				&& incCGIView$lblRoCode.getValue().equals(
						incCGIView$lblRoCode2.getValue())) {
			incCGIView$lblRoCode2.setVisible(false);
		}
		if (incCGIView$lblRoName.getValue() != null && incCGIView$lblRoName2.getValue() != null
				&& incCGIView$lblRoName.getValue().equals(
						incCGIView$lblRoName2.getValue())) {
			incCGIView$lblRoName2.setVisible(false);
		}
		if (incCGIView$lblNpwp.getValue() != null && incCGIView$lblNpwp2.getValue() != null
				&& incCGIView$lblNpwp.getValue().equals(
						incCGIView$lblNpwp2.getValue())) {
			incCGIView$lblNpwp2.setVisible(false);
		}
		// Null dates became empty strings on both sides, so two missing dates compare equal and
		// the stored label hides.
		if (incCGIView$lblRegDateNpwp.getValue() != null && incCGIView$lblRegDateNpwp2.getValue() != null
				&& incCGIView$lblRegDateNpwp.getValue().equals(
						incCGIView$lblRegDateNpwp2.getValue())) {
			incCGIView$lblRegDateNpwp2.setVisible(false);
		}
		if (incCGIView$lblHoldMail.getValue() != null && incCGIView$lblHoldMail2.getValue() != null
				&& incCGIView$lblHoldMail.getValue().equals(
						incCGIView$lblHoldMail2.getValue())) {
			incCGIView$lblHoldMail2.setVisible(false);
		}
		if (incCGIView$lblCompanyCategory.getValue() != null && incCGIView$lblCompanyCategory2.getValue() != null
				&& incCGIView$lblCompanyCategory.getValue().equals(
						incCGIView$lblCompanyCategory2.getValue())) {
			incCGIView$lblCompanyCategory2.setVisible(false);
		}
		if (incCGIView$lblIndustryType.getValue() != null && incCGIView$lblIndustryType2.getValue() != null
				&& incCGIView$lblIndustryType.getValue().equals(
						incCGIView$lblIndustryType2.getValue())) {
			incCGIView$lblIndustryType2.setVisible(false);
		}
		if (incCGIView$lblCompanyType.getValue() != null && incCGIView$lblCompanyType2.getValue() != null
				&& incCGIView$lblCompanyType.getValue().equals(
						incCGIView$lblCompanyType2.getValue())) {
			incCGIView$lblCompanyType2.setVisible(false);
		}
		if (incCGIView$lblFundSource.getValue() != null && incCGIView$lblFundSource2.getValue() != null
				&& incCGIView$lblFundSource.getValue().equals(
						incCGIView$lblFundSource2.getValue())) {
			incCGIView$lblFundSource2.setVisible(false);
		}
		if (incCGIView$lblIncome.getValue() != null && incCGIView$lblIncome2.getValue() != null
				&& incCGIView$lblIncome.getValue().equals(
						incCGIView$lblIncome2.getValue())) {
			incCGIView$lblIncome2.setVisible(false);
		}
		if (incCGIView$lblInvestPurpose.getValue() != null && incCGIView$lblInvestPurpose2.getValue() != null
				&& incCGIView$lblInvestPurpose.getValue().equals(
						incCGIView$lblInvestPurpose2.getValue())) {
			incCGIView$lblInvestPurpose2.setVisible(false);
		}
		if (incCGIView$lblTaxRate.getValue() != null && incCGIView$lblTaxRate2.getValue() != null
				&& incCGIView$lblTaxRate.getValue().equals(
						incCGIView$lblTaxRate2.getValue())) {
			incCGIView$lblTaxRate2.setVisible(false);
		}
		if (incCGIView$lblSkdNumber.getValue() != null && incCGIView$lblSkdNumber2.getValue() != null
				&& incCGIView$lblSkdNumber.getValue().equals(
						incCGIView$lblSkdNumber2.getValue())) {
			incCGIView$lblSkdNumber2.setVisible(false);
		}
		if (incCGIView$lblExpiredDateSkd.getValue() != null && incCGIView$lblExpiredDateSkd2.getValue() != null
				&& incCGIView$lblExpiredDateSkd.getValue().equals(
						incCGIView$lblExpiredDateSkd2.getValue())) {
			incCGIView$lblExpiredDateSkd2.setVisible(false);
		}
		if (incCGIView$lblCompanyLocation.getValue() != null && incCGIView$lblCompanyLocation2.getValue() != null
				&& incCGIView$lblCompanyLocation.getValue().equals(
						incCGIView$lblCompanyLocation2.getValue())) {
			incCGIView$lblCompanyLocation2.setVisible(false);
		}
		if (incCGIView$lblEstablishmentDate.getValue() != null && incCGIView$lblEstablishmentDate2.getValue() != null
				&& incCGIView$lblEstablishmentDate.getValue().equals(
						incCGIView$lblEstablishmentDate2.getValue())) {
			incCGIView$lblEstablishmentDate2.setVisible(false);
		}
		if (incCGIView$lblArticleOfAssociation.getValue() != null && incCGIView$lblArticleOfAssociation2.getValue() != null
				&& incCGIView$lblArticleOfAssociation.getValue().equals(
						incCGIView$lblArticleOfAssociation2.getValue())) {
			incCGIView$lblArticleOfAssociation2.setVisible(false);
		}
		if (incCGIView$lblBussinessRegCertNo.getValue() != null && incCGIView$lblBussinessRegCertNo2.getValue() != null
				&& incCGIView$lblBussinessRegCertNo.getValue().equals(
						incCGIView$lblBussinessRegCertNo2.getValue())) {
			incCGIView$lblBussinessRegCertNo2.setVisible(false);
		}
		if (incCGIView$lblFIAssetFirstYear.getValue() != null && incCGIView$lblFIAssetFirstYear2.getValue() != null
				&& incCGIView$lblFIAssetFirstYear.getValue().equals(
						incCGIView$lblFIAssetFirstYear2.getValue())) {
			incCGIView$lblFIAssetFirstYear2.setVisible(false);
		}
		if (incCGIView$lblFIAssetSecondYear.getValue() != null && incCGIView$lblFIAssetSecondYear2.getValue() != null
				&& incCGIView$lblFIAssetSecondYear.getValue().equals(
						incCGIView$lblFIAssetSecondYear2.getValue())) {
			incCGIView$lblFIAssetSecondYear2.setVisible(false);
		}
		if (incCGIView$lblFIAssetThirdYear.getValue() != null && incCGIView$lblFIAssetThirdYear2.getValue() != null
				&& incCGIView$lblFIAssetThirdYear.getValue().equals(
						incCGIView$lblFIAssetThirdYear2.getValue())) {
			incCGIView$lblFIAssetThirdYear2.setVisible(false);
		}
		if (incCGIView$lblFIOperatingProfitFirstYear.getValue() != null && incCGIView$lblFIOperatingProfitFirstYear2.getValue() != null
				&& incCGIView$lblFIOperatingProfitFirstYear.getValue().equals(
						incCGIView$lblFIOperatingProfitFirstYear2.getValue())) {
			incCGIView$lblFIOperatingProfitFirstYear2.setVisible(false);
		}
		if (incCGIView$lblFIOperatingProfitSecondYear.getValue() != null && incCGIView$lblFIOperatingProfitSecondYear2.getValue() != null
				&& incCGIView$lblFIOperatingProfitSecondYear.getValue().equals(
						incCGIView$lblFIOperatingProfitSecondYear2.getValue())) {
			incCGIView$lblFIOperatingProfitSecondYear2.setVisible(false);
		}
		if (incCGIView$lblFIOperatingProfitThirdYear.getValue() != null && incCGIView$lblFIOperatingProfitThirdYear2.getValue() != null
				&& incCGIView$lblFIOperatingProfitThirdYear.getValue().equals(
						incCGIView$lblFIOperatingProfitThirdYear2.getValue())) {
			incCGIView$lblFIOperatingProfitThirdYear2.setVisible(false);
		}	
		// Address labels follow the same rule. An address type absent on one side leaves those
		// labels with their page values, which are then compared.
		if (incCAView$lblLadrLine1.getValue() != null && incCAView$lblLadrLine12.getValue() != null
				&& incCAView$lblLadrLine1.getValue().equals(
						incCAView$lblLadrLine12.getValue())) {
			incCAView$lblLadrLine12.setVisible(false);
		}
		if (incCAView$lblLadrLine2.getValue() != null && incCAView$lblLadrLine22.getValue() != null
				&& incCAView$lblLadrLine2.getValue().equals(
						incCAView$lblLadrLine22.getValue())) {
			incCAView$lblLadrLine22.setVisible(false);
		}
		if (incCAView$lblLadrLine3.getValue() != null && incCAView$lblLadrLine32.getValue() != null
				&& incCAView$lblLadrLine3.getValue().equals(
						incCAView$lblLadrLine32.getValue())) {
			incCAView$lblLadrLine32.setVisible(false);
		}
		if (incCAView$lblLadrLine4.getValue() != null && incCAView$lblLadrLine42.getValue() != null
				&& incCAView$lblLadrLine4.getValue().equals(
						incCAView$lblLadrLine42.getValue())) {
			incCAView$lblLadrLine42.setVisible(false);
		}
		if (incCAView$lblLadrCountry.getValue() != null && incCAView$lblLadrCountry2.getValue() != null
				&& incCAView$lblLadrCountry.getValue().equals(
						incCAView$lblLadrCountry2.getValue())) {
			incCAView$lblLadrCountry2.setVisible(false);
		}
		if (incCAView$lblLadrProvince.getValue() != null && incCAView$lblLadrProvince2.getValue() != null
				&& incCAView$lblLadrProvince.getValue().equals(
						incCAView$lblLadrProvince2.getValue())) {
			incCAView$lblLadrProvince2.setVisible(false);
		}
		if (incCAView$lblLadrCity.getValue() != null && incCAView$lblLadrCity2.getValue() != null
				&& incCAView$lblLadrCity.getValue().equals(
						incCAView$lblLadrCity2.getValue())) {
			incCAView$lblLadrCity2.setVisible(false);
		}
		if (incCAView$lblLadrPostalCode.getValue() != null && incCAView$lblLadrPostalCode2.getValue() != null
				&& incCAView$lblLadrPostalCode.getValue().equals(
						incCAView$lblLadrPostalCode2.getValue())) {
			incCAView$lblLadrPostalCode2.setVisible(false);
		}
		if (incCAView$lblLBusinessPhone.getValue() != null && incCAView$lblLBusinessPhone2.getValue() != null
				&& incCAView$lblLBusinessPhone.getValue().equals(
						incCAView$lblLBusinessPhone2.getValue())) {
			incCAView$lblLBusinessPhone2.setVisible(false);
		}
		if (incCAView$lblLEmailAddress.getValue() != null && incCAView$lblLEmailAddress2.getValue() != null
				&& incCAView$lblLEmailAddress.getValue().equals(
						incCAView$lblLEmailAddress2.getValue())) {
			incCAView$lblLEmailAddress2.setVisible(false);
		}
		if (incCAView$lblLFaxNumber.getValue() != null && incCAView$lblLFaxNumber2.getValue() != null
				&& incCAView$lblLFaxNumber.getValue().equals(
						incCAView$lblLFaxNumber2.getValue())) {
			incCAView$lblLFaxNumber2.setVisible(false);
		}
		// The mailing address has no phone, email or fax labels, so this part makes eight
		// comparisons against the legal address's eleven.
		if (incCAView$lblMadrLine1.getValue() != null && incCAView$lblMadrLine12.getValue() != null
				&& incCAView$lblMadrLine1.getValue().equals(
						incCAView$lblMadrLine12.getValue())) {
			incCAView$lblMadrLine12.setVisible(false);
		}
		if (incCAView$lblMadrLine2.getValue() != null && incCAView$lblMadrLine22.getValue() != null
				&& incCAView$lblMadrLine2.getValue().equals(
						incCAView$lblMadrLine22.getValue())) {
			incCAView$lblMadrLine22.setVisible(false);
		}
		if (incCAView$lblMadrLine3.getValue() != null && incCAView$lblMadrLine32.getValue() != null
				&& incCAView$lblMadrLine3.getValue().equals(
						incCAView$lblMadrLine32.getValue())) {
			incCAView$lblMadrLine32.setVisible(false);
		}
		if (incCAView$lblMadrLine4.getValue() != null && incCAView$lblMadrLine42.getValue() != null
				&& incCAView$lblMadrLine4.getValue().equals(
						incCAView$lblMadrLine42.getValue())) {
			incCAView$lblMadrLine42.setVisible(false);
		}
		if (incCAView$lblMadrCountry.getValue() != null && incCAView$lblMadrCountry2.getValue() != null
				&& incCAView$lblMadrCountry.getValue().equals(
						incCAView$lblMadrCountry2.getValue())) {
			incCAView$lblMadrCountry2.setVisible(false);
		}
		if (incCAView$lblMadrProvince.getValue() != null && incCAView$lblMadrProvince2.getValue() != null
				&& incCAView$lblMadrProvince.getValue().equals(
						incCAView$lblMadrProvince2.getValue())) {
			incCAView$lblMadrProvince2.setVisible(false);
		}
		if (incCAView$lblMadrCity.getValue() != null && incCAView$lblMadrCity2.getValue() != null
				&& incCAView$lblMadrCity.getValue().equals(
						incCAView$lblMadrCity2.getValue())) {
			incCAView$lblMadrCity2.setVisible(false);
		}
		if (incCAView$lblMadrPostalCode.getValue() != null && incCAView$lblMadrPostalCode2.getValue() != null
				&& incCAView$lblMadrPostalCode.getValue().equals(
						incCAView$lblMadrPostalCode2.getValue())) {
			incCAView$lblMadrPostalCode2.setVisible(false);
		}
		
	}
	
	/**
	 * Puts the red style on all labels ending in 2, visible or not. Combined with initVisibility,
	 * only differing stored values are seen, and they appear in red. The unsuffixed labels keep
	 * their page style.
	 */
	private void initStyle() {

		incCGIView$lblCif2.setStyle(style);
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
				
		// The address labels ending in 2 get the same style, legal address first, then mailing.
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
		
	}
	
}
