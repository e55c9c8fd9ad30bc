/*
 * Shows a read-only confirmation of an edited corporate customer, which arrives in the composer's
 * arg map under "customer", and submits it as a customer update. During composition the window
 * registers itself with its parent search window. It then fills the general-information labels,
 * the identification, document, contact and authorized-person grids, and the legal and mailing
 * address labels. It then shows or hides the agent, branch, officer and hold-mail rows according
 * to the application-type system parameter. Lookup ids and codes become display text through
 * helpers that fall back to an empty string or null. Confirm loads the stored customer as the
 * previous version and submits both to the customer engine, then either opens a notification page
 * or shows an inline error.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.ParseException;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Fields named as an include id, a dollar sign and a component id follow ZK's id-space naming for
 * wired components. Nothing in this class assigns them, so they must be wired before
 * doAfterCompose uses them, and renaming one must be matched by the component id in the page.
 */
public class FoundationCustomerCorporateEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	/**
	 * Root window of this step; it is the window registered with the parent and the owner passed
	 * to every navigation, back and dialog call below.
	 */
	private Window winCommonCustomerCorporateTabConfirm;
	/**
	 * Set from the root window's parent in doAfterCompose; Back and Confirm read the edit window
	 * and the create page from it, so both buttons rely on composition having run.
	 */
	private AbstractMainWindowSearch parent;

	private static final Logger log = LogManager
			.getLogger(FoundationCustomerCorporateEditConfirmComposer.class);

	private Label incCGIView$lblCif;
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
	private Label incCGIView$lblInvestPurpose;
	private Label incCGIView$lblIncome;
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
	private Label errCommonError;

	/**
	 * Starts empty and is replaced in initIdentification with a model over the customer's ids; the
	 * document, authorized and contact model lists below are replaced the same way by their init
	 * methods.
	 */
	private ListModelList identificationModelList = new ListModelList();
	private Grid incCIView$grdIdentificationInformation;

	private ListModelList documentModelList = new ListModelList();
	private Grid incCDView$grdDocumentsInformation;

	private ListModelList authorizedModelList = new ListModelList();
	private ListModelList contactModelList = new ListModelList();
	private Grid incCAPView$grdAuthPerson;
	private Grid incCAPView$grdContacts;

	/**
	 * Filled from the system parameter in applyConditionalAttribute; it stays 0 when the parameter
	 * cannot be parsed.
	 */
	private short appType;

	
	/**
	 * These rows are toggled in pairs by applyConditionalAttribute; their labels are filled in
	 * every mode, so hiding a row only hides text that was already set.
	 */
	private Row incCGIView$rowSellingAgentCode;
	private Row incCGIView$rowSellingAgentName;

	private Row incCGIView$rowBranchCode;
	private Row incCGIView$rowBranchName;

	private Row incCGIView$rowROCode;
	private Row incCGIView$rowROName;

	private Row incCGIView$rowHoldMail;
	
	/**
	 * Registers this window with its parent and fills every section from the customer in arg
	 * before any button can be used.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The parent component must be a MainWinFundationCustomerSearch; any other parent throws
		// ClassCastException and aborts composition before anything is filled.
		parent = (MainWinFundationCustomerSearch) winCommonCustomerCorporateTabConfirm
				.getParent();
		parent.setWinConfirm(winCommonCustomerCorporateTabConfirm);

		// With no customer passed, every fill step and the visibility toggle are skipped, leaving
		// the page's default labels, grids and row visibility.
		Customer customer = (Customer) arg.get("customer");

		if (customer != null) {
			initGeneralInfo(customer);
			initIdentification(customer);
			initAddress(customer);
			initContact(customer);
			initDocumentCompleteness(customer);
			applyConditionalAttribute();
		}
	}

	/**
	 * Reads the application type and switches between two layouts. For a selling agent, the
	 * branch, officer and hold-mail rows show and the selling-agent rows hide; for a custodian it
	 * is the reverse. Any other code changes nothing. A value that is not a number, or a failed
	 * parameter lookup, is logged and also leaves the rows as the page declares them.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// The parameter text is parsed as a short, so "2" gives 2 while "x" throws
			// NumberFormatException, which the first catch below logs.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(
					SysParamId.APPLICATION_TYPE).getParamValue());

			if (appType == (ApplicationType.SELLINGAGENT.getCode())) {
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);

				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);

				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);

				incCGIView$rowHoldMail.setVisible(true);
				
			} else if (appType == (ApplicationType.CUSTODIAN.getCode())) {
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
	 * Lookup failures for branch or sales propagate out as DraritorException and abort composition.
	 * Optional values such as dates, tax rate, risk profile and cooling-off flag leave their label
	 * untouched when null. The CIF must not be null, since toString is called on it.
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// One formatter per call, built from the FormatterUtil pattern, serves every date label in
		// this method.
		SimpleDateFormat sdf = new SimpleDateFormat(
				FormatterUtil.getDateFormat());

		incCGIView$lblCif.setValue(customer.getCif().toString());
		log.debug("cifBank : " + customer.getCifBank());
		incCGIView$lblCifBank.setValue(customer.getCifBank());
		incCGIView$lblSid.setValue(customer.getSid());
		incCGIView$lblCompanyName.setValue(customer.getCompanyName());
		// The stored domicile code is mapped through the Domicile constants to its display text;
		// hold mail and cooling-off below are resolved the same way.
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(
				customer.getDomicile()).getValue());
		// Segment, company category, industry and company type, fund source, income, purpose and
		// the yearly asset and profit figures are lookup-detail ids; getLookupValue turns each
		// into text, or an empty string when it has no entry.
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer
				.getSegment()));
		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());

		if (customer.getRegistrationDate() != null) {
			incCGIView$lblRegDateNpwp.setValue(sdf.format(customer
					.getRegistrationDate()));
		}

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

		if (customer.getTaxRate() != null) {
			// The tax rate is a BigDecimal shown in engineering notation. A plain value such as
			// 0.15 prints as 0.15, while one held with a positive exponent, such as 1.5E+4, prints
			// as 15E+3 so that the exponent is a multiple of three.
			incCGIView$lblTaxRate
					.setValue(customer.getTaxRate().toEngineeringString());
		}

		incCGIView$lblSkdNumber.setValue(customer.getCodNo());

		if (customer.getCodExpiredDate() != null) {
			incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer
					.getCodExpiredDate()));
		}

		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());

		if (customer.getEstablishmentDate() != null) {
			incCGIView$lblEstablishmentDate.setValue(sdf.format(customer
					.getEstablishmentDate()));
		}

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

		if (customer.getCoolingPeriodFlag() != null) {
			incCGIView$lblCoolingOffRight.setValue(CoolingOffRight
					.getCoolingOffRight(customer.getCoolingPeriodFlag())
					.getValue());
		}

		// A branch id with no branch leaves both branch labels unchanged; the branch and officer
		// labels are filled even in the mode where applyConditionalAttribute hides their rows.
		Branch branch = referenceLookupEngine.getBranchById(customer.getBranchId());
		if (branch != null) {
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
		}

		// Selling-agent code and name are copied straight from the customer, with no lookup.
		incCGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incCGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());

		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if (sales != null) {
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());
		}

		// If the lookup inside getCountryByCode throws, that helper calls navigateTo with an error
		// page and returns null, and this label then receives null.
		if (customer.getCountryCode() != null) {
			incCGIView$lblCountryOfNationality
					.setValue(getCountryByCode(customer.getCountryCode()));
		}
		// The statement type arrives as ready display text in the arg map instead of being derived
		// from the customer; with no such entry the label is set to null.
		String statementType = (String) arg.get("statementTypeLabel");
		incCGIView$lblStatementType.setValue(statementType);	
	}

	/**
	 * Binds the customer's identification records to the grid; the renderer created below turns
	 * each record into one row.
	 */
	private void initIdentification(Customer customer) {
		List<CustomerId> customerIds = customer.getCustomerIds();
		identificationModelList = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation
				.setModel(identificationModelList); incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}

	/**
	 * Builds rows of five cells: id number, owner name, id-type text, issued date and a download
	 * link. Cells are appended in this fixed order, so the grid's columns must follow the same
	 * order.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1184044124283523948L;

			public void render(final Row row, final Object data)
					throws Exception {
				// The model set in initIdentification holds only CustomerId items, so this cast
				// holds for this grid.
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, final CustomerId customerId) {
				// A new formatter per row keeps rows from sharing a SimpleDateFormat, which is not
				// thread-safe.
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
					// The empty label keeps the cell count fixed, so the download link never
					// shifts into the date column.
					new Label("").setParent(row);
				}

				// The listener below captures this row's record, so a later click downloads that
				// record's file.
				A download = new A(CommonFns.getLabel("lbl.common.download"));

				download.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = -7708883310401236483L;

							@Override
							public void onEvent(Event event)
									throws InterruptedException {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									// download file
									if (customerId.getUploadedFile() != null
											&& customerId.getFileName() != null) {
										// The format is the text after the last dot of the file
										// name. For example, "scan.pdf" gives index 4 and format
										// "pdf"; a name with no dot gives index -1, so
										// substring(0) uses the whole name as the format.
										int indexFormat = customerId
												.getFileName()
												.lastIndexOf(".");
										// The media carries the file name, the derived format, a
										// fixed content type of application/file and the uploaded
										// content.
										AMedia aMedia = new AMedia(customerId
												.getFileName(), customerId
												.getFileName().substring(
														indexFormat + 1),
												"application/file",
												customerId.getUploadedFile());
										// Filedownload.save sends the media to the browser as a
										// download.
										Filedownload.save(aMedia);
									} else {
										// When either the content or the file name is missing, a
										// warning box is shown instead of a download.
										Messagebox
												.show("No File Attached",
														CommonFns
																.getLabel("common.warning"),
														Messagebox.OK,
														"z-msgbox z-msgbox-exclamation");
									}
								}

							}
						});
				download.setParent(row);
			}
		};
	}

	/**
	 * Walks every address, copying legal-address fields into the legal labels and mailing-address
	 * fields into the mailing labels; other types are ignored. When two addresses share a type,
	 * the later one in the list overwrites the earlier. Only the legal address fills phone, e-mail
	 * and fax.
	 */
	private void initAddress(Customer customer) {
		// initialize address information
		List<CustomerAddress> addressList = customer.getCustomerAddresses();

		for (Iterator<CustomerAddress> iterator = addressList.iterator(); iterator
				.hasNext();) {
			CustomerAddress customerAddress = iterator.next();

			// The address type is compared by its short value against the constant's code.
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress
					.getAddressType().shortValue()) {
				incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine4.setValue(customerAddress.getLine4());

				// Country, province and city are stored as codes and shown as names. A null code
				// leaves the label unchanged, and a failed lookup calls navigateTo with an error
				// page and then sets the label to null.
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

			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress
					.getAddressType().shortValue()) {
				incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblMadrLine4.setValue(customerAddress.getLine4());

				// The mailing address resolves its codes to names in the same way as the legal
				// address above.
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

	/**
	 * Binds the customer's documents to the grid, with the renderer below producing one row per
	 * document.
	 */
	private void initDocumentCompleteness(Customer customer) {
		// initialize document completeness
		List<CustomerDocument> customerDocuments = customer
				.getCustomerDocuments();
		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList); incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());;
	}

	/**
	 * Uses the same five-cell layout as the identification grid: document number, document name,
	 * document-type text, issued date and a download link.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5199380142529879556L;

			public void render(final Row row, final Object data)
					throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row,
					final CustomerDocument customerDocument) {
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
					// The empty cell keeps the link in the last column when the issued date is
					// absent.
					new Label("").setParent(row);
				}

				A download = new A(CommonFns.getLabel("lbl.common.download"));

				download.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = -7708883310401236483L;

							@Override
							public void onEvent(Event event)
									throws InterruptedException {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									// download file
									if (customerDocument.getUploadedFile() != null
											&& customerDocument.getFileName() != null) {
										// Uses the same extension rule as the identification
										// download: the text after the last dot, or the whole name
										// when there is no dot.
										int indexFormat = customerDocument
												.getFileName()
												.lastIndexOf(".");
										AMedia aMedia = new AMedia(
												customerDocument.getFileName(),
												customerDocument.getFileName()
														.substring(
																indexFormat + 1),
												"application/file",
												customerDocument
														.getUploadedFile());
										Filedownload.save(aMedia);
									} else {
										Messagebox
												.show("No File Attached",
														CommonFns
																.getLabel("common.warning"),
														Messagebox.OK,
														"z-msgbox z-msgbox-exclamation");
									}
								}

							}
						});
				download.setParent(row);
			}
		};
	}

	/**
	 * Splits the customer's contacts by type into the plain contact grid and the authorized-person
	 * grid; a contact whose type is null, or any other type, appears in neither grid.
	 */
	private void initContact(Customer customer) {
		// initContactInformation
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
		for (CustomerContact customerContact : customerContacts) {
			log.debug("customerContact : "
					+ customerContact.getContactType() + ", "
					+ customerContact.getContactId() + ", "
					+ customer.getCustomerId());

			// The null check must come first, because calling shortValue on a null type would
			// throw.
			if(customerContact.getContactType() != null) {
				if(CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue()) {
					contactList.add(customerContact);
				}
			}

			if(customerContact.getContactType() != null) {
				if(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() == customerContact.getContactType().shortValue()) {
					authorizedList.add(customerContact);
				}
			}
		}

		// Each list gets a fresh model and its own renderer, and the grid keeps the list's order.
		contactModelList = new ListModelList(contactList);
		incCAPView$grdContacts.setModel(contactModelList); incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());
		authorizedModelList = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson.setModel(authorizedModelList); incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
	}

	

	/**
	 * Renders each authorized person as three cells: the first name as a link that opens the
	 * person's view, then the position and the mobile number.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8330027939371059011L;

			public void render(final Row row, final Object data)
					throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row,
					final CustomerContact customerContact) {
				A view = new A(customerContact.getFirstName());
				view.setParent(row);
				view.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = 377359581665810729L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									// The contact itself, not the corporate customer, is stored
									// under the key "customer" and handed to the view with this
									// window as owner.
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("customer", customerContact);
									Search.viewAuthPerson(
											winCommonCustomerCorporateTabConfirm,
											args, customerContact);
								}
							}
						});
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}
		};
	}

	/**
	 * Renders plain contacts as three read-only cells: first name, position and mobile number,
	 * with no link.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -134850121852863898L;

			public void render(final Row row, final Object data)
					throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row,
					final CustomerContact customerContact) {
				new Label(customerContact.getFirstName()).setParent(row);
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}
		};
	}

	/**
	 * Passes the parent's edit window and this window to backTo.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinEdit(), winCommonCustomerCorporateTabConfirm);
	}

	/**
	 * Submits the update and reports the outcome. The error label is hidden first, so a message
	 * from an earlier failed attempt does not stay visible after a retry.
	 */
	public void onClick$btnConfirm(Event e) throws ParseException {
		errCommonError.setVisible(false);
		// This local map shadows the inherited arg. The customer is therefore read through
		// this.arg below, while the local map carries only the notification page's arguments.
		Map<String, Object> arg = new HashMap<String, Object>();
		// The create-new button label, the parent's create page and the title are all set up for
		// the notification page.
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		arg.put("zul", parent.getCreateZul());
		arg.put("title",
				CommonFns
						.getLabel("lbl.foundation.customer.corporate.editnotificationtitle"));
		try {
			ReturnCode result = doEdit();

			// Both a ReturnCode flagged as error and a thrown DraritorException end in the same
			// inline message, built from the code and the company name. Only a clean result leaves
			// this window.
			if (!result.isError()) {
				// The message for the result code is formatted with "Customer" and the company
				// name, then inserted into the success label's text.
				arg.put("Notification", CommonFns
						.getLabel("lbl.foundation.customer.corporate.edit."
								+ "successnotify", new Object[] {
						MessageHelper.getMessage(result.getCode(),
								new Object[] { "Customer",
										((Customer) this.arg.get("customer"))
												.getCompanyName() }) }));
				navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"),
						arg, winCommonCustomerCorporateTabConfirm);
			} else {
				errCommonError.setVisible(true);
				// Scrolls the error label into view so the message is visible wherever the page
				// was scrolled to.
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl."
						+ "foundation.customer.corporate.edit.failnotify",
						new Object[] { MessageHelper.getMessage(result
								.getCode(), new Object[] { "Customer",
								((Customer) this.arg.get("customer"))
										.getCompanyName() }) }));
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl."
					+ "foundation.customer.corporate.edit.failnotify",
					new Object[] { MessageHelper.getMessage(je.getCode(),
							new Object[] { "Customer",
									((Customer) this.arg.get("customer"))
											.getCompanyName() }) }));
		}
	}

	/**
	 * Closes whichever window is active on the application desktop, found through the session
	 * manager rather than through this composer's window.
	 */
	public void onClick$btnCloseConfirm(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

	/**
	 * Reads the edited customer from arg and loads the stored record with the same customer id as
	 * the previous state. It then submits an UPDATE_CUSTOMER transaction, passing the edited
	 * object in both the second and third positions. Any DraritorException from the engine reaches
	 * onClick$btnConfirm.
	 */
	public ReturnCode doEdit() throws DraritorException {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper
				.getApplicationContext().getBean("customerEngine");
		Customer customer = getCustomerObject();
		Customer prevCustomer = customerEngine.getCustomerById(customer
				.getCustomerId());

		return customerEngine.submitCustomer(
				TransactionType.UPDATE_CUSTOMER, customer, customer,
				prevCustomer);
	}

	/**
	 * Returns the score's name for a risk-profile id. It returns an empty string when the score is
	 * absent or when any exception occurs; the exception is logged rather than rethrown.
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
	 * Returns the customer from arg, or null when none was passed.
	 */
	private Customer getCustomerObject() {
		return (Customer) arg.get("customer");
	}

	/**
	 * Resolves a lookup-detail id to its value text. A missing detail or a DraritorException
	 * yields an empty string, so labels show blank instead of failing composition.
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
	 * Returns the country's short name for a code. When the lookup throws, it calls navigateTo
	 * with the system-error notification page and the message for the exception code, then still
	 * returns null, so the caller goes on filling labels.
	 */
	private String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		Country country = null;

		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winCommonCustomerCorporateTabConfirm);
		}

		if (country != null) {
			return country.getShortName();
		} else {
			return null;
		}
	}

	/**
	 * Follows the same pattern as getCountryByCode, returning the state name for a province code,
	 * or null.
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		State state = null;

		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winCommonCustomerCorporateTabConfirm);
		}

		if (state != null) {
			return state.getStateName();
		} else {
			return null;
		}
	}

	/**
	 * Follows the same pattern as getCountryByCode, returning the city name for a city code, or
	 * null.
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		City city = null;

		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winCommonCustomerCorporateTabConfirm);
		}

		if (city != null) {
			return city.getCityName();
		} else {
			return null;
		}
	}
}
