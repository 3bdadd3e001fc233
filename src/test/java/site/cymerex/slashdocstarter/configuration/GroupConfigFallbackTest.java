/*
 * Runs only the starter's auto-configuration to check how springdoc.group-configs properties
 * become GroupedOpenApi beans, and that no such beans exist without those properties.
 */
package site.cymerex.slashdocstarter.configuration;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class GroupConfigFallbackTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(SlashDocAutoConfiguration.class));

    @Test
    void springdocGroupConfigsBecomeGroupsAndNoConfigGivesNone() {
        runner.withPropertyValues(
                "springdoc.group-configs[0].group=orders",
                "springdoc.group-configs[0].paths-to-match=/api/orders/**,/api/other/**",
                "springdoc.group-configs[0].packages-to-scan=a.b,c.d")
                .run(context -> {
                    assertThat(context.getBeansOfType(GroupedOpenApi.class)).hasSize(1);
                    GroupedOpenApi group = context.getBean(GroupedOpenApi.class);
                    assertThat(group.getGroup()).isEqualTo("api_orders");
                    assertThat(group.getDisplayName()).isEqualTo("orders");
                    // Only the first of the two configured path patterns survives, whereas both
                    // packages are kept.
                    assertThat(group.getPathsToMatch()).containsExactly("/api/orders/**");
                    assertThat(group.getPackagesToScan()).containsExactly("a.b", "c.d");
                });
        // Without any group properties, the same runner yields no groups.
        runner.run(context -> assertThat(context.getBeansOfType(GroupedOpenApi.class)).isEmpty());
    }
}
