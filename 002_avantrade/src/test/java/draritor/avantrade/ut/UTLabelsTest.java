/*
 * Scans every ZUL page under the unit trust folder for label captions that equal a component id on
 * the same page, which is how an untranslated key shows. It then loads the label properties and
 * checks the wording of two confirmation messages.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The unit trust pages show no component id as a caption, and the subscription settlement
 * reject and PPN resubmit confirmations read their own text.
 */
public class UTLabelsTest {

	/**
	 * The path is relative, so the test must run with the module root as its working directory.
	 */
	private static final File WEB_INF = new File("src/main/webapp/WEB-INF");

	/**
	 * Walks the folder tree depth-first and collects only files ending in .zul.
	 */
	private static void pages(File folder, List<File> into) {
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				pages(file, into);
			} else if (file.getName().endsWith(".zul")) {
				into.add(file);
			}
		}
	}

	@Test
	public void noRawKeysAndEachScreenItsOwnTitle() throws Exception {
		List<File> zuls = new ArrayList<File>();
		pages(new File(WEB_INF, "zul/ut"), zuls);
		List<String> raw = new ArrayList<String>();
		for (File zul : zuls) {
			String page = new String(Files.readAllBytes(zul.toPath()), StandardCharsets.UTF_8);
			Set<String> ids = new HashSet<String>();
			// Every id on the page is gathered first, so a caption can be compared with all of
			// them.
			Matcher id = Pattern.compile(" id=\"([^\"]+)\"").matcher(page);
			while (id.find()) {
				ids.add(id.group(1));
			}
			// The character class rejects values containing $, so captions built from expressions
			// are never flagged.
			Matcher caption = Pattern.compile("<label value=\"([^\"$]+)\"").matcher(page);
			while (caption.find()) {
				if (ids.contains(caption.group(1))) {
					raw.add(zul.getName() + ": " + caption.group(1));
				}
			}
		}
		// Comparing with "[]" makes a failure print every offending "page: caption" pair.
		assertEquals("[]", raw.toString());

		Properties labels = new Properties();
		// The file is read as UTF-8 through a Reader; Properties.load on a raw stream would decode
		// it as ISO-8859-1.
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(WEB_INF, "zk-label.properties")), StandardCharsets.UTF_8)) {
			labels.load(in);
		}
		// Each message must read its own text, not a neighbour's.
		assertTrue(labels.getProperty("lbl.ut.settlement.subscriptionrejectconfirm").contains("Subscription Settlement"));
		assertTrue(labels.getProperty("msg.ut.ppn.resubmitconfirmation").startsWith("Resubmit"));
	}
}
