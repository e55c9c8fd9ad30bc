/*
 * Lists disbursement kinds with a short code and display label, and resolves stored codes through
 * getType.
 */
package draritor.avantrade.ut.model.constant;

public enum DisbursementType {
      Amount((short) -1, "Amount"), Rate((short) 0, "Rate (Percentage of Unit)"), RateByInit((short) 1, "Rate (By Initial Amount)");

      private short code;
      private String label;

      DisbursementType(short code, String label) {
            this.code = code;
            this.label = label;
      }

      public short getCode() {
            return code;
      }

      public String getLabel() {
            return label;
      }

      /**
       * -1 maps to Amount and 1 to RateByInit. Every other code returns Rate.
       */
      public static DisbursementType getType(short code) {
            // Only -1 and 1 are tested; 0 and any unexpected code, such as 7, fall through to Rate
            // rather than null.
            if (Amount.getCode() == code) {
                  return Amount;
            }
            else if (RateByInit.getCode() == code) {
                  return RateByInit;
            }
            else {
                  return Rate;
            }
      }
}
