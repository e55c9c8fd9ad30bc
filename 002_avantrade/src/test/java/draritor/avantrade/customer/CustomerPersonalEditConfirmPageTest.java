/*
 * Drives the customer edit composers outside a running ZK page. Controls and private fields are
 * injected with the inherited set and controls helpers, and private handlers are invoked by
 * reflection. The title of the last window recorded in opened shows which notification a flow
 * ended on. The first test confirms an edit of the seeded customer Budi, has the checker reject it
 * through the approval page's confirm-dialog handler, then has the maker cancel it. The other
 * tests compose the real edit zul pages and check that doValidate refuses one badly typed field.
 */
package draritor.avantrade.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.util.Composer;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerCorporateEditComposer;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalApprovalEditDetailComposer;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalEditComposer;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalEditConfirmComposer;
import draritor.avantrade.foundation.web.customer.controller.MainWinFoundationCustomerCorporateApproval;
import draritor.avantrade.foundation.web.customer.controller.MainWinFundationCustomerSearch;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.CacheHelper;

/**
 * The confirmation of a personal customer's edit (FoundationCustomerPersonalEditConfirmComposer) shows the asset
 * owner the edit page hands it and, once confirmed, ends on the personal edit's notification; the edit's approval
 * page (FoundationCustomerPersonalApprovalEditDetailComposer) ends on the personal customer's notification.
 */
public class CustomerPersonalEditConfirmPageTest extends ZkExecutionTestSupport {

	/**
	 * The seeded personal customer that each test here reads and edits.
	 */
	private static final UUID BUDI = UUID.fromString("52200000-0000-0000-0000-000000000001");

	@BeforeClass
	public static void labels() {
		// Points the default (null) locale at the project's label file so label lookups resolve
		// outside a servlet container; any other locale gets no location.
		Labels.register(locale -> locale == null ? new java.io.File("src/main/webapp/WEB-INF/zk-label.properties").toURI().toURL() : null);
	}

	private static Field field(String name) throws Exception {
		// Reads private fields of the confirm composer; a name such as incPGIView$lblAssetOwner is
		// that of a control wired inside an included view.
		Field field = FoundationCustomerPersonalEditConfirmComposer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void editConfirmedAndRejectedOnThePersonalPages() throws Exception {
		CustomerEngine engine = bean("customerEngine");
		Customer budi = engine.getCustomerById(BUDI);
		// each control the page wires, as a fresh one
		FoundationCustomerPersonalEditConfirmComposer composer = controls(new FoundationCustomerPersonalEditConfirmComposer());
		set(composer, "parent", new MainWinFundationCustomerSearch());
		// The arguments the edit page hands on: the customer plus the display labels, which the
		// confirm page shows as given rather than derived from the customer.
		Map<String, Object> edited = new HashMap<String, Object>();
		edited.put("customer", budi);
		edited.put("assetOwnerLabel", "Myself");
		edited.put("statementTypeLabel", "Hard Copy");
		set(composer, "arg", edited);

		Method initGeneralInfo = FoundationCustomerPersonalEditConfirmComposer.class.getDeclaredMethod("initGeneralInfo", Customer.class);
		initGeneralInfo.setAccessible(true);
		// initGeneralInfo is private, so it is called by reflection to fill the general info
		// labels before the asset owner label is read.
		initGeneralInfo.invoke(composer, budi);
		assertEquals("Myself", ((Label) field("incPGIView$lblAssetOwner").get(composer)).getValue());

		// Confirming submits the edit for approval, which is why the checker can find it as a
		// pending UPDATE_CUSTOMER below; the event argument is not needed here.
		composer.onClick$btnConfirm(null);
		assertEquals("Edit Personal Customer", opened.get(opened.size() - 1).get("title"));

		// the checker rejects it on the personal edit's approval page, which ends on the personal rejection's notification
		AVMApplicationData pending = toApprove(TransactionType.UPDATE_CUSTOMER, c -> BUDI.equals(((Customer) c).getCustomerId()));
		assertNotNull(pending);
		FoundationCustomerPersonalApprovalEditDetailComposer approval = new FoundationCustomerPersonalApprovalEditDetailComposer();
		set(approval, "parent", new MainWinFoundationCustomerCorporateApproval());
		set(approval, "winPersonalApprovalEditDetail", new Window());
		set(approval, "txtRejectionNote", new Textbox("not now"));
		Map<String, Object> approvalArg = new HashMap<String, Object>();
		approvalArg.put("AVMData", pending);
		set(approval, "arg", approvalArg);
		Map<String, Object> reject = new HashMap<String, Object>();
		reject.put("Action", "Reject");
		Method doYes = FoundationCustomerPersonalApprovalEditDetailComposer.class.getDeclaredMethod("confirmDialogDoYes", Map.class);
		doYes.setAccessible(true);
		// The confirm dialog's Yes with Action Reject runs the rejection, taking its note from
		// txtRejectionNote.
		doYes.invoke(approval, reject);
		assertEquals("Personal Customer Rejection - Notification", opened.get(opened.size() - 1).get("title"));

		// Budi is released again: the maker cancels the rejected edit
		AVMApplicationData rejected = rejected(TransactionType.UPDATE_CUSTOMER, c -> BUDI.equals(((Customer) c).getCustomerId()));
		// The cancellation has to succeed so that no rejected edit stays held against Budi for the
		// other tests.
		assertFalse(engine.cancelCustomer(rejected).isError());
	}

	/** The edit page (zul) composed for the seeded customer, with the search's arguments, inside the search's main window. */
	private Window editPage(String zul, Composer composer, UUID customerId) throws Exception {
		// the seeded date format, as the program caches it, shows the last assessment the pages require
		CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, FormatterUtil.DATE_FORMAT, "dd/MM/yyyy");
		// Both the id and the loaded customer go into the shared arg map, as the search passes
		// them to the edit page.
		arg.put("customerId", customerId);
		arg.put("customer", ((CustomerEngine) bean("customerEngine")).getCustomerById(customerId));
		Window page = page("foundation/customer/" + zul);
		// Appending the page under a search main window gives the composer the parent it expects.
		new MainWinFundationCustomerSearch().appendChild(page);
		// Composing wires the page's controls and loads the customer into them; doValidate depends
		// on that.
		composer.doAfterCompose(page);
		return page;
	}

	/** A WNI customer's NPWP typed in its dotted form is refused on the personal edit page, not saved as typed. */
	@Test
	public void personalEditPageRefusesAnNpwpOfOtherThanDigits() throws Exception {
		FoundationCustomerPersonalEditComposer edit = new FoundationCustomerPersonalEditComposer();
		Window page = editPage("customerPersonalEdit.zul", edit, BUDI);
		// Validating the untouched page first shows that the refusal below comes from the typed
		// NPWP alone.
		assertTrue("the seeded customer as loaded", edit.doValidate());
		((Textbox) page.getFellow("txtNpwp")).setValue("31.710.101.0-180.000");
		assertFalse(edit.doValidate());
		// The refusal is shown on the page through the NPWP format error label, not only in the
		// returned false.
		assertTrue(page.getFellow("errNpwpFormat").isVisible());
	}

	/** A tax rate typed with a decimal comma is refused on the corporate edit page instead of failing its save. */
	@Test
	public void corporateEditPageRefusesATaxRateThatIsNoNumber() throws Exception {
		FoundationCustomerCorporateEditComposer edit = new FoundationCustomerCorporateEditComposer();
		Window page = editPage("customerCorporateEdit.zul", edit, UUID.fromString("52200000-0000-0000-0000-000000000002"));
		assertTrue("the seeded company as loaded", edit.doValidate());
		((Textbox) page.getFellow("txtTaxRate")).setValue("1,5");
		assertFalse(edit.doValidate());
	}
}
