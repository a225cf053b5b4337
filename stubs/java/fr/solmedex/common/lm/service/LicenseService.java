/*
 * Stand-in for the licence module's service, which is not in this repository. It stands for a
 * licence server that always refuses: there is no licence, and it is not a temporary one.
 */
package fr.solmedex.common.lm.service;

import fr.solmedex.common.lm.model.Environment;
import fr.solmedex.common.lm.model.License;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;

public class LicenseService {

	private static final Logger log = LoggerFactory.getLogger(LicenseService.class);

	private final LogQueue logQueue;
	private final String backendUrl;

	public LicenseService(RestTemplateBuilder restTemplateBuilder, LogQueue logQueue, String backendUrl, String token,
			String licenseKey, Environment env, String version, String client) {
		this.logQueue = logQueue;
		this.backendUrl = backendUrl;
	}

	public License getLicense() {
		log.warn("licence refused by {}", backendUrl);
		logQueue.add("licence refused by " + backendUrl);
		return null;
	}

	public boolean isTempLicense() {
		return false;
	}

}
