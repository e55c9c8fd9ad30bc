/*
 * Writes the approver's name into a message payload, and into the objects reachable through its
 * public getters, before the message is sent. preSend reads the name from the MessageHeader and
 * walks the object graph. Unlike the created-by pass, it always overwrites existing values. The
 * name field and the identity set of visited objects are shared across calls, so preSend is
 * synchronized and the set is cleared after each message.
 */
package draritor.avantrade.foundation.model.integration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;
import org.springframework.integration.MessageChannel;
import org.springframework.integration.channel.interceptor.ChannelInterceptorAdapter;

public class LastApprovedByInterceptor extends ChannelInterceptorAdapter {
	private static final Logger log = LogManager.getLogger(LastApprovedByInterceptor.class);
	
	private static final String REGEX_PREFIX_GET = "get.*";
	private static final String RETURN_TYPE_LIST = "List";
	private static final String SET_LAST_APPROVED_BY = "setLastApprovedBy";
	
	private String lastApprovedBy = null;
	
	/**
	 * Identity-based, so a cycle through getters ends at the second visit to the same object.
	 */
	private final Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	
	@Override
	public synchronized Message<?> preSend(Message<?> message, MessageChannel channel) {
		log.info("start intercept last approved by history");
		Object payload = message.getPayload();
		
		MessageHeader header = (MessageHeader)message.getHeaders().get("MESSAGE_HEADER");
		// Requires a MessageHeader under MESSAGE_HEADER; a null approver name is written as it is,
		// replacing any earlier value.
		lastApprovedBy = header.getApproverName();
		
		try {
			setLastApprovedBy(payload);
		} finally {
			// Clearing in finally lets the next message visit these objects again.
			visited.clear();
		}
		log.info("end intercept last approved by history");
		return message;
	}
	
	/**
	 * Visits one object: if it has a public one-argument setLastApprovedBy, the name is written
	 * unconditionally, and then the results of the public no-argument get methods are recursed
	 * into.
	 */
	private void setLastApprovedBy(Object payload) {
		try {
			if (payload != null && visited.add(payload)) {
				Method[] methods = payload.getClass().getMethods();
				for (int i = 0, methodsLength = methods.length; i < methodsLength; i++) {
					// The modifiers must equal exactly PUBLIC, so a setter that also carries final
					// or synchronized is skipped.
					if (methods[i].getName().equals(SET_LAST_APPROVED_BY) && methods[i].getParameterTypes().length == 1 && methods[i].getModifiers() == Modifier.PUBLIC) {
						
						// This is logged before the setter is looked up, so the line appears even
						// when no String setter exists and the lookup below fails.
						log.info("set last approved by : " + payload.getClass().getName() + " : " + lastApprovedBy);
						// Exact String signature; a NoSuchMethodException here ends the walk of
						// this object and of its children.
						Method method = payload.getClass().getMethod(SET_LAST_APPROVED_BY, new Class<?>[]{String.class});
						method.invoke(payload, lastApprovedBy);
					}										
				}
				
				for (int i = 0, methodsLength = methods.length; i < methodsLength; i++) {
					if (methods[i].getName().matches(REGEX_PREFIX_GET) && methods[i].getParameterTypes().length == 0 && methods[i].getModifiers() == Modifier.PUBLIC) {
						String returnType = methods[i].getReturnType().getSimpleName();
						// Only a getter declared to return a type named List is iterated; other
						// results, nulls aside, are walked as single objects.
						if (returnType.equals(RETURN_TYPE_LIST)) {
							Object obj = methods[i].invoke(payload);
							if(obj != null){
								@SuppressWarnings("unchecked")
								List<Object> lst = (List<Object>)obj;
								Iterator<Object> iter = lst.iterator();
								Object itemList;
								while(iter.hasNext()){
									itemList = iter.next();
									setLastApprovedBy(itemList);
								}
							}
						} else {
							Object obj = methods[i].invoke(payload);
							setLastApprovedBy(obj);							
						}
					}
				}
			}
		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {

		}
	}
	
}
