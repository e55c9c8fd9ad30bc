/*
 * Stamps the current time as the created date on a message payload, and on the objects reachable
 * through its public getters, before the message is sent. preSend takes one Date per message and
 * walks the graph with the same getter recursion and identity set that the creator-name
 * interceptor uses. The set is cleared after each message. The date field and the set are shared
 * across calls, so preSend is synchronized.
 */
package draritor.avantrade.foundation.model.integration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;
import org.springframework.integration.MessageChannel;
import org.springframework.integration.channel.interceptor.ChannelInterceptorAdapter;

public class CreatedDateInterceptor extends ChannelInterceptorAdapter {
	private static final Logger log = LogManager.getLogger(CreatedDateInterceptor.class);
	
	private static final String REGEX_PREFIX_GET = "get.*";
	private static final String RETURN_TYPE_LIST = "List";
	private static final String SET_CREATED_DATE = "setCreatedDate";
	private static final String GET_CREATED_DATE = "getCreatedDate";
	
	private Date createdDate = null;
	
	private final Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	
	@Override
	public synchronized Message<?> preSend(Message<?> message, MessageChannel channel) {
		log.info("start intercept created data history");
		Object payload = message.getPayload();
	
		// Every object stamped in this pass receives this same Date instance, so mutating it
		// through one object changes it for all of them.
		createdDate = new Date();
		
		try {
			setCreatedDate(payload);
		} finally {
			// Emptying the set lets the next message stamp objects that this one already visited.
			visited.clear();
		}
		
		log.info("end intercept created data history");
		return message;
	}
	
	
	/**
	 * Visits one object: it sets its created date under the rule in the comment below, then
	 * recurses into the results of the public no-argument get methods.
	 */
	private void setCreatedDate(Object payload) {
		try {
			if (payload != null && visited.add(payload)) {				
				Method[] methods = payload.getClass().getMethods();
				for (int i = 0, methodsLength = methods.length; i < methodsLength; i++) {
					// The payload's date is always overwritten; an object reached through its getters
					// gets one only when it has none, as createdBy is filled. The modifiers must be
					// exactly public.
					if (methods[i].getName().equals(SET_CREATED_DATE) && methods[i].getParameterTypes().length == 1 && methods[i].getModifiers() == Modifier.PUBLIC) {
						
						// The setter must accept exactly java.util.Date; a setter taking another
						// type throws NoSuchMethodException, which ends the walk of this object.
						Method methodSet = payload.getClass().getMethod(SET_CREATED_DATE, new Class<?>[]{Date.class});
						// The payload is the first object added, so visited.size() is 1 only while
						// the top-level payload is handled; every object reached later sees a
						// larger set.
						if (visited.size() == 1 || payload.getClass().getMethod(GET_CREATED_DATE).invoke(payload) == null) {
							methodSet.invoke(payload, createdDate);
							
							log.info("set created date : " + payload.getClass().getName());
						}
					}
				}
				for (int i = 0, methodsLength = methods.length; i < methodsLength; i++) {
					if (methods[i].getName().matches(REGEX_PREFIX_GET) && methods[i].getParameterTypes().length == 0 && methods[i].getModifiers() == Modifier.PUBLIC) {
						String returnType = methods[i].getReturnType().getSimpleName();
						// Only a getter declared to return a type named List is iterated element
						// by element.
						if (returnType.equals(RETURN_TYPE_LIST)) {
							Object obj = methods[i].invoke(payload);
							if(obj != null){
								@SuppressWarnings("unchecked")
								List<Object> lst = (List<Object>)obj;
								Iterator<Object> iter = lst.iterator();
								Object itemList;
								while(iter.hasNext()){
									itemList = iter.next();
									setCreatedDate(itemList);
								}
							}
						} else {
							// Other results are walked as single objects, and null results return
							// at once.
							Object obj = methods[i].invoke(payload);
							setCreatedDate(obj);							
						}
					}
				}
			}
		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			
		} catch(Exception e){
			
		}
	}
	
}
