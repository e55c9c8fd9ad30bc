/*
 * Maps a JSON object whose cifInfo property is a list of NcbsCifInfo. Because ignoreUnknown is
 * set, other properties in the input are skipped instead of failing deserialization.
 */
package draritor.avantrade.foundation.model.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NcbsCustomerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<NcbsCifInfo> cifInfo;

	public List<NcbsCifInfo> getCifInfo() {
		return cifInfo;
	}

	public void setCifInfo(List<NcbsCifInfo> cifInfo) {
		this.cifInfo = cifInfo;
	}
}
