/*
 * Splits a message carrying an OrderRSP into one message per RSP in it. Each new message gets a
 * copy of the incoming MESSAGE_HEADER, and that copy's trxId, remarks and current object are then
 * set from the RSP's id, its note and the RSP itself. An order with three RSPs yields three
 * messages, each with its own header.
 */
package draritor.avantrade.ut.model.integration;

import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;
import draritor.avantrade.ut.model.domain.OrderRSP;
import draritor.avantrade.ut.model.domain.RSP;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;
import org.springframework.integration.support.MessageBuilder;

public class UTRSPSplitter {
	private static final Logger log = LogManager.getLogger( UTRSPSplitter.class );	

	public List< Message<RSP> > split(  Message<OrderRSP> message ){ 
		log.info("start split");
		
		OrderRSP order = message.getPayload();
		
		List<RSP> rsps = order.getRSPs(); 

		log.info("RSP to be split : " + rsps.size());
		
		List<Message<RSP>> newMessages = new ArrayList<>();
		MessageHeader oldDefinedHeaders = (MessageHeader) message.getHeaders().get( "MESSAGE_HEADER" );
		
		for (RSP rsp : rsps) {
			
			// A fresh copy per RSP keeps each message's trxId apart from the incoming header and
			// from its siblings.
			MessageHeader newDefinedHeaders = (MessageHeader) DeepCopy.copy( oldDefinedHeaders ) ;			 
			Message<RSP> newMessage = MessageBuilder.withPayload( rsp ) 
					.setHeader( "MESSAGE_HEADER", newDefinedHeaders )					
					.build();		
			
			log.info("current rsp id : "+ oldDefinedHeaders.getTrxId() );
			log.info("put new transaction id : "+ rsp.getRspId() );
			
			// These setters run after build yet still take effect, because the message holds this
			// same header object.
			newDefinedHeaders.setTrxId( rsp.getRspId() );
			newDefinedHeaders.setRemarks( rsp.getNote() );
			newDefinedHeaders.setCurrentObject( rsp );
			
			log.info("after put transaction id : "+ ((MessageHeader)newMessage.getHeaders().get( "MESSAGE_HEADER" )).getTrxId() );
			
			newMessages.add( newMessage );
		}

		log.info("end split");
		return newMessages;
	}

}
