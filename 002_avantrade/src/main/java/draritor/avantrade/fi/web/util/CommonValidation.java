package draritor.avantrade.fi.web.util;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Messagebox;

/**
 * <strong>Class Description :</strong>
 * <p>
 * Common class which provides common validation for fixed income module.
 * </p>
 */
public class CommonValidation {
    private static final Logger log = LogManager.getLogger(CommonValidation.class);

    /**
     * Util method to validate whether it is already passed cut off time transaction.
     * 
     * @return boolean value that indicate whether it is already passed cut off time transaction or not, true if is not
     *         passed cut off time, false if is passed cut off time
     */
    public static boolean validateCutOffTimeTransaction() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        // Only hours and minutes are parsed, so cutOff holds a time of day on 1 January 1970. It
        // must be compared by time only, never as a full date against now.
        DateFormat formatter = new SimpleDateFormat("HH:mm");
        String paramCutOff = null;
        Date cutOff = null;
        Date now = null;

        // If the lookup fails or the value is not HH:mm, the error is only logged and cutOff stays
        // null, so the check passes and true is returned.
        try {
            paramCutOff = referenceLookupEngine.getSysParamById(SysParamId.FI_CUT_OFF_TIME).getParamValue();
            cutOff = formatter.parse(paramCutOff);
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        } catch (ParseException e) {
            log.error(e.getMessage(), e);
        }
        now = new Date();

        // The arguments are in the reverse order of validateCutOffTimeEOD, and both read the same
        // FI_CUT_OFF_TIME parameter.
        if (cutOff != null && DateUtil.isAfterTime(cutOff, now)) {
            try {
                // The message shows the raw parameter text, for example "15:30".
                Messagebox.show(CommonFns.getLabel("msg.fi.transaction.cutofftime", new Object[] { paramCutOff }),
                        CommonFns.getLabel("error.error"), Messagebox.OK, Messagebox.ERROR);
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
            }
            return false;
        }
        return true;
    }

    /**
     * Util method to validate if time is already passed cutoff time EOD
     * 
     * @return boolean value that indicate whether it is already passed cut off time EOD or not, true if is not passed
     *         cut off time EOD, false if is passed cut off time EOD
     */
    public static boolean validateCutOffTimeEOD() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        DateFormat formatter = new SimpleDateFormat("HH:mm");
        String paramCutOff = null;
        Date cutOff = null;
        Date now = null;

        try {
            // This reads the same parameter as validateCutOffTimeTransaction; a failed lookup or
            // parse again lets the check pass.
            paramCutOff = referenceLookupEngine.getSysParamById(SysParamId.FI_CUT_OFF_TIME).getParamValue();
            cutOff = formatter.parse(paramCutOff);
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        } catch (ParseException e) {
            log.error(e.getMessage(), e);
        }
        now = new Date();

        // The order is now then cutOff, the reverse of the transaction check.
        if (cutOff != null && DateUtil.isAfterTime(now, cutOff)) {
            try {
                Messagebox.show(CommonFns.getLabel("msg.fi.eod.cutofftime", new Object[] { paramCutOff }),
                        CommonFns.getLabel("error.error"), Messagebox.OK, Messagebox.ERROR);
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
            }
            return false;
        }
        return true;
    }
}
