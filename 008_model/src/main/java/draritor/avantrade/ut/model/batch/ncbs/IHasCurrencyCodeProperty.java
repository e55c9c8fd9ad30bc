package draritor.avantrade.ut.model.batch.ncbs;

/**
 * Lets code read a currency code without knowing the concrete row type.
 */
public interface IHasCurrencyCodeProperty {
    String getCurrencyCode();
}
