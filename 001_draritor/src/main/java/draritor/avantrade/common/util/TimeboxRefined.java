package draritor.avantrade.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Timebox;

public class TimeboxRefined extends Timebox {	
	private static final long serialVersionUID = -6589210171834201667L;
		
	/**
	 * Any failure reading the value gives null instead of an exception.
	 */
	@Override
	public Date getValue() throws WrongValueException {
		try {
			return (Date) getTargetValue();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * fmt is ignored; the configured time format is always used.
	 */
	protected DateFormat getDateFormat(String fmt) {
		return new SimpleDateFormat(FormatterUtil.getTimeFormat());		
	}
	
	/**
	 * Formats a Date value, or parses and formats other values, with the time format; null or text that does not parse gives
	 * "".
	 */
	protected String coerceToString(Object value) {
		try {
			DateFormat df = new SimpleDateFormat(FormatterUtil.getTimeFormat());
			return value != null ? df.format(value instanceof Date ? (Date) value : df.parse(value.toString())) : "";
		} catch (Exception e) {
			return "";
		}
	}
}
