/*
 * Spring factory that builds one springdoc GroupedOpenApi from a DocPathPrefixProperty. The group
 * id comes from the prefix path, or the prefix name when the path is blank, and the display name
 * comes from the prefix name. An optional base package and prefix path limit which controllers and
 * URLs the group covers. The property must be set through the Lombok-generated setter before the
 * container calls getObject.
 */
package site.cymerex.slashdocstarter.bean;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.StringUtils;

import site.cymerex.slashdocstarter.configuration.properties.DocPathPrefixProperty;

@Data
@Slf4j
public class DocFactoryBean implements FactoryBean<GroupedOpenApi>, InitializingBean {


    private DocPathPrefixProperty pathPrefixProperty;

    @Override
    public GroupedOpenApi getObject() throws Exception {
        // 优先使用 pathPrefixProperty 中的前缀路径作为分组 ID
        // 优先级：前缀路径 > 分组名称
        String groupId = this.pathPrefixProperty.getPrefixPath();
        String displayName = null;

        // 优先级 1：前缀路径
        if (groupId == null || groupId.isBlank()) {
            // 优先级 2：分组名称
            groupId = this.pathPrefixProperty.getPrefixName();
        }
        
        // groupId 不能包含 "/"，需要替换为 "_"
        if (groupId == null || groupId.isBlank()) {
            // Both sources are blank, so a fixed id keeps the group id non-empty.
            groupId = "default";
        } else {
            // 移除开头的 "/" 并替换中间的 "/" 为 "_"
            if (groupId.startsWith("/")) {
                groupId = groupId.substring(1);
            }
            // Example: prefix path "/api/user" becomes "api/user" and then the group id
            // "api_user"; a name such as "Orders" passes through unchanged.
            groupId = groupId.replace("/", "_");
        }
        
        displayName = this.pathPrefixProperty.getPrefixName();

        GroupedOpenApi.Builder builder = GroupedOpenApi.builder()
                .group(groupId);

        // 设置显示名称
        if (displayName != null && !displayName.isBlank()) {
            builder.displayName(displayName);
        }

        // 设置要扫描的包路径
        if (StringUtils.hasText(this.pathPrefixProperty.getBasePackage())) {
            // The list is split on commas and the tokens are trimmed, so "a.b, c.d" gives two scan
            // roots.
            builder.packagesToScan(StringUtils.tokenizeToStringArray(this.pathPrefixProperty.getBasePackage(), ","));
        }

        // 设置路径过滤
        if (StringUtils.hasText(this.pathPrefixProperty.getPrefixPath())) {
            builder.pathsToMatch(this.pathPrefixProperty.getPrefixPath() + "/**");
        }

        return builder.build();
    }

    @Override
    public Class<?> getObjectType() {
        return GroupedOpenApi.class;
    }

    @Override
    public boolean isSingleton() {
        // Marked as a singleton, so Spring keeps the group built by the first getObject call.
        return true;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
    }
}
