/*
 * Pairs a ZK checkbox with a value of type S, so code can carry both together; either part can be
 * replaced through its setter.
 */
package draritor.avantrade.ut.web.util;

import org.zkoss.zul.Checkbox;

public class CheckBoxValueWrapper<S> {
	Checkbox checkbox;

	S value;

	public CheckBoxValueWrapper(Checkbox chk, S value) {
		super();
		this.checkbox = chk;
		this.value = value;
	}

	public Checkbox getCheckbox() {
		return checkbox;
	}

	public void setCheckbox(Checkbox chk) {
		this.checkbox = chk;
	}

	public S getValue() {
		return value;
	}

	public void setValue(S value) {
		this.value = value;
	}
}
