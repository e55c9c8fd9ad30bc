/*
 * Three fee types with int codes 1 to 3 in declaration order, each with a description. Because no
 * type uses 0, an unset int field reading 0 matches no fee type.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Fee type of a fee posting. The code is an int: screens put it as a list item value and read it
 * back with an (int) cast. Code 0 is kept out of the screen lists, so no fee type uses it.
 */
public enum TrxTypeFee {
	SUBSCRIPTION(1, "Subscription"),
	SWITCHING(2, "Switching"),
	TRAILING(3, "Trailing");

	private int code;
	private String description;

	TrxTypeFee(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
