/*
 * Drives a combined-statement report screen. On composition it fills the filter-type and month
 * listboxes from the CSDataFilter and CSMonthFilter enums, and fills the segment listbox from
 * customer-segment lookups. Choosing the segment filter swaps the free-text box for the segment
 * listbox. On the view click, doValidate must pass before the superclass handler runs.
 * getReportName then picks the report resource, and getReportParameter turns the same selections
 * into report parameters, including a month offset and the last day of that month.
 */
package draritor.avantrade.foundation.web.combinedstatement.cotroller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.CSDataFilter;
import draritor.avantrade.foundation.model.constant.CSMonthFilter;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class CombinedStatementReportComposer extends CommonReportComposer{

	private static final long serialVersionUID = -9151960041241492262L;
	
	private Window winCombinedStatementReport;
	private Listbox cmbDataFilterBy;
	private Listbox cmbSegment;
	private Textbox txtDataFilter;
	private Listbox cmbMonthFilter;
	private Label errCmbDataFilterEmpty;
	private Label errCmbMonthFilterEmpty;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Each enum constant becomes one item whose value is its code and whose label is its
		// value, so the listbox follows enum order and index 0 is the first constant.
		CSDataFilter[] values = CSDataFilter.values();
		for (CSDataFilter type : values) {
			Listitem listitem = new Listitem();
			listitem.setValue(type.getCode());
			listitem.setLabel(type.getValue());
			listitem.setParent(cmbDataFilterBy);
        }
		cmbDataFilterBy.setSelectedIndex(0);
		
		CSMonthFilter[] Monthvalues = CSMonthFilter.values();
		for (CSMonthFilter type : Monthvalues) {
			Listitem listitem = new Listitem();
			listitem.setValue(type.getCode());
			listitem.setLabel(type.getValue());
			listitem.setParent(cmbMonthFilter);
        }
		cmbMonthFilter.setSelectedIndex(0);
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Starts as an empty list, so when the lookup fails the loop below adds no segments
		// instead of iterating over null.
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT);
		} catch (DraritorException e) {
			// A lookup failure opens the notification page with a system-error title and the
			// message for the exception code. Composition still finishes and leaves cmbSegment
			// empty.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),args, winCombinedStatementReport);
		}
		
		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbSegment);
		}
	}
	
	public void onSelect$cmbDataFilterBy(Event event) {
		// Segment filtering shows the segment listbox and hides the text box, and any other filter
		// does the reverse. Both branches reset the segment selection to index 0, so a segment
		// picked earlier is not carried over.
		if((Integer) cmbDataFilterBy.getSelectedItemApi().getValue() == CSDataFilter.SEGMENT.getCode()){
			cmbSegment.setVisible(true);
			cmbSegment.setSelectedIndex(0);
			txtDataFilter.setVisible(false);
		}
		else {
			txtDataFilter.setVisible(true);
			cmbSegment.setVisible(false);
			cmbSegment.setSelectedIndex(0);
		}
	}
	
	public String getReportName() {
		// CIF and SEGMENT each have their own report. Every other filter, such as branch or CRM,
		// falls through to the branch report.
		if((Integer) cmbDataFilterBy.getSelectedItemApi().getValue() == CSDataFilter.CIF.getCode()){
			return ResourceHelper.getFoundationResource("report.combined_statement");
		} else if((Integer) cmbDataFilterBy.getSelectedItemApi().getValue() == CSDataFilter.SEGMENT.getCode()){
			return ResourceHelper.getFoundationResource("report.combined_statement_by_segment");
		}else {
			return ResourceHelper.getFoundationResource("report.combined_statement_by_branch");
		}
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		int dataFilterBy = 0;
		String dataFilter = "";
		int monthFilter = 0;
		
		Calendar cal = Calendar.getInstance();
		// Index 0 counts as no choice: dataFilterBy then stays 0 and dataFilter stays empty, so a
		// filter key is added below only if some CSDataFilter code equals 0.
		if(cmbDataFilterBy.getSelectedIndex() > 0){
			dataFilterBy = (Integer) cmbDataFilterBy.getSelectedItemApi().getValue();
			if((Integer) cmbDataFilterBy.getSelectedItem().getValue() == CSDataFilter.SEGMENT.getCode()){
				if(cmbSegment.getSelectedIndex() > 0){
					// The segment UUID is sent without dashes and in upper case, e.g.
					// 123e4567-e89b-12d3-a456-426614174000 becomes
					// 123E4567E89B12D3A456426614174000.
					dataFilter = ((UUID)cmbSegment.getSelectedItem().getValue()).toString().replace("-", "").toUpperCase();
				}
			}
			else{
				if(!txtDataFilter.getValue().isEmpty()){
					dataFilter = txtDataFilter.getValue();
				}
			}
		}
		
		// Month index 0 leaves monthFilter at 0, the current month.
		if(cmbMonthFilter.getSelectedIndex() > 0){
			monthFilter = (Integer) cmbMonthFilter.getSelectedItemApi().getValue();
		}
		
		// last day of the month of the filter (its code is the month offset: 0, -1 or -2)
		cal.add(Calendar.MONTH, monthFilter);
		// Calendar.add clamps the day to the target month, so on 31 March with monthFilter -1 the
		// date becomes 28 or 29 February and maxDay is 28 or 29.
		int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		// At most one filter key is added, named after the chosen filter type, while the month
		// offset and the max day are always added.
		if(dataFilterBy == CSDataFilter.BRANCH_CODE.getCode()){
			param.put("p_branch_code", dataFilter);
		}
		else if(dataFilterBy == CSDataFilter.CIF.getCode()){
			param.put("p_cif_code", dataFilter);
		}
		else if(dataFilterBy == CSDataFilter.CRM.getCode()){
			param.put("p_crm_code", dataFilter);
		}
		else if(dataFilterBy == CSDataFilter.SEGMENT.getCode()){
			param.put("p_segment_id", dataFilter);
		}
		param.put("p_month_filter", monthFilter);
		param.put("p_max_day", maxDay);

		return param;
	}

	
	/**
	 * Runs every check without stopping at the first failure, so both error labels can be updated
	 * in one click. The data-filter check follows the same segment-or-text choice as
	 * onSelect$cmbDataFilterBy.
	 */
	private boolean doValidate() {
		boolean flag = true;
		
		if (ComponentValidation.isEmptyCombobox(cmbDataFilterBy, errCmbDataFilterEmpty)) {
			errCmbDataFilterEmpty.setValue(CommonFns.getLabel("msg.cs.configuration.datafilterbyempty"));
			flag = false;
		}
		else {
			if((Integer) cmbDataFilterBy.getSelectedItemApi().getValue() == CSDataFilter.SEGMENT.getCode()){
				if (ComponentValidation.isEmptyCombobox(cmbSegment, errCmbDataFilterEmpty)) {
					errCmbDataFilterEmpty.setValue(CommonFns.getLabel("msg.cs.configuration.datasegmentempty"));
					flag = false;
				} 
			}
			else{
				if (ComponentValidation.isEmptyTextbox(txtDataFilter, errCmbDataFilterEmpty)) {
					errCmbDataFilterEmpty.setValue(CommonFns.getLabel("msg.cs.configuration.datafilterempty"));
					flag = false;
				}
			}
		}
		
		// The month check sets no message of its own here and only affects the result.
		if (ComponentValidation.isEmptyCombobox(cmbMonthFilter, errCmbMonthFilterEmpty)) {
			flag = false;
		}
		
		return flag;
	}
	
	@Override
	public void onClick$btnView(Event e) {
		// An invalid form stops here, so the superclass view handler does not run.
		if(doValidate()){
			super.onClick$btnView(e);
		}
	}
	

}
