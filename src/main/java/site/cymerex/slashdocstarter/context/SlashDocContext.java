/*
 * Holds the mutable state of the element being processed (its method, parameter with index, field,
 * class and a request flag) and answers annotation lookups against it. Each lookup gives empty
 * while its element is unset, so callers must set the fields first. findAnnotation then tries the
 * method, then the parameter, then the field.
 */
package site.cymerex.slashdocstarter.context;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Optional;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Data
@Slf4j
public class SlashDocContext {
    // 上下文数据
    private Method currentMethod;
    private Parameter currentParameter;
    /**
     * -1 marks no parameter selected; nothing here keeps it in step with currentParameter.
     */
    private int parameterIndex = -1;
    private Field currentField;
    private Class<?> currentClass;
    private boolean request;

    public boolean isRequest() {
        return this.request;
    }

    public <T extends Annotation> Optional<T> findMethodAnnotation(Class<T> annotationType) {
        if (currentMethod == null) {
            return Optional.empty();
        }
        // getAnnotation yields null when the annotation is absent, so ofNullable turns that into
        // an empty Optional.
        T annotation = currentMethod.getAnnotation(annotationType);
        return Optional.ofNullable(annotation);
    }

    public <T extends Annotation> Optional<T> findParameterAnnotation(Class<T> annotationType) {
        if (currentParameter == null) {
            return Optional.empty();
        }
        T annotation = currentParameter.getAnnotation(annotationType);
        return Optional.ofNullable(annotation);
    }

    public <T extends Annotation> Optional<T> findFieldAnnotation(Class<T> annotationType) {
        if (currentField == null) {
            return Optional.empty();
        }
        T annotation = currentField.getAnnotation(annotationType);
        return Optional.ofNullable(annotation);
    }

    public <T extends Annotation> Optional<T> findAnnotation(Class<T> annotationType) {
        // 优先级：方法 > 参数 > 字段
        Optional<T> methodAnnotation = findMethodAnnotation(annotationType);
        if (methodAnnotation.isPresent()) {
            return methodAnnotation;
        }
        Optional<T> paramAnnotation = findParameterAnnotation(annotationType);
        if (paramAnnotation.isPresent()) {
            return paramAnnotation;
        }
        // The field result is returned as is, so empty means none of the three elements carries
        // the annotation.
        return findFieldAnnotation(annotationType);
    }

}
