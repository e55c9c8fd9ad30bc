/*
 * Shows a read-only confirmation view of a personal lead customer before it is submitted, and then
 * submits it. doAfterCompose takes the LeadCustomer passed in arg and fills label groups for
 * general info, addresses, contact and employment. It also fills three grids (beneficiaries,
 * identifications, documents), then shows or hides agent/branch rows based on the application-type
 * system parameter. Confirm hands the same customer to LeadCustomerEngine and either navigates to
 * a notification page or shows an inline error, while Back returns to the parent's create window.
 * Both buttons use the parent that doAfterCompose stores, so composition must happen first.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.EmploymentStatus;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Keeps one wired component per displayed value; the part of each field name before $ names the
 * included view and the part after names the component inside it. That is how the ZK composer form
 * of outer$inner identifiers reaches into the included pages.
 */
public class FoundationLeadCustomerPersonalCreateConfirmComposer extends
        CommonComposer {
    private static final long serialVersionUID = -1277904937896047618L;

    private static final Logger logger = LogManager.getLogger(FoundationLeadCustomerPersonalCreateConfirmComposer.class);

    /**
     * Root window of this confirmation page; its parent must be a
     * MainWinFoundationLeadCustomerPersonalCreate because doAfterCompose casts it, and every
     * navigation in this class leaves from this window.
     */
    private Window winCommonLeadCustomerPersonalTabConfirm;

    /**
     * Set only in doAfterCompose; both button handlers dereference it, so they rely on composition
     * having completed first.
     */
    private AbstractMainWindowCreate parent;
    /**
     * General-info labels; fields whose customer value is null are simply not set, so those labels
     * keep whatever text the page gave them.
     */
    private Label incPGIView$lblSalutation;
    private Label incPGIView$lblFirstName;
    private Label incPGIView$lblMiddleName;
    private Label incPGIView$lblLastName;
    private Label incPGIView$lblGender;
    private Label incPGIView$lblPlaceOfBirth;
    private Label incPGIView$lblDateOfBirth;
    private Label incPGIView$lblMaritalStatus;
    private Label incPGIView$lblSpouseName;
    private Label incPGIView$lblSpouseDateBirth;
    private Label incPGIView$lblEducationalBackground;
    private Label incPGIView$lblReligion;
    private Label incPGIView$lblDescription;
    private Label incPGIView$lblMotherName;
    private Label incPGIView$lblCitizenship;
    private Label incPGIView$lblCustomerSegment;
    private Label incPGIView$lblBranchCode;
    private Label incPGIView$lblBranchName;
    private Label incPGIView$lblSellingAgentCode;
    private Label incPGIView$lblSellingAgentName;
    private Label incPGIView$lblRoCode;
    private Label incPGIView$lblRoName;
    private Label incPGIView$lblHoldMail;
    private Label incPGIView$lblNpwp;
    private Label incPGIView$lblInvPurpose;
    private Label incPGIView$lblSourceOfIncome;
    private Label incPGIView$lblTotalIncomeAnnum;
    private Label incPGIView$lblInterest;
    private Label incPGIView$lblBECNumber;

    /**
     * Address labels in three groups filled by initAddress: Ladr from the legal address, Hadr from
     * the home address and Madr from the mailing address.
     */
    private Label incPAView$lblLadrLine1;
    private Label incPAView$lblLadrLine2;
    private Label incPAView$lblLadrLine3;
    private Label incPAView$lblLadrLine4;
    private Label incPAView$lblLadrCountry;
    private Label incPAView$lblLadrProvince;
    private Label incPAView$lblLadrCity;
    private Label incPAView$lblLadrPostalCode;
    private Label incPAView$lblHadrLine1;
    private Label incPAView$lblHadrLine2;
    private Label incPAView$lblHadrLine3;
    private Label incPAView$lblHadrLine4;
    private Label incPAView$lblHadrCountry;
    private Label incPAView$lblHadrProvince;
    private Label incPAView$lblHadrCity;
    private Label incPAView$lblHadrPostalCode;
    private Label incPAView$lblMadrLine1;
    private Label incPAView$lblMadrLine2;
    private Label incPAView$lblMadrLine3;
    private Label incPAView$lblMadrLine4;
    private Label incPAView$lblMadrCountry;
    private Label incPAView$lblMadrProvince;
    private Label incPAView$lblMadrCity;
    private Label incPAView$lblMadrPostalCode;

    /**
     * Contact labels come from the customer's contact entries, while the industry, organisation,
     * job, profession and employment labels come from the customer itself.
     */
    private Label incPCView$lblResidentContactNo;
    private Label incPCView$lblPreferContact;
    private Label incPCView$lblMobileContactNo;
    private Label incPCView$lblContactTime;
    private Label incPCView$lblOfficeContactNo;
    private Label incPCView$lblContactLanguage;
    private Label incPCView$lblFaxNo;
    private Label incPCView$lblPreferMedia;
    private Label incPCView$lblEmail;
    private Label incPCView$lblPreferEvent;
    private Label incPCView$lblIndustry;
    private Label incPCView$lblOrgName;
    private Label incPCView$lblJobTitle;
    private Label incPCView$lblProfession;
    private Label incPCView$lblEmployStatus;
    private Label incPCView$lblEmploymentDate;

    /**
     * Inline error label, made visible and scrolled into view only when Confirm fails, either by
     * an error ReturnCode or by a DraritorException.
     */
    private Label errCommonError;

    private Grid incPBView$grdCustomerBeneficiary;
    /**
     * Starts as an empty model and is replaced only when the customer's beneficiary list is
     * non-null; the same pattern holds for the identification and document models below.
     */
    private ListModelList beneficiaryModelList = new ListModelList();
    private Grid incPIView$grdIdentificationInformation;
    private ListModelList identificationModelList = new ListModelList();

    private Grid incPDView$grdDocumentsInformation;
    private ListModelList documentModelList = new ListModelList();
    
    /**
     * Parsed from the APPLICATION_TYPE system parameter; it stays at the default 0 if parsing
     * fails, and in that case no row visibility is changed.
     */
    private short appType;
    /**
     * Rows whose visibility applyConditionalAttribute switches as two complementary sets,
     * selling-agent rows against branch, RO and hold-mail rows.
     */
    private Row incPGIView$rowSellingAgentCode;
    private Row incPGIView$rowSellingAgentName;
    private Row incPGIView$rowBranchCode;
    private Row incPGIView$rowBranchName;
    private Row incPGIView$rowROCode;
    private Row incPGIView$rowROName;
    private Row incPGIView$rowHoldMail;


    /**
     * super.doAfterCompose must run first so the wired fields and arg are populated. The parent
     * window then learns about this window, and the init steps run only when arg holds a customer.
     * With no customer every label stays empty and applyConditionalAttribute is skipped, so the
     * rows keep their page-defined visibility.
     */
    @SuppressWarnings("unchecked")
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // Throws ClassCastException if this window is hosted by any other window type.
        parent = (MainWinFoundationLeadCustomerPersonalCreate) winCommonLeadCustomerPersonalTabConfirm.getParent();
        // Registers this window with the parent so the parent can reach the confirm step it owns.
        parent.setWinConfirm(winCommonLeadCustomerPersonalTabConfirm);
        
        final LeadCustomer customer = (LeadCustomer) arg.get("customer");
        if (customer != null) {
            initGeneralInfo(customer);
            initAddress(customer);
            initContact(customer);
            initBeneficiary(customer);
            initIdentification(customer);
            initDocumentCompleteness(customer);
            applyConditionalAttribute();
        }
    }
    
    /**
     * Picks one of two layouts from the system parameter. For SELLINGAGENT the selling-agent code
     * and name rows are hidden and the branch, RO and hold-mail rows shown; for CUSTODIAN it is
     * exactly the reverse. Any other code leaves all seven rows as the page defined them. Both
     * failure kinds are only logged, so the page still opens.
     */
    private void applyConditionalAttribute() {
    	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");
    	try {
			// Short.valueOf throws NumberFormatException for non-numeric text and for values
			// outside the short range, for example "40000"; that exception is caught below.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				incPGIView$rowSellingAgentCode.setVisible(false);
				incPGIView$rowSellingAgentName.setVisible(false);
				incPGIView$rowBranchCode.setVisible(true);
				incPGIView$rowBranchName.setVisible(true);
				incPGIView$rowROCode.setVisible(true);
				incPGIView$rowROName.setVisible(true);
				incPGIView$rowHoldMail.setVisible(true);
			}else if(appType == ApplicationType.CUSTODIAN.getCode()){
				incPGIView$rowSellingAgentCode.setVisible(true);
				incPGIView$rowSellingAgentName.setVisible(true);
				incPGIView$rowBranchCode.setVisible(false);
				incPGIView$rowBranchName.setVisible(false);
				incPGIView$rowROCode.setVisible(false);
				incPGIView$rowROName.setVisible(false);
				incPGIView$rowHoldMail.setVisible(false);
			}
		} catch (NumberFormatException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (DraritorException e1) {
			logger.error(e1.getMessage(), e1);
		}
    }

    /**
     * Bound to the btnBack click by the onClick$ naming; it hands control back to the create
     * window the parent holds and leaves this confirmation window.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinCreate(), winCommonLeadCustomerPersonalTabConfirm);
    }

    /**
     * The arguments built here reach the notification page only on the success path; on either
     * failure path they are discarded and the user stays on this page.
     */
    public void onClick$btnConfirm(Event e) throws ParseException {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("new", CommonFns.getLabel("btn.common.createnew"));
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.foundation.leadcustomer.personal.createnotificationtitle"));
        try {
            // There are three outcomes. A non-error ReturnCode leaves for the notification page.
            // An error ReturnCode or a thrown DraritorException stays on this page and shows the
            // inline error label.
            ReturnCode result = doInsert();

            if (!result.isError()) {
                // The success message text comes from the ReturnCode itself through MessageHelper.
                args.put("Notification", MessageHelper.getMessage(result));
                navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args,
                        winCommonLeadCustomerPersonalTabConfirm);
            } else {
                // Made visible before scrolling, so the scroll target is actually rendered when
                // the browser is asked to bring it into view.
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                // The ReturnCode's message is placed as the single parameter of the fail-notify
                // label template.
                errCommonError.setValue(CommonFns.getLabel("msg.leadcustomer.personal.create.failnotify",
                        new Object[]{MessageHelper.getMessage(result)}));
            }
        } catch (DraritorException e1) {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            // The exception's code is formatted with two parameters, the literal "Customer" and
            // the customer name read again from arg, and that text is then nested into the same
            // fail-notify template used for an error ReturnCode.
            errCommonError.setValue(CommonFns.getLabel("msg.leadcustomer.personal.create.failnotify",
                    new Object[]{MessageHelper.getMessage(e1.getCode(),
                            new Object[]{"Customer", ((LeadCustomer) arg.get("customer")).getCustomerName()})}));
        }
    }

    /**
     * Looks up the engine bean on each call and re-reads the customer from arg. A DraritorException
     * from the engine reaches onClick$btnConfirm.
     */
    public ReturnCode doInsert() throws DraritorException {
        LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper
                .getApplicationContext().getBean("LeadCustomerEngine");
        LeadCustomer customer = (LeadCustomer) arg.get("customer");
        // The same customer instance is passed in both customer positions with null as the last
        // argument, under the CREATE_LEAD_CUSTOMER transaction type.
        return customerEngine
                .submitLeadCustomer(TransactionType.CREATE_LEAD_CUSTOMER, customer, customer, null);
    }

    /**
     * Builds one formatter per call from the pattern FormatterUtil supplies and reuses it for the
     * birth and spouse dates. Most fields are written only when non-null. First name, gender,
     * birth place, birth date, selling-agent code and name, and interests are written
     * unconditionally, so the birth date must be non-null here because it is formatted without a
     * guard.
     */
    private void initGeneralInfo(LeadCustomer customer) {
        final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

        // Lookup-backed fields pass a UUID to getLookupValue, which yields the lookup's display
        // value or "" when the detail isn't found or the lookup fails.
        if (customer.getSalutation() != null) {
            incPGIView$lblSalutation
                    .setValue(getLookupValue(customer
                            .getSalutation()));
        }

        incPGIView$lblFirstName.setValue(customer.getFirstName());
        if (customer.getMiddleName() != null) {
            incPGIView$lblMiddleName.setValue(customer.getMiddleName());
        }

        if (customer.getLastName() != null) {
            incPGIView$lblLastName.setValue(customer.getLastName());
        }

        // The stored gender value is mapped through the Gender constant to the text that is shown.
        incPGIView$lblGender.setValue(Gender.getGender(customer.getGender()).getValue());
        incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
        incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));
        if (customer.getMaritalStatus() != null) {
            incPGIView$lblMaritalStatus
                    .setValue(getLookupValue(customer
                            .getMaritalStatus()));
        }

        if (customer.getSpouseName() != null) {
            incPGIView$lblSpouseName.setValue(customer.getSpouseName());
        }

        if (customer.getSpouseDateOfBirth() != null) {
            incPGIView$lblSpouseDateBirth
                    .setValue(sdf.format(customer.getSpouseDateOfBirth()));
        }

        if (customer.getEducationBackground() != null) {
            incPGIView$lblEducationalBackground
                    .setValue(getLookupValue(customer
                            .getEducationBackground()));
        }

        if (customer.getReligion() != null) {
            incPGIView$lblReligion.setValue(getLookupValue(customer.getReligion()));
        }

        if (customer.getDescription() != null) {
            incPGIView$lblDescription.setValue(customer.getDescription());
        }

        if (customer.getMotherMaidenName() != null) {
            incPGIView$lblMotherName.setValue(customer.getMotherMaidenName());
        }

        if (customer.getCitizenship() != null) {
            // Citizenship is mapped through its constant rather than the lookup engine, the same
            // way gender and hold mail are.
            incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(customer.getCitizenship()).getValue());
        }

        if (customer.getSegment() != null) {
            incPGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
        }

        // A null result, either not found or after a failed lookup that already navigated away,
        // leaves both branch labels untouched.
        final Branch branch = getBranchById(customer.getBranchId());
        if (branch != null) {
            incPGIView$lblBranchCode.setValue(branch.getBranchCode());
            incPGIView$lblBranchName.setValue(branch.getBranchName());
        }

        // Filled regardless of application type; these rows are only visible in the CUSTODIAN
        // layout chosen later in applyConditionalAttribute.
        incPGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
        incPGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());

        // Sales supplies the RO code and name; when no record is found those labels stay empty.
        final Sales sales = getSalesById(customer.getSalesId());
        if (sales != null) {
            incPGIView$lblRoCode.setValue(sales.getSalesCode());
            incPGIView$lblRoName.setValue(sales.getSalesName());
        }

        if (customer.getHoldMail() != null) {
            incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
        }

        if (customer.getTaxIdNo() != null) {
            incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
        }

        if (customer.getInvestmentPurpose() != null) {
            incPGIView$lblInvPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
        }

        if (customer.getFundSource() != null) {
            incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer.getFundSource()));
        }

        if (customer.getIncome() != null) {
            incPGIView$lblTotalIncomeAnnum.setValue(getLookupValue(customer.getIncome()));
        }

        // Interests are joined into one comma-separated string by getInterest.
        incPGIView$lblInterest.setValue(getInterest(customer));

        if (customer.getCardNo() != null) {
            incPGIView$lblBECNumber.setValue(customer.getCardNo());
        }
    }

    /**
     * Walks every address and routes it by type to the legal, home or mailing label group;
     * addresses of any other type are ignored. The address list must be non-null because its
     * iterator is taken directly. If two addresses share a type, the later one overwrites the
     * lines it has, while its null lines keep the earlier address's values.
     */
    private void initAddress(LeadCustomer customer) {
        final List<CustomerAddress> addressList = customer.getCustomerAddresses();

        for (final Iterator<CustomerAddress> iterator = addressList.iterator(); iterator.hasNext(); ) {
            final CustomerAddress customerAddress = iterator.next();
            if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()) {
                if (customerAddress.getLine1() != null) {
                    incPAView$lblLadrLine1.setValue(customerAddress.getLine1());
                }

                if (customerAddress.getLine2() != null) {
                    incPAView$lblLadrLine2.setValue(customerAddress.getLine2());
                }

                if (customerAddress.getLine3() != null) {
                    incPAView$lblLadrLine3.setValue(customerAddress.getLine3());
                }

                if (customerAddress.getLine4() != null) {
                    incPAView$lblLadrLine4.setValue(customerAddress.getLine4());
                }

                // The stored country code is shown as the country's short name; if the reference
                // lookup finds nothing, the label receives null.
                if (customerAddress.getCountry() != null) {
                    incPAView$lblLadrCountry.setValue(getCountryByCode(customerAddress
                            .getCountry()));
                }
                // Province and city codes are resolved to their names through the reference lookup
                // engine in the same way, null in and null out.
                if (customerAddress.getProvince() != null) {
                    incPAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress
                            .getProvince()));
                }
                if (customerAddress.getCity() != null) {
                    incPAView$lblLadrCity.setValue(getCityByCode(customerAddress
                            .getCity()));
                }

                // Postal code and address lines are shown exactly as stored, with no lookup.
                if (customerAddress.getPostalCode() != null) {
                    incPAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
                }
            }
            if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType()) {
                if (customerAddress.getLine1() != null) {
                    incPAView$lblHadrLine1.setValue(customerAddress.getLine1());
                }

                if (customerAddress.getLine2() != null) {
                    incPAView$lblHadrLine2.setValue(customerAddress.getLine2());
                }

                if (customerAddress.getLine3() != null) {
                    incPAView$lblHadrLine3.setValue(customerAddress.getLine3());
                }

                if (customerAddress.getLine4() != null) {
                    incPAView$lblHadrLine4.setValue(customerAddress.getLine4());
                }

                if (customerAddress.getCountry() != null) {
                    incPAView$lblHadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
                }

                if (customerAddress.getProvince() != null) {
                    incPAView$lblHadrProvince.setValue(getProvinceByCode(customerAddress
                            .getProvince()));
                }

                if (customerAddress.getCity() != null) {
                    incPAView$lblHadrCity.setValue(getCityByCode(customerAddress
                            .getCity()));
                }

                if (customerAddress.getPostalCode() != null) {
                    incPAView$lblHadrPostalCode.setValue(customerAddress.getPostalCode());
                }
            }
            if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()) {
                if (customerAddress.getLine1() != null) {
                    incPAView$lblMadrLine1.setValue(customerAddress.getLine1());
                }

                if (customerAddress.getLine2() != null) {
                    incPAView$lblMadrLine2.setValue(customerAddress.getLine2());
                }

                if (customerAddress.getLine3() != null) {
                    incPAView$lblMadrLine3.setValue(customerAddress.getLine3());
                }

                if (customerAddress.getLine4() != null) {
                    incPAView$lblMadrLine4.setValue(customerAddress.getLine4());
                }

                if (customerAddress.getCountry() != null) {
                    incPAView$lblMadrCountry.setValue(getCountryByCode(customerAddress
                            .getCountry()));
                }
                if (customerAddress.getProvince() != null) {
                    incPAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress
                            .getProvince()));
                }
                if (customerAddress.getCity() != null) {
                    incPAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
                }

                if (customerAddress.getPostalCode() != null) {
                    incPAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
                }
            }
        }
    }

    /**
     * Only contact entries of the CUSTOMER_CONTACT type are shown; if several exist, the last one
     * wins for the resident and mobile numbers and for each non-null field. The employment block
     * after the loop reads the customer directly, so it runs even when the contact list is empty,
     * although that list itself must be non-null.
     */
    private void initContact(LeadCustomer customer) {
        final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

        final List<CustomerContact> customerContacts = customer.getCustomerContacts();

        for (final Iterator<CustomerContact> iterator = customerContacts.iterator(); iterator.hasNext(); ) {
            final CustomerContact customerContact = iterator.next();

            if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType()) {
                // Resident and mobile numbers are set without a null guard, unlike the other
                // contact fields.
                incPCView$lblResidentContactNo.setValue(customerContact.getResidentPhoneNo());

                if (customerContact.getPreferredContact() != null) {
                    incPCView$lblPreferContact
                            .setValue(getLookupValue(customerContact.getPreferredContact()));
                }

                incPCView$lblMobileContactNo.setValue(customerContact.getMobilePhoneNo());

                if (customerContact.getPreferredContactTime() != null) {
                    incPCView$lblContactTime
                            .setValue(getLookupValue(customerContact.getPreferredContactTime()));
                }

                if (customerContact.getOfficePhoneNo() != null) {
                    incPCView$lblOfficeContactNo.setValue(customerContact.getOfficePhoneNo());
                }

                if (customerContact
                        .getPreferredLanguage() != null) {
                    incPCView$lblContactLanguage
                            .setValue(getLookupValue(customerContact.getPreferredLanguage()));
                }

                if (customerContact.getFaxNo() != null) {
                    incPCView$lblFaxNo.setValue(customerContact.getFaxNo());
                }

                if (customerContact.getPreferredContactMedia() != null) {
                    incPCView$lblPreferMedia
                            .setValue(getLookupValue(customerContact.getPreferredContactMedia()));
                }

                if (customerContact.getEmailAddress() != null) {
                    incPCView$lblEmail.setValue(customerContact.getEmailAddress());
                }

                if (customerContact.getPreferredContactEvent() != null) {
                    incPCView$lblPreferEvent
                            .setValue(getLookupValue(customerContact.getPreferredContactEvent()));
                }
            }

        } //end of looping customerContacts

        if (customer.getEmployementStatus() != null) {
            // These three info lines trace each stage of the employment-status mapping: the raw
            // value, the constant's value, and the resolved resource text.
            logger.info("customer.getEmployementStatus() : "+customer.getEmployementStatus());
            logger.info("customer.getEmployementStatus() : "+EmploymentStatus.fromInt(customer.getEmployementStatus()).getValue());
            logger.info("customer.getEmployementStatus() : "+ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer
            		.getEmployementStatus()).getValue()));
            
            // The status int is mapped to an EmploymentStatus constant, and that constant's value
            // is used as a key into the foundation resources to get the shown text.
            incPCView$lblEmployStatus.setValue(ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer
                    .getEmployementStatus()).getValue()));
        }

        if (customer.getOrgName() != null) {
            incPCView$lblOrgName.setValue(customer.getOrgName());
        }

        if (customer.getJobTitle() != null) {
            incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
        }

        if (customer.getProfession() != null) {
            incPCView$lblProfession.setValue(getLookupValue(customer.getProfession()));
        }

        if (customer.getIndustryType() != null) {
            incPCView$lblIndustry.setValue(getLookupValue(customer.getIndustryType()));
        }

        if (customer.getEmploymentDate() != null) {
            // Reuses the formatter created at the top of this method, so the employment date shows
            // in the same pattern as the other dates.
            incPCView$lblEmploymentDate.setValue(sdf
                    .format(customer.getEmploymentDate()));
        }
    }

    /**
     * Wraps the beneficiary list in a new model and attaches a renderer; rows are then built by
     * the grid through that renderer. A null list leaves the grid with no model from this class.
     */
    private void initBeneficiary(LeadCustomer customer) {
        if (customer.getCustomerBeneficiaries() != null) {
            final List<CustomerBeneficiary> customerBeneficiaryList = customer.getCustomerBeneficiaries();
            beneficiaryModelList = new ListModelList(customerBeneficiaryList);
            incPBView$grdCustomerBeneficiary.setModel(beneficiaryModelList);
            incPBView$grdCustomerBeneficiary.setRowRenderer(createBeneficiaryGridRowRenderer());
        }
    }

    /**
     * Each beneficiary row gets three cells: name, beneficiary type via lookup, and birth date. An
     * empty label stands in for a missing date so the cell count matches the grid's columns.
     */
    protected SerializableRowRenderer createBeneficiaryGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 293847821474794687L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerBeneficiary) data);
            }

            private void renderDataRow(Row row, CustomerBeneficiary customerBeneficiary) {
                // A fresh formatter is created for every rendered row, so no formatter state is
                // shared between rows.
                final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                new Label(customerBeneficiary.getBeneficiaryName()).setParent(row);
                new Label(getLookupValue(customerBeneficiary
                        .getBeneficiaryType())).setParent(row);
                if (customerBeneficiary
                        .getBirthDate() != null) {
                    new Label(sdf.format(customerBeneficiary.getBirthDate())).setParent(row);
                } else {
                    new Label("").setParent(row);
                }
            }
        };
    }

    /**
     * Same model-and-renderer wiring as the beneficiaries, using the identification grid and its
     * five-cell renderer.
     */
    private void initIdentification(LeadCustomer customer) {
        if (customer.getCustomerIds() != null) {
            final List<CustomerId> customerIds = customer.getCustomerIds();
            identificationModelList = new ListModelList(customerIds);
            incPIView$grdIdentificationInformation.setModel(identificationModelList);
            incPIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
        }
    }

    /**
     * Each row gets five cells: id number, owner name, id type, issued date and expiry date.
     */
    protected SerializableRowRenderer createIdentificationGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 1185882413748199167L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerId) data);
            }

            private void renderDataRow(Row row, CustomerId customerId) {
                final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                new Label(customerId.getIdNumber()).setParent(row);
                new Label(customerId.getIdOwnerName()).setParent(row);
                new Label(getLookupValue(customerId.getIdType()))
                        .setParent(row);
                if (customerId.getIssuedDate() != null) {
                    new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
                } else {
                    new Label("").setParent(row);
                }
                // The expiry date uses a conditional expression for the same result the
                // issued-date if/else gives: formatted text, or "" when absent.
                new Label(customerId.getExpiredDate() != null ? sdf.format(customerId.getExpiredDate()) : "").setParent(row);
            }
        };
    }

    /**
     * Accepts the wider Customer type; doAfterCompose passes a LeadCustomer here, so LeadCustomer
     * is assignable to Customer.
     */
    private void initDocumentCompleteness(Customer customer) {
        if (customer.getCustomerDocuments() != null) {
            final List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
            documentModelList = new ListModelList(customerDocuments);
            incPDView$grdDocumentsInformation.setModel(documentModelList);
            incPDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
        }
    }

    /**
     * Document rows have four cells: number, name, document type via lookup, and issued date. A
     * missing date becomes a Label with no value rather than one holding "".
     */
    protected SerializableRowRenderer createDocumentGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -4288824523014945377L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerDocument) data);
            }

            private void renderDataRow(Row row, CustomerDocument customerDocument) {
                final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                new Label(customerDocument.getDocumentNo()).setParent(row);
                new Label(customerDocument.getDocumentName()).setParent(row);
                new Label(getLookupValue(customerDocument
                        .getDocumentType())).setParent(row);
                if (customerDocument.getIssuedDate() != null) {
                    new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
                } else {
                    new Label().setParent(row);
                }
            }
        };
    }

    /**
     * Fetches the lookup engine bean on every call and returns "" unless a detail is found. On a
     * DraritorException it logs the error, starts navigation to the system-error notify page, and
     * still returns "", so the calling init method goes on filling labels. Several failing lookups
     * in one pass can each start such a navigation.
     */
    private String getLookupValue(UUID lookupDetailId) {
        final LookupEngine lookupEngine = (LookupEngine) ContextHelper
                .getApplicationContext().getBean("lookupEngine");

        String lookupValue = "";
        try {
            final LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
            if (lookupDetail != null) {
                lookupValue = lookupDetail.getLookupValue();
            }
        } catch (DraritorException e) {
            logger.error(e);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonLeadCustomerPersonalTabConfirm);
        }

        return lookupValue;
    }

    /**
     * Joins interest texts in list order, putting ", " between entries but not after the last.
     * Each entry is the lookup value when an interest type is set, otherwise the free-text other
     * value. For example, three interests A, typeless "X" and C give "A, X, C"; with i counting
     * from 1 and size 3, separators follow only i=1 and i=2. An empty list gives "".
     */
    private String getInterest(LeadCustomer customer) {
        final StringBuffer sb = new StringBuffer();
        int i = 1;
        int size = customer.getCustomerInterests().size();

        for (final CustomerInterest interest : customer.getCustomerInterests()) {
            if (interest.getInterestType() != null) {
                sb.append(getLookupValue(interest.getInterestType()));
            } else {
                sb.append(interest.getOtherValue());
            }

            if (i < size) {
                sb.append(", ");
            }

            i++;
        }

        return sb.toString();
    }

    /**
     * Returns the country's short name, or null when the lookup finds nothing or fails; the
     * failure path shows the notify page. Unlike the province and city helpers it has no null-code
     * check of its own, but initAddress only calls it with a non-null code.
     */
    private String getCountryByCode(String countryCode) {
        final ReferenceLookupEngine referenceLookupEngine = ((ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine"));

        Country country = null;
        try {
            country = referenceLookupEngine.getCountryByCode(countryCode);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonLeadCustomerPersonalTabConfirm);
        }

        if (country != null) {
            return country.getShortName();
        }

        return null;
    }

    /**
     * A null code returns null before any lookup, although the bean is already fetched by then;
     * otherwise it returns the state name or null.
     */
    private String getProvinceByCode(String provinceCode) {
        final ReferenceLookupEngine referenceLookupEngine = ((ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine"));

        if (provinceCode == null) {
            return null;
        }

        State state = null;
        try {
            state = referenceLookupEngine.getStateByCode(provinceCode);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonLeadCustomerPersonalTabConfirm);
        }

        if (state != null) {
            return state.getStateName();
        }

        return null;
    }

    /**
     * Same shape as the province helper: null code gives null, otherwise the city name or null,
     * and a lookup failure navigates to the notify page.
     */
    private String getCityByCode(String cityCode) {
        final ReferenceLookupEngine referenceLookupEngine = ((ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine"));

        if (cityCode == null) {
            return null;
        }

        City city = null;
        try {
            city = referenceLookupEngine.getCityByCode(cityCode);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonLeadCustomerPersonalTabConfirm);
        }

        if (city != null) {
            return city.getCityName();
        }

        return null;
    }

    /**
     * Returns the branch or null; on a DraritorException it logs, navigates to the notify page and
     * returns null, so initGeneralInfo skips the branch labels.
     */
    private Branch getBranchById(UUID branchId) {
        final ReferenceLookupEngine referenceLookupEngine = ((ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine"));

        Branch branch = null;
        try {
            branch = referenceLookupEngine.getBranchById(branchId);
        } catch (DraritorException e) {
            logger.error(e);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonLeadCustomerPersonalTabConfirm);
        }

        return branch;
    }

    /**
     * Mirrors getBranchById for the sales record behind the RO labels, with null returned both
     * when nothing is found and after a failure.
     */
    private Sales getSalesById(UUID salesId) {
        final ReferenceLookupEngine referenceLookupEngine = ((ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine"));

        Sales sales = null;
        try {
            sales = referenceLookupEngine.getSalesById(salesId);
        } catch (DraritorException e) {
            logger.error(e);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonLeadCustomerPersonalTabConfirm);
        }
        return sales;
    }
}
