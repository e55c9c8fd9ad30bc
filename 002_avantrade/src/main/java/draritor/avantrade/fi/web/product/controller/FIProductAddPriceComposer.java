/*
 * Backs a popup for entering a product price: a date, a sell price and a buy price. On Add the
 * inputs are validated. If all checks pass, they are written into the passed "object" price
 * together with a newly generated random id, and the popup closes. Cancel closes without changes.
 * Both price boxes use a decimal display format read from the FI resource file at compose time.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Price;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

@SuppressWarnings({ "serial", "rawtypes" })
public class FIProductAddPriceComposer extends CommonComposer {
	private static final long serialVersionUID = 1475847991796815365L;

	private Window winFIProductPricePopup;
	
	private DateboxRefined dtbPriceDate;
	private Decimalbox txtSellPrice;
	private Decimalbox txtBuyPrice;
	
	private Label errPriceDateEmpty;
	private Label errSellPriceEmpty;
	private Label errSellPriceNoNegative;
	private Label errBuyPriceEmpty;
	private Label errBuyPriceNoNegative;

	private final static String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
	private final static String DECIMAL_FORMAT_PROPERTIES="format.decimal.percent";
	SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The resource key, not a literal pattern, decides how both decimal boxes display their
		// values.
		txtSellPrice.setFormat(ResourceHelper.getFiResource(DECIMAL_FORMAT_PROPERTIES));
		txtBuyPrice.setFormat(ResourceHelper.getFiResource(DECIMAL_FORMAT_PROPERTIES));
	}

	public void onClick$btnAddPricePopup(Event event) throws ParseException {
		
		if(doValidate()) {
			Price price = (Price) arg.get("object");
			price.setBuyPrice(txtBuyPrice.getValue());
			price.setSellPrice(txtSellPrice.getValue());
			// A fresh random id is assigned on each confirmed Add.
			price.setPriceId(UUID.randomUUID());
			price.setPriceDate(dtbPriceDate.getValue());
			winFIProductPricePopup.onClose();
		}
	}
	
	public void onClick$btnCancelPricePopup(Event event) {
		winFIProductPricePopup.onClose();
	}
	
	// Every check runs even after an earlier one fails, so each field's check and error label are
	// handled on each click. A price is tested for being negative only when it is not empty. For
	// example, an empty date with sell -1 and buy 5 returns false, from two failing checks.
	public boolean doValidate() {
		boolean flag = true;

		if(ComponentValidation.isEmptyDatebox(dtbPriceDate, errPriceDateEmpty)) {
			flag = false;
		}
		
		if(ComponentValidation.isEmptyDecimalbox(txtSellPrice, errSellPriceEmpty)) {
			flag = false;
		} else if(ComponentValidation.isNegative(txtSellPrice, errSellPriceNoNegative)) {
			flag = false;			
		}

		if(ComponentValidation.isEmptyDecimalbox(txtBuyPrice, errBuyPriceEmpty)) {
			flag = false;
		} else if(ComponentValidation.isNegative(txtBuyPrice, errBuyPriceNoNegative)) {
			flag = false;		
		}

		return flag;
	}

}
