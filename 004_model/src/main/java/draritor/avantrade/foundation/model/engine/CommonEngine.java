/*
 * Stamps audit values onto an object and onto everything reachable from it through its public
 * no-argument get methods: creation, update, approval and version dates, and the authenticated
 * user's name from SecurityContextHelper. Reflection is used, so any class with a matching setter
 * takes part. Each protected method first fills its own field on the object it is given. It then
 * invokes each public get method, passing every item of a List-typed result, or any other result
 * as a single object, back into the same method. The thread-local WALKING set holds the chain of
 * objects being walked: each method adds its object before the walk and removes it in finally, so
 * a getter that leads back up the chain stops the recursion. failedWriteOrUnlock stands apart and
 * only chooses between two return codes.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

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

/**
 * Fills audit fields on a payload via reflection, then walks its public getters
 * and applies the same to nested objects and list items.
 */
public class CommonEngine {

    private static final Logger log = LogManager.getLogger(CommonEngine.class);
	
	/**
	 * Used with String.matches, which must match the whole name, so this accepts any name
	 * beginning with get. That includes getCreatedDate itself, whose Date result is then walked
	 * like any other object.
	 */
	private static final String REGEX_PREFIX_GET = "get.*";
	/**
	 * Compared with the simple name of a getter's declared return type, so only a type declared
	 * exactly as List is iterated. A getter declared as ArrayList, Set or Collection returns an
	 * object that is walked through its own getters instead.
	 */
	private static final String RETURN_TYPE_LIST = "List";
	
	private static final String SET_CREATED_DATE = "setCreatedDate";
	/**
	 * Looked up whenever the matching setter is present, except for the top-level object in
	 * setCreatedDate. A class with the setter but without this getter throws NoSuchMethodException
	 * there, and the catch ends that object's walk early.
	 */
	private static final String GET_CREATED_DATE = "getCreatedDate";
	
	private static final String SET_CREATED_BY = "setCreatedBy";
	private static final String GET_CREATED_BY = "getCreatedBy";
	
	private static final String SET_LAST_UPDATED_DATE = "setLastUpdatedDate";
	private static final String SET_LAST_UPDATED_BY = "setLastUpdatedBy";
	
	private static final String SET_LAST_APPROVED_DATE = "setLastApprovedDate";
	private static final String SET_LAST_APPROVED_BY = "setLastApprovedBy";
	
	private static final String SET_LAST_VERSION_DATE = "setLastVersionDate";

	/**
	 * The objects the walk of this thread is inside of. A getter that leads back to one of them,
	 * such as a child's getter of its parent, is not followed, so the walk ends.
	 */
	private static final ThreadLocal<Set<Object>> WALKING = ThreadLocal
			.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
	
    /**
     * Always overwrites the payload's createdDate with a fresh time; an object reached through its
     * getters gets one only when its createdDate is null, as setLastUpdatedDate fills it. Each
     * recursion level makes its own Date, so nested objects may get a slightly later time than
     * their parent.
     */
    protected void setCreatedDate(Object payload) {
		
		// An object already on the chain returns before the try, so no finally runs and the entry
		// added by the outer call stays in place. The set holds only the current chain, not every
		// object seen, so an object shared by two list items is visited once per path.
		if (payload != null && !WALKING.get().add(payload)) {
			return;
		}
		// Every exception, reflective or runtime, is swallowed here. A failing getter ends this
		// object's walk without any sign to the caller, while the parent frame goes on to its next
		// getter.
		try {
			Date createdDate = new Date();
			if (payload != null) {
				Method[] methods = payload.getClass().getMethods();
				int methodsLength = methods.length;
				// Matches only methods whose modifiers equal exactly PUBLIC, so a setter that is
				// also final, synchronized or static is passed over. The same test in the getter
				// loop keeps Object.getClass, which is public final native, out of the walk.
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().equals(SET_CREATED_DATE)
						&& methods[i].getParameterTypes().length == 1
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						Method methodSet = payload.getClass().getMethod(SET_CREATED_DATE, Date.class);
						// An object reached through a getter, such as a stored account the payload refers
						// to, keeps a date it already has.
						if (WALKING.get().size() == 1 || payload.getClass().getMethod(GET_CREATED_DATE).invoke(payload) == null) {
							methodSet.invoke(payload, createdDate);
							log.info("set created date : " + payload.getClass().getName());
						}
					}
				}
				// getMethods includes inherited public methods, so getters declared in
				// superclasses are walked too. This loop starts only after the first loop has
				// stamped this object, so a parent is always stamped before its children.
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().matches(REGEX_PREFIX_GET)
						&& methods[i].getParameterTypes().length == 0
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						String returnType = methods[i].getReturnType().getSimpleName();
						if(returnType.equals(RETURN_TYPE_LIST)){
							@SuppressWarnings("unchecked")
							Object obj = methods[i].invoke(payload);
							if(obj != null){
								// A null list is skipped; null items are passed on, and the
								// recursive call does nothing for them.
								List<Object> lst = (List<Object>)obj;
								for(Object item : lst){
									setCreatedDate(item);
								}
							}
						}else {
							// A null result is passed on and ignored. A primitive result arrives
							// boxed, so an int getter hands an Integer to the recursive call,
							// which finds no audit setter on it.
							Object obj = methods[i].invoke(payload);
							setCreatedDate(obj);
						}
					}
				}
			}
		} catch (SecurityException | NoSuchMethodException
				| IllegalArgumentException | IllegalAccessException
				| InvocationTargetException ex) {

		} catch (Exception ex) {

		} finally {
			// Removing in finally keeps the set equal to the current chain even when a child call
			// throws. The set is therefore empty again once the top-level call ends, and the next
			// walk on this thread starts clean.
			WALKING.get().remove(payload);
		}
	}
	
	/**
	 * Overwrites lastUpdatedDate on every object reached, whether top-level or nested, and fills
	 * createdDate only where it is still null.
	 */
	protected void setLastUpdatedDate(Object payload) {
		// Made once per frame, before the cycle check, so nested objects may get a slightly later
		// time than their parent.
		Date lastUpdatedDate = new Date();
		if (payload != null && !WALKING.get().add(payload)) {
			return;
		}
		// Only the listed reflective exceptions are caught here. Any other runtime exception, such
		// as a ClassCastException from the List cast, leaves the method after finally has removed
		// the payload.
		try {
			if (payload != null) {
				Method[] methods = payload.getClass().getMethods();
				int methodsLength = methods.length;
				// Both setters are checked in the same pass over the methods, so the order in
				// which getMethods returns them does not change the result.
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().equals(SET_LAST_UPDATED_DATE) 
						&& methods[i].getParameterTypes().length == 1 
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						log.info("set last updated date : " + payload.getClass().getName());
						Method methodSet = payload.getClass().getMethod(SET_LAST_UPDATED_DATE, Date.class);
						methodSet.invoke(payload, lastUpdatedDate);
					}
					
					if(methods[i].getName().equals(SET_CREATED_DATE) 
						&& methods[i].getParameterTypes().length == 1 
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						Method methodGet = payload.getClass().getMethod(GET_CREATED_DATE);
						Object result = methodGet.invoke(payload);
						if(result == null){
							log.info("set created date : " + payload.getClass().getName());
							Method methodSet = payload.getClass().getMethod(SET_CREATED_DATE, Date.class);
							// The same Date instance goes into both fields, so an object whose
							// createdDate was null ends with both fields holding one time.
							methodSet.invoke(payload, lastUpdatedDate);
						}
					}
				}
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().matches(REGEX_PREFIX_GET)
						&& methods[i].getParameterTypes().length == 0
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						String returnType = methods[i].getReturnType().getSimpleName();
						if(returnType.equals(RETURN_TYPE_LIST)){
							@SuppressWarnings("unchecked")
							Object obj = methods[i].invoke(payload);
							if(obj != null){
								List<Object> lst = (List<Object>)obj;
								for(Object item : lst){
									setLastUpdatedDate(item);
								}
							}
						}else {
							Object obj = methods[i].invoke(payload);
							setLastUpdatedDate(obj);
						}
					}
				}
			}
		} catch (SecurityException | NoSuchMethodException
				| IllegalArgumentException | IllegalAccessException
				| InvocationTargetException ex) {
			
		} finally {
			WALKING.get().remove(payload);
		}
	}

    /**
     * Overwrites lastApprovedDate at every level with no null check, each level using its own
     * Date. Like setCreatedDate, it swallows every exception.
     */
    protected void setLastApprovedDate(Object payload) {
		if (payload != null && !WALKING.get().add(payload)) {
			return;
		}
		try {
			Date lastDate = new Date();
			if (payload != null) {
				Method[] methods = payload.getClass().getMethods();
				int methodsLength = methods.length;
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().equals(SET_LAST_APPROVED_DATE) 
							&& methods[i].getParameterTypes().length == 1 
							&& methods[i].getModifiers() == Modifier.PUBLIC){
						log.info("set last approved date : " + payload.getClass().getName());
						Method method = payload.getClass().getMethod(SET_LAST_APPROVED_DATE, Date.class);
						method.invoke(payload, lastDate);
					}
				}
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().matches(REGEX_PREFIX_GET)
						&& methods[i].getParameterTypes().length == 0
						&& methods[i].getModifiers() == Modifier.PUBLIC){
					 String returnType = methods[i].getReturnType().getSimpleName();
						if(returnType.equals(RETURN_TYPE_LIST)){
							@SuppressWarnings("unchecked")
							Object obj = methods[i].invoke(payload);
							if(obj != null){
								List<Object> lst = (List<Object>)obj;
								for(Object item : lst){
									setLastApprovedDate(item);
								}
							}
						}else {
							Object obj = methods[i].invoke(payload);
							setLastApprovedDate(obj);
						}
					}
				}
			}
		} catch (SecurityException | NoSuchMethodException 
				| IllegalArgumentException | IllegalAccessException
				| InvocationTargetException ex) {

		} catch (Exception ex) {

		} finally {
			WALKING.get().remove(payload);
		}
	}
	
    /**
     * Fills createdBy only where it is null, at the top level too; setCreatedDate, by contrast,
     * always overwrites the top-level date.
     */
    protected void setCreatedBy(Object payload) {
		
		if (payload != null && !WALKING.get().add(payload)) {
			return;
		}
		try {
			// Read before the null check on the payload, so the principal is fetched even when the
			// payload is null.
			String createdBy = SecurityContextHelper.getAuthenticatedPrincipal().getUsername();
			if (payload != null) {
				Method[] methods = payload.getClass().getMethods();
				int methodsLength = methods.length;
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().equals(SET_CREATED_BY)
						&& methods[i].getParameterTypes().length == 1
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						// The getter is looked up before the setter. A class lacking getCreatedBy
						// therefore stops here, and neither its field nor its children are
						// stamped.
						Method methodGet = payload.getClass().getMethod(GET_CREATED_BY);
						Method methodSet = payload.getClass().getMethod(SET_CREATED_BY, String.class);
						Object result = methodGet.invoke(payload);
						if(result ==  null){
							methodSet.invoke(payload, createdBy);
							log.info("set created by : " + payload.getClass().getName() + " : " + createdBy);
						}
					}
				}
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().matches(REGEX_PREFIX_GET)
						&& methods[i].getParameterTypes().length == 0
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						String returnType = methods[i].getReturnType().getSimpleName();
						if(returnType.equals(RETURN_TYPE_LIST)){
							@SuppressWarnings("unchecked")
							Object obj = methods[i].invoke(payload);
							if(obj != null){
								List<Object> lst = (List<Object>)obj;
								for(Object item : lst){
									setCreatedBy(item);
								}
							}
						}else {
							Object obj = methods[i].invoke(payload);
							setCreatedBy(obj);
						}
					}
				}
			}
		} catch (SecurityException | NoSuchMethodException
				| IllegalArgumentException | IllegalAccessException
				| InvocationTargetException ex) {

		} finally {
			WALKING.get().remove(payload);
		}
	}

    /**
     * Overwrites lastUpdatedBy everywhere and fills a null createdBy with the same username, the
     * same pattern setLastUpdatedDate follows for dates.
     */
    protected void setLastUpdatedBy(Object payload) {
		if (payload != null && !WALKING.get().add(payload)) {
			return;
		}
		try {
			String lastUpdatedBy = SecurityContextHelper.getAuthenticatedPrincipal().getUsername();
			if (payload != null) {
				Method[] methods = payload.getClass().getMethods();
				int methodsLength = methods.length;
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().equals(SET_LAST_UPDATED_BY) 
						&& methods[i].getParameterTypes().length == 1 
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						log.info("set last updated by : " + payload.getClass().getName());
						Method method = payload.getClass().getMethod(SET_LAST_UPDATED_BY, String.class);
						method.invoke(payload, lastUpdatedBy);
					}
					
					if(methods[i].getName().equals(SET_CREATED_BY) 
						&& methods[i].getParameterTypes().length == 1 
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						Method methodGet = payload.getClass().getMethod(GET_CREATED_BY);
						Object result = methodGet.invoke(payload);
						if(result ==  null){
							log.info("set created by : " + payload.getClass().getName());
							Method methodSet = payload.getClass().getMethod(SET_CREATED_BY, String.class);
							methodSet.invoke(payload, lastUpdatedBy);
						}
					}
				}
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().matches(REGEX_PREFIX_GET)
						&& methods[i].getParameterTypes().length == 0
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						String returnType = methods[i].getReturnType().getSimpleName();
						if(returnType.equals(RETURN_TYPE_LIST)){
							@SuppressWarnings("unchecked")
							Object obj = methods[i].invoke(payload);
							if(obj != null){
								List<Object> lst = (List<Object>)obj;
								for(Object item : lst){
									setLastUpdatedBy(item);
								}
							}
						}else {
							Object obj = methods[i].invoke(payload);
							setLastUpdatedBy(obj);
						}
					}
				}
			}	
		} catch (SecurityException | NoSuchMethodException
				| IllegalArgumentException | IllegalAccessException
				| InvocationTargetException ex) {

		} finally {
			WALKING.get().remove(payload);
		}
	}

    /**
     * Overwrites lastApprovedBy on every reached object with no null check. The username is read
     * once per frame.
     */
    protected void setLastApprovedBy(Object payload) {
		if (payload != null && !WALKING.get().add(payload)) {
			return;
		}
		try {
			String lastApprovedBy = SecurityContextHelper.getAuthenticatedPrincipal().getUsername();
			if (payload != null) {
				Method[] methods = payload.getClass().getMethods();
				int methodsLength = methods.length;
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().equals(SET_LAST_APPROVED_BY)
						&& methods[i].getParameterTypes().length == 1 
						&& methods[i].getModifiers()==Modifier.PUBLIC){
						log.info("set last approved by : " + payload.getClass().getName() + " : " + lastApprovedBy);
						Method method = payload.getClass().getMethod(SET_LAST_APPROVED_BY, String.class);
						method.invoke(payload,lastApprovedBy);
					}
				}
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().matches(REGEX_PREFIX_GET)
						&& methods[i].getParameterTypes().length == 0 
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						String returnType = methods[i].getReturnType().getSimpleName();
						if(returnType.equals(RETURN_TYPE_LIST)){
							@SuppressWarnings("unchecked")
							Object obj = methods[i].invoke(payload);
							if(obj != null){
								List<Object> lst = (List<Object>)obj;
								for(Object item : lst){
									setLastApprovedBy(item);
								}
							}
						}else {
							Object obj = methods[i].invoke(payload);
							setLastApprovedBy(obj);
						}
					}
				}
			}

		} catch (SecurityException | NoSuchMethodException
				| IllegalArgumentException | IllegalAccessException
				| InvocationTargetException ex) {

		} finally {
			WALKING.get().remove(payload);
		}
	}
	
	/**
	 * Unlike the other date methods, makes one Date here and hands it to the private overload for
	 * everything below, so the whole tree carries the same instant. For example, a payload stamped
	 * at time t with two list items gives both items t, never a later time.
	 */
	protected void setLastVersionDate(Object payload) {
		if (payload != null && !WALKING.get().add(payload)) {
			return;
		}
		try {
			Date lastDate = new Date();
			if (payload != null) {
				Method[] methods = payload.getClass().getMethods();
				int methodsLength = methods.length;
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().equals(SET_LAST_VERSION_DATE) 
						&& methods[i].getParameterTypes().length == 1 
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						log.info("set last version date : " + payload.getClass().getName());
						Method method = payload.getClass().getMethod(SET_LAST_VERSION_DATE, Date.class);
						method.invoke(payload, lastDate);
					}
				}
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().matches(REGEX_PREFIX_GET)
						&& methods[i].getParameterTypes().length == 0
						&& methods[i].getModifiers() == Modifier.PUBLIC){
					 String returnType = methods[i].getReturnType().getSimpleName();
						if(returnType.equals(RETURN_TYPE_LIST)){
							@SuppressWarnings("unchecked")
							Object obj = methods[i].invoke(payload);
							if(obj != null){
								List<Object> lst = (List<Object>)obj;
								for(Object item : lst){
									// Calls the two-argument overload, not this method, so
									// children reuse lastDate. The payload stays in WALKING
									// meanwhile, so a child's getter leading back to it is stopped
									// by the overload's own check.
									setLastVersionDate(item, lastDate);
								}
							}
						}else {
							Object obj = methods[i].invoke(payload);
							setLastVersionDate(obj, lastDate);
						}
					}
				}
			}
		} catch (SecurityException | NoSuchMethodException
				| IllegalArgumentException | IllegalAccessException
				| InvocationTargetException ex) {

		} catch (Exception ex) {

		} finally {
			WALKING.get().remove(payload);
		}
	}
	
	/**
	 * Runs the same walk with the date supplied by the caller. It shares WALKING with the public
	 * method, so the chain already holds the top-level payload added there.
	 */
	private void setLastVersionDate(Object payload, Date lastDate) {
		if (payload != null && !WALKING.get().add(payload)) {
			return;
		}
		try {
			if (payload != null) {
				Method[] methods = payload.getClass().getMethods();
				int methodsLength = methods.length;
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().equals(SET_LAST_VERSION_DATE) 
						&& methods[i].getParameterTypes().length == 1 
						&& methods[i].getModifiers() == Modifier.PUBLIC){
						log.info("set last version date : " + payload.getClass().getName());
						Method method = payload.getClass().getMethod(SET_LAST_VERSION_DATE, Date.class);
						method.invoke(payload, lastDate);
					}
				}
				for(int i=0; i< methodsLength; i++){
					if(methods[i].getName().matches(REGEX_PREFIX_GET)
						&& methods[i].getParameterTypes().length == 0
						&& methods[i].getModifiers() == Modifier.PUBLIC){
					 String returnType = methods[i].getReturnType().getSimpleName();
						if(returnType.equals(RETURN_TYPE_LIST)){
							@SuppressWarnings("unchecked")
							Object obj = methods[i].invoke(payload);
							if(obj != null){
								List<Object> lst = (List<Object>)obj;
								for(Object item : lst){
									setLastVersionDate(item, lastDate);
								}
							}
						}else {
							Object obj = methods[i].invoke(payload);
							setLastVersionDate(obj, lastDate);
						}
					}
				}
			}
		} catch (SecurityException | NoSuchMethodException
				| IllegalArgumentException | IllegalAccessException
				| InvocationTargetException ex) {

		} catch (Exception ex) {

		} finally {
			WALKING.get().remove(payload);
		}
	}

	/**
	 * Returns the code an approval reports once its final write has run and the pending lock has
	 * been released: the write's DATA_FAILED_INSERT, DATA_FAILED_UPDATE or DATA_FAILED_DELETE code
	 * when the write failed, else the unlock's code.
	 */
	protected ReturnCode failedWriteOrUnlock(ReturnCode writeCode, ReturnCode unlockCode) {
		// writeCode must not be null, since equals is called on it; unlockCode is returned as
		// given, even if null. For example, DATA_FAILED_DELETE with any unlock code gives
		// DATA_FAILED_DELETE, while a write code outside the three failures gives the unlock code.
		if (!writeCode.equals(ReturnCode.DATA_FAILED_INSERT) && !writeCode.equals(ReturnCode.DATA_FAILED_UPDATE)
				&& !writeCode.equals(ReturnCode.DATA_FAILED_DELETE)) {
			return unlockCode;
		}
		return writeCode;
	}
}
