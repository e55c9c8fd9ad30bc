/*
 * Marks the transaction family with three bare constants that carry no code or label, so name()
 * and ordinal() are their only values, and reordering them changes ordinal().
 */
package draritor.avantrade.foundation.model.constant;

public enum TransactionId {
    UT,
    FI,
    BA;
}
