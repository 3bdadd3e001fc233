/*
 * Binds settings under the "server" configuration prefix into a list of path-prefix entries held
 * in prefixs.
 */
package site.cymerex.slashdocstarter.configuration.properties;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "server")
@Data
public class DocPathPrefixProperties {
    private List<DocPathPrefixProperty> prefixs;
}
