/*
 * Under the EUREKA profile, registers this instance with a remote registry and keeps it
 * registered. Once the embedded server starts, a listener stores the user id, local IP and port
 * and posts them. A scheduled task reposts the same fields, and on context close the user is
 * removed. ip, port and sessionID are state shared by these three steps.
 */
package fr.solmedex.clients.configuration;

import fr.solmedex.clients.eureka.DbxEurekaRestClient;
import fr.solmedex.clients.system.ShutdownManager;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.context.ServletWebServerInitializedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@Profile("EUREKA")
public class DbxEurekaConfiguration {
	
	private static final Logger log = LoggerFactory.getLogger(DbxEurekaConfiguration.class);
	
	/**
	 * The default ":null" yields the literal text "null", not a Java null; the client is built
	 * once here through eurekaRestClient, a plain method, not a bean.
	 */
	public DbxEurekaConfiguration(@Value("${devbox-sante.eureka.service.url:null}") String dbxEurekaServiceUrl) {
		dbxEurekaRestClient = eurekaRestClient(dbxEurekaServiceUrl);
	}
	
	/**
	 * Same literal "null" default, which is why the listener treats "null" like a blank value.
	 */
	@Value("${sessionID:null}")
	private String sessionID;
	@Value("${login:null}")
	private String token;
	private String ip;
	private int port;
	private final DbxEurekaRestClient dbxEurekaRestClient;

	@Bean
	public ApplicationListener<ServletWebServerInitializedEvent> savePortUsedOnServer(ShutdownManager shutdownManager) {

		log.info("savePortUsedOnServer");
		return event -> {
			try {
				// Falls back to the operating-system user name when no session id was given.
				if (sessionID == null || sessionID.isBlank() || sessionID.equals("null")) {
					sessionID = System.getProperty("user.name");
				}
				port = event.getSource().getPort();
				ip = InetAddress.getLocalHost().getHostAddress();
				dbxEurekaRestClient.postSavePort(DbxEurekaRestClient.User.builder().userId(sessionID).ip(ip).port(port).token(token).build());
			} catch (Throwable t) {
				// Any failure while registering, an unresolvable host name included, is handed to
				// shutdownManager.performShutdown().
				shutdownManager.performShutdown();
			}
		};

	}

	/**
	 * The default is 1200000 ms, or 20 minutes, used both as the first delay and as the gap after
	 * each run; it reposts the fields stored by the server listener.
	 */
	@Scheduled(initialDelayString = "${devbox-sante.eureka.ping.delay:1200000}",fixedDelayString = "${devbox-sante.eureka.ping.delay:1200000}")
	public void updateEureka() {
		try {
			
			dbxEurekaRestClient.postSavePort(DbxEurekaRestClient.User.builder().userId(sessionID).ip(ip).port(port).token(token).build());
		} catch (Throwable t) {
			log.error("Can not ping Eureka server \n SHUTDOWN");
		}
	}
	
	
	// before ContextClosedHandler, which halts the JVM on the same event
	@Order(Ordered.HIGHEST_PRECEDENCE)
	@EventListener( classes = { ContextClosedEvent.class } )
	public void onApplicationEvent() {
		log.info("Devbox is shutting down");

		try {
			// Failures are only logged, so the remaining close listeners, the halting one
			// included, still run.
			dbxEurekaRestClient.removeUser(sessionID);
		} catch (Throwable t) {
			log.error("Can not remove {} from Eureka server: {}", sessionID, t.getMessage());
		}
	}
	
	public DbxEurekaRestClient eurekaRestClient(String dbxEurekaServiceUrl) {
		return new DbxEurekaRestClient(dbxEurekaServiceUrl);
	}
	
	
}
