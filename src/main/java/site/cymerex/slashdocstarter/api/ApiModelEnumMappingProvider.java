/*
 * Contract for components that supply a list of ApiMapping entries when asked.
 */
package site.cymerex.slashdocstarter.api;

import java.util.List;

public interface ApiModelEnumMappingProvider {
    List<ApiMapping> readMapping();
}
