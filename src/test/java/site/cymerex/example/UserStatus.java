/*
 * Enum that supplies the status dictionary by exposing each constant's code and label.
 */
package site.cymerex.example;

import java.util.ArrayList;
import java.util.List;

import site.cymerex.slashdocstarter.api.ApiMapping;
import site.cymerex.slashdocstarter.api.ApiModelEnumMappingProvider;

public enum UserStatus implements ApiModelEnumMappingProvider {
    ENABLED(1, "启用"),
    DISABLED(0, "停用");

    private final int code;
    private final String label;

    UserStatus(int code, String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public List<ApiMapping> readMapping() {
        // Iterating values() keeps declaration order, so ENABLED(1) comes before DISABLED(0) in
        // the output, as the dictionary test expects.
        List<ApiMapping> mappings = new ArrayList<>();
        for (UserStatus status : values()) {
            mappings.add(new ApiMapping(status.code, status.label));
        }
        return mappings;
    }
}
