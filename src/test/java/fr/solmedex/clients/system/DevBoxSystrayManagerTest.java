/*
 * Checks the tray menu's actions outside any installation. It covers the about text built by the
 * private getMessage, the update check, and the proxy panel. The test types into the panel's
 * fields and then saves through HttpProxyManager, which sets or clears the JVM proxy properties.
 */
package fr.solmedex.clients.system;

import static org.assertj.core.api.Assertions.assertThat;

import fr.solmedex.clients.configuration.I4jConfiguration;

import java.util.List;
import java.util.stream.Stream;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.util.ReflectionTestUtils;

/** The tray menu's items as they call the program's beans; the stop item is in ShutdownManagerTest. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DevBoxSystrayManagerTest {

	@Autowired
	DevBoxSystrayManager systrayManager;

	@Test
	void aboutShowsVersionInstallInformationAndPort(@Autowired BuildProperties build, @LocalServerPort int port) {
		// invokeMethod reaches the private method by name, so renaming it breaks this test only at
		// run time, not at compile time.
		String message = ReflectionTestUtils.invokeMethod(systrayManager, "getMessage");
		assertThat(message).contains(build.getVersion(), "No install information", "Port HTTP :\u00a0" + port);
	}

	@Test
	void updateCheckOutsideAnInstallationFindsNoUpdate(@Autowired I4jConfiguration i4jConfiguration) {
		assertThat(i4jConfiguration.checkAndForceUpdate()).isFalse();
	}

	@Test
	void proxyPanelSavesShowsAndRemovesTheProxy(@Autowired HttpProxyManager httpProxyManager) {
		ProxyConfigurationPanel panel = new ProxyConfigurationPanel(httpProxyManager.getInfo());
		// the panel's layout holds the port field first, then the host field
		List<JTextField> fields = Stream.of(panel.getComponents()).filter(JTextField.class::isInstance).map(JTextField.class::cast).toList();
		// The fields are picked by position, so reordering the panel's layout would silently swap
		// host and port.
		JTextField port = fields.get(0), host = fields.get(1);
		host.setText("proxy.test");
		port.setText("3128");
		httpProxyManager.save(panel.getProxyInfo());
		assertThat(System.getProperty("http.proxyHost")).isEqualTo("proxy.test");
		// A new panel built from the saved info reads back port 3128, showing that the save kept
		// the value, not only the system property.
		assertThat(new ProxyConfigurationPanel(httpProxyManager.getInfo()).getProxyInfo().getProxyPort()).isEqualTo(3128);

		host.setText("");
		// An empty host with a non-numeric port must clear both proxy properties rather than fail
		// on the port.
		port.setText("no port");
		httpProxyManager.save(panel.getProxyInfo());
		assertThat(System.getProperties()).doesNotContainKeys("http.proxyHost", "http.proxyPort");
	}

}
