/*
 * Holds one coupon period with a start date, an end date and a rate, and works out the period's
 * length through CalculationUtil under a given BasisType.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.util.CalculationUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class Coupon implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	private UUID couponId;

	private Date dateFrom;

	private Date dateTo;

	private BigDecimal couponRate;

	public UUID getCouponId() {
		return couponId;
	}

	public void setCouponId(UUID couponId) {
		this.couponId = couponId;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public BigDecimal getCouponRate() {
		return couponRate;
	}

	public void setCouponRate(BigDecimal couponRate) {
		this.couponRate = couponRate;
	}

	/**
	 * Returns -1 when either date is missing or dateTo falls before dateFrom. Equal dates pass the
	 * check and go to CalculationUtil.diffTime, whose result is returned unchanged. Callers must
	 * therefore test for -1 before using the value as a day count.
	 */
	public long getDayBetween(BasisType basisType) {
		if (getDateFrom() != null && getDateTo() != null
				&& getDateTo().compareTo(getDateFrom()) >= 0) {
			return CalculationUtil.diffTime(getDateFrom(), getDateTo(),
					basisType);
		} else {
			return -1;
		}

	}

	@Override
	public Object getId() {
		return getCouponId();
	}

	@Override
	public String toString() {
		return "Coupon [couponId=" + couponId + ", dateFrom=" + dateFrom
				+ ", dateTo=" + dateTo + ", couponRate=" + couponRate + "]";
	}

}
