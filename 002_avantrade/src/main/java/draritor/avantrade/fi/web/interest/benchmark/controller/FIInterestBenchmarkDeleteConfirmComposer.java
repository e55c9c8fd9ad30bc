/*
 * Confirms the deletion of an interest benchmark that was picked on the search screen. The id of
 * the benchmark comes from the intBenchRefId textbox; on Confirm, doDelete loads that benchmark,
 * sets its delete status to Yes and submits it to the interest benchmark engine as a delete
 * transaction. The result code or a DraritorException becomes the text of the common notification
 * page. Back returns to the search window.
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
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkDeleteConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -3332436416424040796L;

	private Window winFIInterestBenchmarkReferenceConfirm;
	private Window winFIInterestBenchmarkReferenceSearch;
	private AbstractMainWindowSearch parent;

    private Textbox intBenchRefId;

    private static final String MODULE_NAME = "InterestBenchmark";

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.CommonComposer#doAfterCompose(org.zkoss.zk.ui.Component)
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The confirm window must sit inside an AbstractMainWindowSearch, or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowSearch) winFIInterestBenchmarkReferenceConfirm.getParent();
		parent.setWinConfirm(winFIInterestBenchmarkReferenceConfirm);
	}

	/**
     * Execute the deletion process
     * @return
     * @throws DraritorException
     */
	private ReturnCode doDelete() throws DraritorException {
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext().getBean("intBenchRefEngine");
		InterestBenchmark interestBenchmark = getInterestBenchmarkObject();
		// The marked benchmark goes in as both the first and the third argument, with null between
		// them.
		return intBenchRefEngine.submitInterestBenchmark(TransactionType.DELETE_INTEREST_BENCHMARK, interestBenchmark, null, interestBenchmark);
	}
	/**
	 * Load the selected interest benchmark and mark it as deleted
	 * @return
	 * @throws DraritorException
	 */
	private InterestBenchmark getInterestBenchmarkObject() throws DraritorException {
		// The engine is looked up by bean name again here rather than passed in from doDelete.
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext().getBean("intBenchRefEngine");
		// intBenchRefId must hold a UUID string: an empty or malformed value makes UUID.fromString
		// throw IllegalArgumentException, which the DraritorException catch in onClick$btnConfirm
		// does not handle.
		InterestBenchmark interestBenchmarkResult = intBenchRefEngine.loadInterestBenchmarkDetail(UUID.fromString(intBenchRefId.getValue()));
		// Only the loaded copy is flagged here; the flag reaches storage only if the engine
		// accepts the submitted delete.
		interestBenchmarkResult.setDeleteStatus(BooleanStatus.Yes.getCode());
        return interestBenchmarkResult;
	}

	public void onClick$btnConfirm (Event e)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new",CommonFns.getLabel("btn.common.searchagain"));
        // "zul" carries the page named by the parent's getCreateZul.
        args.put("zul",parent.getCreateZul());
        args.put("title",CommonFns.getLabel("lbl.fi.ib.br.deletetitle"));

        try {
        	ReturnCode result = doDelete();
            if (!result.isError()) {
                // The reference name shown in the message comes from the "txtReferenceName"
                // argument, not from the loaded benchmark.
                args.put("Notification",CommonFns.getLabel("lbl.fi.ib.br.delete.notifysuccess",new Object[]{MessageHelper.getMessage(result.getCode(),new Object[] {MODULE_NAME, arg.get("txtReferenceName")})}));
            }
            else {
                args.put("Notification",CommonFns.getLabel("lbl.fi.ib.br.delete.notifyfail",new Object[]{MessageHelper.getMessage(result.getCode(), new Object[] {MODULE_NAME, arg.get("txtReferenceName")})}));
            }
        } catch (DraritorException e1) {
            args.put("Notification",CommonFns.getLabel("lbl.fi.ib.br.delete.notifyfail",new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[] {MODULE_NAME, arg.get("txtReferenceName")})}));
        }
        // This uses the common notify page, not the create flow's "zul.notify". Only
        // DraritorException is turned into a failure notice here.
        navigateTo (ResourceHelper.getFiResource("zul.commonNotify"),args,winFIInterestBenchmarkReferenceConfirm);
	}

	public void onClick$btnBack(Event e) {
		// Returns to the search window field, not to a window taken from the parent.
		backTo(winFIInterestBenchmarkReferenceSearch, winFIInterestBenchmarkReferenceConfirm);
	}

}
