/*
 * Stands in for the maker's framework class draritor.configuration.xml.XmlConfigurationManager:
 * reads the application configuration from one small XML document and, when asked, registers
 * itself with ConfigurationManagerSupport. The format (values may name system properties as
 * ${name}):
 *
 *   <configuration>
 *     <working-directory>${avantrade.home}/work</working-directory>
 *     <spring-context location="classpath:draritor/avantrade/configuration/applicationContext.xml"/>
 *     <mybatis id="avantradeds" config="draritor/avantrade/configuration/mybatis.xml" auto-commit="true"/>
 *     <mybatis id="notificationds" config="draritor/avantrade/configuration/mybatis.xml"/>
 *     <thread-pool size="5"/>
 *   </configuration>
 *
 * spring-context may repeat; mybatis takes an optional environment attribute (the MyBatis
 * configuration's default environment otherwise) and auto-commit (false otherwise). The MyBatis
 * configuration file is a class path resource and sees the system properties as its properties.
 */
package draritor.configuration.xml;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import draritor.configuration.ConfigurationException;
import draritor.configuration.ConfigurationManager;
import draritor.configuration.ConfigurationManagerSupport;
import draritor.configuration.RootContextConfiguration;
import draritor.configuration.RootContextConfiguration.MyBatisSource;

public class XmlConfigurationManager implements ConfigurationManager {

	private static final Pattern PROPERTY = Pattern.compile("\\$\\{([^}]+)\\}");

	private final RootContextConfiguration root;

	/**
	 * Reads the configuration from the stream (which it closes). When register is true, this becomes
	 * the manager that ConfigurationManagerSupport.getConfigurationManager hands back.
	 */
	public XmlConfigurationManager(InputStream in, boolean register) throws ConfigurationException {
		if (in == null) {
			throw new ConfigurationException("No configuration document (null stream)");
		}
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new ConfigurationException("Cannot read the configuration document", e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
		Element top = doc.getDocumentElement();
		String workingDirectory = null;
		List<String> springLocations = new ArrayList<String>();
		Map<String, MyBatisSource> sources = new HashMap<String, MyBatisSource>();
		Integer threadPoolSize = null;
		NodeList children = top.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element el = (Element) node;
			String name = el.getTagName();
			if ("working-directory".equals(name)) {
				workingDirectory = resolve(el.getTextContent().trim());
			} else if ("spring-context".equals(name)) {
				springLocations.add(required(el, "location"));
			} else if ("mybatis".equals(name)) {
				String id = required(el, "id");
				String environment = el.hasAttribute("environment") ? resolve(el.getAttribute("environment")) : null;
				boolean autoCommit = Boolean.parseBoolean(resolve(el.getAttribute("auto-commit")));
				sources.put(id, new MyBatisSource(id, required(el, "config"), environment, autoCommit));
			} else if ("thread-pool".equals(name)) {
				try {
					threadPoolSize = Integer.valueOf(required(el, "size"));
				} catch (NumberFormatException e) {
					throw new ConfigurationException("<thread-pool size> is not a number", e);
				}
			} else {
				throw new ConfigurationException("Unknown configuration element <" + name + ">");
			}
		}
		if (workingDirectory == null) {
			throw new ConfigurationException("No <working-directory> is configured");
		}
		root = new RootContextConfiguration(springLocations.toArray(new String[0]), new File(workingDirectory),
				sources, threadPoolSize);
		if (register) {
			ConfigurationManagerSupport.setConfigurationManager(this);
		}
	}

	@Override
	public RootContextConfiguration getContextConfiguration(String path) {
		return ".".equals(path) ? root : null;
	}

	private static String required(Element el, String attribute) throws ConfigurationException {
		String value = el.getAttribute(attribute);
		if (value == null || value.trim().isEmpty()) {
			throw new ConfigurationException("<" + el.getTagName() + "> needs the attribute " + attribute);
		}
		return resolve(value.trim());
	}

	private static String resolve(String value) throws ConfigurationException {
		Matcher m = PROPERTY.matcher(value);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String property = System.getProperty(m.group(1));
			if (property == null) {
				throw new ConfigurationException("System property '" + m.group(1) + "' is not set");
			}
			m.appendReplacement(out, Matcher.quoteReplacement(property));
		}
		m.appendTail(out);
		return out.toString();
	}
}
