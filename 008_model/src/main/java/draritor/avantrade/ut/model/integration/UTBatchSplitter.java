/*
 * Splits one incoming message into one message per Transaction, so each transaction can travel
 * downstream on its own. The split method accepts either a single Transaction payload or an Order,
 * collects the transactions, and for each one builds a new message carrying a copy of the incoming
 * MESSAGE_HEADER. It then sets that copy's trxId, remarks and current object from the transaction;
 * here the trxId comes from the transaction's batch id.
 */
package draritor.avantrade.ut.model.integration;

import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;
import org.springframework.integration.support.MessageBuilder;

public class UTBatchSplitter {
	private static final Logger log = LogManager.getLogger( UTBatchSplitter.class );	

	public List< Message<Transaction> > split(  Message<?> message ){ 
		log.info("start split");
		
		List<Transaction> transactions = new ArrayList<Transaction>();
		
		// Any other payload type leaves the list empty, so no messages are built and an empty list
		// is returned.
		if(message.getPayload() instanceof Transaction)
			transactions.add( (Transaction) message.getPayload());
		else 
		if(message.getPayload() instanceof Order)
		{
			Order order = (Order) message.getPayload();
			transactions =  order.getTransactions(); 
		}

		log.info("transaction to be split : " + transactions.size());
		
		List<Message<Transaction>> newMessages = new ArrayList<>();
		MessageHeader oldDefinedHeaders = (MessageHeader) message.getHeaders().get( "MESSAGE_HEADER" );
		
		for (Transaction transaction : transactions) {
			
			// A separate copy per transaction keeps the trxId set below from landing on the
			// incoming header or on sibling messages.
			MessageHeader newDefinedHeaders = (MessageHeader) DeepCopy.copy( oldDefinedHeaders ) ;
			Message<Transaction> newMessage = MessageBuilder.withPayload( transaction ) 
					.setHeader( "MESSAGE_HEADER", newDefinedHeaders )					
					.build();		
			
			log.info("current transaction id : "+ oldDefinedHeaders.getTrxId() );
			log.info("trxId put new batch id : "+ transaction.getBatchId() );
			newDefinedHeaders.setTrxId( transaction.getBatchId() );
			newDefinedHeaders.setRemarks( transaction.getNote() );
			newDefinedHeaders.setCurrentObject( transaction );
			
			
			// The message was built before the setters ran, but it holds this same header object,
			// so this line reads back the batch id just set.
			log.info("trxId after put batch id : "+ ((MessageHeader)newMessage.getHeaders().get( "MESSAGE_HEADER" )).getTrxId() );
			
			newMessages.add( newMessage );
		}

		log.info("end split");
		return newMessages;
	}

}
