/*
 * Stand-in for the registry that the EUREKA profile joins (DbxEurekaRestClient), which is not in
 * this repository. JDK only, started from source: java stubs/registry/RegistryServer.java 8761
 * It keeps the users that are posted (POST /users, JSON with userId, ip, port, token), drops the
 * one that is deleted (DELETE /users/{userId}) and prints the registry after each change.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistryServer {

	private static final Pattern USER_ID = Pattern.compile("\"userId\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private static final Map<String, String> users = new TreeMap<>();

	public static void main(String... args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8761;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/users", RegistryServer::handle);
		server.start();
		System.out.println("registry listening on port " + port);
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		int status = 404;
		if (method.equals("POST") && path.equals("/users")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher userId = USER_ID.matcher(body);
			status = 400;
			if (userId.find()) {
				users.put(userId.group(1), body);
				status = 200;
				print("saved " + userId.group(1));
			}
		} else if (method.equals("DELETE") && path.startsWith("/users/")) {
			String userId = path.substring("/users/".length());
			if (users.remove(userId) != null) {
				status = 200;
				print("removed " + userId);
			}
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	private static void print(String change) {
		System.out.println(change + " -> registry " + users);
		System.out.flush();
	}

}
