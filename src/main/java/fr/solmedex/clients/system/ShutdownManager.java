package fr.solmedex.clients.system;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Stops the service: closing the Spring context lets ContextClosedHandler do the rest.
 */
@Component
public class ShutdownManager {

	private static final Logger log = LoggerFactory.getLogger(ShutdownManager.class);

	@Autowired
	private ConfigurableApplicationContext context;

	public void performShutdown() {
		log.info("performShutdown()");
		context.close();
	}

}
