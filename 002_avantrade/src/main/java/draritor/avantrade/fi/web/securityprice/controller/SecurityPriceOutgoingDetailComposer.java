/*
 * Shows the prices of one submitted security price request as a read-only list. doAfterCompose
 * registers this window as the detail window of the enclosing approval window. show then
 * deserializes the SecurityPriceGroup from the AVMData argument set by the outgoing list and
 * renders one row per price: a running number, product code and name, and the sell and buy prices.
 * Back returns to the parent's summary window.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.SecurityPriceGroup;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class SecurityPriceOutgoingDetailComposer extends CommonComposer{
	private static final long serialVersionUID = 1L;
	
	private Window winSecurityPriceOutgoingDetail;
	private AbstractMainWindowApproval parent;
	
	/**
	 * Pattern from the FI resources, applied after each price is multiplied by
	 * BondsConstant.ONE_HUNDREDS.
	 */
	private final NumberFormat numberFormatPercentage =
			new DecimalFormat(ResourceHelper.getFiResource("format.decimal.percent"));
	
	/**
	 * Row counter for the renderer; the prefix increment numbers the first rendered row 1, the
	 * next 2.
	 */
	private int index = 0;
	
	private Grid grdSecurityPrice;
	private SimpleListModel securityPriceListModel;
	
	private static final String AVM_DATA = "AVMData";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval) winSecurityPriceOutgoingDetail.getParent();
		parent.setWinDetail(winSecurityPriceOutgoingDetail);
		
		show();
	}
	
	private void show() {
		// The AVMData argument must be present and must deserialize to a SecurityPriceGroup,
		// because both are used without a check.
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		SecurityPriceGroup priceGroup = (SecurityPriceGroup) Serialization.deserializedObject(AVMData.getSerializedData());
		
		securityPriceListModel = new SimpleListModel(priceGroup.getSecurityPrices());
		grdSecurityPrice.setModel(securityPriceListModel);
		grdSecurityPrice.setRowRenderer(new SerializableRowRenderer() {
			private static final long serialVersionUID = -5368356483051884062L;

			@Override
			public void render(Row row, Object data) throws Exception {
				render(row, (Price) data);
			}
			
			private void render(Row row, Price price) throws DraritorException {
				// Looked up from the application context on each row to resolve the price's
				// product id into code and name.
				FIReferenceLookupEngine lookupEngine = (FIReferenceLookupEngine)
						ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
				
				new Label(++index + "").setParent(row);
				
				Product product = lookupEngine.getProductById(price.getProductId());
				new Label(product.getProductCode()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				new Label(numberFormatPercentage.format(price.getSellPrice().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
				new Label(numberFormatPercentage.format(price.getBuyPrice().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
			}
		});
	}
	
	public void onClick$btnBack(Event e) {
		// Uses the summary window that the outgoing list registered with the parent.
		backTo(parent.getWinSummary(), winSecurityPriceOutgoingDetail);
	}
}
