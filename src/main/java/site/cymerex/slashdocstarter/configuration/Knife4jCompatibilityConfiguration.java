/*
 * Keeps the Knife4jOpenApiCustomizer from running, and is active only when that class is on the
 * classpath. A registry post-processor deletes the customizer's bean definitions twice: by class
 * name while definitions are registered, and by type when the bean factory is post-processed. Any
 * instance still created is swapped, after initialization, for an OpenApiCustomizer that does
 * nothing. The class is always named by a string, so no compile-time reference to Knife4j is
 * needed.
 */
package site.cymerex.slashdocstarter.configuration;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * Knife4j 兼容性配置
 * 处理 Knife4j 在 SpringDoc 2.7.0 下的兼容性问题
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnClass(name = "com.github.xiaoymin.knife4j.spring.extension.Knife4jOpenApiCustomizer")
@Slf4j
public class Knife4jCompatibilityConfiguration {

    /**
     * 在 BeanDefinition 阶段就移除 Knife4jOpenApiCustomizer
     * 这样它就不会被实例化
     */
    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public static BeanDefinitionRegistryPostProcessor knife4jOpenApiCustomizerRemover() {
        // The bean method is static, so Spring can create this registry post-processor before the
        // configuration class itself is instantiated.
        return new BeanDefinitionRegistryPostProcessor() {
            @Override
            public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
                // 在 BeanDefinition 阶段就移除 Knife4jOpenApiCustomizer
                String[] beanNames = registry.getBeanDefinitionNames();
                for (String beanName : beanNames) {
                    try {
                        // An error while looking up or removing one name is swallowed, so the
                        // remaining names are still checked.
                        BeanDefinition beanDefinition = registry.getBeanDefinition(beanName);
                        String beanClassName = beanDefinition.getBeanClassName();
                        // Matches only an exact declared class name; definitions without a class
                        // name are skipped by the null check.
                        if (beanClassName != null && beanClassName.equals("com.github.xiaoymin.knife4j.spring.extension.Knife4jOpenApiCustomizer")) {
                            log.warn("\u79fb\u9664 Knife4jOpenApiCustomizer Bean ({}), \u56e0\u4e3a\u5b83\u4e0e SpringDoc 2.7.0 \u4e0d\u517c\u5bb9\uff08getGroupConfigs \u65b9\u6cd5\u4e0d\u5b58\u5728\uff09", beanName);
                            registry.removeBeanDefinition(beanName);
                        }
                    } catch (Exception e) {
                        // 忽略获取 BeanDefinition 时的错误
                    }
                }
            }

            @Override
            public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
                // 在 BeanFactory 阶段也尝试移除
                if (beanFactory instanceof BeanDefinitionRegistry) {
                    BeanDefinitionRegistry registry = (BeanDefinitionRegistry) beanFactory;
                    try {
                        // Loading by name throws ClassNotFoundException when Knife4j is absent,
                        // and the catch ends this pass quietly.
                        Class<?> knife4jClass = Class.forName("com.github.xiaoymin.knife4j.spring.extension.Knife4jOpenApiCustomizer");
                        // 尝试查找并移除
                        String[] knife4jBeans = beanFactory.getBeanNamesForType(knife4jClass, false, false);
                        for (String beanName : knife4jBeans) {
                            // removeBeanDefinition throws for a name that has no definition, such
                            // as a manually registered singleton, so those names are skipped.
                            if (registry.containsBeanDefinition(beanName)) {
                                log.warn("\u5728 BeanFactory \u9636\u6bb5\u79fb\u9664 Knife4jOpenApiCustomizer Bean ({}), \u56e0\u4e3a\u5b83\u4e0e SpringDoc 2.7.0 \u4e0d\u517c\u5bb9", beanName);
                                registry.removeBeanDefinition(beanName);
                            }
                        }
                    } catch (ClassNotFoundException e) {
                        // 类不存在，忽略
                    }
                }
            }
        };
    }

    /**
     * 替换 Knife4jOpenApiCustomizer Bean 为空操作
     * 当 Knife4j 配置类注册了 Knife4jOpenApiCustomizer Bean 时，替换它为空操作
     */
    @Bean
    public BeanPostProcessor knife4jOpenApiCustomizerReplacer() {
        // Fallback for any instance that survives both removal passes.
        return new BeanPostProcessor() {
            @Override
            public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
                // 检查是否是 Knife4jOpenApiCustomizer
                if (bean != null && bean.getClass().getName().equals("com.github.xiaoymin.knife4j.spring.extension.Knife4jOpenApiCustomizer")) {
                    log.warn("\u66ff\u6362 Knife4jOpenApiCustomizer Bean \u5b9e\u4f8b ({}), \u56e0\u4e3a\u5b83\u4e0e SpringDoc 2.7.0 \u4e0d\u517c\u5bb9", beanName);
                    
                    // 返回一个空的 OpenApiCustomizer 实现
                    return new org.springdoc.core.customizers.OpenApiCustomizer() {
                        @Override
                        public void customise(io.swagger.v3.oas.models.OpenAPI openApi) {
                            // 空操作，不做任何处理
                            // 这样可以跳过 Knife4j 中引起错误的 getGroupConfigs 调用
                        }
                    };
                }
                // Every other bean is returned unchanged.
                return bean;
            }
        };
    }
}
