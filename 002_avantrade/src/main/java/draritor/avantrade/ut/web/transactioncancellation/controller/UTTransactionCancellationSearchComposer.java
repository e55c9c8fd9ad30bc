/*
 * Runs a paged search screen for transactions that may be cancelled, and opens a detail page for
 * the transaction whose number is clicked. Setup reads system parameters for page size,
 * application type and how many days back the default date window starts, and uses the application
 * type to choose which grid columns show. The search button and the paging bar both go through
 * getTrxCancellationList, which reads the input boxes again on each call and asks the cancellation
 * engine for a total count and one page of rows. The renderer then fills each grid row, numbering
 * rows from the shared indexSearch counter.
 */
package draritor.avantrade.ut.web.transactioncancellation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionCancellationEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTTransactionCancellationSearchComposer  extends
CommonSearchComposer {
private static final Logger logger = LogManager
		.getLogger(UTTransactionCancellationSearchComposer.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Host window found as this window's parent at compose time; it is told which window is the
	 * search window.
	 */
	private AbstractMainWindowTransaction parent;

	private Window winUTTransactionCancellationSearch;
	


	/**
	 * Running row number shown in the first cell; the renderer increments it once per row, so it
	 * must be reset to the page's start offset before each model is set.
	 */
	private int indexSearch;



	private Textbox txtTransactionNo;
	private DateboxRefined dtbTransactionDate;

	private Textbox txtCustomerCIF;

	private Textbox txtInvestmentAccountNumberSA;
	


	private Paging paging;
	
	/**
	 * Zero-based offset of the first record of the current page, passed to the engine's list
	 * query.
	 */
	private int start;
	
	/**
	 * Rows per page, read once at compose time from RECORD_PER_PAGE, falling back to 10.
	 */
	private int pageSize;
	
	/**
	 * A single listener instance, added to the paging bar by every search.
	 */
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();
	
	private Column colBranchName;

	private Column colSellingAgentName;

	private Column colInvAccNoSA;
	
	private Row rowInvAccountNoSA;
	
	private Label errInvalidDate;

	private Label errTrxDateYesterday;
	
	/**
	 * Code of the application type from the APPLICATION_TYPE parameter; it selects which columns
	 * and cells are shown. It is set at compose time and set again for every rendered row.
	 */
	private short appType;

	private static final String ENGINE = "UTTransactionCancellationEngine";
	
	/**
	 * Lookup code whose value gives how many days before today the default search window starts.
	 */
	private static final String TRX_CAN_DATE_FILTER = "TRX_CAN_DATE_FILTER";

	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Earliest transaction date accepted as a search start; compose sets it to today minus the
	 * lookup's day count.
	 */
	Date startDate = DateUtil.getDateOnly( new Date() );
	/**
	 * Transaction date of the last query. getTrxCancellationList overwrites it with the date box
	 * value or today.
	 */
	Date trxDate = DateUtil.getDateOnly(new Date());
	

	@Override
	@SuppressWarnings("rawtypes")
	public void doAfterCompose(Component comp) throws Exception {

		// The super call must run first so the wired components used below are already set.
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowTransaction) winUTTransactionCancellationSearch.getParent();
		parent.setWinSearch(winUTTransactionCancellationSearch);
		
		pageSize = getRecordSize();

		modelList = new ListModelList();

		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// getLookupValue is called on the result without a null check, so the lookup must exist
		// for setup to finish.
		LookupDetail lookupDetails = refEngine.getLookupByCode(TRX_CAN_DATE_FILTER);
		logger.info("lookupDetails value : {}", lookupDetails.getLookupValue());
		dtbTransactionDate.setFormat(FormatterUtil.getDateFormat());
		dtbTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
		Date curentDate = new Date();
		int minusDays = 1;
		try {
			// The day count is taken from the text after the first dash. For example, "T-3" splits
			// into "T" and "3", which gives 3 days. A value with no dash gives one element, so
			// strings[1] throws; that exception is caught and logged, and the default of 1 day is
			// kept.
			String [] strings = lookupDetails.getLookupValue().split("-");
			
			if (strings.length > 0) {

				minusDays = Integer.parseInt(strings[1]);
			}else {
				logger.error("format business parameter TRX_CAN_DATE_FILTER not valid, system will use default range value T-1");
			}
		} catch (Exception ex) {
			logger.error(ex);
		}
		// With today D and minusDays 3, startDate becomes D-3 with the time removed.
		startDate =	DateUtil.getDateOnly(DateUtil.getDateMinusDay(curentDate, minusDays));
		logger.info(" startDate on compose {}", startDate);
		SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		appType = Short.valueOf(sysPar.getParamValue());
		// Selling-agent installs show the branch column and hide the selling agent column and the
		// SA investment account row and column. Custodian installs do the opposite. Any other code
		// leaves the columns as the page defines them.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			colBranchName.setVisible(true);
			colSellingAgentName.setVisible(false);	
			rowInvAccountNoSA.setVisible(false);
			colInvAccNoSA.setVisible(false);
		}else if(appType == ApplicationType.CUSTODIAN.getCode()){
			colBranchName.setVisible(false);
			colSellingAgentName.setVisible(true);
			rowInvAccountNoSA.setVisible(true);
			colInvAccNoSA.setVisible(true);
		}

	}

	/**
	 * Builds the arguments handed to the detail page: the application type and the clicked
	 * transaction.
	 */
	public Map<String, Object> getArgs(Transaction transactionObject) {

		Map<String, Object> args = new HashMap<String, Object>();
        args.put("appType", appType);
        args.put("transactionObject", transactionObject);
		
		return args;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3543102066774887215L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);

			}

			// Appends cells in order: row number, transaction number link, type description and
			// customer CIF. The last cells depend on appType: a branch name for selling-agent
			// installs, or for custodian installs a "-" placeholder, the SA account numbers and
			// the selling agent name. Any cell without data shows "-".
			private void renderDataRow(Row row,
					final Transaction trx) throws DraritorException {

				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
						.getApplicationContext().getBean("UTTransactionEngine");
				
				BranchEngine branchEngine = (BranchEngine) ContextHelper
						.getApplicationContext().getBean("branchEngine");
				
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
				
				CustomerEngine customerEngine = (CustomerEngine) ContextHelper
						.getApplicationContext().getBean("customerEngine");
				
				// Re-reads the application type for each row, so every row asks the parameter
				// engine again.
				appType = Short.valueOf(referenceLookupEngine
						.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

				String strCode = trx.getTrxNo();

				A code = new A(strCode);
				// The listener keeps this row's transaction, so a click opens the detail page for
				// that transaction inside the search window.
				code.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = 6861281917016519285L;

							@Override
							public void onEvent(Event event) throws Exception {

								String eventName = event.getName();

								if (eventName.equals(Events.ON_CLICK)) {
									navigateTo(
											ResourceHelper
													.getUtResource("zul.utTransactionCancellationDetail"),
											getArgs(trx),
											winUTTransactionCancellationSearch);
								}

							}

						});

				// Pre-increment makes numbering start at start + 1. For example, page 2 with 10
				// rows per page begins at 21.
				new Label(++indexSearch + "").setParent(row);
				code.setParent(row);

				new Label(TrxType.fromInt(trx.getTrxType().shortValue())
						.getDescription()).setParent(row);
				
				Customer customer = null;

				customer = customerEngine.getCustomerById(trx.getCustomerId());
				if (customer == null) {
					new Label("-").setParent(row);
				} else {
					new Label(customer.getCifBank()).setParent(row);
				}
				
				if(appType == ApplicationType.SELLINGAGENT.getCode()){
					Branch branch = null;
					if (trx.getTrxBranchId() != null) {

						branch = branchEngine.loadBranchDetail(trx.getTrxBranchId());
					}

					if (branch != null) {
						new Label(branch.getBranchName()).setParent(row);
					} else {
						new Label("-").setParent(row);
					}
				}else if(appType == ApplicationType.CUSTODIAN.getCode()){
					// Filler for the branch column, which custodian installs hide, so later cells
					// keep their places.
					new Label("-").setParent(row);
					String invAccountNumbersSA = null;
					invAccountNumbersSA = transactionEngine.getInvAccountNumbersSA(trx.getCustomerId());
					
				    if (null == invAccountNumbersSA) {
						new Label("-").setParent(row);
					} else {
						
						// Collapses a comma, any spaces and a second comma into one comma, then
						// trims spaces and then commas from both ends. For example, ",123, ,456,"
						// becomes "123,456". A string left empty after this is shown as "-".
						invAccountNumbersSA = invAccountNumbersSA.replaceAll(", *+,", ",");
						invAccountNumbersSA = StringUtils.trimLeadingCharacter(invAccountNumbersSA, ' ');
						invAccountNumbersSA = StringUtils.trimTrailingCharacter(invAccountNumbersSA, ' ');
						invAccountNumbersSA = StringUtils.trimLeadingCharacter(invAccountNumbersSA, ',');
						invAccountNumbersSA = StringUtils.trimTrailingCharacter(invAccountNumbersSA, ',');
						logger.debug("after: \"" + invAccountNumbersSA + "\"");

						if (invAccountNumbersSA.equals("")) {
							new Label("-").setParent(row);
						} else {
							new Label(invAccountNumbersSA).setParent(row);
						}
					}
					SellingAgentEngine sellingAgentEngine;
					SellingAgent sellingAgent = null;
					if (trx.getSellingAgentId() != null) {
						sellingAgentEngine = (SellingAgentEngine) ContextHelper
								.getApplicationContext().getBean("sellingAgentEngine");
						sellingAgent = sellingAgentEngine
								.getSellingAgentById(trx.getSellingAgentId());
					}
					if(sellingAgent != null){
						new Label(sellingAgent.getDisplayName()).setParent(row);
					}else{
						new Label("-").setParent(row);
					}
				}
			}

	};

	}
	
	
	/**
	 * Returns true, and hides errInvalidDate, when DateUtil.diffDays(trxDate, today) is at most
	 * the LIMIT_BACKDATE_DAY parameter; otherwise it shows that label. A non-numeric parameter
	 * makes Integer.valueOf throw.
	 */
	private boolean doValidateTrxDate(Date trxDate) 
		      throws DraritorException
		{
		      errInvalidDate.setVisible(false);
		      Date now = DateUtil.getDateOnly(new Date());
		      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
		          .getApplicationContext().getBean("ReferenceLookupEngine");
		      SysParam param = refEngine.getSysParamById(SysParamId.LIMIT_BACKDATE_DAY);
		      int limitBackdate = Integer.valueOf(param.getParamValue());
		      if(DateUtil.diffDays(trxDate, now) <= limitBackdate) {
		        errInvalidDate.setVisible(false);
		        return true;
		      } else {
		        errInvalidDate.setVisible(true);
		        return false;
		      }
		}
	
	/**
	 * Runs a new search from the first page: it sets the total, page size and page 0 on the paging
	 * bar, places the bar in the result area, and replaces the grid model with the first page of
	 * rows.
	 */
	protected void searchTransaction() throws DraritorException {
		TransactionCancellationEngine transactionEngine = (TransactionCancellationEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionCancellationEngine");

		final TrxCancellationList trxCancellationList = getTrxCancellationList(transactionEngine);


		paging.setTotalSize(trxCancellationList.totalSize);
		paging.setPageSize(pageSize);
		paging.setActivePage(0);
		paging.setDetailed(true);

		paging.addEventListener("onPaging", onPagingEventListener);
		paging.setParent(divSearchResult);
		
		
		modelList = new ListModelList(trxCancellationList.transactions);
		gridSearchResult.setModel(modelList);

		divSearchResult.setVisible(true);

	}
	
	private TrxCancellationList getTrxCancellationList(TransactionCancellationEngine transactionEngine) throws DraritorException {
		//jika transaction date tidak diisikan
		trxDate = DateUtil.getDateOnly(
				(dtbTransactionDate.getValue() == null ? new Date() : dtbTransactionDate.getValue())
				);
		// startDateQuery starts as the default window start and is set to null in the two cases
		// below before the engine calls.
		Date startDateQuery = startDate;
		
		// outside the allowed range: query only today, without a start date
		if (trxDate.before(startDate) || trxDate.after(DateUtil.getDateOnly( new Date() )))
		{
			startDateQuery = null;
			trxDate = DateUtil.getDateOnly(new Date());
		} 
	
			// Blank inputs become null. Other inputs are wrapped by StringUtil.wrappedByWildCard
			// before being passed as filters.
			String custCif = StringUtil.isNullStr(txtCustomerCIF.getValue()) ? null
					: StringUtil.wrappedByWildCard(txtCustomerCIF.getValue());
			String trxNo = StringUtil.isNullStr(txtTransactionNo.getValue()) ? null
					: StringUtil.wrappedByWildCard(txtTransactionNo.getValue());
			String invAccNo = StringUtil
					.isNullStr(txtInvestmentAccountNumberSA.getValue()) ? null : StringUtil
					.wrappedByWildCard(txtInvestmentAccountNumberSA.getValue());

			// The user's own date box value is tested here, not the adjusted trxDate. An entered
			// date plus any text filter drops the start date from the query.
			if(dtbTransactionDate.getValue() != null){
				if (custCif != null || trxNo != null || invAccNo != null) {

					startDateQuery = null;

				}
			}
			

			// The count and the page query take the same filters, so the total on the paging bar
			// matches the rows that can be paged through.
			final int totalSize = (int) transactionEngine
					.countTransactionForCancellation(custCif,  trxNo,
							trxDate, startDateQuery,
							invAccNo);

			final List<Transaction> transactions = transactionEngine
					.listTransactionForCancellation(custCif, trxNo,
							trxDate, startDateQuery, invAccNo, start,
							pageSize);
			
			final TrxCancellationList trxCancellationList = new TrxCancellationList(
					totalSize, transactions);
			return trxCancellationList;
	}

	/**
	 * Holder pairing the total match count with one page of transactions from a single query pass.
	 */
	private static class TrxCancellationList {
		public final int totalSize;
		public final List<Transaction> transactions;

		public TrxCancellationList(int totalSize,
				List<Transaction> transactions) {
			this.totalSize = totalSize;
			this.transactions = transactions;
		}
	}

    
	public final class OnPagingEventListener implements
	SerializableEventListener {

		private static final long serialVersionUID = 5554262819804487776L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Converts the page index to a record offset. For example, pageSize 10 and page 2 give
			// start 20.
			start = pageSize * pageNo;

			refreshModel(start);
		}
	}
	
	/**
	 * Rebuilds the grid for another page. indexSearch is set to start first so row numbers
	 * continue across pages. The filters are read again from the inputs, so edits made after the
	 * search apply when paging.
	 */
	void refreshModel(int start) throws DraritorException {
		TransactionCancellationEngine transactionEngine = (TransactionCancellationEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionCancellationEngine");

		indexSearch = start;
		modelList.clear();
		final TrxCancellationList trxCancellationList = getTrxCancellationList(transactionEngine);

		paging.setTotalSize(trxCancellationList.totalSize);
		modelList = new ListModelList(trxCancellationList.transactions);

		gridSearchResult.setModel(modelList);

	}
	
	
	/**
	 * The local trxDate hides the field and is only logged. Both error labels are hidden, and the
	 * counter and offset are set back to zero, so a new search starts numbering at 1 on the first
	 * page.
	 */
	public void onClick$btnTransactionSearch(Event e) throws DraritorException
	  {
		  
		  
		Date trxDate =  dtbTransactionDate.getValue();
		Date now = DateUtil.getDateOnly(new Date());
		logger.info("[trxDate] "+trxDate);
		logger.info("[now] "+now);
		
		
		    errInvalidDate.setVisible(false);
		    errTrxDateYesterday.setVisible(false);
		    
			indexSearch = 0;
			start=0;
		

			searchTransaction();
			
	  }
	
	protected void search() {
	}
	
/**
 * Reads RECORD_PER_PAGE. If the lookup throws DraritorException, the error is logged and 10 is
 * returned.
 */
private int getRecordSize(){
		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		SysParam sysParam;
		// If the parameter lookup throws DraritorException, the page size stays 10.
		int size = 10;
		try {
			sysParam = refEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());

		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		
		
		return size;
		
	
	}

}
