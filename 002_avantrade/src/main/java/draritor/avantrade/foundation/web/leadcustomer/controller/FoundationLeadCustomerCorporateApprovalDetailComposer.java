/*
 * Displays a corporate lead customer that is awaiting approval as a read-only view, and lets the
 * approver approve it, reject it or close the window. On compose, the LeadCustomer is deserialized
 * from the AVMApplicationData passed in the window arguments. The code then fills the
 * general-information and address labels, binds four grids to row renderers, and shows or hides
 * rows according to the configured application type. UUID and code fields are turned into display
 * text through engines looked up by name from the application context. Each button opens a
 * confirmation dialog whose map carries an Action entry, and confirmDialogDoYes dispatches on that
 * entry to the lead customer engine before showing the outcome on the notify page.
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
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationLeadCustomerCorporateApprovalDetailComposer extends CommonComposer {
	/**
	 * Receives lookup and parse failures plus debug traces of the sales and contact data while the
	 * view is filled.
	 */
	private static final Logger	log					= LogManager.getLogger(FoundationLeadCustomerCorporateApprovalDetailComposer.class);
	private static final long serialVersionUID = 7911939686345553556L;
	/**
	 * Root window of this detail view. Its parent must be the approval main window, and it is the
	 * owner passed to every navigateTo, backTo and authorized-person view call below.
	 */
	private Window 	winLeadCorporateApprovalDetail;

	/**
	 * Set once in doAfterCompose. It is read later for the summary window that Back returns to and
	 * for the "zul" entry handed to the notify page after approve or reject.
	 */
	private AbstractMainWindowApproval parent;
	/**
	 * Argument key for the AVMApplicationData. Both doAfterCompose and confirmDialogDoYes read it,
	 * and each deserializes its own LeadCustomer from it.
	 */
	private static final String         AVM_DATA            = "AVMData";
	/**
	 * Fixed text placed into the success and error notifications after approve or reject,
	 * alongside the company name.
	 */
	private static final String										MODULE_NAME					= "Lead Customer";

	//Approval Notes
	private Textbox	txtRejectionNote;
	/**
	 * Error label paired with txtRejectionNote in doValidate. The note text itself is what
	 * rejectLeadCustomer receives.
	 */
	private Label		errRejectionNoteEmpty;
	
	// General Information
	private Label		incCGIView$lblCompanyName;
	/**
	 * These labels are never assigned in this class, yet the code writes to them. It relies on
	 * each one being wired, through its outer$inner name, to the component with that id inside the
	 * included view. A rename on either side leaves the field null.
	 */
	private Label		incCGIView$lblDomicile;
	private Label 	incCGIView$lblCustomerSegment;
	private Label		incCGIView$lblBranchCode;
	private Label		incCGIView$lblBranchName;
	private Label		incCGIView$lblSellingAgentCode;
	private Label		incCGIView$lblSellingAgentName;
	private Label		incCGIView$lblRoCode;
	private Label		incCGIView$lblRoName;
	private Label		incCGIView$lblNpwp;
	private Label		incCGIView$lblRegDateNpwp;
	private Label		incCGIView$lblHoldMail;
	private Label		incCGIView$lblCompanyCategory;//LookupValue
	private Label		incCGIView$lblIndustryType;//LookupValue
	private Label		incCGIView$lblCompanyType;//LookupValue
	private Label		incCGIView$lblFundSource;//LookupValue
	private Label		incCGIView$lblIncome;//LookupValue
	private Label		incCGIView$lblInvestPurpose;//LookupValue
	private Label		incCGIView$lblTaxRate;
	private Label		incCGIView$lblSkdNumber;
	private Label		incCGIView$lblExpiredDateSkd;
	private Label		incCGIView$lblCompanyLocation;
	private Label		incCGIView$lblEstablishmentDate;
	private Label		incCGIView$lblArticleOfAssociation;
	private Label		incCGIView$lblBussinessRegCertNo;
	private Label		incCGIView$lblFIAssetFirstYear;//AssetY1
	private Label		incCGIView$lblFIAssetSecondYear;//AssetY2
	private Label		incCGIView$lblFIAssetThirdYear;//AssetY3
	private Label		incCGIView$lblFIOperatingProfitFirstYear;//ProfitY1
	private Label		incCGIView$lblFIOperatingProfitSecondYear;//ProfitY2
	private Label		incCGIView$lblFIOperatingProfitThirdYear;//ProfitY3

	//Customer Address Tab
	private Label		incCAView$lblLadrLine1;
	/**
	 * Labels with the Ladr and L prefixes take the legal address, and those with Madr take the
	 * mailing address. Only the legal address fills phone, email and fax.
	 */
	private Label		incCAView$lblLadrLine2;
	private Label		incCAView$lblLadrLine3;
	private Label		incCAView$lblLadrLine4;
	private Label		incCAView$lblLadrCountry;
	private Label		incCAView$lblLadrProvince;
	private Label		incCAView$lblLadrCity;
	private Label		incCAView$lblLadrPostalCode;
	private Label		incCAView$lblLBusinessPhone;
	private Label		incCAView$lblLEmailAddress;
	private Label		incCAView$lblLFaxNumber;
	private Label		incCAView$lblMadrLine1;
	private Label		incCAView$lblMadrLine2;
	private Label		incCAView$lblMadrLine3;
	private Label		incCAView$lblMadrLine4;
	private Label		incCAView$lblMadrCountry;
	private Label		incCAView$lblMadrProvince;
	private Label		incCAView$lblMadrCity;
	private Label		incCAView$lblMadrPostalCode;

	//Identification Information
	private ListModelList	identificationModelList = new ListModelList();
	/**
	 * Starts with an empty model. initIdentification replaces it with a model over the customer's
	 * IDs before the grid is bound.
	 */
	private Grid	incCIView$grdIdentificationInformation;

	//Document Completeness Information
	private ListModelList	documentModelList = new ListModelList();
	/**
	 * Bound in initDocumentCompleteness. Each row shows four cells: number, name, type lookup
	 * value and issued date.
	 */
	private Grid	incCDView$grdDocumentsInformation;

	//Authorized Person && Contact Tab
	private ListModelList	authorizedModelList = new ListModelList();
	/**
	 * Each list holds the contacts that initContact split out by contact type. A contact whose
	 * type matches neither code appears in no grid.
	 */
	private ListModelList	contactModelList = new ListModelList();
	private Grid	incCAPView$grdAuthPerson;
	private Grid	incCAPView$grdContacts;

	/**
	 * Key of the single entry in every confirmation map. Its value is one of Approve, Reject or
	 * Close, and confirmDialogDoYes compares against these same constants.
	 */
	private static final String	Action				    = "Action";

	//Other 
	private static final String       Approve              = "Approve";
	private static final String       Reject               = "Reject";
	private static final String       Close                = "Close";

	/**
	 * Parsed application type from the system parameter. It is read only inside
	 * applyConditionalAttribute.
	 */
	private short appType;

	/**
	 * Rows whose visibility depends on the application type. Agent rows and branch, RO and
	 * hold-mail rows are shown as opposite sets.
	 */
	private Row		incCGIView$rowSellingAgentCode;
	private Row		incCGIView$rowSellingAgentName;
	private Row		incCGIView$rowBranchCode;
	private Row		incCGIView$rowBranchName;
	private Row		incCGIView$rowROCode;
	private Row		incCGIView$rowROName;
	private Row		incCGIView$rowHoldMail;

	/**
	 * If the argument holds no AVMApplicationData, or it deserializes to null, every label and
	 * grid stays at its declared state. A DraritorException from initGeneralInfo propagates out of
	 * this method.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Must run first, because it wires the window and the labels, rows and grids that the
		// following lines use.
		super.doAfterCompose(comp);
		// The cast throws ClassCastException unless the detail window is placed inside that
		// approval main window.
		parent = (MainWinFundationLeadCustomerApproval) winLeadCorporateApprovalDetail.getParent();
		parent.setWinDetail(winLeadCorporateApprovalDetail);

		//==========================GET DATA FROM MAIN WINDOW==========================
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		// The deserialized customer here is used only for display. Approve and reject deserialize
		// a separate copy later.
		if(avmData != null){
			// If deserialization yields something other than a LeadCustomer, the cast throws.
			LeadCustomer customer = (LeadCustomer)  Serialization.deserializedObject(avmData.getSerializedData());
			if(customer!=null){
				initGeneralInfo(customer);
				initIdentification(customer);
				initAddress(customer);
				initDocumentCompleteness(customer);
				initContact(customer);
				// Runs after the data fill, so row visibility is set on rows that already hold
				// their values.
				applyConditionalAttribute();
			}
		}
	}

	/**
	 * The parameter is read once per compose. A value matching neither application type leaves
	 * every row as the page declared it.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		try {
			// Example: a parameter value that is not a whole number in short range throws
			// NumberFormatException. That is logged below, and no row visibility is changed.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

			// In this mode the selling agent rows are hidden, and branch, RO and hold-mail rows
			// are shown. The custodian branch below does the exact opposite.
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);
				incCGIView$rowHoldMail.setVisible(true);
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				// Custodian mode shows only the selling agent rows of this group.
				incCGIView$rowSellingAgentCode.setVisible(true);
				incCGIView$rowSellingAgentName.setVisible(true);
				incCGIView$rowBranchCode.setVisible(false);
				incCGIView$rowBranchName.setVisible(false);
				incCGIView$rowROCode.setVisible(false);
				incCGIView$rowROName.setVisible(false);
				incCGIView$rowHoldMail.setVisible(false);
			}
		} catch (NumberFormatException e) {
			// Both failures are only logged, so the view still opens with its data filled.
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	//====================================GENERAL INFORMATION===============================================
	private void initGeneralInfo(LeadCustomer customer) throws DraritorException {

		// The date format comes from FormatterUtil once per call and is reused for every date
		// label in this section.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		incCGIView$lblCompanyName.setValue(customer.getCompanyName());
		// Domicile and hold mail are converted by their constant classes from the customer's
		// stored code. Their display values are set directly, without a lookup engine.
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());
		// Each UUID field costs one call to the lookup engine through getLookupValue. When the
		// detail is missing or the lookup fails, the label gets an empty string.
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());
		// Each optional date is formatted only when present. A null date leaves the label's
		// existing text in place instead of setting it.
		if(customer.getRegistrationDate() != null)
			incCGIView$lblRegDateNpwp.setValue(sdf.format(customer.getRegistrationDate()));
		incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		incCGIView$lblCompanyCategory.setValue(getLookupValue(customer.getCompanyCategory()));
		incCGIView$lblIndustryType.setValue(getLookupValue(customer.getIndustryType()));
		incCGIView$lblCompanyType.setValue(getLookupValue(customer.getCompanyType()));
		incCGIView$lblFundSource.setValue(getLookupValue(customer.getFundSource()));
		incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));
		incCGIView$lblInvestPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		// toEngineeringString keeps any exponent a multiple of three. For example, a value with
		// unscaled digit 1 and scale -4 shows as 10E+3 rather than 1E+4.
		if(customer.getTaxRate() != null)
			incCGIView$lblTaxRate.setValue(customer.getTaxRate().toEngineeringString());
		incCGIView$lblSkdNumber.setValue(customer.getCodNo());
		if(customer.getCodExpiredDate() != null)
			incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer.getCodExpiredDate()));
		if(customer.getEstablishmentDate() != null)
			incCGIView$lblEstablishmentDate.setValue(sdf.format(customer.getEstablishmentDate()));
		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
		incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());
		incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());
		incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer.getAssetY1()));
		incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer.getAssetY2()));
		incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer.getAssetY3()));
		incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer.getProfitY3()));

		// Branch and RO labels are filled only when the lookup returns a record. A missing branch
		// or sales entry leaves those labels untouched.
		Branch branch = referenceLookupEngine.getBranchById(customer.getBranchId());
		if (branch != null) {
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
		}
		incCGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incCGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());
		log.debug("salesId : " + customer.getSalesId());
		// The RO code and name come from the Sales record. The selling agent labels above come
		// straight from the customer fields.
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());

		if (sales != null) {
			log.debug("sales : " + sales.getSalesCode() + ", " + sales.getSalesName());
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());
		}
	}

	//=========================IDENTIFICATION INFORMATION=========================
	private void initIdentification(LeadCustomer customer) {
		// The list is passed straight into a new ListModelList. Each element becomes one grid row
		// drawn by the renderer below.
		List<CustomerId>	customerIds = customer.getCustomerIds();
		identificationModelList = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation.setModel(identificationModelList);
		incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}

	/**
	 * The renderer adds four cells per row in a fixed order: ID number, owner name, ID type lookup
	 * value and issued date. That order must match the grid's columns.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8857926476263774175L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId) {

				// A new formatter is built for every row rendered.
				final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				// When there is no issued date, an empty label still fills the fourth cell, so the
				// columns stay aligned.
				if(customerId.getIssuedDate() != null)
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				else
					new Label("").setParent(row);
			}
		};
	}

	//==========================CUSTOMER ADDRESS INFORMATION====================
	private void initAddress(LeadCustomer customer) {
		// Each address is matched against the legal and mailing codes separately. If two addresses
		// share a type, the later one overwrites the labels. Addresses of any other type are
		// skipped.
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();
		while(iterator.hasNext()){
			CustomerAddress customerAddress = iterator.next();
			// The legal branch also fills business phone, email and fax, which the mailing branch
			// has no labels for.
			if(AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()){
				incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
				// Country, province and city are resolved by code only when present. A failed
				// lookup shows the notify page and passes null to the label.
				if(customerAddress.getCountry() != null)
					incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				if(customerAddress.getProvince() != null)
					incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				if(customerAddress.getCity() != null)
					incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
				incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
				incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
				incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
			}
			// The mailing branch fills lines, region and postal code only.
			if(AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()){
				incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblMadrLine4.setValue(customerAddress.getLine4());

				if(customerAddress.getCountry() != null)
					incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				if(customerAddress.getProvince() != null)
					incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				if(customerAddress.getCity() != null)
					incCAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}
	}

	//AUTHORIZED PERSON INFORMATION & CONTACT INFORMATION
	private void initContact(LeadCustomer customer) {
		// Splits the customer's contacts into two lists, one for each grid, based on contact type.
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();

		// One pass feeds both lists. The two checks are independent, but one type value can match
		// only one of the two codes.
		for(CustomerContact customerContact: customerContacts){
			// Contacts with a null type are left out of both grids by these guards.
			if(customerContact.getContactType() != null)
				if(customerContact.getContactType() == CustomerContactType.CUSTOMER_CONTACT.getCode()){
					contactList.add(customerContact);
					log.debug("customerContact - firstname : " + customerContact.getFirstName() + ", " + customerContact.getContactId());
				}
			if(customerContact.getContactType() != null)
				if(customerContact.getContactType() == CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode()){
					authorizedList.add(customerContact);

				}
		}
		// Each grid gets a fresh model and its own renderer. The contact grid shows plain labels,
		// while the authorized grid gets a clickable name.
		contactModelList = new ListModelList(contactList);
		incCAPView$grdContacts.setModel(contactModelList);
		incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());

		authorizedModelList = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson.setModel(authorizedModelList);
		incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
	}

	/**
	 * Renders three cells per row in this order: first name, position and mobile phone number.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8315026811994345524L;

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
	 * Renders the same three columns as the contact grid, except that the name is a link that
	 * opens the authorized person's details.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8517290831781426202L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row, final CustomerContact customerContact) {
				// The final parameter lets the click listener below capture this row's contact.
				A	view = new A(customerContact.getFirstName());
				view.setParent(row);

				// A serializable listener is used, in line with the serializable renderer that
				// creates it.
				view.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -304702279596512804L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// The listener is registered only for onClick, so this check always passes
						// for events it receives.
						if (eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<String, Object>();
							// The same contact is passed both inside the argument map, under
							// "customer", and as a separate parameter. The details open relative
							// to this detail window.
							args.put("customer", customerContact);
							Search.viewAuthPerson(winLeadCorporateApprovalDetail, args, customerContact);
						}
					}
				});

				// Position and mobile number follow the link, so the column order matches the
				// contact grid.
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);

			}
		};
	}

	/**
	 * Binds the customer's documents to the grid one row per document. The model replaces the
	 * empty list set at declaration.
	 */
	private void initDocumentCompleteness(LeadCustomer customer) {
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList);
		incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}

	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 751441407908719669L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, final CustomerDocument customerDocument) {

				// As in the identification renderer, a missing issued date still produces an empty
				// fourth cell, so the columns stay aligned.
				final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				if(customerDocument.getIssuedDate() != null)
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				else
					new Label("").setParent(row);

			}
		};
	}

	/**
	 * Returns the score name for the given ID, or an empty string when no score is found. Any
	 * exception from the engine is logged and also yields the empty string.
	 */
	private String  getScoreDescription(UUID scoreId){	
		LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
		String scoreDesc = "";
		Score score = null;
		try{
			score = customerEngine.getScoreById(scoreId);
			if(score != null){
				scoreDesc = score.getScoreName();
			}
		}catch(Exception e){
			log.error(e);
		}
		return scoreDesc;
	}

	/**
	 * Resolves a lookup detail ID to its display value. Every call fetches the engine bean and
	 * loads the detail again, with no caching.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		LookupDetail lookupDetail = null;
		try {
			// When the detail is not found, or the engine throws a DraritorException, the result
			// stays "", so a label never shows a failure as text.
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error("getLookupValue : ", e);
		}
		return lookupValue;
	}

	//==============================UTILITY========================================//
	private String getCountryByCode(String countryCode) {
		// Returns the country's short name, or null. On a DraritorException the notify page is
		// opened with a system-error title and the message for the exception's code, and filling
		// then continues.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			// This error branch shares its notify page layout with the province and city lookups
			// below.
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError, winLeadCorporateApprovalDetail);
		}
		// Null is returned both when the code is unknown and after a lookup failure.
		if (country != null)
			return country.getShortName();
		else
			return null;
	}

	/**
	 * Province codes are resolved through the engine's state lookup and return the state name.
	 * Failures are handled the same way as in getCountryByCode.
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		State state = null;

		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError, winLeadCorporateApprovalDetail);
		}

		if (state != null)
			return state.getStateName();
		else
			return null;
	}

	/**
	 * Returns the city name for the code, or null. A DraritorException opens the notify page with
	 * its message.
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		City city = null;

		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError, winLeadCorporateApprovalDetail);
		}
		if (city != null)
			return city.getCityName();
		else
			return null;
	}

	//===========================EVENT ACTION====================================//
	public void onClick$btnBack(Event e){
		// Returns to the summary window that the parent approval window holds, without asking for
		// confirmation.
		backTo(parent.getWinSummary(), winLeadCorporateApprovalDetail);
	}

	/**
	 * Called with the map given to showConfirmDialog once the user confirms. The Action value
	 * chooses between approve, reject and closing the active desktop window.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Every map built by the button handlers in this class holds an Action entry.
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			// The parent's create zul goes to the notify page together with the title and the
			// outcome message.
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.approvenotifytitle"));
			// If the argument holds no AVMApplicationData, the Approve branch does nothing, and no
			// notify page appears.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {
				LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
				// The customer is deserialized again here only to supply the company name for the
				// message. The engine receives avmData itself.
				LeadCustomer customer = (LeadCustomer)  Serialization.deserializedObject(avmData.getSerializedData());

				try {
					// The notification always carries one of three messages. Success gets the
					// transaction type description, module name and company name. An error return
					// code gets the module and company name. A thrown DraritorException gets its code
					// with no arguments.
					ReturnCode returnCode = customerEngine.authorizeLeadCustomer(avmData);
					if (!returnCode.isError()) {
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, customer.getCompanyName() }));
					} else
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(),new Object[] { MODULE_NAME, customer.getCompanyName() }));
				} catch (DraritorException e) {
					args2.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
				}
				// The notify page is shown for all three outcomes: success, error code or
				// exception.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winLeadCorporateApprovalDetail);
			}
		} else if (action.equals(Reject)) {
			// Follows the same three-message pattern as Approve, but with the reject title and the
			// reject success label.
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.rejectnotifytitle"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
				LeadCustomer customer = (LeadCustomer)  Serialization.deserializedObject(avmData.getSerializedData());
				try {
					// Along with the data, the engine receives the current rejection note and the
					// deserialized customer. The note has already passed doValidate before the
					// confirmation dialog was shown.
					ReturnCode returnCode = customerEngine.rejectLeadCustomer(avmData,txtRejectionNote.getValue(),customer);
					if (!returnCode.isError()) {
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME, customer.getCompanyName() }));
					} else
						args3.put("Notification", MessageHelper.getMessage(returnCode.getCode(),new Object[] { MODULE_NAME, customer.getCompanyName() }));
				} catch (DraritorException e) {
					args3.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
				}
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),args3, winLeadCorporateApprovalDetail);
			}
		} else if (action.equals(Close)) {
			((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
		}
	}

	/**
	 * Approval needs no note, so the confirmation dialog opens straight away.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/**
	 * Returns false when ComponentValidation reports the rejection note empty, with
	 * errRejectionNoteEmpty passed as the error label to pair with it. Otherwise it returns true.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * The reject confirmation opens only after doValidate passes. Without it, rejectLeadCustomer
	 * could receive an empty note.
	 */
	public void onClick$btnReject(Event e) throws DraritorException{
		if(doValidate()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	/**
	 * Confirming this dialog reaches the Close branch of confirmDialogDoYes, which closes the
	 * active desktop window.
	 */
	public void onClick$btnCloseAppCreate(Event e){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Close);
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
	}
}
