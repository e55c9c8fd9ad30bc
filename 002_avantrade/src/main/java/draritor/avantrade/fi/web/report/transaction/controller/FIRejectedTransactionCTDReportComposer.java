/*
 * Holds a category radio group, booking-number box, product list and date box for the
 * rejected-transaction CTD report screen. Its View, Close and showReport handlers have empty
 * bodies, so composing through the base class is the only work it does.
 */
package draritor.avantrade.fi.web.report.transaction.controller;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;

/**
 * Rejected Transaction CTD Report composer for FI Module
 * 
 */
public class FIRejectedTransactionCTDReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 7564825398128702555L;
	
	private Radiogroup rgrCategoryBy;
	private Textbox txtBookingNo;
	private Listbox cmbProductCode;
	private DateboxRefined dtbDate;
	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
	}
	
	@Override
	public void onClick$btnView(Event e) {		
	}
	
	public void onClick$btnClose(Event e) {
		
	}
	
	@Override
	public void showReport() {
	}
}
