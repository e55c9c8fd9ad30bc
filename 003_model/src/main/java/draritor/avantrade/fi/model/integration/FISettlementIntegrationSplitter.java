/*
 * Splits a SettlementProcess message into one message per SettlementIntegration, each with its own
 * copy of the incoming MESSAGE_HEADER. Unlike the transaction splitters, this one changes neither
 * trxId nor the current object, so every output header matches the original.
 */
package draritor.avantrade.fi.model.integration;

import draritor.avantrade.foundation.model.domain.SettlementIntegration;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;
import org.springframework.integration.support.MessageBuilder;

public class FISettlementIntegrationSplitter {
	private static final Logger log = LogManager.getLogger(FISettlementIntegrationSplitter.class);
	
	@SuppressWarnings("unchecked")
	public List<Message<SettlementIntegration>> split(Message<SettlementProcess> message) {
		log.info("start split");
		SettlementProcess settlementProcess = message.getPayload();
		List<SettlementIntegration> settlementIntegrations = settlementProcess.getSettlementIntegrations();
		// A null list throws at size(); an empty list returns no messages.
		log.info("settlementIntegrations to be split : " + settlementIntegrations.size());
		
		List<Message<SettlementIntegration>> newMessages = new ArrayList<Message<SettlementIntegration>>();
		Message<SettlementIntegration> newMessage = null;
		// This header is read once and copied afresh for each item, so every output message gets
		// its own header object instead of sharing this one.
		MessageHeader oldDefinedHeaders = (MessageHeader)message.getHeaders().get("MESSAGE_HEADER");
		MessageHeader newDefinedHeaders = null;
		for (SettlementIntegration settlementIntegration : settlementIntegrations) {
			// make deep copy of header object
			newDefinedHeaders = (MessageHeader)DeepCopy.copy(oldDefinedHeaders);
			
			// put settlement integration object into message payload
			newMessage = MessageBuilder.withPayload(settlementIntegration)
									   .setHeader("MESSAGE_HEADER", newDefinedHeaders)
									   .build();
					
			// Output messages keep the order of the settlement integration list.
			newMessages.add(newMessage);			
		}		
		
		log.info("end split");
		return newMessages;
	}
}
