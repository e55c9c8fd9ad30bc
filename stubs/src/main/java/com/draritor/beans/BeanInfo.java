/*
 * Stands in for the maker's framework class com.draritor.beans.BeanInfo: one audited property
 * change (property name, previous and current value, and display labels for both values).
 */
package com.draritor.beans;

import java.io.Serializable;

public class BeanInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String propertyName;
	private Object prevValue;
	private Object currValue;
	private String prevValueLabel;
	private String currValueLabel;

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public Object getPrevValue() {
		return prevValue;
	}

	public void setPrevValue(Object prevValue) {
		this.prevValue = prevValue;
	}

	public Object getCurrValue() {
		return currValue;
	}

	public void setCurrValue(Object currValue) {
		this.currValue = currValue;
	}

	public String getPrevValueLabel() {
		return prevValueLabel;
	}

	public void setPrevValueLabel(String prevValueLabel) {
		this.prevValueLabel = prevValueLabel;
	}

	public String getCurrValueLabel() {
		return currValueLabel;
	}

	public void setCurrValueLabel(String currValueLabel) {
		this.currValueLabel = currValueLabel;
	}
}
