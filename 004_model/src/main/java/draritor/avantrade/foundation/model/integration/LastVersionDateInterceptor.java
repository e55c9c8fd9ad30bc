/*
 * Stamps one time, taken when preSend runs, as the last version date of every object reachable
 * from a message payload. setHistoryDate walks the payload by reflection: it calls
 * setLastVersionDate(Date) where such an exactly-public setter exists, then follows each public
 * no-argument getter, iterating List-typed results. The date and the identity-based visited set
 * are shared across the recursion and reset for each message.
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

public class LastVersionDateInterceptor extends
		ChannelInterceptorAdapter {
	private static final Logger log = LogManager
			.getLogger(LastVersionDateInterceptor.class);
	private static final String REGEX_PREFIX_GET = "get.*";
	private static final String RETURN_TYPE_LIST = "List";
	private static final String SET_LAST_VERSION_DATE = "setLastVersionDate";
	private Date lastDate = null;
	/**
	 * Compared by identity, so each object is stamped once per message and reference cycles end.
	 */
	private final Set<Object> visited = Collections
			.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	/*
	 * Sets Last Version Date of Object Payload
	 */
	@Override
	public synchronized Message<?> preSend(Message<?> message, MessageChannel channel) {
		log.info("start intercept data history");
		Object payload = message.getPayload();
		lastDate = new Date();
		try {
			setHistoryDate(payload);
		} finally {
			// Clearing in finally keeps stale entries from blocking stamping on the next message.
			visited.clear();
		}
		log.info("end intercept data history");
		return message;
	}

	/*
	 * Get all value of Object Payload to look for Object Last Version Date
	 * attribute
	 */
	@SuppressWarnings({"unchecked",
			"rawtypes"})
	private void setHistoryDate(Object payload) {
		// The two catch blocks together absorb every exception, runtime ones included. A failing
		// getter or setter therefore stops only the walk of the current object and its unvisited
		// children, and the caller goes on with its next getter.
		try {
			// Null values from getters, and objects already seen, end the branch here.
			if (payload != null && visited.add(payload)) {
				Method[] methods = payload.getClass().getMethods();
				int methodsLength = methods.length;

				for (int i = 0; i < methodsLength; i++) {
					if (methods[i].getName().equals(SET_LAST_VERSION_DATE)
							&& methods[i].getParameterTypes().length == 1
							&& methods[i].getModifiers() == Modifier.PUBLIC) {
						log.info("set last version date : "
								+ payload.getClass().getName());
						Method method = payload.getClass().getMethod(
								SET_LAST_VERSION_DATE, Date.class);
						method.invoke(payload, lastDate);
					}
				}
				for (int i = 0; i < methodsLength; i++) {
					if (methods[i].getName().matches(REGEX_PREFIX_GET)
							&& methods[i].getParameterTypes().length == 0
							&& methods[i].getModifiers() == Modifier.PUBLIC) {
						String returnType = methods[i].getReturnType()
								.getSimpleName();
						if (returnType.equals(RETURN_TYPE_LIST)) {
							Object obj = methods[i].invoke(payload);
							if (obj != null) {
								List<Object> lst = (List) obj;
								for (Object item : lst) {
									setHistoryDate(item);
								}
							}
						} else {
							Object obj = methods[i].invoke(payload);
							setHistoryDate(obj);
						}
					}
				}
			}
		} catch (SecurityException | NoSuchMethodException
				| IllegalArgumentException | IllegalAccessException
				| InvocationTargetException e) {
		} catch (Exception e) {
		}
	}
}
