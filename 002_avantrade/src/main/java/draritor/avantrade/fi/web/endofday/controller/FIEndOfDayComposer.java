/*
 * Shows the next fixed-income end-of-day date and runs the end-of-day process for it once the user
 * confirms. After composition, initEODProcess fills the lastEODDate and eodDate fields. It also
 * disables the button when asset transfers are still pending for that date. A click on the button
 * passes the cut-off-time check, hides earlier errors and opens a confirmation dialog.
 * confirmDialogDoYes then builds an EOD from the datebox value and lastEODDate and runs it. On
 * success it moves to the notify page; otherwise it shows the engine's message in errCommonError.
 */
package draritor.avantrade.fi.web.endofday.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.EOD;
import draritor.avantrade.fi.model.engine.EODProcessEngine;
import draritor.avantrade.fi.web.util.CommonValidation;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FIEndOfDayComposer extends CommonComposer {

	private static final long serialVersionUID = -1072856805395501514L;

	private Window winFIEndOfDayProcess;
	private AbstractMainWindowCreate parent;
	private Label errCommonError;
	private DateboxRefined dtEndOfDay;
	private Label errAssetTransfer;
	private Button btnEndOfDay;

	private static final Logger log = LogManager.getLogger(FIEndOfDayComposer.class);

	/**
	 * Fixed dd/MM/yyyy pattern, used only to format the date in the success notification.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Read from the engine in initEODProcess and passed unchanged into the EOD that is run.
	 */
	private Date lastEODDate = null;
	/**
	 * Computed next end-of-day date without its time part; it seeds the datebox, the
	 * pending-transfer check and the success message.
	 */
	private Date eodDate = null;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window must sit directly inside an AbstractMainWindowCreate, or this cast fails;
		// parent is kept for its create zul path, which goes to the notify page.
		parent = (AbstractMainWindowCreate)winFIEndOfDayProcess.getParent();
		parent.setWinCreate(winFIEndOfDayProcess);

		dtEndOfDay.setFormat(FormatterUtil.getDateFormat());

		// Runs after super.doAfterCompose, so the component fields it touches are already set.
		initEODProcess();
	}
	
	private void initEODProcess() throws DraritorException {
		EODProcessEngine engine = (EODProcessEngine)ContextHelper.getApplicationContext().getBean("FIEODProcessEngine");
		BusinessUtil businessUtil = (BusinessUtil)ContextHelper.getApplicationContext().getBean("BusinessUtil");
		
		lastEODDate = engine.getLastEODDate();
		log.info("last eod : " + lastEODDate);
		
		Calendar calNextEOD = Calendar.getInstance();
		calNextEOD.setTime(lastEODDate);
		// Calendar.add rolls month and year over as needed, so the last day of a month moves to
		// the first of the next.
		calNextEOD.add(Calendar.DATE, 1);
		log.info("next eod : " + calNextEOD.getTime());
		
		// Only one holiday check is made; when it hits, the date from getNextBusinessDay is used
		// as it stands, so a holiday Saturday after a Friday EOD becomes whatever business day
		// that call returns.
		if (businessUtil.isHoliday(calNextEOD.getTime()))
			calNextEOD.setTime(businessUtil.getNextBusinessDay(calNextEOD.getTime()));
		
		eodDate = DateUtil.getDateOnly(calNextEOD.getTime());
		
		// A true result blocks the run: the error label shows and the button is disabled, but the
		// datebox is still filled below.
		if (engine.validatePendingAssetTransfer(eodDate)) {
			errAssetTransfer.setVisible(true);
			btnEndOfDay.setDisabled(true);
		}
		
		dtEndOfDay.setValue(eodDate);
	}
		
	public void onClick$btnEndOfDay(Event e) {
		// When the cut-off validation fails, nothing here changes and no dialog opens.
		if (CommonValidation.validateCutOffTimeEOD()) {
			errCommonError.setVisible(false);
			showConfirmDialog(CommonFns.getLabel("msg.fi.endofday.confirmation"), new HashMap<String, Object>());
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {

		EODProcessEngine engine = (EODProcessEngine)ContextHelper.getApplicationContext().getBean("FIEODProcessEngine");

		Map<String, Object> args = new HashMap<String, Object>();

		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.endofday.endofdaynotify"));

		try {
			
			EOD eod = new EOD();
			// Uses the datebox value, which the user may have edited, with its time part removed;
			// the notification below still formats eodDate.
			eod.setEodDate(DateUtil.getDateOnly(dtEndOfDay.getValue()));
			eod.setLastEODDate(lastEODDate);
			
			// Failure can come back either as an error ReturnCode or as a DraritorException; both
			// branches show the message in errCommonError and stay on this window.
			ReturnCode returnCode = engine.runEOD(eod);
			
			if (!returnCode.isError()) {
				args.put("Notification", CommonFns.getLabel("lbl.fi.endofday.successnotify", new Object[] {format.format(eodDate)}));
				
				// Replaces this window with the notify page, passing the zul path, title and
				// success text in args.
				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIEndOfDayProcess);	
			} else {
				errCommonError.setVisible(true);
				errCommonError.setValue(MessageHelper.getMessage(returnCode));
			}

		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			errCommonError.setValue(MessageHelper.getMessage(je.getCode(), new Object[0]));
		}
	}
}
