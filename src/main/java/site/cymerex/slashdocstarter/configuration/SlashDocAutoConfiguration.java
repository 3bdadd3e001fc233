package site.cymerex.slashdocstarter.configuration;

import org.springdoc.core.configuration.SpringDocConfiguration;
import org.springdoc.webmvc.core.configuration.MultipleOpenApiSupportConfiguration;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;

import site.cymerex.slashdocstarter.configuration.properties.DocPathPrefixProperties;
import site.cymerex.slashdocstarter.plugin.springdoc.SpringfoxPropertyCustomizer;
import site.cymerex.slashdocstarter.reader.SwaggerAnnotationCompatibilityCustomizer;

/**
 * slash-doc 自动配置
 */
@AutoConfiguration(before = {SpringDocConfiguration.class, MultipleOpenApiSupportConfiguration.class})
@EnableConfigurationProperties(DocPathPrefixProperties.class)
@Import({GroupConfigAdapter.class, SpringfoxPropertyCustomizer.class, SwaggerAnnotationCompatibilityCustomizer.class,
        Knife4jCompatibilityConfiguration.class})
public class SlashDocAutoConfiguration {
}
