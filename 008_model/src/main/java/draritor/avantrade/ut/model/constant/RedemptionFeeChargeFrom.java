/*
 * Names what a redemption fee is charged from, each with a short code and a message-key label.
 */
package draritor.avantrade.ut.model.constant;

public enum  RedemptionFeeChargeFrom {
      RedemptionAmount((short) 0, "lbl.ut.product.redemptionfeechargefrom.redemptionamount"), RealizedGain((short) -1, "lbl.ut.product.feestructure.redemptionfeechargefrom.realizedgain");

      private short code;
      private String label;

      RedemptionFeeChargeFrom(short code, String label) {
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
       * Only 0 is tested: 0 gives RedemptionAmount, and -1 or any other code, such as 5, gives
       * RealizedGain.
       */
      public static RedemptionFeeChargeFrom getType(short code) {
            if (RedemptionAmount.getCode() == code) {
                  return RedemptionAmount;
            }
            else {
                  return RealizedGain;
            }
      }
}
