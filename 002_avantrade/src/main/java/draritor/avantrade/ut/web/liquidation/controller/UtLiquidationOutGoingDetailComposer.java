/*
 * Shows the read-only detail of one outgoing UT liquidation request. doAfterCompose registers the
 * window as the parent's detail window, then fills the liquidation date and the total outstanding
 * from the arguments set by the outgoing list's link. The back button returns to the summary
 * window.
 */
package draritor.avantrade.ut.web.liquidation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.ut.model.domain.Product;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class UtLiquidationOutGoingDetailComposer  extends CommonComposer {

	private static final long serialVersionUID = 4827922071337645878L;
	private Window winLiquidationOutGoingDetail;
	private AbstractMainWindowApproval parent;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private  Label lblLiquidationDate;
	private Label lblTotalOutstanding;
	
	/** Default constructor */
	public UtLiquidationOutGoingDetailComposer() {
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winLiquidationOutGoingDetail
				.getParent();
		parent.setWinDetail(winLiquidationOutGoingDetail);
		
		lblLiquidationDate.setValue(sdf.format((Date) arg.get("productClosureDate")));
		
		Product product = (Product) arg.get("product");
		StringBuilder formatUnit = new StringBuilder("#,##0");
		// Adds one zero per unit decimal of the product. For example, unitDecimal 3 gives
		// #,##0.000, so 12.5 shows as 12.500. unitDecimal 0 rounds the total to a whole number.
		if (product.getUnitDecimal().shortValue() > 0) {
			formatUnit.append(".");
			for (int i = 0; i < product.getUnitDecimal().shortValue(); i++) {
				formatUnit.append("0");
			}
		}
		NumberFormat numberFormatInteger = new DecimalFormat(
				formatUnit.toString());
	
		lblTotalOutstanding.setValue(numberFormatInteger
				.format(((BigDecimal) arg.get("totalOutstanding"))));
	}
	
	/** Action when btnBack is clicked */
	public void onClick$btnBack(Event e) {
		// Goes back to the list window that UtLiquidationOutGoingComposer registered through
		// setWinSummary.
		backTo(parent.getWinSummary(), winLiquidationOutGoingDetail);
	}
}
