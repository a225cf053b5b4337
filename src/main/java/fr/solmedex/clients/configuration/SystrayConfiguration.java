/*
 * Supplies the systray manager bean and a `TrayIcon` bean whose origin depends on the active
 * Spring profiles. Without CNDA, earlier icons are removed and a new one is added; with CNDA, a
 * previously registered icon is reused.
 */
package fr.solmedex.clients.configuration;

import fr.solmedex.clients.system.DevBoxSystrayManager;

import java.awt.TrayIcon;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class SystrayConfiguration {

	@Autowired
	private Environment environment;
	
	@Bean
	public TrayIcon registerTrayIcon(DevBoxSystrayManager systrayManager) {
		// `findFirst` only tests for presence. The `equals` check is case-sensitive, so a profile
		// named "cnda" does not count.
		Optional<String> cndaProfileActive = Stream.of(environment.getActiveProfiles()).filter(profile ->  {
			return profile.equals("CNDA");
		}).findFirst();
		if (!cndaProfileActive.isPresent()) {
			systrayManager.unregisterPreviousTrayIcons();
			return systrayManager.addTrayIcon();
		}
		return systrayManager.findPreviousRegisteredTrayIcon();
	}
	
	@Bean
	public DevBoxSystrayManager  systrayManager() {
		return new DevBoxSystrayManager();
	}
}
