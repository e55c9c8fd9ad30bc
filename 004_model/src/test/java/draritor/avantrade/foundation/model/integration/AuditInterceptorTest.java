package draritor.avantrade.foundation.model.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import draritor.avantrade.foundation.model.engine.CommonEngine;
import org.springframework.integration.Message;
import org.springframework.integration.channel.interceptor.ChannelInterceptorAdapter;
import org.springframework.integration.message.GenericMessage;

/**
 * The audit interceptors stamp a payload whose child points back to its parent.
 */
public class AuditInterceptorTest {

	@Test
	public void payloadWithBackReferenceIsStamped() {
		Node parent = new Node();
		Node child = new Node();
		child.parent = parent;
		parent.children.add(child);
		MessageHeader header = new MessageHeader();
		header.setSubmitterName("admin");
		header.setApproverName("checker");
		Message<Node> message = new GenericMessage<Node>(parent,
				Collections.<String, Object>singletonMap(MessageHeader.MESSAGE_HEADER, header));

		ChannelInterceptorAdapter[] interceptors = { new CreatedByInterceptor(), new CreatedDateInterceptor(),
				new LastUpdatedByInterceptor(), new LastUpdatedDateInterceptor(), new LastApprovedByInterceptor(),
				new LastApprovedDateInterceptor(), new LastVersionDateInterceptor() };
		for (ChannelInterceptorAdapter interceptor : interceptors) {
			assertSame(message, interceptor.preSend(message, null));
		}
		assertEquals("admin", child.createdBy);
		assertEquals("admin", child.lastUpdatedBy);
		assertEquals("checker", child.lastApprovedBy);
	}

	/** The engines' own audit walk ends on the same payload (it overflowed the stack, or ran on past the time out). */
	@Test(timeout = 20000)
	public void engineWalkEndsOnBackReference() {
		final Node parent = new Node();
		Node child = new Node();
		child.parent = parent;
		parent.children.add(child);
		new CommonEngine() {
			{
				setCreatedDate(parent);
				setLastUpdatedDate(parent);
				setLastApprovedDate(parent);
				setLastVersionDate(parent);
			}
		};
	}

	/** A new record that refers to a stored one: the record and its new line are stamped, the stored one keeps its date. */
	@Test
	public void storedRecordKeepsItsCreatedDate() {
		final Entry entry = new Entry();
		entry.stored = new Entry();
		entry.stored.createdDate = new Date(0);
		entry.lines.add(new Entry());
		new CommonEngine() {
			{
				setCreatedDate(entry);
			}
		};
		new CreatedDateInterceptor().preSend(new GenericMessage<Entry>(entry), null);
		assertNotNull(entry.createdDate);
		assertNotNull(entry.lines.get(0).createdDate);
		assertEquals(new Date(0), entry.stored.createdDate);
	}

	public static class Entry {
		Date createdDate;
		Entry stored;
		List<Entry> lines = new ArrayList<Entry>();

		public Date getCreatedDate() { return createdDate; }
		public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
		public Entry getStored() { return stored; }
		public List<Entry> getLines() { return lines; }
	}

	public static class Node {
		Node parent;
		List<Node> children = new ArrayList<Node>();
		String createdBy;
		String lastUpdatedBy;
		String lastApprovedBy;

		public Node getParent() { return parent; }
		public List<Node> getChildren() { return children; }
		public String getCreatedBy() { return createdBy; }
		public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
		public void setLastUpdatedBy(String lastUpdatedBy) { this.lastUpdatedBy = lastUpdatedBy; }
		public void setLastApprovedBy(String lastApprovedBy) { this.lastApprovedBy = lastApprovedBy; }
	}
}
