/*
 * Runs the service in a child JVM against the registry server started from source in a second JVM,
 * then reads both logs. One test traces the register, ping and remove cycle up to the service's
 * exit. The other points the service at a port found free, where no registry answers, and expects
 * the service to stop itself with exit code zero. Service.freePort gives each run its own ports.
 */
package fr.solmedex.clients.configuration;

import static org.assertj.core.api.Assertions.assertThat;

import fr.solmedex.clients.Service;
import fr.solmedex.clients.SolmeDexServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The service runs in another JVM (with a display, see the README): its stop halts the JVM. */
class DbxEurekaConfigurationTest {

	@Test
	void registersPingsAndRemovesTheUser(@TempDir File dir) throws Exception {
		int registryPort = Service.freePort();
		int port = Service.freePort();
		File registryLog = new File(dir, "registry.log");
		Process registry = Service.java(registryLog, "stubs/registry/RegistryServer.java", String.valueOf(registryPort));
		try {
			// The service is launched only after the registry prints its listening line, so its
			// first POST cannot hit a closed port.
			Service.await(registryLog, "listening");
			Process service = Service.java(new File(dir, "service.log"), SolmeDexServer.class.getName(),
					"solmedex://launch?spring.profiles.active=EUREKA&devbox-sante.eureka.service.url=http://localhost:" + registryPort
							+ "&devbox-sante.eureka.ping.delay=500&sessionID=alice&login=tok42&server.port=" + port);
			// ping.delay=500 makes the second save come quickly; the awaited text is the end of
			// the first save's JSON, with port and token, followed directly by the next "saved
			// alice" line.
			String saved = "saved alice -> registry {alice={\"userId\":\"alice\",\"ip\":";
			// the registration with the port and the token, then the ping saves the user again
			Service.await(registryLog, "\"port\":" + port + ",\"token\":\"tok42\"}}\n" + saved);

			// destroy asks the child JVM to end; exit value zero and the later "removed alice"
			// line show that its shutdown path deleted the user from the registry.
			service.destroy();
			assertThat(service.waitFor(30, TimeUnit.SECONDS)).isTrue();
			assertThat(service.exitValue()).isZero();
			assertThat(Service.await(registryLog, "removed alice -> registry {}")).startsWith("registry listening").contains(saved);
		} finally {
			registry.destroy();
		}
	}

	@Test
	void registrationRefusedStopsTheService(@TempDir File dir) throws Exception {
		File log = new File(dir, "service.log");
		Process service = Service.java(log, SolmeDexServer.class.getName(), "--spring.profiles.active=EUREKA",
				"--devbox-sante.eureka.service.url=http://localhost:" + Service.freePort(), "--server.port=" + Service.freePort());
		assertThat(service.waitFor(60, TimeUnit.SECONDS)).isTrue();
		assertThat(service.exitValue()).isZero();
		// "Force Halt" marks the end of the stop path, and performShutdown() must have been logged
		// before it.
		assertThat(Service.await(log, "Force Halt")).contains("performShutdown()");
	}

}
