/*
 * Stamps one timestamp, taken when preSend is called, onto every object reachable from a message
 * payload before it is sent. The recursive setLastUpdatedDate walks the payload by reflection. It
 * first sets lastUpdatedDate and fills createdDate where that is null, then follows each public
 * no-argument getter and each element of List-typed getters. The date field and the identity-based
 * visited set are shared by the recursion and reset for each message.
 */
package draritor.avantrade.foundation.model.integration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;
import org.springframework.integration.MessageChannel;
import org.springframework.integration.channel.interceptor.ChannelInterceptorAdapter;

public class LastUpdatedDateInterceptor extends
		ChannelInterceptorAdapter {
	private static final Logger log = LogManager
			.getLogger(LastUpdatedDateInterceptor.class);
	private static final String REGEX_PREFIX_GET = "get.*";
	private static final String RETURN_TYPE_LIST = "List";
	private static final String SET_LAST_UPDATED_DATE = "setLastUpdatedDate";
	private static final String SET_CREATED_DATE = "setCreatedDate";
	private static final String GET_CREATED_DATE = "getCreatedDate";
	private Date lastUpdatedDate = null;
	private final Set<Object> visited = Collections
			.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	/*
	 * Sets Last Update Date of Object Payload
	 */
	@Override
	public synchronized Message<?> preSend(Message<?> message, MessageChannel channel) {
		log.info("start intercept last updated date history");
		Object payload = message.getPayload();
		// Taken once per message, so every object in one payload receives the same date.
		lastUpdatedDate = new Date();
		try {
			setLastUpdatedDate(payload);
		} finally {
			// Runs even when a runtime exception escapes the walk, so the next message starts with
			// no object marked as seen.
			visited.clear();
		}
		log.info("end intercept last updated date history");
		return message;
	}

	/*
	 * Get all value of Object Payload to look for Object Last Update and
	 * Created Date attribute
	 */
	@SuppressWarnings({"rawtypes",
			"unchecked"})
	private void setLastUpdatedDate(Object payload) {
		try {
			// A null getter result ends here, and the add fails for an object already seen, which
			// stops cycles such as a child holding its parent.
			if (payload != null && visited.add(payload)) {
				Method[] methods = payload.getClass().getMethods();
				int methodsLength = methods.length;

				for (int i = 0; i < methodsLength; i++) {
					// The exact-public test excludes final or synchronized setters. The Date
					// overload must exist, or NoSuchMethodException abandons the rest of this
					// object and its children but not its siblings.
					if (methods[i].getName().equals(SET_LAST_UPDATED_DATE)
							&& methods[i].getParameterTypes().length == 1
							&& methods[i].getModifiers() == Modifier.PUBLIC) {
						log.info("set last updated date : "
								+ payload.getClass().getName());
						Method methodSet = payload.getClass().getMethod(
								SET_LAST_UPDATED_DATE, Date.class);
						methodSet.invoke(payload, lastUpdatedDate);
					}

					if (methods[i].getName().equals(SET_CREATED_DATE)
							&& methods[i].getParameterTypes().length == 1
							&& methods[i].getModifiers() == Modifier.PUBLIC) {
						Method methodGet = payload.getClass().getMethod(
								GET_CREATED_DATE);
						Object result = methodGet.invoke(payload);
						// A createdDate that is already set is kept, so only the first save
						// records creation.
						if (result == null) {
							log.info("set created date : "
									+ payload.getClass().getName());
							Method methodSet = payload.getClass().getMethod(
									SET_CREATED_DATE, Date.class);
							methodSet.invoke(payload, lastUpdatedDate);
						}
					}
				}
				for (int i = 0; i < methodsLength; i++) {
					if (methods[i].getName().matches(REGEX_PREFIX_GET)
							&& methods[i].getParameterTypes().length == 0
							&& methods[i].getModifiers() == Modifier.PUBLIC) {
						String returnType = methods[i].getReturnType()
								.getSimpleName();
						// Only a getter declared with a type simply named List is iterated; any
						// other type, arrays included, is walked as a single object.
						if (returnType.equals(RETURN_TYPE_LIST)) {
							Object obj = methods[i].invoke(payload);
							if (obj != null) {
								List<Object> lst = (List) obj;
								for (Object item : lst) {
									setLastUpdatedDate(item);
								}
							}
						} else {
							Object obj = methods[i].invoke(payload);
							setLastUpdatedDate(obj);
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
