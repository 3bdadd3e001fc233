/*
 * Holds one dictionary entry: an integer value and its display label.
 */
package site.cymerex.slashdocstarter.api;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 枚举字典中的一项：字段可取的数值及其含义
 */
@Data
@AllArgsConstructor
public class ApiMapping {
    private Integer value;
    private String label;
}
