/*
 * Turns text records into ordered name-to-value maps, by splitting on a delimiter or cutting fixed
 * widths, and reads a file into an array of its lines for those parsers.
 */
package draritor.avantrade.ut.model.batch.ncbs.utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileParser {

    public static Map<String, String> parseDelimited(String line, String delimiter, String[] fieldNames) {
        Map<String, String> values = new LinkedHashMap<String, String>();

        // The delimiter is quoted so characters such as | or . match literally instead of as
        // regex; split drops trailing empty fields, so "a|b||" yields only two entries.
        String[] fieldValues = line.split("\\Q" + delimiter + "\\E");

        for (int i = 0; i < fieldValues.length; i++) {
            // Values beyond the given names get a 1-based generated name: with two names, the
            // third value is stored as Field3.
            String field = i < fieldNames.length ? fieldNames[i] : "Field" + String.valueOf(i + 1);
            String value = fieldValues[i].trim();
            values.put(field, value);
        }

        return values;
    }

    public static Map<String, String> parseFixedLength(String line, int[] fieldLengths, String[] fieldNames)
    {
        Map<String, String> values = new LinkedHashMap<String, String>();

        int start = 0;

        for (int i = 0; i < fieldLengths.length; i++)
        {
            int endFieldLength = fieldLengths[i];
            String field = i < fieldNames.length ? fieldNames[i] : "Field" + String.valueOf(i + 1);

            // The line must be at least as long as all field lengths summed, or substring throws;
            // values keep their padding, unlike the trimmed delimited ones.
            String value = line.substring(start, start + endFieldLength);
            values.put(field, value);
            start += endFieldLength;
        }

        return values;
    }

    public static String[] readFileLines(String location) throws IOException {

        List<String> lines = new ArrayList<String>();

        try (BufferedReader br = new BufferedReader(new FileReader(location))) {
            for (String line; (line = br.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (IOException ex) {
            throw ex;
        }

        String[] linesArray = new String[lines.size()];
        linesArray = lines.toArray(linesArray);

        return linesArray;
    }

}
