/*
 * Converts between interface files and in-memory values under a FileTemplate built by
 * parseTemplate from its XML document. Reading collects all lines, filters them down to body
 * records in bodyRecords, splits each record by delimiter or by field widths, and converts the
 * pieces to Date, BigDecimal or String. Writing turns rows into value lists, picks header, body or
 * footer fields by row position, formats and pads each value, and writes records through
 * spawnFileWriter. The class is stateless: every setting comes from the template passed to each
 * call, and all file text is UTF-8.
 */
package draritor.avantrade.foundation.model.file;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the interface files described by a FileTemplate, and parses templates from
 * their XML form. A template document looks like this (every value is element text):
 *
 * <pre>
 * &lt;template&gt;
 *   &lt;fileName&gt;SUBSCRIPTION&lt;/fileName&gt; &lt;fileExtension&gt;txt&lt;/fileExtension&gt;
 *   &lt;delimiter&gt;|&lt;/delimiter&gt; (none: fixed-width records)
 *   &lt;textQualifier&gt;"&lt;/textQualifier&gt; &lt;commentIdentifier&gt;#&lt;/commentIdentifier&gt;
 *   &lt;institutionFlag/&gt; &lt;newLine&gt;true&lt;/newLine&gt; &lt;skipLine&gt;1&lt;/skipLine&gt;
 *   &lt;useHeader&gt;false&lt;/useHeader&gt; &lt;useFooter&gt;false&lt;/useFooter&gt;
 *   &lt;header recordType="0"&gt;&lt;field&gt;...&lt;/field&gt;&lt;/header&gt;
 *   &lt;body recordType="1"&gt;
 *     &lt;field&gt;&lt;name&gt;NAV_DATE&lt;/name&gt;&lt;dataType&gt;DATE&lt;/dataType&gt;&lt;length&gt;8&lt;/length&gt;
 *       &lt;format&gt;yyyyMMdd&lt;/format&gt;&lt;mandatory&gt;true&lt;/mandatory&gt;&lt;/field&gt;
 *   &lt;/body&gt;
 *   &lt;footer recordType="9"&gt;...&lt;/footer&gt;
 * &lt;/template&gt;
 * </pre>
 *
 * A field may also carry padding, padPosition (LEFT or RIGHT) and defaultValue. Data types are the
 * FileEnum values STRING, DATE (read and written with the field format, yyyyMMdd by default) and
 * NUMBER (read as BigDecimal, written with the field format as a DecimalFormat pattern if given).
 * Records are split on the delimiter, or by the field lengths when there is none.
 */
public final class FileUtil {

	private static final Logger log = LogManager.getLogger(FileUtil.class);

	private static final String DEFAULT_DATE_FORMAT = "yyyyMMdd";
	/**
	 * Written after every record, the last one included, but only when the template's newLine is
	 * true; the separator does not depend on the platform.
	 */
	private static final String LINE_END = "\r\n";

	private FileUtil() {
	}

	/**
	 * Builds the template from its XML document.
	 */
	public static FileTemplate parseTemplate(Document doc) throws DraritorException {
		if (doc == null || doc.getDocumentElement() == null) {
			throw new DraritorException(ReturnCode.INVALID_FILE_FORMAT.getCode(), "No file template");
		}
		Element root = doc.getDocumentElement();
		try {
			FileTemplate template = new FileTemplate();
			template.setFileName(text(root, "fileName"));
			template.setFileExtension(text(root, "fileExtension"));
			template.setDelimiter(rawText(root, "delimiter"));
			template.setTextQualifier(rawText(root, "textQualifier"));
			template.setCommentIdentifier(text(root, "commentIdentifier"));
			template.setInstitutionFlag(text(root, "institutionFlag"));
			// An absent newLine or skipLine element leaves the template's own value in place;
			// useHeader and useFooter are set even when absent, because parseBoolean gives false
			// for null.
			if (text(root, "newLine") != null) {
				template.setNewLine(Boolean.parseBoolean(text(root, "newLine")));
			}
			if (text(root, "skipLine") != null) {
				template.setSkipLine(Integer.parseInt(text(root, "skipLine")));
			}
			template.setUseHeader(Boolean.parseBoolean(text(root, "useHeader")));
			template.setUseFooter(Boolean.parseBoolean(text(root, "useFooter")));
			Element header = child(root, "header");
			if (header != null) {
				template.setHeader(fields(header));
				// A recordType attribute is trimmed before parsing; text that is not a number is
				// caught below and reported as INVALID_FILE_FORMAT.
				if (header.hasAttribute("recordType")) {
					template.setHeaderRecordType(Integer.parseInt(header.getAttribute("recordType").trim()));
				}
			}
			Element body = child(root, "body");
			if (body != null) {
				template.setBody(fields(body));
				if (body.hasAttribute("recordType")) {
					template.setBodyRecordType(Integer.parseInt(body.getAttribute("recordType").trim()));
				}
			}
			Element footer = child(root, "footer");
			if (footer != null) {
				template.setFooter(fields(footer));
				if (footer.hasAttribute("recordType")) {
					template.setFooterRecordType(Integer.parseInt(footer.getAttribute("recordType").trim()));
				}
			}
			if (template.isEmpty()) {
				throw new DraritorException(ReturnCode.INVALID_FILE_FORMAT.getCode(),
						"File template lacks its name, extension or fields");
			}
			return template;
		} catch (NumberFormatException e) {
			throw new DraritorException(ReturnCode.INVALID_FILE_FORMAT.getCode(), e);
		}
	}

	/**
	 * Reads the body records of the file at the path. See readFileAsList(BufferedReader, ...).
	 */
	public static List<Object>[] readFileAsList(String path, FileTemplate template) throws DraritorException {
		try {
			// A missing file raises FileNotFoundException, an IOException, so it is reported as
			// FILE_IO_ERROR like any other read failure.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
			try {
				return readFileAsList(reader, template);
			} finally {
				// Closing in finally releases the file even when parsing throws; a failing close
				// is also reported as FILE_IO_ERROR.
				reader.close();
			}
		} catch (IOException e) {
			throw new DraritorException(ReturnCode.FILE_IO_ERROR.getCode(), e);
		}
	}

	/**
	 * Reads the body records: one list of field values (in template order, converted to their data
	 * types) per record. A record that does not fit the template is logged and left as a null
	 * entry, so the index of an entry is still its record number minus one.
	 */
	public static List<Object>[] readFileAsList(BufferedReader reader, FileTemplate template) throws DraritorException {
		// The whole input is read into memory before any record is parsed.
		return readFileAsList2(readLines(reader), template);
	}

	/**
	 * As readFileAsList, for content already read into lines.
	 */
	@SuppressWarnings("unchecked")
	public static List<Object>[] readFileAsList2(List<String> lines, FileTemplate template) throws DraritorException {
		List<String> records = bodyRecords(lines, template);
		// The array has one slot per body record, not per file line. For example, with skipLine 1,
		// one comment line and three records after it, the array has three entries.
		List<Object>[] result = new List[records.size()];
		for (int i = 0; i < records.size(); i++) {
			try {
				result[i] = parseRecord(records.get(i), template.getBody(), template);
			} catch (IllegalArgumentException e) {
				log.error("Record " + (i + 1) + " does not fit the template: " + e.getMessage());
				result[i] = null;
			}
		}
		return result;
	}

	/**
	 * Reads the body records as maps from field name to value (converted to its data type), in
	 * record order. A record that does not fit the template stops the reading with
	 * INVALID_FILE_FORMAT.
	 */
	public static List<Map<String, Object>> readFileAsListOfMap(BufferedReader reader, FileTemplate template) throws DraritorException {
		List<String> records = bodyRecords(readLines(reader), template);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < records.size(); i++) {
			List<Object> values;
			try {
				values = parseRecord(records.get(i), template.getBody(), template);
			} catch (IllegalArgumentException e) {
				throw new DraritorException(ReturnCode.INVALID_FILE_FORMAT.getCode(),
						"Record " + (i + 1) + " does not fit the template: " + e.getMessage());
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			// parseRecord always returns one value per body field, so index f is valid. Fields
			// with the same name leave only the last value in the map.
			for (int f = 0; f < template.getBody().size(); f++) {
				row.put(template.getBody().get(f).getName(), values.get(f));
			}
			result.add(row);
		}
		return result;
	}

	/**
	 * Writes the rows, each a map from field name to value. When the template uses a header the
	 * first row is written with the header fields, and when it uses a footer the last row with the
	 * footer fields; the others use the body fields. A missing value is written as the field's
	 * default value, or empty.
	 */
	public static void writeFile(String path, Map<String, Object>[] rows, FileTemplate template) throws DraritorException {
		// Null rows give an empty list, so an empty file is still created or truncated.
		writeRows(path, toValueLists(rows, template), template, null);
	}

	/**
	 * As writeFile for maps, with each row given as its values in field order.
	 */
	public static void writeFile(String path, String[][] rows, FileTemplate template) throws DraritorException {
		// Values pass through as the given strings, so no date or number formatting applies;
		// because they are not Numbers, they are quoted when a text qualifier is set, and a short
		// row writes its missing fields as defaults.
		List<List<Object>> lists = new ArrayList<List<Object>>();
		if (rows != null) {
			for (String[] row : rows) {
				List<Object> values = new ArrayList<Object>();
				if (row != null) {
					for (String value : row) {
						values.add(value);
					}
				}
				lists.add(values);
			}
		}
		writeRows(path, lists, template, null);
	}

	/**
	 * As writeFile for maps, but a missing value is written as replaceValue.
	 */
	public static void writeFileWithReplaceValue(String path, Map<String, Object>[] rows, FileTemplate template,
			String replaceValue) throws DraritorException {
		// A non-null replaceValue is used for every missing value, in header and footer rows too,
		// instead of the field defaults; a null replaceValue behaves like writeFile.
		writeRows(path, toValueLists(rows, template), template, replaceValue);
	}

	/**
	 * Writes the text content as the whole file (UTF-8), creating the folders it needs.
	 */
	public static void writeFileNcbs(String path, String content, String traceCode) throws DraritorException {
		Writer writer = null;
		try {
			// Null content gives an empty file; traceCode only tags the log lines.
			writer = spawnFileWriter(path);
			writer.write(content == null ? "" : content);
			writer.flush();
			log.debug("[{}] file written: {}", traceCode, path);
		} catch (IOException e) {
			log.error("[" + traceCode + "] " + e.getMessage(), e);
			throw new DraritorException(ReturnCode.FILE_IO_ERROR.getCode(), e);
		} finally {
			// A failure while closing is only logged, so the caller is not told if buffered text
			// failed to reach the file.
			closeQuietly(writer, traceCode);
		}
	}

	/**
	 * A buffered UTF-8 writer on a new (or emptied) file at the path, its folders created. The
	 * caller closes it.
	 */
	public static Writer spawnFileWriter(String path) throws IOException {
		File file = new File(path);
		File parent = file.getAbsoluteFile().getParentFile();
		// The parent is null only for a root path; an existing folder skips mkdirs.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Cannot create folder " + parent);
		}
		// FileOutputStream without append truncates an existing file to empty.
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
	}

	/**
	 * Copies the file, replacing the target.
	 */
	public static void copy(String source, String target) throws IOException {
		Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The extension, with its dot (e.g. ".pdf"), of the uploaded file stored as the given path plus
	 * an extension; null when there is no such file.
	 */
	public static String getUploadedFileExt(String pathWithoutExtension) {
		File base = new File(pathWithoutExtension);
		File dir = base.getAbsoluteFile().getParentFile();
		// File.list gives null when the folder is missing or cannot be read, which yields null
		// here.
		String[] names = dir == null ? null : dir.list();
		if (names == null) {
			return null;
		}
		String prefix = base.getName() + ".";
		for (String name : names) {
			// Returns the first match in listing order, which File.list does not fix. For example,
			// base "123" with a file "123.tar.gz" gives ".tar.gz", and when "123.pdf" and
			// "123.txt" both exist, either may be returned.
			if (name.startsWith(prefix) && name.length() > prefix.length() && new File(dir, name).isFile()) {
				return name.substring(base.getName().length());
			}
		}
		return null;
	}

	/**
	 * The reference number without surrounding blanks; null for null.
	 */
	public static String trimReferenceNumber(String referenceNumber) {
		return referenceNumber == null ? null : referenceNumber.trim();
	}

	private static List<String> readLines(BufferedReader reader) throws DraritorException {
		List<String> lines = new ArrayList<String>();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			throw new DraritorException(ReturnCode.FILE_IO_ERROR.getCode(), e);
		}
		return lines;
	}

	/**
	 * The lines holding body records: after skipLine lines, without blank and comment lines, and
	 * without the header (first) and footer (last) record when the template uses them.
	 */
	private static List<String> bodyRecords(List<String> lines, FileTemplate template) throws DraritorException {
		if (template == null || template.getBody() == null || template.getBody().isEmpty()) {
			throw new DraritorException(ReturnCode.INVALID_FILE_FORMAT.getCode(), "File template has no body fields");
		}
		List<String> records = new ArrayList<String>();
		// A negative skipLine counts as zero. The skipped lines are raw lines, so blank and
		// comment lines among them are counted too.
		int skip = template.getSkipLine() > 0 ? template.getSkipLine() : 0;
		String comment = template.getCommentIdentifier();
		for (int i = skip; lines != null && i < lines.size(); i++) {
			String line = lines.get(i);
			// A whitespace-only line counts as blank. A comment must start in the first column,
			// because the prefix is tested on the untrimmed line.
			if (line.trim().length() == 0 || (comment != null && comment.length() > 0 && line.startsWith(comment))) {
				continue;
			}
			records.add(line);
		}
		// Header and footer are dropped after filtering and whenever the flags are set, even if
		// the template has no header or footer fields.
		if (template.isUseHeader() && !records.isEmpty()) {
			records.remove(0);
		}
		if (template.isUseFooter() && !records.isEmpty()) {
			records.remove(records.size() - 1);
		}
		return records;
	}

	private static List<Object> parseRecord(String record, List<TemplateField> fields, FileTemplate template) {
		List<String> texts = split(record, fields, template);
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < fields.size(); i++) {
			TemplateField field = fields.get(i);
			// Trimming removes space padding from fixed-width fields, but other padding such as
			// leading zeros stays. Fields past the end of the split texts read as empty.
			String text = i < texts.size() ? texts.get(i).trim() : "";
			// The default is applied before the mandatory check, so a mandatory field with a
			// default never fails for being empty.
			if (text.length() == 0 && field.getDefaultValue() != null) {
				text = field.getDefaultValue();
			}
			if (text.length() == 0) {
				if (field.isMandatory()) {
					throw new IllegalArgumentException("field " + field.getName() + " is empty");
				}
				values.add(null);
				continue;
			}
			values.add(convert(text, field));
		}
		return values;
	}

	private static List<String> split(String record, List<TemplateField> fields, FileTemplate template) {
		List<String> texts = new ArrayList<String>();
		String delimiter = template.getDelimiter();
		// Without a delimiter each field takes its length in characters. For example, lengths 3
		// and 5 on "ABC12" give "ABC" and "12"; characters after the last field are ignored, and a
		// length of zero or less takes an empty text.
		if (delimiter == null || delimiter.length() == 0) {
			int pos = 0;
			for (TemplateField field : fields) {
				int end = Math.min(record.length(), pos + Math.max(field.getLength(), 0));
				texts.add(pos < record.length() ? record.substring(pos, end) : "");
				pos = end;
			}
			return texts;
		}
		String qualifier = template.getTextQualifier();
		boolean qualified = qualifier != null && qualifier.length() > 0;
		StringBuilder current = new StringBuilder();
		boolean inQuotes = false;
		int i = 0;
		// A qualifier toggles quoting wherever it appears and is dropped, and inside quotes a
		// doubled qualifier gives one literal qualifier. For example, with | and ", the record
		// "a|b"|"say ""hi""" gives a|b and say "hi".
		while (i < record.length()) {
			if (qualified && record.startsWith(qualifier, i)) {
				if (inQuotes && record.startsWith(qualifier + qualifier, i)) {
					current.append(qualifier);
					i += 2 * qualifier.length();
					continue;
				}
				inQuotes = !inQuotes;
				i += qualifier.length();
			} else if (!inQuotes && record.startsWith(delimiter, i)) {
				texts.add(current.toString());
				current.setLength(0);
				i += delimiter.length();
			} else {
				current.append(record.charAt(i));
				i++;
			}
		}
		// The text after the last delimiter is always added, so n delimiters give n + 1 texts.
		// Extra texts beyond the fields are ignored, and too few throw.
		texts.add(current.toString());
		if (texts.size() < fields.size()) {
			throw new IllegalArgumentException(texts.size() + " fields instead of " + fields.size());
		}
		return texts;
	}

	private static Object convert(String text, TemplateField field) {
		String type = field.getDataType();
		if (FileEnum.DATE.getValue().equalsIgnoreCase(type)) {
			SimpleDateFormat format = new SimpleDateFormat(field.getFormat() == null ? DEFAULT_DATE_FORMAT : field.getFormat());
			// Strict parsing rejects values such as month 13 instead of rolling them over into the
			// next year.
			format.setLenient(false);
			try {
				return format.parse(text);
			} catch (ParseException e) {
				throw new IllegalArgumentException("field " + field.getName() + " is not a date: " + text);
			}
		}
		if (FileEnum.NUMBER.getValue().equalsIgnoreCase(type)) {
			try {
				// Commas are dropped as thousands separators, so "1,234.50" reads as 1234.50.
				// STRING and any unknown type keep the text.
				return new BigDecimal(text.replace(",", ""));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("field " + field.getName() + " is not a number: " + text);
			}
		}
		return text;
	}

	private static List<List<Object>> toValueLists(Map<String, Object>[] rows, FileTemplate template) {
		List<List<Object>> lists = new ArrayList<List<Object>>();
		if (rows == null) {
			return lists;
		}
		for (int r = 0; r < rows.length; r++) {
			// The map keys looked up are the field names of the section this row position selects.
			List<TemplateField> fields = fieldsOfRow(r, rows.length, template);
			List<Object> values = new ArrayList<Object>();
			for (TemplateField field : fields) {
				values.add(rows[r] == null ? null : rows[r].get(field.getName()));
			}
			lists.add(values);
		}
		return lists;
	}

	private static List<TemplateField> fieldsOfRow(int row, int rowCount, FileTemplate template) {
		if (row == 0 && template.isUseHeader() && template.getHeader() != null) {
			return template.getHeader();
		}
		// The row > 0 test means that a single row is never the footer. With header and footer in
		// use, three rows map to header, body and footer, while one row is the header when
		// useHeader is set and the body otherwise.
		if (row == rowCount - 1 && row > 0 && template.isUseFooter() && template.getFooter() != null) {
			return template.getFooter();
		}
		return template.getBody();
	}

	private static void writeRows(String path, List<List<Object>> rows, FileTemplate template, String replaceValue)
			throws DraritorException {
		// Only a null body is rejected here; a header or footer row falls back to the body fields
		// when its section is null.
		if (template == null || template.getBody() == null) {
			throw new DraritorException(ReturnCode.INVALID_FILE_FORMAT.getCode(), "File template has no body fields");
		}
		Writer writer = null;
		try {
			writer = spawnFileWriter(path);
			for (int r = 0; r < rows.size(); r++) {
				List<TemplateField> fields = fieldsOfRow(r, rows.size(), template);
				writer.write(formatRecord(rows.get(r), fields, template, replaceValue));
				if (template.isNewLine()) {
					writer.write(LINE_END);
				}
			}
			writer.flush();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.FILE_IO_ERROR.getCode(), e);
		} finally {
			closeQuietly(writer, null);
		}
	}

	private static String formatRecord(List<Object> values, List<TemplateField> fields, FileTemplate template, String replaceValue) {
		String delimiter = template.getDelimiter();
		boolean delimited = delimiter != null && delimiter.length() > 0;
		String qualifier = template.getTextQualifier();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < fields.size(); i++) {
			TemplateField field = fields.get(i);
			Object value = i < values.size() ? values.get(i) : null;
			String text;
			if (value == null) {
				// replaceValue takes precedence over the field default, and with neither the value
				// is written as empty.
				text = replaceValue != null ? replaceValue : (field.getDefaultValue() == null ? "" : field.getDefaultValue());
			} else {
				text = format(value, field);
			}
			if (delimited) {
				// The delimiter goes between fields only, never before the first or after the
				// last.
				if (i > 0) {
					line.append(delimiter);
				}
				// Numbers are written unquoted, while strings, dates and nulls are quoted, with
				// any qualifier inside the text doubled the way split reads it. For example, a"b
				// becomes "a""b".
				boolean quote = qualifier != null && qualifier.length() > 0 && !(value instanceof Number);
				line.append(quote ? qualifier + text.replace(qualifier, qualifier + qualifier) + qualifier : text);
			} else {
				// Fixed-width records are just the padded or cut fields joined together.
				line.append(fixedWidth(text, field));
			}
		}
		return line.toString();
	}

	private static String format(Object value, TemplateField field) {
		if (value instanceof Date) {
			// A new SimpleDateFormat is created for each value, using the field format or
			// yyyyMMdd.
			return new SimpleDateFormat(field.getFormat() == null ? DEFAULT_DATE_FORMAT : field.getFormat()).format((Date) value);
		}
		// A format is used as a DecimalFormat pattern. For example, "#,##0.00" turns 1234.5 into
		// "1,234.50", whose comma convert strips again when the file is read.
		if (value instanceof Number && field.getFormat() != null && field.getFormat().length() > 0) {
			return new DecimalFormat(field.getFormat()).format(value);
		}
		if (value instanceof BigDecimal) {
			// toPlainString avoids exponent notation, so 1E+3 is written as "1000".
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	/**
	 * Pads the text with the field padding on its pad side up to the field length, or cuts it to
	 * that length. A field without a length keeps the text as it is.
	 */
	private static String fixedWidth(String text, TemplateField field) {
		// For example, length 5 with padding "0" and LEFT turns "42" into "00042"; "123456" is cut
		// to "12345", keeping the leftmost characters.
		int length = field.getLength();
		if (length <= 0) {
			return text;
		}
		if (text.length() >= length) {
			return text.substring(0, length);
		}
		// Padding longer than one character is repeated and then cut to size, so "ab" filling
		// three places gives "aba". Missing padding means spaces.
		String padding = field.getPadding() == null || field.getPadding().length() == 0 ? " " : field.getPadding();
		StringBuilder pad = new StringBuilder();
		while (pad.length() < length - text.length()) {
			pad.append(padding);
		}
		pad.setLength(length - text.length());
		// Any padPosition other than LEFT, null included, pads on the right.
		return FileEnum.LEFT.getValue().equalsIgnoreCase(field.getPadPosition()) ? pad + text : text + pad;
	}

	private static List<TemplateField> fields(Element section) {
		List<TemplateField> fields = new ArrayList<TemplateField>();
		NodeList nodes = section.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Only direct field children are read, and their document order sets the field order
			// used for both reading and writing.
			if (node.getNodeType() != Node.ELEMENT_NODE || !"field".equals(node.getNodeName())) {
				continue;
			}
			Element element = (Element) node;
			TemplateField field = new TemplateField();
			field.setName(text(element, "name"));
			String dataType = text(element, "dataType");
			// A missing dataType means STRING. Values are stored uppercased, though convert
			// compares ignoring case anyway.
			field.setDataType(dataType == null ? FileEnum.STRING.getValue() : dataType.toUpperCase());
			if (text(element, "mandatory") != null) {
				field.setMandatory(Boolean.parseBoolean(text(element, "mandatory")));
			}
			if (text(element, "length") != null) {
				field.setLength(Integer.parseInt(text(element, "length")));
			}
			field.setFormat(text(element, "format"));
			// rawText is used so that a single space as padding survives; text would turn it into
			// null.
			if (rawText(element, "padding") != null) {
				field.setPadding(rawText(element, "padding"));
			}
			if (text(element, "padPosition") != null) {
				field.setPadPosition(text(element, "padPosition").toUpperCase());
			}
			// Kept untrimmed, so a default with blanks is written and read exactly as given.
			field.setDefaultValue(rawText(element, "defaultValue"));
			fields.add(field);
		}
		return fields;
	}

	/**
	 * Returns the first direct child with that name; deeper elements are not searched.
	 */
	private static Element child(Element parent, String name) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && name.equals(nodes.item(i).getNodeName())) {
				return (Element) nodes.item(i);
			}
		}
		return null;
	}

	/**
	 * The element's text as written (blanks kept, as for a delimiter or padding); null when the
	 * element is missing or empty.
	 */
	private static String rawText(Element parent, String name) {
		Element element = child(parent, name);
		if (element == null) {
			return null;
		}
		String text = element.getTextContent();
		// getTextContent joins the text of all descendants, so nested markup inside a value
		// element is flattened into its text.
		return text == null || text.length() == 0 ? null : text;
	}

	/**
	 * The element's trimmed text; null when the element is missing or blank.
	 */
	private static String text(Element parent, String name) {
		String text = rawText(parent, name);
		return text == null || text.trim().length() == 0 ? null : text.trim();
	}

	private static void closeQuietly(Writer writer, String traceCode) {
		if (writer == null) {
			return;
		}
		try {
			writer.close();
		} catch (IOException e) {
			// A null traceCode prints as "[null]" in this message.
			log.error("[" + traceCode + "] " + ReturnCode.FILE_WRITER_CLOSE_ERROR + ": " + e.getMessage(), e);
		}
	}
}
