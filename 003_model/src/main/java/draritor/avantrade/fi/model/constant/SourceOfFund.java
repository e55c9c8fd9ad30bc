/*
 * Lists three fund sources by constant name, each with a description; these constants carry no
 * numeric code.
 */
package draritor.avantrade.fi.model.constant;

public enum SourceOfFund {
    TAB ("Tabungan"),
    CSH ("Cash"),
    TRF ("Transfer");

    private String description;

    SourceOfFund(String description) {
        this.description = description;
    }
    public String getDescription() {
        return this.description;
    }
}
