/*
 * Each public method only picks a resource key and its bundle and hands over to openPopup.
 * openPopup stops when the path is ""; otherwise it puts the object into the caller's map and
 * builds the page as a modal under the parent. The map is the caller's own and is written into, so
 * after a call it keeps the "object" entry. Errors from doModal are logged and swallowed, and the
 * methods return nothing. A caller therefore cannot learn from here whether the popup opened.
 */
package draritor.avantrade.common.util;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

/**
 * Opens the shared popups (searches, add/edit dialogs, views) as modal windows under the caller's
 * component. Every method puts its object into the arguments as "object", next to what the caller
 * already put there (usually "caller", which the popup calls back), and creates the popup page
 * named by a resource key. The popup fills or reads that object.
 */
public final class Search {

	private static final Logger log = LogManager.getLogger(Search.class);

	private Search() {
	}

	/**
	 * zul and args must be non-null, as isEmpty and put are called on them directly. zul always
	 * comes from ResourceHelper, which returns a trimmed value or "", so of the two only args can
	 * be null here.
	 */
	private static void openPopup(String zul, Component parent, Map<String, Object> args, Object object) {
		// An empty path means the key was missing or unreadable. Returning before put leaves the
		// caller's map exactly as it was.
		if (zul.isEmpty()) {
			// ResourceHelper has already logged the missing key.
			return;
		}
		args.put("object", object);
		// createComponents returns the page's first root component, and the cast needs it to be a
		// Window. A ClassCastException or a page error here falls outside the try and reaches the
		// caller.
		Window win = (Window) Executions.createComponents(zul, parent, args);
		try {
			// Only failures raised by doModal itself are caught; they go to the log with their
			// stack trace.
			win.doModal();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Opens the branch search (FoundationSearchBranchCodeComposer) popup (foundation key
	 * "zul.searchBranchCode"); the object is the Branch to fill.
	 */
	public static void searchBranchCode(Component parent, Map<String, Object> args, Object object) {
		// The two branch searches use separate foundation keys, so each can point at its own page
		// without affecting the other.
		openPopup(ResourceHelper.getFoundationResource("zul.searchBranchCode"), parent, args, object);
	}

	/**
	 * Opens the primary branch search of the user screens (FoundationSearchBranchComposer) popup
	 * (foundation key "zul.searchBranchPopup"); the object is the Branch to fill.
	 */
	public static void searchBranchPopup(Component parent, Map<String, Object> args, Object object) {
		// The caller's Branch goes in by reference, so values the popup sets on it show through
		// the caller's own object.
		openPopup(ResourceHelper.getFoundationResource("zul.searchBranchPopup"), parent, args, object);
	}

	/**
	 * Opens the RO (sales) code search (FoundationSearchSalesCodeComposer) popup (foundation key
	 * "zul.searchSalesCode"); the object is the Sales to fill.
	 */
	public static void searchROCode(Component parent, Map<String, Object> args, Object object) {
		// The method name says RO while the key says sales code. Look for zul.searchSalesCode in
		// foundation.properties when changing this page.
		openPopup(ResourceHelper.getFoundationResource("zul.searchSalesCode"), parent, args, object);
	}

	/**
	 * Opens the immediate supervisor search (FoundationSearchImmediateSupervisorComposer) popup
	 * (foundation key "zul.searchImmediateSupervisorPopup"); the object is the User.
	 */
	public static void searchImmediateSupervisor(Component parent, Map<String, Object> args, Object object) {
		// Which User fields get set is decided by the popup's composer; this method passes the
		// object on untouched.
		openPopup(ResourceHelper.getFoundationResource("zul.searchImmediateSupervisorPopup"), parent, args, object);
	}

	/**
	 * Opens the add/edit identification (FoundationAddIdentificationComposer) popup (foundation key
	 * "zul.commonAddPersonalIdentification"); the object is the identification row.
	 */
	public static void addPersonalIdentification(Component parent, Map<String, Object> args, Object object) {
		// One key serves both adding and editing, so the choice between them is made from what the
		// caller passes, not here.
		openPopup(ResourceHelper.getFoundationResource("zul.commonAddPersonalIdentification"), parent, args, object);
	}

	/**
	 * Opens the add/edit document popup (foundation key "zul.commonAddPersonalDocument"); the
	 * object is the document row.
	 */
	public static void addPersonalDocument(Component parent, Map<String, Object> args, Object object) {
		// Same single-key pattern as the identification popup: a new row and an existing row open
		// the same page.
		openPopup(ResourceHelper.getFoundationResource("zul.commonAddPersonalDocument"), parent, args, object);
	}

	/**
	 * Opens the add/edit beneficiary (FoundationAddBeneficiaryComposer) popup (foundation key
	 * "zul.commonAddBeneficiary"); the object is the beneficiary row.
	 */
	public static void addPersonalBeneficiary(Component parent, Map<String, Object> args, Object object) {
		// Adding and editing a beneficiary share this key; the row supplied tells them apart.
		openPopup(ResourceHelper.getFoundationResource("zul.commonAddBeneficiary"), parent, args, object);
	}

	/**
	 * Opens the entity group selection (FoundationSalesAddEntityGroupComposer) popup (foundation
	 * key "zul.commonSalesAddEntityGroup"); the object is the list of selected entity groups.
	 */
	public static void addPersonalEntityGroup(Component parent, Map<String, Object> args, Object object) {
		// The list is shared, not copied, so any change the popup makes to it lands in the
		// caller's list.
		openPopup(ResourceHelper.getFoundationResource("zul.commonSalesAddEntityGroup"), parent, args, object);
	}

	/**
	 * Opens the add/edit authorised person (FoundationAddAuthPersonComposer) popup (foundation key
	 * "zul.commonAddCustomerAuthPerson"); the object is the CustomerContact.
	 */
	public static void addAuthPerson(Component parent, Map<String, Object> args, Object object) {
		// Add and view of an authorised person use separate keys, though both take a
		// CustomerContact.
		openPopup(ResourceHelper.getFoundationResource("zul.commonAddCustomerAuthPerson"), parent, args, object);
	}

	/**
	 * Opens the authorised person view (FoundationAuthPersonViewPopupComposer) popup (foundation
	 * key "zul.commonViewCustomerAuthPerson"); the object is the CustomerContact.
	 */
	public static void viewAuthPerson(Component parent, Map<String, Object> args, Object object) {
		openPopup(ResourceHelper.getFoundationResource("zul.commonViewCustomerAuthPerson"), parent, args, object);
	}

	/**
	 * Opens the add/edit contact person (FoundationAddContactPersonComposer) popup (foundation key
	 * "zul.commonAddCustomerContacts"); the object is the CustomerContact.
	 */
	public static void addContactPerson(Component parent, Map<String, Object> args, Object object) {
		// Contact and authorised persons share the CustomerContact type but not the page; the key
		// is the only difference here.
		openPopup(ResourceHelper.getFoundationResource("zul.commonAddCustomerContacts"), parent, args, object);
	}

	/**
	 * Opens the risk profile assessment questionnaire popup (foundation key
	 * "zul.commonAddAssessmentQuestionnaire"); the object is the Score.
	 */
	public static void addAssessmentQuestionnaire(Component parent, Map<String, Object> args, Object object) {
		// The Score passed in is whatever the questionnaire page reads or updates; nothing is
		// computed here.
		openPopup(ResourceHelper.getFoundationResource("zul.commonAddAssessmentQuestionnaire"), parent, args, object);
	}

	/**
	 * Opens the add/edit sales certification (FoundationSalesAddCertificationComposer) popup
	 * (foundation key "zul.commonSalesAddCertification"); the object is the certification (or list
	 * of them).
	 */
	public static void addSalesCertificate(Component parent, Map<String, Object> args, Object object) {
		// object is untyped, so a single certification or a list both pass through; the popup must
		// cope with whichever arrives.
		openPopup(ResourceHelper.getFoundationResource("zul.commonSalesAddCertification"), parent, args, object);
	}

	/**
	 * Opens the selling agent cash account add (FoundationSellingAgentAddCashAccountComposer) popup
	 * (foundation key "zul.saSellingAgentCashAccountAdd"); the object is the CashAccount.
	 */
	public static void addCashAccount(Component parent, Map<String, Object> args, Object object) {
		// Selling agent cash accounts have separate add and edit keys, unlike the single-key
		// personal rows above.
		openPopup(ResourceHelper.getFoundationResource("zul.saSellingAgentCashAccountAdd"), parent, args, object);
	}

	/**
	 * Opens the selling agent cash account edit (FoundationSellingAgentEditCashAccountComposer)
	 * popup (foundation key "zul.saSellingAgentCashAccountEdit"); the object is the CashAccount.
	 */
	public static void editCashAccount(Component parent, Map<String, Object> args, Object object) {
		// Both selling agent keys read the foundation bundle, while the UT product pair further
		// down reads the ut bundle.
		openPopup(ResourceHelper.getFoundationResource("zul.saSellingAgentCashAccountEdit"), parent, args, object);
	}

	/**
	 * Opens the settlement account add (FoundationAccountManagementAddSettlementAccountComposer)
	 * popup (foundation key "zul.amAccountManagementSattlementAccountAdd"); the object is the
	 * SettlementAccount.
	 */
	public static void addSettlementAccount(Component parent, Map<String, Object> args, Object object) {
		// The string must match the key in foundation.properties character for character. Any
		// mismatch yields "" and the popup does not open; only a warning is logged.
		openPopup(ResourceHelper.getFoundationResource("zul.amAccountManagementSattlementAccountAdd"), parent, args, object);
	}

	/**
	 * Opens the settlement account edit (FoundationAccountManagementEditSettlementAccountComposer)
	 * popup (foundation key "zul.amAccountManagementSattlementAccountEdit"); the object is the
	 * SettlementAccount.
	 */
	public static void editSettlementAccount(Component parent, Map<String, Object> args, Object object) {
		openPopup(ResourceHelper.getFoundationResource("zul.amAccountManagementSattlementAccountEdit"), parent, args, object);
	}

	/**
	 * Opens the secondary owner add (FoundationAccountManagementPopAddSecondaryOwnerComposer) popup
	 * (foundation key "zul.commonAddSecondaryOwner"); the object is the InvestmentHolder.
	 */
	public static void addSecondaryOwner(Component parent, Map<String, Object> args, Object object) {
		// The InvestmentHolder goes in as the shared object; what the popup records on it is up to
		// its composer.
		openPopup(ResourceHelper.getFoundationResource("zul.commonAddSecondaryOwner"), parent, args, object);
	}

	/**
	 * Opens the secondary owner search result
	 * (FoundationAccountManagementPopAddSecondaryOwnerSearchComposer) popup (foundation key
	 * "zul.commonAddSecondaryOwnerSearchResult"); the object is the Customer.
	 */
	public static void searchSecondaryOwnerResult(Component parent, Map<String, Object> args, Object object) {
		// A separate key from addSecondaryOwner, so the search result page can change without
		// touching the add page.
		openPopup(ResourceHelper.getFoundationResource("zul.commonAddSecondaryOwnerSearchResult"), parent, args, object);
	}

	/**
	 * Opens the risk profile question view (FoundationRPQQuestionViewPopupComposer) popup
	 * (foundation key "zul.rpqQuestionViewPopup"); the object is the Question.
	 */
	public static void viewRPQQuestion(Component parent, Map<String, Object> args, Object object) {
		openPopup(ResourceHelper.getFoundationResource("zul.rpqQuestionViewPopup"), parent, args, object);
	}

	/**
	 * Opens the risk category view (FoundationRPQRiskCategoryViewPopupComposer) popup (foundation
	 * key "zul.rpqRiskCategoryViewPopup"); the object is the Score.
	 */
	public static void viewRPQRiskCategory(Component parent, Map<String, Object> args, Object object) {
		// Shares the Score type with the questionnaire popup but opens a different page key.
		openPopup(ResourceHelper.getFoundationResource("zul.rpqRiskCategoryViewPopup"), parent, args, object);
	}

	/**
	 * Opens the UT product cash account add (UTProductAddCashAccountComposer) popup (ut key
	 * "zul.utProductCashAccountAdd"); the object is the CashAccount.
	 */
	public static void addUTCashAccount(Component parent, Map<String, Object> args, Object object) {
		// Reads the ut bundle, so this key belongs in ut.properties, not foundation.properties.
		openPopup(ResourceHelper.getUtResource("zul.utProductCashAccountAdd"), parent, args, object);
	}

	/**
	 * Opens the UT product cash account edit (UTProductEditCashAccountComposer) popup (ut key
	 * "zul.utProductCashAccountEdit"); the object is the CashAccount.
	 */
	public static void editUTCashAccount(Component parent, Map<String, Object> args, Object object) {
		openPopup(ResourceHelper.getUtResource("zul.utProductCashAccountEdit"), parent, args, object);
	}

	/**
	 * Opens the investment account search (SearchAllInvestmentAccountComposer) popup (ut key
	 * "zul.searchAllInvestmentAccount"); the object is the InvestmentAccountExt to fill.
	 */
	public static void searchAllInvestmentAccount(Component parent, Map<String, Object> args, Object object) {
		// Takes the same InvestmentAccountExt object as searchAllInvestmentAccountOrder, but reads
		// the ut bundle.
		openPopup(ResourceHelper.getUtResource("zul.searchAllInvestmentAccount"), parent, args, object);
	}

	/**
	 * Opens the investment account search of the order screens
	 * (SearchInvestmentAccountPopupComposer) popup (order key "zul.searchInvestmentAccountPopup");
	 * the object is the InvestmentAccountExt to fill.
	 */
	public static void searchAllInvestmentAccountOrder(Component parent, Map<String, Object> args, Object object) {
		// The only lookup here in the order bundle; a missing key in order.properties makes the
		// search quietly do nothing.
		openPopup(ResourceHelper.getOrderResource("zul.searchInvestmentAccountPopup"), parent, args, object);
	}

	/**
	 * Opens the FI fee structure view (FIProductFeeStructureViewPopupComposer) popup (fi key
	 * "zul.fiProductFeeStructureViewPopup"); the object is the FeeStructure.
	 */
	public static void viewFIFeeStructure(Component parent, Map<String, Object> args, Object object) {
		// The only lookup here in the fi bundle.
		openPopup(ResourceHelper.getFiResource("zul.fiProductFeeStructureViewPopup"), parent, args, object);
	}
}
