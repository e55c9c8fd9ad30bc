package draritor.infinity.util;

import java.util.Properties;

/**
 * A simple implementation of a context provider.
 * 
 */
public class GenericContextProvider implements ContextProvider {

	private Properties context;

	/**
	 * Empty constructor. Creates an empty context.
	 */
	public GenericContextProvider() {
		context = new Properties();
	}

	/**
	 *
	 * @param context creates provider with a context
	 */
	public GenericContextProvider(Properties context) {
		// The given Properties is kept as is, so changes through either reference are shared. A
		// null argument makes getContext() return null.
		this.context = context;
	}

	@Override
	public Properties getContext() {
		return context;
	}
}
