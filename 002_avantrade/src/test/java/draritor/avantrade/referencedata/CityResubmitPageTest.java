/*
 * Sets the city resubmit composer's four controls and an empty arg map directly, then checks the
 * title it puts into its confirmation arguments. labels() registers the webapp label file first so
 * that the title text can be resolved.
 */
package draritor.avantrade.referencedata;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.util.resource.Labels;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;

import draritor.avantrade.foundation.web.city.controller.FoundationCityResubmitComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;

/** The city resubmit page (FoundationCityResubmitComposer) titles its confirmation as a city's. */
public class CityResubmitPageTest extends ZkExecutionTestSupport {

	@BeforeClass
	public static void labels() {
		// The locator answers only for the null locale, with the properties file under
		// src/main/webapp, so the path depends on the tests running from the module directory.
		Labels.register(locale -> locale == null ? new java.io.File("src/main/webapp/WEB-INF/zk-label.properties").toURI().toURL() : null);
	}

	@Test
	public void confirmationTitledAsACity() throws Exception {
		FoundationCityResubmitComposer composer = new FoundationCityResubmitComposer();
		set(composer, "cmbStateName", new Listbox());
		set(composer, "txtCityCode", new Textbox("BGR"));
		set(composer, "txtCityName", new Textbox("Bogor"));
		set(composer, "rdStatus", new Radiogroup());
		set(composer, "arg", new HashMap<String, Object>());
		assertEquals("City - Confirmation", composer.getArgs().get("title"));
	}
}
