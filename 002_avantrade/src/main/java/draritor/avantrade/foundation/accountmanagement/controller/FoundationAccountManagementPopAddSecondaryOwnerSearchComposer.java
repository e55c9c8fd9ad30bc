/*
 * Searches customers by CIF, first name and last name in a popup and lets the user pick one as a
 * secondary owner. The search button resets the counters and asks AccountEngine for the match
 * count to size the paging. It then loads the first page. Each paging event reloads the page at
 * offset pageNo*limit. indexSearch is shared state: it is set before each load and bumped by the
 * renderer once per row, which gives running row numbers across pages. The add button copies the
 * chosen customer into the Customer passed as arg "object" and hands it to the optional "caller"
 * before closing.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationAccountManagementPopAddSecondaryOwnerSearchComposer
		extends CommonSearchComposer {
	private static final long serialVersionUID = 1939713311177447048L;
	private Window winCommonAddSecondaryOwnerSearchResult;
	private static final Logger logger = LogManager
			.getLogger(FoundationAccountManagementPopAddSecondaryOwnerSearchComposer.class);
	private Textbox txtFirstName, txtLastName, txtCif;
	private Listbox cmbSortedBy;
	private Radiogroup rgrSearchResult;
	private Groupbox grbSearchCustomerResult;
	/**
	 * indexSearch is the next row number the renderer prints; offSet and limit are the page
	 * window, which the search button sets to 0 and 10.
	 */
	private int indexSearch, offSet, limit;
	private Paging paging;
	/**
	 * Total match count from the search button; page changes reuse it, so the paging keeps its
	 * size without a new count.
	 */
	private int countLookup;
	private Label errCheckEmpty;

	public FoundationAccountManagementPopAddSecondaryOwnerSearchComposer() {
		super();
	}

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		modelList = new ListModelList();
		// The renderer is attached before any model is set, so every row the grid builds goes
		// through renderDataRow.
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		paging.addEventListener("onPaging", new OnPagingEventListener());
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2433092842578591930L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Customer) data);
			}

			// Columns go radio, running number, name, fixed text, type; onClick$btnAdd uses the
			// radio's selected index as the model index, so each model entry needs exactly one
			// radio in order.
			private void renderDataRow(Row row, Customer customer) {
				Radio rd = new Radio();
				rd.setParent(row);
				// Post-increment, so the first row shows the value set before the load: after
				// refreshModel(10) the rows read 11, 12, and so on.
				new Label(indexSearch++ + "").setParent(row);
				
				// CustomerType.PERSONAL (1) is a personal customer
				if (customer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()) {
					new Label(customer.getFirstName() + " "
							+ customer.getMiddleName() + " "
							+ customer.getLastName()).setParent(row);
				} else {
					new Label(customer.getCompanyName()).setParent(row);
				}
				
				// The same literal goes into this column for every customer.
				new Label("XXXXX").setParent(row);
				
				// CustomerType.PERSONAL is shown as PERSONAL; every other type is shown as CORPORATE.
				if (customer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()) {
					new Label("PERSONAL").setParent(row);
				} else {
					new Label("CORPORATE").setParent(row);
				}

			}
		};
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void search() {
		String sortedBy = "";
		if (cmbSortedBy.getSelectedItem() != null) {
			sortedBy = cmbSortedBy.getSelectedItem().getValue().toString();
		}
		List<Customer> customers = null;
		try {
			AccountEngine accountEngine = (AccountEngine) ContextHelper
					.getApplicationContext().getBean("accountEngine");
			customers = accountEngine.searchCustomerListOwner(txtCif.getValue(),
					txtFirstName.getValue(),
					txtLastName.getValue(), sortedBy, 0, 10);
		} catch (DraritorException e) {
			logger.info(e.getMessage(), e);
		}
		modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);
		// The renderer is re-attached together with the new model.
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	/* Button Click */
	public void onClick$btnCancel(Event e) {
		// Detaching the window closes the popup without calling back the caller.
		winCommonAddSecondaryOwnerSearchResult.setParent(null);
	}

	public void onClick$btnSearch(Event e) throws WrongValueException,
			DraritorException {
		indexSearch = 1;
		offSet = 0;
		limit = 10;
		AccountEngine accountEngine = (AccountEngine) ContextHelper
				.getApplicationContext().getBean("accountEngine");
		// The count uses the same three filters as the list query but no sort key.
		countLookup = accountEngine.countCustomerForSecondaryOwner(
				txtCif.getValue(), txtFirstName
				.getValue(), txtLastName.getValue());
		paging.setPageSize(limit);
		paging.setTotalSize(countLookup);
		// Goes back to the first page, so a new search never opens on a page left from an earlier
		// search.
		paging.setActivePage(0);
		search();
		grbSearchCustomerResult.setVisible(true);
	}

	public void onClick$btnAdd(Event e) throws DraritorException {
		boolean flag = false;
		// The Customer from arg "object" is changed in place, so the opener's own object gets the
		// copied id, names and CIF bank.
		Customer customer = (Customer) arg.get("object");
		if (rgrSearchResult.getSelectedItem() != null) {
			Customer customerData = (Customer) modelList
					.get(rgrSearchResult.getSelectedIndex());
			customer.setCustomerId(customerData.getCustomerId());
			customer.setFirstName(customerData.getFirstName());
			customer.setMiddleName(customerData.getMiddleName());
			customer.setLastName(customerData.getLastName());
			customer.setCifBank(customerData.getCifBank());
			flag = true;
			// The callback is optional; with no caller the popup still closes after the copy.
			FoundationAmSearchSecondaryOwnerResultInterface caller = (FoundationAmSearchSecondaryOwnerResultInterface) arg
					.get("caller");
			if (caller != null) {
				caller.doAfterSearchSecondaryOwnerResult(customer);
			}
		}
		// The popup closes only when a row was selected; with no selection it stays open and shows
		// the empty-selection label.
		if (flag) {
			winCommonAddSecondaryOwnerSearchResult.onClose();
		} else {
			errCheckEmpty.setVisible(true);
		}
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 5458487698521136387L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Active page is zero-based: page 2 with limit 10 gives offset 20.
				offSet = pageNo * limit;
				refreshModel(offSet);
			}
		}
	}

	/**
	 * Reloads one page at the given offset with the current filters and sort; the total count is
	 * not queried again.
	 */
	void refreshModel(int offset) throws WrongValueException, DraritorException {
		// Numbering carries on across pages: offset 20 makes the first row show 21.
		indexSearch = offset + 1;
		modelList.clear();
		String sortedBy = "";
		if (cmbSortedBy.getSelectedItem() != null) {
			sortedBy = cmbSortedBy.getSelectedItem().getValue().toString();
		}

		AccountEngine accountEngine = (AccountEngine) ContextHelper
				.getApplicationContext().getBean("accountEngine");
		List<Customer> customers = accountEngine.searchCustomerListOwner(txtCif.getValue(),
				txtFirstName.getValue(), txtLastName.getValue(), sortedBy,
				offset, limit);
		paging.setTotalSize(countLookup);
		modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);
	}

}
