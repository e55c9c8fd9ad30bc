/*
 * Search page for subscription money transfers, filtered by NAV date, investment manager and
 * currency, with paged results and a checkbox on each row. The search button resets paging and
 * calls searchData. searchData clears the selection, then counts and fetches one page and swaps in
 * a new grid model. As the renderer draws each row, it records that row's checkbox together with
 * its transfer in lstCheckbox. That list is shared by select-all, by getCheckedValue and by the
 * transfer button. The transfer button validates the checked transfers and sends them to the
 * confirm page under "lstTransfer".
 */
package draritor.avantrade.ut.web.subscriptionmoneytransfer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.SubscriptionMoneyTransfer;
import draritor.avantrade.ut.model.engine.SubscriptionMoneyTransferEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.util.CheckBoxValueWrapper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class SubscriptionMoneyTransferSearchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager.getLogger(SubscriptionMoneyTransferSearchComposer.class);
	private static final long serialVersionUID = 1L;

	public static final String ARGS_LST_TRANSFER = "lstTransfer";
	
	/**
	 * The enclosing transaction main window; this window registers itself with it as the search
	 * window.
	 */
	private AbstractMainWindowTransaction parent;
	private Window winSubscriptionMoneyTransferSearch;

	private Button btnTransfer;
	private DateboxRefined dtbNavDate;
	private Listbox lbInvestmentManager;
	private Listbox lbCurrency;
	
	private Checkbox chkAll;

	/**
	 * Pairs each rendered row's checkbox with its transfer. The renderer fills it and searchData
	 * clears it, so it only ever holds the rows of the current page.
	 */
	private List<CheckBoxValueWrapper<SubscriptionMoneyTransfer>> lstCheckbox = new ArrayList<CheckBoxValueWrapper<SubscriptionMoneyTransfer>>();

	/**
	 * Shown when Transfer is pressed with nothing checked; hidden at the start of the next
	 * transfer attempt and whenever a row renders.
	 */
	private Label lblTransferErrorMessage;

	private Paging paging;
	/**
	 * Read once at compose time; searchData uses it as the fetch limit and the paging listener
	 * uses it to turn a page number into an offset.
	 */
	private int pageSize;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowTransaction) winSubscriptionMoneyTransferSearch.getParent();
		parent.setWinSearch(winSubscriptionMoneyTransferSearch);

		// Fills the manager listbox; searchData treats selected index 0 as no manager filter.
		loadInvManagerCode();
		
		pageSize = getRecordSize();
		
		// Starts empty; the grid gets its first model only in searchData.
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
	}
	
	/**
	 * The page size comes from the RECORD_PER_PAGE system parameter and falls back to 10 when the
	 * lookup throws DraritorException. A non-numeric value throws NumberFormatException, which is not
	 * caught here.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		int size = 10;
		try {
			SysParam sysParam= refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(),e);
		} 
		
		return size;
	}

	private void loadInvManagerCode() throws DraritorException {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("UTReferenceLookupEngine");
		List<InvestmentManager> invManagerList = engineRef.getInvestmentManagers();

		// Each item's value is the InvestmentManager itself, which searchData reads back to get
		// the manager id.
		for (InvestmentManager invManager : invManagerList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(invManager.getFullName());
			listitem.setValue(invManager);
			listitem.setParent(lbInvestmentManager);
		}
	}

	/**
	 * Copies chkAll's state onto the checkboxes of the current page only, since lstCheckbox holds
	 * nothing else.
	 */
	public void onCheck$chkAll(Event e) {
		for (CheckBoxValueWrapper<SubscriptionMoneyTransfer> chkWrapper : lstCheckbox) {
			chkWrapper.getCheckbox().setChecked(chkAll.isChecked());
		}
	}

	public void onClick$btnSearch(Event e) throws DraritorException {
		// Resets to the first page so the displayed page matches the offset 0 fetched below; later
		// page changes go through OnPagingEventListener.
		paging.setActivePage(0);
		paging.addEventListener(ZulEvents.ON_PAGING, new OnPagingEventListener());
		searchData(0);
	}

	public void onClick$btnTransfer(Event event) throws DraritorException {
		ArrayList<SubscriptionMoneyTransfer> lstTransfer = getCheckedValue();
		lblTransferErrorMessage.setVisible(false);
		
		// An empty selection shows the error label and stops before any navigation.
		if (lstTransfer.isEmpty()) {
			lblTransferErrorMessage.setVisible(true);
			return;
		}
		
		// If any checked transfer has a null or blank fund cash account name or number, a message
		// box is shown and the method returns; a name of "  " trims to empty and also blocks
		// navigation.
		for (SubscriptionMoneyTransfer moneyTransfer : lstTransfer) {
			if (moneyTransfer.getFundCashAccountName() == null || 
					moneyTransfer.getFundCashAccountName().trim().isEmpty() ||
					moneyTransfer.getFundCashAccountNo() == null ||
					moneyTransfer.getFundCashAccountNo().trim().isEmpty() 
					) {
				try {
					Messagebox.show("Account Name or Account Number Can Not Be Empty");
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		Map<String, Object> map = new HashMap<String, Object>();
		// The confirm page receives the checked transfers under "lstTransfer".
		map.put(ARGS_LST_TRANSFER, lstTransfer);
		navigateTo(ResourceHelper.getUtResource("zul.subscriptionMoneyTransferConfirm"), map,
				winSubscriptionMoneyTransferSearch);
		
	}

	private ArrayList<SubscriptionMoneyTransfer> getCheckedValue() {
		ArrayList<SubscriptionMoneyTransfer> lstTransfer = new ArrayList<SubscriptionMoneyTransfer>();
		for (CheckBoxValueWrapper<SubscriptionMoneyTransfer> chkWrapper : lstCheckbox) {
			if (chkWrapper.getCheckbox().isChecked()) {
				lstTransfer.add(chkWrapper.getValue());
			}
		}

		return lstTransfer;
	}

	/**
	 * start is the zero-based offset of the first row to fetch. Clearing chkAll, the model and
	 * lstCheckbox first keeps checks from an earlier page out of the next transfer.
	 */
	private void searchData(int start) throws DraritorException {
		chkAll.setChecked(false);
		modelList.clear();
		lstCheckbox.clear();

		SubscriptionMoneyTransferEngine transferEngine = (SubscriptionMoneyTransferEngine) ContextHelper
				.getApplicationContext().getBean("subscriptionMoneyTransferEngine");
		
		UUID investmentManagerId = null;
		// Index 0 counts as no filter, so a null manager id is passed to the engine; currency
		// follows the same rule.
		if(lbInvestmentManager.getSelectedIndex()>0 && lbInvestmentManager.getSelectedItem()!= null)
			investmentManagerId = ((InvestmentManager)lbInvestmentManager.getSelectedItem().getValue()).getInvManagerId();
		
		String currency=null;
		if(lbCurrency.getSelectedIndex()>0 && lbCurrency.getSelectedItem() != null)
			currency= (String) lbCurrency.getSelectedItem().getValue();

		// The count and the page query use the same date, manager and currency filters. The count
		// becomes the paging total; for example, 25 matches with a page size of 10 give three
		// pages.
		int totalSize = transferEngine.countSubscriptionMoneyTransfer(dtbNavDate.getValue(),investmentManagerId,currency);
		
		List<SubscriptionMoneyTransfer>
		lstData=transferEngine.searchSubscriptionMoneyTransfer(dtbNavDate.getValue(),investmentManagerId,currency, start,pageSize);

		paging.setTotalSize(totalSize);
		paging.setPageSize(pageSize);
		paging.setDetailed(true);
		paging.setParent(divSearchResult);
			
		// A new model replaces the old one, and the renderer refills lstCheckbox as the new rows
		// are drawn.
		modelList = new ListModelList(lstData);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	/**
	 * Turns a paging event into a fetch offset: with pageSize 10, active page 2 gives start 20, so
	 * rows 21 to 30 are fetched.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 5554262819804487776L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			int start = pageSize * pageNo;
			searchData(start);
		}
	}

	@Override
	protected void search() {

	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066774887215L;

			public void render(Row row, Object data) throws Exception {
				// Hides any earlier transfer error whenever rows are drawn, so a new search or
				// page clears the message.
				lblTransferErrorMessage.setVisible(false);
				renderDataRow(row, (SubscriptionMoneyTransfer) data);
			}

			private void renderDataRow(Row row, SubscriptionMoneyTransfer data) throws DraritorException {
				Checkbox chk = new Checkbox();
				chk.setParent(row);
				// The wrapper is registered when the row renders, which is how getCheckedValue and
				// select-all reach this row.
				lstCheckbox.add(new CheckBoxValueWrapper<SubscriptionMoneyTransfer>(chk, data));
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

					@Override
					public void onEvent(Event event) throws Exception {
						Checkbox chk = (Checkbox) event.getTarget();
						// Unchecking any row clears select-all; checking a row never sets it.
						if (!chk.isChecked()) {
							chkAll.setChecked(false);
						}
					}

				});
			

				new Label(data.getSubsAccountNo()).setParent(row);
				new Label(data.getSubsAccountName()).setParent(row);
				// The nominal is formatted with the format.decimal.nom pattern and appears in two
				// columns.
				new Label(numberFormatDecimal.format(data.getNominal())).setParent(row);
				new Label(data.getFundCashAccountNo()).setParent(row);
				new Label(data.getFundCashAccountName()).setParent(row);
				new Label(numberFormatDecimal.format(data.getNominal())).setParent(row);
				new Label("KSEIIDJ1").setParent(row);
				new Label("DMN69").setParent(row);
				new Label(data.getSettlementStatus()).setParent(row);
				// Adds a rejection notes column after the settlement status.
				new Label(data.getRejectionNotes()).setParent(row);

			}
		};
	}
}
