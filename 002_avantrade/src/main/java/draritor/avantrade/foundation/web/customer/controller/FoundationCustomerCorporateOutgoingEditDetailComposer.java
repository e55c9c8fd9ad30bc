/*
 * Fills a read-only detail window for one corporate customer. doAfterCompose reads a customerId
 * UUID from the composer arguments and loads the Customer through the customerEngine bean. It then
 * passes the customer to the section fillers for general information, identification, addresses,
 * documents and contacts, and finally shows or hides the branch and selling-agent rows according
 * to the configured application type. Labels are set directly, while the identification, document,
 * contact and authorized-person grids each get a ListModelList and an anonymous row renderer that
 * appends one Label per column. Coded values become display text through lookup, score, country,
 * state and city queries, and a failed query yields an empty string or null rather than stopping
 * the fill. Closing goes through a confirmation dialog whose yes handler closes the active desktop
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

/**
 * Composer for winCorporateOutgoingEditDetail that holds the labels, rows and grids of the
 * included view sections. At compose time it registers that window with its parent and fills every
 * section once from a single Customer.
 */
public class FoundationCustomerCorporateOutgoingEditDetailComposer extends
		CommonComposer {
	private static final long serialVersionUID = 687744061896997745L;

	private static final Logger log = LogManager
			.getLogger(FoundationCustomerCorporateOutgoingEditDetailComposer.class);

	/**
	 * Root window of this detail view. It is handed to the parent in doAfterCompose and is the
	 * owner window for the error notifications opened by the country, province and city lookups.
	 */
	private Window winCorporateOutgoingEditDetail;
	/**
	 * Declared as AbstractMainWindowApproval, but doAfterCompose casts the window's parent to
	 * MainWinFoundationCustomerOutgoing. Any other parent type makes that cast throw
	 * ClassCastException before anything is filled.
	 */
	private AbstractMainWindowApproval parent;

	/**
	 * General-information labels. The part before $ names the id space of the included view and
	 * the part after it names the component id. Each label is set once, by initGeneralInfo.
	 */
	private Label incCGIView$lblCif;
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

	// legal address section
	private Label incCAView$lblLadrLine1;
	/**
	 * Legal contact data also lives here: business phone, email, mobile phone and fax are read
	 * from the legal address record only.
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
	// mailing address section
	private Label incCAView$lblMadrLine1;
	/**
	 * The mailing section has address lines, region and postal code but no phone or email labels.
	 */
	private Label incCAView$lblMadrLine2;
	private Label incCAView$lblMadrLine3;
	private Label incCAView$lblMadrLine4;
	private Label incCAView$lblMadrCountry;
	private Label incCAView$lblMadrProvince;
	private Label incCAView$lblMadrCity;
	private Label incCAView$lblMadrPostalCode;

	/**
	 * Each model starts empty and is replaced by a new list in its init method. A grid therefore
	 * receives a model and renderer only when a customer was loaded.
	 */
	private ListModelList identificationModelList = new ListModelList();
	private Grid incCIView$grdIdentificationInformation;
	private ListModelList documentModelList = new ListModelList();
	private Grid incCDView$grdDocumentsInformation;
	private ListModelList authorizedModelList = new ListModelList();
	/**
	 * Both lists are built from the customer's contacts, split by contact type in initContact.
	 */
	private ListModelList contactModelList = new ListModelList();
	private Grid incCAPView$grdAuthPerson;
	private Grid incCAPView$grdContacts;

	/**
	 * Application type code parsed from the system parameters in applyConditionalAttribute. It
	 * keeps the default 0 until then, or when parsing fails.
	 */
	private short appType;
	/**
	 * These rows are toggled in pairs by applyConditionalAttribute: the selling-agent code and
	 * name together, and the branch code and name together.
	 */
	private Row incCGIView$rowSellingAgentCode;
	private Row incCGIView$rowSellingAgentName;
	private Row incCGIView$rowBranchCode;
	private Row incCGIView$rowBranchName;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs the base composer setup before any wired field or arg is read below.
		super.doAfterCompose(comp);

		CustomerEngine customerEngine = (CustomerEngine) ContextHelper
				.getApplicationContext().getBean("customerEngine");

		// Besides the cast, this passes this window to the parent through setWinDetail.
		parent = (MainWinFoundationCustomerOutgoing) winCorporateOutgoingEditDetail
				.getParent();
		parent.setWinDetail(winCorporateOutgoingEditDetail);

		// A missing key gives null, and that null is passed on to getCustomerById.
		UUID customerId = (UUID) arg.get("customerId");

		Customer customer = null;
		// A lookup failure is only logged. customer stays null, no section is filled, and the
		// window opens with its declared content.
		try {
			customer = customerEngine.getCustomerById(customerId);
		} catch (Exception e) {
			log.error("doAfterCompose - getCustomerById : ", e);
		}

		// The fillers run only for a found customer. A DraritorException or runtime exception from
		// initGeneralInfo leaves doAfterCompose and skips every later section, including the row
		// toggling.
		if (customer != null) {
			initGeneralInfo(customer);
			initIdentification(customer);
			initAddress(customer);
			initDocumentCompleteness(customer);
			initContact(customer);
			applyConditionalAttribute();
		}
	}

	/**
	 * Shows either the selling agent rows or the branch rows, depending on the
	 * configured application type.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		try {
			// The parameter value is parsed as a short, and a non-numeric value is logged as
			// NumberFormatException. A code equal to SELLINGAGENT's hides the selling-agent rows
			// and shows the branch rows, and CUSTODIAN's code does the reverse. Any other code, or
			// a failed parse, leaves all four rows as the page declared them.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(
					SysParamId.APPLICATION_TYPE).getParamValue());
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				incCGIView$rowSellingAgentCode.setVisible(true);
				incCGIView$rowSellingAgentName.setVisible(true);
				incCGIView$rowBranchCode.setVisible(false);
				incCGIView$rowBranchName.setVisible(false);
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * general information section
	 * 
	 * @param customer
	 * @throws DraritorException
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException {
		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		// One formatter with the configured date pattern is built per call and shared by every
		// date label in this section.
		SimpleDateFormat sdf = new SimpleDateFormat(
				FormatterUtil.getDateFormat());

		// This section expects a non-null cif, registration date, tax rate and establishment date,
		// because these are converted or formatted without a null check.
		incCGIView$lblCif.setValue(customer.getCif().toString());
		incCGIView$lblCifBank.setValue(customer.getCifBank());
		incCGIView$lblCompanyName.setValue(customer.getCompanyName());
		// Domicile and hold-mail codes are mapped to display text through their constant types'
		// getValue.
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(
				customer.getDomicile()).getValue());
		// Lookup-backed fields go through getLookupValue, which returns an empty string when the
		// detail is absent or its load fails.
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer
				.getSegment()));

		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());
		incCGIView$lblRegDateNpwp
				.setValue(sdf.format(customer.getRegistrationDate()));

		// The risk profile is optional. Without one the label keeps its declared value, and with
		// one it shows the score name, or an empty string when no score is found.
		if (customer.getRiskProfileId() != null) {
			incCGIView$lblRiskProfile.setValue(getScoreDescription(customer
					.getRiskProfileId()));
		}
		incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(
				customer.getHoldMail()).getValue());

		incCGIView$lblCompanyCategory.setValue(getLookupValue(customer
				.getCompanyCategory()));
		incCGIView$lblIndustryType.setValue(getLookupValue(customer
				.getIndustryType()));
		incCGIView$lblCompanyType.setValue(getLookupValue(customer
				.getCompanyType()));
		incCGIView$lblFundSource.setValue(getLookupValue(customer
				.getFundSource()));
		incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));
		incCGIView$lblInvestPurpose.setValue(getLookupValue(customer
				.getInvestmentPurpose()));
		// toEngineeringString prints plain values such as 0.15 unchanged. A value stored with an
		// exponent is shown with an exponent that is a multiple of three, so 1E+4 prints as 10E+3.
		incCGIView$lblTaxRate.setValue(customer.getTaxRate()
				.toEngineeringString());
		incCGIView$lblSkdNumber.setValue(customer.getCodNo());
		// The SKD expiry date is optional and shows as empty text when absent.
		incCGIView$lblExpiredDateSkd.setValue(customer.getCodExpiredDate() != null ? sdf.format(customer
				.getCodExpiredDate()) : "");
		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
		incCGIView$lblEstablishmentDate.setValue(sdf.format(customer
				.getEstablishmentDate()));

		incCGIView$lblArticleOfAssociation.setValue(customer
				.getAssociationArticle());
		incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());

		incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer
				.getAssetY1()));
		incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer
				.getAssetY2()));
		incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer
				.getAssetY3()));
		incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer
				.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer
				.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer
				.getProfitY3()));

		// The cooling-off flag is optional. When it is null the label is left untouched.
		if (customer.getCoolingPeriodFlag() != null) {
			incCGIView$lblCoolingOffRight.setValue(CoolingOffRight
					.getCoolingOffRight(customer.getCoolingPeriodFlag())
					.getValue());
		}

		// Branch code and name come from the branch engine by the customer's branch id. When no
		// branch is returned, both labels keep their declared values.
		Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());
		if (branch != null) {
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
		}

		// Selling-agent labels are filled whatever the application type; applyConditionalAttribute
		// only decides which rows are visible.
		incCGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incCGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());

		log.debug("salesId : " + customer.getSalesId());

		// RO code and name come from the Sales record for the customer's sales id. Both labels
		// stay unchanged when no record is found.
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());

		if (sales != null) {
			log.debug("sales : " + sales.getSalesCode() + ", "
					+ sales.getSalesName());
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());
		}
	}

	/**
	 * Resolves a score id to its name. It returns an empty string when no score is found or when
	 * the lookup throws, and the exception is only logged.
	 */
	private String getScoreDescription(UUID scoreId) {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper
				.getApplicationContext().getBean("customerEngine");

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
	 * identification section
	 * 
	 * @param customer
	 */
	private void initIdentification(Customer customer) {
		// The grid model wraps the customer's id list, and the grid renders one row per entry
		// through the renderer created below.
		List<CustomerId> customerIds = customer.getCustomerIds();

		identificationModelList = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation.setModel(identificationModelList);
		incCIView$grdIdentificationInformation
				.setRowRenderer(createIdentificationGridRowRenderer());
	}

	/**
	 * Builds a serializable renderer that writes four cells per CustomerId: id number, owner name,
	 * id-type lookup text and issue date. A missing date gets an empty label so the cells stay
	 * under their columns.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6152636754543013591L;

			@Override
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
	 * address section
	 * 
	 * @param customer
	 */
	private void initAddress(Customer customer) {
		// Scans every address. A legal-type address fills the legal labels and a mailing-type
		// address fills the mailing labels. If two addresses share a type, the later one in the
		// list overwrites the earlier. Other types are ignored, and each address type must be
		// non-null for shortValue.
		List<CustomerAddress> addressList = customer.getCustomerAddresses();

		Iterator<CustomerAddress> iterator = addressList.iterator();
		while (iterator.hasNext()) {
			CustomerAddress customerAddress = iterator.next();
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress
					.getAddressType().shortValue()) {
				incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
				// Country, province and city are stored as codes and resolved to names. A failed
				// lookup opens a notification and sets the label to null.
				incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress
						.getCountry()));
				incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress
						.getProvince()));
				incCAView$lblLadrCity.setValue(getCityByCode(customerAddress
						.getCity()));
				incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());

				incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
				incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
				incCAView$lblLMobilePhone.setValue(customerAddress.getMobilePhoneNo());
				incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
			}
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress
					.getAddressType().shortValue()) {
				incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblMadrLine4.setValue(customerAddress.getLine4());
				incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress
						.getCountry()));
				incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress
						.getProvince()));
				incCAView$lblMadrCity.setValue(getCityByCode(customerAddress
						.getCity()));
				incCAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}
	}

	/**
	 * Splits the contacts by type: CUSTOMER_CONTACT entries feed the contacts grid and
	 * CUSTOMER_AUTHORIZED_CONTACT entries feed the authorized-person grid. Contacts with a null or
	 * other type appear in neither grid.
	 */
	private void initContact(Customer customer) {
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();

		for (CustomerContact customerContact : customerContacts) {
			if (customerContact.getContactType() != null
					&& customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_CONTACT
							.getCode()) {
				contactList.add(customerContact);
				log.debug("customerContact - firstname : "
						+ customerContact.getFirstName() + ", "
						+ customerContact.getContactId());
			}

			if (customerContact.getContactType() != null
					&& customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT
							.getCode()) {
				authorizedList.add(customerContact);
			}
		}

		contactModelList = new ListModelList(contactList);
		incCAPView$grdContacts.setModel(contactModelList);
		incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());

		authorizedModelList = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson.setModel(authorizedModelList);
		// Both grids use the same three-column layout, so each one gets its own instance of the
		// same renderer.
		incCAPView$grdAuthPerson.setRowRenderer(createContactGridRowRenderer());
	}

	/**
	 * The renderer writes three cells per contact, in this order: first name, position and mobile
	 * phone.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7945168193815674975L;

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
	 * document completeness section
	 * 
	 * @param customer
	 */
	private void initDocumentCompleteness(Customer customer) {
		// Documents are listed without filtering, in the order the customer returns them.
		List<CustomerDocument> customerDocuments = customer
				.getCustomerDocuments();

		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList);
		incCDView$grdDocumentsInformation
				.setRowRenderer(createDocumentGridRowRenderer());
	}

	/**
	 * The renderer writes four cells per document: document number, name, type lookup text and
	 * issue date. The date cell is blank when the issue date is missing, which keeps each row at
	 * four cells.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1674040763970434694L;

			@Override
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
					new Label("").setParent(row);
				}
			}
		};
	}

	/**
	 * Resolves a lookup detail id to its display value. It returns an empty string when the id is
	 * not found or when the load throws DraritorException, which is logged. The row renderers also
	 * call it for id and document types.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext().getBean("lookupEngine");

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
	 * Returns the short name of the country with the given code, or null.
	 * 
	 * @param countryCode
	 * @return
	 */
	private String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		Country country = null;
		
		try {	
			country = referenceLookupEngine.getCountryByCode(countryCode);		
		} catch (DraritorException e) {
			// On DraritorException this opens the foundation notify page over this window, with
			// the system-error label as title and the message text for the exception code.
			// Execution then falls through and returns null.
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put(
					"title",
					org.zkoss.xel.fn.CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(),new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError, winCorporateOutgoingEditDetail);
		} 		

		if (country != null) {
			return country.getShortName();
		}
		
		return null;
	}

	/**
	 * Same pattern as getCountryByCode, returning the state name. A failed lookup shows the notify
	 * page and returns null.
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		State state = null;
		
		try {		
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put(
					"title",
					org.zkoss.xel.fn.CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(),new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError, winCorporateOutgoingEditDetail);
		} 			

		if (state != null) {
			return state.getStateName();
		}
		
		return null;
	}

	/**
	 * Same pattern as getCountryByCode, returning the city name. A failed lookup shows the notify
	 * page and returns null.
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		City city = null;
		
		try {		
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put(
					"title",
					org.zkoss.xel.fn.CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(),new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError, winCorporateOutgoingEditDetail);
		} 					

		if (city != null) {
			return city.getCityName();
		}
		
		return null;
	}

	/**
	 * Yes handler of the confirmation dialog. It closes the active desktop window and does not use
	 * args.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		((DefaultDesktop) (Object) SessionManager.getAppDesktop()).closeActiveWindow();
	}

	/**
	 * Handles clicks on btnCloseOutDetail by asking for confirmation with the cancel message and
	 * no arguments. The window closes only later, in confirmDialogDoYes.
	 */
	public void onClick$btnCloseOutDetail(Event e) {
		showConfirmDialog(
				org.zkoss.xel.fn.CommonFns.getLabel("msg.common.cancelconfirmation"),
				null);
	}

}
