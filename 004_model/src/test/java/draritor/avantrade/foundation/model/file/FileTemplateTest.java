/*
 * Tests FileTemplate.isEmpty, which decides whether a template can drive a file, and the padding
 * that TemplateField derives from its data type. complete() builds a template that counts as
 * usable. Each case then breaks one part of it and expects isEmpty to report true.
 */
package draritor.avantrade.foundation.model.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The template that drives the export and posting files: when it is complete enough to write a
 * file, and how its fields are padded.
 */
public class FileTemplateTest {

	/**
	 * Name, extension and one body field, with header and footer left as they come.
	 */
	private static FileTemplate complete() {
		FileTemplate template = new FileTemplate();
		template.setFileName("EXPORT");
		template.setFileExtension("txt");
		template.setBody(Collections.singletonList(new TemplateField()));
		return template;
	}

	@Test
	public void templateNeedsNameExtensionBodyAndTheSectionsItSwitchesOn() {
		assertFalse(complete().isEmpty());

		FileTemplate noName = complete();
		// An empty name counts the same as a missing one.
		noName.setFileName("");
		FileTemplate noExtension = complete();
		noExtension.setFileExtension(null);
		FileTemplate noBody = complete();
		noBody.setBody(new ArrayList<TemplateField>());
		FileTemplate headerOnWithoutFields = complete();
		// The header is switched on, but no header field list is ever set.
		headerOnWithoutFields.setUseHeader(true);
		FileTemplate footerOnWithoutFields = complete();
		footerOnWithoutFields.setUseFooter(true);
		// The footer is switched on with a list that exists but is empty.
		footerOnWithoutFields.setFooter(new ArrayList<TemplateField>());
		for (FileTemplate template : new FileTemplate[] { noName, noExtension, noBody, headerOnWithoutFields, footerOnWithoutFields }) {
			assertTrue(template.isEmpty());
		}
	}

	@Test
	public void textAndDatesPadRightWithBlanksOtherTypesLeftWithZeros() {
		List<String[]> expected = new ArrayList<String[]>();
		// Each row holds the data type, the expected padding character and the expected pad
		// position.
		expected.add(new String[] { "STRING", " ", "RIGHT" });
		expected.add(new String[] { "DATE", " ", "RIGHT" });
		expected.add(new String[] { "NUMBER", "0", "LEFT" });
		for (String[] row : expected) {
			TemplateField field = new TemplateField();
			field.setDataType(row[0]);
			assertEquals(row[1], field.getPadding());
			assertEquals(row[2], field.getPadPosition());
		}
	}
}
