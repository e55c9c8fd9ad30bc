/*
 * Lists distribution match states with a boxed short code and a label.
 */
package draritor.avantrade.ut.model.constant;

public enum ManagementFeeDistributionStatus {
      MATCH((short) -1, "Match"), NOT_MATCH((short) 0, "Not Match"), ADJUSTED((short) 1, "Adjusted");

      private Short code;
      private String label;

      ManagementFeeDistributionStatus(Short code, String label) {
            this.code = code;
            this.label = label;
      }

      public Short getCode(){
            return code;
      }

      /**
       * Enum constants are single shared instances, so these setters change the code or label for
       * every user of that constant in the running JVM.
       */
      public void setCode(Short code){
            this.code = code;
      }
      public String getLabel(){
            return label;
      }

      public void setLabel(String label){
            this.label = label;
      }
}
