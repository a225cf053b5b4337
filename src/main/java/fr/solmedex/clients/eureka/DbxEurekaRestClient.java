package fr.solmedex.clients.eureka;

import lombok.Builder;
import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClient;

/**
 * Client of the registry: saves the user's address and port, removes the user.
 * HTTP and connection errors are thrown to the caller.
 */
public class DbxEurekaRestClient {

	private static final Logger log = LoggerFactory.getLogger(DbxEurekaRestClient.class);

	private final RestClient restClient;

	public DbxEurekaRestClient(String dbxEurekaServiceUrl) {
		this.restClient = RestClient.create(dbxEurekaServiceUrl);
	}

	@Getter
	@Builder
	public static class User {
		private String userId;
		private String ip;
		private int port;
		private String token;
	}

	public void postSavePort(User user) {
		log.debug("postSavePort({}, {}:{})", user.getUserId(), user.getIp(), user.getPort());
		restClient.post().uri("/users").contentType(MediaType.APPLICATION_JSON).body(user).retrieve().toBodilessEntity();
	}

	public void removeUser(String userId) {
		log.debug("removeUser({})", userId);
		restClient.delete().uri("/users/{userId}", userId).retrieve().toBodilessEntity();
	}

}
