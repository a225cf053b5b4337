/*
 * Builds the `LicenseService` bean from install4j compiler variables: token, environment, client,
 * license backend URL and version. Hard-coded defaults apply when reading fails.
 */
package fr.solmedex.clients.configuration;

import com.install4j.api.launcher.Variables;

import fr.solmedex.common.lm.model.Environment;
import fr.solmedex.common.lm.service.LicenseService;
import fr.solmedex.common.lm.service.LogQueue;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LMConfiguration {

	private static final Logger log = LoggerFactory.getLogger(LMConfiguration.class);
	
	@Bean
	public LicenseService licenseService(RestTemplateBuilder restTemplateBuilder, LogQueue logQueue) {
		// The variables are read one after another. An `IOException` partway through keeps the
		// values already read and leaves the remaining ones at these defaults.
		Environment env = Environment.DEV;
		String token = "YOUR_INSTALLER_TOKEN";
		String client = "unknown";
		String backendUrl = "https://clients.vendor.example";
		String version = "unknown";
		
		try {
			token = Variables.getCompilerVariable("installer.token");
			// A name that matches no `Environment` constant throws `IllegalArgumentException`,
			// which this catch does not handle, so bean creation fails.
			env = Environment.valueOf(Variables.getCompilerVariable("installer.env"));
			client = Variables.getCompilerVariable("installer.client");
			backendUrl = Variables.getCompilerVariable("installer.lmUrl");
			version = Variables.getCompilerVariable("sys.version");
			

			// The token value is masked in the log; only whether it is null shows.
			log.info("installer.token: " + (token == null ? null : "****"));
			log.info("installer.env: " + env);
			log.info("installer.client: " + client);
			log.info("installer.backendUrl: " + backendUrl);
			log.info("installer.version: " + version);
		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
		}
		
		return new LicenseService(restTemplateBuilder, logQueue, backendUrl, token, null, env, version, client );
	}
}
