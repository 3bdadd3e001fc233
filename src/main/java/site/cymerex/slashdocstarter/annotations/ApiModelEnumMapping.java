/*
 * Annotation placed on a numeric field to name the class, usually an enum, that documents the
 * field's values; it is kept at runtime so reflection can read it.
 */
package site.cymerex.slashdocstarter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来配置在javabean上面作为属性标记
 * 标记的属性 对应的类型为数值
 * 将对应的枚举类当做文档标识的过程中
 */
@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ApiModelEnumMapping {
    Class<?> value();
}
