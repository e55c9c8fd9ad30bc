package draritor.avantrade.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalApprovalEditDetailComposer;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalEditConfirmComposer;
import draritor.avantrade.foundation.web.customer.controller.MainWinFoundationCustomerCorporateApproval;
import draritor.avantrade.foundation.web.customer.controller.MainWinFundationCustomerSearch;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * The confirmation of a personal customer's edit (FoundationCustomerPersonalEditConfirmComposer) shows the asset
 * owner the edit page hands it and, once confirmed, ends on the personal edit's notification; the edit's approval
 * page (FoundationCustomerPersonalApprovalEditDetailComposer) ends on the personal customer's notification.
 */
public class CustomerPersonalEditConfirmPageTest extends ZkExecutionTestSupport {

	private static final UUID BUDI = UUID.fromString("52200000-0000-0000-0000-000000000001");

	@BeforeClass
	public static void labels() {
		Labels.register(locale -> locale == null ? new java.io.File("src/main/webapp/WEB-INF/zk-label.properties").toURI().toURL() : null);
	}

	private static Field field(String name) throws Exception {
		Field field = FoundationCustomerPersonalEditConfirmComposer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void editConfirmedAndRejectedOnThePersonalPages() throws Exception {
		CustomerEngine engine = bean("customerEngine");
		Customer budi = engine.getCustomerById(BUDI);
		FoundationCustomerPersonalEditConfirmComposer composer = new FoundationCustomerPersonalEditConfirmComposer();
		// each control the page wires, as a fresh one
		for (Field control : FoundationCustomerPersonalEditConfirmComposer.class.getDeclaredFields()) {
			if (!Modifier.isStatic(control.getModifiers()) && Component.class.isAssignableFrom(control.getType())
					&& !Modifier.isAbstract(control.getType().getModifiers())) {
				control.setAccessible(true);
				control.set(composer, control.getType().newInstance());
			}
		}
		set(composer, "parent", new MainWinFundationCustomerSearch());
		Map<String, Object> edited = new HashMap<String, Object>();
		edited.put("customer", budi);
		edited.put("assetOwnerLabel", "Myself");
		edited.put("statementTypeLabel", "Hard Copy");
		set(composer, "arg", edited);

		Method initGeneralInfo = FoundationCustomerPersonalEditConfirmComposer.class.getDeclaredMethod("initGeneralInfo", Customer.class);
		initGeneralInfo.setAccessible(true);
		initGeneralInfo.invoke(composer, budi);
		assertEquals("Myself", ((Label) field("incPGIView$lblAssetOwner").get(composer)).getValue());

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
		doYes.invoke(approval, reject);
		assertEquals("Personal Customer Rejection - Notification", opened.get(opened.size() - 1).get("title"));

		// Budi is released again: the maker cancels the rejected edit
		AVMApplicationData rejected = rejected(TransactionType.UPDATE_CUSTOMER, c -> BUDI.equals(((Customer) c).getCustomerId()));
		assertFalse(engine.cancelCustomer(rejected).isError());
	}
}
