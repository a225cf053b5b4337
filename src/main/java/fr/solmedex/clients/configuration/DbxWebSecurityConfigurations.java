/*
 * Defines two Spring Security filter chains, picked by devbox-sante.security.forceLocalAddress.
 * Both skip CSRF checks on the AUTHORIZED_CSRF paths, and the default one also denies every
 * request that does not come from a loopback address. A value other than "true" or "false"
 * activates neither.
 */
package fr.solmedex.clients.configuration;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.authorization.AuthorizationDecision;
import org.springframework.security.authorization.AuthorizationManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.intercept.RequestAuthorizationContext;
import org.springframework.security.web.util.matcher.IpAddressMatcher;

public class DbxWebSecurityConfigurations {

	private static final Logger log = LoggerFactory.getLogger(DbxWebSecurityConfigurations.class);

	/**
	 * IPv4 and IPv6 loopback, in the full form getRemoteAddr returns; CpsAgentSecurityFilter
	 * compares against these strings exactly.
	 */
	public static final List<String> LOCALHOST_IPs = List.of("127.0.0.1","0:0:0:0:0:0:0:1");
	
	public static final String[] AUTHORIZED_CSRF = { "/dmp/**", "/cps/**", "/vitale/**", "/insi/**", "/apcv/**", "/mssante/**" };

	/**
	 * csrf is checked except on AUTHORIZED_CSRF and only requests from a local address are permitted
	 */
	@Configuration
	@Order(1)
	@ConditionalOnProperty(name = "devbox-sante.security.forceLocalAddress", matchIfMissing = true, havingValue = "true")
	public static class ForceLocalAddressConfiguration {
		@Bean
		public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
			log.info("forcelocalAddressConfiguration");
			log.info("Construction dbxSecurityFilterChain");

			// no csrf checking on AUTHORIZED_CSRF
			http.csrf((cstmzr) -> {
				cstmzr.ignoringRequestMatchers(AUTHORIZED_CSRF);
			});

			// Every request, authenticated or not, is granted only if its remote address matches a
			// loopback matcher; otherwise it is denied.
			http.authorizeHttpRequests(authorize -> authorize.anyRequest().access(hasIpAddress(LOCALHOST_IPs)));
			return http.build();
		}

		private static AuthorizationManager<RequestAuthorizationContext> hasIpAddress(List<String> ipAddresses) {
			log.debug("hasIpAddress in {}", ipAddresses);

			// Matchers are built once when the chain is configured, not per request.
			List<IpAddressMatcher> matchers = ipAddresses.stream().map(ip -> new IpAddressMatcher(ip)).toList();
			
			return (authentication, context) -> {
				HttpServletRequest request = context.getRequest();
				return new AuthorizationDecision(matchers.stream().anyMatch(matcher -> matcher.matches(request)));
			};
		}
	}

	@Configuration
	@Order(1)
	@ConditionalOnProperty(name = "devbox-sante.security.forceLocalAddress", havingValue = "false")
	public static class UnforceLocalAddressConfiguration {
		@Bean
		public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
			log.info("unforceLocalAddressConfiguration");

			// no csrf checking on AUTHORIZED_CSRF
			http.csrf((cstmzr) -> {
				cstmzr.ignoringRequestMatchers(AUTHORIZED_CSRF);
			});

			// No authorization rule is declared, so requests from any address get through; CSRF
			// checks still apply outside AUTHORIZED_CSRF.
			return http.build();
		}
	}
}
