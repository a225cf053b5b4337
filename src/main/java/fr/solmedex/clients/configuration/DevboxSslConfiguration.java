/*
 * Under the DBX_SSL profile, sets up SSL on the embedded servlet server with a key store whose
 * type, location and password come from server.ssl.* properties or built-in defaults.
 */
package fr.solmedex.clients.configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.server.Ssl;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.boot.web.servlet.server.ConfigurableServletWebServerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Profile("DBX_SSL")
@Configuration
public class DevboxSslConfiguration implements WebServerFactoryCustomizer<ConfigurableServletWebServerFactory> {

	private static final Logger log = LoggerFactory.getLogger(DevboxSslConfiguration.class);

	@Value("${server.ssl.enabled:true}")
	private boolean enabled;

	@Value("${server.ssl.key-store-type:PKCS12}")
	private String keyStoreType;

	/**
	 * The classpath: prefix loads the key store from the application's own resources unless the
	 * property points elsewhere.
	 */
	@Value("${server.ssl.key-store:classpath:dbx-ssl-rsa.p12}")
	private String keyStore;

	@Value("${server.ssl.key-store-password:KEYSTORE_PASSWORD_PLACEHOLDER}")
	private String keyStorePassword;

	@Value("${server.ssl.key-alias:devbox-sante}")
	private String keyAlias;

	@Override
	public void customize(ConfigurableServletWebServerFactory factory) {
		log.info("Configure ssl for Devbox-sante with {}", keyStore);

		Ssl ssl = new Ssl();
		// Setting server.ssl.enabled to false turns SSL off even with the profile active.
		ssl.setEnabled(enabled);
		ssl.setKeyStoreType(keyStoreType);
		ssl.setKeyStore(keyStore);
		ssl.setKeyStorePassword(keyStorePassword);

		// setSsl replaces whatever Ssl object the factory held with this one.
		factory.setSsl(ssl);
	}

}
