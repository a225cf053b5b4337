package fr.solmedex.clients.configuration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import jakarta.validation.Validator;

import org.apache.catalina.Context;
import org.apache.tomcat.util.http.Rfc6265CookieProcessor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.embedded.tomcat.TomcatWebServer;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"server.security.allowOrigin=allowed.test",
		"devbox-sante.security.cpsAgent=true" })
@AutoConfigureMockMvc
class LocalOnlyWebTest {

	// The address comes from a block reserved for documentation, so it can never be taken for this
	// machine; OpenWebTest reuses this processor.
	static final RequestPostProcessor REMOTE = request -> {
		request.setRemoteAddr("192.0.2.10");
		return request;
	};

	@Autowired
	MockMvc mvc;

	@Test
	void onlyThisMachineMayCallAndCsrfIsOffForTheModules() throws Exception {
		// A 404 means the call got through every filter and found no handler; the same path from
		// the remote address gets 403, so the refusal depends on the address alone.
		mvc.perform(get("/status")).andExpect(status().isNotFound());
		// The IPv6 loopback address counts as local too.
		mvc.perform(get("/status").with(request -> { request.setRemoteAddr("0:0:0:0:0:0:0:1"); return request; })).andExpect(status().isNotFound());
		mvc.perform(get("/status").with(REMOTE)).andExpect(status().isForbidden());
		// A local POST under /cps passes, while the same local POST to /status is refused, so the
		// POST refusal depends on the path.
		mvc.perform(post("/cps/status")).andExpect(status().isNotFound());
		mvc.perform(post("/status")).andExpect(status().isForbidden());
	}

	@Test
	void corsHeadersOnEveryAnswerAndOptionsAnsweredOk() throws Exception {
		// The setting names only the host allowed.test, yet an origin with scheme and port 3000 is
		// accepted and echoed back exactly as sent.
		mvc.perform(options("/status").header("Origin", "http://allowed.test:3000"))
				.andExpect(status().isOk())
				.andExpect(header().string("Access-Control-Allow-Origin", "http://allowed.test:3000"))
				.andExpect(header().string("Access-Control-Allow-Methods", "POST, PUT, GET, OPTIONS, DELETE"));
		// A foreign origin gets no Allow-Origin, yet Allow-Headers is still set on the refused
		// answer.
		mvc.perform(get("/status").header("Origin", "http://other.test").with(REMOTE))
				.andExpect(status().isForbidden())
				.andExpect(header().doesNotExist("Access-Control-Allow-Origin"))
				.andExpect(header().exists("Access-Control-Allow-Headers"));
	}

	@Test
	void sessionCookiesCarrySameSite(@Autowired ServletWebServerApplicationContext context) {
		// The embedded Tomcat's host has the application's context as its first child, and that
		// context's cookie processor holds the SameSite setting.
		Context tomcatContext = (Context) ((TomcatWebServer) context.getWebServer()).getTomcat().getHost().findChildren()[0];
		assertThat(((Rfc6265CookieProcessor) tomcatContext.getCookieProcessor()).getSameSiteCookies().getValue()).isEqualTo("Lax");
	}

	@Test
	void validatorAppliesTheMappingsThatResolve(@Autowired Validator validator) {
		// Sample carries no constraint annotation in its code, so the single violation comes from
		// constraints the configured validator takes from outside the class.
		assertThat(validator.validate(new Sample())).hasSize(1);
	}

	@Test
	void localCallGetsTheCpsAgentPassword(@Autowired DbxCpsAgentConfiguration.CpsAgentSecurityFilter filter) throws Exception {
		String password = mvc.perform(get("/cps/password")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		// The password is read by reflection from the filter bean, so the test proves the endpoint
		// serves the very value the filter holds.
		assertThat(password).isNotBlank().isEqualTo(ReflectionTestUtils.getField(filter, "password"));
	}

	public static class Sample {
		String name;
	}

}
