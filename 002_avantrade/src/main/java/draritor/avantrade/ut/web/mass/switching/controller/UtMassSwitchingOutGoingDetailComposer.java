/*
 * Shows the detail of one outgoing mass switching, taken from the arguments passed to the window.
 * On compose it registers its window as the detail window of the parent approval window. It then
 * fills the date label and the total outstanding label. The back button hands control back to the
 * parent's summary window.
 */
package draritor.avantrade.ut.web.mass.switching.controller;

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

public class UtMassSwitchingOutGoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winUTMassSwitchingOutGoingDetail;
	private AbstractMainWindowApproval parent;

	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Label lblMassSwitchingDate;
	private Label lblTotalOutstanding;


	@SuppressWarnings("rawtypes")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window's parent must be an AbstractMainWindowApproval or the cast fails; the stored
		// parent is reused later by the back button.
		parent = (AbstractMainWindowApproval) winUTMassSwitchingOutGoingDetail.getParent();
		parent.setWinDetail(winUTMassSwitchingOutGoingDetail);

		lblMassSwitchingDate.setValue(sdf.format((Date)arg.get("massSwitchingDate")));

		Product product = (Product) arg.get("product");
		// The pattern is built from the product's unit decimals: with 2 it becomes "#,##0.00", so
		// 1234.5 shows as "1,234.50"; with 0 it stays "#,##0".
		StringBuilder formatUnit = new StringBuilder("#,##0");
		if (product.getUnitDecimal().shortValue() > 0) {
			formatUnit.append(".");
			for (int i = 0; i < product.getUnitDecimal().shortValue(); i++) {
				formatUnit.append("0");
			}
		}
		NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
		lblTotalOutstanding.setValue(numberFormatInteger.format((BigDecimal)arg.get("totalOutstanding")));
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winUTMassSwitchingOutGoingDetail);
	}

}
