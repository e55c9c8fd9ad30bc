/*
 * Two memo strings nested in BdiXferXfInt; unlike the rtgs BdiXferMemo, the class has no From or
 * To split.
 */
package draritor.avantrade.ut.model.domain.swift;

import java.io.Serializable;

public class BdiXferMemo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bdiMemo1;
	private String bdiMemo2;

	public String getBdiMemo1() {
		return bdiMemo1;
	}

	public void setBdiMemo1(String bdiMemo1) {
		this.bdiMemo1 = bdiMemo1;
	}

	public String getBdiMemo2() {
		return bdiMemo2;
	}

	public void setBdiMemo2(String bdiMemo2) {
		this.bdiMemo2 = bdiMemo2;
	}
}
