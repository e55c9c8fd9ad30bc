/*
 * Shows a read-only detail view of one corporate customer inside a parent main window. On compose
 * it takes the Customer passed in the creation arguments under "customer" and fills the
 * general-info labels, the identification grid, the legal and mailing address labels, the document
 * grid and two contact grids, then sets row visibility by application type. Lookup ids and
 * reference codes are turned into display text through engine beans fetched from the application
 * context on each call. The back button returns to the parent's summary window, and the close
 * button asks for confirmation.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Beyond the wired components, the only state is the grid models and the application type code,
 * and every display value is set once during doAfterCompose.
 */
public class FoundationCustomerCorporateOutgoingCreateDetailComposer extends CommonComposer{
	private static final long 	serialVersionUID = -3074352836675068518L;	
	private static final Logger log 			= LogManager.getLogger(FoundationCustomerCorporateOutgoingCreateDetailComposer.class);
	/**
	 * Root window of this view. It is handed to the parent main window as its detail window and
	 * serves as the owner for the notify and authorized-person popups.
	 */
	private Window 		winCorporateOutgoingCreateDetail;
	/**
	 * Set in doAfterCompose by casting the component parent, and used on back to reach the summary
	 * window.
	 */
	private AbstractMainWindowApproval parent;

	/***
	 * INC CGIView files
	 */
	private Label incCGIView$lblCif;				//schema: id
	/**
	 * A field named prefix$name is wired by ZK to the component with that id inside the id space
	 * of the include named by the prefix, here the general-info include. A label whose source
	 * value is null and guarded is left as the page defines it.
	 */
	private Label incCGIView$lblCifBank;			//schema: cifBank
	private Label incCGIView$lblSid;				//schema: sid
	private Label incCGIView$lblCompanyName;		//schema: companyName
	private Label incCGIView$lblDomicile;			//schema: domicile
	private Label incCGIView$lblCustomerSegment;	//schema: segment
	private Label incCGIView$lblBranchCode;			//schema: branch
	private Label incCGIView$lblBranchName;			//schema: branch
	private Label incCGIView$lblSellingAgentCode;	//schema: sellingAgentCode
	private Label incCGIView$lblSellingAgentName;	//schema: sellingAgentName
	/**
	 * Filled from the Sales record found by the customer's salesId, not from the customer fields
	 * themselves.
	 */
	private Label incCGIView$lblRoCode;     		//SA mode
	private Label incCGIView$lblRoName;     		//SA mode
	private Label incCGIView$lblNpwp;				//schema: taxIdNo
	private Label incCGIView$lblRegDateNpwp;		//schema: registrationDate
	private Label incCGIView$lblRiskProfile;		//schema: riskProfileId (Score.scoreId => Score.scoreName)
	private Label incCGIView$lblHoldMail;			//SA Mode
	private Label incCGIView$lblCompanyCategory;	//schema: companyCategory
	private Label incCGIView$lblIndustryType;		//schema: industryType
	private Label incCGIView$lblCompanyType;		//schema: companyType
	private Label incCGIView$lblFundSource;			//schema: fundSource
	private Label incCGIView$lblIncome;				//schema: income;
	private Label incCGIView$lblInvestPurpose;		//schema: investmentPurpose
	private Label incCGIView$lblTaxRate;			//schema: taxRate
	private Label incCGIView$lblSkdNumber;			//schema: codNo
	private Label incCGIView$lblExpiredDateSkd;		//schema: codExpiredDate
	private Label incCGIView$lblCompanyLocation;	//schema: companyLocation;
	private Label incCGIView$lblEstablishmentDate;	//schema: establishmentDate
	private Label incCGIView$lblArticleOfAssociation;//schema: associationArticle;
	private Label incCGIView$lblBussinessRegCertNo;	//schema: brcNo
	private Label incCGIView$lblFIAssetFirstYear;	//schema: assetY1
	private Label incCGIView$lblFIAssetSecondYear;	//schema: assetY2
	private Label incCGIView$lblFIAssetThirdYear;	//schema: assetY3
	private Label incCGIView$lblFIOperatingProfitFirstYear;	 	//schema: profitY1
	private Label incCGIView$lblFIOperatingProfitSecondYear;  	//schema: profitY2
	private Label incCGIView$lblFIOperatingProfitThirdYear; 	//schema: profitY3
	private Label incCGIView$lblCoolingOffRight;	//schema: coolingPeriodFlag
	private Label incCGIView$lblCountryOfNationality;//schema: countryCode
	private Label incCGIView$lblStatementType;		//schema: statementType
	
	/***
	 * INC CAView files
	 */
	private Label incCAView$lblLadrLine1;			//schema: line1
	/**
	 * Labels with the Ladr or L prefix show the legal address and those with Madr show the mailing
	 * address. initAddress fills both sets from the customer's address list.
	 */
	private Label incCAView$lblLadrLine2;			//schema: line2
	private Label incCAView$lblLadrLine3;			//schema: line3
	private Label incCAView$lblLadrLine4;			//schema: line4
	private Label incCAView$lblLadrCountry;			//schema: country
	private Label incCAView$lblLadrProvince;			//schema: province
	private Label incCAView$lblLadrCity;			//schema: city
	private Label incCAView$lblLadrPostalCode;		//schema: postalCode
	private Label incCAView$lblLBusinessPhone;		//schema: phoneNo
	private Label incCAView$lblLEmailAddress;		//schema: emailAddress
	private Label incCAView$lblLFaxNumber;			//schema: faxNo
	/**
	 * The mailing set has no phone, email or fax labels, so those values of a mailing address are
	 * not shown.
	 */
	private Label incCAView$lblMadrLine1;			//schema: line1
	private Label incCAView$lblMadrLine2;			//schema: line2
	private Label incCAView$lblMadrLine3;			//schema: line3
	private Label incCAView$lblMadrLine4;			//schema: line4
	private Label incCAView$lblMadrCountry;			//schema: country
	private Label incCAView$lblMadrProvince;			//schema: province
	private Label incCAView$lblMadrCity;			//schema: city
	private Label incCAView$lblMadrPostalCode;		//schema: postalCode
	
	/***
	 * INC CIView files
	 */
	private ListModelList identificationModelList = new ListModelList();
	/**
	 * The model lists start empty and are replaced by new ListModelList instances in the init
	 * methods, so each field holds the model last bound to its grid.
	 */
	private Grid incCIView$grdIdentificationInformation;
	
	/***
	 * INC CDView files
	 */
	private ListModelList documentModelList = new ListModelList();
	private Grid incCDView$grdDocumentsInformation;
	
	/***
	 * INC CAPView files
	 */
	private ListModelList authorizedModelList = new ListModelList();
	/**
	 * Contacts are split into two models by contact type. authorizedModelList feeds the
	 * authorized-person grid and contactModelList feeds the contacts grid.
	 */
	private ListModelList contactModelList = new ListModelList();
	private Grid incCAPView$grdAuthPerson;
	private Grid incCAPView$grdContacts;
	
	/**
	 * Application type code read from the system parameter in applyConditionalAttribute. It stays
	 * at the short default 0 if that read fails.
	 */
	private short appType;
	/**
	 * Rows toggled by applyConditionalAttribute. In both known modes the selling-agent rows get
	 * the opposite visibility of the branch, RO and hold-mail rows.
	 */
	private Row incCGIView$rowSellingAgentCode;
	private Row incCGIView$rowSellingAgentName;
	private Row incCGIView$rowBranchCode;
	private Row incCGIView$rowBranchName;
	private Row incCGIView$rowROCode;
	private Row incCGIView$rowROName;
	private Row incCGIView$rowHoldMail;
	
	/**
	 * super.doAfterCompose must run first, because the labels, grids and rows used below are wired
	 * by then. If no "customer" argument is present, nothing is filled and row visibility is left
	 * as the page defines it.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be a MainWinFoundationCustomerOutgoing, or the cast throws
		// ClassCastException and the compose stops here.
		this.parent=(MainWinFoundationCustomerOutgoing) winCorporateOutgoingCreateDetail.getParent();
		parent.setWinDetail(winCorporateOutgoingCreateDetail);
		
		// initGeneralInfo can throw DraritorException from the branch or sales lookup. That ends
		// doAfterCompose, so the grids, the address labels and the row visibility after it are not
		// set.
		Customer customer = (Customer) this.arg.get("customer");
		if(customer != null) {
			initGeneralInfo(customer);
			initIdentification(customer);
			initAddress(customer);
			initDocumentCompleteness(customer);
			initContact(customer);
			// Runs after all values are set and only changes which rows are visible.
			applyConditionalAttribute();
		}
	}
	
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// The mode comes from the APPLICATION_TYPE system parameter. If the value is not a
			// number, or the lookup throws DraritorException, the error is only logged and row
			// visibility is left as the ZUL defines it.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			// Example: when the parameter holds the selling-agent code, the selling-agent rows are
			// hidden and the branch, RO and hold-mail rows are shown. The custodian code gives the
			// reverse, and a code matching neither leaves every row unchanged.
			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);
				incCGIView$rowHoldMail.setVisible(true);
			} else if(appType == ApplicationType.CUSTODIAN.getCode()) {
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
	 * Copies each general-info field of the customer to its label. Lookup UUIDs go through
	 * getLookupValue, which yields an empty string when nothing is found. Nullable values are
	 * guarded so their labels keep the page value when null: CIF, dates, risk profile, tax rate,
	 * cooling-off flag, country and statement type. Branch and sales lookup errors are not caught
	 * here and reach the caller.
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException {
		BranchEngine branchEngine =  (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// One formatter built from the shared date pattern serves the registration, SKD expiry and
		// establishment dates.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		if (customer.getCif() != null) {
			incCGIView$lblCif.setValue(customer.getCif().toString());								//schema: id
		}
		incCGIView$lblCifBank.setValue(customer.getCifBank());										//schema: cifBank
		incCGIView$lblSid.setValue(customer.getSid());												//schema: sid
		incCGIView$lblCompanyName.setValue(customer.getCompanyName());								//schema: companyName
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());	//schema: domicile
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));				//schema: segment
		
		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());											//schema: taxIdNo
		if (customer.getRegistrationDate() != null) {
			incCGIView$lblRegDateNpwp.setValue(sdf.format(customer.getRegistrationDate()));			//schema: registrationDate
		}
		if (customer.getRiskProfileId() != null) {
			incCGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileId()));	//schema: riskProfileId (Score.scoreId => Score.scoreName)
		}
		incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());	//SA Mode
		incCGIView$lblCompanyCategory.setValue(getLookupValue(customer.getCompanyCategory()));		//schema: companyCategory
		incCGIView$lblIndustryType.setValue(getLookupValue(customer.getIndustryType()));			//schema: industryType
		incCGIView$lblCompanyType.setValue(getLookupValue(customer.getCompanyType()));				//schema: companyType
		incCGIView$lblFundSource.setValue(getLookupValue(customer.getFundSource()));				//schema: fundSource
		incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));						//schema: income;
		
		incCGIView$lblInvestPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));		//schema: investmentPurpose

		if (customer.getTaxRate() != null) {
			// toEngineeringString keeps any exponent a multiple of three. For example, a rate held
			// as 2E+4 shows as 20E+3, while a plain value such as 0.15 shows as 0.15.
			incCGIView$lblTaxRate.setValue(customer.getTaxRate().toEngineeringString());			//schema: taxRate
		}
		incCGIView$lblSkdNumber.setValue(customer.getCodNo());										//schema: codNo
		if (customer.getCodExpiredDate() != null) {
			incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer.getCodExpiredDate()));		//schema: codExpiredDate
		}
		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());						//schema: companyLocation;
		if (customer.getEstablishmentDate() != null) {
			incCGIView$lblEstablishmentDate.setValue(sdf.format(customer.getEstablishmentDate()));	//schema: establishmentDate
		}
		incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());				//schema: associationArticle;
		incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());								//schema: brcNo
		incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer.getAssetY1()));				//schema: assetY1
		incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer.getAssetY2()));			//schema: assetY2
		incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer.getAssetY3()));				//schema: assetY3
		incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer.getProfitY1()));	//schema: profitY1
		incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer.getProfitY2())); //schema: profitY2
		incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer.getProfitY3()));	//schema: profitY3
		if (customer.getCoolingPeriodFlag() != null) {
			incCGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag()).getValue());	//schema: coolingPeriodFlag
		}
		// The branch and the sales record are each loaded by id. When none is found, the branch or
		// RO labels keep their page values.
		Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());
		if(branch != null) {
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());								//schema: branchId
			incCGIView$lblBranchName.setValue(branch.getBranchName());								//schema: branchId
		}
		incCGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());					//sellingAgentCode
		incCGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());					//sellingAgentName
		
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if(sales != null){
			incCGIView$lblRoCode.setValue(sales.getSalesCode());			
			incCGIView$lblRoName.setValue(sales.getSalesName());			
			
		}
		
		// getCountryByCode yields the country short name, or null when the country is not found or
		// the lookup fails.
		if(customer.getCountryCode() != null) {	
			incCGIView$lblCountryOfNationality.setValue(this.getCountryByCode(customer.getCountryCode()));				//schema: countryCode
		}
		
		if(customer.getStatementType() != null) {
			incCGIView$lblStatementType.setValue(getLookupValueStatementType(customer.getStatementType()));
		}
	}
	
	/**
	 * Maps a statement type code to label text: 1 gives the hardcopy label, 2 gives the
	 * e-statement label, and any other code gives an empty string. The comparisons unbox the
	 * Short, so the caller's null check is what keeps a null code out.
	 */
	private String getLookupValueStatementType(Short statementType) {
        String value = "";
        if(statementType == 1){
            value = CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy");
        } else if (statementType == 2){
            value = CommonFns.getLabel("lbl.sinvest.statementtype.estatement");
        }
        return value;
    }
	
	/**
	 * Resolves a risk profile id to its score name. Any exception, not only DraritorException, is
	 * caught and logged, and the result is then the empty string, the same as when no score
	 * exists.
	 */
	private String getScoreDescription(UUID scoreId) {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		String scoreDesc = "";
		Score score = null;

		try {
			score = customerEngine.getScoreById(scoreId);
			if(score != null){
				scoreDesc = score.getScoreName();
			}
		} catch (Exception e) {
			log.error(e);		
		}
		
		return scoreDesc;
	}

	
	/**
	 * Binds the customer's identification records to the grid in their list order. The renderer
	 * below builds the cells of each row.
	 */
	private void initIdentification(Customer customer) {
		List<CustomerId> customerIds = customer.getCustomerIds();	
		identificationModelList = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation.setModel(identificationModelList);
		incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	};
	
	/**
	 * Cells are appended in the order ID number, owner name, ID type text, issued date. When there
	 * is no issued date an empty label is still added, so each row keeps four cells and no column
	 * shifts.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6209506528754677913L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow( row, (CustomerId) data );
			}

			private void renderDataRow(Row row, CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				
				if (customerId.getIssuedDate() != null) {
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	};
	
	/**
	 * Copies the legal address into the L labels and the mailing address into the M labels, and
	 * ignores addresses of any other type. The two checks are separate ifs, so each address is
	 * tested against both types. If two addresses share a type, the later one in the list
	 * overwrites the earlier one's values.
	 */
	private void initAddress(Customer customer) {
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		
		Iterator<CustomerAddress> it = addressList.iterator();
		CustomerAddress customerAddress;
		
		
		while(it.hasNext() ) {
			customerAddress = it.next();
			if(AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
				// Country, province and city are held as codes and turned into names. Province and
				// city give null for a null code without calling the engine.
				incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
				incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
				incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
				incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());				
			}
			
			if(AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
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
	 * Customer contacts go to the contacts grid and authorized contacts go to the
	 * authorized-person grid. A contact with a null or any other type appears in neither grid.
	 * Within each grid, the order follows the customer's contact list.
	 */
	private void initContact(Customer customer) {
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
		
		for(CustomerContact customerContact:customerContacts) {
			if(customerContact.getContactType() != null && customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_CONTACT.getCode() ) {
				contactList.add(customerContact);
				log.debug("customerContact - firstname : " + customerContact.getFirstName() + ", " + customerContact.getContactId());			
			}
			
			if(customerContact.getContactType() != null && customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() ) {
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
	 * Renders an authorized person as a link on the first name, followed by labels for position
	 * and mobile number. Clicking the link opens the authorized-person view over this window,
	 * passing the contact both in the args map under "customer" and as its own argument. The
	 * parameter is final because the anonymous listener captures it.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4953060206901511151L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow( row, (CustomerContact)data);
			}
		
			private void renderDataRow(Row row, final CustomerContact customerContact) {
				A view = new A(customerContact.getFirstName());
				view.setParent(row);
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {	
					private static final long serialVersionUID = -1264140262141678966L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// The listener is registered only for onClick, so this check holds for
						// every event it receives.
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("customer", customerContact);
							Search.viewAuthPerson(winCorporateOutgoingCreateDetail, args, customerContact);
						}
					}
				});
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);	
			}	
		};
	}
	
	/**
	 * Shows the same three columns as the authorized-person grid, as plain labels with no link.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7791276667772446517L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow( row, (CustomerContact) data );
			}
		
			private void renderDataRow(Row row, CustomerContact customerContact) {
				new Label(customerContact.getFirstName()).setParent(row);
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}	
		};
	}
	
	/**
	 * Binds the document records to the grid in the order the customer holds them.
	 */
	private void initDocumentCompleteness(Customer customer) {
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList);
		incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}
	
	/**
	 * Cells are document number, name, document type text and issued date. An empty label is added
	 * when the date is missing, so each row keeps four cells.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1908419278063168100L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow( row, (CustomerDocument) data );
			}
		
			private void renderDataRow(Row row, CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				if (customerDocument.getIssuedDate() != null) {
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}	
		};
	}
	
	/**
	 * Returns an empty string when the detail is not found or the lookup throws DraritorException.
	 * The error is only logged, so a failed lookup looks the same as a blank value.
	 */
	public String getLookupValue(UUID lookupDetailId){
		// The engine bean is fetched on every call. The method runs once per lookup field in
		// initGeneralInfo and once per rendered identification or document row.
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		LookupDetail lookupDetail = null;
		try {
			lookupDetail= lookupEngine.loadLookupdetail(lookupDetailId);
			if(lookupDetail != null){
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error("getLookupValue : ", e);
		}
		return lookupValue;
	}
	
	/**
	 * Unlike the province and city lookups, this one passes a null code straight to the engine. On
	 * DraritorException it opens the notify window with the error message and returns null.
	 */
	private String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		log.debug("getCountryByCode : " + countryCode);
		Country country = null;
		try {
			country =  referenceLookupEngine.getCountryByCode(countryCode);

		} catch (DraritorException e) {
			// The notify window gets a system-error title and the message text for the exception's
			// code, and opens over this window. The method still continues and returns null.
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError, winCorporateOutgoingCreateDetail);
		}
		if(country != null) {
			return country.getShortName();
		} else {
			return null;
		}
	}
	
	/**
	 * A null code returns null at once, without calling the engine. On DraritorException the notify
	 * window is shown and null is returned.
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		log.debug("getProvinceByCode : " + provinceCode);
		// Unlike the country lookup, a null code never reaches the engine here.
		if (provinceCode == null) {
			return null;
		}
		
		State state = null;
		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);

		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError, winCorporateOutgoingCreateDetail);
		}
		if(state != null) {
			return state.getStateName();
		} else {
			return null;
		}
	}
	
	/**
	 * Resolves a city code to its city name. A null code returns null without a lookup. A failed
	 * lookup opens the notify window as the other code lookups do, and the method then returns
	 * null. Each failing address lookup calls navigateTo on its own, so a legal and a mailing
	 * address with bad codes trigger several notify calls.
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		log.debug("getCityByCode : " + cityCode);
		if (cityCode == null) {
			return null;
		}
		City city = null;
		
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);

		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError, winCorporateOutgoingCreateDetail);
		}
		if(city != null) {
			return city.getCityName();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns from this window to the summary window held by the parent main window captured in
	 * doAfterCompose.
	 */
	public void onClick$btnBack(Event e) {
		this.backTo(parent.getWinSummary(), winCorporateOutgoingCreateDetail);
	}
	
	/**
	 * Closes the active window of the application desktop. The cast goes through Object, so it
	 * compiles whatever type getAppDesktop declares. At run time the desktop must be a
	 * DefaultDesktop, or a ClassCastException follows.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		DefaultDesktop desktop = (DefaultDesktop) (Object) SessionManager.getAppDesktop();
		desktop.closeActiveWindow();	
	}

	/**
	 * Shows the cancel confirmation message with no extra arguments. This handler itself does not
	 * close anything.
	 */
	public void onClick$btnCloseOutgoingCreate(Event e) {
		this.showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"),null);
	}
}
