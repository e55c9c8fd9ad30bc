/*
 * Shows one corporate customer as a read-only view: it loads the customer named by the id in the
 * composer's argument map and fills the labels and grids of several included pages, covering
 * general information, identification, addresses, document completeness and contacts.
 * doAfterCompose registers the window with its hosting search screen, loads the customer, runs the
 * init steps and then shows or hides rows by the configured application type. Stored ids and codes
 * become display text through lookup, reference, branch, selling agent and score engines, each
 * fetched by bean name from the application context. Uploaded files for identification and
 * document entries are read from a configured directory before the grids render, so the grids'
 * download links serve bytes already held on the entries.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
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
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.domain.SuspensionType;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Fields named include-id$component-id use the form ZK forward composers use to wire components
 * that sit inside an included page's ID space; the prefixes here are incCGIView, incCAView,
 * incCIView, incCDView and incCAPView.
 */
public class FoundationCustomerCorporateViewComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateViewComposer.class);
	private static final long serialVersionUID = -6779765904792959463L;

	/**
	 * Root window of this view. Its parent must be a MainWinFundationCustomerSearch, and it is
	 * also the owner passed to notify pages and to the authorized-person view.
	 */
	private Window winCommonCustomerCorporateTabView;
	/**
	 * Hosting search screen, cached in doAfterCompose so that onClick$btnOK can go back to its
	 * search window.
	 */
	private MainWinFundationCustomerSearch parent;

	// general information
	private Label incCGIView$lblCif;
	/**
	 * General information labels are set only by initGeneralInfo. Where a source value is null or
	 * does not resolve, the label is not touched and keeps the text the page gave it.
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
	private Label incCGIView$suspensionTypeValue;

	// customer address
	// legal address
	private Label incCAView$lblLadrLine1;
	/**
	 * Legal address labels are filled from the customer's LEGAL_ADDRESS entries. If the list holds
	 * several such entries, the last one wins.
	 */
	private Label incCAView$lblLadrLine2;
	private Label incCAView$lblLadrLine3;
	private Label incCAView$lblLadrLine4;
	private Label incCAView$lblLadrCountry;
	private Label incCAView$lblLadrProvince;
	private Label incCAView$lblLadrCity;
	private Label incCAView$lblLadrPostalCode;
	/**
	 * Phone, email and fax are shown for the legal address only; the mailing address has no such
	 * labels.
	 */
	private Label incCAView$lblLBusinessPhone;
	private Label incCAView$lblLEmailAddress;
	private Label incCAView$lblLFaxNumber;
	// mailing address
	private Label incCAView$lblMadrLine1;
	/**
	 * Mailing address labels, filled the same way from MAILING_ADDRESS entries.
	 */
	private Label incCAView$lblMadrLine2;
	private Label incCAView$lblMadrLine3;
	private Label incCAView$lblMadrLine4;
	private Label incCAView$lblMadrCountry;
	private Label incCAView$lblMadrProvince;
	private Label incCAView$lblMadrCity;
	private Label incCAView$lblMadrPostalCode;

	// Identification Form
	private ListModelList identificationModelList = new ListModelList();
	/**
	 * Gets identificationModelList as its model. initIdentification replaces that list with the
	 * customer's own id list, so the empty initial list is only a placeholder until then.
	 */
	private Grid incCIView$grdIdentificationInformation;

	/**
	 * Replaced by initDocumentCompleteness with the customer's document list, whose entries carry
	 * any uploaded file bytes.
	 */
	private ListModelList documentModelList = new ListModelList();
	private Grid incCDView$grdDocumentsInformation;

	// Contact Form
	private ListModelList authorizedModelList = new ListModelList();
	/**
	 * initContact splits the customer's contacts by contact type into this list and
	 * authorizedModelList, each feeding its own grid.
	 */
	private ListModelList contactModelList = new ListModelList();
	private Grid incCAPView$grdAuthPerson;
	private Grid incCAPView$grdContacts;

	/**
	 * Numeric application type read from a system parameter in applyConditionalAttribute. It stays
	 * 0 if the parameter cannot be read or parsed.
	 */
	private short appType;

	/**
	 * Rows that applyConditionalAttribute shows or hides as a group, depending on whether the
	 * application runs as selling agent or custodian.
	 */
	private Row incCGIView$rowSellingAgentCode;
	private Row incCGIView$rowSellingAgentName;
	private Row incCGIView$rowBranchCode;
	private Row incCGIView$rowBranchName;
	private Row incCGIView$rowROCode;
	private Row incCGIView$rowROName;
	private Row incCGIView$rowHoldMail;

	/**
	 * Entry point after the page is composed. It needs winCommonCustomerCorporateTabView to be
	 * wired and a "customerId" UUID in arg. DraritorException and IOException from the init steps
	 * are not caught here and propagate to the caller.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		// Must run first: the component fields and arg used below are only available after the
		// base composer has done its wiring.
		super.doAfterCompose(comp);

		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		
		// allow other composer method to get winConfirm
		parent = (MainWinFundationCustomerSearch) winCommonCustomerCorporateTabView.getParent();
		// Hands this window to the search screen as its confirm window, so other composer methods
		// can reach it through the parent.
		parent.setWinConfirm(winCommonCustomerCorporateTabView);

		// A missing key gives null here, and that null is passed unchanged to the engine.
		UUID customerId = (UUID) arg.get("customerId");

		Customer customer = null;
		try {
			customer = customerEngine.getCustomerById(customerId);
		} catch (Exception e) {
			// A failed lookup is only logged. customer stays null, so every init step below is
			// skipped and the view shows the page's default content.
			log.error("doAfterCompose - getCustomerById : ", e);
		}

		if (customer != null) {
			// The init steps fill separate sections and do not depend on each other's results.
			// Each opens its own engine lookups, so a failure in one stops the sections after it.
			initGeneralInfo(customer);
			initIdentification(customer);
			initAddress(customer);
			initDocumentCompleteness(customer);
			initContact(customer);

			// Runs only when a customer was loaded. Row visibility therefore changes only for a
			// filled view.
			applyConditionalAttribute();
		}
	}

	/**
	 * Toggles the branch, RO, hold-mail and selling-agent rows by application type. For a selling
	 * agent application, the selling agent rows are hidden and the branch, RO and hold-mail rows
	 * shown. For a custodian application it is the reverse. Any other code leaves visibility as
	 * the page defined it.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		try {
			// The parameter value is text. A non-numeric value raises NumberFormatException, which
			// is logged below, and no row changes visibility.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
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
			// Both failures are only logged, so the view still opens with the page's default row
			// visibility.
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Fills every general information label. Nullable dates, tax rate, cooling-off flag, country
	 * and statement type are set only when present. Branch, selling agent and sales are set only
	 * when their engine returns a record. Lookup ids resolve through getLookupValue, which yields
	 * "" when nothing is found.
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException {
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		// One formatter, using the application's configured date pattern, serves all dates of this
		// section.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		// general information form
		incCGIView$lblCif.setValue(customer.getCif().toString());
		incCGIView$lblCifBank.setValue(customer.getCifBank());
		incCGIView$lblSid.setValue(customer.getSid());
		incCGIView$lblCompanyName.setValue(customer.getCompanyName());
		// Domicile and hold mail are stored as codes and shown through their enum's display value.
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());

		if (customer.getRegistrationDate() != null) {
			incCGIView$lblRegDateNpwp.setValue(sdf.format(customer.getRegistrationDate()));
		}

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
			// The tax rate is shown with toEngineeringString, which uses an exponent that is a
			// multiple of three when an exponent is needed.
			incCGIView$lblTaxRate.setValue(customer.getTaxRate().toEngineeringString());
		}

		incCGIView$lblSkdNumber.setValue(customer.getCodNo());

		if (customer.getCodExpiredDate() != null) {
			incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer.getCodExpiredDate()));
		}

		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());

		if (customer.getEstablishmentDate() != null) {
			incCGIView$lblEstablishmentDate.setValue(sdf.format(customer.getEstablishmentDate()));
		}

		incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());
		incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());
		incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer.getAssetY1()));
		incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer.getAssetY2()));
		incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer.getAssetY3()));
		incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer.getProfitY3()));

		if (customer.getCoolingPeriodFlag() != null) {
			incCGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag())
					.getValue());
		}

		// Branch lookup failures are not caught here; they propagate through doAfterCompose.
		Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());
		if (branch != null) {
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
		}

		// Unlike the branch lookup, getSellingAgentById catches engine errors itself, opens a
		// notify page and returns null, so the labels stay unset.
		SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
		if (sa != null) {
			incCGIView$lblSellingAgentCode.setValue(sa.getSellingAgentCode());
			incCGIView$lblSellingAgentName.setValue(sa.getDisplayName());
		}
		
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if(sales != null){
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());
		}

		if (customer.getCountryCode() != null) {
			incCGIView$lblCountryOfNationality.setValue(getCountryByCode(customer.getCountryCode()));
		}

		if (customer.getStatementType() != null) {
			incCGIView$lblStatementType.setValue(getLookupValueStatementType(customer.getStatementType()));
		}

		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		// Builds the suspension text from the two flags, where -1 marks a suspended side. Example:
		// subscription -1 and redemption 0 gives "Subscription"; both -1 gives "Subscription,
		// Redemption"; neither, or no status record, gives "-".
		SuspensionType suspensionStatus = customerEngine.getCustomerSuspensionStatus(customer.getCustomerId());

		String suspension;
		if (suspensionStatus != null) {
			if (suspensionStatus.getSubscription() == -1) {
				if (suspensionStatus.getRedemption() == -1)
					suspension = "Subscription, Redemption";
				else
					suspension = "Subscription";
			} else {
				if (suspensionStatus.getRedemption() == -1)
					suspension = "Redemption";
				else
					suspension = "-";
			}
		} else {
			suspension = "-";
		}

		incCGIView$suspensionTypeValue.setValue(suspension);
	}

	/**
	 * Maps statement type 1 to the hard-copy label and 2 to the e-statement label. Any other value
	 * gives "". The caller checks for null first, because the comparison unboxes the Short.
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
	 * Attaches any uploaded file to each of the customer's ids before the grid is built, so the
	 * download link needs no file access at click time. The same lookup code always resolves to
	 * the same file path.
	 */
	private void initIdentification(Customer customer) throws DraritorException, IOException {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		// Identification form
		List<CustomerId> customerIds = customer.getCustomerIds();

		// A null client code is treated as "", so the file name then starts with "-".
		String clientCode = customer.getClientCode() != null ? customer.getClientCode() : "";
		String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");

		// Entries are updated in place. The grid below uses the same list, so rendered rows see
		// the attached file name and bytes.
		for (CustomerId custId : customerIds) {
			LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custId.getIdType());
			// An id type with no lookup detail gives an empty type code, which still forms a path
			// of the form client code plus "-".
			String documentType = lookupDetail != null ? lookupDetail.getLookupCode() : "";

			String fileName = clientCode + "-" + documentType;
			// Example: client code "C01" and lookup code "T1" give file name "C01-T1" and path
			// directory + "C01-T1". If the extension found is ".pdf", the entry gets name
			// "C01-T1.pdf" and the bytes of directory + "C01-T1.pdf".
			String filePath = directory + clientCode + "-" + documentType;

			String fileExt = FileUtil.getUploadedFileExt(filePath);
			// A null extension means no file is attached. The entry keeps no file name and no
			// bytes, and its download shows the no-file warning.
			if (fileExt != null) {
				custId.setFileName(fileName + fileExt);
				// The whole file is read into memory. A read error throws IOException out of this
				// method and out of doAfterCompose.
				custId.setUploadedFile(Files.readAllBytes(Paths.get(filePath + fileExt)));
			}
		}

		identificationModelList = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation.setModel(identificationModelList);
		incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}

	/**
	 * The grid calls render once per CustomerId in the model. Cells are attached in order: id
	 * number, owner name, id type text, issued date and a download link, so this order must match
	 * the grid's columns.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7931945347665977616L;

			public void render(final Row row, final Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(final Row row, final CustomerId customerId) {
				// Each row builds its own formatter, so no SimpleDateFormat instance is shared
				// between rows.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				// Id Number
				new Label(customerId.getIdNumber()).setParent(row);
				// ID Owner Name
				new Label(customerId.getIdOwnerName()).setParent(row);
				// ID Type
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				// Issued Date
				if (customerId.getIssuedDate() != null) {
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				} else {
					// An empty label keeps the cell count fixed, so the download link stays in its
					// column.
					new Label("").setParent(row);
				}

				// The link uses the file name and bytes stored on the entry by initIdentification.
				// Clicking it opens no file.
				final A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws InterruptedException {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							if ((customerId.getUploadedFile() != null) && (customerId.getFileName() != null)) {
								// The format is the text after the last dot. Example: "C01-T1.pdf"
								// gives "pdf". A name with no dot gives -1 here, and the whole
								// name becomes the format.
								int indexFormat = customerId.getFileName().lastIndexOf(".");

								AMedia aMedia = new AMedia(customerId.getFileName(), customerId.getFileName()
										.substring(indexFormat + 1), "application/file", customerId.getUploadedFile());
								Filedownload.save(aMedia);
							} else {
								// Shown when initIdentification found no file for this entry.
								Messagebox.show("No File Attached", CommonFns.getLabel("common.warning"),
										Messagebox.OK, Messagebox.EXCLAMATION);
							}
						}
					}
				});
				download.setParent(row);
			}
		};
	}

	/**
	 * Walks every address and fills the legal or mailing labels by address type. A type that
	 * matches neither is ignored. A later entry of the same type overwrites an earlier one.
	 * Country, province and city codes resolve to names, or null when not found.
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
				incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());

				// address additional information
				incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
				incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
				incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
			}

			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()) {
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
	 * Splits contacts into plain contacts and authorized contacts by contact type. A contact with
	 * a null type, or a type matching neither code, appears in neither grid. Each grid gets a new
	 * model list and its own renderer.
	 */
	private void initContact(Customer customer) {

		// contact information
		// Contact Information Form
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();

		for (final CustomerContact customerContact : customerContacts) {
			if (customerContact.getContactType() != null) {
				// The null check before this comparison guards the unboxing of the contact type.
				if (customerContact.getContactType() == CustomerContactType.CUSTOMER_CONTACT.getCode()) {
					contactList.add(customerContact);
					log.debug("customerContact - firstname : " + customerContact.getFirstName() + ", "
							+ customerContact.getContactId());
				}
			}

			if (customerContact.getContactType() != null) {
				if (customerContact.getContactType() == CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode()) {
					authorizedList.add(customerContact);
				}
			}
		}

		// Models and renderers are replaced together, so each grid renders from the lists just
		// built.
		contactModelList = new ListModelList(contactList);
		incCAPView$grdContacts.setModel(contactModelList);
		incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());

		authorizedModelList = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson.setModel(authorizedModelList);
		incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
	}

	/**
	 * Renders an authorized person row as a first-name link, position and mobile phone. Clicking
	 * the link opens the authorized person view for that contact, owned by this window.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4212896559457356746L;

			public void render(final Row row, final Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(final Row row, final CustomerContact customerContact) {

				// First Name, opens the authorized person view
				A view = new A(customerContact.getFirstName());
				view.setParent(row);

				view.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 6600374478131114729L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<String, Object>();
							// The contact is passed under the key "customer" in the argument map
							// and also as its own argument to viewAuthPerson.
							args.put("customer", customerContact);

							Search.viewAuthPerson(winCommonCustomerCorporateTabView, args, customerContact);

						}
					}
				});

				// Position
				new Label(customerContact.getPosition()).setParent(row);
				// Mobile Phone
				new Label(customerContact.getMobilePhoneNo()).setParent(row);

			}
		};
	}

	/**
	 * Renders a plain contact row as first name, position and mobile phone labels, in that column
	 * order. The name is plain text, not a link.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8081106276410352179L;

			public void render(final Row row, final Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(final Row row, final CustomerContact customerContact) {
				// First Name
				new Label(customerContact.getFirstName()).setParent(row);
				// Position
				new Label(customerContact.getPosition()).setParent(row);
				// Mobile Phone
				new Label(customerContact.getMobilePhoneNo()).setParent(row);

			}
		};
	}

	/**
	 * Same file attachment scheme as initIdentification, applied to the customer's documents. The
	 * path is directory + client code + "-" + document type code. An identification and a document
	 * with the same lookup code therefore resolve to the same file.
	 */
	private void initDocumentCompleteness(Customer customer) throws DraritorException, IOException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		// Document completeness form
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();

		// Calls size() directly, so the document list must not be null.
		log.info("customerDocuments : " + customerDocuments.size());

		String clientCode = customer.getClientCode() != null ? customer.getClientCode() : "";
		String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");

		for (CustomerDocument custDoc : customerDocuments) {
			log.info("customerDocument : " + custDoc.getDocumentId());

			LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custDoc.getDocumentType());
			String documentType = lookupDetail != null ? lookupDetail.getLookupCode() : "";

			String fileName = clientCode + "-" + documentType;
			String filePath = directory + clientCode + "-" + documentType;

			String fileExt = FileUtil.getUploadedFileExt(filePath);

			// No extension found means no file; the row's download link then shows the warning.
			if (fileExt != null) {
				custDoc.setFileName(fileName + fileExt);
				custDoc.setUploadedFile(Files.readAllBytes(Paths.get(filePath + fileExt)));
			}
		}

		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList);
		incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}

	/**
	 * Renders document number, name, type text, issued date and a download link, in that order.
	 * The click handler follows the same rules as the identification grid's download link.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7339710175829277909L;

			public void render(final Row row, final Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(final Row row, final CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				// Document Number
				new Label(customerDocument.getDocumentNo()).setParent(row);
				// Document Name
				new Label(customerDocument.getDocumentName()).setParent(row);
				// Document Type
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				// Issued Date
				if (customerDocument.getIssuedDate() != null) {
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}

				final A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws InterruptedException {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							if ((customerDocument.getUploadedFile() != null)
									&& (customerDocument.getFileName() != null)) {
								// Same example as the identification download: "C01-T2.jpg" gives
								// format "jpg", and a name with no dot uses the whole name.
								int indexFormat = customerDocument.getFileName().lastIndexOf(".");

								AMedia aMedia = new AMedia(customerDocument.getFileName(), customerDocument
										.getFileName().substring(indexFormat + 1), "application/file", customerDocument
										.getUploadedFile());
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
	}

	/**
	 * Bound by name to the onClick event of btnOK. It hands the parent's search window and this
	 * window to backTo.
	 */
	public void onClick$btnOK(Event e) {
		backTo(parent.getWinSearch(), winCommonCustomerCorporateTabView);

	}

	/**
	 * Returns the score name for a risk profile id. Any exception is logged, and a missing score
	 * gives "". The caller then shows an empty label, not the page default.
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
	 * Public because the anonymous renderers also use it. It returns "" when the detail is missing
	 * or the engine throws DraritorException, so callers never get null from it.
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
	 * Resolves a country code to its short name. On DraritorException it opens the notify page
	 * with a system-error title and the message for the exception's code, then returns null.
	 */
	private String getCountryByCode(String countryCode) {
		Map<String, Object> argError;
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));

			// The notify page is opened with this window as its owner. The view keeps filling its
			// other labels after it is opened.
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerCorporateTabView);
		}

		if (country != null)
			return country.getShortName();
		else
			return null;
	}

	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Map<String, Object> argError;

		log.debug("provinceCode : " + provinceCode);

		// A null province code returns null before any engine call, leaving the label with a null
		// value.
		if (provinceCode == null)
			return null;

		State state = null;
		try {
			// If the engine throws, state stays null and the method returns null after the notify
			// page opens.
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerCorporateTabView);
		}

		if (state != null)
			return state.getStateName();
		else
			return null;
	}

	/**
	 * Resolves a city code to its name. A null code returns null at once, and an engine error
	 * opens the notify page and returns null.
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Map<String, Object> argError;
		if (cityCode == null)
			return null;

		City city = null;
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerCorporateTabView);
		}

		if (city != null)
			return city.getCityName();
		else
			return null;
	}

	/**
	 * Returns the selling agent for an id, or null when not found or when the engine throws.
	 * Unlike the other reference lookups, it also logs the exception before opening the notify
	 * page.
	 */
	private SellingAgent getSellingAgentById(UUID sellingAgentId) {
		SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean(
				"sellingAgentEngine");
		Map<String, Object> args;

		SellingAgent sellingAgent = null;
		try {
			sellingAgent = sellingAgentEngine.getSellingAgentById(sellingAgentId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerCorporateTabView);

		}

		return sellingAgent;
	}

}
