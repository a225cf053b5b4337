/*
 * Boots the application with forceLocalAddress off and the CPS agent on. Calls from
 * LocalOnlyWebTest's remote address are then not refused for their address alone, but must bring
 * HTTP Basic credentials. Before each test the password is read through a local /cps/password
 * call; each test then sends it, a wrong one, or none.
 */
package fr.solmedex.clients.configuration;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

@SpringBootTest(properties = { "devbox-sante.security.forceLocalAddress=false", "devbox-sante.security.cpsAgent=true" })
@AutoConfigureMockMvc
class OpenWebTest {

	@Autowired
	MockMvc mvc;

	String password;

	@BeforeEach
	void readPassword() throws Exception {
		// MockMvc's default caller is local, so this read needs no credentials; it runs before
		// every test, fetching the value held by the running context.
		password = mvc.perform(get("/cps/password")).andReturn().getResponse().getContentAsString();
	}

	@Test
	void remoteCallPassesWhenLocalAddressIsNotForced() throws Exception {
		// With the right password, a remote call to /dmp passes every filter and gets 404 for lack
		// of a handler, while a remote POST to /status is still refused.
		mvc.perform(post("/dmp/status").with(LocalOnlyWebTest.REMOTE).with(basic(password))).andExpect(status().isNotFound());
		mvc.perform(post("/status").with(LocalOnlyWebTest.REMOTE).with(basic(password))).andExpect(status().isForbidden());
	}

	@Test
	void anyOriginGetsTheWildcardByDefault() throws Exception {
		// With no allowOrigin setting, any origin is answered with the wildcard.
		mvc.perform(options("/status").header("Origin", "http://foreign.test"))
				.andExpect(header().string("Access-Control-Allow-Origin", "*"));
	}

	@Test
	void remoteCpsAgentCallNeedsBasicAuthWithThePassword() throws Exception {
		// Without credentials the answer is 401 with a Basic challenge naming the realm, and a
		// wrong password gets 401 as well.
		mvc.perform(get("/status").with(LocalOnlyWebTest.REMOTE))
				.andExpect(status().isUnauthorized())
				.andExpect(header().string("WWW-Authenticate", "Basic realm=\"CpsAgentLocal\""));
		mvc.perform(get("/status").with(LocalOnlyWebTest.REMOTE).with(basic("wrong"))).andExpect(status().isUnauthorized());
	}

	// Builds "Basic " followed by the Base64 of "agent:" and the password, so the user name is
	// always agent; an empty password still yields a header ending in the encoded "agent:".
	static RequestPostProcessor basic(String password) {
		return request -> {
			request.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(("agent:" + password).getBytes()));
			return request;
		};
	}

}
