/*
 * Carries one risk category as six strings, with the score bounds stored unparsed. Values are set
 * once by the package-private constructor and read back through getters by the search grid
 * renderer and the argument map builder.
 */
package draritor.avantrade.foundation.web.riskcategory.controller;

import java.io.Serializable;

class RiskCategoryModel implements Serializable {
	
	private static final long serialVersionUID = -7868844780773072714L;
	
	String name;
	String code;
	String minscore;
	String maxscore;
	String status;
	String description;
	
	RiskCategoryModel(String name, String code, String minscore, String maxscore, String status, String description){
		this.name = name;
		this.code = code;
		this.minscore = minscore;
		this.maxscore = maxscore;
		this.status = status;
		this.description = description;
	}
	
	public String getName() {
		return name;
	}
	public String getCode() {
		return code;
	}
	public String getMinScore() {
		return minscore;
	}
	public String getMaxScore() {
		return maxscore;
	}
	public String getStatus() {
		return status;
	}
	public String getDescription() {
		return description;
	}
	
	
}
