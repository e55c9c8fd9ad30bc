/*
 * Shows the IPO orders chosen on the cancellation list page, read from the ipoOrderList argument,
 * with their proceed and face value totals, and submits them together as one cancellation.
 * Confirming calls doSubmit, which gives each order a new batch id, wraps the list in an OrderIPO
 * and passes it to the engine's submitCancellation. The returned code decides between the
 * notification page and an inline error. Back returns to the window the parent holds as winParent
 * without submitting anything.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.OrderIPO;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.OrderManagementEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIIPOBookingCancelationConfirmComposer extends CommonComposer {
	
	private static final long serialVersionUID = -1632877732223947562L;
	private static final Logger log = LogManager.getLogger(FIIPOBookingCancelationConfirmComposer.class);
	
    private AbstractMainWindowFIAuthorizeAndSettle parent;
    private Window winFiIpoBookingCancelConfirm;
    private Label errCommonError;
    
    /**
     * Running row number for the grid. It starts at 0, goes up once per rendered row and is never
     * reset, so the first render numbers the rows from 1.
     */
    private int index;
    
    private static final NumberFormat numberFormatDecimal = new DecimalFormat (ResourceHelper.getFiResource("format.decimal.nom"));
    private static final NumberFormat numberFormatPercentage = new DecimalFormat (ResourceHelper.getFiResource("format.decimal.percent"));

    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    
    private Grid grdResult;
    private ListModelList resultModelList;
    
    private Label lblTotalProceed;
    private Label lblTotalFaceValue;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);				
		
		// The cast requires the window's parent to be an AbstractMainWindowFIAuthorizeAndSettle.
		// This window is registered on it as winConfirm.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFiIpoBookingCancelConfirm.getParent();
		parent.setWinConfirm(winFiIpoBookingCancelConfirm);
		
		log.debug("doAfterCompose");
		grdResult.setRowRenderer(gridRowRenderer());
		
		refreshGrid();
	}

	@SuppressWarnings("unchecked")
	private void refreshGrid() {

		resultModelList = new ListModelList();

		// This is the list that getArgs built on the list page, holding only the orders that were
		// checked there.
		List<IPOOrder> ipoOrderList = (List<IPOOrder>) arg.get("ipoOrderList");
		log.debug("ipoOrderList : " + ipoOrderList);

		BigDecimal totalProceed = BigDecimal.ZERO;
		BigDecimal totalFaceValue = BigDecimal.ZERO;

		// A null or empty argument leaves the grid empty and both totals at zero.
		if (ipoOrderList != null && ipoOrderList.size() > 0) {
			// There is no paging here, so all selected orders and their totals are shown at once.
			resultModelList.addAll(ipoOrderList);

			for (IPOOrder ipoOrder : ipoOrderList) {
				totalProceed = totalProceed.add(ipoOrder.getSettlementAmount());
				totalFaceValue = totalFaceValue.add(ipoOrder.getFaceValue());
			}
		}

		log.debug("totalProceed : " + totalProceed);
		lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));

		grdResult.setModel(resultModelList);
	}
	
	private SerializableRowRenderer gridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7355004558487717407L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (IPOOrder) data);
			}

			// Same columns as the list page without the checkbox, and the booking code is plain
			// text rather than a link to the detail page.
			private void renderRow(Row row, IPOOrder ipoOrder) {
				// NO
				new Label(++index + "").setParent(row);
				
				// BOOKING CODE
				Label trxLabel = new Label();
				trxLabel.setValue(ipoOrder.getTrxNo());
				trxLabel.setParent(row);
				
				// CUSTOMER NAME
				Customer customer = getCustomerById(ipoOrder.getCustomerId());
				if(customer!=null){
					new Label(customer.getCustomerName()).setParent(row);	
				}else{
					new Label().setParent(row);
				}
				
				// TRADE DATE
				Label trxDateLabel = new Label();
				trxDateLabel.setValue(sdf.format(ipoOrder.getTrxDate()));
				trxDateLabel.setParent(row);
				
				// PRODUCT
				Product product = getProductById(ipoOrder.getProductId());
				Label productLabel = new Label();
				productLabel.setValue(product != null ? product.getProductCode() : "");
				productLabel.setParent(row);
				
				// FACEVALUE
				Label facevalueLabel = new Label();
				facevalueLabel.setValue(numberFormatDecimal.format(ipoOrder.getFaceValue()));
				facevalueLabel.setParent(row);
				
				// PRICE
				Label priceLabel = new Label();
				priceLabel.setValue(numberFormatPercentage.format(ipoOrder.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));
				priceLabel.setParent(row);
				
				// PROCEED
				Label proceedLabel = new Label();
				proceedLabel.setValue(numberFormatDecimal.format(ipoOrder.getSettlementAmount()));
				proceedLabel.setParent(row);
			}
		};
	}
	
	/**
	 * A DraritorException is logged and becomes null, which the renderer shows as an empty name
	 * cell.
	 */
	private Customer getCustomerById(UUID customerId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Customer customer = null;

		try {
			customer = fiReferenceLookupEngine.getCustomerById(customerId);
		} catch (DraritorException e) {
			log.error(e);
		}
		log.debug("customer : " + customer);
		return customer;
	}
	
	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;

		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e);
		}

		return product;
	}
	
	/**
	 * The target is the parent's winParent, which the list composer registers on its own parent.
	 * Nothing is submitted.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinParent(), winFiIpoBookingCancelConfirm);
    }
	
	/**
	 * On success, goes to the common notification page with the parent's create page and a success
	 * title. On an error result or a DraritorException, shows the message in errCommonError and
	 * scrolls to it.
	 */
	public void onClick$btnConfirm(Event e) {
		// Hides any error from an earlier attempt before submitting again.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notification arguments are built before submitting but are used only on success.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.ipocancellation.create.successnotify"));
		
		try {
			ReturnCode result = doSubmit();
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFiIpoBookingCancelConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
		}
	}
	
    /**
     * Reads the list again from arg rather than from resultModelList. The orders are changed in
     * place before they are submitted.
     */
    public ReturnCode doSubmit() throws DraritorException {
    	
    	@SuppressWarnings("unchecked")
		List<IPOOrder> ipoOrderList = (List<IPOOrder>) arg.get("ipoOrderList");
    	
    	for (IPOOrder trx : ipoOrderList) {
			// Each order gets its own separately generated random UUID, so batch ids are not
			// shared within one submission.
			trx.setBatchId(UUID.randomUUID());
		}

        OrderIPO order = new OrderIPO();
        order.setIPOOrders(ipoOrderList);
        
        OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext().getBean("FIOrderManagementEngine");
		// A DraritorException from the engine propagates to onClick$btnConfirm, which shows the
		// message for its code.
		return orderManagementEngine.submitCancellation(TransactionType.CREATE_FI_IPO_CANCELLATION, order);
	}
}
