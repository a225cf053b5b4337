/*
 * Reads and updates the HTTP proxy settings held in the http.proxyHost and http.proxyPort JVM
 * system properties. getInfo turns the current properties into a ProxyInfo. save applies a
 * ProxyInfo to the properties and then rewrites the installer's .vmoptions file in the working
 * directory, so the settings also apply on the next launch.
 */
package fr.solmedex.clients.system;

import com.install4j.api.launcher.Variables;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HttpProxyManager {
	private static final Logger log = LoggerFactory.getLogger(HttpProxyManager.class);

	private static final String HTTP_PROXY_PORT = "http.proxyPort";
	private static final String HTTP_PROXY_HOST = "http.proxyHost";
	
	 @Builder(toBuilder = true)
	 @Setter
	 @Getter
	 @AllArgsConstructor
	 @NoArgsConstructor
	 @ToString
     public static class ProxyInfo {
		 private String proxyHost;
		 private Integer proxyPort;
	 }
	
	 public ProxyInfo getInfo() {
		 return ProxyInfo.builder()
				 .proxyHost(System.getProperty(HTTP_PROXY_HOST))
				 .proxyPort(getProxyPort(System.getProperty(HTTP_PROXY_PORT)))
				 .build();
	 }
	 
	 /**
	  * "8080" gives 8080, while null or "abc" gives null. The declared NumberFormatException never
	  * escapes because the method catches it.
	  */
	 public static Integer getProxyPort(String value) throws NumberFormatException {
		 try {
			return Integer.valueOf(value);
		}
		catch(NumberFormatException | NullPointerException ex) {
			return null;
		}
	 }
	 
	 public void save(ProxyInfo proxyInfo) {
		 // A null or blank host counts as absent, so the property is removed instead of being set
		 // to an empty value.
		 String proxyHost = (proxyInfo.getProxyHost() == null || proxyInfo.getProxyHost().isBlank())?null:proxyInfo.getProxyHost();
		 if(proxyHost == null) {
			 System.getProperties().remove(HTTP_PROXY_HOST);
		 }
		 else {
			 System.setProperty(HTTP_PROXY_HOST, proxyHost);
		 }
		 // A null port likewise removes the property.
		 String proxyPort = (proxyInfo.getProxyPort() == null?null:proxyInfo.getProxyPort().toString());
		 if(proxyPort == null) {
			 System.getProperties().remove(HTTP_PROXY_PORT);
		 }
		 else {
			 System.setProperty(HTTP_PROXY_PORT, proxyPort);
		 }
		 // The system properties are already updated at this point, so a file failure below is
		 // only logged and does not undo them.
		 try {
			String installerName = Variables.getCompilerVariable("installer.shortName");
			// Create a relative path object, pointing to the current directory
		    Path currentRelativePath = Paths.get("");
		    // Convert the relative path to an absolute path and return it as a string
		    String rootPath = currentRelativePath.toAbsolutePath().toString();
		    // Resolves to <shortName>.vmoptions in the process's current working directory,
		    // whatever the installation directory is.
		    Path vmOptionsPath = Paths.get(rootPath+"/"+installerName+".vmoptions");
			_saveInVmOptions(vmOptionsPath, proxyHost, proxyPort);
		}
		catch (IOException e) {
			log.error(e.getMessage(),e);
		}
		 
	 }
	 
	 private void _saveInVmOptions(Path path, String proxyHost,String proxyPort){
			log.info("saveInVmOptions({},{},{})",path.toString(),proxyHost,proxyPort);
			try {
				// A missing or unreadable file raises an IOException, which is logged, and nothing
				// is written.
				List<String> fileContent = new ArrayList<>(Files.readAllLines(path, StandardCharsets.UTF_8));
				for (int i = 0; i < fileContent.size(); i++) {
					if (fileContent.get(i).startsWith("-Dhttp.proxy")) {
						log.debug("erase {}", fileContent.get(i));
						// Matching lines are nulled rather than removed so the loop indices stay
						// valid. The nulls are filtered out when the file is written.
						fileContent.set(i, null);
					}
				}
				if(proxyHost!=null) {
					log.debug("add -Dhttp.proxyHost="+proxyHost);
					// The new entries are appended at the end, after all other existing options.
					fileContent.add("-Dhttp.proxyHost="+proxyHost);
				}
				if(proxyPort!=null) {
					log.debug("add -Dhttp.proxyPort="+proxyPort);
					fileContent.add("-Dhttp.proxyPort="+proxyPort);
				}
				Files.write(path, fileContent.stream().filter(Objects::nonNull).collect(Collectors.toList()), StandardCharsets.UTF_8);
			}
			catch (IOException e) {
				log.error(e.getMessage(),e);
			}
		}
	 
}
