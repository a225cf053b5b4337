/*
 * Stand-in for the DMP module's server description, which is not in this repository: its URL
 * prefix is the setting devbox-sante.dmp.service.url.
 */
package fr.solmedex.dmp.core;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Getter
@Component
public class DMPServer {

	@Value("${devbox-sante.dmp.service.url:#{null}}")
	private String urlPrefix;

}
