/*
 * Shows one pending product closure, using the arguments passed in by the outgoing list page. It
 * registers its window as the approval parent's detail window, then shows the closure date with
 * the application date pattern. The total outstanding is shown with a number pattern whose decimal
 * places follow the product's unit decimals. The back button returns to the summary window that
 * the list page registered.
 */
package draritor.avantrade.ut.web.productclosure.controller;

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

public class UtProductClosureOutGoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -5780738719698399128L;
	
	private Window winProductClosureOutGoingDetail;
	private AbstractMainWindowApproval parent;
	
	/**
	 * Date-only pattern, unlike the date-time pattern used in the list grid.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private Label lblProductClosureDate;
	private Label lblTotalOutstanding;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winProductClosureOutGoingDetail.getParent();
        parent.setWinDetail(winProductClosureOutGoingDetail);
        
        lblProductClosureDate.setValue(sdf.format((Date)arg.get("productClosureDate")));
        
        Product product = (Product)arg.get("product");
        
        // Example: unitDecimal 2 gives "#,##0.00", so 1234.5 shows as "1,234.50"; unitDecimal 0
        // leaves "#,##0", and 1234.56 shows as "1,235".
        StringBuilder formatUnit = new StringBuilder("#,##0");

        if(product.getUnitDecimal().shortValue() > 0)
		{
			formatUnit.append(".");
			for(int i=0; i<product.getUnitDecimal().shortValue(); i++)
			{
				formatUnit.append("0");
			}
		}
        NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
        lblTotalOutstanding.setValue(numberFormatInteger.format((BigDecimal)arg.get("totalOutstanding")));
        
	}
	
	// Button Event Handler
		public void onClick$btnBack(Event e)
		{
			// Hides this detail window and goes back to the summary window stored on the parent.
			backTo(parent.getWinSummary(), winProductClosureOutGoingDetail);
		}
	
	
}
