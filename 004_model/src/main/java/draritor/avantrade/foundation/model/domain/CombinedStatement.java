/*
 * Holds the settings and outcome of one statement generation run: a generation date, a result file
 * name, a filter kind and value, a mode, a status text, and a job UUID and name. The first six
 * fields are assigned directly by their setters with no checks, so all of them may be null.
 * toString prints all eight fields in declaration order.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class CombinedStatement implements Serializable{
	
	private static final long serialVersionUID = -1631414909069188856L;

	/**
	 * This is a java.util.Date, unlike the java.sql.Date in the other beans, so it carries a time
	 * of day; the setter stores the caller's object, not a copy.
	 */
	private Date reportGenerationDate;
 
	private String resultFileName;
	/**
	 * dataFilterBy is a Short code and dataFilter a free-text value; nothing here checks that the
	 * two agree.
	 */
	private Short dataFilterBy;
	private String dataFilter;
	private Short reportGenerationMode;
	private String generationStatus;
	private UUID jobId;
	private String jobName; 
	public Date getReportGenerationDate() {
		return reportGenerationDate;
	}
	public void setReportGenerationDate(Date reportGenerationDate) {
		this.reportGenerationDate = reportGenerationDate;
	}
	public String getResultFileName() {
		return resultFileName;
	}
	public void setResultFileName(String resultFileName) {
		this.resultFileName = resultFileName;
	}
	public Short getDataFilterBy() {
		return dataFilterBy;
	}
	public void setDataFilterBy(Short dataFilterBy) {
		this.dataFilterBy = dataFilterBy;
	}
	public String getDataFilter() {
		return dataFilter;
	}
	public void setDataFilter(String dataFilter) {
		this.dataFilter = dataFilter;
	}
	public Short getReportGenerationMode() {
		return reportGenerationMode;
	}
	public void setReportGenerationMode(Short reportGenerationMode) {
		this.reportGenerationMode = reportGenerationMode;
	}
	public String getGenerationStatus() {
		return generationStatus;
	}
	public void setGenerationStatus(String generationStatus) {
		this.generationStatus = generationStatus;
	}
	
	/**
	 * Null fields print as null, so a new instance yields CombinedStatement
	 * [reportGenerationDate=null, ... , jobName=null].
	 */
	@Override
	public String toString() {
		return "CombinedStatement [reportGenerationDate=" + reportGenerationDate + ", resultFileName=" + resultFileName
				+ ", dataFilterBy=" + dataFilterBy + ", dataFilter=" + dataFilter + ", reportGenerationMode="
				+ reportGenerationMode + ", generationStatus=" + generationStatus + ", jobId=" + jobId + ", jobName=" +  jobName +"]";
	}
	
	
	
}
