/*
 * Drives a ZK search screen for management fee posting files: the user picks an optional
 * investment manager, month and year and a required fee type, and the checked result rows are sent
 * on to a confirmation page. searchData expands any missing month or year into concrete month and
 * year pairs and calls getAllPeriodManagementFeePostingFile for each pair, which gets date ranges
 * from generateStartEndPeriod and records from the posting file engine. The row renderer builds a
 * checkbox, labels and an editable exchange rate for each record and registers each checkbox in
 * lstPostingFile. Search state (uiPeriod, uiYear, feeTypes, lstPostingFile) is written by
 * searchData and the renderer and read later by select-all and submit, so a search has to run
 * before submit can find anything.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupDetails;
import draritor.avantrade.foundation.model.constant.MonthShort;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ManagementFeeEngine;
import draritor.avantrade.ut.model.engine.ManagementFeePostingFileEngine;
import draritor.avantrade.ut.web.util.CheckBoxValueWrapper;
import draritor.avantrade.ut.web.util.InputDataUtils;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class ManagementFeePostingFileSearchComposer extends CommonSearchComposer {
	private final Logger log = LogManager.getLogger(ManagementFeePostingFileSearchComposer.class);
    private static final long serialVersionUID = 1L;

    private AbstractMainWindowSearch parent;
    private Window winManagementFeePostingFileSearch;
    private Listbox lbInvManager;
    private Listbox lbPeriod;
    private Listbox lbYear;
    private Listbox lbFeeType;
    private Checkbox chkAll;
    private Label lblErrEmptyCheckBox;
    private Label lblErrEmptyFeeType;
    
    /**
     * Pairs each rendered row's checkbox with its record; select-all and submit both read this
     * list, so it must hold only the rows currently drawn.
     */
    private List<CheckBoxValueWrapper<ManagementFeePostingFile>> lstPostingFile = new ArrayList<>();
    /**
     * Holds the fee type chosen at the last search, at most one entry, and is passed as is to the
     * confirmation page.
     */
    List<ManagementFeeType> feeTypes = new ArrayList<>();
    
    /**
     * Keys of the argument map handed to the confirmation page by onClick$btnSubmit.
     */
    public static final String ARGS_LST_POSTING_FILE = "postingFiles";
    public static final String ARGS_LST_FEE_TYPE = "feeTypes";
    
    /**
     * Month and year filters from the last search, null when the user left them unset; the
     * renderer shows these instead of the values taken from each record's begin date.
     */
    private String uiPeriod;
    private String uiYear;
    
    @Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowSearch) winManagementFeePostingFileSearch.getParent();
		parent.setWinSearch(winManagementFeePostingFileSearch);

		InputDataUtils.setInvestmentManager(lbInvManager, null);
		loadPeriod();
		InputDataUtils.setManagementFeePeriodYear(lbYear, null);
		loadFeeType();

		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Adds one item per MonthShort value, labelled by getValue and holding getCode; that code is
	 * later used as the MM part of ddMMyyyy and MMyyyy strings.
	 */
	private void loadPeriod() {
		for (MonthShort monthShort : MonthShort.values()) {
			Listitem listitem = new Listitem();
			listitem.setLabel(monthShort.getValue());
			listitem.setValue(monthShort.getCode());
			listitem.setParent(lbPeriod);
		}
	}

	/**
	 * Labels go through the ZK label lookup; the item value is the fee type code, which searchData
	 * casts back to Short.
	 */
	private void loadFeeType() {
		for (ManagementFeeType feeType : ManagementFeeType.values()) {
			Listitem listitem = new Listitem();
			listitem.setLabel(CommonFns.getLabel(feeType.getLabel()));
			listitem.setValue(feeType.getCode());
			listitem.setParent(lbFeeType);
		}
	}
	
	/**
	 * Sets every registered row checkbox to the select-all state, so only rows drawn by the last
	 * render are affected.
	 */
	public void onCheck$chkAll(Event e) {
		for (CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstPostingFile) {
			chkWrapper.getCheckbox().setChecked(chkAll.isChecked());
		}
	}

	/**
	 * Hides the no-selection error from an earlier submit before running a new search.
	 */
	public void onClick$btnSearch(Event e) throws DraritorException {
		lblErrEmptyCheckBox.setVisible(false);
		searchData();
	}

	/**
	 * Resets all search state first, reads the filters, and runs the query only when a fee type is
	 * chosen; without one it shows the fee type error and leaves the grid as it was.
	 */
	private void searchData() throws DraritorException {
		chkAll.setChecked(false);
		Boolean flag = true;
		uiPeriod = null;
		uiYear = null;
		feeTypes.clear();
		
		if (!lstPostingFile.isEmpty()) {
			lstPostingFile.clear();
		}

		ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine) ContextHelper
				.getApplicationContext().getBean("managementFeePostingFileEngine");
		UUID investmentManagerId = null;
		// Index 0 counts as no selection in each of these lists, so the first entry never acts as
		// a filter.
		if (lbInvManager.getSelectedIndex() > 0 && lbInvManager.getSelectedItem() != null) investmentManagerId = (UUID) lbInvManager.getSelectedItem().getValue();
		
		String period = null;
		if (lbPeriod.getSelectedIndex() > 0 && lbPeriod.getSelectedItem() != null) 
		{
			period = (String) lbPeriod.getSelectedItem().getValue();
			uiPeriod = period;
		} 
		
		String year = null;
		if (lbYear.getSelectedIndex() > 0 && lbYear.getSelectedItem() != null) 
		{
			year = lbYear.getSelectedItem().getValue().toString();
			uiYear = year;
		}

		ManagementFeeType feeType = null;
		if (lbFeeType.getSelectedIndex() > 0 && lbFeeType.getSelectedItem() != null)
		{	
			lblErrEmptyFeeType.setVisible(false);
			flag = true;
			// feeTypes holds only this single type, which getAllPeriodManagementFeePostingFile
			// reads back from its size-one case.
			feeType = ManagementFeeType.valueOf(((Short) lbFeeType.getSelectedItem().getValue()));
			feeTypes.add(feeType);
		}
		else
		{
			lblErrEmptyFeeType.setVisible(true);
			flag = false;
		}
		
		if(flag) {
			List<ManagementFeePostingFile> lstData = new ArrayList<ManagementFeePostingFile>();
			// No month and no year: every configured year is crossed with every month. With a
			// lookup value of 3 in year Y, that is Y, Y-1 and Y-2, each month by month.
			if(period == null && year == null)
			{
				List<Integer> years = getYearsOption();
				for(Integer yearOpt : years)
				{
					for(MonthShort periodOpt : MonthShort.values())
					{
						String periodYear = periodOpt.getCode().concat(String.valueOf(yearOpt));
						// months after today are skipped
						if (validateDate(periodYear).equals(false)) break;
						List<ManagementFeePostingFile> postingFiles = getAllPeriodManagementFeePostingFile(investmentManagerId, feeTypes, periodOpt.getCode(), String.valueOf(yearOpt));
						if(!postingFiles.isEmpty()) lstData.addAll(postingFiles);
					}
				}
			}
			else if(year == null)
			{
				List<Integer> years = getYearsOption();
				for(Integer yearOpt : years)
				{
					List<ManagementFeePostingFile> postingFiles = getAllPeriodManagementFeePostingFile(investmentManagerId, feeTypes, period, String.valueOf(yearOpt));
					if(!postingFiles.isEmpty()) lstData.addAll(postingFiles);
				}
			}
			else if(period == null)
			{
				for(MonthShort periodOpt : MonthShort.values())
				{
					List<ManagementFeePostingFile> postingFiles = getAllPeriodManagementFeePostingFile(investmentManagerId, feeTypes, periodOpt.getCode(), year);
					if(!postingFiles.isEmpty()) lstData.addAll(postingFiles);
				}
			}
			else
			{
				lstData = getAllPeriodManagementFeePostingFile(investmentManagerId, feeTypes, period, year);
			}
			
			// Reuses the grid's own model object, creating one only if the grid has none, so the
			// modelList field stays the same instance the exchange rate listener later resets.
			modelList = (ListModelList) gridSearchResult.getListModel();
			if (modelList == null) {
				modelList = new ListModelList();
				gridSearchResult.setModel(modelList);
			}
			modelList.clear();
			modelList.addAll(lstData);
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		}

	}

	@Override
	protected  SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066884887215L;

			// Called by ZK for each model element, so every element must be a
			// ManagementFeePostingFile.
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ManagementFeePostingFile) data);
			}

			private void renderDataRow(Row row, final ManagementFeePostingFile postingFile) {
				row.setValue(postingFile);
				Checkbox chk = new Checkbox();
				chk.setParent(row);
				// Every render adds a wrapper, which is why lstPostingFile is cleared before any
				// model reset.
				lstPostingFile.add(new CheckBoxValueWrapper<>(chk, postingFile));
				// Unchecking one row also clears select-all; checking a row never sets it back.
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						Checkbox chk = (Checkbox) event.getTarget();
						if (!chk.isChecked()) {
							chkAll.setChecked(false);
						}
					}
				});

				// The begin date is a ddMMyyyy string set by getAllPeriodManagementFeePostingFile,
				// so for "01032024" the month is "03" and the year "2024".
				String period = postingFile.getBeginDateRange().substring(2, 4);
				if(uiPeriod!=null)
				{
					new Label(MonthShort.fromCode(uiPeriod).getValue()).setParent(row);
				}
				else
				{
					new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				}
				
				String year = postingFile.getBeginDateRange().substring(4, 8);
				if(uiYear!=null)
				{
					new Label(uiYear).setParent(row);
				}
				else
				{
					new Label(year).setParent(row);
				}
				
				new Label(postingFile.getProductName()).setParent(row);
				new Label(getBigDecimalAsString(postingFile.getFeeAmountLcy())).setParent(row);
				
				final Decimalbox dbExchangeRate = new Decimalbox();
				dbExchangeRate.setValue(postingFile.getExchangeRate());
				dbExchangeRate.setParent(row);
				// The edited rate is written straight into the record, which is the same object
				// later handed to the confirmation page.
				dbExchangeRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 2264706274778553189L;
					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CHANGE)) {
							postingFile.setExchangeRate(dbExchangeRate.getValue());
							// Resetting the model re-renders the rows, so the computed amount
							// below picks up the edited exchange rate. Wrappers are cleared first
							// because each redraw adds new, unchecked checkboxes.
							lstPostingFile.clear();
							gridSearchResult.setModel(modelList);
						}
					}
				});
				
				// Shown amount is the local currency fee times the rate, for example 1,000 at a
				// rate of 15,500 gives 15,500,000; without a rate the cell is blank.
				BigDecimal feeAmountIdr = postingFile.getExchangeRate() == null ? null : postingFile.getFeeAmountLcy().multiply(postingFile.getExchangeRate());
				new Label(getBigDecimalAsString(feeAmountIdr)).setParent(row);
				
				new Label(getBigDecimalAsString(postingFile.getTaxAmount())).setParent(row);
			}
		};
	}

	/**
	 * Left empty; searching runs through onClick$btnSearch and searchData.
	 */
	@Override
	protected void search() {
	}
	
	/**
	 * Collects records whose row checkbox is ticked, in render order.
	 */
	private ArrayList<ManagementFeePostingFile> getCheckedValue() {
		ArrayList<ManagementFeePostingFile> postingFiles = new ArrayList<ManagementFeePostingFile>();
		for (CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstPostingFile) {
			if (chkWrapper.getCheckbox().isChecked()) {
				postingFiles.add(chkWrapper.getValue());
			}
		}
		return postingFiles;
	}
	
	/**
	 * With nothing ticked only the error label is shown; otherwise each chosen record gets its
	 * converted fee amount set and the page moves on to the confirmation view with the records and
	 * fee types.
	 */
	public void onClick$btnSubmit(Event event) throws DraritorException {
		ArrayList<ManagementFeePostingFile> postingFiles = getCheckedValue();
		
		lblErrEmptyCheckBox.setVisible(false);
		if (postingFiles.isEmpty()) {
			lblErrEmptyCheckBox.setVisible(true);
		} else {
			for (ManagementFeePostingFile postingFile : postingFiles) {
				// Same product as the grid column, so the stored amount matches what the user saw
				// after any rate edit.
				postingFile.setFeeAmountIdr(postingFile.getExchangeRate() == null ? null : postingFile.getFeeAmountLcy().multiply(postingFile.getExchangeRate()));
			}
			Map<String, Object> map = new HashMap<>();
			map.put(ARGS_LST_POSTING_FILE, postingFiles);
			map.put(ARGS_LST_FEE_TYPE, feeTypes);
			navigateTo(ResourceHelper.getUtResource("zul.utManagementFeePostingFileConfirm"), map, winManagementFeePostingFileSearch);
		}
		
	}
	
	/**
	 * Loads products for the given investment manager, or all products when none is given, then
	 * queries posting files per fee type; each returned record gets its begin and end range
	 * overwritten with the computed ddMMyyyy strings. The local list shadows the checkbox-wrapper
	 * field of the same name.
	 */
	private List<ManagementFeePostingFile> getAllPeriodManagementFeePostingFile(UUID invManagerId, List<ManagementFeeType> feeTypes, String period, String year) throws DraritorException {
		ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine) ContextHelper
				.getApplicationContext().getBean("managementFeePostingFileEngine");
		
		List<ManagementFeePostingFile> lstPostingFile = new ArrayList<>();
		List<Product> lstProducts;
		
		if(invManagerId != null)
		{
			lstProducts = postingFileEngine.selectProductByInvManager(invManagerId);
		}
		else
		{
			lstProducts = postingFileEngine.getAllProducts();
		}
		log.info("list product size: " + lstProducts.size());
		
		ManagementFeeType feeType = null;
		// Any other list size leaves feeType null and falls through to the branch that queries
		// every type.
		if(feeTypes.size() == 1)
		{
			feeType = feeTypes.get(0);
		}
		
		// Management fee periods depend on product setup, so it is queried once per product with
		// that product's own range.
		if(feeType != null && feeType.equals(ManagementFeeType.MANAGEMENT_FEE))
		{
			for(Product product : lstProducts)
			{
				log.info("fee type: " + feeType.getLabel());
				Map<String, String> startEndDate = generateStartEndPeriod(product.getProductId(), period, year, feeType);

				List<ManagementFeePostingFile> postingFiles = postingFileEngine.getManagementFeePostingFilePerPeriod(invManagerId, product.getProductId(), feeType, startEndDate.get("startDate"), startEndDate.get("endDate"));
				log.info("posting file size: " + postingFiles.size());
				if(!postingFiles.isEmpty())
				{
					for(ManagementFeePostingFile postingFile : postingFiles)
					{
						postingFile.setBeginDateRange(startEndDate.get("startDate"));
						log.info("posting file product id: " + postingFile.getProductId());
						log.info("posting file start date: " + postingFile.getBeginDateRange());
						postingFile.setEndDateRange(startEndDate.get("endDate"));
						lstPostingFile.add(postingFile);
					}
				}
			}
		}
		else if(feeType != null && (feeType.equals(ManagementFeeType.SWITCHING_FEE) || feeType.equals(ManagementFeeType.UPFRONT_FEE)))
		{
			log.info("fee type: " + feeType.getLabel());
			Map<String, String> startEndDate = generateStartEndPeriod(null, period, year, feeType);

			List<ManagementFeePostingFile> postingFiles = postingFileEngine.getManagementFeePostingFilePerPeriod(invManagerId, null, feeType, startEndDate.get("startDate"), startEndDate.get("endDate"));
			if(!postingFiles.isEmpty())
			{
				for(ManagementFeePostingFile postingFile : postingFiles)
				{
					postingFile.setBeginDateRange(startEndDate.get("startDate"));
					postingFile.setEndDateRange(startEndDate.get("endDate"));
					lstPostingFile.add(postingFile);
				}
			}
		}
		else
		{
			// Reached when there is no single type or the single type is none of the three named
			// ones; each ManagementFeeType value is then queried with the same per-product or
			// per-month rule as above.
			log.info("fee type: fee type all");
			for(ManagementFeeType managementFeeType : ManagementFeeType.values())
			{
				if(managementFeeType.equals(ManagementFeeType.MANAGEMENT_FEE))
				{
					for(Product product : lstProducts)
					{
						Map<String, String> startEndDate = generateStartEndPeriod(product.getProductId(), period, year, managementFeeType);
		
						List<ManagementFeePostingFile> postingFiles = postingFileEngine.getManagementFeePostingFilePerPeriod(invManagerId, product.getProductId(), managementFeeType, startEndDate.get("startDate"), startEndDate.get("endDate"));
						if(!postingFiles.isEmpty())
						{
							for(ManagementFeePostingFile postingFile : postingFiles)
							{
								postingFile.setBeginDateRange(startEndDate.get("startDate"));
								postingFile.setEndDateRange(startEndDate.get("endDate"));
								lstPostingFile.add(postingFile);
							}
						}
					}
				}
				else
				{
					Map<String, String> startEndDate = generateStartEndPeriod(null, period, year, managementFeeType);
					
					List<ManagementFeePostingFile> postingFiles = postingFileEngine.getManagementFeePostingFilePerPeriod(invManagerId, null, managementFeeType, startEndDate.get("startDate"), startEndDate.get("endDate"));
					if(!postingFiles.isEmpty())
					{
						for(ManagementFeePostingFile postingFile : postingFiles)
						{
							postingFile.setBeginDateRange(startEndDate.get("startDate"));
							postingFile.setEndDateRange(startEndDate.get("endDate"));
							lstPostingFile.add(postingFile);
						}
					}
				}
			}
			
		}
		
		log.info("list posting file size: " + lstPostingFile.size());
		
		return lstPostingFile;
	}
	
	/**
	 * Returns a map with "startDate" and "endDate" as ddMMyyyy strings. Management fees take their
	 * range from the product setup; other types use the calendar month, for example period "02"
	 * and year "2024" give "01022024" to "29022024".
	 */
	private Map<String, String> generateStartEndPeriod(UUID productId, String period, String year, ManagementFeeType feeType) throws DraritorException
	{
		ManagementFeeEngine managementFeeEngine  = (ManagementFeeEngine) ContextHelper.getApplicationContext()
				.getBean("ManagementFeeEngine");
		
		Map<String, String> startEndDate = new HashMap<>();
		
		String strStartDate;
		String strEndDate;
		
		if(feeType.equals(ManagementFeeType.MANAGEMENT_FEE))
		{
			Calendar startDate = Calendar.getInstance();
		    Calendar endDate = Calendar.getInstance();
			
			// The engine fills the two Calendar objects in place, which are then formatted; a
			// non-numeric year or period throws NumberFormatException here.
			managementFeeEngine.setStartAndEndPeriodFromProductSetup(productId, Integer.parseInt(year),Integer.parseInt(period), startDate, endDate);
			
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
			
		    strStartDate = sdf.format(startDate.getTime());
		    strEndDate = sdf.format(endDate.getTime());
		}
		else
		{
			strStartDate = "01" + period + year;
			
			DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("ddMMyyyy");
			// Parsing also rejects a period that is not a valid two-digit month, throwing
			// DateTimeParseException.
			LocalDate lastDayOfMonth = LocalDate.parse(strStartDate, inputFormatter).with(TemporalAdjusters.lastDayOfMonth());			
			DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("ddMMyyyy");
			strEndDate =  lastDayOfMonth.format(outputFormatter);
		}
	    
	    startEndDate.put("startDate", strStartDate);
	    startEndDate.put("endDate", strEndDate);
	    
	    log.info("start date: " + startEndDate.get("startDate"));
	    log.info("end date: " + startEndDate.get("endDate"));
	    
		return startEndDate;
	}
	
	/**
	 * Builds the list of years back from the current one, as many as the lookup value says; a
	 * value of 0 or less gives an empty list, so the expanding search branches run no queries.
	 */
	private List<Integer> getYearsOption() throws DraritorException
	{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		String yearPeriod = refEngine.getLookupByCode(LookupDetails.TIME_CATEGORY_MANAGEMENT_FEE_MAX_PREV_YEARS.getCode()).getLookupValue();
		
		int maxPrevYear = Integer.parseInt(yearPeriod);
		
		List<Integer> years = new ArrayList<>();
		for(int i = 0; i < maxPrevYear; i++)
		{
			Integer year = Year.now().getValue() - i;
			years.add(year);
		}
		
		return years;
	}
	
	/**
	 * Compares the first day of the month with today, so the current month is valid: on the 15th
	 * of a month, that month's first day is not after today, while the next month's is.
	 */
	private Boolean validateDate(String periodYear)
	{
		Boolean validDate = true;
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMyyyy");
		YearMonth yearMonth = YearMonth.parse(periodYear, formatter);
		LocalDate date = yearMonth.atDay(1);
		LocalDate today = LocalDate.now();
		if(date.isAfter(today))
		{
			validDate = false;
		}
		return validDate;
	}
	
	/**
	 * Formats with the default locale's number format, which keeps at most three fraction digits,
	 * so 1234.5678 shows as 1,234.568 in an English locale; null becomes an empty cell.
	 */
	private String getBigDecimalAsString(BigDecimal value) {
		if (value != null) {
			NumberFormat numberFormat = NumberFormat.getInstance();
			return numberFormat.format(value);
		}
		return "";
	}
}
