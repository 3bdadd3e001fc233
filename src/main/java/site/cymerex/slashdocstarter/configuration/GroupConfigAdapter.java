/*
 * Resolves the documentation groups from the Spring Environment. It reads the server.prefixs list
 * first and, only if that gives nothing, converts springdoc.group-configs entries into
 * DocPathPrefixProperty objects. Each call of getEffectiveGroupConfigs or hasGroupConfigs binds
 * the environment again and caches nothing. A binding failure is logged and counts as an empty
 * list, so the next source, or the final empty result, takes over.
 */
package site.cymerex.slashdocstarter.configuration;

import java.util.ArrayList;
import java.util.List;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.bind.BindResult;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

import site.cymerex.slashdocstarter.configuration.properties.DocPathPrefixProperty;

/**
 * 分组配置适配器
 * 用于兼容读取不同方式的分组配置
 */
@Component
@Slf4j
public class GroupConfigAdapter {

    /**
     * Must be injected, or set through the setter, before any lookup runs.
     */
    @Autowired
    @Setter
    private Environment environment;

    /**
     * 获取有效的分组配置
     * 优先级：
     * 1. server.prefixs (用户在配置文件中定义的)
     * 2. springdoc.group-configs
     * 3. 都没有时返回空列表
     */
    public List<DocPathPrefixProperty> getEffectiveGroupConfigs() {
        // 优先读取用户在配置文件中定义的 server.prefixs
        List<DocPathPrefixProperty> serverPrefixs = readServerPrefixsConfig();
        // A non-empty server.prefixs list wins outright, and springdoc.group-configs is not read
        // at all.
        if (!serverPrefixs.isEmpty()) {
            return serverPrefixs;
        }

        // 兼容读取 springdoc.group-configs
        List<DocPathPrefixProperty> springDocConfigs = convertSpringDocGroupConfigs();
        if (!springDocConfigs.isEmpty()) {
            return springDocConfigs;
        }

        // Returns a fresh empty list rather than null, so callers can test it with isEmpty.
        return new ArrayList<>();
    }

    /**
     * 读取用户在配置文件中定义的 server.prefixs
     */
    private List<DocPathPrefixProperty> readServerPrefixsConfig() {
        List<DocPathPrefixProperty> result = new ArrayList<>();
        try {
            Binder binder = Binder.get(environment);
            // Relaxed binding maps indexed keys such as server.prefixs[0].prefix-path onto
            // DocPathPrefixProperty objects.
            BindResult<List<DocPathPrefixProperty>> bindResult = binder.bind(
                    "server.prefixs",
                    Bindable.listOf(DocPathPrefixProperty.class)
            );
            // An absent key leaves the empty list in place.
            if (bindResult.isBound()) {
                result = bindResult.get();
            }
        } catch (Exception e) {
            // Any binding error is only logged with its message, and the initial empty list is
            // returned.
            log.warn("\u8bfb\u53d6 server.prefixs \u914d\u7f6e\u65f6\u53d1\u751f\u9519\u8bef: {}", e.getMessage());
        }
        return result;
    }

    /**
     * 兼容读取 springdoc.group-configs
     * 并转换为 DocPathPrefixProperty
     */
    private List<DocPathPrefixProperty> convertSpringDocGroupConfigs() {
        List<DocPathPrefixProperty> result = new ArrayList<>();
        try {
            Binder binder = Binder.get(environment);
            BindResult<List<SpringDocGroupConfig>> bindResult = binder.bind(
                    "springdoc.group-configs",
                    Bindable.listOf(SpringDocGroupConfig.class)
            );
            if (bindResult.isBound()) {
                List<SpringDocGroupConfig> groupConfigs = bindResult.get();
                // Each springdoc group becomes one DocPathPrefixProperty, with the group name used
                // as the prefix name.
                groupConfigs.forEach(groupConfig -> {
                    DocPathPrefixProperty property = new DocPathPrefixProperty();
                    property.setPrefixName(groupConfig.getGroup());
                    // 提取路径前缀（去掉 /** 后缀）
                    if (groupConfig.getPathsToMatch() != null && !groupConfig.getPathsToMatch().isEmpty()) {
                        String path = groupConfig.getPathsToMatch().get(0);
                        // 移除 /** 后缀
                        if (path.endsWith("/**")) {
                            path = path.substring(0, path.length() - 3);
                        }
                        property.setPrefixPath(path);
                    }
                    // 提取包路径
                    if (groupConfig.getPackagesToScan() != null && !groupConfig.getPackagesToScan().isEmpty()) {
                        // Joins the packages with commas, which matches the comma split done when
                        // DocFactoryBean builds a group. Example: ["a.b", "c.d"] gives "a.b,c.d".
                        property.setBasePackage(String.join(",", groupConfig.getPackagesToScan()));
                    }
                    result.add(property);
                });
            }
        } catch (Exception e) {
            // If a failure happens part way through the loop, the groups already added stay in the
            // list and are returned.
            log.warn("\u8f6c\u6362 springdoc.group-configs \u914d\u7f6e\u65f6\u53d1\u751f\u9519\u8bef: {}", e.getMessage());
        }
        return result;
    }

    /**
     * springdoc.group-configs 的分组配置类
     */
    public static class SpringDocGroupConfig {
        /**
         * Bound through relaxed names such as group, paths-to-match and packages-to-scan; a key
         * left out stays null, and the converter checks for that.
         */
        private String group;
        private List<String> pathsToMatch;
        private List<String> packagesToScan;

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public List<String> getPathsToMatch() {
            return pathsToMatch;
        }

        public void setPathsToMatch(List<String> pathsToMatch) {
            this.pathsToMatch = pathsToMatch;
        }

        public List<String> getPackagesToScan() {
            return packagesToScan;
        }

        public void setPackagesToScan(List<String> packagesToScan) {
            this.packagesToScan = packagesToScan;
        }
    }

    /**
     * 检查是否配置了分组
     */
    public boolean hasGroupConfigs() {
        // Runs the full resolution again, including both environment binds.
        List<DocPathPrefixProperty> configs = getEffectiveGroupConfigs();
        return configs != null && !configs.isEmpty();
    }
}
