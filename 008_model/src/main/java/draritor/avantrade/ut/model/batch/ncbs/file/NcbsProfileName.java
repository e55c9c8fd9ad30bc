/*
 * Pairs each profile name with a two-digit interface type and a description; the name string
 * equals the constant name.
 */
package draritor.avantrade.ut.model.batch.ncbs.file;

public enum NcbsProfileName {
    IFSD2MC("IFSD2MC", "01", "Single Debit and Multiple Credit"),
    IFSC2MD("IFSC2MD", "02", "Single Credit and Mulitple Debit");

    private final String value;
    /**
     * Stored beside the name, so looking up a profile by name also yields its interface type, for
     * example IFSC2MD gives "02".
     */
    private final String interfaceType;
    private final String description;

    NcbsProfileName(String value, String interfaceType, String description) {
        this.value = value;
        this.interfaceType = interfaceType;
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public String getInterfaceType() {
        return interfaceType;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Matches on the profile name only, never on the interface type, so passing "01" throws
     * IllegalArgumentException.
     */
    public static NcbsProfileName fromValue(String value) {
        for (NcbsProfileName enumValue : values()) {
            if (enumValue.getValue().equals(value)) {
                return enumValue;
            }
        }

        throw new IllegalArgumentException("Unexpected value: " + value);

    }
}
