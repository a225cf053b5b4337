/*
 * Registers a Tomcat customizer that installs an RFC 6265 cookie processor carrying the configured
 * SameSite attribute.
 */
package fr.solmedex.clients.configuration;

import org.apache.tomcat.util.http.Rfc6265CookieProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.tomcat.TomcatContextCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Amélioration de l'implémentation de la sécurité des cookies.
 * Attribut SameSite configurable avec : 'server.servlet.session.cookie.same-site' (Lax par défaut)
 */
@Configuration
public class CookieConfiguration {
	
	private static final Logger log = LoggerFactory.getLogger(CookieConfiguration.class);
	
	/**
	 * Falls back to Lax when the property is absent; the value is handed to Tomcat unchanged.
	 */
	@Value("${server.servlet.session.cookie.same-site:Lax}")
	private String sameSite;
	
	@Bean
	public TomcatContextCustomizer sameSiteCookiesConfig() {
		// The lambda runs for the Tomcat context when the embedded server is built, so the
		// processor covers every cookie Tomcat writes, the session cookie included.
		return context -> {
			final Rfc6265CookieProcessor cookieProcessor = new Rfc6265CookieProcessor();
			cookieProcessor.setSameSiteCookies(sameSite);
			log.info("Cookie same-site: " + sameSite);
			context.setCookieProcessor(cookieProcessor);
		};
	}
	
}
