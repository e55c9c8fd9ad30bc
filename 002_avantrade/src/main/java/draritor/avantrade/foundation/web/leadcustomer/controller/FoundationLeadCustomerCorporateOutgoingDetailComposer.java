/*
 * Shows a read-only detail page for one corporate lead customer, taken from the composer's arg map
 * under "leadCustomer". doAfterCompose registers this window with its parent. It then fills the
 * general-information labels, the identification grid, the legal and mailing address labels, the
 * document grid and the two contact grids, and last shows or hides the branch, sales, hold-mail
 * and selling-agent rows according to the application-type system parameter. Lookup ids and
 * reference codes become display text through Spring beans fetched from ContextHelper on every
 * call. Grid rows are built by anonymous serializable renderers over the ListModelList fields, and
 * the buttons either return to the parent's summary window or close the active desktop window
 * after confirmation.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.SysParamId;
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
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationLeadCustomerCorporateOutgoingDetailComposer extends CommonComposer
{

	private static final long				serialVersionUID	= -3074352836675068518L;
	private static final Logger				log					= LogManager.getLogger(FoundationLeadCustomerCorporateOutgoingDetailComposer.class);

	/**
	 * Root window of the page; it is the node whose parent is read in doAfterCompose, the owner
	 * passed to navigateTo and Search.viewAuthPerson, and the window left by onClick$btnBack.
	 */
	private Window							winLeadCorporateOutgoingDetail;
	/**
	 * Assigned in doAfterCompose by casting the window's parent to
	 * MainWinFundationLeadCustomerOutgoing, so the page only works when opened inside that window;
	 * onClick$btnBack uses its summary window.
	 */
	private AbstractMainWindowApproval		parent;

	// INCLUDE >> General Information
	private Label incCGIView$lblCif, incCGIView$lblCompanyName, incCGIView$lblDomicile, incCGIView$lblCustomerSegment, 
	incCGIView$lblBranchCode, incCGIView$lblBranchName, incCGIView$lblSellingAgentCode, incCGIView$lblSellingAgentName, incCGIView$lblRoCode, incCGIView$lblRoName;
	/**
	 * Fields named include$id follow ZK's id-space wiring: the part before $ is the include's id
	 * and the part after is the component id inside it, so renaming a component in the zul means
	 * renaming the field too.
	 */
	private Label incCGIView$lblNpwp, incCGIView$lblRegDateNpwp, incCGIView$lblHoldMail, incCGIView$lblCompanyCategory, incCGIView$lblIndustryType, incCGIView$lblCompanyType,
	incCGIView$lblFundSource, incCGIView$lblIncome, incCGIView$lblInvestPurpose, incCGIView$lblTaxRate, incCGIView$lblSkdNumber, incCGIView$lblExpiredDateSkd,
	incCGIView$lblCompanyLocation, incCGIView$lblEstablishmentDate, incCGIView$lblArticleOfAssociation, incCGIView$lblBussinessRegCertNo,
	incCGIView$lblFIAssetFirstYear, incCGIView$lblFIAssetSecondYear,incCGIView$lblFIAssetThirdYear,incCGIView$lblFIOperatingProfitFirstYear,incCGIView$lblFIOperatingProfitSecondYear,incCGIView$lblFIOperatingProfitThirdYear;

	//INCLUDE Legal Address
	private Label incCAView$lblLadrLine1,incCAView$lblLadrLine2,incCAView$lblLadrLine3,incCAView$lblLadrLine4,incCAView$lblLadrCountry,incCAView$lblLadrProvince,
	incCAView$lblLadrCity,incCAView$lblLadrPostalCode,incCAView$lblLBusinessPhone,incCAView$lblLEmailAddress,incCAView$lblLFaxNumber;
	//INCLUDE Mailing Address
	private Label incCAView$lblMadrLine1,incCAView$lblMadrLine2,incCAView$lblMadrLine3,incCAView$lblMadrLine4,incCAView$lblMadrCountry,incCAView$lblMadrProvince,
	incCAView$lblMadrCity,incCAView$lblMadrPostalCode;

	
	//INCLUDE GridIdentity Information
	@SuppressWarnings("rawtypes")
	private ListModelList				identificationModelList = new ListModelList();
	/**
	 * Grid for identity documents; its model and renderer are replaced in initIdentification.
	 */
	private Grid						incCIView$grdIdentificationInformation;

	//INCLUDE GridDocumentComplete Information
	@SuppressWarnings("rawtypes")
	private ListModelList				documentModelList	= new ListModelList();
	/**
	 * Grid for the document-completeness list, filled in initDocumentCompleteness.
	 */
	private Grid						incCDView$grdDocumentsInformation;

	//INCLUDE GridCustAuthorizeContact and contact
	@SuppressWarnings("rawtypes")
	private ListModelList				authorizedModelList	= new ListModelList();
	@SuppressWarnings("rawtypes")
	private ListModelList				contactModelList	= new ListModelList();
	/**
	 * Both grids live in the same include and are filled together by initContact, one per contact
	 * type.
	 */
	private Grid						incCAPView$grdAuthPerson, incCAPView$grdContacts;
	
	/**
	 * Parsed from the APPLICATION_TYPE system parameter in applyConditionalAttribute; it keeps the
	 * default 0 if parsing or the lookup fails.
	 */
	private short  			appType; 
	
	/**
	 * Rows whose visibility applyConditionalAttribute switches; they must exist in the included
	 * general-information view or the setVisible calls fail.
	 */
	private Row incCGIView$rowSellingAgentCode, incCGIView$rowSellingAgentName, incCGIView$rowBranchCode, incCGIView$rowBranchName, 
	incCGIView$rowROCode, incCGIView$rowROName, incCGIView$rowHoldMail;
	
	
	/**
	 * Fills the page once the components are wired; the data comes only from the arg map and no
	 * engine writes happen here.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		// Must run first, because the wiring it performs gives the Label, Grid and Row fields
		// their components before they are used below.
		super.doAfterCompose(comp);
		// The cast fails with ClassCastException if the window is opened under any other parent
		// type.
		parent = (MainWinFundationLeadCustomerOutgoing) winLeadCorporateOutgoingDetail.getParent();
		parent.setWinDetail(winLeadCorporateOutgoingDetail);
		
		// When no lead customer is passed, no label or grid is filled and row visibility stays as
		// the zul declares it.
		LeadCustomer leadCustomer = (LeadCustomer) arg.get("leadCustomer");
		if (leadCustomer != null)
		{
			   // initGeneralInfo can throw DraritorException, which aborts the remaining steps,
			   // including the row visibility pass, and propagates out of doAfterCompose.
			   initGeneralInfo(leadCustomer);
			   initIdentification(leadCustomer);
	           initAddress(leadCustomer);
	           initDocumentCompleteness(leadCustomer);
	           initContact(leadCustomer);
	           
	           //kondisi if buat custodian dan sellingAgent
	           applyConditionalAttribute();
		}
	 }

	/**
	 * Chooses which rows to show by application type. A parameter equal to the SELLINGAGENT code
	 * shows branch, RO and hold-mail rows and hides the selling-agent rows; the CUSTODIAN code
	 * does the reverse; any other code leaves every row as the zul sets it.
	 */
	private void applyConditionalAttribute(){
		
		final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		try{
			
			// A non-numeric value or one outside the short range throws NumberFormatException,
			// which is caught below, so no row is changed.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue()).shortValue();
			
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);
				incCGIView$rowHoldMail.setVisible(true);
			
			}else if(appType == ApplicationType.CUSTODIAN.getCode()){
				
				incCGIView$rowSellingAgentCode.setVisible(true);
				incCGIView$rowSellingAgentName.setVisible(true);
				incCGIView$rowBranchCode.setVisible(false);
				incCGIView$rowBranchName.setVisible(false);
				incCGIView$rowROCode.setVisible(false);
				incCGIView$rowROName.setVisible(false);
				incCGIView$rowHoldMail.setVisible(false);
			
			}
			
		}catch (NumberFormatException e) {
			// Failures are only logged, so the page still opens with default row visibility.
			log.error(e.getMessage(),e);
		}catch (DraritorException e) {
			log.error(e.getMessage(),e);
		}
		
		
	}
	
	/**
	 * Copies the lead customer's scalar fields into labels, converting lookup ids through
	 * getLookupValue, which yields "" when a detail is not found, and resolving branch and sales
	 * ids through their engines. Engine exceptions from those two loads propagate to
	 * doAfterCompose.
	 */
	private void initGeneralInfo(LeadCustomer leadCustomer) throws DraritorException
	{
		final BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// One formatter serves the three optional dates in this call, using the application-wide
		// date pattern.
		final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		// Nullable values are written only when present, so the label keeps whatever text the zul
		// gave it.
		if (leadCustomer.getProspectNo() != null)
			incCGIView$lblCif.setValue(leadCustomer.getProspectNo().toString());
		incCGIView$lblCompanyName.setValue(leadCustomer.getCompanyName());
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(leadCustomer.getDomicile()).getValue());
		incCGIView$lblCustomerSegment.setValue(getLookupValue(leadCustomer.getSegment()));
		incCGIView$lblNpwp.setValue(leadCustomer.getTaxIdNo());
		if (leadCustomer.getRegistrationDate() != null)
			incCGIView$lblRegDateNpwp.setValue(sdf.format(leadCustomer.getRegistrationDate()));
		incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(leadCustomer.getHoldMail()).getValue());
		incCGIView$lblCompanyCategory.setValue(getLookupValue(leadCustomer.getCompanyCategory()));
		incCGIView$lblIndustryType.setValue(getLookupValue(leadCustomer.getIndustryType()));
		incCGIView$lblCompanyType.setValue(getLookupValue(leadCustomer.getCompanyType()));
		incCGIView$lblFundSource.setValue(getLookupValue(leadCustomer.getFundSource()));
		incCGIView$lblIncome.setValue(getLookupValue(leadCustomer.getIncome()));
		incCGIView$lblInvestPurpose.setValue(getLookupValue(leadCustomer.getInvestmentPurpose()));
		if (leadCustomer.getTaxRate() != null)
			incCGIView$lblTaxRate.setValue(leadCustomer.getTaxRate().toEngineeringString());
		incCGIView$lblSkdNumber.setValue(leadCustomer.getCodNo());
		if (leadCustomer.getCodExpiredDate() != null)
			incCGIView$lblExpiredDateSkd.setValue(sdf.format(leadCustomer.getCodExpiredDate()));
		incCGIView$lblCompanyLocation.setValue(leadCustomer.getCompanyLocation());
		if (leadCustomer.getEstablishmentDate() != null)
			incCGIView$lblEstablishmentDate.setValue(sdf.format(leadCustomer.getEstablishmentDate()));
		incCGIView$lblArticleOfAssociation.setValue(leadCustomer.getAssociationArticle());
		incCGIView$lblBussinessRegCertNo.setValue(leadCustomer.getBrcNo());
		incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(leadCustomer.getAssetY1()));
		incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(leadCustomer.getAssetY2()));
		incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(leadCustomer.getAssetY3()));
		incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(leadCustomer.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(leadCustomer.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(leadCustomer.getProfitY3()));
		
		
		// A missing branch leaves both branch labels untouched rather than blank.
		Branch branch = branchEngine.loadBranchDetail(leadCustomer.getBranchId());
		if(branch!=null){
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
		}
		
		// Selling-agent code and name are shown as stored on the lead customer, with no lookup.
		incCGIView$lblSellingAgentCode.setValue(leadCustomer.getSellingAgentCode());
		incCGIView$lblSellingAgentName.setValue(leadCustomer.getSellingAgentName());
		
		// The sales record supplies the RO code and name; when it is null those labels stay
		// unchanged.
		Sales sales  = referenceLookupEngine.getSalesById(leadCustomer.getSalesId());
		if(sales!=null){
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());
		}
		
		
	}



	/**
	 * Resolves a score id to its name and returns "" when the score is missing or any exception is
	 * thrown, logging the exception.
	 */
	private String getScoreDescription(UUID scoreId)
	{
		final LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
		String scoreDesc = "";
		Score score = null;
		try
		{
			score = customerEngine.getScoreById(scoreId);
			if (score != null)
				scoreDesc = score.getScoreName();
		}
		catch (Exception e)
		{
			log.error(e);
		}

		return scoreDesc;
	}

	
	
	
	/**
	 * Wraps the lead customer's CustomerId list in a new model so the grid draws one row per
	 * identity entry.
	 */
	@SuppressWarnings("unchecked")
	private void initIdentification(LeadCustomer leadCustomer)
	{

		List<CustomerId> customerIds = leadCustomer.getCustomerIds();
		
		this.identificationModelList = new ListModelList(customerIds);
		this.incCIView$grdIdentificationInformation.setModel(this.identificationModelList);
		this.incCIView$grdIdentificationInformation.setRowRenderer(this.createIdentificationGridRowRenderer());
	}
	
	/**
	 * Each row gets four cells in this order: id number, owner name, id type text and issued date
	 * (or blank), which must match the grid's columns.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= -6209506528754677913L;

			@Override
			public void render(Row row, Object data) throws Exception
			{
				this.renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId)
			{
				// A new formatter is made for each row, so no formatter instance is shared between
				// render calls.
				final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				if (customerId.getIssuedDate() != null)
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				else
					new Label("").setParent(row);
			}

		};
	}

	/**
	 * Walks every address and copies legal and mailing entries into their label sets; other types
	 * are skipped, and with two entries of one type the later one wins. Country, province and city
	 * codes become names, or null when not found.
	 */
	private void initAddress(LeadCustomer leadCustomer)
	{
		List<CustomerAddress> addressList = leadCustomer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();
		while (iterator.hasNext())
		{
			CustomerAddress customerAddress = iterator.next();

			// The type is unboxed with shortValue and compared to the enum code.
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()){
				
				this.incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				this.incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				this.incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				this.incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
				this.incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				this.incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				this.incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				this.incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
				this.incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
				this.incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
				this.incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
				
			}

			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()){
				
				this.incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
				this.incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
				this.incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
				this.incCAView$lblMadrLine4.setValue(customerAddress.getLine4());
				this.incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				this.incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				this.incCAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				this.incCAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
				
			}
		}

	}
	
	
	/**
	 * Splits contacts by type into a plain contact list and an authorized-person list; entries
	 * with a null type or any other code appear in neither grid.
	 */
	@SuppressWarnings("unchecked")
	private void initContact(LeadCustomer leadCustomer)
	{

		List<CustomerContact> customerContacts = leadCustomer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();

		for (CustomerContact customerContact : customerContacts)
		{
			if (customerContact.getContactType() != null && customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_CONTACT.getCode())
			{
				contactList.add(customerContact);
				// Debug trace of each plain contact, its first name and contact id.
				log.debug("customerContact - firstname : " + customerContact.getFirstName() + ", " + customerContact.getContactId());
			}

			if (customerContact.getContactType() != null && customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode())
			{
				authorizedList.add(customerContact);
			}
		}

		// New models replace the empty field defaults, so each call resets both grids.
		this.contactModelList = new ListModelList(contactList);
		this.incCAPView$grdContacts.setModel(this.contactModelList);
		this.incCAPView$grdContacts.setRowRenderer(this.createContactGridRowRenderer());

		this.authorizedModelList = new ListModelList(authorizedList);
		this.incCAPView$grdAuthPerson.setModel(this.authorizedModelList);
		this.incCAPView$grdAuthPerson.setRowRenderer(this.createAuthGridRowRenderer());
	}
	
	
	/**
	 * Authorized-person rows show the first name as a link, then position and mobile phone.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= -4953060206901511151L;

			@Override
			public void render(Row row, Object data) throws Exception
			{
				this.renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row, final CustomerContact customerContact)
			{	
				// The parameter is final so the click listener below can capture it and open that
				// same contact.
				final A view = new A(customerContact.getFirstName());
				view.setParent(row);

				// Each click opens the authorized-person view owned by this page's window, passing
				// the row's contact in the arg map under "customer" and as a direct argument.
				view.addEventListener("onClick", new SerializableEventListener()
				{
					private static final long	serialVersionUID	= -1264140262141678966L;

					@Override
					public void onEvent(Event event) throws Exception
					{
						final String eventName = event.getName();
						if (eventName.equals("onClick"))
						{
							Map<String, Object> arg = new HashMap<String, Object>();
							arg.put("customer", customerContact);
							Search.viewAuthPerson(winLeadCorporateOutgoingDetail, arg, customerContact);
						}
					}
				});

				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}

		};
	}

	
	/**
	 * Plain contact rows show first name, position and mobile phone as labels, with no click
	 * action.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= -7791276667772446517L;

			@Override
			public void render(Row row, Object data) throws Exception
			{
				this.renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row, CustomerContact customerContact)
			{
				new Label(customerContact.getFirstName()).setParent(row);
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}

		};
	}
	
	/**
	 * Same model-and-renderer setup as initIdentification, for CustomerDocument entries.
	 */
	@SuppressWarnings("unchecked")
	private void initDocumentCompleteness(LeadCustomer leadCustomer)
	{
		List<CustomerDocument> customerDocuments = leadCustomer.getCustomerDocuments();
		this.documentModelList = new ListModelList(customerDocuments);
		this.incCDView$grdDocumentsInformation.setModel(this.documentModelList);
		this.incCDView$grdDocumentsInformation.setRowRenderer(this.createDocumentGridRowRenderer());
	}
	
	/**
	 * Each row gets document number, name, type text and issued date or a blank cell, in that
	 * column order.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= 1908419278063168100L;

			@Override
			public void render(Row row, Object data) throws Exception
			{
				this.renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, CustomerDocument customerDocument)
			{
				final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				if (customerDocument.getIssuedDate() != null)
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				else
					new Label("").setParent(row);
			}

		};
	}
	
	

	/**
	 * Returns an empty string when the detail is not found or the engine throws DraritorException, so
	 * a bad lookup id shows a blank label instead of aborting the page.
	 */
	public String getLookupValue(UUID lookupDetailId)
	{
		// The bean is fetched on every call, and renderers call this once per row, so a grid of n
		// rows makes n lookups.
		final LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");

		String lookupValue = "";
		LookupDetail lookupDetail = null;

		try
		{
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null)
				lookupValue = lookupDetail.getLookupValue();
		}
		catch (DraritorException e)
		{
			log.error("getLookupValue : ", e);
		}

		return lookupValue;
	}
	
	/**
	 * Resolves a country code to its short name. A DraritorException opens the notify page with a
	 * system-error title and the message for the exception's code, then the method returns null.
	 * Unlike the province and city helpers, a null code is still passed to the engine.
	 */
	private String getCountryByCode(String countryCode)
	{
		final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		log.debug("getCountryByCode : " + countryCode);
		Country country = null;
		try
		{
			country = referenceLookupEngine.getCountryByCode(countryCode);
		}
		catch (DraritorException e)
		{
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winLeadCorporateOutgoingDetail);
		}

		if (country != null)
			return country.getShortName();
		else
			return null;
	}
	
	/**
	 * Resolves a province code to its state name; a null code returns null without touching the
	 * engine, and engine errors open the notify page and return null.
	 */
	private String getProvinceByCode(String provinceCode)
	{
		final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		log.debug("getProvinceByCode : " + provinceCode);
		if (provinceCode == null)
			return null;

		State state = null;
		try
		{
			state = referenceLookupEngine.getStateByCode(provinceCode);
		}
		catch (DraritorException e)
		{
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winLeadCorporateOutgoingDetail);
		}
		if (state != null)
			return state.getStateName();
		else
			return null;
	}

	/**
	 * Resolves a city code to its name, with the same null and error handling as
	 * getProvinceByCode.
	 */
	private String getCityByCode(String cityCode)
	{
		final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		log.debug("getCityByCode : " + cityCode);
		if (cityCode == null)
			return null;

		City city = null;
		try
		{
			city = referenceLookupEngine.getCityByCode(cityCode);
		}
		catch (DraritorException e)
		{
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winLeadCorporateOutgoingDetail);
		}

		if (city != null)
			return city.getCityName();
		else
			return null;
	}
	
	// EVENT LISTENER
		public void onClick$btnBack(Event e)
		{
			// Goes back to the summary window held by parent, so parent must have been set in
			// doAfterCompose.
			this.backTo(parent.getWinSummary(), winLeadCorporateOutgoingDetail);
		}
		
		/**
		 * Handles the Yes answer of the confirm dialog by closing the desktop's active window
		 * instead of returning to the summary.
		 */
		@Override
		protected void confirmDialogDoYes(Map<String, Object> args)
		{
			final DefaultDesktop desktop = (DefaultDesktop) SessionManager.getAppDesktop();
			desktop.closeActiveWindow();
		}
		
		public void onClick$btnCloseOutgoingCreate(Event e)
		{
			// Only opens the cancel confirmation; nothing is closed unless the user answers Yes.
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), null);
		}
		
}
