/*
 * Fills in a creator name on a message payload, and on the objects reachable through its public
 * getters, before the message is sent. preSend reads the submitter name from the MessageHeader,
 * keeps it in a field, then walks the object graph. A non-null createdBy value is kept as it is.
 * An identity set of visited objects ends cycles and is cleared after each message. Both the field
 * and the set are shared across calls, which is why preSend is synchronized.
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

public class CreatedByInterceptor extends ChannelInterceptorAdapter {
	private static final Logger log = LogManager.getLogger(CreatedByInterceptor.class);
	
	private static final String REGEX_PREFIX_GET = "get.*";
	private static final String RETURN_TYPE_LIST = "List";   
	private static final String SET_CREATED_BY = "setCreatedBy";
	private static final String GET_CREATED_BY = "getCreatedBy";
	
	private String createdBy = null;
	
	/**
	 * Compares by reference rather than equals, so two distinct but equal objects are each
	 * visited, while a cycle such as parent to child to parent stops at the second visit.
	 */
	private final Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	
	@Override
	public synchronized Message<?> preSend(Message<?> message, MessageChannel channel) {
		log.info("start intercept created by history");
		Object payload = message.getPayload();
		MessageHeader header = (MessageHeader)message.getHeaders().get("MESSAGE_HEADER");
		
		// Requires a MessageHeader under MESSAGE_HEADER; the name read here is what every setter
		// call in this pass writes.
		createdBy = header.getSubmitterName();
		
		try {
			setCreatedBy(payload);
		} finally {
			// Clearing in finally lets the next message visit the same objects again; otherwise an
			// object seen once would never be filled again.
			visited.clear();
		}
		log.info("end intercept created by history");
		return message;
	}
	
	/**
	 * Visits one object. If it has a public one-argument setCreatedBy, the name is set only when
	 * getCreatedBy returns null. It then recurses into what every public no-argument get method
	 * returns.
	 */
	private void setCreatedBy(Object payload) {
		try {
			if (payload != null && visited.add(payload)) {	
				Method[] methods = payload.getClass().getMethods();
				for (int i = 0, methodsLength = methods.length; i < methodsLength; i++) {
					// The modifiers must equal exactly PUBLIC, so a setter that is also final or
					// synchronized, for example, is not matched.
					if (methods[i].getName().equals(SET_CREATED_BY) && methods[i].getParameterTypes().length == 1 && methods[i].getModifiers() == Modifier.PUBLIC) {
						// Both lookups need exact signatures, a no-argument getter and a String
						// setter; if either is missing, NoSuchMethodException ends the walk of
						// this object and of its children, while sibling objects are still
						// visited.
						Method methodGet = payload.getClass().getMethod(GET_CREATED_BY);
						Method methodSet = payload.getClass().getMethod(SET_CREATED_BY, new Class<?>[]{String.class});
						Object result = methodGet.invoke(payload);
						if(result == null) {
							methodSet.invoke(payload, createdBy);
							
							log.info("set created by : " + payload.getClass().getName()+ " : " + createdBy);
						}
					}
				}
				for (int i = 0, methodsLength = methods.length; i < methodsLength; i++) {
					// getClass matches get.* and takes no parameters, but its modifiers are
					// public, final and native, so the exact equality check skips it.
					if (methods[i].getName().matches(REGEX_PREFIX_GET) && methods[i].getParameterTypes().length == 0 && methods[i].getModifiers() == Modifier.PUBLIC) {
						String returnType = methods[i].getReturnType().getSimpleName();
						// Matching is by simple name, so only a getter declared to return List is
						// iterated; a declared ArrayList or Set result is recursed into as one
						// object.
						if (returnType.equals(RETURN_TYPE_LIST)) {
							Object obj = methods[i].invoke(payload);
							if(obj != null){
								@SuppressWarnings("unchecked")
								List<Object> lst = (List<Object>)obj;
								Iterator<Object> iter = lst.iterator();
								Object itemList;
								while(iter.hasNext()){
									itemList = iter.next();
									setCreatedBy(itemList);
								}
							}
						} else {
							// Any other result, Strings and wrappers included, is walked too; a
							// null result returns at once.
							Object obj = methods[i].invoke(payload);
							setCreatedBy(obj);		
						}
					}
				}
			}
		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			
		}	
	}
	
}
