/*
 * Collects the code, name and description for a new benchmark reference, checks that none is
 * empty, and forwards them to the shared confirm page. It registers its window as the parent's
 * create step so the confirm screen can return to it later.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkReferenceCreateComposer extends CommonComposer {

	private static final long serialVersionUID = -6159644862686706333L;

	private Window winFIInterestBenchmarkReferenceCreate;
	/**
	 * Set in doAfterCompose; getArgs reads the confirm composer from it, so getArgs must not run
	 * before composition.
	 */
	private AbstractMainWindowCreate parent;
	private Textbox txtReferenceCode;
	private Textbox txtReferenceName;
	private Textbox txtReferenceDescription;
	private Label errIntBenchRefCodeEmpty;
	private Label errIntBenchRefNameEmpty;
	private Label errIntBenchRefDescEmpty;

	private static final Logger log = LogManager.getLogger(FIInterestBenchmarkReferenceCreateComposer.class);

	/**
	 * Form Validation:
	 * <br>
	 * - txtReferenceCode can't be Empty <br>
	 * - txtReferenceName can't be Empty <br>
	 * - txtReferenceDescription can't be Empty <br>
	 *
	 */
	public boolean doValidate() {
		// Every check runs even after one fails, so each empty field is paired with its own error
		// label in a single pass.
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtReferenceCode, errIntBenchRefCodeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtReferenceName, errIntBenchRefNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtReferenceDescription, errIntBenchRefDescEmpty)) {
			flag = false;
		}
		return flag;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowCreate) winFIInterestBenchmarkReferenceCreate.getParent();

		parent.setWinCreate(winFIInterestBenchmarkReferenceCreate);
	}

	/**
	 * The three text keys must match what the create confirm composer reads when it builds the
	 * InterestBenchmark; the parent's confirm composer travels along under composer.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("txtReferenceCode", txtReferenceCode.getValue());
		args.put("txtReferenceName", txtReferenceName.getValue());
		args.put("txtReferenceDescription", txtReferenceDescription.getValue());
		args.put("title", CommonFns.getLabel("lbl.fi.ib.create.confirmtitle"));
		log.info("data : " + parent.getConfirmComposer());
		args.put("composer", parent.getConfirmComposer());
		return args;
	}

	public void onClick$btnSubmit(Event e) {
		if (doValidate()) {
			navigateTo(ResourceHelper.getFiResource("zul.fiInterestBenchmarkReferenceConfirm"), getArgs(),
					winFIInterestBenchmarkReferenceCreate);
		}
	}

	/**
	 * Closes whichever window is active on the application desktop, reached through a cast via
	 * Object.
	 */
	@SuppressWarnings("unused")
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) (Object) SessionManager.getAppDesktop()).closeActiveWindow();
	}
}
