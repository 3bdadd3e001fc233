/*
 * One prefix entry with a name, base package and path, all strings.
 */
package site.cymerex.slashdocstarter.configuration.properties;

import lombok.Data;

@Data
public class DocPathPrefixProperty {
    private String prefixName;
    private String basePackage;
    private String prefixPath;
}
