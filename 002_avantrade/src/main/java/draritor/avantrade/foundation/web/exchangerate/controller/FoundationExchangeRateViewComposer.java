/*
 * Shows one exchange rate read-only: on compose it formats the value argument into lblValue, and
 * OK returns to the search window registered with the parent.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationExchangeRateViewComposer extends CommonComposer{
	private static final long serialVersionUID = -3947853143754706214L;
	private Window winExchangeRateView;
	private MainWinFoundationExchangeRateSearch parent;
	private Label lblValue;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * The pattern comes from the foundation resources, while the search grid reads the same key
	 * from the fi resource.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		this.parent = (MainWinFoundationExchangeRateSearch) winExchangeRateView
				.getParent();
		
		// The "value" argument is the BigDecimal that the search composer's getArgs puts in the
		// map.
		lblValue.setValue(numberFormatDecimal.format(arg.get("value")));		
	}
	
	public void onClick$btnOk(Event e){
		backTo(parent.getWinSearch(), winExchangeRateView);
	}
}
