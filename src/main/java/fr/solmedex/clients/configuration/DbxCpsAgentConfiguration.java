/*
 * Adds a servlet filter, only when devbox-sante.security.cpsAgent is exactly "true", that passes
 * loopback callers straight on and makes every other caller send Basic credentials whose password
 * matches a secret generated at startup. Loopback callers can read that secret from any path
 * ending in /cps/password.
 */
package fr.solmedex.clients.configuration;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.tomcat.util.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

@Configuration
@ConditionalOnProperty(name = "devbox-sante.security.cpsAgent", matchIfMissing = false, havingValue = "true")
@Deprecated
public class DbxCpsAgentConfiguration {

	private static final Logger log = LoggerFactory.getLogger(DbxCpsAgentConfiguration.class);

	@Order(1)
	@Bean
	public CpsAgentSecurityFilter cpsAgentSecurityFilter() {
		// A fresh random UUID at each start, so the password lasts only as long as the process and
		// must be fetched again after a restart.
		return new CpsAgentSecurityFilter(UUID.randomUUID().toString());
	}


	public static class CpsAgentSecurityFilter implements Filter {

		private static final String LOCAL_PASSWORD_URI = "/cps/password";
		
		private final String password;
		
		public CpsAgentSecurityFilter(String password) {
			this.password = password;
		}

		/**
		 * Authorize only local call or require a basic auth
		 */
		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
			log.debug("isLocal or authentified");

			String remoteAddr = request.getRemoteAddr();
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;

			// Membership is an exact string match on getRemoteAddr, so only the two loopback forms
			// listed in LOCALHOST_IPs count as local.
			if (DbxWebSecurityConfigurations.LOCALHOST_IPs.contains(remoteAddr)) {
				if (httpRequest.getRequestURI().endsWith(LOCAL_PASSWORD_URI)) {
					// The secret is written as the response body and the chain is not continued,
					// so no controller handles this path.
					response.getOutputStream().write(password.getBytes());
					response.flushBuffer();
					return;
				}
			} else {
				String auth = httpRequest.getHeader("Authorization");

				if(auth == null) {
					_sendAuthenticationError(httpResponse);
					return;
				}

				// A header with no space, or one whose first character is a space (index 0), is
				// rejected.
				int index = auth.indexOf(' ');
				
				if (index > 0) {
					// Example: "Basic <base64 of alice:s3cret>" decodes to "alice:s3cret" and
					// splits into ["alice", "s3cret"]; only the second part is checked, so the
					// user name can be anything.
					String[] credentials = new String(Base64.decodeBase64(auth.substring(index)), Charset.forName("UTF-8")).split(":");

					// A password that itself contains ':' splits into more than two parts and
					// always fails.
					if(credentials.length != 2 || !password.equals(credentials[1])) {
						_sendAuthenticationError(httpResponse);
						return;
					}
				} else {
					_sendAuthenticationError(httpResponse);
					return;
				}
			}

			chain.doFilter(request, response);
		}

		/**
		 * The WWW-Authenticate header makes clients prompt for Basic credentials before the 401 is
		 * sent.
		 */
		private void _sendAuthenticationError(final HttpServletResponse httpResponse) throws IOException {
			log.debug("unauthorized");
			httpResponse.setHeader("WWW-Authenticate", "Basic realm=\"CpsAgentLocal\"");
			httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Se connecter localement ou avec une basic auth valide");
		}
	}

}
