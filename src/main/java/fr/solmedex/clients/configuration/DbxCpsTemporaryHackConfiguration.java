/*
 * Under the cps security mode, replaces the default CpsContextHolder with one that never offers
 * activity selection and reads card data straight from the facade.
 */
package fr.solmedex.clients.configuration;

import fr.solmedex.cps.CpsFacade;
import fr.solmedex.cps.model.CpsCardInfo;
import fr.solmedex.dmp.core.security.cps.CpsConfigurationAdapter;
import fr.solmedex.dmp.core.security.cps.CpsContextHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * Fournit un CpsContextHolder prioritaire, sans sélection d'activité,
 * actif lorsque devbox-sante.dmp.security.mode = cps
 */

@Configuration
@ConditionalOnProperty(name = "devbox-sante.dmp.security.mode", matchIfMissing = false, havingValue = "cps")
public class DbxCpsTemporaryHackConfiguration extends CpsConfigurationAdapter {

	private static final Logger log = LoggerFactory.getLogger(DbxCpsTemporaryHackConfiguration.class);

	@Bean
	@Primary
	public CpsContextHolder dbxCpsTempContextHolder(final CpsFacade cps){
		return new CpsContextHolder.Default(cps) {
			@Override
			public boolean isAbleToSelectActivity() {
				return false;
			}

			@Override
			public CpsCardInfo readInfo() {
				// Calls cps.readInfo with false on every read; what that flag controls is defined
				// by CpsFacade.
				return cps.readInfo(false);
			}
		};
	}

}
