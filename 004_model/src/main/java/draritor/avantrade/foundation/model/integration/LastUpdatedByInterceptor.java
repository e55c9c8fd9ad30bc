/*
 * Stamps the message's submitter name onto every object reachable from the payload before the
 * message goes out on a channel. preSend reads the name from the MESSAGE_HEADER header into a
 * field. The recursive setLastUpdatedBy then walks the payload by reflection: it sets
 * lastUpdatedBy, fills createdBy only where it is empty, and follows each public no-argument
 * getter, going into List elements. The name field and the visited set are shared by the recursion
 * and reset for each message.
 */
package draritor.avantrade.foundation.model.integration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;
import org.springframework.integration.MessageChannel;
import org.springframework.integration.channel.interceptor.ChannelInterceptorAdapter;

public class LastUpdatedByInterceptor extends
		ChannelInterceptorAdapter {
	private static final Logger log = LogManager
			.getLogger(LastUpdatedByInterceptor.class);
	private static final String REGEX_PREFIX_GET = "get.*";
	private static final String RETURN_TYPE_LIST = "List";
	private static final String SET_LAST_UPDATED_BY = "setLastUpdatedBy";
	private static final String SET_CREATED_BY = "setCreatedBy";
	private static final String GET_CREATED_BY = "getCreatedBy";
	private String lastUpdatedBy = null;
	/**
	 * Compared by identity, so an object reached twice, or a parent and child pointing at each
	 * other, is handled once, while distinct but equal objects are each stamped.
	 */
	private final Set<Object> visited = Collections
			.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	/*
	 * Sets Last Update Username of Object Payload
	 */
	@Override
	public synchronized Message<?> preSend(Message<?> message, MessageChannel channel) {
		log.info("start intercept last updated by history");
		Object payload = message.getPayload();
		lastUpdatedBy = ((MessageHeader) message.getHeaders().get(
				MessageHeader.MESSAGE_HEADER)).getSubmitterName();
		try {
			setLastUpdatedBy(payload);
		} finally {
			// Clearing in finally means a runtime exception from a getter or setter cannot leave
			// objects marked as seen for the next message.
			visited.clear();
		}
		log.info("end intercept last updated by history");
		return message;
	}

	/*
	 * Get all value of Object Payload to look for Object Last Update and
	 * Created By attribute
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setLastUpdatedBy(Object payload) {
		try {
			if (payload != null && visited.add(payload)) {
				Method[] methods = payload.getClass().getMethods();
				int methodsLength = methods.length;

				for (int i = 0; i < methodsLength; i++) {
					// Matches only when the modifiers are exactly public, so a final or
					// synchronized setter is skipped. A setter taking a type other than String
					// raises NoSuchMethodException, which ends the walk of this object but not of
					// its siblings.
					if (methods[i].getName().equals(SET_LAST_UPDATED_BY)
							&& methods[i].getParameterTypes().length == 1
							&& methods[i].getModifiers() == Modifier.PUBLIC) {
						log.info("set last updated by : "
								+ payload.getClass().getName());
						Method method = payload.getClass().getMethod(
								SET_LAST_UPDATED_BY, String.class);
						method.invoke(payload, lastUpdatedBy);
					}

					if (methods[i].getName().equals(SET_CREATED_BY)
							&& methods[i].getParameterTypes().length == 1
							&& methods[i].getModifiers() == Modifier.PUBLIC) {
						Method methodGet = payload.getClass().getMethod(
								GET_CREATED_BY);
						Object result = methodGet.invoke(payload);
						// Only an empty createdBy is filled, so later updates keep the first
						// submitter.
						if (result == null) {
							log.info("set created by : "
									+ payload.getClass().getName());
							Method methodSet = payload.getClass().getMethod(
									SET_CREATED_BY, String.class);
							methodSet.invoke(payload, lastUpdatedBy);
						}
					}
				}
				// Runs after all stamping on this object. getClass is public final native, so it
				// fails the exactly-public test and is never followed.
				for (int i = 0; i < methodsLength; i++) {
					if (methods[i].getName().matches(REGEX_PREFIX_GET)
							&& methods[i].getParameterTypes().length == 0
							&& methods[i].getModifiers() == Modifier.PUBLIC) {
						String returnType = methods[i].getReturnType()
								.getSimpleName();
						// Compares the simple name only: a getter declared as List is iterated,
						// while any other return type, Set included, is passed whole to the
						// recursion.
						if (returnType.equals(RETURN_TYPE_LIST)) {
							Object obj = methods[i].invoke(payload);
							if (obj != null) {
								List<Object> lst = (List) obj;
								for (Object item : lst) {
									setLastUpdatedBy(item);
								}
							}
						} else {
							Object obj = methods[i].invoke(payload);
							setLastUpdatedBy(obj);
						}
					}
				}
			}
		} catch (SecurityException | NoSuchMethodException
				| IllegalArgumentException | IllegalAccessException
				| InvocationTargetException e) {
		}
	}

}
