package draritor.avantrade.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Datebox;

public class DateboxRefined extends Datebox {

	private static final long serialVersionUID = 1206482173273016984L;

	/**
	 * Parses the value with the configured date format and formats it back; null or text that does
	 * not parse gives "".
	 */
	protected String coerceToString(Object value) {
		DateFormat df;
		try {
			df = new SimpleDateFormat(FormatterUtil.getDateFormat());
			value = value != null ? df.format(df.parse(value.toString())) : "";
			return value.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The given format is ignored; the box always uses FormatterUtil.getDateFormat().
	 */
	@Override
	public void setFormat(String format) throws WrongValueException {
		super.setFormat(FormatterUtil.getDateFormat());
	}

	protected DateFormat getDateFormat(String fmt) {
		return new SimpleDateFormat(FormatterUtil.getDateFormat());
	}

	protected String getDefaultFormat() {
		return FormatterUtil.getDateFormat();
	}

	/**
	 * Any failure reading the value gives null instead of an exception.
	 */
	public Date getValue() throws WrongValueException {
		try {
			return (Date) getTargetValue();
		} catch (Exception e) {
			return null;
		}
	}
}
