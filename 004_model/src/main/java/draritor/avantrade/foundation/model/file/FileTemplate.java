/*
 * Holds the settings that describe one file's layout. These are the file name and extension, the
 * separator, qualifier and comment strings, and the switches for header, footer and trailing
 * newline. Each of the header, body and footer sections has a list of TemplateField and an int
 * record type. Callers fill it through setters and can ask isEmpty whether the parts needed for a
 * file are present. It is Serializable, so a whole template can be stored or passed between layers
 * as one object.
 */
package draritor.avantrade.foundation.model.file;

import java.io.Serializable;
import java.util.List;

/**
 *    This class hold the structure for file creation process.  
 */

public class FileTemplate implements Serializable {

	/**
	 * Fixed so that serialized templates stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -5032565288576263696L;
	
	private String fileName;
	private String fileExtension;
	private String delimiter;
	private String textQualifier;
	private String commentIdentifier;
	private String institutionFlag;
	
	/**
	 * The defaults differ: newLine starts true, while the header and footer switches start false,
	 * so a fresh template needs only a body to pass isEmpty.
	 */
	private boolean newLine = true;
	private boolean useHeader = false;
	private boolean useFooter = false;
	
	/**
	 * The three record types and skipLine start at Integer.MIN_VALUE and keep it until a setter is
	 * called. isEmpty ignores them, so a template can count as complete while they still hold that
	 * start value.
	 */
	private int headerRecordType = Integer.MIN_VALUE;
	private List<TemplateField> header;
	private int bodyRecordType = Integer.MIN_VALUE;
	private List<TemplateField> body;
	private int footerRecordType = Integer.MIN_VALUE;
	private List<TemplateField> footer;
	
	private int skipLine = Integer.MIN_VALUE;

	/**
	 * Returns true when a needed part is missing: a null or empty file name or extension, or a
	 * null or empty body list. A header or footer list that is null or empty while its use flag is
	 * on also counts. For example, with name "out", extension "csv", one body field, useHeader
	 * true and header null, the result is true; with useHeader false the same template gives
	 * false. Delimiter, qualifier, comment and record types are not checked.
	 */
	public boolean isEmpty() {
		return this.fileName == null || this.fileName.isEmpty() ||
				this.fileExtension == null || this.fileExtension.isEmpty() || 
				(this.useHeader && ( this.header == null || this.header.size() == 0 )) ||
				this.body == null || this.body.size() == 0 || 
				(this.useFooter && ( this.footer == null || this.footer.size() == 0 ));
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileExtension() {
		return fileExtension;
	}
	
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}
	
	public String getDelimiter() {
		return delimiter;
	}
	
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	public String getTextQualifier() {
		return textQualifier;
	}
	
	public void setTextQualifier(String textQualifier) {
		this.textQualifier = textQualifier;
	}
	
	public void setCommentIdentifier(String commentIdentifier) {
		this.commentIdentifier = commentIdentifier;
	}
	
	public String getCommentIdentifier() {
		return commentIdentifier;
	}

	public String getInstitutionFlag() {
		return institutionFlag;
	}

	public void setInstitutionFlag(String institutionFlag) {
		this.institutionFlag = institutionFlag;
	}

	public void setNewLine(boolean newLine) {
		this.newLine = newLine;
	}
	
	public boolean isNewLine() {
		return this.newLine;
	}
	
	public boolean isUseHeader() {
		return useHeader;
	}
	
	public void setUseHeader(boolean useHeader) {
		this.useHeader = useHeader;
	}

	public boolean isUseFooter() {
		return useFooter;
	}
	
	public void setUseFooter(boolean useFooter) {
		this.useFooter = useFooter;
	}
	
	public int getHeaderRecordType() {
		return headerRecordType;
	}
	
	public void setHeaderRecordType(int headerRecordType) {
		this.headerRecordType = headerRecordType;
	}
	
	public List<TemplateField> getHeader() {
		return header;
	}
	
	public void setHeader(List<TemplateField> header) {
		this.header = header;
	}
	
	public int getBodyRecordType() {
		return bodyRecordType;
	}
	
	public void setBodyRecordType(int bodyRecordType) {
		this.bodyRecordType = bodyRecordType;
	}
	
	public List<TemplateField> getBody() {
		return body;
	}
	
	public void setBody(List<TemplateField> body) {
		this.body = body;
	}
	
	public int getFooterRecordType() {
		return footerRecordType;
	}
	
	public void setFooterRecordType(int footerRecordType) {
		this.footerRecordType = footerRecordType;
	}
	
	public List<TemplateField> getFooter() {
		return footer;
	}
	
	public void setFooter(List<TemplateField> footer) {
		this.footer = footer;
	}

	public int getSkipLine() {
		return this.skipLine;
	}
	
	public void setSkipLine(int skipLine) {
		this.skipLine = skipLine;
	}
}
