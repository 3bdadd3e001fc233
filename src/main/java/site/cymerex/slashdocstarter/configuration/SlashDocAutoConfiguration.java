package site.cymerex.slashdocstarter.configuration;

import java.util.List;

import org.springdoc.core.configuration.SpringDocConfiguration;
import org.springdoc.webmvc.core.configuration.MultipleOpenApiSupportConfiguration;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;

import site.cymerex.slashdocstarter.bean.DocFactoryBean;
import site.cymerex.slashdocstarter.configuration.properties.DocPathPrefixProperties;
import site.cymerex.slashdocstarter.configuration.properties.DocPathPrefixProperty;
import site.cymerex.slashdocstarter.plugin.springdoc.SpringfoxPropertyCustomizer;
import site.cymerex.slashdocstarter.reader.SwaggerAnnotationCompatibilityCustomizer;

/**
 * slash-doc 自动配置
 * 排在 springdoc 之前，以便分组 Bean 先于其条件判断注册
 */
@AutoConfiguration(before = {SpringDocConfiguration.class, MultipleOpenApiSupportConfiguration.class})
@EnableConfigurationProperties(DocPathPrefixProperties.class)
@Import({GroupConfigAdapter.class, SpringfoxPropertyCustomizer.class, SwaggerAnnotationCompatibilityCustomizer.class,
        Knife4jCompatibilityConfiguration.class, SlashDocAutoConfiguration.DocGroupRegistrar.class})
public class SlashDocAutoConfiguration {

    /**
     * 为每个有效的分组配置注册一个 DocFactoryBean
     */
    static class DocGroupRegistrar implements ImportBeanDefinitionRegistrar {

        private final Environment environment;

        DocGroupRegistrar(Environment environment) {
            this.environment = environment;
        }

        @Override
        public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
            GroupConfigAdapter adapter = new GroupConfigAdapter();
            adapter.setEnvironment(environment);
            List<DocPathPrefixProperty> groups = adapter.getEffectiveGroupConfigs();
            for (int i = 0; i < groups.size(); i++) {
                registry.registerBeanDefinition("docFactoryBean" + i, BeanDefinitionBuilder
                        .genericBeanDefinition(DocFactoryBean.class)
                        .addPropertyValue("pathPrefixProperty", groups.get(i))
                        .getBeanDefinition());
            }
        }
    }
}
