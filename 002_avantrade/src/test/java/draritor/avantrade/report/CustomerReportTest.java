/*
 * Drives the report screens' composers without a browser by building a bare Window that holds
 * components under the ids each composer wires, composing it, and then pressing View. The base
 * class's execution records each page the composer asks to create. view() turns that record into
 * the report name followed by the parameters in key order, so each test compares a single string.
 * The portfolio test instead works on CommonDAO directly, with rows it inserts itself and removes
 * in a finally block.
 */
package draritor.avantrade.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.web.combinedstatement.cotroller.CombinedStatementReportComposer;
import draritor.avantrade.foundation.web.report.customerprofile.CustomerProfileReportComposer;
import draritor.avantrade.foundation.web.report.portfoliosummary.PortfolioSummaryReportComposer;
import draritor.avantrade.foundation.web.report.productinformation.ProductInformationReportComposer;
import draritor.avantrade.foundation.web.report.referralcode.ReferralCodeReportComposer;

/**
 * The customer and sales report screens and the combined statement print page as the program joins
 * them (the shipped Spring context, schema and seed on H2 in memory): the lists come from the seed,
 * the checks refuse what the screens refuse, and View hands the viewer page (zul.reportViewer) the
 * report's name and the entered parameters.
 */
public class CustomerReportTest extends ZkExecutionTestSupport {

	/**
	 * The date is parsed at midnight in the default time zone, and the composers format it back as
	 * yyyy-MM-dd in the expected strings; text that does not parse throws ParseException.
	 */
	private static Date date(String date) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(date);
	}

	/** View on the screen: the report and its parameters the viewer got, or null when none opened */
	private String view(CommonReportComposer screen) {
		// opened is shared with the execution proxy and collects every createComponents call, so
		// it is cleared first and only pages opened by this click are counted.
		opened.clear();
		// The handler is called directly with a null event, since no ZK event dispatch runs here.
		screen.onClick$btnView(null);
		if (opened.isEmpty()) {
			return null;
		}
		// A valid View opens exactly one page, the viewer; a second page recorded here would fail
		// the test.
		assertEquals(1, opened.size());
		Map<?, ?> args = opened.get(0);
		// Copying the parameters into a TreeMap sorts the keys, so the string does not depend on
		// the composer's map type; a viewer opened without a reportParam map would throw here.
		return args.get("reportName") + " " + new TreeMap<Object, Object>((Map<?, ?>) args.get("reportParam"));
	}

	@Test
	public void customerProfileNeedsATypeAndNoFutureDate() throws Exception {
		Window win = new Window();
		Textbox cif = add(win, new Textbox(), "txtCustCif");
		// The type list starts with the test's placeholder (value null) at index 0, and the
		// composer appends the seeded types after it.
		Listbox type = list(win, "cmbCustType", null);
		DateboxRefined created = add(win, new DateboxRefined(), "createdDate");
		Label noType = add(win, new Label(), "errCustomerTypeEmpty");
		Label future = add(win, new Label(), "errDateFuture");
		// The placeholder's value "0" is what the composer sends as p_is_zero_aum while nothing
		// else is chosen, as the first expected string shows.
		Listbox zeroAum = list(win, "cmbZeroAum", "0");
		CustomerProfileReportComposer screen = new CustomerProfileReportComposer();
		screen.doAfterCompose(win);

		// With the type still on the placeholder, View opens nothing and shows the empty-type
		// message.
		assertNull(view(screen));
		assertTrue(noType.isVisible());

		// Index 2 counts the placeholder, so the seeded types start at index 1.
		assertEquals("Corporate", type.getItemAtIndex(2).getLabel());
		type.setSelectedIndex(2);
		cif.setValue("00001002");
		created.setValue(date("2026-12-01"));
		// The string has no p_is_zero_aum entry other than the placeholder's "0", and the date
		// goes out as yyyy-MM-dd.
		assertEquals("customer_profile.rptdesign {p_cif=00001002, p_created_date=2026-12-01, p_customer_type=2, p_is_zero_aum=0}", view(screen));
		assertFalse(noType.isVisible());

		// "Yes" (the composer's second entry) shows every customer: no p_is_zero_aum
		zeroAum.setSelectedIndex(1);
		// One day in milliseconds ahead of now, so the date is in the future whatever the time of
		// day.
		created.setValue(new Date(System.currentTimeMillis() + 86400000L));
		// Every other field is valid, so the future date alone stops the viewer here.
		assertNull(view(screen));
		assertTrue(future.isVisible());
	}

	@Test
	public void portfolioSummaryFindsCustomersByCifNameOrAccountAndOpensTheirCif() throws Exception {
		// Test rows with fixed ids; the account row points at the customer through CUSTOMER_ID.
		execute("INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_TYPE, CIF_BANK, FIRST_NAME, LAST_NAME, DELETE_STATUS) VALUES (?, 1, 'P726001', 'Portfolio', 'Tester', 0)",
				java.util.UUID.fromString("72600000-0000-0000-0000-000000000901"));
		execute("INSERT INTO INVESTMENT_ACCOUNT (INV_ACCOUNT_ID, CUSTOMER_ID, INV_ACCOUNT_NO, DELETE_STATUS) VALUES (?, ?, 'IA726901', 0)",
				java.util.UUID.fromString("72600000-0000-0000-0000-000000000902"), java.util.UUID.fromString("72600000-0000-0000-0000-000000000901"));
		CommonDAO dao = bean("CommonDAO");
		try {
			// A lower-case fragment that runs from the first name into the last name finds the
			// customer.
			assertEquals(1, dao.countCustomer("", "portfolio tes", ""));
			// A lower-case fragment of the account number is enough to find the customer.
			assertEquals(1, dao.countCustomer("", "", "ia7269"));
			// A CIF prefix with paging arguments 0 and 10.
			List<Customer> found = dao.listCustomers("P7260", "", "", 0, 10);
			assertEquals(1, found.size());
			// With a single account, the account numbers string is just that number.
			assertEquals("IA726901", dao.getInvAccountNumbers(found.get(0).getCustomerId()));
			// an account number that no account holds finds nobody
			assertEquals(0, dao.countCustomer("", "", "9999"));
		} finally {
			// The account row is deleted before the customer it points at.
			execute("DELETE FROM INVESTMENT_ACCOUNT WHERE INV_ACCOUNT_ID = ?", java.util.UUID.fromString("72600000-0000-0000-0000-000000000902"));
			execute("DELETE FROM CUSTOMER WHERE CUSTOMER_ID = ?", java.util.UUID.fromString("72600000-0000-0000-0000-000000000901"));
		}

		// getReportParameter needs no composed window; it maps the CIF to p_cust_cif.
		Map<String, Object> param = new PortfolioSummaryReportComposer().getReportParameter("P726001");
		assertEquals("P726001", param.get("p_cust_cif"));
	}

	@Test
	public void productInformationListsTheManagersAndNeedsAStatus() throws Exception {
		Window win = new Window();
		add(win, new Textbox(), "txtProductCode");
		// Only the name is filled in; the empty product code does not appear in the expected
		// parameters.
		add(win, new Textbox(), "txtProductName").setValue("Equity");
		Listbox status = list(win, "cmbProductStatus", null);
		Listbox manager = list(win, "cmbInvManager", null);
		Label noStatus = add(win, new Label(), "errEmptyProductStatus");
		ProductInformationReportComposer screen = new ProductInformationReportComposer();
		screen.doAfterCompose(win);

		// Composing fills the manager list from the seed, giving more than the placeholder and one
		// entry.
		assertTrue(manager.getItemCount() > 2);
		// The status is still on its placeholder, so View is refused.
		assertNull(view(screen));
		assertTrue(noStatus.isVisible());

		status.setSelectedIndex(1);
		manager.setSelectedIndex(1);
		// The manager's value is read back from the item, so the expected string does not depend
		// on the seeded id.
		Object code = manager.getSelectedItem().getValue();
		// p_product_status=-1 is the value of the first real status entry; p_product_code is
		// missing because its box is empty.
		assertEquals("product_information.rptdesign {p_inv_manager=" + code + ", p_product_name=Equity, p_product_status=-1}", view(screen));
	}

	@Test
	public void referralCodeRefusesAReversedRange() throws Exception {
		Window win = new Window();
		DateboxRefined from = add(win, new DateboxRefined(), "dtbDateFrom");
		DateboxRefined to = add(win, new DateboxRefined(), "dtbDateTo");
		add(win, new Textbox(), "txtCustomerCIF").setValue("00001001");
		Label invalid = add(win, new Label(), "errInvalidDate");
		ReferralCodeReportComposer screen = new ReferralCodeReportComposer();
		screen.doAfterCompose(win);

		// The start date is one day after the end date.
		from.setValue(date("2026-12-10"));
		to.setValue(date("2026-12-09"));
		assertNull(view(screen));
		assertTrue(invalid.isVisible());

		// Equal start and end dates are accepted, so a single-day range is allowed.
		to.setValue(date("2026-12-10"));
		// The CIF goes out under the key cif, not p_cif.
		assertEquals("referral_code.rptdesign {cif=00001001, p_date_begin=2026-12-10, p_date_end=2026-12-10}", view(screen));
	}

	@Test
	public void combinedStatementPrintsByCifOrSegmentAndNeedsItsFilters() throws Exception {
		Window win = new Window();
		Listbox filterBy = list(win, "cmbDataFilterBy", null);
		Listbox segment = list(win, "cmbSegment", null);
		Textbox filter = add(win, new Textbox(), "txtDataFilter");
		Listbox month = list(win, "cmbMonthFilter", null);
		Label filterEmpty = add(win, new Label(), "errCmbDataFilterEmpty");
		// The composer needs the month error label, but the test never checks it.
		add(win, new Label(), "errCmbMonthFilterEmpty");
		CombinedStatementReportComposer screen = new CombinedStatementReportComposer();
		screen.doAfterCompose(win);

		// With no filter type chosen, only the filter-by error is expected.
		assertNull(view(screen));
		assertTrue(filterEmpty.isVisible());

		// CIF (the second filter) of the current month
		filterBy.setSelectedIndex(2);
		// Month index 1 is the current month and sends p_month_filter=0.
		month.setSelectedIndex(1);
		// CIF is chosen but its text is still empty, so View is still refused.
		assertNull(view(screen));
		filter.setValue("00001001");
		String report = view(screen);
		// Only the start is compared, because p_max_day depends on the current month's length.
		assertTrue(report, report.startsWith("combined_statement.rptdesign {p_cif_code=00001001, p_max_day="));

		// the seeded segment Priority, sent as its id's 32 hex digits
		filterBy.setSelectedIndex(3);
		// setSelectedIndex fires no select event, so the handler that fills the segment list is
		// called by hand.
		screen.onSelect$cmbDataFilterBy(null);
		assertEquals("Priority", segment.getItemAtIndex(1).getLabel());
		segment.setSelectedIndex(1);
		report = view(screen);
		assertTrue(report, report.startsWith("combined_statement_by_segment.rptdesign {p_max_day="));
		assertTrue(report, report.endsWith("p_month_filter=0, p_segment_id=52400000000000000003000000000014}"));

		// the months before (codes -1 and -2): the last day of that month
		for (int back = 1; back <= 2; back++) {
			month.setSelectedIndex(1 + back);
			Calendar then = Calendar.getInstance();
			// Calendar.add moves to the same month as the composer, so getActualMaximum gives that
			// month's day count, for example 28 or 29 when it lands on February.
			then.add(Calendar.MONTH, -back);
			report = view(screen);
			// Keys sort so that p_max_day comes before p_month_filter, and the segment id follows
			// after the comma.
			assertTrue(report, report.startsWith("combined_statement_by_segment.rptdesign {p_max_day="
					+ then.getActualMaximum(Calendar.DAY_OF_MONTH) + ", p_month_filter=-" + back + ","));
		}
	}
}
