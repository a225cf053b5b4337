/*
 * Stand-in for the licence module's log sender. There is no log server to send to, so sendLog()
 * empties the queue and logs each line it could not send.
 */
package fr.solmedex.common.lm.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LogScheduler {

	private static final Logger log = LoggerFactory.getLogger(LogScheduler.class);

	@Autowired
	private LogQueue logQueue;

	public void sendLog() {
		log.info("sendLog()");
		for (String line = logQueue.poll(); line != null; line = logQueue.poll()) {
			log.warn("log not sent: {}", line);
		}
	}

}
