/*
 * Names a parameter category by a string id and a name and gives its mapping type, through plain
 * accessors. Its categoryId has the same String type as the categoryId field that ParameterMapping
 * records carry.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;

public class ParameterCategories implements Serializable {

	private static final long serialVersionUID = 1L;

	private String categoryId;
	private String categoryName;
	private String mappingType;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getMappingType() {
		return mappingType;
	}

	public void setMappingType(String mappingType) {
		this.mappingType = mappingType;
	}
}
