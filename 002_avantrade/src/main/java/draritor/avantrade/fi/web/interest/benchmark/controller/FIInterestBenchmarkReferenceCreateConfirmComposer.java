/*
 * Confirm step of the create flow: turns the values passed from the create form into a new
 * InterestBenchmark and submits it to the engine as a create transaction. On success it navigates
 * to the common notification page with the engine's message. An error code or a thrown
 * DraritorException keeps the user here, with a failure label built from the code, the module name
 * and the entered name. Back returns to the create window held by the parent.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkReferenceCreateConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 2392839518701051330L;

	private Window winFIInterestBenchmarkReferenceConfirm;

	private AbstractMainWindowCreate parent;

	private Label errCommonError;

	private static final String MODULE_NAME="Benchmark Reference";

	private static final Logger log = LogManager.getLogger(FIInterestBenchmarkReferenceCreateComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		log.info("afkter composer");
		parent = (AbstractMainWindowCreate) winFIInterestBenchmarkReferenceConfirm.getParent();
		parent.setWinConfirm(winFIInterestBenchmarkReferenceConfirm);
	}

	/**
	 * Reads the three values stored by the create composer's getArgs, and a missing key throws
	 * NullPointerException. Every call assigns a fresh random UUID, so each confirm click submits
	 * a record with a new id, marked as not deleted.
	 */
	private InterestBenchmark getInterestBenchmarkObject() throws DraritorException {
		InterestBenchmark interestBenchmark=new InterestBenchmark();
		interestBenchmark.setBenchmarkId(UUID.randomUUID());
		interestBenchmark.setBenchmarkCode(arg.get("txtReferenceCode").toString());
		interestBenchmark.setBenchmarkName(arg.get("txtReferenceName").toString());
		interestBenchmark.setBenchmarkDescription(arg.get("txtReferenceDescription").toString());
		interestBenchmark.setDeleteStatus(BooleanStatus.No.getCode());
		return interestBenchmark;
	}

	private ReturnCode doInsert() throws DraritorException {
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext()
				.getBean("intBenchRefEngine");
		ReturnCode result;
		InterestBenchmark interestBenchmark=getInterestBenchmarkObject();
		// The same object goes in the second and third positions with null last; the delete flow
		// instead fills the second and fourth positions and leaves the third null.
		result = intBenchRefEngine.submitInterestBenchmark(TransactionType.CREATE_INTEREST_BENCHMARK,interestBenchmark ,interestBenchmark,null);
		return result;
	}

	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.ib.createconfirm"));

		try {
			ReturnCode result = doInsert();
			// Success text comes straight from the return code. Failures wrap the code's message,
			// formatted with MODULE_NAME and the entered name, inside lbl.fi.ibr.createfail.
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
						winFIInterestBenchmarkReferenceConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
					"lbl.fi.ibr.createfail",
					new Object[] { MessageHelper.getMessage(
						result.getCode(), 
						new Object[] { MODULE_NAME, arg.get("txtReferenceName") }
					) }
				));
			}
		} catch (DraritorException e1) {
			// Same failure text as for an error code, but built from the exception's code.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
				"lbl.fi.ibr.createfail",
				new Object[] { MessageHelper.getMessage(
					e1.getCode(), 
					new Object[] { MODULE_NAME, arg.get("txtReferenceName") }
				) }
			));
		}
	}
	@SuppressWarnings("unused")
	public void onClick$btnBack(Event e) {
		// Returns to the create form window registered with the parent, so the entered values can
		// be changed.
		backTo(parent.getWinCreate(), winFIInterestBenchmarkReferenceConfirm);
	}

}
