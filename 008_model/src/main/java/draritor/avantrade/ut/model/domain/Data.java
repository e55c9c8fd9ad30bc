/*
 * Jackson-bound JSON payload carrying a reference number, a transaction time and a trace id, all
 * kept as raw Strings.
 */
package draritor.avantrade.ut.model.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * ignoreUnknown makes Jackson skip JSON keys that have no matching property instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Data implements Serializable {

	private static final long serialVersionUID = 86740678515413200L;

	/**
	 * The annotations bind the JSON keys refNo, trnTm and traceId directly to these fields.
	 */
	@JsonProperty("refNo")
	private String	refNo;

	@JsonProperty("trnTm")
	private String	trnTm;

	@JsonProperty("traceId")
	private String	traceId;



	public String getRefno() {
		return refNo;
	}

	public void setRefno(String refno) {
		this.refNo = refno;
	}

	public String getTrnTm() {
		return trnTm;
	}

	public void setTrnTm(String trnTm) {
		this.trnTm = trnTm;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}
}
