/*
 * Supplies date, time and date-time pattern strings from FormatterUtil. The style and locale
 * arguments are only logged and never influence the result, so every caller gets the same
 * application-wide patterns regardless of locale.
 */
package draritor.avantrade.foundation.model.util;

import draritor.avantrade.common.util.FormatterUtil;

import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DateTimeFormatInfoGenerator {
    private static final Logger logger  = LogManager.getLogger(DateTimeFormatInfoGenerator.class);

    public String getDateFormat(int style, Locale locale) {
        logger.info("style : " + style + " locale : " + locale);
        return FormatterUtil.getDateFormat();
    }

    public String getTimeFormat(int style, Locale locale) {
        logger.info("style : " + style + " locale : " + locale);
        return FormatterUtil.getTimeFormat();
    }

    /**
     * dateStyle and timeStyle do not select a format either; the combined pattern comes from
     * FormatterUtil as is.
     */
    public String getDateTimeFormat(int dateStyle, int timeStyle, Locale locale) {
        logger.info("date style : " + dateStyle + " time style : " + timeStyle + " locale : " + locale);
        return FormatterUtil.getDateTimeFormat();
    }
}
