/*
 * Starts the Spring Boot application in three steps. main first copies
 * SolmeDexProperties.SYSTEM_PROPERTIES into the JVM system properties. It then rewrites a lone
 * URL-style argument into Spring "--key=value" arguments. Last, it runs the builder with AWT
 * enabled and with a listener that injects SPRING_PROPERTIES once the environment is prepared; the
 * listener is given to the builder and is not a bean, because that event fires before any bean
 * exists.
 */
package fr.solmedex.clients;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = { "fr.solmedex","fr.jalbenex.vitale" })
@EnableScheduling //enable systems service configuration schedulers
public class SolmeDexServer {
	
	private static final Logger log = LoggerFactory.getLogger(SolmeDexServer.class);

	private static final String DEVBOX_SANTE_URL_REGEXP = "^solmedex.*://.*";
	
	public static void main(String... args) {
		log.info("override some system properties");
		for (Map.Entry<Object, Object> entry : SolmeDexProperties.SYSTEM_PROPERTIES.entrySet()) {
			System.setProperty((String) entry.getKey(), (String) entry.getValue());
			log.debug("{}: {}", entry.getKey(), entry.getValue());
		}

		String[] arguments = parseArgs(args);

		// headless(false) is needed because the application uses AWT, such as tray icons and the
		// frames disposed on shutdown, and Spring Boot would otherwise run headless.
		SpringApplicationBuilder builder = new SpringApplicationBuilder(SolmeDexServer.class).listeners(new DbxSpringConfigurationEnforcer()).headless(false);

		builder.run(arguments);
	}
	

	/**
	 * URL approach: a single solmedex URL argument is turned into "--key=value" arguments
	 */
	public static String[] parseArgs(String... args) {
		
		//URL support
		if (args != null && args.length == 1 && args[0].matches(DEVBOX_SANTE_URL_REGEXP)) {
			log.info("launch with URL {}", args[0]);

			// With no '?', indexOf gives -1 and substring(0) keeps the whole argument, so the
			// entire URL is split on '&' and each piece is prefixed.
			int indexOfParameters = args[0].indexOf("?");
			
			//URL format
			List<String> configurationEntries = List.of(args[0].substring(indexOfParameters+1).split("&"));
			
			// Example: an argument ending in "?server.port=9000&mode=x" becomes
			// {"--server.port=9000", "--mode=x"}; any other argument list, null included, is
			// returned unchanged.
			return configurationEntries.stream().map(entry -> {
				return "--"+entry;
			}).toArray(String[]::new);
		}
		
		return args;
	}
	
	
	public static class DbxSpringConfigurationEnforcer implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {
		
		private static final Logger log = LoggerFactory.getLogger(DbxSpringConfigurationEnforcer.class);
		
		@Override
		public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
			log.info("override some spring properties");

			ConfigurableEnvironment environment = event.getEnvironment();

			// This loop only logs; the properties are applied by the addFirst below.
			for (Map.Entry<Object, Object> entry : SolmeDexProperties.SPRING_PROPERTIES.entrySet()) {
				log.debug("{}: {}", entry.getKey(), entry.getValue());
			}

			// addFirst gives these values precedence over command-line arguments and application
			// properties.
			environment.getPropertySources().addFirst(new PropertiesPropertySource("myProps", SolmeDexProperties.SPRING_PROPERTIES));
		}
	}

}
