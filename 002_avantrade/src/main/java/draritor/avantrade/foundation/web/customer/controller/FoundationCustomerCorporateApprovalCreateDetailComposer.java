/*
 * Shows one pending corporate customer application for review and lets the reviewer approve it,
 * reject it with a note, or close the window. doAfterCompose registers the window with its parent
 * approval screen, unpacks the Customer serialized inside the AVMApplicationData passed in the
 * creation arguments, and fills the general-info labels, the identification and document grids,
 * the address labels and the contact grids, then shows or hides rows by application type. The
 * approve, reject and close buttons only open a confirmation dialog with an action key, and
 * confirmDialogDoYes carries out the chosen action and opens a notification page with the outcome.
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
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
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

/**
 * Composer for the approval detail window; besides the label and grid fields it keeps the parent
 * approval screen, which supplies the summary window for Back and the zul path passed on to the
 * notification page.
 */
public class FoundationCustomerCorporateApprovalCreateDetailComposer extends CommonComposer {
	private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateApprovalCreateDetailComposer.class);

	private static final long serialVersionUID = 7911939686345553556L;

	private Window winCorporateApprovalCreateDetail;

	/**
	 * Set once in doAfterCompose from the detail window's parent; onClick$btnBack and both confirm
	 * branches dereference it, so they rely on doAfterCompose having run first.
	 */
	private AbstractMainWindowApproval parent;

	/**
	 * Key under which the creation arguments carry the AVMApplicationData; it is read in
	 * doAfterCompose and again in each confirm branch.
	 */
	private static final String AVM_DATA = "AVMData";

	/**
	 * Module name inserted into the approve and reject notification messages alongside the command
	 * description and company name.
	 */
	private static final String MODULE_NAME = "Customer";

	/**
	 * Free-text reason a reviewer must fill before rejecting; doValidate checks it and its value
	 * is handed to rejectCustomer.
	 */
	private Textbox txtRejectionNote;

	/**
	 * Error label that ComponentValidation.isEmptyTextbox is given together with txtRejectionNote
	 * when the note is checked.
	 */
	private Label errRejectionNoteEmpty;

	/**
	 * Labels whose names take the form includeId$componentId, which matches the ZK composer wiring
	 * convention; renaming one without changing the page would leave it unbound and null when
	 * initGeneralInfo writes to it.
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

	private Label incCGIView$lblStatementType;

	/**
	 * Address labels; the Ladr and L prefixed fields show the legal address, including phone,
	 * email and fax, and the Madr fields show the mailing address, which has no contact lines.
	 */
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

	private Label incCAView$lblMadrLine1;

	private Label incCAView$lblMadrLine2;

	private Label incCAView$lblMadrLine3;

	private Label incCAView$lblMadrLine4;

	private Label incCAView$lblMadrCountry;

	private Label incCAView$lblMadrProvince;

	private Label incCAView$lblMadrCity;

	private Label incCAView$lblMadrPostalCode;

	/**
	 * Starts empty and is replaced by initIdentification with a model over the customer's
	 * identification records.
	 */
	@SuppressWarnings("rawtypes")
	private ListModelList identificationModelList = new ListModelList();

	private Grid incCIView$grdIdentificationInformation;

	@SuppressWarnings("rawtypes")
	private ListModelList documentModelList = new ListModelList();

	private Grid incCDView$grdDocumentsInformation;

	/**
	 * Authorized-person and ordinary contacts are kept in separate models because initContact
	 * splits the customer's contacts by contact type into two grids.
	 */
	@SuppressWarnings("rawtypes")
	private ListModelList authorizedModelList = new ListModelList();

	@SuppressWarnings("rawtypes")
	private ListModelList contactModelList = new ListModelList();

	private Grid incCAPView$grdAuthPerson;

	private Grid incCAPView$grdContacts;

	/**
	 * Map key and values for the action chosen by a button; the same map is passed to
	 * showConfirmDialog and read back in confirmDialogDoYes to pick the branch.
	 */
	private static final String Action = "Action";

	private static final String Approve = "Approve";

	private static final String Reject = "Reject";

	private static final String Close = "Close";

	/**
	 * Application type parsed from a system parameter in applyConditionalAttribute; it only
	 * decides which rows are visible.
	 */
	private short appType;

	/**
	 * Rows toggled as a group by applyConditionalAttribute: the selling-agent rows are shown in
	 * one mode and the branch, RO and hold-mail rows in the other.
	 */
	private Row incCGIView$rowSellingAgentCode;

	private Row incCGIView$rowSellingAgentName;

	private Row incCGIView$rowBranchCode;

	private Row incCGIView$rowBranchName;

	private Row incCGIView$rowROCode;

	private Row incCGIView$rowROName;

	private Row incCGIView$rowHoldMail;

	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast requires the hosting window to be a MainWinFoundationCustomerCorporateApproval;
		// any other parent raises ClassCastException before anything is filled in.
		parent = (MainWinFoundationCustomerCorporateApproval) winCorporateApprovalCreateDetail.getParent();
		// Registers this window as the parent's current detail window.
		parent.setWinDetail(winCorporateApprovalCreateDetail);

		// Without AVM data, or when deserialization yields null, every label and grid stays empty
		// and no row visibility is changed.
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		if (avmData != null) {
			Customer customer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());
			if (customer != null) {
				// Each init method writes its own set of components, so their order here does not
				// affect the result; visibility is applied last once all values are set.
				initGeneralInfo(customer);
				initIdentification(customer);
				initAddress(customer);
				initDocumentCompleteness(customer);
				initContact(customer);
				applyConditionalAttribute();
			}
		}
	}

	/**
	 * Reads the application type system parameter and toggles row visibility: the selling-agent
	 * type hides the selling-agent rows and shows branch, RO and hold-mail rows, the custodian
	 * type does the opposite.
	 */
	private void applyConditionalAttribute() {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		try {
			// A non-numeric parameter value throws NumberFormatException, which is caught below
			// and logged, so rows keep the visibility they already had.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			// A code matching neither application type falls through both branches and changes
			// nothing.
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);
				incCGIView$rowHoldMail.setVisible(true);

			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				incCGIView$rowSellingAgentCode.setVisible(true);
				incCGIView$rowSellingAgentName.setVisible(true);
				incCGIView$rowBranchCode.setVisible(false);
				incCGIView$rowBranchName.setVisible(false);
				incCGIView$rowROCode.setVisible(false);
				incCGIView$rowROName.setVisible(false);
				incCGIView$rowHoldMail.setVisible(false);

			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Copies the customer's scalar fields to labels, turning lookup ids, score ids, enum codes and
	 * branch, sales and country keys into display text; optional dates and values are only written
	 * when present, so their labels keep their previous value otherwise.
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");

		// Built from FormatterUtil's configured pattern, so every date on this page shares that
		// format.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		incCGIView$lblCifBank.setValue(customer.getCifBank());
		incCGIView$lblSid.setValue(customer.getSid());
		incCGIView$lblCompanyName.setValue(customer.getCompanyName());
		// Domicile and hold-mail codes are mapped through their enums' lookup before their display
		// value is taken.
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());

		if (customer.getRegistrationDate() != null) {
			incCGIView$lblRegDateNpwp.setValue(sdf.format(customer.getRegistrationDate()));
		}

		// The risk profile is optional; getScoreDescription returns an empty string if the score
		// is missing or loading fails.
		if (customer.getRiskProfileId() != null) {
			incCGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileId()));
		}

		incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		incCGIView$lblCompanyCategory.setValue(getLookupValue(customer.getCompanyCategory()));
		incCGIView$lblIndustryType.setValue(getLookupValue(customer.getIndustryType()));
		incCGIView$lblCompanyType.setValue(getLookupValue(customer.getCompanyType()));
		incCGIView$lblFundSource.setValue(getLookupValue(customer.getFundSource()));
		incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));
		incCGIView$lblInvestPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));

		if (customer.getTaxRate() != null) {
			// toEngineeringString writes any exponent as a multiple of three instead of scientific
			// notation.
			incCGIView$lblTaxRate.setValue(customer.getTaxRate().toEngineeringString());
		}

		incCGIView$lblSkdNumber.setValue(customer.getCodNo());

		if (customer.getCodExpiredDate() != null) {
			incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer.getCodExpiredDate()));
		}

		if (customer.getEstablishmentDate() != null) {
			incCGIView$lblEstablishmentDate.setValue(sdf.format(customer.getEstablishmentDate()));
		}

		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
		incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());
		incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());
		incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer.getAssetY1()));
		incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer.getAssetY2()));
		incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer.getAssetY3()));
		incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer.getProfitY3()));

		// The cooling-off flag is checked for null before the enum lookup because an absent flag
		// leaves the label blank instead of being mapped.
		if (customer.getCoolingPeriodFlag() != null) {
			incCGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag()).getValue());
		}

		// Branch code and name come from the reference engine by branch id; if no branch is found
		// both labels stay empty.
		Branch branch = referenceLookupEngine.getBranchById(customer.getBranchId());
		if (branch != null) {
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
		}

		incCGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incCGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());

		log.debug("salesId : " + customer.getSalesId());
		// RO code and name come from the Sales record for the customer's sales id; a null result
		// leaves both labels empty.
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if (sales != null) {
			log.debug("sales : " + sales.getSalesCode() + ", " + sales.getSalesName());
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());
		}

		if (customer.getCountryCode() != null) {
			incCGIView$lblCountryOfNationality.setValue(getCountryByCode(customer.getCountryCode()));
		}
		// The null check is needed because getLookupValueStatementType unboxes the Short, and
		// unboxing null would throw NullPointerException.
		if (customer.getStatementType() != null) {
			incCGIView$lblStatementType.setValue(getLookupValueStatementType(customer.getStatementType()));
		}

	}

	/**
	 * Maps a statement type code to a label: 1 gives the hard-copy label, 2 the e-statement label,
	 * any other value an empty string.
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

	@SuppressWarnings("unchecked")
	private void initIdentification(Customer customer) {
		List<CustomerId> customerIds = customer.getCustomerIds();

		identificationModelList = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation.setModel(identificationModelList);
		incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}

	/**
	 * Renderer for identification rows: number, owner name, ID type text, issued date and a
	 * download link for the attached file.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8857926476263774175L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, final CustomerId customerId) {

				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				// A blank label is added when there is no issued date so the download link still
				// lands in the fifth column.
				if (customerId.getIssuedDate() != null) {
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				final A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// Missing file content shows a warning box; present content with a
							// null or empty file name does nothing.
							if (customerId.getUploadedFile() != null) {
								if (customerId.getFileName() != null && !customerId.getFileName().equals("")) {
									// The extension after the last dot becomes the media format,
									// for example "deed.scan.pdf" gives index 9 and format "pdf";
									// a name with no dot gives index -1, so substring(0) uses the
									// whole name.
									int indexFormat = customerId.getFileName().lastIndexOf(".");
									if (customerId.getFileName() != null) {
										AMedia aMedia = new AMedia(customerId.getFileName(), customerId.getFileName().substring(indexFormat + 1),
												"application/file", customerId.getUploadedFile());
										Filedownload.save(aMedia);
									}
								}
							} else {
								Messagebox.show("No File Attached", CommonFns.getLabel("common.warning"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
							}
						}

					}
				});
				download.setParent(row);
			}
		};
	}

	/**
	 * Walks every address and fills the legal-address or mailing-address labels by address type;
	 * when several addresses share a type the last one wins, and addresses of other types are
	 * ignored.
	 */
	private void initAddress(Customer customer) {

		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();
		while (iterator.hasNext()) {

			CustomerAddress customerAddress = iterator.next();
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()) {
				incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
				// Country, province and city hold codes; each is resolved to a display name only
				// when set, and a failed lookup opens an error notification and yields null.
				if (customerAddress.getCountry() != null) {
					incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}

				if (customerAddress.getProvince() != null) {
					incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}

				if (customerAddress.getCity() != null) {
					incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}

				incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
				incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
				incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
				incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
			}

			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()) {
				incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblMadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null) {
					incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}

				if (customerAddress.getProvince() != null) {
					incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}

				if (customerAddress.getCity() != null) {
					incCAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}

				incCAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void initContact(Customer customer) {

		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();

		for (CustomerContact customerContact : customerContacts) {
			// Contacts with a null type or a type matching neither code are placed in neither
			// grid.
			if (customerContact.getContactType() != null && (customerContact.getContactType() == CustomerContactType.CUSTOMER_CONTACT.getCode())) {
				contactList.add(customerContact);
				log.debug("customerContact - firstname : " + customerContact.getFirstName() + ", " + customerContact.getContactId());

			}
			if (customerContact.getContactType() != null && (customerContact.getContactType() == CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode())) {
				authorizedList.add(customerContact);
			}
		}

		contactModelList = new ListModelList(contactList);
		incCAPView$grdContacts.setModel(contactModelList);
		incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());

		authorizedModelList = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson.setModel(authorizedModelList);
		incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
	}

	/**
	 * Renderer for ordinary contacts: first name, position and mobile number as plain labels.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8315026811994345524L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row, final CustomerContact customerContact) {

				new Label(customerContact.getFirstName()).setParent(row);
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);

			}
		};
	}

	/**
	 * Renderer for authorized persons; the first name is a link that opens the authorized person's
	 * details, followed by position and mobile number.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8517290831781426202L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row, final CustomerContact customerContact) {

				final A view = new A(customerContact.getFirstName());
				view.setParent(row);
				view.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -304702279596512804L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// The contact is passed both in the args map under "customer" and as
							// its own argument, with this window as the owner of the view.
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("customer", customerContact);
							Search.viewAuthPerson(winCorporateApprovalCreateDetail, args, customerContact);

						}

					}
				});
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}
		};
	}

	@SuppressWarnings("unchecked")
	private void initDocumentCompleteness(Customer customer) {
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList);
		incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}

	/**
	 * Renderer for document rows: number, name, document type text, issued date and a download
	 * link; file bytes and name are captured once when the row is rendered.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 751441407908719669L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, final CustomerDocument customerDocument) {

				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				final byte[] uploadedFile = customerDocument.getUploadedFile();
				final String fileName = customerDocument.getFileName();

				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				if (customerDocument.getIssuedDate() != null) {
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				final A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// Missing content shows a warning; a null name does nothing, while an
							// empty name still builds the media with empty name and format.
							if (uploadedFile != null) {
								if (fileName != null) {
									int indexFormat = fileName.lastIndexOf(".");
									if (fileName != null) {
										AMedia aMedia = new AMedia(fileName, fileName.substring(indexFormat + 1), "application/file", uploadedFile);
										Filedownload.save(aMedia);
									}
								}
							} else {
								Messagebox.show("No File Attached", CommonFns.getLabel("common.warning"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
							}
						}

					}
				});
				download.setParent(row);
			}
		};
	}

	/**
	 * Returns the score name for the given id, or an empty string when no score is found or any
	 * exception is thrown, which is logged instead of propagated.
	 */
	private String getScoreDescription(UUID scoreId) {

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
	 * Resolves a lookup detail id to its display value; a missing detail or a DraritorException
	 * yields an empty string, so callers can pass the result straight to a label.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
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
	 * Returns the country short name for a code, or null when no country matches; a
	 * DraritorException opens the system-error notification page over this window and also returns
	 * null.
	 */
	private String getCountryByCode(String countryCode) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			Country country = referenceLookupEngine.getCountryByCode(countryCode);

			if (country != null) {
				return country.getShortName();
			}
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateApprovalCreateDetail);
		}

		return null;

	}

	/**
	 * Same pattern as getCountryByCode, returning the state name for a province code.
	 */
	private String getProvinceByCode(String provinceCode) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			State state = referenceLookupEngine.getStateByCode(provinceCode);

			if (state != null) {
				return state.getStateName();
			}
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateApprovalCreateDetail);
		}

		return null;
	}

	/**
	 * Same pattern as getCountryByCode, returning the city name for a city code.
	 */
	private String getCityByCode(String cityCode) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			City city = referenceLookupEngine.getCityByCode(cityCode);

			if (city != null) {
				return city.getCityName();
			}
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateApprovalCreateDetail);
		}

		return null;
	}

	public void onClick$btnBack(Event e) {
		// Returns to the parent's summary window from this detail window.
		backTo(parent.getWinSummary(), winCorporateApprovalCreateDetail);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {

			Map<String, Object> args2 = new HashMap<String, Object>();
			// The notification page receives the parent's create zul path and a title;
			// Notification is filled in below from the outcome.
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.approvenotifytitle"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
				// The customer is deserialized again only to put its company name into the result
				// message; the engine call itself takes the AVM data.
				Customer customer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());
				try {
					ReturnCode returnCode = customerEngine.authorizeCustomer(avmData);
					// A non-error return code gives the success message with command description,
					// module name and company name; an error code is turned into its own message
					// with module name and company name.
					if (!returnCode.isError()) {
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
								new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, customer.getCompanyName() }));
					} else {
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, customer.getCompanyName() }));
					}

				} catch (DraritorException e1) {
					args2.put("Notification", MessageHelper.getMessage(e1.getCode()));
				}

				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winCorporateApprovalCreateDetail);

			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.rejectnotifytitle"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
				Customer customer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());
				try {
					// The rejection note was checked as non-empty by doValidate before this
					// confirmation could be opened.
					ReturnCode returnCode = customerEngine.rejectCustomer(avmData, txtRejectionNote.getValue(),customer);
					if (!returnCode.isError()) {
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
								new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, customer.getCompanyName() }));
					} else {
						args3.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, customer.getCompanyName() }));
					}

				} catch (DraritorException e1) {
					args3.put("Notification", MessageHelper.getMessage(e1.getCode()));
				}

				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winCorporateApprovalCreateDetail);
			}
		} else if (action.equals(Close)) {
			((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
		}
	}
	
	/**
	 * Approving needs no input check, so the confirmation is shown straight away.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/**
	 * Returns false when the rejection note is empty; the error label is passed to the check along
	 * with the textbox.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
	
		return flag;
	}
	
	public void onClick$btnReject(Event e) throws DraritorException {
		
		// An empty note stops the reject flow before any confirmation dialog appears.
		if (doValidate()) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}

		
	}
	
	/**
	 * Asks for confirmation before confirmDialogDoYes closes the active window.
	 */
	public void onClick$btnCloseAppCreate(Event e) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Close);
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
	}
}
