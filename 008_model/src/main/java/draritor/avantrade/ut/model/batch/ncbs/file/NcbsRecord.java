/*
 * Represents one block of a file: a header map, a list of detail maps and a footer map, each
 * turned into one delimited line by NcbsFileUtility.composeTextLine. A record belongs to an
 * NcbsFile and adds itself to that file's record list in its constructor, so creating a record
 * also inserts it. The static methods for hold/unhold, subscription and redemption data pass the
 * file to NcbsFileUtility converters. NcbsFile.generateTextContent later calls generateTextContent
 * on each record and joins the results.
 */
package draritor.avantrade.ut.model.batch.ncbs.file;

import draritor.avantrade.ut.model.batch.ncbs.HoldUnholdData;
import draritor.avantrade.ut.model.batch.ncbs.RedemptionData;
import draritor.avantrade.ut.model.batch.ncbs.SubscriptionData;
import draritor.avantrade.ut.model.batch.ncbs.utility.NcbsFileUtility;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NcbsRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Read at render time for the delimiter and line separator. toString prints only the file
     * name, because printing the whole file would call back into each record's toString without
     * end.
     */
    private NcbsFile file;
    private Map<String, String> header;
    private List<Map<String, String>> details;
    private Map<String, String> footer;

    /**
     * The maps and list are stored as given. Dereferencing file in the body means a null file
     * throws NullPointerException.
     */
    public NcbsRecord(NcbsFile file, Map<String, String> header, List<Map<String, String>> details, Map<String, String> footer) {
        this.file = file;
        this.header = header;
        this.details = details;
        this.footer = footer;

        // the new record registers itself with its owning file
        this.file.getRecords().add(this);
    }

    public NcbsFile getFile() {
        return file;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public List<Map<String, String>> getDetails() {
        return details;
    }

    public Map<String, String> getFooter() {
        return footer;
    }

    public String generateTextContent() {
        final StringBuilder sb = NcbsFileUtility.spawnStringBuilder("");

        final String delimiter = (getFile() == null ? "" : getFile().getDelimiter());
        final String lineSeparator = (getFile() == null ? "" : getFile().getLineSeparator());

        // Renders the header, then each detail, then the footer, with a separator after every line
        // but the last. With two details and "\n" this gives H\nD1\nD2\nF; with no details it
        // gives H\nF.
        sb.append(NcbsFileUtility.composeTextLine(getHeader(), delimiter)).append(lineSeparator);

        Iterator<Map<String, String>> detailsIterator = getDetails().iterator();
        while (detailsIterator.hasNext()) {
            final Map<String, String> detail = detailsIterator.next();
            sb.append(NcbsFileUtility.composeTextLine(detail, delimiter));
            sb.append(lineSeparator);
        }

        // No separator follows the footer; NcbsFile inserts separators between records instead, so
        // joined records get no blank lines and no trailing newline.
        sb.append(NcbsFileUtility.composeTextLine(getFooter(), delimiter));

        return sb.toString();
    }

    @Override
    public String toString() {
        String fileName = (getFile() == null ? "" : getFile().getFileName());

        final StringBuilder sb = NcbsFileUtility.spawnStringBuilder("NcbsRecord{");
        sb.append("file=").append(fileName)
                .append(", ").append("header=").append(header)
                .append(", ").append("details=").append(details)
                .append(", ").append("footer=").append(footer)
                .append("}");

        return sb.toString();
    }

    /**
     * Has the same self-registering effect as the constructor; the returned record is already in
     * ncbsFile's list, so adding it again would duplicate it.
     */
    public static NcbsRecord spawn(
            final NcbsFile ncbsFile,
            final Map<String, String> header,
            final List<Map<String, String>> details,
            final Map<String, String> footer
    ) {
        return new NcbsRecord(ncbsFile, header, details, footer);
    }

    /**
     * Returns nothing; the result reaches the caller only through ncbsFile.
     */
    public static void spawnHoldUnholdRecord(
            NcbsFile ncbsFile,
            List<HoldUnholdData> holdUnholdDataList,
            Date fileDate,
            String flag
    ) {
        NcbsFileUtility.convertHoldUnholdDataToNcbsRecord(ncbsFile, holdUnholdDataList, fileDate, flag);
    }

    public static void spawnSubscriptionP1Records (NcbsFile ncbsFile, List<SubscriptionData> subscriptionDataList, Date businessDate) {
        NcbsFileUtility.convertSubscriptionP1DataToNcbsRecords(ncbsFile, subscriptionDataList, businessDate);
    }

    public static void spawnSubscriptionP2Records (NcbsFile ncbsFile, List<SubscriptionData> subscriptionDataList, Date businessDate) {
        NcbsFileUtility.convertSubscriptionP2DataToNcbsRecords(ncbsFile, subscriptionDataList, businessDate);
    }

    public static void spawnRedemptionRecords(NcbsFile ncbsFile, final List<RedemptionData> redemptionDataList) {
        NcbsFileUtility.convertRedemptionDataToNcbsRecord(ncbsFile, redemptionDataList);
    }
}
