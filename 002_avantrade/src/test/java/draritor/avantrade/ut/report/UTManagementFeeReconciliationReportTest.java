package draritor.avantrade.ut.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.web.report.feereconciliation.controller.UTManagementFeeReconciliationReportComposer;
import draritor.avantrade.ut.web.report.trailingfeedetailbybranch.controller.UTTrailingFeeDetailByBranchReportComposer;

/**
 * The management fee reconciliation report screen as the program joins it (shipped Spring
 * context, schema and seed on H2 in memory): the chosen investment manager reaches the viewer's
 * parameters, and the placeholder sends none. The trailing fee detail by branch report screen
 * sends the user's branch with any branch choice.
 */
public class UTManagementFeeReconciliationReportTest extends ZkExecutionTestSupport {

	@Test
	public void theChosenManagerReachesTheReport() throws Exception {
		Window win = new Window();
		Listbox month = list(win, "cmbMonth", null);
		Listbox year = list(win, "cmbYear", null);
		Listbox manager = list(win, "cmbInvManager", null);
		add(win, new Textbox(), "txtProductName");
		add(win, new Label(), "errMonth");
		add(win, new Label(), "errYear");
		UTManagementFeeReconciliationReportComposer screen = new UTManagementFeeReconciliationReportComposer();
		screen.doAfterCompose(win);
		month.setSelectedIndex(1);
		year.setSelectedIndex(1);

		Map<String, Object> none = screen.getReportParameter();
		assertFalse(none.containsKey("p_inv_manager_id"));
		assertEquals(none.get("p_date_from").toString().substring(0, 8), none.get("p_date_to").toString().substring(0, 8));

		manager.setSelectedIndex(1);
		screen.onSelect$cmbInvManager(null);
		assertEquals(manager.getItemAtIndex(1).getValue(), screen.getReportParameter().get("p_inv_manager_id"));
	}

	/**
	 * A product picked under one investment manager, then another manager chosen: the period of February 2024 is the
	 * calendar month again, not the product's setup (Fortuna Equity Fund: 1 to 28 February).
	 */
	@Test
	public void anotherManagerDropsThePickedProductsPeriod() throws Exception {
		Window win = new Window();
		Listbox month = list(win, "cmbMonth", null);
		Listbox year = list(win, "cmbYear", null);
		Listbox manager = list(win, "cmbInvManager", null);
		add(win, new Textbox(), "txtProductName");
		add(win, new Label(), "errMonth");
		add(win, new Label(), "errYear");
		UTManagementFeeReconciliationReportComposer screen = new UTManagementFeeReconciliationReportComposer();
		screen.doAfterCompose(win);
		month.setSelectedIndex(2);
		for (int i = 1; i < year.getItemCount(); i++) {
			if ("2024".equals(year.getItemAtIndex(i).getLabel())) {
				year.setSelectedIndex(i);
			}
		}
		manager.setSelectedIndex(1);
		screen.onSelect$cmbInvManager(null);
		Product fund = new Product();
		fund.setProductId(UUID.fromString("74100000-0000-0000-0000-000000000101"));
		fund.setProductName("Fortuna Equity Fund");
		screen.doAfterSelectProduct(fund);
		assertEquals("2024-02-28", screen.getReportParameter().get("p_date_to"));

		manager.setSelectedIndex(2);
		screen.onSelect$cmbInvManager(null);
		assertEquals("2024-02-29", screen.getReportParameter().get("p_date_to"));
	}

	/** No branch chosen: the report still gets the signed-in user's branch (p_branch_id), as the trailing fee detail's. */
	@Test
	public void trailingFeeByBranchSendsTheUsersBranch() throws Exception {
		Window win = new Window();
		list(win, "cmbProductName", null);
		list(win, "cmbBranchName", null);
		add(win, new DateboxRefined(), "dtDateFrom");
		add(win, new DateboxRefined(), "dtDateTo");
		add(win, new Label(), "errInvalidDate");
		add(win, new Label(), "errMaxDate");
		UTTrailingFeeDetailByBranchReportComposer screen = new UTTrailingFeeDetailByBranchReportComposer();
		screen.doAfterCompose(win);

		Map<String, Object> param = screen.getReportParameter();
		assertFalse(param.containsKey("branchCode"));
		assertEquals(HEAD_OFFICE, param.get("p_branch_id"));
	}
}
