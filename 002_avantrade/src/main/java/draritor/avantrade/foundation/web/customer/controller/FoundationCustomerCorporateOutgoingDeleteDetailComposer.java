/*
 * Shows a read-only detail view of one corporate customer inside an outgoing-delete approval
 * window. doAfterCompose reads a customerId from the window arguments and loads the customer
 * through the customer engine. It then fills, in order, the general-info labels, the
 * identification grid, the legal and mailing address labels, the document grid and the two contact
 * grids. Last, it shows either the branch rows or the selling-agent rows, depending on a system
 * parameter. Helper methods turn lookup ids and country, province and city codes into display
 * text. Closing goes through a confirmation dialog whose yes-handler closes the active desktop
 * window.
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
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.Domicile;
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
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationCustomerCorporateOutgoingDeleteDetailComposer extends CommonComposer{
	private static final long serialVersionUID = -5196884105013807477L;
	private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateOutgoingDeleteDetailComposer.class);
	// Corporate Outgoing Detail BEGIN
	private Window winCorporateOutgoingDeleteDetail;
	
	// Parent BEGIN
	private AbstractMainWindowApproval parent;
	// Parent END
	
	// General BEGIN	
    private Label incCGIView$lblCif;
	/**
	 * Field names follow the ZK id$id pattern: the part before $ is the included view's id space,
	 * the part after is the component id inside it. A renamed component in a view needs the
	 * matching field renamed here, or the label stays unset.
	 */
	private Label incCGIView$lblCifBank;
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
	// General END
	
	// Address BEGIN
	private Label incCAView$lblLadrLine1;
	/**
	 * The Ladr/L fields take the address whose type is LEGAL_ADDRESS, and the Madr fields take the
	 * one typed MAILING_ADDRESS; the mailing block has no phone, email or fax labels.
	 */
	private Label incCAView$lblLadrLine2;
	private Label incCAView$lblLadrLine3;
	private Label incCAView$lblLadrLine4;
	private Label incCAView$lblLadrCountry;
	private Label incCAView$lblLadrProvince;
	private Label incCAView$lblLadrCity;
	private Label incCAView$lblLadrPostalCode;
	private Label incCAView$lblLBusinessPhone;
	private Label incCAView$lblLEmailAddress;
	private Label incCAView$lblLMobilePhone;
	private Label incCAView$lblLFaxNumber;

	private Label incCAView$lblMadrLine1;
	private Label incCAView$lblMadrLine2;
	private Label incCAView$lblMadrLine3;
	private Label incCAView$lblMadrLine4;
	private Label incCAView$lblMadrCountry;
	private Label incCAView$lblMadrProvince;
	private Label incCAView$lblMadrCity;
	private Label incCAView$lblMadrPostalCode;
	// Address END
	
	// Identification BEGIN
	private ListModelList identificationModelList = new ListModelList();
	/**
	 * Each grid gets its model and renderer only in its init method; the ListModelList fields
	 * start empty and are replaced there with lists built from the customer.
	 */
	private Grid incCIView$grdIdentificationInformation;
	// Identification END
	
	// Document Completeness BEGIN
	private ListModelList documentModelList = new ListModelList();
	private Grid incCDView$grdDocumentsInformation;
	// Document Completeness END
	
	// Contact BEGIN
	private ListModelList authorizedModelList = new ListModelList();
	/**
	 * Filled by initContact from the same contact collection, split by contact type; both grids
	 * use the same three-column renderer.
	 */
	private ListModelList contactModelList = new ListModelList();
	private Grid incCAPView$grdAuthPerson;
	private Grid incCAPView$grdContacts;
	// Contact END
	
	private short appType;
	
	//Selling Agent / Custodian BEGIN
	private Row incCGIView$rowSellingAgentCode;
	/**
	 * Which pair of rows is visible is decided at the end of doAfterCompose by
	 * applyConditionalAttribute, not in the view.
	 */
	private Row incCGIView$rowSellingAgentName;
	private Row incCGIView$rowBranchCode;
	private Row incCGIView$rowBranchName;

	
	//Selling Agent / Custodian END

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.CommonComposer#doAfterCompose(org.zkoss.zk.ui.Component)
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs first so the wired components and the arg map are ready before anything below reads
		// them.
		super.doAfterCompose(comp);
		
		CustomerEngine customerEngine=(CustomerEngine)ContextHelper.getApplicationContext().getBean("customerEngine");
		
		// The window's parent must be a MainWinFoundationCustomerOutgoing, or this cast throws;
		// registering the window as the parent's detail window links the two.
		parent = (MainWinFoundationCustomerOutgoing) winCorporateOutgoingDeleteDetail.getParent();
		parent.setWinDetail(winCorporateOutgoingDeleteDetail);
		
		// The opener must pass the customer's UUID under the "customerId" key.
		UUID customerId = (UUID) arg.get("customerId");

		Customer customer = null;
		try{
			// A lookup failure is only logged; customer stays null and the window opens with every
			// label and grid left empty.
			customer = customerEngine.getCustomerById(customerId);
		}catch(Exception e){
			log.error("doAfterCompose - getCustomerById : ", e);
		}
		
		if(customer != null) {
			// initGeneralInfo can throw DraritorException, which leaves doAfterCompose and skips
			// every later init step, including the row visibility.
			initGeneralInfo(customer);
			initIdentification(customer);
			initAddress(customer);
			initDocumentCompleteness(customer);
			initContact(customer);
			// Runs after the labels are filled, so it changes only which rows are shown, not their
			// values.
			applyConditionalAttribute();
			
		}
	}
	
	
	/**
	 * Reads the APPLICATION_TYPE system parameter as a short and shows branch rows for a
	 * selling-agent setup, or selling-agent rows for a custodian setup. Any other code leaves all
	 * four rows as the view declares them.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		try {
			
			// Stored in the appType field, but only this method reads it; a non-numeric parameter
			// value makes Short.valueOf throw NumberFormatException, which is caught below.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				
				incCGIView$rowSellingAgentCode.setVisible(false);;
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
				
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				
				// Under CUSTODIAN the customer's own selling-agent code and name are shown, and
				// the branch loaded in initGeneralInfo is hidden.
				incCGIView$rowSellingAgentCode.setVisible(true);;
				incCGIView$rowSellingAgentName.setVisible(true);
				incCGIView$rowBranchCode.setVisible(false);
				incCGIView$rowBranchName.setVisible(false);
			}	
			
		} catch (NumberFormatException e) {
			// Both failures are logged and swallowed, so the window still opens; it just keeps the
			// default row visibility.
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		
	}
	
	
	/**
	 * Fills the general labels straight from the customer, turning lookup-detail ids into text
	 * through getLookupValue. It resolves the branch through the branch engine and the
	 * relationship officer through the sales record. Exceptions from the branch or sales lookups
	 * propagate to doAfterCompose.
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException {
		BranchEngine branchEngine=(BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
		ReferenceLookupEngine referenceLookupEngine =(ReferenceLookupEngine) ContextHelper.
				getApplicationContext().getBean("ReferenceLookupEngine");
		// One formatter, built from the application-wide date pattern, serves every date label in
		// this method.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		// The CIF is converted with toString, so the customer must have one.
		incCGIView$lblCif.setValue(customer.getCif().toString());
		incCGIView$lblCifBank.setValue(customer.getCifBank());
		incCGIView$lblCompanyName.setValue(customer.getCompanyName());
		// Domicile and HoldMail map the stored code to their constant and show its display value.
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());
		// Registration and establishment dates are formatted with no null check, so the customer
		// must carry both; only the SKD expiry date falls back to an empty string.
		incCGIView$lblRegDateNpwp.setValue(sdf.format(customer.getRegistrationDate()));
		
		// Risk profile and cooling-off flag are optional; when absent their labels keep whatever
		// the view set.
		if(customer.getRiskProfileId() != null){
			incCGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileId()));
		}
		
		incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		incCGIView$lblCompanyCategory.setValue(getLookupValue(customer.getCompanyCategory()));
		incCGIView$lblIndustryType.setValue(getLookupValue(customer.getIndustryType()));
		incCGIView$lblCompanyType.setValue(getLookupValue(customer.getCompanyType()));
		incCGIView$lblFundSource.setValue(getLookupValue(customer.getFundSource()));
		incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));
		incCGIView$lblInvestPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		// BigDecimal.toEngineeringString keeps exponents in multiples of three, e.g. 1.5E-7 shows
		// as "150E-9", while a plain 0.15 shows as "0.15".
		incCGIView$lblTaxRate.setValue(customer.getTaxRate().toEngineeringString());
		incCGIView$lblSkdNumber.setValue(customer.getCodNo());
		incCGIView$lblExpiredDateSkd.setValue(customer.getCodExpiredDate() != null ? sdf.format(customer.getCodExpiredDate()) : "");
		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
		incCGIView$lblEstablishmentDate.setValue(sdf.format(customer.getEstablishmentDate()));
		incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());
		incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());
		incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer.getAssetY1()));
		incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer.getAssetY2()));
		incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer.getAssetY3()));
		incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer.getProfitY3()));
		
		if(customer.getCoolingPeriodFlag() != null){
			incCGIView$lblCoolingOffRight.setValue(CoolingOffRight.
					getCoolingOffRight(customer.getCoolingPeriodFlag()).getValue());
		}
		
		// A null branch leaves both branch labels untouched rather than clearing them.
		Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());

		if(branch != null){
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
		}
		// Selling-agent code and name come straight from the customer, with no lookup, unlike the
		// branch and RO fields.
		incCGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incCGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());
		log.debug("salesId : " + customer.getSalesId());
		// The RO code and name come from the sales record found by salesId; with no match both RO
		// labels stay as they are.
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());

		if(sales != null) {
			log.debug("sales : " + sales.getSalesCode() + ", " + sales.getSalesName());
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());
		}
	}
	
	/**
	 * Returns the score's name, or an empty string when no score matches or the lookup throws any
	 * exception.
	 */
	private String getScoreDescription(UUID scoreId) {
		CustomerEngine customerEngine=(CustomerEngine)ContextHelper.getApplicationContext().getBean("customerEngine");
		
		String scoreDesc = "";
		Score score = null;
		try {
			score = customerEngine.getScoreById(scoreId);
			
			if (score != null) {
				scoreDesc = score.getScoreName();
			}
			
		}catch (Exception e) {
			// Logs the exception object at error level with no message text.
			log.error(e);
		}
		
		return scoreDesc;
	}


	/**
	 * Wraps the customer's identification list in a new model and attaches the identification
	 * renderer, so each CustomerId becomes one grid row.
	 */
	private void initIdentification(Customer customer) {
		List<CustomerId> customerIds = customer.getCustomerIds();
		identificationModelList =new ListModelList(customerIds );
		incCIView$grdIdentificationInformation.setModel(identificationModelList );
		incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}
	
	/**
	 * Each row gets four cells in order: ID number, owner name, ID type text from getLookupValue,
	 * and issued date.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7580582987195834476L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (CustomerId) data);

			}

			private void renderDataRow(Row row, CustomerId customerId) {
				// A new formatter per row; it uses the same date pattern as the general labels.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				// An empty label is still added when there is no issued date, so every row keeps
				// four cells aligned with the grid's columns.
				if (customerId.getIssuedDate()!=null) {
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}
	
	/**
	 * Walks every customer address and copies the legal one into the L labels and the mailing one
	 * into the M labels. Addresses of any other type are ignored. If two share a type, the later
	 * one overwrites the earlier, because the labels are set on each pass.
	 */
	private void initAddress(Customer customer) {
		List<CustomerAddress> addressList = customer.getCustomerAddresses();

		for(Iterator<CustomerAddress> iterator = addressList.iterator(); iterator.hasNext(); ) {
			CustomerAddress customerAddress = iterator.next();
			
			if(AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()) {
				incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
				// Country, province and city are stored as codes and shown as names; each helper
				// returns null when nothing matches.
				incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
				incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
				incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
				incCAView$lblLMobilePhone.setValue(customerAddress.getMobilePhoneNo());
				incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
				
			} if(AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()) {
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
	 * Splits the customer's contacts by type into the plain-contact list and the authorized-person
	 * list. Each list becomes the model of its own grid, with a new contact renderer for each.
	 */
	private void initContact(Customer customer) {
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		
		List<CustomerContact> contactList = new ArrayList<>();
		List<CustomerContact> authorizedList = new ArrayList<>();
		
		// A contact with a null type, or a type that is neither code, goes into neither list and
		// is not shown.
		for(CustomerContact customerContact : customerContacts ) {
			
			if(customerContact.getContactType() != null) {
				if(customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_CONTACT.getCode()){
					contactList.add(customerContact);
					log.debug("customerContact - firstname : " + customerContact.getFirstName() + ", " + customerContact.getContactId());
				}
			}
			
			
			if(customerContact.getContactType() != null) {
				// Tested separately from the branch above, so the result depends only on which of
				// the two codes the type equals.
				if(customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode()){
					authorizedList.add(customerContact);
				}
			}
			
		}
		
		// Models are built after the loop so each grid gets its full list at once.
		contactModelList = new ListModelList(contactList);
		incCAPView$grdContacts.setModel(contactModelList);
		incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer()); 
		
		authorizedModelList = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson.setModel(authorizedModelList);
		incCAPView$grdAuthPerson.setRowRenderer(createContactGridRowRenderer());
	}
	
	/**
	 * Shared by the contact and authorized-person grids; each row shows first name, position and
	 * mobile phone, in that order.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6101533229671253555L;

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
	 * Same pattern as the identification grid: the customer's document list becomes the model,
	 * rendered one document per row.
	 */
	private void initDocumentCompleteness(Customer customer) {
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList);
		incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}
	
	/**
	 * Each row gets four cells: document number, name, document type text from getLookupValue, and
	 * issued date.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1711236047934965142L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (CustomerDocument) data);

			}

			private void renderDataRow(Row row, CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);		
				// The empty label for a missing date keeps each row at four cells.
				if(customerDocument.getIssuedDate()!=null) {				
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}
	
	/**
	 * Used by the general labels and by the identification and document renderers. Loads the
	 * lookup detail for the id and returns its value. An empty string is returned when no detail
	 * matches or when the load throws DraritorException; other exceptions propagate.
	 */
	public String getLookupValue (UUID lookupDetailId) {
		LookupEngine lookupEngine=(LookupEngine)ContextHelper.getApplicationContext().getBean("lookupEngine");
		
		String lookupValue = "";
		LookupDetail lookupDetail = null;
		
		try {
			// Passes the id through as given, including null; what a null id returns is up to the
			// lookup engine.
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
	 * Returns the country's short name for a code, or null when none matches. On DraritorException
	 * it also opens the notify page over this window with a system-error title and the message for
	 * the exception's code, then carries on.
	 */
	private String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine =(ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		Country country = null;
		
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
			
		} catch (DraritorException e) {
			// Builds the arguments for the notify page: a localized "system error" title plus the
			// message text looked up by the exception's code.
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateOutgoingDeleteDetail);
		}
		
		if(country != null) {
			return country.getShortName();
		}else {
			return null;
		}
		
	}
	
	/**
	 * Same flow as getCountryByCode, but for provinces; it returns the state's name and shows the
	 * same notification on DraritorException.
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine =(ReferenceLookupEngine) ContextHelper.
				getApplicationContext().getBean("ReferenceLookupEngine");
		
		State state = null;
		
		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
			
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateOutgoingDeleteDetail);
		}
		
		if(state != null) {
			return state.getStateName();
		}else {
			return null;
		}
		
		
	}
	
	/**
	 * Same flow again for cities: it returns the city name, or null, and shows the notification on
	 * failure.
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine =(ReferenceLookupEngine) ContextHelper.
				getApplicationContext().getBean("ReferenceLookupEngine");
		
		City city = null;
		
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
			
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateOutgoingDeleteDetail);
		}
		
		if(city != null) {
			return city.getCityName();
		}else {
			return null;
		}
		
	}
	
	/**
	 * Called when the user confirms the dialog opened by the close button; it closes whichever
	 * window is active on the application desktop, without a save or delete step.
	 */
	protected void confirmDialogDoYes(Map<String, Object> args) {
		((DefaultDesktop)SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	/**
	 * Bound by the ZK onClick$ naming to the button with id btnCloseOutDelete; it only asks for
	 * confirmation, passing no extra arguments to the yes-handler.
	 */
	public void onClick$btnCloseOutDelete(Event e) {
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), null);
	}

}
