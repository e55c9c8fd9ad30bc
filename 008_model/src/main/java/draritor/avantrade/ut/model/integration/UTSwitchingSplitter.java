/*
 * Splits a message carrying an OrderSwitching into one message per Switching in it. Each new
 * message carries the whole Switching as its payload and a copy of the incoming MESSAGE_HEADER.
 * The header's trxId, remarks and current object, however, are taken from the Switching's
 * switch-out side only.
 */
package draritor.avantrade.ut.model.integration;

import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Switching;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;
import org.springframework.integration.support.MessageBuilder;

public class UTSwitchingSplitter {
	private static final Logger log = LogManager.getLogger( UTSwitchingSplitter.class );	

	public List< Message<Switching> > split(  Message<OrderSwitching> message ){ 
		log.info("start split");
		
		OrderSwitching order = message.getPayload(); 		
		List<Switching> switchings = order.getSwitchings();

		log.info("transaction to be split : " + switchings.size());
		
		List<Message<Switching>> newMessages = new ArrayList<>();
		MessageHeader oldDefinedHeaders = (MessageHeader) message.getHeaders().get( "MESSAGE_HEADER" );
		
		for (Switching switching : switchings) {
			
			// A separate header copy per Switching keeps each message's identifiers from
			// overwriting the incoming header or one another.
			MessageHeader newDefinedHeaders = (MessageHeader) DeepCopy.copy( oldDefinedHeaders ) ;			 
			Message<Switching> newMessage = MessageBuilder.withPayload( switching ) 
					.setHeader( "MESSAGE_HEADER", newDefinedHeaders )					
					.build();		
			
			log.info("current transaction id : "+ oldDefinedHeaders.getTrxId() );
			log.info("put new transaction id : "+ switching.getSwitchingOut().getTrxId() );
			
			// Only getSwitchingOut() feeds the header, so code that reads the header's current
			// object sees the switch-out part, not the Switching payload; the message already
			// holds this header object, so the changes show up in it.
			newDefinedHeaders.setTrxId( switching.getSwitchingOut().getTrxId() );
			newDefinedHeaders.setRemarks( switching.getSwitchingOut().getNote() );
			newDefinedHeaders.setCurrentObject( switching.getSwitchingOut() );
			
			log.info("after put transaction id : "+ ((MessageHeader)newMessage.getHeaders().get( "MESSAGE_HEADER" )).getTrxId() );
			
			newMessages.add( newMessage );
		}

		log.info("end split");
		return newMessages;
	}

}
