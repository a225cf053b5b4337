/*
 * Builds the primary Bean Validation validator from a LocalValidatorFactoryBean that adds XML
 * constraint mappings, taken from a comma-separated property and found on the classpath, and uses
 * Spring Boot's message interpolator.
 */
package fr.solmedex.clients.configuration;

import jakarta.validation.Validator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.validation.MessageInterpolatorFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;

@Configuration
public class DevboxValidationConfiguration {
	
	private static final Logger log = LoggerFactory.getLogger(DevboxValidationConfiguration.class);
	
	@Bean
	@Primary
	public Validator dbxValidator(@Value("#{'${devbox-sante.validation.mappings:META-INF/validation/constraints-nos.xml,META-INF/validation/constraints-dmp.xml}'.split(',')}") List<String> mappings){
		
		LocalValidatorFactoryBean factoryBean = new LocalValidatorFactoryBean() {
			// Spring calls this hook while the bean builds its validator factory, once the
			// provider configuration exists and before the factory is created.
			@Override
			protected void postProcessConfiguration(jakarta.validation.Configuration<?> configuration) {
				mappings.forEach(mapping -> {
					try (InputStream mappingResource = getClass().getClassLoader().getResourceAsStream(mapping)) {
						// A mapping absent from the classpath is skipped without failing startup.
						if (mappingResource != null) {
							log.info("Ajout mapping validator : {}", mapping);
							// The try block closes the resource stream, while the configuration
							// reads added mappings later when it builds the factory, so an
							// in-memory copy is passed.
							configuration.addMapping(new ByteArrayInputStream(mappingResource.readAllBytes()));
						}
					} catch (IOException e) {
						// The lambda cannot throw a checked exception, so a read failure is
						// rethrown unchecked and aborts building the validator.
						throw new UncheckedIOException(e);
					}
				});
			}
		};

		MessageInterpolatorFactory interpolatorFactory = new MessageInterpolatorFactory();
		factoryBean.setMessageInterpolator(interpolatorFactory.getObject());
		
		return factoryBean;
	}

}
