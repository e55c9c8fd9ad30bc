/*
 * Four memo strings, two with Fr and two with To in their names, nested under BdiXferXFOff; the
 * class differs from the swift BdiXferMemo, which has two memo fields, so the two are not
 * interchangeable.
 */
package draritor.avantrade.ut.model.domain.rtgs;

import java.io.Serializable;

public class BdiXferMemo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bdiFrMemo1;
	private String bdiFrMemo2;
	private String bdiToMemo1;
	private String bdiToMemo2;

	public String getBdiFrMemo1() {
		return bdiFrMemo1;
	}

	public void setBdiFrMemo1(String bdiFrMemo1) {
		this.bdiFrMemo1 = bdiFrMemo1;
	}

	public String getBdiFrMemo2() {
		return bdiFrMemo2;
	}

	public void setBdiFrMemo2(String bdiFrMemo2) {
		this.bdiFrMemo2 = bdiFrMemo2;
	}

	public String getBdiToMemo1() {
		return bdiToMemo1;
	}

	public void setBdiToMemo1(String bdiToMemo1) {
		this.bdiToMemo1 = bdiToMemo1;
	}

	public String getBdiToMemo2() {
		return bdiToMemo2;
	}

	public void setBdiToMemo2(String bdiToMemo2) {
		this.bdiToMemo2 = bdiToMemo2;
	}
}
