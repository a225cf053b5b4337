/*
 * On context close, sends pending logs through LogScheduler, stops the task scheduler, removes
 * tray icons, disposes every AWT frame, and then halts the JVM outright.
 */
package fr.solmedex.clients.configuration;

import fr.solmedex.clients.system.DevBoxSystrayManager;
import fr.solmedex.common.lm.service.LogScheduler;

import java.awt.Frame;
import java.awt.Window;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Component;

@Component
public class ContextClosedHandler implements ApplicationListener<ContextClosedEvent> {

	private static final Logger log = LoggerFactory.getLogger(ContextClosedHandler.class);

	@Autowired
	LogScheduler logScheduler;

	@Autowired
	ThreadPoolTaskScheduler scheduler;

	@Autowired
	ApplicationContext context;
	
	@Autowired
	DevBoxSystrayManager systrayManager;

	@Override
	public void onApplicationEvent(ContextClosedEvent event) {
		log.info("Devbox-santé - shutdown");
		logScheduler.sendLog();
		scheduler.shutdown();
		systrayManager.unregisterPreviousTrayIcons();

		// dispose all frames
		Stream.of(Frame.getFrames()).forEach(Window::dispose);

		log.info("Force Halt");
		// halt ends the process at once with status 0 and runs no shutdown hooks, so nothing
		// ordered after this listener, including the rest of the context close, ever runs; any
		// listener that must act on close has to be ordered ahead of this one.
		Runtime.getRuntime().halt(0);
	}

}
