/*
 * Backs a hold/unhold status report screen. After the page is composed, it fills the type list and
 * sets both date pickers to today. When the report runs, it turns the filled-in filters into a
 * parameter map. A blank text box, an unset date or a type at index 0 is left out of the map
 * rather than sent as an empty value.
 */
package draritor.avantrade.ut.web.report.holdunholdstatus.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

public class UtHoldUnholdStatusReport extends CommonReportComposer{

	private DateboxRefined dtbPriceDate;
	private DateboxRefined dtbStlDate;
	private Listbox cmbType;
	private Textbox txtCustomerCIF;
	private Textbox txtCustomerName;
	/**
	 * Dates reach the report as day-only year-month-day text, whatever display format
	 * FormatterUtil gives the pickers.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		getType();
		dtbPriceDate.setFormat(FormatterUtil.getDateFormat());
		dtbPriceDate.setValue(DateUtil.getDateOnly(new Date()));
		
		dtbStlDate.setFormat(FormatterUtil.getDateFormat());
		dtbStlDate.setValue(DateUtil.getDateOnly(new Date()));
	}
	
	/**
	 * Adds two fixed items in order: Hold with value 0, then Unhold with value 1. Hold therefore
	 * sits at index 0, and calling this twice would add duplicate items.
	 */
	private void getType() throws DraritorException{
		Listitem hold = new Listitem();
		hold.setLabel("Hold");
		hold.setValue(0);
		hold.setParent(cmbType);
		
		Listitem unhold = new Listitem();
		unhold.setLabel("Unhold");
		unhold.setValue(1);
		unhold.setParent(cmbType);
	}
	
	public String getReportName() {
		return ResourceHelper.getUtResource("report.ut_hold_unhold_status");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		
		Map<String, Object> param = new HashMap<String, Object>();
		// getValue is used without a null check, so a blank box is read as an empty string, and a
		// blank CIF or name adds no filter.
		if(!txtCustomerCIF.getValue().isEmpty()){
			param.put("p_cust_cif", txtCustomerCIF.getValue());
		}
		if(!txtCustomerName.getValue().isEmpty()){
			param.put("p_cust_name", txtCustomerName.getValue());
		}
		// getSelectedIndex is -1 with nothing chosen and 0 for Hold, so neither case sends p_type;
		// only Unhold, at index 1, passes its value 1.
		if(cmbType.getSelectedIndex() > 0){
			param.put("p_type", cmbType.getSelectedItem().getValue());
		}
		if(dtbPriceDate.getValue() != null){
			param.put("p_price_date", sdf.format(dtbPriceDate.getValue()));
		}
		if(dtbStlDate.getValue() != null){
			param.put("p_stl_date", sdf.format(dtbStlDate.getValue()));
		}
		
		return param;
	}

}
