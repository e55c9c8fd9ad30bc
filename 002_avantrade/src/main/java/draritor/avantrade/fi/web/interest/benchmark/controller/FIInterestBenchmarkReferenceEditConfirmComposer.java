/*
 * Runs the confirm step of editing an interest benchmark reference. On compose, it registers its
 * window as the parent search window's confirm window. It then takes the InterestBenchmark passed
 * in the arguments and applies the edited name and description to it. Confirm loads the stored
 * record by id and submits an update transaction with the edited and stored versions. On success
 * it shows the common notification page; on failure it shows an inline error label. Back returns
 * to the edit window.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkReferenceEditConfirmComposer extends CommonComposer{

	private static final long serialVersionUID = -6803196989571475659L;
	
	private Window winFIInterestBenchmarkReferenceConfirm;
	private Window winFIInterestBenchmarkReferenceEdit;
	private AbstractMainWindowSearch parent;
	private Label errCommonError;
	
	private static final String MODULE_NAME = "Benchmark Reference";
	
	private InterestBenchmark interestBenchmark = null;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The confirm window must sit inside an AbstractMainWindowSearch, or this cast throws
		// ClassCastException. The same parent later supplies the create page name for the
		// notification arguments.
		parent = (AbstractMainWindowSearch) winFIInterestBenchmarkReferenceConfirm.getParent();
		parent.setWinConfirm(winFIInterestBenchmarkReferenceConfirm);
		// Reads arg, so it must run after super.doAfterCompose.
		initInterestBenchmarkObject();
	}
	
	private void initInterestBenchmarkObject() {
		//get Interest Bencmark Object from Argument
		interestBenchmark = (InterestBenchmark) arg.get("interestBenchmark");
		interestBenchmark.setBenchmarkName(arg.get("txtReferenceName").toString());
		interestBenchmark.setBenchmarkDescription(arg.get("txtReferenceDescription").toString());
	}
	
	/*
	 * Do Edit
	 */
	private ReturnCode doEdit() throws DraritorException {
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext().getBean("intBenchRefEngine");
		// Loads the stored state by id before submitting, so the engine receives both the edited
		// object and the version it replaces.
		InterestBenchmark prevInterestBenchmark = intBenchRefEngine.loadInterestBenchmarkDetail(interestBenchmark.getBenchmarkId()); 
		return intBenchRefEngine.submitInterestBenchmark(TransactionType.UPDATE_INTEREST_BENCHMARK, interestBenchmark, interestBenchmark, prevInterestBenchmark);
	}
	
	/**
	 * Confirm the editing reference
	 * @param e
	 */
	@SuppressWarnings("deprecation")
	public void onClick$btnConfirm(Event e) {
		// Hides any earlier error first, so a successful retry leaves no stale message on screen.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.ib.editconfirm"));
		try {
			ReturnCode result = doEdit();
			// A ReturnCode that is not an error carries the success message shown on the
			// notification page. An error code is turned into text on the label instead.
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIInterestBenchmarkReferenceConfirm);
				
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// The failure text wraps the message for the return code, formatted with the
				// module name and the entered reference name.
				errCommonError.setValue(CommonFns.getLabel("lbl.fi.ib.br.edit.notifyfail", 
						new Object[]{ MessageHelper.getMessage(result.getCode(), new Object[] {MODULE_NAME,arg.get("txtReferenceName")})}));
			}
		} catch (DraritorException ex) {
			// Exceptions from loading or submitting get the same label treatment. Here the message
			// is formatted with the "txtReferenceCode" argument.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.fi.ib.br.edit.notifyfail", 
					new Object[]{MessageHelper.getMessage(ex.getCode(), new Object[] {MODULE_NAME,arg.get("txtReferenceCode")})}));
		}
	}
	
	/**
	 * Go back to edit reference
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the edit window, which stays available for further changes before confirming
		// again.
		backTo(winFIInterestBenchmarkReferenceEdit, winFIInterestBenchmarkReferenceConfirm);
	}

}
