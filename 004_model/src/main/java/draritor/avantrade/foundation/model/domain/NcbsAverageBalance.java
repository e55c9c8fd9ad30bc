/*
 * Binds one month's average-balance entry, the element type of NcbsAccountList.acctavgList. Month
 * and amount stay raw strings, and with no ignore-unknown annotation an extra key fails under
 * Jackson defaults.
 */
package draritor.avantrade.foundation.model.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NcbsAverageBalance {

    @JsonProperty("avgbalMonth")
    private String avgbalMonth;

    @JsonProperty("avgbalAmt")
    private String avgbalAmt;

    public String getAvgbalMonth() {
        return avgbalMonth;
    }

    public void setAvgbalMonth(String avgbalMonth) {
        this.avgbalMonth = avgbalMonth;
    }

    public String getAvgbalAmt() {
        return avgbalAmt;
    }

    public void setAvgbalAmt(String avgbalAmt) {
        this.avgbalAmt = avgbalAmt;
    }
}
