/*
 * Declares a Spring configuration whose one bean method, mssDynamicConfigLoader, returns null
 * typed as Void.
 */
package fr.solmedex.clients.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MssInstallerConfiguration {

    @Bean
    public Void mssDynamicConfigLoader() {
        return null;
    }

}
