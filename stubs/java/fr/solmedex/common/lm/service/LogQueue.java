/*
 * Stand-in for the licence module's queue of log lines waiting to be sent.
 */
package fr.solmedex.common.lm.service;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.springframework.stereotype.Component;

@Component
public class LogQueue {

	private final Queue<String> lines = new ConcurrentLinkedQueue<>();

	public void add(String line) {
		lines.add(line);
	}

	public String poll() {
		return lines.poll();
	}

}
