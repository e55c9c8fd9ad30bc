package draritor.avantrade.fi.model.util;

import draritor.avantrade.fi.model.constant.AccruedCalculationType;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.CouponFrequency;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static bond arithmetic: day counts under a basis, tenor, accrued interest, yields, prices, tax
 * and proceeds. Most amounts are BigDecimal and rounded to NUM_DECIMAL places.
 */
public class CalculationUtil {
	private static final int NUM_DECIMAL = 6;
	
	private CalculationUtil(){
		
	}
	
	/**
	 * Calculate tenor in number of days for given to and from date but not 
	 * considering calculation basis. 
	 * This function is private for internal use only.
	 * Please use the diffTime which accept basis as parameter.
	 * 
	 * @param before
	 * @param after
	 * @return
	 */
	private static long diffTime(Date before, Date after){
		// Both dates are cut to date-only first, so times of day never add a partial day.
		Date dateBefore = DateUtil.getDateOnly(before);
		Date dateAfter = DateUtil.getDateOnly(after);
		
		long diff = dateAfter.getTime() - dateBefore.getTime();
		long ONE_DAY = 86400000L;
		// Integer division truncates toward zero, and the result is negative when after precedes
		// before.
		diff = diff / ONE_DAY;
		return diff;
	}
	
	/**
	 * Calculate tenor between to argument date based on calculation basis.
	 * The basis used will affect number of days calculated.
	 * 
	 * @param before
	 * @param after
	 * @param basis
	 * @return
	 */
	public static long diffTime(Date before, Date after, BasisType basis){
		// Actual bases count calendar days. Every other basis uses the 30-day-month count below.
		if (basis == BasisType.ACTUAL_365 || basis == BasisType.ACTUAL_ACTUAL){
			return diffTime(before, after);
		} else {
			Calendar calBef = Calendar.getInstance();
			calBef.setTime(before);
			
			Calendar calAft = Calendar.getInstance();
			calAft.setTime(after);
			
			int monthBef = calBef.get(Calendar.MONTH);
			int monthAft = calAft.get(Calendar.MONTH);
			
			int yearBef = calBef.get(Calendar.YEAR);
			int yearAft= calAft.get(Calendar.YEAR);
			
			// Within one month the raw day difference is returned, with no clipping of day 31, so
			// the 1st to the 31st gives 30.
			if (monthBef == monthAft && yearBef == yearAft) {
				return (calAft.get(Calendar.DAY_OF_MONTH) - calBef.get(Calendar.DAY_OF_MONTH));
			} else {
				int dateBef = calBef.get(Calendar.DAY_OF_MONTH);
				int dateAft = calAft.get(Calendar.DAY_OF_MONTH);
				
				if (dateBef > 30) {
					dateBef = 30;
				}
				if (dateAft > 30) {
					dateAft = 30;
				}
				// Only the month difference matters, so Calendar's zero-based months are harmless.
				// Example: 31 Jan to 15 Mar clips 31 to 30, giving 30-30+15+30*(2-1)=45.
				return 30 - dateBef + dateAft + (30 * ((yearAft - 1) * 12 + (monthAft) - ((yearBef - 1) * 12 + (monthBef)) - 1));
			}
		}
	}

	/**
	 * Return number of days for given calculation basis.
	 * 
	 * @param date
	 * @param basis
	 * @return
	 */
	public static int getBasisDay(Date date, BasisType basis) {
		if (basis == BasisType.ACTUAL_365 || basis == BasisType.ACTUAL_ACTUAL){
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Days in the date's month, e.g. 29 for February of a leap year.
			return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		} else {
			return 30;
		}
	}

	/**
	 * Return number of days in a year for given calculation basis.
	 * 
	 * @param date
	 * @param basis
	 * @return
	 */
	public static int getBasisYear(Date date, BasisType basis) {
		// ACTUAL_ACTUAL gives 365 or 366 from the date's year. ACTUAL_365 and THIRTY_365 give 365,
		// and every other basis gives 360.
		if (basis == BasisType.ACTUAL_ACTUAL){
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return cal.getActualMaximum(Calendar.DAY_OF_YEAR);
		} else if (basis == BasisType.ACTUAL_365 || basis == BasisType.THIRTY_365){
			return 365;
		} else {
			return 360;
		}
	}
	
	/**
	 * Calculate proceed of a transaction.
	 * 
	 * @param faceValue
	 * @param price
	 * @return
	 */
	public static BigDecimal calculateProceed(BigDecimal faceValue, BigDecimal price) {
		return faceValue.multiply(price);
	}
	
	/**
	 * Calculate tenor between two date based on calculation basis and coupon frequency.
	 * The basis used will affect number of days calculated.
	 * 
	 * @param fromDate
	 * @param toDate
	 * @param basis
	 * @param frequency
	 * @return
	 */
	public static long calculateTenor(Date fromDate, Date toDate, BasisType basis, CouponFrequency frequency) {
		Calendar calToDate = Calendar.getInstance();
		calToDate.setTime(toDate);
		Calendar calFromDate = Calendar.getInstance();
		calFromDate.setTime(fromDate);
		
		if (basis != BasisType.ACTUAL_365 && basis != BasisType.ACTUAL_ACTUAL) {
			// The 30-day count is capped at frequency code times 30, e.g. a code of 6 caps it at
			// 180. Actual bases are not capped.
			return Math.min(diffTime(fromDate, toDate, basis), frequency.getCode() * 30);
		} else {
			return diffTime(fromDate, toDate);
		}
	}

	/**
	 * Calculate accrued interest for a given units of evaluated product.
	 * 
	 * @param trxDate
	 * @param faceValue
	 * @param amountPerUnit
	 * @param coupon
	 * @param frequency
	 * @param basis
	 * @param accruedDays
	 * @return accrued per unit * number of unit
	 */
	public static BigDecimal calculateAccruedPerUnit(Date trxDate, BigDecimal faceValue, BigDecimal amountPerUnit, BigDecimal coupon, CouponFrequency frequency, BasisType basis, long accruedDays) {
		int days = getBasisDay(trxDate, basis);
		
		// divide without a scale keeps the dividend's scale, so both terms round to the scale of
		// the product.
		BigDecimal first = amountPerUnit.multiply(coupon).multiply(new BigDecimal(accruedDays)).divide(new BigDecimal(days * frequency.getCode()), RoundingMode.HALF_DOWN);
		BigDecimal second = amountPerUnit.multiply(coupon).multiply(new BigDecimal(accruedDays - 1)).divide(new BigDecimal(days * frequency.getCode()), RoundingMode.HALF_DOWN);
		
		// The difference of the two rounded terms leaves about one day's accrual per unit.
		BigDecimal result = first.subtract(second);
		
		// The unscaled divide throws ArithmeticException when faceValue/amountPerUnit is not a
		// terminating decimal or amountPerUnit is zero.
		result = result.multiply(faceValue.divide(amountPerUnit));
		return result;
	}
	
	/**
	 * Calculate the accrued interest of a product
	 * 
	 * @param product
	 * @param settlementDate
	 * @param faceValue
	 * @param amountPerUnit
	 * @param coupon
	 * @param frequency
	 * @param basis
	 * @param accruedDays
	 * @param couponPeriod
	 * @param calculationType
	 * @return
	 */
	public static BigDecimal calculateAccruedInterest(Product product, Date settlementDate, BigDecimal faceValue, BigDecimal amountPerUnit, BigDecimal coupon, CouponFrequency frequency, BasisType basis, long accruedDays, long couponPeriod, AccruedCalculationType calculationType) {
		// Any missing amount or enum yields zero instead of throwing. Product and settlementDate
		// are only read past this check.
		if (faceValue == null || amountPerUnit == null || coupon == null
				|| frequency == null || basis == null
				|| calculationType == null) {
			return BigDecimal.ZERO;
		} else {
			return CalculationUtilFactory.getCalculation(product.getCurrency(), product.getProductTypeName(), calculationType).calculateAccruedInterest(settlementDate, faceValue, amountPerUnit, coupon, frequency, basis, accruedDays, couponPeriod);
		}
	}
	
	/**
	 * Calculate fee of a transaction.
	 * 
	 * @param faceValue
	 * @param feePercentage
	 * @return
	 */
	public static BigDecimal calculateFee(BigDecimal faceValue, BigDecimal feePercentage) {
		return faceValue.multiply(feePercentage);
	}
	
	/**
	 * Calculate yield to maturity of a transaction
	 * 
	 * @param price
	 * @param faceValue
	 * @param settlementDate
	 * @param maturityDate
	 * @param trxDate
	 * @param coupon
	 * @param calculationBasis
	 * @return
	 */
	public static BigDecimal calculateYieldToMaturity(BigDecimal price, 
													  BigDecimal faceValue, 
													  Date settlementDate, 
													  Date maturityDate,
													  Date trxDate,
													  BigDecimal coupon, 
													  BasisType calculationBasis) {
		// Price and coupon arrive as fractions and are moved to percent, e.g. 0.95 becomes 95.
		price = price.multiply(BondsConstant.ONE_HUNDREDS);
		coupon = coupon.multiply(BondsConstant.ONE_HUNDREDS);
		
		BigDecimal ytmValue = null;
		BigDecimal tenor = null;
		BigDecimal couponPerYear = null;
		int calcBasisValue = getBasisYear(trxDate, calculationBasis);
		
		// Days are always actual, whatever calculationBasis is. The basis only sets the year
		// length.
		long numberOfDays = diffTime(settlementDate, maturityDate);
		tenor = (new BigDecimal(numberOfDays)).divide(new BigDecimal(calcBasisValue), NUM_DECIMAL, RoundingMode.HALF_DOWN);
		
		// A zero tenor would make the premium or discount division below throw, so zero is
		// returned instead.
		if(tenor.compareTo(BigDecimal.ZERO) == 0){
			return BigDecimal.ZERO;
		}
		
		couponPerYear = faceValue.multiply(coupon).divide(BondsConstant.ONE_HUNDREDS, NUM_DECIMAL, RoundingMode.HALF_DOWN);
		
		BigDecimal purchasePrice = faceValue.multiply(price).divide(BondsConstant.ONE_HUNDREDS, NUM_DECIMAL, RoundingMode.HALF_DOWN);
		
		if(price.compareTo(BondsConstant.ONE_HUNDREDS) == 1){
			BigDecimal proratedPremium = null;
			proratedPremium = price.multiply(faceValue).divide(BondsConstant.ONE_HUNDREDS, NUM_DECIMAL, RoundingMode.HALF_DOWN);
			proratedPremium = proratedPremium.subtract(faceValue);
			proratedPremium = proratedPremium.divide(tenor, NUM_DECIMAL, RoundingMode.HALF_DOWN);
			
			if(faceValue.add(purchasePrice).compareTo(BigDecimal.ZERO) == 0){
				return BigDecimal.ZERO;
			}
			
			// Approximate yield: (annual coupon minus premium per year) over the average of face
			// and purchase price.
			ytmValue = couponPerYear.subtract(proratedPremium).divide(faceValue.add(purchasePrice).divide(BondsConstant.TWO, NUM_DECIMAL, RoundingMode.HALF_DOWN), NUM_DECIMAL, RoundingMode.HALF_DOWN);
		} else {
			BigDecimal proratedDiscount = null;
			proratedDiscount = faceValue.subtract(faceValue.multiply(price).divide(BondsConstant.ONE_HUNDREDS, NUM_DECIMAL, RoundingMode.HALF_DOWN));
			proratedDiscount = proratedDiscount.divide(tenor, NUM_DECIMAL, RoundingMode.HALF_DOWN);
			
			if(faceValue.add(purchasePrice).compareTo(BigDecimal.ZERO) == 0){
				return BigDecimal.ZERO;
			}
			
			// Example: face 1000, price 0.95, coupon 0.10, 730 days on 365: (100 + 50/2) / 975 =
			// 0.128205, returned as 12.8205.
			ytmValue = couponPerYear.add(proratedDiscount).divide(faceValue.add(purchasePrice).divide(BondsConstant.TWO, NUM_DECIMAL, RoundingMode.HALF_DOWN), NUM_DECIMAL, RoundingMode.HALF_DOWN);
		}
		
		return ytmValue.multiply(BondsConstant.ONE_HUNDREDS);
	}
	
	/**
	 * Calculate yield to call of a transaction
	 * 
	 * @param price
	 * @param faceValue
	 * @param settlementDate
	 * @param callDate
	 * @param trxDate
	 * @param coupon
	 * @param calculationBasis
	 * @return
	 */
	public static BigDecimal calculateYieldToCall(BigDecimal price, 
												  BigDecimal faceValue, 
												  Date settlementDate, 
												  Date callDate,
												  Date trxDate,
												  BigDecimal coupon, 
												  BasisType calculationBasis) {
		price = price.multiply(BondsConstant.ONE_HUNDREDS);
		coupon = coupon.multiply(BondsConstant.ONE_HUNDREDS);
		
		BigDecimal ytcValue = null;
		BigDecimal tenor = null;
		BigDecimal couponPerYear = null;
		int calcBasisValue = getBasisYear(trxDate, calculationBasis);
		
		long numberOfDays = diffTime(settlementDate, callDate);
		// callDate must differ from settlementDate: a zero tenor makes the premium or discount
		// division throw ArithmeticException.
		tenor = (new BigDecimal(numberOfDays)).divide(new BigDecimal(calcBasisValue), NUM_DECIMAL, RoundingMode.HALF_DOWN);
		
		couponPerYear = faceValue.multiply(coupon).divide(BondsConstant.ONE_HUNDREDS, NUM_DECIMAL, RoundingMode.HALF_DOWN);
		
		BigDecimal purchasePrice = faceValue.multiply(price).divide(BondsConstant.ONE_HUNDREDS, NUM_DECIMAL, RoundingMode.HALF_DOWN);
		
		// A price of exactly 100 takes the discount branch with a zero discount.
		if(price.compareTo(BondsConstant.ONE_HUNDREDS) == 1){
			BigDecimal proratedPremium = null;
			proratedPremium = price.multiply(faceValue).divide(BondsConstant.ONE_HUNDREDS, NUM_DECIMAL, RoundingMode.HALF_DOWN);
			proratedPremium = proratedPremium.subtract(faceValue);
			proratedPremium = proratedPremium.divide(tenor, NUM_DECIMAL, RoundingMode.HALF_DOWN);
			
			if(faceValue.add(purchasePrice).compareTo(BigDecimal.ZERO) == 0){
				return BigDecimal.ZERO;
			}
			
			ytcValue = couponPerYear.subtract(proratedPremium).divide(faceValue.add(purchasePrice).divide(BondsConstant.TWO, NUM_DECIMAL, RoundingMode.HALF_DOWN), NUM_DECIMAL, RoundingMode.HALF_DOWN);
		} else {
			BigDecimal proratedDiscount = null;
			proratedDiscount = faceValue.subtract(faceValue.multiply(price).divide(BondsConstant.ONE_HUNDREDS, NUM_DECIMAL, RoundingMode.HALF_DOWN));
			proratedDiscount = proratedDiscount.divide(tenor, NUM_DECIMAL, RoundingMode.HALF_DOWN);
			
			if(faceValue.add(purchasePrice).compareTo(BigDecimal.ZERO) == 0){
				return BigDecimal.ZERO;
			}
			
			ytcValue = couponPerYear.add(proratedDiscount).divide(faceValue.add(purchasePrice).divide(BondsConstant.TWO, NUM_DECIMAL, RoundingMode.HALF_DOWN), NUM_DECIMAL, RoundingMode.HALF_DOWN);
		}
		
		return ytcValue.multiply(BondsConstant.ONE_HUNDREDS);
	}

	/**
	 * Calculate the yield to maturity of zero coupon product
	 * 
	 * @param faceValue
	 * @param price
	 * @param settlementDate
	 * @param maturityDate
	 * @param basisType
	 * @return
	 */
	public static BigDecimal calculateZeroCouponYieldToMaturity(BigDecimal faceValue, BigDecimal price, Date settlementDate, Date maturityDate, BasisType basisType) {
		BigDecimal ytmValue = BigDecimal.ZERO;
		
		BigDecimal proceed = faceValue.multiply(price);
		
		if(proceed.compareTo(BigDecimal.ZERO) == 0){
			return ytmValue;
		}
		
		long days = diffTime(settlementDate, maturityDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(settlementDate);
		int daysInYear = getBasisYear(settlementDate, basisType);
		
		// Exponent is year/days, with both divisions rounded to 6 places. Equal dates make the
		// inner divide throw.
		BigDecimal powCalculation = BigDecimal.ONE.divide(new BigDecimal(days).divide(new BigDecimal(daysInYear), NUM_DECIMAL, RoundingMode.HALF_DOWN), NUM_DECIMAL, RoundingMode.HALF_DOWN);
		
		// yield = (1/price)^(year/days) - 1 in percent, e.g. price 0.9 over a 365-day year gives
		// 11.1111. new BigDecimal(double) carries the full binary expansion.
		ytmValue = new BigDecimal(Math.pow(faceValue.divide(proceed, NUM_DECIMAL, RoundingMode.HALF_DOWN).doubleValue(), powCalculation.doubleValue())).subtract(BigDecimal.ONE).multiply(BondsConstant.ONE_HUNDREDS);		
		
		return ytmValue;
	}
	
	/**
	 * Calculate the yield to call of zero coupon product
	 * 
	 * @param faceValue
	 * @param price
	 * @param settlementDate
	 * @param callDate
	 * @return
	 */
	public static BigDecimal calculateZeroCouponYieldToCall(BigDecimal faceValue, BigDecimal price, Date settlementDate, Date callDate) {
		BigDecimal ytmValue = BigDecimal.ZERO;
		
		BigDecimal proceed = faceValue.multiply(price);
		
		if(proceed.compareTo(BigDecimal.ZERO) == 0){
			return ytmValue;
		}
		
		long days = diffTime(settlementDate, callDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(settlementDate);
		// Always uses the settlement year's actual length (365 or 366), as no basis is taken.
		int daysInYear = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
		
		BigDecimal powCalculation = BigDecimal.ONE.divide(new BigDecimal(days).divide(new BigDecimal(daysInYear), NUM_DECIMAL, RoundingMode.HALF_DOWN), NUM_DECIMAL, RoundingMode.HALF_DOWN);
		
		ytmValue = new BigDecimal(Math.pow(faceValue.divide(proceed, NUM_DECIMAL, RoundingMode.HALF_DOWN).doubleValue(), powCalculation.doubleValue())).subtract(BigDecimal.ONE).multiply(BondsConstant.ONE_HUNDREDS);
		
		return ytmValue;
	}
	
	/**
	 * Calculate the tax on interest for sell transaction
	 * 
	 * @param capitalGain
	 * @param accruedInterest
	 * @param taxPercentage
	 * @param shouldConsiderRealizedGain
	 * @return
	 */
	public static BigDecimal calculateTaxOnInterest(BigDecimal capitalGain, BigDecimal accruedInterest, BigDecimal taxPercentage,
			boolean shouldConsiderRealizedGain) {
		// Without realized gain, the whole accrued interest is taxed.
		if(!shouldConsiderRealizedGain) {
			return accruedInterest.multiply(taxPercentage);
		} else {
			if(capitalGain.compareTo(BigDecimal.ZERO) == 1) { // capital > 0
				return accruedInterest.multiply(taxPercentage);
			} else {
				// A loss or zero gain offsets interest. Gain -30 with interest 100 taxes 70, and a
				// loss above the interest taxes nothing.
				BigDecimal total = capitalGain.add(accruedInterest);
				if(total.compareTo(BigDecimal.ZERO) == 1) {
					return total.multiply(taxPercentage);
				} else {
					return BigDecimal.ZERO;
				}
			}
		}
	}
	
	/**
	 * Calculate the total proceed for a buy transaction
	 * 
	 * @param proceed
	 * @param accruedInterest
	 * @param fee
	 * @return
	 */
	public static BigDecimal calculateTotalProceedBuy(BigDecimal proceed, BigDecimal accruedInterest, BigDecimal fee) {
		return proceed.add(accruedInterest).add(fee);
	}
	
	/**
	 * Calculate the capital gain for a sell transaction
	 * 
	 * @param sell
	 * @param buy
	 * @param faceValue
	 * @return
	 */
	public static BigDecimal calculateCapitalGain(BigDecimal sell, BigDecimal buy, BigDecimal faceValue) {
		// Example: (0.99 - 0.97) * 1000 = 20.
		return sell.subtract(buy).multiply(faceValue);
	}
	
	/**
	 * Calculate the tax on the capital gain for a sell transaction
	 * 
	 * @param tax
	 * @param capitalGain
	 * @return
	 */
	public static BigDecimal calculateTaxOnCapital(BigDecimal tax, BigDecimal capitalGain) {
		// Only a positive gain is taxed. A loss or zero gain gives zero.
		return capitalGain.compareTo(BigDecimal.ZERO) == 1? tax.multiply(capitalGain): BigDecimal.ZERO;
	}
	
	/**
	 * Calculate the total proceed for a sell transaction 
	 * 
	 * @param proceed
	 * @param accruedInterest
	 * @param taxOnInterest
	 * @param taxOnCapital
	 * @param fee
	 * @return
	 */
	public static BigDecimal calculateTotalProceedSell(BigDecimal proceed, BigDecimal accruedInterest, BigDecimal taxOnInterest, BigDecimal taxOnCapital, BigDecimal fee) {
		return proceed.add(accruedInterest).subtract(taxOnInterest).subtract(taxOnCapital).subtract(fee);
	}
	
	/**
	 * Calculate the price of a bond from its yield
	 * 
	 * @param couponRate
	 * @param maturityDate
	 * @param settlementDate
	 * @param yield
	 * @param calculationBasis
	 * @return
	 */
	public static BigDecimal yieldToPrice(BigDecimal couponRate, Calendar maturityDate, Calendar settlementDate, BigDecimal yield, int calculationBasis){
		// Unlike the methods above, yield is in percent here and rounding is HALF_UP.
		long numberOfDays = DateUtil.diffDays(settlementDate.getTime(), maturityDate.getTime());
		BigDecimal numDays = (new BigDecimal(numberOfDays)).divide(new BigDecimal(CalculationUtil.getBasisYear(settlementDate.getTime(), BasisType.fromInt(calculationBasis))), NUM_DECIMAL, RoundingMode.HALF_UP);
		yield = yield.divide(BondsConstant.ONE_HUNDREDS, NUM_DECIMAL, RoundingMode.HALF_UP);
		
		BigDecimal left = couponRate.multiply(numDays);
		
		BigDecimal right = BondsConstant.ZERO_POINT_FIVE.multiply(yield);
		right = right.multiply(numDays);
		
		BigDecimal top = left.subtract(right).add(BondsConstant.ONE);
		
		BigDecimal bottom = BondsConstant.ZERO_POINT_FIVE.multiply(yield).multiply(numDays);
		bottom = bottom.add(BondsConstant.ONE);
		
		if(bottom.compareTo(BondsConstant.ZERO) == 0){
			return BondsConstant.ZERO;
		}
		
		// price = (1 + c*t - y*t/2) / (1 + y*t/2) * 100. Example: c 0.1, t 1, yield 8 gives
		// 1.06/1.04 = 101.9231.
		return top.divide(bottom, NUM_DECIMAL, RoundingMode.HALF_UP).multiply(BondsConstant.ONE_HUNDREDS);
	}
	
	/**
	 * Method to calculate Yield to Price for Zero Coupon product
	 * @param faceValue
	 * @param maturityDate
	 * @param settlementDate
	 * @param yield
	 * @param basisType
	 * @return
	 */
	public static BigDecimal calculateZeroCouponYieldToPrice(BigDecimal faceValue, Date maturityDate, Date settlementDate, BigDecimal yield, BasisType basisType){
		long numberOfDays = DateUtil.diffDays(settlementDate, maturityDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(settlementDate);
		int daysInYear = getBasisYear(settlementDate, basisType);
		
		// powCalculation is year/days, so inverting it below gives about days/year, rounded twice.
		BigDecimal powCalculation = BigDecimal.ONE.divide(new BigDecimal(numberOfDays).divide(new BigDecimal(daysInYear), NUM_DECIMAL, RoundingMode.HALF_DOWN), NUM_DECIMAL, RoundingMode.HALF_DOWN);
		
		// Here yield is a fraction added to 1 (0.08, not 8). Example: 0.08 over one year gives
		// 92.5926.
		BigDecimal proceed = faceValue.divide(new BigDecimal(Math.pow(yield.add(BondsConstant.ONE).doubleValue(), BondsConstant.ONE.divide(powCalculation, NUM_DECIMAL, RoundingMode.HALF_DOWN).doubleValue())), NUM_DECIMAL, RoundingMode.HALF_DOWN);
	
		BigDecimal price = proceed.divide(faceValue, NUM_DECIMAL, RoundingMode.HALF_DOWN).multiply(BondsConstant.ONE_HUNDREDS);
		
		return price;
	}
	
	public static class CalculationUtilFactory {
		private static final Logger log = LogManager.getLogger(CalculationUtilFactory.class);
		
		private static final String USD = "USD";
		
		public static ICalculation getCalculation(String currency, String productType, AccruedCalculationType calculationType) {
			ICalculation calculation = null;
			
			log.info(currency + " " + productType + " " + calculationType);
			
			// USD always takes USDCalculation, even when BLOOMBERG is requested. currency must be
			// non-null, and productType is only logged.
			if (currency.equals(USD)) {
				calculation = new USDCalculation();
			} else if (calculationType.equals(AccruedCalculationType.BLOOMBERG)) {
				calculation = new RoundingCalculation();
			}
			
			calculation = (calculation == null) ? new DefaultCalculation() : calculation;
			
			log.info("Calculation used in accrued calculation : " + calculation);
			
			return calculation;
		}
	}
}
