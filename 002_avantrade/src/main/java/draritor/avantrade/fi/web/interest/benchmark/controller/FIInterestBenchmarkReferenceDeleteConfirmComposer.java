/*
 * Confirm step for deleting a benchmark reference. The record arrives in the window arguments and
 * is marked deleted as soon as the window composes. It is submitted as a delete transaction only
 * when Confirm is pressed. Results follow the create confirm pattern: the notification page on
 * success, a failure label otherwise.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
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

public class FIInterestBenchmarkReferenceDeleteConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -3332436416424040796L;

	private Window winFIInterestBenchmarkReferenceConfirm;
	private Window winFIInterestBenchmarkReferenceSearch;

	private AbstractMainWindowSearch parent;

	private Label errCommonError;
	/**
	 * Holds the same instance found in arg under interestBenchmark, so setting its delete status
	 * also changes the object the caller passed in.
	 */
	private InterestBenchmark interestBenchmark = null;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winFIInterestBenchmarkReferenceConfirm.getParent();
		parent.setWinConfirm(winFIInterestBenchmarkReferenceConfirm);

		// Requires arg to carry an InterestBenchmark under interestBenchmark; without one,
		// initInterestBenchmarkObject throws NullPointerException and composition fails.
		initInterestBenchmarkObject();
	}

	private void initInterestBenchmarkObject() {
		interestBenchmark = (InterestBenchmark) arg.get("interestBenchmark");
		interestBenchmark.setDeleteStatus(BooleanStatus.Yes.getCode());
	}

	private ReturnCode doDelete() throws DraritorException {
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext()
				.getBean("intBenchRefEngine");
		ReturnCode result;
		// The record goes in the second and fourth positions with null third, while the create
		// call fills the second and third.
		result = intBenchRefEngine.submitInterestBenchmark(TransactionType.DELETE_INTEREST_BENCHMARK, interestBenchmark,
				null, interestBenchmark);
		return result;
	}

	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.ib.deleteconfirm"));

		try {
			ReturnCode result = doDelete();
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
						winFIInterestBenchmarkReferenceConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// On an error code, the return code's message is wrapped in
				// lbl.fi.ib.br.delete.notifyfail and shown without leaving the screen.
				errCommonError.setValue(CommonFns.getLabel("lbl.fi.ib.br.delete.notifyfail",
						new Object[] { MessageHelper.getMessage(result) }));

			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.fi.ib.br.delete.notifyfail",
					new Object[] { MessageHelper.getMessage(e1.getCode(),
							new Object[] { "MODULE_NAME", arg.get("txtReferenceName") }) }));
		}
	}

	@SuppressWarnings("unused")
	public void onClick$btnBack(Event e) {
		// Returns to the window held in winFIInterestBenchmarkReferenceSearch and replaces this
		// confirm window.
		backTo(winFIInterestBenchmarkReferenceSearch, winFIInterestBenchmarkReferenceConfirm);
	}
}
