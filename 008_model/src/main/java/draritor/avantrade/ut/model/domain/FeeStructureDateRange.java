/*
 * Models one period of a fee structure as a month index plus a from and a to day-and-month pair,
 * and converts it to and from a compact text of the shape PP:DDMM-DDMM. The String constructor
 * parses that text and getPeriodFormatValue writes it back; periodMonth is zero-based inside the
 * object and one-based in the text. isPeriodOverlap compares two ranges by month-then-day keys.
 * The name fields are only set and read through the two-argument constructor and the accessors.
 */
package draritor.avantrade.ut.model.domain;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import draritor.avantrade.common.util.StringUtil;

import java.io.Serializable;
import java.util.UUID;

public class FeeStructureDateRange implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private UUID feeStructureId;
	private Integer periodMonth;
	private String periodMonthName;
	private Integer fromDay;
	private Integer fromMonth;
	private String fromMonthName;
	private Integer toDay;
	private Integer toMonth;
	private String toMonthName;
	
	public FeeStructureDateRange() {
		
	}
	
	/**
	 * Sets only the period index and its label, leaving the day and month fields null;
	 * getPeriodFormatValue and isPeriodOverlap then receive the text "null" for those fields.
	 */
	public FeeStructureDateRange(Integer periodMonth, String periodMonthName) {
		this.periodMonth = periodMonth;
		this.periodMonthName = periodMonthName;
	}
	
	/**
	 * Expects text like "03:0102-2803": the part before the colon is a one-based period, and each
	 * side of the dash holds day digits then month digits. That example gives periodMonth 2,
	 * fromDay 1, fromMonth 2, toDay 28 and toMonth 3. Null input, a missing colon or dash, a side
	 * shorter than four characters, or non-digit text all throw. The name fields and
	 * feeStructureId stay null.
	 */
	public FeeStructureDateRange(String feeStructureDateRange) {
		String[] period = feeStructureDateRange.split(":");
		String[] dateMonth = period[1].split("-");
		
		// Stored zero-based; getPeriodFormatValue adds the 1 back, so the period value is the same
		// after a parse and format round trip.
		this.periodMonth = (Integer.parseInt(period[0])-1);
		this.fromDay = Integer.parseInt(dateMonth[0].substring(0, 2));
		this.fromMonth = Integer.parseInt(dateMonth[0].substring(2, 4));
		this.toDay = Integer.parseInt(dateMonth[1].substring(0, 2));
		this.toMonth = Integer.parseInt(dateMonth[1].substring(2, 4));
	}

	public UUID getFeeStructureId() {
		return feeStructureId;
	}
	
	public void setFeeStructureId(UUID feeStructureId) {
		this.feeStructureId = feeStructureId;
	}

	public Integer getPeriodMonth() {
		return periodMonth;
	}

	public void setPeriodMonth(Integer periodMonth) {
		this.periodMonth = periodMonth;
	}

	public String getPeriodMonthName() {
		return periodMonthName;
	}

	public void setPeriodMonthName(String periodMonthName) {
		this.periodMonthName = periodMonthName;
	}

	public Integer getFromDay() {
		return fromDay;
	}
	
	/**
	 * Passes the day to StringUtil.pad with width 2 and fill character '0', or returns an empty
	 * string when no day is set; getToDayWithFormat does the same for toDay.
	 */
	public String getFromDayWithFormat() {
		return fromDay!=null? StringUtil.pad(String.valueOf(fromDay), 2, '0', 0):"";
	}

	public void setFromDay(Integer fromDay) {
		this.fromDay = fromDay;
	}

	public Integer getFromMonth() {
		return fromMonth;
	}

	public void setFromMonth(Integer fromMonth) {
		this.fromMonth = fromMonth;
	}

	public String getFromMonthName() {
		return fromMonthName;
	}

	public void setFromMonthName(String fromMonthName) {
		this.fromMonthName = fromMonthName;
	}

	public Integer getToDay() {
		return toDay;
	}
	
	public String getToDayWithFormat() {
		return toDay!=null? StringUtil.pad(String.valueOf(toDay), 2, '0', 0):"";
	}

	public void setToDay(Integer toDay) {
		this.toDay = toDay;
	}

	public Integer getToMonth() {
		return toMonth;
	}

	public void setToMonth(Integer toMonth) {
		this.toMonth = toMonth;
	}

	public String getToMonthName() {
		return toMonthName;
	}

	public void setToMonthName(String toMonthName) {
		this.toMonthName = toMonthName;
	}
	
	/**
	 * Passes each number through StringUtil.pad with width 2 and '0' and lays them out as
	 * period:fromDay fromMonth-toDay toMonth, the layout the String constructor reads. A null
	 * periodMonth throws NullPointerException when it is unboxed for the +1, while any other null
	 * field appears as the text "null".
	 */
	public String getPeriodFormatValue() {
		return StringUtil.pad(String.valueOf(periodMonth+1), 2, '0', 0) + ":" +
				StringUtil.pad(String.valueOf(fromDay), 2, '0', 0) + StringUtil.pad(String.valueOf(fromMonth), 2, '0', 0) + "-" +
				StringUtil.pad(String.valueOf(toDay), 2, '0', 0) + StringUtil.pad(String.valueOf(toMonth), 2, '0', 0);
	}
	
	/**
	 * Builds month-then-day keys, which compare in calendar order when each part is two
	 * characters. It returns true when this range's start key equals its end key. Otherwise this
	 * end must be at or after the other start, and either this start is at or before the other
	 * end, or this start is at or after this end. Example: 10 Oct to 20 Nov gives "1010" and
	 * "1120", and 15 Nov to 10 Dec gives "1115" and "1210"; "1120" >= "1115" and "1010" <= "1210",
	 * so the result is true.
	 */
	public boolean isPeriodOverlap(FeeStructureDateRange otherPeriod) {
		String period1FromToValue = StringUtil.pad(String.valueOf(fromMonth), 2, '0', 0) + StringUtil.pad(String.valueOf(fromDay), 2, '0', 0);
		String period1ToFromValue = StringUtil.pad(String.valueOf(toMonth), 2, '0', 0) + StringUtil.pad(String.valueOf(toDay), 2, '0', 0);
		
		String period2FromToValue = StringUtil.pad(String.valueOf(otherPeriod.getFromMonth()), 2, '0', 0) + StringUtil.pad(String.valueOf(otherPeriod.getFromDay()), 2, '0', 0);
		String period2ToFromValue = StringUtil.pad(String.valueOf(otherPeriod.getToMonth()), 2, '0', 0) + StringUtil.pad(String.valueOf(otherPeriod.getToDay()), 2, '0', 0);
		
		return (period1FromToValue.compareTo(period1ToFromValue) == 0) 
					|| (period1ToFromValue.compareTo(period2FromToValue)>=0 
					&& (period1FromToValue.compareTo(period2ToFromValue) <= 0 
					|| (period1FromToValue.compareTo(period1ToFromValue)>=0)));
	}

	/**
	 * Serializes the getter-visible properties with a new Jackson ObjectMapper, including the
	 * derived fromDayWithFormat, toDayWithFormat and periodFormatValue. If serialization fails,
	 * for example when periodFormatValue throws because periodMonth is null, the method returns
	 * Object.toString instead.
	 */
	@Override
	public String toString() {
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			return super.toString();
		}
	}
	
}
