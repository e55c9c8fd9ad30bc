/*
 * Splits a message carrying an Order into one message per Transaction of that order. For each
 * transaction it builds a message with the transaction as payload and a copy of the incoming
 * MESSAGE_HEADER. It then sets that copy's trxId to the transaction's own trxId, its remarks to
 * the note and its current object to the transaction. An empty transaction list gives an empty
 * result.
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

public class UTTransactionSplitter {
	private static final Logger log = LogManager.getLogger( UTTransactionSplitter.class );	

	public List< Message<Transaction> > split(  Message<Order> message ){ 
		log.info("start split");
		
		Order order = message.getPayload(); 		
		List<Transaction> transactions = order.getTransactions();

		log.info("transaction to be split : " + transactions.size());
		
		List<Message<Transaction>> newMessages = new ArrayList<>();
		MessageHeader oldDefinedHeaders = (MessageHeader) message.getHeaders().get( "MESSAGE_HEADER" );
		
		for (Transaction transaction : transactions) {
			
			// Copying per transaction keeps each message's trxId apart from the incoming header
			// and from the other messages.
			MessageHeader newDefinedHeaders = (MessageHeader) DeepCopy.copy( oldDefinedHeaders ) ;			 
			Message<Transaction> newMessage = MessageBuilder.withPayload( transaction ) 
					.setHeader( "MESSAGE_HEADER", newDefinedHeaders )					
					.build();		
			
			log.info("current transaction id : "+ oldDefinedHeaders.getTrxId() );
			log.info("put new transaction id : "+ transaction.getTrxId() );
			
			// These are set after build but still reach the message, because it holds this same
			// header object; the log line below shows the new value.
			newDefinedHeaders.setTrxId( transaction.getTrxId() );
			newDefinedHeaders.setRemarks( transaction.getNote() );
			newDefinedHeaders.setCurrentObject( transaction );
			
			log.info("after put transaction id : "+ ((MessageHeader)newMessage.getHeaders().get( "MESSAGE_HEADER" )).getTrxId() );
			
			newMessages.add( newMessage );
		}

		log.info("end split");
		return newMessages;
	}

}
