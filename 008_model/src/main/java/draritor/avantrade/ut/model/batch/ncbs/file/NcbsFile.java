/*
 * Collects NcbsRecord objects for one output file, together with the line separator and delimiter
 * used to render them. Each insert method passes this file to a static NcbsRecord method, which
 * delegates to a NcbsFileUtility converter. An NcbsRecord adds itself to this file's record list
 * in its own constructor, so records appear in the order they were created. generateTextContent
 * joins each record's text with the file's line separator. Records read the delimiter and
 * separator back from this file while rendering.
 */
package draritor.avantrade.ut.model.batch.ncbs.file;

import draritor.avantrade.ut.model.batch.ncbs.HoldUnholdData;
import draritor.avantrade.ut.model.batch.ncbs.RedemptionData;
import draritor.avantrade.ut.model.batch.ncbs.SubscriptionData;
import draritor.avantrade.ut.model.batch.ncbs.utility.NcbsFileUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NcbsFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private String lineSeparator;
    private String delimiter;
    /**
     * getRecords returns this list directly, and NcbsRecord's constructor appends to it, so list
     * order is creation order.
     */
    private List<NcbsRecord> records;
    /**
     * Plays no part in rendering; only setObject and getObject read or write it.
     */
    private Object object;

    public NcbsFile(
            String fileName,
            String lineSeparator,
            String delimiter
    ) {
        this.records = new ArrayList<>();

        this.fileName = fileName;
        this.lineSeparator = lineSeparator;
        this.delimiter = delimiter;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLineSeparator() {
        return lineSeparator;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public List<NcbsRecord> getRecords() {
        return records;
    }

    public void insertHoldUnholdRecord(
            final List<HoldUnholdData> details,
            final Date fileDate,
            final String holdUnholdFlag
    ) {
        NcbsRecord.spawnHoldUnholdRecord(this, details, fileDate, holdUnholdFlag);
    }

    /**
     * Each subscription variant delegates to its own NcbsFileUtility converter, with this file as
     * the target.
     */
    public void insertSubscriptionP1Records(
            final List<SubscriptionData> details,
            final Date businessDate
    ) {
        NcbsRecord.spawnSubscriptionP1Records(this, details, businessDate);
    }

    public void insertSubscriptionP2Records(
            final List<SubscriptionData> details,
            final Date businessDate
    ) {
        NcbsRecord.spawnSubscriptionP2Records(this, details, businessDate);
    }

    public String generateTextContent() {
        final StringBuilder sb = NcbsFileUtility.spawnStringBuilder("");
        final Iterator<NcbsRecord> iterator = getRecords().iterator();
        while (iterator.hasNext()) {
            final NcbsRecord item = iterator.next();

            sb.append(item.generateTextContent());

            // The separator goes only between records: three records give R1 SEP R2 SEP R3 with no
            // trailing separator, and an empty list yields an empty string.
            if (iterator.hasNext()) {
                sb.append(getLineSeparator());
            }
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = NcbsFileUtility.spawnStringBuilder("NcbsFile{");

        String fileLineSeparator = getLineSeparator();
        String fileLineSeparatorString;
        // Escapes the two common separators so the output stays on one line; any other separator
        // is printed as it is.
        if ("\n".equals(fileLineSeparator)) {
            fileLineSeparatorString = "\\n";
        } else if ("\r\n".equals(fileLineSeparator)) {
            fileLineSeparatorString = "\\r\\n";
        } else {
            fileLineSeparatorString = fileLineSeparator;
        }

        sb.append("fileName=").append(fileName)
                .append(", ")
                .append("lineSeparator=").append(fileLineSeparatorString)
                .append(", ")
                .append("delimiter=").append(delimiter)
                .append(", ")
                .append("records=").append(records)
                .append("}");

        return sb.toString();
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Same as the constructor; the new file starts with an empty, mutable record list.
     */
    public static NcbsFile spawn(final String fileName, final String lineSeparator, final String delimiter) {
        return new NcbsFile(fileName, lineSeparator, delimiter);
    }

    public void insertRedemptionRecords(final List<RedemptionData> details) {
        NcbsRecord.spawnRedemptionRecords(this, details);
    }

}
