/*
 * Controls the confirm step of a reconciliation upload. On compose it registers its window as the
 * confirm window of the reconciliation main window. Back returns to the create window. Confirm
 * either reports an empty upload or hands the upload to the reconcile engine, and in both cases
 * then shows the common notification page.
 */
package draritor.avantrade.ut.web.transactionreconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.ut.model.domain.TransactionReconciliationUpload;
import draritor.avantrade.ut.model.engine.TransactionReconcileEngine;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class TransactionReconciliationConfirmComposer extends CommonComposer{

	private static final long serialVersionUID = 376130L;
	private static final Logger log = LogManager.getLogger(TransactionReconciliationConfirmComposer.class);
	private MainWinTransactionReconciliation parent;
	private Window winTransactionReconciliationConfirm;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
		parent = (MainWinTransactionReconciliation) winTransactionReconciliationConfirm.getParent();
		parent.setWinConfirm(winTransactionReconciliationConfirm);
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinCreate(), winTransactionReconciliationConfirm);
	}
	
	public void onClick$btnConfirm(Event e) throws DraritorException {
	    
		Map<String, Object> args = new HashMap<>();
		
		// The notify page receives the create page path under "zul", together with a title and a
		// message.
		args.put("zul", parent.getCreateZul());		
		args.put("title", CommonFns.getLabel("lbl.menu.backoffice.reconciliation.notification"));
		
		// The engine is looked up by bean name on every confirm click.
		TransactionReconcileEngine engine = (TransactionReconcileEngine) ContextHelper.getApplicationContext().getBean("TransactionReconcileEngine");
		// The caller must supply the upload as transData and an Integer under dataCount; a missing
		// dataCount fails when unboxed to int.
		TransactionReconciliationUpload result = (TransactionReconciliationUpload) arg.get("transData");
		
		int isEmpty = (int) arg.get("dataCount");
		
		// With a count of zero the engine is not called and a fixed empty-upload message is shown.
		// Otherwise the text returned by processImportFile becomes the notification.
		if (isEmpty == 0) {
			args.put("Notification", CommonFns.getLabel("msg.backoffice.upload.success.empty"));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winTransactionReconciliationConfirm);
		}
		else {
			args.put("Notification", engine.processImportFile(result));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args,  winTransactionReconciliationConfirm);
		}
	}

	

}
