/*
 * Logs channel traffic around send and receive without altering any message. Each hook writes the
 * time, the thread name and id, the payload and headers, the channel, and each entry of the
 * message history header. It then defers to the adapter's default behaviour. preSend writes its
 * lines only when debug is enabled, though at info level, while postSend, preReceive and
 * postReceive always write theirs.
 */
package draritor.avantrade.foundation.model.integration;

import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;
import org.springframework.integration.MessageChannel;
import org.springframework.integration.channel.interceptor.ChannelInterceptorAdapter;
import org.springframework.integration.history.MessageHistory;

public class DraritorChannelInterceptor extends ChannelInterceptorAdapter {

	private static final Logger logger = LogManager.getLogger(DraritorChannelInterceptor.class);
	
	@Override
	public Message<?> preSend(Message<?> message, MessageChannel channel) {
		// The output is written at info level, but it depends on the debug setting.
		if(logger.isDebugEnabled()){
			logger.info("start interceptor (preSend) at : "+new Date()+" using thread : "+Thread.currentThread().getName()+" with id : "+Thread.currentThread().getId());
			logger.info("preSend message : "+this.parseMessage(message));
			logger.info("preSend channel : "+channel);
			
			// Requires a MessageHistory under the history header; each entry is a Properties
			// describing one component the message passed, and it is logged with its name.
			Iterator<Properties> iterator = message.getHeaders().get("history", MessageHistory.class).iterator();
			if(iterator!=null){
				Properties prop;
				while(iterator.hasNext()){
					prop = iterator.next();
					logger.info("prop : "+prop.getProperty("name")+" "+prop);
				}
			}
			
		}
		
		// The adapter's default returns the message unchanged, so logging does not alter what is
		// sent.
		return super.preSend(message, channel);
	}

	@Override
	public void postSend(Message<?> message, MessageChannel channel,boolean sent) {		
		logger.info("start interceptor (postSend) at : "+new Date()+" using thread : "+Thread.currentThread().getName()+" with id : "+Thread.currentThread().getId());
		logger.info("postSend message : "+this.parseMessage(message));
		logger.info("postSend channel : "+channel);
		
		// The same history walk as preSend, run after the send whatever the value of sent.
		Iterator<Properties> iterator = message.getHeaders().get("history", MessageHistory.class).iterator();
		if(iterator!=null){
			Properties prop;
			while(iterator.hasNext()){
				prop = iterator.next();
				logger.info("prop : "+prop.getProperty("name")+" "+prop);
			}
		}
		
		// Runs after logging, so the log lines appear even when the send failed.
		super.postSend(message, channel, sent);
	}

	@Override
	public boolean preReceive(MessageChannel channel) {
		logger.info("start interceptor (preReceive) at : "+new Date()+" using thread : "+Thread.currentThread().getName()+" with id : "+Thread.currentThread().getId());
		logger.info("preReceive channel : "+channel);
		
		// The adapter's default returns true, so receiving always goes ahead.
		return super.preReceive(channel);
	}

	@Override
	public Message<?> postReceive(Message<?> message, MessageChannel channel) {
		logger.info("start interceptor (postReceive) at : "+new Date()+" using thread : "+Thread.currentThread().getName()+" with id : "+Thread.currentThread().getId());
		logger.info("postReceive message : "+this.parseMessage(message));
		logger.info("postReceive channel : "+channel);
		
		// The history header is read from the received message, so it shows the path up to this
		// channel.
		Iterator<Properties> iterator = message.getHeaders().get("history", MessageHistory.class).iterator();
		if(iterator!=null){
			Properties prop;
			while(iterator.hasNext()){
				prop = iterator.next();
				logger.info("prop : "+prop.getProperty("name")+" "+prop);
			}
		}
		
		// The adapter's default passes the received message through unchanged.
		return super.postReceive(message, channel);
	}

	/**
	 * Relies on the toString of the payload and of the headers; the two parts are joined with no
	 * separator between them.
	 */
	private String parseMessage(Message<?> message){
		StringBuilder sb = new StringBuilder();
		sb.append("payload : "+message.getPayload());
		sb.append("message header : "+message.getHeaders());
		
		return sb.toString();
	}
	
}
