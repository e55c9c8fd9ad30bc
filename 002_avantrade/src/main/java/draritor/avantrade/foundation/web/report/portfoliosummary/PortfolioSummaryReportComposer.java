/*
 * Searches customers by CIF, name and investment account number and shows them in a grid with
 * paging done by the query. Each row has a link that opens the portfolio summary report for that
 * customer in a modal viewer. doAfterCompose must run first: it sets the row renderer, the model
 * and the page size. The search button and the paging listener then both call refreshModel. They
 * share the stored search criteria and the offset and limit fields, so paging always repeats the
 * last search.
 */
package draritor.avantrade.foundation.web.report.portfoliosummary;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class PortfolioSummaryReportComposer extends CommonComposer {
	private static final long serialVersionUID = 644861488990996489L;

	private Textbox txtCustomerCif;
	private Textbox txtCustomerName;
	private Textbox txtInvAccountNo;
	
	private Label lblError;
	private Div divResult;

	/**
	 * limit is the page size and is fixed once at compose time. offset is the index of the first
	 * row to fetch, equal to limit times the zero-based page number.
	 */
	private int offset;
	private int limit;

	/**
	 * These hold the criteria as they were when search was clicked. Later pages reuse them even if
	 * the user has since edited the text boxes.
	 */
	private String cif;
	private String name;
	private String invAccount;

	private Grid grdSearch;
	private Paging paging;

	private ListModelList customerModelList;

	private static final Logger log = 
			LogManager.getLogger(PortfolioSummaryReportComposer.class);

	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFoundationResource("report.date.param.format"));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The grid stays bound to this one list. refreshModel clears and refills it in place, and
		// the grid redraws from it.
		customerModelList = new ListModelList();

		grdSearch.setRowRenderer(createGridRowRenderer());
		grdSearch.setModel(customerModelList);

		// limit must be set before any search, because refreshModel passes it as the number of
		// rows to fetch.
		limit = getRecordSize();

		divResult.setVisible(false);
		paging.setPageSize(limit);
		paging.setDetailed(true);
		paging.addEventListener(ZulEvents.ON_PAGING, new OnPagingEventListener());
	}

	/**
	 * Falls back to 10 rows per page when the system parameter lookup throws DraritorException.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Only DraritorException is caught here. A parameter value that is not a number makes
		// Integer.valueOf throw NumberFormatException out of this method.
		int size = 10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return size;
	}
	
	public String getReportName() {
		return ResourceHelper.getFoundationResource("report.portfolio_summary");
	}

	public Map<String, Object> getReportParameter(String cif) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("p_cust_cif", cif);
		param.put("currentDate", DateUtil.getDateOnly(new Date()));
		return param;
	}
	
	public void onClick$btnSearch(Event e) {
		// Resetting both offset and the active page keeps the paging control and the query on the
		// first page for a new search.
		offset = 0;
		lblError.setVisible(false);
		customerModelList.clear();

		cif = txtCustomerCif.getValue();
		name = txtCustomerName.getValue();
		invAccount = txtInvAccountNo.getValue();

		paging.setActivePage(0);

		refreshModel(offset);

		divResult.setVisible(true);
	}

	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 5554262819804487776L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// The page number is zero-based. With limit 10, page 2 gives offset 20, which
				// fetches rows 21 to 30.
				offset = limit * pageNo;
				refreshModel(offset);
			}
		}
	}

	private void refreshModel(int offset) {
		lblError.setVisible(false);
		// The list is cleared before the query. If the query fails, the grid shows no rows and
		// only the error label.
		customerModelList.clear();

		CommonDAO dao = (CommonDAO) ContextHelper.getApplicationContext().getBean("CommonDAO");
		long totalSize = 0;

		try {
			customerModelList.addAll(dao.listCustomers(cif, name, 
					invAccount, offset, limit));

			// The total count uses the same criteria but no offset, so the paging control can work
			// out how many pages there are. On failure this line is skipped and the previous total
			// stays.
			totalSize = dao.countCustomer(cif, name, invAccount);
			paging.setTotalSize((int) totalSize);

		} catch (DraritorException ex) {
			lblError.setValue(MessageHelper.getMessage(ex.getCode()));
			lblError.setVisible(true);
			Clients.scrollIntoView(lblError);
		}
	}
	
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066774887215L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Customer) data);
			}

			private void renderDataRow(Row row, final Customer cust) throws DraritorException {
				CommonDAO dao = (CommonDAO) ContextHelper.getApplicationContext().getBean("CommonDAO");
				new Label("" + cust.getCifBank()).setParent(row);

				StringBuilder custName = new StringBuilder();
				// A personal customer starts with the first name. The middle and last names
				// follow, each after a space. The company name is added only when the last name is
				// null. For example, a non-personal customer with no names and company "X" shows
				// "X".
				if (cust.getCustomerType().equals(CustomerType.PERSONAL.getCode())) {
					if (cust.getFirstName() != null) {
						custName.append(cust.getFirstName());
					}
				}
				if (cust.getMiddleName() != null) {
					custName.append(" ").append(cust.getMiddleName());
				}
				if (cust.getLastName() != null) {
					custName.append(" ").append(cust.getLastName());
				} else {
					if (cust.getCompanyName() != null) {
						custName.append(cust.getCompanyName());
					}
				}
				new Label(custName.toString()).setParent(row);

				String invAccountNumbers = null;
				invAccountNumbers = dao.
						getInvAccountNumbers(cust.getCustomerId());

				// A null result from the account lookup is shown as "-" so the column is never
				// blank.
				if (invAccountNumbers == null) {
					new Label("-").setParent(row);
				}
				else {
					new Label(invAccountNumbers).setParent(row);
				}
				
				A viewReport = new A("View Report");
				// The listener keeps this row's customer, so each link opens the report for its
				// own CIF.
				viewReport.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -5354576840065899217L;

					@Override
					public void onEvent(Event event) throws Exception {
						Map<String, Object> args = new HashMap<String, Object>();

						String reportName = getReportName();
						if (reportName != null) {
							args.put("reportName", reportName);
							// The parameters are the customer's CIF and today's date without its
							// time part, taken when the link is clicked.
							args.put("reportParam", getReportParameter(cust.getCifBank()));

							log.info("show report : " + getReportName());

							Window c = (Window) Executions.createComponents(
									ResourceHelper.getFoundationResource("zul.reportViewer"), null, args);
							// An exception from doModal is logged and swallowed, so it does not
							// spread out of the click handler.
							try {
								c.doModal();
							} catch (Exception ex) {
								log.info(ex.getMessage(), ex);
							}
						}
					}

				});
				viewReport.setParent(row);
			}

		};

	}
	
}
