/*
 * Boots the example app with MockMvc and checks the generated OpenAPI JSON end to end. The tests
 * cover bean registration, per-prefix group documents, Swagger 2 annotation mapping, validation
 * constraints rendered into descriptions and extensions, group-limited validation, enum
 * dictionaries and removal of the Knife4j customizer. Each test fetches the docs afresh and
 * asserts by JSONPath, so the tests share nothing beyond the context.
 */
package site.cymerex.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.web.servlet.MockMvc;

import site.cymerex.slashdocstarter.configuration.GroupConfigAdapter;
import site.cymerex.slashdocstarter.configuration.Knife4jCompatibilityConfiguration;
import site.cymerex.slashdocstarter.configuration.properties.DocPathPrefixProperties;
import site.cymerex.slashdocstarter.plugin.springdoc.SpringfoxPropertyCustomizer;
import site.cymerex.slashdocstarter.reader.SwaggerAnnotationCompatibilityCustomizer;

@SpringBootTest
@AutoConfigureMockMvc
class ExampleApplicationTests {

    /**
     * JSONPath to the User schema's properties; schemas are keyed by the fully qualified class
     * name.
     */
    private static final String USER = "$.components.schemas['site.cymerex.example.User'].properties";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private ApplicationContext context;

    @Test
    void starterLoadsItsBeans() {
        assertThat(context.getBeansOfType(GroupConfigAdapter.class)).hasSize(1);
        assertThat(context.getBeansOfType(SpringfoxPropertyCustomizer.class)).hasSize(1);
        assertThat(context.getBeansOfType(SwaggerAnnotationCompatibilityCustomizer.class)).hasSize(1);
        assertThat(context.getBeansOfType(Knife4jCompatibilityConfiguration.class)).hasSize(1);
        // The bound prefix list must hold exactly two entries, matching the two groups the next
        // test expects.
        assertThat(context.getBean(DocPathPrefixProperties.class).getPrefixs()).hasSize(2);
    }

    @Test
    void serverPrefixsBecomeGroups() throws Exception {
        // The swagger-config lists each group by URL and display name; api_users shows a separate
        // name, while admin's name equals its id.
        mockMvc.perform(get("/v3/api-docs/swagger-config"))
                .andExpect(jsonPath("$.urls[?(@.url == '/v3/api-docs/api_users')].name").value("用户"))
                .andExpect(jsonPath("$.urls[?(@.url == '/v3/api-docs/admin')].name").value("admin"));
        // Each group document must contain only its own paths, so both path sets are checked in
        // both directions.
        mockMvc.perform(get("/v3/api-docs/api_users"))
                .andExpect(jsonPath("$.paths['/api/users']").exists())
                .andExpect(jsonPath("$.paths['/admin/health']").doesNotExist());
        mockMvc.perform(get("/v3/api-docs/admin"))
                .andExpect(jsonPath("$.paths['/admin/health']").exists())
                .andExpect(jsonPath("$.paths['/api/users']").doesNotExist());
    }

    @Test
    void swagger2PassFillsDescriptionAndExample() throws Exception {
        mockMvc.perform(get("/v3/api-docs"))
                .andExpect(status().isOk())
                .andExpect(jsonPath(USER + ".nickname.title").value("昵称"))
                .andExpect(jsonPath(USER + ".nickname.description").value("昵称 (展示用)"))
                .andExpect(jsonPath(USER + ".nickname.example").value("slash"));
    }

    @Test
    void constraintsAreDocumented() throws Exception {
        mockMvc.perform(get("/v3/api-docs"))
                .andExpect(jsonPath(USER + ".name.description", allOf(containsString("[必填且不能为空]"), containsString("[长度: 2-20]"))))
                .andExpect(jsonPath(USER + ".name.x-required").value(true))
                .andExpect(jsonPath(USER + ".age.description", allOf(containsString("[最小值: 1]"), containsString("[最大值: 120]"))))
                .andExpect(jsonPath(USER + ".id.readOnly").value(true))
                .andExpect(jsonPath(USER + ".id.x-hidden").value(true));
    }

    @Test
    void validatedGroupLimitsTheConstraints() throws Exception {
        String form = "$.components.schemas['site.cymerex.example.RegisterForm'].properties";
        mockMvc.perform(get("/v3/api-docs"))
                .andExpect(jsonPath(form + ".account.description").value("[必填]"))
                .andExpect(jsonPath(form + ".account.x-required").value(true))
                .andExpect(jsonPath(form + ".password.description").value("密码"))
                .andExpect(jsonPath(form + ".password.x-required").doesNotExist());
    }

    @Test
    void enumDictionaryIsAppended() throws Exception {
        mockMvc.perform(get("/v3/api-docs"))
                .andExpect(jsonPath(USER + ".status.description")
                        .value(",字典:[ApiMapping(value=1, label=启用), ApiMapping(value=0, label=停用)]"));
    }

    @Test
    void knife4jCustomizerIsRemoved() throws Exception {
        // Class.forName throws if Knife4j is absent from the test classpath, so this test also
        // requires that library.
        Class<?> customizer = Class.forName("com.github.xiaoymin.knife4j.spring.extension.Knife4jOpenApiCustomizer");
        assertThat(context.getBeanNamesForType(customizer)).isEmpty();
        mockMvc.perform(get("/v3/api-docs")).andExpect(status().isOk());
    }
}
