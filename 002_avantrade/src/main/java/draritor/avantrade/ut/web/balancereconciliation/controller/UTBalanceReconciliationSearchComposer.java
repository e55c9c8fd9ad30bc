/*
 * Drives a reconciliation screen that compares stored unit balances with balances from an uploaded
 * pipe-delimited text file. An upload fills the shared lists datas, ifuas, sids and fundCodes. A
 * search then reads stored balances for the chosen date and CIF, by either the typed IFUA or the
 * uploaded IFUAs, and pairs each with the file line that has the same date, fund code, IFUA and
 * SID. The row renderer shows each pair either as Match or with adjustment inputs. Submit gathers
 * the checked rows and opens the confirm page, so the order is upload, then search, then page or
 * submit.
 */
package draritor.avantrade.ut.web.balancereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.BalanceReconciliation;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.domain.BalanceReconciliationExt;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.BalanceReconciliationEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTBalanceReconciliationSearchComposer extends CommonSearchComposer {

	private static final Logger LOGGER = Logger.getLogger(UTBalanceReconciliationSearchComposer.class);

	private static final long serialVersionUID = 1L;
	private AbstractMainWindowSearch parent;
	private Window winUTBalanceReconciliationSearch;
	/**
	 * Running row number that the renderer increments once per rendered row; reset to 0 by a new
	 * search and to the page offset by paging.
	 */
	private int indexSearch;
	private Datebox dtbBalanceDate;
	private Textbox txtCif;
	private Textbox txtIfua;

	private Textbox txtFileName;
	private Label errUploadData;
	private Label errorMessage;
	private Checkbox chkSelectAll;
	private Decimalbox dcmBox;
	private Paging paging;
	/**
	 * Zero-based offset of the first record on the current page, passed to the engine list calls.
	 */
	private int start;
	private int pageSize;
	/**
	 * Every paired row built by the last searchTransaction call, before page slicing and sorting.
	 */
	List<BalanceReconciliationExt> balanceReconExts = new ArrayList<BalanceReconciliationExt>();
	private static final String ENGINE = "UTBalanceReconciliationEngine";

	private BufferedReader buffReader;
	/**
	 * One split line per data row of the uploaded file, header excluded; column 0 is the booking
	 * date, 1 the IFUA, 3 the SID, 4 the fund code, 5 the fund name and 12 the outstanding unit
	 * balance.
	 */
	private List<String[]> datas = new ArrayList<String[]>();
	/**
	 * Column values gathered from the upload; these may hold duplicates until searchTransaction
	 * reduces them to distinct values.
	 */
	private List<String> ifuas = new ArrayList<String>();
	private List<String> sids = new ArrayList<String>();
	private List<String> fundCodes = new ArrayList<String>();

	/**
	 * Reassigned for each rendered row, so it only reflects the product of the row rendered last.
	 */
	private Product product;
	private StringBuilder formatUnit;
	private static final String MATCH = "Match";
	private static final String NOT_MATCH = "Not Match";

	/**
	 * Formats stored balance dates in the same yyyyMMdd form as file column 0, so the two can be
	 * compared as strings.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getUtResource("date.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the window's parent to be an AbstractMainWindowSearch, and that parent
		// is told which window is the search window.
		parent = (AbstractMainWindowSearch) winUTBalanceReconciliationSearch
				.getParent();
		parent.setWinSearch(winUTBalanceReconciliationSearch);

		dtbBalanceDate.setFormat(FormatterUtil.getDateFormat());
		dtbBalanceDate.setValue(DateUtil.getDateOnly(new Date()));
		// Page size comes from the records-per-page system parameter, or 10 if that lookup fails.
		pageSize = getRecordSize();
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	@Override
	protected void search() {
		// Method to override
	}

	/**
	 * Builds each grid row in a fixed column order: checkbox, row number, date, CIF, customer,
	 * investment account, product, branch, fund code, fund name, stored unit, file unit, then
	 * three status columns. Submit and validation find the last three columns by position from the
	 * row's end.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3543102066774887215L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BalanceReconciliationExt) data);
			}

			private void renderDataRow(Row row, final BalanceReconciliationExt balExt)
					throws DraritorException {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
						.getApplicationContext().getBean("UTTransactionEngine");
				// Overwritten on every rendered row; used for this row's unit format and
				// rounding.
				product=transactionEngine.getProductById(balExt.getProductId());
				
				Checkbox cbDet = new Checkbox();
				// The checkbox value carries the balance id, and the checkbox must stay the row's
				// first child because the select-all, validation and submit code all read it from
				// there.
				cbDet.setValue(balExt.getBalanceId().toString());
				cbDet.setParent(row);
				
				// Numbers continue across pages because paging sets indexSearch to the page offset
				// first; with page size 10, page index 2 shows 21 to 30.
				new Label(++indexSearch + "").setParent(row);
				
				new Label(sdf.format(balExt.getBalanceDate())).setParent(row);
				new Label(balExt.getCifBank()).setParent(row);
				new Label(balExt.getCustomerName()).setParent(row);
				new Label(balExt.getInvAccountNo()).setParent(row);
				new Label(balExt.getProductName()).setParent(row);
				new Label(balExt.getCustBranchName()).setParent(row);
		                new Label(balExt.getFundCode()).setParent(row);
				new Label(balExt.getFundName()).setParent(row);
				new Label(balExt.getCurrentUnit().toString()).setParent(row);
				new Label(balExt.getOutstandingUnitSinvest().toString()).setParent(row);

				Listbox listbox = new Listbox();
				
						// A row matches only if the IFUA, the fund code and the units agree.
						// compareTo ignores scale, so stored 10.0 and file 10.00 count as equal
						// here. The fund code test is case-sensitive, while pairing ignored case,
						// so codes that differ only in case render as Not Match.
						if (balExt.getInvFundUnitAccount().equals(balExt.getInvestorFundUnitAccNo())
								&& balExt.getIssuerProductCode().equals(balExt.getFundCode())
								&& balExt.getCurrentUnit().compareTo(balExt.getOutstandingUnitSinvest()) == 0 ) {
							// Two empty labels hold the places of the adjustment listbox and the
							// unit box, which keeps the status label last for both kinds of row.
							new Label("").setParent(row);
							new Label("").setParent(row);
							new Label(MATCH).setParent(row);
						} else {
							Listitem listitem = new Listitem();
							listitem.setLabel(AdjustmentType.ADJ_DOWN.getLabel());
							listitem.setValue(AdjustmentType.ADJ_DOWN.getCode());
							listitem.setParent(listbox);
							// Down adjustment is selected by default, so a Not Match row always
							// has a selected item when submitted.
							listitem.setSelected(true);

							Listitem listitem2 = new Listitem();
							listitem2.setLabel(AdjustmentType.ADJ_UP.getLabel());
							listitem2.setValue(AdjustmentType.ADJ_UP.getCode());
							listitem2.setParent(listbox);

							listbox.setMold("select");
							listbox.setParent(row);

							// Builds the display pattern from the product's unit decimals; 4
							// decimals gives #,##0.0000 and 0 decimals gives #,##0.
							formatUnit = new StringBuilder("#,##0");

							if (product.getUnitDecimal().shortValue() > 0) {
								formatUnit.append(".");
								for (int i = 0; i < product.getUnitDecimal().shortValue(); i++) {
									formatUnit.append("0");
								}
							}

							dcmBox = new Decimalbox();
							// The box rounds with the product's unit rounding mode, which
							// FormatterUtil converts to the integer form that the box expects.
							int roundingUnit = FormatterUtil.getIntRoundingMode(product
									.getUnitRounding());
							dcmBox.setRoundingMode(roundingUnit);
							dcmBox.setFormat(formatUnit.toString());
							dcmBox.setParent(row);

							new Label(NOT_MATCH).setParent(row);
						}

				// On every row tick, the select-all box is ticked only when all rows with a
				// checkbox are ticked.
				cbDet.addEventListener(org.zkoss.zk.ui.event.Events.ON_CHECK, new SerializableEventListener() {

							private static final long serialVersionUID = 4648254337862862965L;

							public void onEvent(Event event) throws Exception {

								String eventName = event.getName();
								if (eventName.equals(org.zkoss.zk.ui.event.Events.ON_CHECK)) {
									List<Row> rows = gridSearchResult.getRows()
											.getChildren();
									if (doCheckAll(rows)) {
										chkSelectAll.setChecked(true);
									} else {
										chkSelectAll.setChecked(false);
									}
								}
							}
						});
			}
		};
	}
	
	/**
	 * Runs a fresh search from offset start, pairs the stored rows with file lines, sorts the
	 * current page's rows with unmatched ones first, and binds them to the grid and pager.
	 */
	protected void searchTransaction() throws DraritorException {
		
		BalanceReconciliationEngine balanceReconciliationEngine = (BalanceReconciliationEngine) ContextHelper
				.getApplicationContext().getBean(ENGINE);
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");		
		
		int totalSize = 0;
		int countSidIfua = 0;
		List<BalanceReconciliation> balanceRecons = new ArrayList<BalanceReconciliation>();
		balanceReconExts = new ArrayList<BalanceReconciliationExt>();
		List<BalanceReconciliationExt> displayedTrx = new ArrayList<BalanceReconciliationExt>();

		// Reducing the lists to distinct values means that the count check below compares distinct
		// IFUAs, not file lines.
		sids = sids.stream().distinct().collect(Collectors.toList());
		ifuas = ifuas.stream().distinct().collect(Collectors.toList());
		fundCodes = fundCodes.stream().distinct().collect(Collectors.toList());
		
		LOGGER.info("Jumlah sid: " + sids.size() + ", sids: " + sids);
		LOGGER.info("Jumlah ifua: " + ifuas.size() + ", ifuas: " + ifuas);
	    LOGGER.info("Jumlah fundCode: " + fundCodes.size() + ", fundCodes: " + fundCodes);
		countSidIfua = (int) balanceReconciliationEngine.countSidIfua(sids, ifuas);
		LOGGER.info("countSidIfua: " + countSidIfua);
		// If fewer SID and IFUA pairs are found than there are distinct uploaded IFUAs, a warning
		// is shown, but the search goes on.
		if(countSidIfua < ifuas.size()) {
			errUploadData.setValue(CommonFns.getLabel("msg.ut.balancereconciliation.investment.account.not.found"));
			errUploadData.setVisible(true);
		}
		
		// A typed IFUA narrows the query to that account; otherwise the query covers every
		// uploaded IFUA. Both query forms filter by the uploaded fund codes.
		if (!StringUtil.isNullStr(txtIfua.getValue())) {
			totalSize = (int) balanceReconciliationEngine.countBalanceReconciliation(
					dtbBalanceDate.getValue(), txtCif.getValue(), txtIfua.getValue(), fundCodes);
			
			// Keeps the offset inside the result size; with totalSize 5 and start 10, start
			// becomes 4.
			if (start > totalSize) {
				start = totalSize - 1;
			}
			
			balanceRecons = balanceReconciliationEngine.listBalanceReconciliation(dtbBalanceDate.getValue(),
					txtCif.getValue(), txtIfua.getValue(),
					fundCodes, start, pageSize);
		} else {
			totalSize = (int) balanceReconciliationEngine.countBalanceReconciliationByUpload(
					dtbBalanceDate.getValue(), txtCif.getValue(), ifuas, fundCodes);
			
			if (start > totalSize) {
				start = totalSize - 1;
			}
			
			balanceRecons = balanceReconciliationEngine
					.listBalanceReconciliationByUpload(dtbBalanceDate.getValue(), txtCif.getValue(),
							ifuas, fundCodes, start, pageSize);
		}
		
		// For each stored row, the first file line that agrees on date, fund code (ignoring case),
		// IFUA and SID is used, and any later duplicates are ignored.
		if(!balanceRecons.isEmpty()) {
			for (BalanceReconciliation balanceRecon : balanceRecons) {
				boolean foundMatchingData = false;
				for (String[] data : datas) {
					String balanceDateSinvest = data[0];
					String balanceDateAvantrade = dateFormat.format(balanceRecon.getBalanceDate());
					
					// Lines for other dates are skipped first, before the other key fields are
					// read.
					if (!balanceDateSinvest.equalsIgnoreCase(balanceDateAvantrade)) {
						continue;
					}

					String fundCode = data[4];
					String issuerProductCode = balanceRecon.getIssuerProductCode();
					
					String ifuaFile = data[1];
					String ifuaAvantrade = balanceRecon.getInvFundUnitAccount();
					
					String sidFile = data[3];
					String sidAvantrade = balanceRecon.getSid();

					if (!fundCode.equalsIgnoreCase(issuerProductCode) || !ifuaFile.equals(ifuaAvantrade)
							|| !sidFile.equals(sidAvantrade)) {
						continue;
					}

					BalanceReconciliationExt balanceReconExt = new BalanceReconciliationExt();
					// Copies the common bean properties from the stored row, then sets the
					// file-side values that the renderer compares.
					BeanUtils.copyProperties(balanceRecon, balanceReconExt);
					balanceReconExt.setInvestorFundUnitAccNo(data[1]);
					balanceReconExt.setFundCode(data[4]);
					balanceReconExt.setFundName(data[5]);
					balanceReconExt.setCurrentUnit(balanceRecon.getCurrentUnit());
					// new BigDecimal throws NumberFormatException for text that is not a plain
					// decimal, such as a value with grouping commas, and nothing here catches it.
					balanceReconExt.setOutstandingUnitSinvest(new BigDecimal(data[12]));
					balanceReconExt.setBidNAV(balanceRecon.getBidNAV());
					balanceReconExt.setOfferNAV(balanceRecon.getOfferNAV());

					// Branch code and name are filled only when a branch detail is found;
					// otherwise they keep what copyProperties set.
					Branch branch = branchEngine
							.loadBranchDetail(balanceRecon.getTrxBranchId());
					if (branch != null) {
						balanceReconExt.setTrxBranchCode(branch.getBranchCode());
						balanceReconExt.setTrxBranchName(branch.getBranchName());
					}
	
						balanceReconExts.add(balanceReconExt);
				
					foundMatchingData = true;
					break;
				}
				
				// A stored row with no agreeing file line is left out of the grid, and a balance
				// date warning is shown.
				if (!foundMatchingData) {
					errUploadData.setValue(CommonFns.getLabel("msg.ut.balancereconciliation.errorbalancedate"));
					errUploadData.setVisible(true);
				}
			}
			
			// Take the slice of matched rows for the current page
			for (int i = start; i < start + pageSize && i < balanceReconExts.size(); i++) {
				displayedTrx.add(balanceReconExts.get(i));
			}
		} 
		
		// Rows with a null stored or file unit are dropped by this sort.
		List<BalanceReconciliationExt> sortedDisplayedTrx = sortBalanceReconcileStartFromUnmatchToMatch(displayedTrx);
		
		paging.setPageSize(pageSize);
		paging.setTotalSize(totalSize);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// The pager is given a new listener each time a search runs.
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);
		
		modelList = new ListModelList(sortedDisplayedTrx);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}
	

	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 5554262819804487776L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();

			// Converts the page index to a record offset; with page size 10, page index 2 gives
			// start 20.
			start = pageSize * pageNo;
			refreshModel(start);
		}
	}

	/**
	 * Reloads one page from the database and pairs each row with the first file line of the same
	 * date, fund code, IFUA and SID.
	 */
	void refreshModel(int start) throws DraritorException {
		BalanceReconciliationEngine balanceReconciliationEngine = (BalanceReconciliationEngine) ContextHelper
				.getApplicationContext().getBean(ENGINE);
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		
		// Row numbering restarts at the page offset, before the clamp below, which only changes
		// the parameter and not the start field.
		this.indexSearch = start;

		modelList.clear();

		int totalSize = 0;
		List<BalanceReconciliation> balanceRecons = new ArrayList<BalanceReconciliation>();

		List<BalanceReconciliationExt> displayedTrx = new ArrayList<BalanceReconciliationExt>();

		if (!StringUtil.isNullStr(txtIfua.getValue())) {
			totalSize = (int) balanceReconciliationEngine.countBalanceReconciliation(
					dtbBalanceDate.getValue(), txtCif.getValue(), txtIfua.getValue(), fundCodes);
			
			if (start > totalSize) {
				start = totalSize - 1;
			}
			
			balanceRecons = balanceReconciliationEngine.listBalanceReconciliation(dtbBalanceDate.getValue(),
					txtCif.getValue(), txtIfua.getValue(),
					fundCodes, start, pageSize);
		} else {
			totalSize = (int) balanceReconciliationEngine.countBalanceReconciliationByUpload(
					dtbBalanceDate.getValue(), txtCif.getValue(), ifuas, fundCodes);
			
			if (start > totalSize) {
				start = totalSize - 1;
			}
			
			balanceRecons = balanceReconciliationEngine
					.listBalanceReconciliationByUpload(dtbBalanceDate.getValue(), txtCif.getValue(),
							ifuas, fundCodes, start, pageSize);
		}
		
		// Uses the same pairing rules as searchTransaction, but adds paired rows straight to the
		// page and does not sort them by match state.
		if(!balanceRecons.isEmpty()) {
			for (BalanceReconciliation balanceRecon : balanceRecons) {
				boolean foundMatchingData = false;
				for (String[] data : datas) {
					String balanceDateSinvest = data[0];
					String balanceDateAvantrade = dateFormat.format(balanceRecon.getBalanceDate());
					
					if (!balanceDateSinvest.equalsIgnoreCase(balanceDateAvantrade)) {
						continue;
					}

					String fundCode = data[4];
					String issuerProductCode = balanceRecon.getIssuerProductCode();
					
	
					if (!fundCode.equalsIgnoreCase(issuerProductCode)
							|| !data[1].equals(balanceRecon.getInvFundUnitAccount())
							|| !data[3].equals(balanceRecon.getSid())) {
						continue;
					}

					BalanceReconciliationExt balanceReconExt = new BalanceReconciliationExt();
					BeanUtils.copyProperties(balanceRecon, balanceReconExt);
					balanceReconExt.setInvestorFundUnitAccNo(data[1]);
					balanceReconExt.setFundCode(data[4]);
					balanceReconExt.setFundName(data[5]);
					balanceReconExt.setCurrentUnit(balanceRecon.getCurrentUnit());
					balanceReconExt.setOutstandingUnitSinvest(new BigDecimal(data[12]));
					balanceReconExt.setBidNAV(balanceRecon.getBidNAV());
					balanceReconExt.setOfferNAV(balanceRecon.getOfferNAV());

					Branch branch = branchEngine
							.loadBranchDetail(balanceRecon.getTrxBranchId());
					if (branch != null) {
						balanceReconExt.setTrxBranchCode(branch.getBranchCode());
						balanceReconExt.setTrxBranchName(branch.getBranchName());
					}
					
					displayedTrx.add(balanceReconExt);
					foundMatchingData = true;
					break;
				}
				
				if (!foundMatchingData) {
					// Only makes the label visible, so it shows whatever text it last held.
					errUploadData.setVisible(true);
				}
			}
		}
				
		// Only the total is updated, so the pager keeps its own active page and size.
		paging.setTotalSize(totalSize);
		modelList = new ListModelList(displayedTrx);
		gridSearchResult.setModel(modelList);
	}
	
	/**
	 * Accepts only media whose format is txt. It clears all upload lists before parsing, so each
	 * upload replaces the previous one and does not add to it.
	 */
	public void onUpload$btnUpload(UploadEvent e) {
		Media media = e.getMedia();

		if (!datas.isEmpty()) {
			datas.clear();
		}
		ifuas.clear();
		sids.clear();
		fundCodes.clear();

		if (media != null && media.getFormat().equalsIgnoreCase("txt")) {
			errUploadData.setVisible(false);
			txtFileName.setText(media.getName());

			// Picks a reader to suit how the media holds its content: byte array, reader, string
			// or stream. The byte and stream cases decode with the platform default charset.
			if (media.isBinary() && media.inMemory()) {
				this.buffReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(media.getByteData())));
			} else if (!media.isBinary() && !media.inMemory()) {
				buffReader = new BufferedReader(media.getReaderData());
			} else if (!media.isBinary() && media.inMemory()) {
				buffReader = new BufferedReader(new StringReader(media.getStringData()));
			} else if (media.isBinary() && !media.inMemory()) {
				buffReader = new BufferedReader(new InputStreamReader(media.getStreamData()));
			}
			try {
				if (buffReader != null) {
					this.processFile(buffReader);
				} else {
					errUploadData.setValue("Please select a valid file first.");
					errUploadData.setVisible(true);
				}
			} catch (DraritorException ex) {
				LOGGER.error("Error while processing the file", ex);
				datas.clear();
				ifuas.clear();
				sids.clear();
				fundCodes.clear();
				errUploadData.setValue(ex.getMessage());
				errUploadData.setVisible(true);
			}
		}else {
			errUploadData.setValue(CommonFns.getLabel("msg.ut.balancereconciliation.invalidfile"));
			errUploadData.setVisible(true);
		}

	}
	
	/**
	 * Checks that the first line equals the expected header exactly. Each later line must then
	 * have 15 columns and valid yyyyMMdd dates in columns 0 and 14, and is added to the shared
	 * lists.
	 */
	protected void processFile(Reader reader) throws DraritorException {
		BufferedReader br = new BufferedReader(reader);

		String sCurrentLine;
		
		String[] expectedHeader = {
				"Booking Date", 
				"Investor Fund Unit A/C No.",
				"Investor Fund Unit A/C Name",
				"SID", "Fund Code",
				"Fund Name", 
				"IM Code", 
				"IM Name", 
				"CB Code", 
				"CB Name",
				"SA Code", 
				"SA Name", 
				"Outstanding Unit Balance", 
				"Amount (IDR Equivalent)",
				"Last Balance Change Date" 
		}; 

		try {
			int lineNumber = 0;
			int expectedColumnCount = expectedHeader.length;

			while ((sCurrentLine = br.readLine()) != null) {
				lineNumber++;
				// String.split drops trailing empty strings, so a line whose last columns are
				// blank yields fewer than 15 values and fails the column count check.
				String[] row = sCurrentLine.split("\\|");

				if (lineNumber == 1) {
					 // The comparison is exact and case-sensitive, column by column, so extra
					 // spaces or reordered headings reject the whole file.
					 if (!Arrays.equals(row, expectedHeader)) {
			                throw new DraritorException(
			                		ReturnCode.UPLOAD_FAILED.getCode(), 
			               			CommonFns.getLabel("msg.ut.balancereconciliation.invalidstructure"));
			            }
					
					continue;
				}
				
				if(row.length != expectedColumnCount) {
					throw new DraritorException(ReturnCode.UPLOAD_FAILED.getCode(),
							"Invalid file structure at line " + lineNumber + ": Expected " + expectedColumnCount + " columns, but found " + row.length);
				}
				
				// Only the booking date and the last balance change date are checked, both in the
				// yyyyMMdd form.
				if (!isValidDate(row[0]) || !isValidDate(row[14])) {
					throw new DraritorException(ReturnCode.UPLOAD_FAILED.getCode(),
							"Invalid date format at line " + lineNumber);
				}
				
				// Rows read before a failing line stay in these lists until the upload handler
				// clears them on the exception.
				ifuas.add(row[1]);
				sids.add(row[3]);
				fundCodes.add(row[4]);
				datas.add(row);
			}

		} catch (IOException e) {
			// The error is only logged and not rethrown, so lines read before it stay in the lists
			// and the upload handler reports no error.
			e.printStackTrace();
			LOGGER.error("error", e);
		}
	}
	
	/**
	 * Returns true when the value parses with the yyyyMMdd pattern and false on a parse error.
	 */
	private boolean isValidDate(String value) {
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
            LocalDate.parse(value, formatter);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }
	
	public void onClick$btnBalanceReconciliationSearch(Event e) throws DraritorException {		
		
		Date date = dtbBalanceDate.getValue();
		Date today = DateUtil.getDateOnly(new Date());
		// Both counters are reset, so a new search starts on its first page with row numbers from
		// 1.
		indexSearch = 0;
		start = 0;
		
		// VALIDATE DATA TIDAK KE UPLOAD
		if (fundCodes.isEmpty()) {
			errorMessage.setValue(CommonFns.getLabel("msg.ut.balancereconciliation.error.not.uploaded.file"));
			errorMessage.setVisible(true);
		} else {
			errorMessage.setVisible(false);		
			errUploadData.setVisible(false);
			searchTransaction();
		}		
	}
	
	
	/**
	 * Applies the select-all state to each row's first-child checkbox. Ticking skips checkboxes
	 * whose id starts with file, while unticking clears all of them.
	 */
	public void onCheck$chkSelectAll(Event e) {
		Checkbox checkbox;
		List<Row> rows = gridSearchResult.getRows().getChildren();
		Iterator<Row> iterator = rows.iterator();
		while (iterator.hasNext()) {
			Row row = iterator.next();
			checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (chkSelectAll.isChecked()) {
				if (!checkbox.getId().startsWith("file")) {
					checkbox.setChecked(true);
				}
			} else {
				checkbox.setChecked(false);
			}
		}
	}
	
	
	/**
	 * After validation passes, each ticked row's model object gets its adjustment type, adjusted
	 * units, a new adjustment id, its status text as remark and the file name. These objects are
	 * then passed to the confirm page.
	 */
	public void onClick$btnSubmit(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		
		try {
			
			if (doReconciliationBalance()) {
			
				List<BalanceReconciliationExt> listBalanceReconciliationExt = new ArrayList<BalanceReconciliationExt>();
				Checkbox chk = null;
				Listbox listBox = null;
				Decimalbox decimalBox = null;
				
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
						.getApplicationContext().getBean("UTTransactionEngine");
				
				List<Row> rows = gridSearchResult.getRows().getChildren();
				
				for (int i = 0; i < rows.size(); i++) {
										
					Row row = rows.get(i);

					Component child = row.getFirstChild();
					if (child instanceof Checkbox) {
						chk = (Checkbox) child;
					}
					
					// These are the last two inputs before the status label: the unit box (or an
					// empty label) and the adjustment listbox (or an empty label).
					Component unitComponent = row.getLastChild().getPreviousSibling();
					Component balComponent = row.getLastChild().getPreviousSibling().getPreviousSibling();
		
					if (chk.isChecked()) {
						// Row index i is used as the model index, which relies on the rows being
						// rendered in model order.
						BalanceReconciliationExt balanceReconciliationExt = (BalanceReconciliationExt) modelList.get(i);
						
						if (balComponent instanceof Label) {
							// Match rows always get the up adjustment type, since they have no
							// listbox to choose from.
							balanceReconciliationExt.setAdjustmentType(AdjustmentType.ADJ_UP.getCode());
						} else if (balComponent instanceof Listbox) {
							listBox = (Listbox) balComponent;
							balanceReconciliationExt.setAdjustmentType((Short) listBox.getSelectedItem().getValue());
						}
						
						if (unitComponent instanceof Label) {
							// Match rows get a zero adjustment.
							balanceReconciliationExt.setBalanceReconciliation(new BigDecimal(0));
						} else if (unitComponent instanceof Decimalbox) {
							decimalBox = (Decimalbox) unitComponent;
							Product rowProduct = transactionEngine.getProductById(balanceReconciliationExt.getProductId());
							int productScale = rowProduct.getUnitDecimal().shortValue();
							RoundingMode unitRoundingMode = FormatterUtil.getRoundingMode(rowProduct.getUnitRounding());
							// The entered units are rescaled to the product's unit decimals with
							// its rounding mode; with two decimals and a half-up mode, 1.235
							// becomes 1.24.
							balanceReconciliationExt.setBalanceReconciliation(decimalBox.getValue().setScale(productScale,unitRoundingMode));
						}
						
						balanceReconciliationExt.setAdjustmentId(UUID.randomUUID());
						Label status = (Label) row.getLastChild();
						balanceReconciliationExt.setRemark(status.getValue());
						balanceReconciliationExt.setFileName(txtFileName.getText());
						
						listBalanceReconciliationExt.add(balanceReconciliationExt);
					}					
				}
				
				args.put("listBalanceReconciliationExt", listBalanceReconciliationExt);
				navigateTo(ResourceHelper.getUtResource("zul.utBalanceReconciliationConfirm"), args, winUTBalanceReconciliationSearch);
			}
		} catch (Exception ex) {
			// Any failure is only logged, and navigation does not happen.
			LOGGER.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * At least one row must be ticked, and each ticked Not Match row must have its unit box
	 * filled; otherwise the matching error is shown and false is returned.
	 */
	public boolean doReconciliationBalance() {
		boolean result = false;
		
		List<Row> rows = gridSearchResult.getRows().getChildren();
		
		if (doValidate(rows)) {
			if (doValidateUnits(rows)) {
				errorMessage.setVisible(false);
				result = true;
			} else {
				errorMessage.setValue(CommonFns.getLabel("msg.ut.balancereconciliation.units.notfilled"));
				errorMessage.setVisible(true);
				result = false;
			}
		} else {
			errorMessage.setValue(CommonFns.getLabel("msg.ut.balancereconciliation.nodetailchecked"));
			errorMessage.setVisible(true);
			result = false;
		}
		
		return result;
	}

	/**
	 * Returns true if any row's first-child checkbox is ticked; an empty grid gives false.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean checked = false;
		
		Checkbox checkbox;
		for (Row row : rows) {
			checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;

				if (checkbox.isChecked()) {
					checked = true;
				}
			}
		}
		
		return checked;
	}
	
	/**
	 * Returns false if any ticked row has a unit box that isEmptyDecimalbox reports as empty;
	 * Match rows have no unit box and always pass.
	 */
	public boolean doValidateUnits (List<Row> rows) {
		boolean check = true;
		
		Checkbox checkbox;
		Decimalbox dcmBox;
		
		for (Row row : rows) {
			checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			
			dcmBox = null;
			Component component = row.getLastChild().getPreviousSibling();
			if (component instanceof Decimalbox) {
				dcmBox = (Decimalbox) row.getLastChild().getPreviousSibling();
			}
			
			if (checkbox != null
	                && checkbox.isChecked()
	                && dcmBox != null) {
	            if (ComponentValidation.isEmptyDecimalbox(dcmBox, errorMessage)) {
	                check = false;
	            }
	        }
		}
		
		
		return check;
		
	}
	
	/**
	 * Returns true when every row's first-child checkbox is ticked, and also for an empty grid.
	 */
	boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		
		Checkbox checkbox;
		for (Row row : rows) {
			checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;

				if (!checkbox.isChecked()) {
					checked = false;
				}
			}
		}

		return checked;
	}

	/**
	 * Reads the records-per-page system parameter and falls back to 10 only on DraritorException;
	 * a non-numeric value throws NumberFormatException, which is not caught here.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return size;
	}

	/**
	 * Puts rows whose units differ before rows whose units are equal and keeps input order within
	 * each group. It uses equals, which compares scale, so 10.0 and 10.00 land in the first group
	 * even though the renderer shows them as Match.
	 */
	private List<BalanceReconciliationExt> sortBalanceReconcileStartFromUnmatchToMatch(List<BalanceReconciliationExt> datas) {
		
		List<BalanceReconciliationExt> unMatchBalanceRecon = new ArrayList<BalanceReconciliationExt>();
		List<BalanceReconciliationExt> matchBalanceRecon = new ArrayList<BalanceReconciliationExt>();
		
		if (!datas.isEmpty()) {
			for (BalanceReconciliationExt balanceRecon : datas ) {
				if (balanceRecon.getCurrentUnit() != null
						&& balanceRecon.getOutstandingUnitSinvest() != null
						&& !balanceRecon.getCurrentUnit().equals(balanceRecon.getOutstandingUnitSinvest())) {
					unMatchBalanceRecon.add(balanceRecon);
				
			    } else if (balanceRecon.getCurrentUnit() != null
						&& balanceRecon.getOutstandingUnitSinvest() != null
						&& balanceRecon.getCurrentUnit().equals(balanceRecon.getOutstandingUnitSinvest())) {
					matchBalanceRecon.add(balanceRecon);
				}
			}
			// Appending the equal-unit rows to the unequal list gives the combined order without a
			// comparator.
			unMatchBalanceRecon.addAll(matchBalanceRecon);
		}
		
		return unMatchBalanceRecon;
		
	}	
	
}
