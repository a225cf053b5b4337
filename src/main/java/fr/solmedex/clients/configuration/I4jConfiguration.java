/*
 * Connects the Spring application to the install4j launcher and update API. At bean creation it
 * registers a daily update schedule, and on each context refresh it hides the install4j splash
 * screen. A scheduled task polls the schedule registry and starts the updater application when a
 * check is due. `checkAndForceUpdate` skips the schedule: it reads the update URL from compiler
 * variables, fetches the descriptor and starts the same updater if a newer entry exists.
 */
package fr.solmedex.clients.configuration;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.launcher.SplashScreen;
import com.install4j.api.launcher.Variables;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;

import jakarta.annotation.PostConstruct;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class I4jConfiguration implements ApplicationListener<ContextRefreshedEvent> {

	private static final Logger log = LoggerFactory.getLogger(I4jConfiguration.class);

	private final int THREE_DAY = (3 * 24 * 60 * 60 * 1000);  // 3 days
	
	@PostConstruct
	public void scheduleUpdate() {
		log.info("scheduleUpdate()");
		// `autoUpdate` consults this schedule through `checkAndReset`, so the three-day timer only
		// decides how often to ask, and the daily schedule decides whether a check is actually
		// due.
		UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.DAILY);
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		hideSplashScreen();
	}
	
	public static void hideSplashScreen() {
	    // A `ConnectionException` from hiding the splash screen is swallowed, so startup continues
	    // even when no splash screen can be reached.
	    try {
	    	log.info("splash screen hide");
            SplashScreen.hide();
        } catch (SplashScreen.ConnectionException e) {}
    }
	

	/**
	 * Auto update check and run every 3 days, first run about 10s after start.
	 */
	@Scheduled(initialDelay=10000, fixedRate=THREE_DAY)
	public void autoUpdate() {
		// `checkAndReset` both answers and resets the schedule, so a second call within the same
		// period returns false.
		if (UpdateScheduleRegistry.checkAndReset()) {
			log.info("update needed");
			update();
		} else {
			log.debug("No need to update");
		}
		
	}

	private void update() {
		try {
			// The call is non-blocking (`false`), so control returns at once and the callback
			// reports what the launched application does.
			ApplicationLauncher.launchApplication("1116", null, false, new ApplicationLauncher.Callback() {

				public void exited(int exitValue) {
					log.info("####### update finished");
				}

				public void prepareShutdown() {
					log.info("####### prepare shutdown");
					// When the launched updater asks for a shutdown, the whole JVM ends here.
					System.exit(0);
				}
			});
		} catch (IOException e) {
			log.warn(e.getMessage());
		}
	}

	/**
	 * Checks the update descriptor and launches the updater if an update is available.
	 */
	public boolean checkAndForceUpdate() {
		try {
			String env = Variables.getCompilerVariable("sys.env");
			log.info("check for update : {}", env);
			String updateUrl = Variables.getCompilerVariable("sys.updatesUrl");
			log.info("check for update : {}", updateUrl);
			// GUI mode lets the user cancel, which surfaces as `UserCanceledException` and is only
			// logged.
			UpdateDescriptor updateDescriptor = UpdateChecker.getUpdateDescriptor(updateUrl, ApplicationDisplayMode.GUI);
			log.debug("descriptor : {}", updateDescriptor.getEntries().length);
			if (updateDescriptor.getPossibleUpdateEntry() != null) {
				update();
				// True means the updater was started, not that the update has finished.
				return true;
			} else {
				log.info("no need to update");
			}
		} catch (IOException | UserCanceledException e) {
			log.warn(e.getMessage());
		}
		return false;
	}
	
}
