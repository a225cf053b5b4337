package fr.solmedex.clients.system;

import static org.assertj.core.api.Assertions.assertThat;

import fr.solmedex.clients.Service;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stop halts the JVM, so the service runs in another one (with a display, see the README). */
class ShutdownManagerTest {

	@Test
	void stopSendsLogsRemovesTrayIconsAndHalts(@TempDir File dir) throws Exception {
		File log = new File(dir, "service.log");
		Process service = Service.java(log, Service.class.getName(), "--server.port=" + Service.freePort());
		assertThat(service.waitFor(60, TimeUnit.SECONDS)).isTrue();
		assertThat(service.exitValue()).isZero();
		assertThat(Service.await(log, "Force Halt"))
				.contains("performShutdown()", "sendLog()", "unregisterPreviousTrayIcons()");
	}

}
