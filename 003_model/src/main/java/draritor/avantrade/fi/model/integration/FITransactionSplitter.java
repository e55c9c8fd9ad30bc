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

public class FITransactionSplitter {
	private static final Logger log = LogManager.getLogger(FITransactionSplitter.class);
	
	@SuppressWarnings("unchecked")
	public List<Message<Transaction>> split(Message<Order> message) {
		log.info("start split");
		Order order = message.getPayload();
		List<Transaction> transactions = order.getTransactions();
		log.info("transaction to be split : " + transactions.size());
		
		List<Message<Transaction>> newMessages = new ArrayList<Message<Transaction>>();
		Message<Transaction> newMessage = null;
		MessageHeader oldDefinedHeaders = (MessageHeader)message.getHeaders().get("MESSAGE_HEADER");
		MessageHeader newDefinedHeaders = null;
		// A deep copy per message keeps edits to one header away from its siblings and from the
		// incoming header.
		for (Transaction transaction : transactions) {
			// make deep copy of header object
			newDefinedHeaders = (MessageHeader)DeepCopy.copy(oldDefinedHeaders);
			
			// put new transaction object into message payload
			newMessage = MessageBuilder.withPayload(transaction)
									   .setHeader("MESSAGE_HEADER", newDefinedHeaders)
									   .build();
			
			// update message header
			log.info("current transaction id : " + oldDefinedHeaders.getTrxId());
			log.info("put new transaction id : " + transaction.getTrxId());
			
			// The trxId is taken from each transaction's own trxId, not its batch id, so the ids
			// differ per message. The change still shows in the built message because the header
			// value is held by reference.
			newDefinedHeaders.setTrxId(transaction.getTrxId());
			newDefinedHeaders.setCurrentObject(transaction);
			
			log.info("after put transaction id : " + ((MessageHeader)newMessage.getHeaders().get("MESSAGE_HEADER")).getTrxId());
			
			newMessages.add(newMessage);			
		}		
		
		log.info("end split");
		return newMessages;
	}
}
