/*
 * Splits an OrderIPO message into one message per IPOOrder, like the batch splitter. The
 * difference is that each header copy's trxId is set to the IPOOrder's own trxId, not its batch
 * id. The IPOOrder also becomes the header's current object, and no orders means an empty result.
 */
package draritor.avantrade.fi.model.integration;

import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.OrderIPO;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;
import org.springframework.integration.support.MessageBuilder;

public class FIIPOSplitter {
	private static final Logger log = LogManager.getLogger(FIIPOSplitter.class);
	
	@SuppressWarnings("unchecked")
	public List<Message<IPOOrder>> split(Message<OrderIPO> message) {
		log.info("start split");
		OrderIPO order = message.getPayload();
		List<IPOOrder> transactions = order.getIPOOrders();
		log.info("transaction to be split : " + transactions.size());
		
		List<Message<IPOOrder>> newMessages = new ArrayList<Message<IPOOrder>>();
		Message<IPOOrder> newMessage = null;
		// This header is required whenever there is at least one order, because getTrxId is called
		// on it in the loop.
		MessageHeader oldDefinedHeaders = (MessageHeader)message.getHeaders().get("MESSAGE_HEADER");
		MessageHeader newDefinedHeaders = null;
		for (IPOOrder transaction : transactions) {
			// make deep copy of header object
			newDefinedHeaders = (MessageHeader)DeepCopy.copy(oldDefinedHeaders);
			
			// put new transaction object into message payload
			newMessage = MessageBuilder.withPayload(transaction)
									   .setHeader("MESSAGE_HEADER", newDefinedHeaders)
									   .build();
			
			// update message header
			log.info("current transaction id : " + oldDefinedHeaders.getTrxId());
			log.info("put new transaction id : " + transaction.getTrxId());
			
			// The built message keeps this header object, so these later setters decide what the
			// message carries; each pass works on its own copy, so messages never share a trxId
			// change.
			newDefinedHeaders.setTrxId(transaction.getTrxId());
			newDefinedHeaders.setCurrentObject(transaction);
			
			log.info("after put transaction id : " + ((MessageHeader)newMessage.getHeaders().get("MESSAGE_HEADER")).getTrxId());
			
			newMessages.add(newMessage);			
		}		
		
		log.info("end split");
		return newMessages;
	}
}
