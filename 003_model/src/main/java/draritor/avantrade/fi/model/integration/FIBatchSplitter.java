/*
 * Splits an Order message into one message per Transaction. Each message carries its own copy of
 * the incoming MESSAGE_HEADER, with trxId replaced by that transaction's batch id and the current
 * object set to the transaction. An order with no transactions gives an empty list.
 */
package draritor.avantrade.fi.model.integration;

import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;
import org.springframework.integration.support.MessageBuilder;

public class FIBatchSplitter {
	private static final Logger log = LogManager.getLogger(FIBatchSplitter.class);
	
	@SuppressWarnings("unchecked")
	public List<Message<Transaction>> split(Message<Order> message) {
		log.info("start split");
		Order order = message.getPayload();
		List<Transaction> transactions = order.getTransactions();
		log.info("transaction to be split : " + transactions.size());
		
		List<Message<Transaction>> newMessages = new ArrayList<Message<Transaction>>();
		Message<Transaction> newMessage = null;
		// The incoming message must carry MESSAGE_HEADER: the loop calls getTrxId on it, so a
		// missing header fails once there is any transaction.
		MessageHeader oldDefinedHeaders = (MessageHeader)message.getHeaders().get("MESSAGE_HEADER");
		MessageHeader newDefinedHeaders = null;
		for (Transaction transaction : transactions) {
			// make deep copy of header object
			newDefinedHeaders = (MessageHeader)DeepCopy.copy(oldDefinedHeaders);
			
			// put new transaction object into message payload
			newMessage = MessageBuilder.withPayload(transaction)
									   .setHeader("MESSAGE_HEADER", newDefinedHeaders)
									   .build();
			
			// update message header
			log.info("transaction process status : " + transaction.getProcessStatus());
			log.info("current transaction id : " + oldDefinedHeaders.getTrxId());
			log.info("put new transaction id using batch id : " + transaction.getBatchId());
			
			// These setters run after build, yet the log line below reads the new batch id back
			// from the message, because the message holds this same header object; copying afresh
			// on each pass keeps one message's trxId out of the others.
			newDefinedHeaders.setTrxId(transaction.getBatchId());
			newDefinedHeaders.setCurrentObject(transaction);
			
			log.info("after put transaction id using batch id : " + ((MessageHeader)newMessage.getHeaders().get("MESSAGE_HEADER")).getTrxId());
			
			newMessages.add(newMessage);			
		}		
		
		log.info("end split");
		return newMessages;
	}
}
