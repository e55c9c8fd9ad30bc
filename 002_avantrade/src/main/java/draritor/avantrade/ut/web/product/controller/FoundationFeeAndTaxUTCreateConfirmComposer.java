/*
 * Shows a confirmation view of a fee structure with seven fee-tier grids and a date-range grid,
 * each filled from a list in the composer arguments. doAfterCompose binds each tier list to its
 * grid with a renderer from createGridRowRenderer, then initDateRange builds the date-range rows.
 * Month names come from the locale named by the lbl.common.locale label. Cancel returns to the
 * parent's edit window.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.ut.model.domain.FeeStructureDateRange;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationFeeAndTaxUTCreateConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	/**
	 * Multiplier that turns a stored fractional fee rate into a percentage for display.
	 */
	private static final BigDecimal ONE_HUNDREAD = new BigDecimal(100);
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * The patterns are read once from the keys above, when the class loads.
	 */
	private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES)); 
	private static final NumberFormat rateFormat = new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));

	private Window winFeeAndTaxUTCreateConfirm;
	private AbstractMainWindowSearch parent;
	private Grid grdSubsFee;
	private Grid grdSubsSpecialFee;
	private Grid grdRedFee;
	private Grid grdRedSpecialFee;
	private Grid grdSwitchFee;
	private Grid grdSwitchSpecialFee;
	private Grid grdManagFee;
	private Grid grdDateRange;

	@Override	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Registers this window as the parent's confirm window; the parent must be an
		// AbstractMainWindowSearch.
		this.parent = (AbstractMainWindowSearch)this.winFeeAndTaxUTCreateConfirm.getParent();
		this.parent.setWinConfirm(this.winFeeAndTaxUTCreateConfirm);
		
        // Each tier list comes from the arguments under its own key; each grid gets its own
        // renderer instance, set before the model so the rows use it.
        List<FeeTier> subsFeeTier = (List<FeeTier>) arg.get("subsFeeTier");   		
        ListModelList subsFeeTierModel = new ListModelList(subsFeeTier);
        grdSubsFee.setRowRenderer(createGridRowRenderer());
        grdSubsFee.setModel(subsFeeTierModel);
        
        List<FeeTier> subsSpecialFeeTier = (List<FeeTier>) arg.get("subsSpecialFeeTier");
        ListModelList subsSpecialFeeTierModel = new ListModelList(subsSpecialFeeTier);
        grdSubsSpecialFee.setRowRenderer(createGridRowRenderer());
        grdSubsSpecialFee.setModel(subsSpecialFeeTierModel);
        
        List<FeeTier> redFeeTier = (List<FeeTier>) arg.get("redFeeTier");
        ListModelList redFeeTierModel = new ListModelList(redFeeTier);
        grdRedFee.setRowRenderer(createGridRowRenderer());
        grdRedFee.setModel(redFeeTierModel);
        
        List<FeeTier> redSpecialFeeTier = (List<FeeTier>) arg.get("redSpecialFeeTier");
        ListModelList redSpecialFeeTierModel = new ListModelList(redSpecialFeeTier);
        grdRedSpecialFee.setRowRenderer(createGridRowRenderer());
        grdRedSpecialFee.setModel(redSpecialFeeTierModel);
        
        List<FeeTier> switchFeeTier = (List<FeeTier>) arg.get("switchFeeTier");
        ListModelList switchFeeTierModel = new ListModelList(switchFeeTier);
        grdSwitchFee.setRowRenderer(createGridRowRenderer());
        grdSwitchFee.setModel(switchFeeTierModel);
        
        List<FeeTier> switchSpecialFeeTier = (List<FeeTier>) arg.get("switchSpecialFeeTier");
        ListModelList switchSpecialFeeTierModel = new ListModelList(switchSpecialFeeTier);
        grdSwitchSpecialFee.setRowRenderer(createGridRowRenderer());
        grdSwitchSpecialFee.setModel(switchSpecialFeeTierModel);
        
        List<FeeTier> managFeeTier = (List<FeeTier>) arg.get("managFeeTier");
        ListModelList managFeeTierModel = new ListModelList(managFeeTier);
        grdManagFee.setRowRenderer(createGridRowRenderer());
        grdManagFee.setModel(managFeeTierModel);
        initDateRange();
	}

	private void initDateRange() {
		// Comma-separated date-range specs; when this argument is absent, one default row per
		// calendar month is built instead.
		String dateRangeValue = (String) arg.get("dateRange");
		String[] months = getListMonths();
		List<FeeStructureDateRange> listDateRange = new ArrayList<FeeStructureDateRange>();
		
		if (dateRangeValue != null) {
			listDateRange = Arrays.stream(dateRangeValue.split(","))
					.map(dateRange -> {
						FeeStructureDateRange fsDateRange = new FeeStructureDateRange(dateRange);
						// The period month is used as a zero-based index, while the from and to
						// months are one-based and shifted down by one; for example, a from month
						// of 3 reads months[2], the third month name.
						fsDateRange.setPeriodMonthName(months[fsDateRange.getPeriodMonth()]);
						fsDateRange.setFromMonthName(months[fsDateRange.getFromMonth()-1]);
						fsDateRange.setToMonthName(months[fsDateRange.getToMonth()-1]);
						return fsDateRange;
					})
					.collect(Collectors.toList());
		} else {
			// DateFormatSymbols.getMonths returns 13 entries for the Gregorian calendar, the last
			// one empty, so the empty check leaves 12 rows with indexes 0 to 11.
			for(int i = 0; i < months.length; i++) {
				if(months[i] != null && !months[i].isEmpty())
					listDateRange.add(new FeeStructureDateRange(i, months[i]));
			}
		}
		
		ListModelList dateRangeModel = new ListModelList(listDateRange);
		grdDateRange.setRowRenderer(createGridRowDateRange());
		grdDateRange.setModel(dateRangeModel);
	}
	
	private String[] getListMonths() {
		// The locale is built from the value of the lbl.common.locale label, so month names follow
		// that setting.
		Locale locale = new Locale(CommonFns.getLabel("lbl.common.locale"));
		return new DateFormatSymbols(locale).getMonths();
	}
	
    /**
     * Renders one fee tier as three cells: the upper bound amount, then the rate or "-", then the
     * fee amount or "-".
     */
    private SerializableRowRenderer createGridRowRenderer() {
    	
        return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
			
				renderDataRow(row, (FeeTier) data);
			}
			
			private void renderDataRow(Row row, FeeTier feeTier) {
				
				Label lblUpperBoundAmt = new Label(nomFormat.format(feeTier.getUpperBoundAmount()));
				lblUpperBoundAmt.setParent(row);
				// A percentage tier shows the rate times 100, so a rate of 0.025 becomes 2.5
				// before rateFormat is applied; an amount tier shows the flat fee. A tier of any
				// other calculation type gets only the upper-bound cell.
				if(feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
					Label lblFeeRate = new Label(rateFormat.format(feeTier.getFeeRate().multiply(ONE_HUNDREAD)));
					lblFeeRate.setParent(row);
					
					Label lblEmptyFeeAmt = new Label("-");
					lblEmptyFeeAmt.setParent(row);					
				} else if(feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
					Label lblEmptyFeeRange = new Label("-");
					lblEmptyFeeRange.setParent(row);
					
					Label lblFeeAmt = new Label(nomFormat.format(feeTier.getFeeAmount()));
					lblFeeAmt.setParent(row);					
				}
			}
        };
    }
    
    private SerializableRowRenderer createGridRowDateRange() {

        return new SerializableRowRenderer() {

			@Override
			public void render(final Row row, final Object data) throws Exception {
				
				FeeStructureDateRange dateRange = (FeeStructureDateRange) data;
				Label lblPeriod = new Label(dateRange.getPeriodMonthName());
				lblPeriod.setParent(row);
				
				// A from date is shown only when both its day and month are present; otherwise an
				// empty label still fills the cell, so every row has three cells.
				if(dateRange.getFromDay() != null && dateRange.getFromMonth() != null) {
					Label lblFrom = new Label(dateRange.getFromDayWithFormat()+" "+dateRange.getFromMonthName());
					lblFrom.setParent(row);
				} else {
					Label lblFrom = new Label("");
					lblFrom.setParent(row);
				}
				
				if(dateRange.getToDay() != null && dateRange.getToMonth() != null) {
					Label lblTo = new Label(dateRange.getToDayWithFormat()+" "+dateRange.getToMonthName());
					lblTo.setParent(row);
				} else {
					Label lblTo = new Label("");
					lblTo.setParent(row);
				}
			}
        };
    }
    
    public void onClick$btnConfirm(Event e) {

    }
    
    /**
     * Returns to the parent's edit window, passing this confirm window to backTo.
     */
    public void onClick$btnCancel(Event e) {

    	backTo(parent.getWinEdit(), winFeeAndTaxUTCreateConfirm);
    }
}
