/*
 * Runs with the DBX_SSL and SWAGGER profiles on a random port. One test makes a real HTTPS call
 * that trusts only the certificates in the classpath keystore dbx-ssl-rsa.p12. The other reads the
 * OpenAPI document through MockMvc and checks its title.
 */
package fr.solmedex.clients.configuration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles({ "DBX_SSL", "SWAGGER" })
@AutoConfigureMockMvc
class SslSwaggerTest {

	@Test
	void answersHttpsWithTheShippedKeystore(@LocalServerPort int port) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// The keystore file is loaded here as a trust store, so the handshake succeeds only if the
		// server presents a certificate it holds.
		keyStore.load(getClass().getResourceAsStream("/dbx-ssl-rsa.p12"), "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// No key managers are given, so the client presents no certificate; the null random source
		// selects the default one.
		ssl.init(null, trust.getTrustManagers(), null);

		// The JDK client also verifies the host name, so the certificate must be valid for
		// localhost.
		HttpResponse<String> response = HttpClient.newBuilder().sslContext(ssl).build()
				.send(HttpRequest.newBuilder(URI.create("https://localhost:" + port + "/status")).build(), HttpResponse.BodyHandlers.ofString());
		// There is no /status handler, so 404 is expected; any HTTP answer at all proves the TLS
		// layer worked.
		assertThat(response.statusCode()).isEqualTo(404);
	}

	@Test
	void openApiDocumentIsTitled(@Autowired MockMvc mvc) throws Exception {
		mvc.perform(get("/v3/api-docs")).andExpect(jsonPath("$.info.title").value("Devbox-Santé"));
	}

}
