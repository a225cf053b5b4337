/*
 * Sets the OpenAPI document title, and only when the SWAGGER Spring profile is active.
 */
package fr.solmedex.clients.configuration;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.info.Info;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("SWAGGER")
@OpenAPIDefinition(info = @Info(title = "Devbox-Santé"))
public class InstallerSwaggerConfiguration {

}
