/*
 * Flags a bank as primary, coded -1, or other, coded 0.
 */
package draritor.avantrade.foundation.model.constant;

public enum BankType {
	PRIMARY_BANK((short) -1),
	OTHER_BANK((short) 0);

   private short code;

   private BankType(short code) {
       this.code = code;
   }

   public short getCode() {
       return code;
   }
}
