/*
 * Backs a popup for entering a booking window's start time. On compose the time box shows the
 * passed booking window's time; when none is passed, it shows the START_LOGIN_TIME system
 * parameter parsed as hours.minutes.seconds. On Add, a non-empty time is written into the passed
 * booking window, the caller is notified according to the process name, and the popup closes.
 * Cancel only closes it. The popup arguments "object", "processName" and "caller" carry all data
 * between the opener and this composer.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

@SuppressWarnings({ "serial", "rawtypes" })
public class FIProductAddBookingWindowComposer extends CommonComposer {
	private static final long serialVersionUID = 9012929932701942105L;

	private static final Logger log = LogManager
			.getLogger(FIProductAddBookingWindowComposer.class);

	// Window hosting this popup; onClose is called on it to dismiss the popup after Add or Cancel.
	private Window winFiProductBookingWindowPopup;
	private TimeboxRefined tbStartHour;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The opener passes the booking window under "object". When it is absent, the time box is
		// seeded from the system parameter instead.
		BookingWindow bookingWindow = (BookingWindow) arg.get("object");
		if(bookingWindow != null){
			tbStartHour.setValue(bookingWindow.getWindowTime());			
		}
		else{
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");

			SysParam startdate = refEngine.getSysParamById(SysParamId.START_LOGIN_TIME);
			// The parameter value must match HH.mm.ss, for example "08.30.00". Any other form
			// makes parse throw ParseException, which propagates out of doAfterCompose. The parsed
			// Date carries only a time of day on the epoch date.
			SimpleDateFormat format = new SimpleDateFormat("HH.mm.ss");
			String str_date = startdate.getParamValue();
			Date start = format.parse(str_date);
			
			tbStartHour.setValue(start);
		}
	}

	public void onClick$btnAdd(Event event) {
		log.debug("onClick$btnAdd");
		if (doValidate()) {
			BookingWindow bookingWindow = (BookingWindow) arg
					.get("object");
			// The caller's object is changed in place, so the caller sees the new time through its
			// own reference.
			bookingWindow.setWindowTime(tbStartHour.getValue());

			ProcessName procName = (ProcessName) arg
					.get("processName");
			// CREATE hands the object back so it can be added. EDIT only signals, since the object
			// was already changed in place. Other process names, or a missing caller, just close
			// the popup.
			if (procName != null) {
				FIProductAddBookingWindowPopupInterface caller = (FIProductAddBookingWindowPopupInterface) arg
						.get("caller");
				if (caller != null) {
					if (procName.equals(ProcessName.CREATE)) {
						caller.doAfterAddBookingPopup(bookingWindow);
					} else if (procName.equals(ProcessName.EDIT)) {
						caller.doAfterEditBookingPopup();
					}
				}
			}

			winFiProductBookingWindowPopup.onClose();
		}
	}

	// The only rule is that a time is present; an empty box keeps the popup open.
	public boolean doValidate() {
		if (tbStartHour.getValue() != null) {
			return true;
		}
		return false;
	}

	public void onClick$btnCancel(Event event) {
		winFiProductBookingWindowPopup.onClose();
	}
}
