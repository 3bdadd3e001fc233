/*
 * Wires the starter into a Spring Boot web application ahead of springdoc's own configuration. It
 * imports the group adapter, the compatibility customizers and a registrar. The registrar turns
 * each effective group config into a DocFactoryBean definition. A RequestBodyService bean replaces
 * springdoc's so that request-body schema parsing runs with a per-thread context. The order
 * matters: the group beans and the replacement service must already be registered when springdoc
 * evaluates its own conditional beans.
 */
package site.cymerex.slashdocstarter.configuration;

import java.util.List;

import org.springdoc.core.configuration.SpringDocConfiguration;
import org.springdoc.core.service.GenericParameterService;
import org.springdoc.core.service.RequestBodyService;
import org.springdoc.core.utils.Constants;
import org.springdoc.core.utils.PropertyResolverUtils;
import org.springdoc.webmvc.core.configuration.MultipleOpenApiSupportConfiguration;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;

import site.cymerex.slashdocstarter.bean.DocFactoryBean;
import site.cymerex.slashdocstarter.configuration.properties.DocPathPrefixProperties;
import site.cymerex.slashdocstarter.configuration.properties.DocPathPrefixProperty;
import site.cymerex.slashdocstarter.plugin.springdoc.SlashDocRequestBodyService;
import site.cymerex.slashdocstarter.plugin.springdoc.SpringfoxPropertyCustomizer;
import site.cymerex.slashdocstarter.reader.SwaggerAnnotationCompatibilityCustomizer;

/**
 * slash-doc 自动配置
 * 排在 springdoc 之前，以便分组 Bean 与 RequestBodyService 先于其条件判断注册
 */
@AutoConfiguration(before = {SpringDocConfiguration.class, MultipleOpenApiSupportConfiguration.class})
@EnableConfigurationProperties(DocPathPrefixProperties.class)
@Import({GroupConfigAdapter.class, SpringfoxPropertyCustomizer.class, SwaggerAnnotationCompatibilityCustomizer.class,
        Knife4jCompatibilityConfiguration.class, SlashDocAutoConfiguration.DocGroupRegistrar.class})
public class SlashDocAutoConfiguration {

    /**
     * 与 springdoc 自身的 RequestBodyService 同条件，替换之
     */
    @Bean
    @ConditionalOnWebApplication
    @ConditionalOnProperty(name = Constants.SPRINGDOC_ENABLED, matchIfMissing = true)
    public RequestBodyService slashDocRequestBodyService(GenericParameterService parameterBuilder,
                                                         PropertyResolverUtils propertyResolverUtils) {
        // Returns the subclass that sets the thread-bound context around each request-body
        // calculation, built from the same two springdoc services the base class needs.
        return new SlashDocRequestBodyService(parameterBuilder, propertyResolverUtils);
    }

    /**
     * 为每个有效的分组配置注册一个 DocFactoryBean
     */
    static class DocGroupRegistrar implements ImportBeanDefinitionRegistrar {

        /**
         * Supplied through the constructor, because this registrar runs while bean definitions are
         * still being collected.
         */
        private final Environment environment;

        DocGroupRegistrar(Environment environment) {
            this.environment = environment;
        }

        @Override
        public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
            // A fresh adapter is built by hand rather than fetched as a bean, because no beans
            // exist yet at this phase; it reads the groups straight from the environment.
            GroupConfigAdapter adapter = new GroupConfigAdapter();
            adapter.setEnvironment(environment);
            List<DocPathPrefixProperty> groups = adapter.getEffectiveGroupConfigs();
            // Bean names come from the list index, so two groups yield docFactoryBean0 and
            // docFactoryBean1; an empty list registers nothing.
            for (int i = 0; i < groups.size(); i++) {
                registry.registerBeanDefinition("docFactoryBean" + i, BeanDefinitionBuilder
                        .genericBeanDefinition(DocFactoryBean.class)
                        .addPropertyValue("pathPrefixProperty", groups.get(i))
                        .getBeanDefinition());
            }
        }
    }
}
