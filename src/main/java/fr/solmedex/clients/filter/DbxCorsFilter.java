/*
 * Adds a fixed set of CORS response headers to each request that passes through this servlet
 * filter. OPTIONS preflight requests are answered directly with 200 and are not forwarded down the
 * chain. The headers are set both before and after the rest of the chain runs. The resulting
 * Allow-Origin and Allow-Headers values are then logged.
 */
package fr.solmedex.clients.filter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class DbxCorsFilter implements Filter{
	private static final Logger log = LoggerFactory.getLogger(DbxCorsFilter.class);
	/**
	 * Falls back to "*" when the property is not defined.
	 */
	@Value(value = "${server.security.allowOrigin:*}")
	private String allowOrigin;


	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		log.debug("in corsFilter");
		HttpServletResponse response = (HttpServletResponse) res;
		addCorsHeader(response);

		// Just ACCEPT and REPLY OK if OPTIONS
		if ("OPTIONS".equalsIgnoreCase(((HttpServletRequest)req).getMethod())) {
			response.setStatus(HttpServletResponse.SC_OK);
		}else {
			//pass the request along the filter chain
			chain.doFilter(req, res);
		}
		
		// Reapplied after the chain because setHeader replaces a value rather than adding a
		// duplicate. This has no effect once downstream code has committed the response.
		addCorsHeader(response);
		log.info("Response after filter contains \"Access-Control-Allow-Origin\" {}",response.getHeader("Access-Control-Allow-Origin") );
		log.info("Response after filter contains \"Access-Control-Allow-Headers\" {}",response.getHeader("Access-Control-Allow-Headers") );
	}

	@Override
	public void destroy() {
	}

	private void addCorsHeader(HttpServletResponse response) {
		response.setHeader("Access-Control-Allow-Credentials", "true" );
		response.setHeader("Access-Control-Allow-Origin", allowOrigin);
		response.setHeader("Access-Control-Allow-Methods", "POST, PUT, GET, OPTIONS, DELETE");
		// Lists the custom lpsInfo request headers, so that browsers allow them on cross-origin
		// calls.
		response.setHeader("Access-Control-Allow-Headers",
				"Origin, Authorization, Content-Type, X-Auth-Token" +
				", insi.lpsInfo.numeroAutorisation, insi.lpsInfo.nom, insi.lpsInfo.version, insi.lpsinfo.identifiantfacturation" +
						",dmp.lpsInfo.homologationId, dmp.lpsInfo.nom, dmp.lpsInfo.version"
				);
		// Browsers may cache the preflight answer for 3600 seconds, that is one hour.
		response.setHeader("Access-Control-Max-Age", "3600");
	}

}
