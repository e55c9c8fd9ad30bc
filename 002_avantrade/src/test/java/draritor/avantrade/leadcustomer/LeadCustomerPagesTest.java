package draritor.avantrade.leadcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;

import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.web.leadcustomer.controller.FoundationLeadCustomerPersonalCreateConfirmComposer;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * What the lead pages show: the personal lead confirmation's identification row carries the expiry
 * date; the checker's edit pages show each current value beside its submitted twin, under no caption
 * of its own.
 */
public class LeadCustomerPagesTest extends ApprovalTestSupport {

	private static final String PAGES = "src/main/webapp/WEB-INF/zul/foundation/leadcustomer/";

	@Test
	public void confirmationShowsTheIdentificationsExpiry() throws Exception {
		CustomerId id = new CustomerId();
		id.setIdType(UUID.fromString("52400000-0000-0000-0001-000000000001"));
		id.setIdNumber("3171000000000009");
		id.setIssuedDate(java.sql.Date.valueOf("2020-01-02"));
		id.setExpiredDate(java.sql.Date.valueOf("2030-03-04"));
		Row row = new Row();
		new FoundationLeadCustomerPersonalCreateConfirmComposer() {
			private static final long serialVersionUID = 1L;

			void render(Row row, CustomerId id) throws Exception {
				createIdentificationGridRowRenderer().render(row, id);
			}
		}.render(row, id);
		assertEquals(5, row.getChildren().size());
		assertEquals("KTP", ((Label) row.getChildren().get(2)).getValue());
		assertEquals("the expiry after the issued date", new SimpleDateFormat(FormatterUtil.getDateFormat()).format(id.getExpiredDate()),
				((Label) row.getChildren().get(4)).getValue());
	}

	@Test
	public void approvalEditPagesShowTheCurrentValueBesideTheSubmittedOne() throws Exception {
		Pattern row = Pattern.compile("<row[^>]*><label value=\"([^\"]*)\"/><label id=\"(\\w+)\"/>(<label id=\"(\\w+)\"/>)?</row>");
		for (String page : new String[] { "leadCustomerPersonalApprovalEditDetail.zul", "leadCustomerCorporateApprovalEditDetail.zul" }) {
			String zul = new String(Files.readAllBytes(new File(PAGES + page).toPath()), "UTF-8");
			Matcher m = row.matcher(zul);
			int pairs = 0;
			while (m.find()) {
				String id = m.group(2);
				assertFalse(page + ": a current value under a caption of its own, " + m.group(1),
						id.endsWith("2") && zul.contains("id=\"" + id.substring(0, id.length() - 1) + "\""));
				if (m.group(4) != null) {
					assertEquals(page, m.group(2) + "2", m.group(4));
					pairs++;
				}
			}
			assertTrue(page, pairs > 20);
			assertTrue(page, zul.contains("<label id=\"lblCif\"/><label id=\"lblCif2\"/>"));
		}
	}
}
