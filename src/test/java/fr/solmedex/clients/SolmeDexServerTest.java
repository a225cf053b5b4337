/*
 * Starts the whole service once for the class through Service.start with a launch URL, then checks
 * that one shared context. The checks cover the macOS UI-element property, a ProxyInfo holding
 * only a host serialized with that single field, the multipart size limit, a bound web port, one
 * tray icon, and the URL's query pairs turned into environment properties.
 */
package fr.solmedex.clients;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.solmedex.clients.system.HttpProxyManager;

import jakarta.servlet.MultipartConfigElement;

import java.awt.SystemTray;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/** Needs a display with a system tray (see the README). */
class SolmeDexServerTest {

	static ConfigurableApplicationContext context;

	@BeforeAll
	static void start() {
		// server.port=0 lets the embedded server take any free port, which is why the port check
		// asks only for a positive value.
		context = Service.start("solmedex://launch?server.port=0&a=1&b=2");
	}

	@Test
	void startsWithPropertiesOverriddenWebServerUpAndTrayIcon() throws Exception {
		assertThat(System.getProperty("apple.awt.UIElement")).isEqualTo("true");
		assertThat(context.getBean(ObjectMapper.class).writeValueAsString(HttpProxyManager.ProxyInfo.builder().proxyHost("proxy").build()))
				.isEqualTo("{\"proxyHost\":\"proxy\"}");
		// 16384 * 1024L is 16 777 216 bytes; the L keeps the product a long, as getMaxFileSize
		// returns.
		assertThat(context.getBean(MultipartConfigElement.class).getMaxFileSize()).isEqualTo(16384 * 1024L);
		assertThat(((WebServerApplicationContext) context).getWebServer().getPort()).isPositive();
		assertThat(SystemTray.getSystemTray().getTrayIcons()).hasSize(1);
	}

	@Test
	void urlArgumentBecomesSettings() {
		assertThat(context.getEnvironment().getProperty("a")).isEqualTo("1");
		assertThat(context.getEnvironment().getProperty("b")).isEqualTo("2");
		// Arguments already in --key=value form must come back unchanged and in order.
		assertThat(SolmeDexServer.parseArgs("--a=1", "--b=2")).containsExactly("--a=1", "--b=2");
	}

}
