/*
 * Detail page for one special-fee subscription transaction, with Back, Authorize and Reject
 * buttons. doAfterCompose registers the window with the main window as its detail window.
 * Authorize submits the value passed under 'listTransaction' to the transaction engine, then opens
 * the notify page with a message chosen by the returned code. Back and Reject only navigate.
 */
package draritor.avantrade.ut.web.specialfeetransactionautorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UTSpecialFeeTransactionAutorizationSubscriptionDetailComposer extends CommonComposer {


    private static final long serialVersionUID = 1197548589281955506L;
    
    private Window winUTsftaSubscriptionDetail;
    
    private AbstractMainWindowAuthorizeAndSettle parent;
    
    private static final Logger log = LogManager.getLogger(UTSpecialFeeTransactionAutorizationSubscriptionDetailComposer.class);
    
	/**
	 * Base name of the resource bundle that holds the notify page's zul path.
	 */
	private final String UT = "ut";  
	
	private final String REJECT = "reject";  
	
    @Override
    public void doAfterCompose(Component comp) throws Exception {
    	super.doAfterCompose(comp);
		parent = (AbstractMainWindowAuthorizeAndSettle) winUTsftaSubscriptionDetail.getParent();
		parent.setWinDetail(winUTsftaSubscriptionDetail);
    }
    
	/**
	 * Returns to the list window that the list composer registered with the main window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerProduct(),
				winUTsftaSubscriptionDetail);
	}

	/**
	 * Handles Authorize: it submits the transaction, then passes the notify page a title, the
	 * create-page path and the per-product composer.
	 */
	public void onClick$btnAutorize(Event e) {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.subscription.notify.title"));
		args.put("composer", parent.getPerProductComposer());
		// If doAuthorize or the navigation throws, the exception is only logged and no notify page
		// opens, so the user stays on the detail page.
		try {
			log.debug("click button authorize");
			returnCode = doAuthorize();
			
			// isError chooses between the completed and the not-completed message, and the notify
			// page opens in both cases.
			if(!returnCode.isError()){
				args.put("Notification", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.subscription.authorizeconfirm"));
			}else{
				args.put("Notification", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.subscription.authorizeconfirm.notcomplete"));
			}
			
			
			navigateTo(ResourceBundle.getBundle(UT).getString(
					"zul.utSpecialFeeTransactionAutorizationNotify"), args,
					winUTsftaSubscriptionDetail);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);

		}
	}
	/**
	 * Reject calls no engine here. It opens the notify page with 'button' set to reject and hands
	 * over the confirm composer instead of the per-product composer.
	 */
	public void onClick$btnReject(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		arg.put("zul", parent.getCreateZul());
		arg.put("title", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.subscription.notify.title"));
		arg.put("Notification", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.subscription.rejectconfirm"));
		arg.put("button", REJECT);
		arg.put("composer", parent.getPerConfirmComposer());
		navigateTo(ResourceBundle.getBundle(UT).getString(
				"zul.utSpecialFeeTransactionAutorizationNotify"), arg,
				winUTsftaSubscriptionDetail);
	}
	
	/**
	 * Reads the value the list composer stored under 'listTransaction' and sets it as the
	 * transactions of a new Order. The engine call passes that same order in both order arguments
	 * and null in the last one.
	 */
	private ReturnCode doAuthorize() throws DraritorException {
	    TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
        List<Transaction> transactions = (List)arg.get("listTransaction");
        Order order = new Order();
        order.setTransactions(transactions);
        
        return transactionEngine.subscriptionSpecialFeeAuthorize(TransactionType.CREATE_UT_SPECIAL_FEE_TRANSACTION, order, order, null);
    }
}
