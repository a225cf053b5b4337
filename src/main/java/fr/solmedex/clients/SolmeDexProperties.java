/*
 * Holds two fixed property sets: JVM system properties that SolmeDexServer.main copies into System
 * before Spring starts, and Spring settings that the server's environment listener places ahead of
 * every other property source.
 */
package fr.solmedex.clients;

import java.util.Properties;

public class SolmeDexProperties {

	public static final Properties SYSTEM_PROPERTIES;
	static {
		SYSTEM_PROPERTIES = new Properties();
		// These keep the app out of the macOS Dock, let java.net use the operating system's proxy
		// settings, and stop the XML security library from breaking Base64 output into lines.
		SYSTEM_PROPERTIES.put("apple.awt.UIElement", "true");
		SYSTEM_PROPERTIES.put("java.net.useSystemProxies", "true");
		SYSTEM_PROPERTIES.put("org.apache.xml.security.ignoreLineBreaks", "true");
	}

	// overriding default spring parameters (@ConfigurationProperty)
	public static final Properties SPRING_PROPERTIES;
	static {
		SPRING_PROPERTIES = new Properties();
		SPRING_PROPERTIES.put("spring.jackson.default-property-inclusion", "non_null");
		SPRING_PROPERTIES.put("spring.jackson.deserialization.adjust_dates_to_context_time_zone", "false");
		SPRING_PROPERTIES.put("spring.jackson.deserialization.read_unknown_enum_values_as_null", "true");

		// 16384KB is 16 MB, the cap for one uploaded file and for a whole multipart request.
		SPRING_PROPERTIES.put("spring.servlet.multipart.max-file-size", "16384KB");
		SPRING_PROPERTIES.put("spring.servlet.multipart.max-request-size", "16384KB");

		// cache entries expire 5 minutes after last access
		SPRING_PROPERTIES.put("spring.cache.caffeine.spec", "expireAfterAccess=300s");
	}

}
