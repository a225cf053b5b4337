package fr.solmedex.clients;

import fr.solmedex.clients.system.ShutdownManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the service as its users do (SolmeDexServer.main), in this JVM or in another one.
 */
public class Service {

	/** Starts the service in this JVM and returns its context. */
	public static ConfigurableApplicationContext start(String... args) {
		AtomicReference<ConfigurableApplicationContext> context = new AtomicReference<>();
		SpringApplication.withHook(application -> new SpringApplicationRunListener() {
			@Override
			public void started(ConfigurableApplicationContext started, Duration timeTaken) {
				context.set(started);
			}
		}, () -> SolmeDexServer.main(args));
		return context.get();
	}

	/** Run in another JVM: starts the service, then stops it as the tray's stop item does. */
	public static void main(String... args) {
		start(args).getBean(ShutdownManager.class).performShutdown();
	}

	/** Starts a java command with this test run's class path, its output going to the log. */
	public static Process java(File log, String... args) throws IOException {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Waits until the log holds the text, at most 60 s; returns the log. */
	public static String await(File log, String text) throws Exception {
		for (int i = 0; i < 600; i++) {
			String content = Files.readString(log.toPath());
			if (content.contains(text)) {
				return content;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not in the log: " + text + "\n" + Files.readString(log.toPath()));
	}

}
