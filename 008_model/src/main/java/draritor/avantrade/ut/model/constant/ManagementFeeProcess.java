/*
 * Names the management fee process steps, each with a short text code read through getValue.
 */
package draritor.avantrade.ut.model.constant;

public enum  ManagementFeeProcess {
      GENERATE_FEE("GEN"), UPLOAD_FEE("UPL"), DISTRIBUTE_FEE("DIST"), POSTING_FEE("POST");

      private final String value;

      ManagementFeeProcess(String value) {
            this.value = value;
      }

      public String getValue() {
            return value;
      }
}
