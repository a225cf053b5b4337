/*
 * A servlet filter, ordered ahead of other ordered filters, adds CORS response headers to each
 * request before deciding whether to pass it on. Allowed origins come from the
 * server.security.allowOrigin property, which defaults to "*", and are logged once after
 * injection. For every request, doFilter writes the fixed credential, method, header and max-age
 * headers and takes the Allow-Origin value from getAllowOrigin. It then answers OPTIONS preflights
 * itself with 200 and hands every other method to the rest of the chain. Afterwards it logs two of
 * the headers as they stand on the response.
 */
package fr.solmedex.clients.filter;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jakarta.annotation.PostConstruct;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class CorsFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(CorsFilter.class);

    /**
     * Spring splits the property on commas, so "a.com,b.com" becomes two entries; with the
     * property unset, the array holds only "*".
     */
    @Value("${server.security.allowOrigin:*}")
    private String[] allowOrigins;

    @PostConstruct
    void logOrigins() {
        log.debug("server.security.allowOrigin : {}", Stream.of(allowOrigins).collect(Collectors.joining(",")));
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        log.trace("in corsFilter");
        // The casts assume the container passes HTTP request and response objects; any other kind
        // fails with ClassCastException.
        HttpServletResponse response = (HttpServletResponse) res;
        addCorsHeader((HttpServletRequest) req, response);
        // Preflight requests end here with status 200 and never reach later filters or the
        // servlet.
        if ("OPTIONS".equalsIgnoreCase(((HttpServletRequest) req).getMethod())) {
            response.setStatus(HttpServletResponse.SC_OK);
        } else {
            chain.doFilter(req, res);
        }

        // Logged after the chain, so the values reflect any change downstream code made to these
        // headers.
        log.info("Response after filter contains \"Access-Control-Allow-Origin\" {}",
                 response.getHeader("Access-Control-Allow-Origin"));
        log.info("Response after filter contains \"Access-Control-Allow-Headers\" {}",
                 response.getHeader("Access-Control-Allow-Headers"));
    }

    private void addCorsHeader(final HttpServletRequest request, final HttpServletResponse response) {
        response.setHeader("Access-Control-Allow-Credentials", "true");
        response.setHeader("Access-Control-Allow-Origin", getAllowOrigin(request));
        response.setHeader("Access-Control-Allow-Methods", "POST, PUT, GET, OPTIONS, DELETE");
        // Browsers refuse, at preflight, any custom request header not named in this list.
        response.setHeader("Access-Control-Allow-Headers", "Origin, Authorization, "
                + "Content-Type, X-Auth-Token, "
                + "insi.lpsInfo.numeroAutorisation, insi.lpsInfo.nom, insi.lpsInfo.version, insi.lpsinfo.identifiantfacturation,"
                + "dmp.lpsInfo.homologationId, dmp.lpsInfo.nom, dmp.lpsInfo.version,"
                + "mssauthentication.psc, mssauthentication.p12, mssauthentication.p12.part1, mssauthentication.p12.part2, mssauthentication.username, mssauthentication.password, mssauthentication.operator");
        // Browsers may cache the preflight answer for 3600 seconds, which is one hour.
        response.setHeader("Access-Control-Max-Age", "3600");
    }

    // Echoes the request origin if it contains a configured origin, else answers "*" if "*" is configured
    private String getAllowOrigin(final HttpServletRequest request) {
        final String origin = request.getHeader("Origin");
        // Requests without an Origin header get no allowed origin.
        if (origin == null || allowOrigins == null) {
            return null;
        }
        return Stream.of(allowOrigins).filter(origin::contains).findFirst().map(allowed -> origin).orElseGet(() -> {
            return Arrays.asList(allowOrigins).contains("*") ? "*" : null;
        });
    }

    /**
     * The lifecycle hooks are empty because the filter takes its settings from Spring injection
     * instead.
     */
    @Override
    public void init(FilterConfig config) throws ServletException {
    }

    @Override
    public void destroy() {
    }

}
