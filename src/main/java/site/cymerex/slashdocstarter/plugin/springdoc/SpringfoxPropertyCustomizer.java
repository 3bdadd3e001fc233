/*
 * Enriches springdoc property schemas from the annotations on each property. It sets a title from
 * ApiModelProperty, adds bounds, patterns and required or hidden markers from Bean Validation
 * constraints, and adds a dictionary text from ApiModelEnumMapping. customize hands each context
 * annotation to one handler, and every handler mutates the same Schema in place. Most handlers
 * first find the backing Field and skip the annotation when none matches. The constraint handlers
 * then ask the thread-local SlashDocContext whether the constraint's groups apply. Description
 * notes are appended in annotation order, so that order shapes the final text.
 */
package site.cymerex.slashdocstarter.plugin.springdoc;

import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.github.xiaoymin.knife4j.core.util.StrUtil;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.core.converter.AnnotatedType;
import io.swagger.v3.oas.models.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Null;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springdoc.core.customizers.PropertyCustomizer;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

import site.cymerex.slashdocstarter.annotations.ApiModelEnumMapping;
import site.cymerex.slashdocstarter.api.ApiMapping;
import site.cymerex.slashdocstarter.context.SlashDocContext;
import site.cymerex.slashdocstarter.context.SlashDocContextThreadLocal;

/**
 * springfox属性自定义插件
 */
@Component
@Order(1)
public class SpringfoxPropertyCustomizer implements PropertyCustomizer {
    
    private static final Logger logger = LoggerFactory.getLogger(SpringfoxPropertyCustomizer.class);
    
    /**
     * Invoked by springdoc for each property; it always returns the instance it received, changed
     * in place, and leaves it untouched when either argument is null.
     */
    @Override
    public Schema customize(Schema propertySchema, AnnotatedType type) {
        if (propertySchema == null || type == null) {
            return propertySchema;
        }
        // 获取当前分组信息，用于处理 validation 分组校验
        Optional<SlashDocContext> contextOpt = SlashDocContextThreadLocal.get();
        
        // The context is read once above and passed down, so every handler in this call decides
        // group applicability against the same @Valid/@Validated view.
        Annotation[] ctxAnnotations = type.getCtxAnnotations();
        if (ctxAnnotations != null) {
            // The else-if chain sends each annotation to at most one handler; annotation types not
            // listed are ignored, and handlers run in the array's order.
            for (Annotation annotation : ctxAnnotations) {
                if (annotation instanceof ApiModelProperty) {
                    // This handler and the enum-mapping one never consult the validation context,
                    // so they apply regardless of groups.
                    processApiModelPropertyAnnotation(propertySchema, annotation);
                } else if (annotation instanceof NotNull) {
                    processNotNullAnnotation(propertySchema, type, contextOpt, annotation);
                } else if (annotation instanceof NotBlank) {
                    processNotBlankAnnotation(propertySchema, type, contextOpt, annotation);
                } else if (annotation instanceof NotEmpty) {
                    processNotEmptyAnnotation(propertySchema, type, contextOpt, annotation);
                } else if (annotation instanceof Size) {
                    processSizeAnnotation(propertySchema, type, contextOpt, annotation);
                } else if (annotation instanceof Min) {
                    processMinAnnotation(propertySchema, type, contextOpt, annotation);
                } else if (annotation instanceof Max) {
                    processMaxAnnotation(propertySchema, type, contextOpt, annotation);
                } else if (annotation instanceof DecimalMin) {
                    processDecimalMinAnnotation(propertySchema, type, contextOpt, annotation);
                } else if (annotation instanceof DecimalMax) {
                    processDecimalMaxAnnotation(propertySchema, type, contextOpt, annotation);
                } else if (annotation instanceof Pattern) {
                    processPatternAnnotation(propertySchema, type, contextOpt, annotation);
                } else if (annotation instanceof Null) {
                    processNullAnnotation(propertySchema, type, contextOpt, annotation);
                } else if (annotation instanceof ApiModelEnumMapping) {
                    processApiModelEnumMappingAnnotation(propertySchema, type, annotation);
                }
            }
        }
        
        return propertySchema;
    }
    
    /**
     * 处理 ApiModelProperty 注解
     */
    private void processApiModelPropertyAnnotation(Schema propertySchema, Annotation annotation) {
        ApiModelProperty apiModelProperty = (ApiModelProperty) annotation;
        
        // Title
        if (!StrUtil.isBlank(propertySchema.getTitle())) {
            // A title already on the schema wins, so the annotation value is used only when the
            // title is blank.
            return;
        }
        if (apiModelProperty == null) {
            return;
        }
        propertySchema.setTitle(apiModelProperty.value());
    }
    
    /**
     * 处理 NotNull 注解
     */
    private void processNotNullAnnotation(Schema propertySchema, AnnotatedType type, 
                                        Optional<SlashDocContext> contextOpt, Annotation annotation) {
        // The field lookup works as a gate: when the property can't be matched to a declared
        // field, the constraint leaves the schema unchanged.
        Class<?>[] validationGroups = getValidationGroups(contextOpt);
        Field field = extractFieldFromType(type);
        if (field == null) {
            return;
        }
        NotNull notNull = (NotNull) annotation;
        if (shouldApplyValidation(notNull.groups(), validationGroups, contextOpt)) {
            // Required-ness is recorded as an extension flag on this property's own schema rather
            // than in a parent object's required list.
            addToRequired(propertySchema, field.getName());
            // appendDescription skips text already present, so a repeated note is added once.
            appendDescription(propertySchema, "必填");
        }   
    }
    
    /**
     * 处理 NotBlank 注解
     */
    private void processNotBlankAnnotation(Schema propertySchema, AnnotatedType type,
                                         Optional<SlashDocContext> contextOpt, Annotation annotation) {
        Class<?>[] validationGroups = getValidationGroups(contextOpt);
        Field field = extractFieldFromType(type);
        if (field == null) {
            return;
        }
        NotBlank notBlank = (NotBlank) annotation;
        if (shouldApplyValidation(notBlank.groups(), validationGroups, contextOpt)) {
            addToRequired(propertySchema, field.getName());
            // Same note text as the NotEmpty handler; with both annotations on one property the
            // note appears once because of the substring check.
            appendDescription(propertySchema, "必填且不能为空");
        } 
    }
    
    /**
     * 处理 NotEmpty 注解
     */
    private void processNotEmptyAnnotation(Schema propertySchema, AnnotatedType type,
                                         Optional<SlashDocContext> contextOpt, Annotation annotation) {
        Class<?>[] validationGroups = getValidationGroups(contextOpt);
        Field field = extractFieldFromType(type);
        if (field == null) {
            return;
        }
        
        NotEmpty notEmpty = (NotEmpty) annotation;
        if (shouldApplyValidation(notEmpty.groups(), validationGroups, contextOpt)) {
            addToRequired(propertySchema, field.getName());
            appendDescription(propertySchema, "必填且不能为空");
        }
    }
    
    /**
     * 处理 Size 注解
     */
    private void processSizeAnnotation(Schema propertySchema, AnnotatedType type,
                                     Optional<SlashDocContext> contextOpt, Annotation annotation) {
        Class<?>[] validationGroups = getValidationGroups(contextOpt);
        Field field = extractFieldFromType(type);
        if (field == null) {
            return;
        }
        
        Size size = (Size) annotation;
        if (shouldApplyValidation(size.groups(), validationGroups, contextOpt)) {
            // Zero is the default min, so minLength is set only above it; e.g. @Size(min=2,max=10)
            // gives minLength 2 and maxLength 10.
            if (size.min() > 0) {
                propertySchema.setMinLength(size.min());
            }
            // The default max is Integer.MAX_VALUE, so @Size(max=20) sets only maxLength 20 while
            // the note still reads "0-20"; a bare @Size prints the full int range.
            if (size.max() < Integer.MAX_VALUE) {
                propertySchema.setMaxLength(size.max());
            }
            appendDescription(propertySchema, "长度: " + size.min() + "-" + size.max());
        }
    }
    
    /**
     * 处理 Min 注解
     */
    private void processMinAnnotation(Schema propertySchema, AnnotatedType type,
                                    Optional<SlashDocContext> contextOpt, Annotation annotation) {
        Class<?>[] validationGroups = getValidationGroups(contextOpt);
        Field field = extractFieldFromType(type);
        if (field == null) {
            return;
        }
        
        Min min = (Min) annotation;
        if (shouldApplyValidation(min.groups(), validationGroups, contextOpt)) {
            // Min and DecimalMin both write minimum, so with both present the later annotation in
            // the array sets the schema value while each adds its own note.
            propertySchema.setMinimum(BigDecimal.valueOf(min.value()));
            appendDescription(propertySchema, "最小值: " + min.value());
        }
    }
    
    /**
     * 处理 Max 注解
     */
    private void processMaxAnnotation(Schema propertySchema, AnnotatedType type,
                                    Optional<SlashDocContext> contextOpt, Annotation annotation) {
        Class<?>[] validationGroups = getValidationGroups(contextOpt);
        Field field = extractFieldFromType(type);
        if (field == null) {
            return;
        }
        
        Max max = (Max) annotation;
        if (shouldApplyValidation(max.groups(), validationGroups, contextOpt)) {
            // Max's value is a long, so BigDecimal.valueOf converts it exactly.
            propertySchema.setMaximum(BigDecimal.valueOf(max.value()));
            appendDescription(propertySchema, "最大值: " + max.value());
        }
    }
    
    /**
     * 处理 DecimalMin 注解
     */
    private void processDecimalMinAnnotation(Schema propertySchema, AnnotatedType type,
                                           Optional<SlashDocContext> contextOpt, Annotation annotation) {
        Class<?>[] validationGroups = getValidationGroups(contextOpt);
        Field field = extractFieldFromType(type);
        if (field == null) {
            return;
        }
        
        DecimalMin decimalMin = (DecimalMin) annotation;
        if (shouldApplyValidation(decimalMin.groups(), validationGroups, contextOpt)) {
            // The string value is parsed here; a non-numeric value throws NumberFormatException,
            // which is not caught and leaves customize.
            propertySchema.setMinimum(new BigDecimal(decimalMin.value()));
            appendDescription(propertySchema, "最小值: " + decimalMin.value());
        }
    }
    
    /**
     * 处理 DecimalMax 注解
     */
    private void processDecimalMaxAnnotation(Schema propertySchema, AnnotatedType type,
                                           Optional<SlashDocContext> contextOpt, Annotation annotation) {
        Class<?>[] validationGroups = getValidationGroups(contextOpt);
        Field field = extractFieldFromType(type);
        if (field == null) {
            return;
        }
        
        DecimalMax decimalMax = (DecimalMax) annotation;
        if (shouldApplyValidation(decimalMax.groups(), validationGroups, contextOpt)) {
            // Mirrors the DecimalMin branch, overwriting any maximum an earlier Max annotation
            // set.
            propertySchema.setMaximum(new BigDecimal(decimalMax.value()));
            appendDescription(propertySchema, "最大值: " + decimalMax.value());
        }
    }
    
    /**
     * 处理 Pattern 注解
     */
    private void processPatternAnnotation(Schema propertySchema, AnnotatedType type,
                                        Optional<SlashDocContext> contextOpt, Annotation annotation) {
        Class<?>[] validationGroups = getValidationGroups(contextOpt);
        Field field = extractFieldFromType(type);
        if (field == null) {
            return;
        }
        
        Pattern pattern = (Pattern) annotation;
        if (shouldApplyValidation(pattern.groups(), validationGroups, contextOpt)) {
            // The regexp is copied verbatim into both the schema pattern and the description note.
            propertySchema.setPattern(pattern.regexp());
            appendDescription(propertySchema, "正则: " + pattern.regexp());
        }
    }
    
    /**
     * 处理 Null 注解
     */
    private void processNullAnnotation(Schema propertySchema, AnnotatedType type,
                                     Optional<SlashDocContext> contextOpt, Annotation annotation) {
        Class<?>[] validationGroups = getValidationGroups(contextOpt);
        Field field = extractFieldFromType(type);
        if (field == null) {
            return;
        }
        
        Null nullAnnotation = (Null) annotation;
        if (shouldApplyValidation(nullAnnotation.groups(), validationGroups, contextOpt)) {
            // Null maps to readOnly plus an x-hidden extension, with no description note; the
            // extensions map is created lazily because the schema may have none yet.
            propertySchema.setReadOnly(true);
            if (propertySchema.getExtensions() == null) {
                propertySchema.setExtensions(new HashMap<>());
            }
            propertySchema.getExtensions().put("x-hidden", true);
        }
    }
    
    /**
     * 处理 ApiModelEnumMapping 注解
     */
    private void processApiModelEnumMappingAnnotation(Schema propertySchema, AnnotatedType type, Annotation annotation) {
        // Only used as a gate here; the mapping itself comes from the annotation's class, and no
        // group check is made.
        Field field = extractFieldFromType(type);
        if (field == null) {
            return;
        }
        
        ApiModelEnumMapping enumMapping = (ApiModelEnumMapping) annotation;
        if (enumMapping.value() == null) {
            return;
        }
        
        Class<?> enumClass = enumMapping.value();
        // createEnumMappings returns null on any failure, in which case the description is left as
        // is.
        List<ApiMapping> mappings = createEnumMappings(enumClass);
        
        if (mappings != null && !mappings.isEmpty()) {
            String currentDesc = propertySchema.getDescription();
            StringBuilder sb = new StringBuilder();
            if (currentDesc != null && !currentDesc.isEmpty()) {
                sb.append(currentDesc);
            }
            // The list is rendered through List.toString, e.g. "[a, b]" from each ApiMapping's
            // toString, and appended directly without the de-duplication appendDescription does.
            sb.append(",字典:").append(mappings.toString());
            propertySchema.setDescription(sb.toString());
        }
    }
    
    /**
     * 从 AnnotatedType 中提取 Field 信息
     * 通过属性名和原始类来查找对应的 Field
     */
    private Field extractFieldFromType(AnnotatedType type) {
        // Lookup order: exact name in the raw class, then its superclasses, then the camel-case
        // form in the class and then its superclasses; the first hit is returned.
        if (type == null) {
            return null;
        }
        
        try {
            // 获取属性名
            String propertyName = type.getPropertyName();
            // A missing property name means the type isn't being resolved as a property, so there
            // is nothing to look up.
            if (propertyName == null || propertyName.isEmpty()) {
                logger.debug("No property name found in AnnotatedType");
                return null;
            }
            
            // 通过 jsonUnwrappedHandler 获取原始类
            Class<?> rawClass = getRawClassFromJsonUnwrappedHandler(type);
            // Null here means neither the unwrapped handler nor the declared type yielded a class.
            if (rawClass == null) {
                logger.debug("Unable to determine raw class from jsonUnwrappedHandler");
                return null;
            }
            
            // 查找Field
            logger.debug("Looking for field '{}' in class '{}'", propertyName, rawClass.getName());
            
            try {
                // getDeclaredField sees fields of any visibility but only those declared directly
                // on this class, hence the manual superclass walks below.
                Field field = rawClass.getDeclaredField(propertyName);
                logger.debug("Found field '{}' in class '{}'", propertyName, rawClass.getName());
                return field;
            } catch (NoSuchFieldException e) {
                logger.debug("Field '{}' not found directly in class '{}', trying alternative approaches", 
                    propertyName, rawClass.getName());
                
                // 尝试在父类中查找
                Class<?> superClass = rawClass.getSuperclass();
                // The walk stops before Object, which declares no fields of interest.
                while (superClass != null && superClass != Object.class) {
                    try {
                        Field field = superClass.getDeclaredField(propertyName);
                        logger.debug("Found field '{}' in superclass '{}'", propertyName, superClass.getName());
                        return field;
                    } catch (NoSuchFieldException ex) {
                        superClass = superClass.getSuperclass();
                    }
                }
                
                // 尝试驼峰命名转换
                String camelCaseName = convertToCamelCase(propertyName);
                // The converted name differs only when the property name contains underscores,
                // e.g. "user_name" becomes "userName"; otherwise this second search is skipped.
                if (!camelCaseName.equals(propertyName)) {
                    try {
                        Field field = rawClass.getDeclaredField(camelCaseName);
                        logger.debug("Found field '{}' (converted from '{}') in class '{}'", 
                            camelCaseName, propertyName, rawClass.getName());
                        return field;
                    } catch (NoSuchFieldException ex) {
                        // 转换后也未找到，继续在父类中查找
                        superClass = rawClass.getSuperclass();
                        // Repeats the superclass walk for the converted name, since the first walk
                        // used the original name only.
                        while (superClass != null && superClass != Object.class) {
                            try {
                                Field field = superClass.getDeclaredField(camelCaseName);
                                logger.debug("Found field '{}' (converted from '{}') in superclass '{}'", 
                                    camelCaseName, propertyName, superClass.getName());
                                return field;
                            } catch (NoSuchFieldException ex2) {
                                superClass = superClass.getSuperclass();
                            }
                        }
                    }
                }
            }
            
        } catch (Exception e) {
            // Any unexpected reflection failure is logged and treated like a not-found field, so
            // schema generation continues.
            logger.warn("Error extracting field from AnnotatedType: {}", e.getMessage(), e);
        }
        
        // Reached when every lookup path failed; callers then skip their annotation.
        logger.debug("Unable to extract field from AnnotatedType");
        return null;
    }
    
    /**
     * 创建枚举映射列表
     */
    private List<ApiMapping> createEnumMappings(Class<?> enumClass) {
        // getMethod finds only a public no-arg readMapping, inherited ones included.
        try {
            Object instance = null;
            Method method = enumClass.getMethod("readMapping");
            if (enumClass.isEnum()) {
                // For an enum the first constant is the receiver; an enum with no constants throws
                // here and ends up in the catch, returning null.
                Object[] constants = enumClass.getEnumConstants();
                instance = constants[0];
            } else {
                // Non-enum classes need an accessible no-arg constructor; a fresh instance is
                // created on every call.
                instance = enumClass.getDeclaredConstructor().newInstance();
            }
            // The cast is unchecked, so element types of the returned list aren't verified here.
            return (List<ApiMapping>) method.invoke(instance);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * 获取验证分组
     */
    private Class<?>[] getValidationGroups(Optional<SlashDocContext> contextOpt) {
        // Without a context there are no groups; the empty array is still passed on, but
        // shouldApplyValidation returns true before using it.
        if (!contextOpt.isPresent()) {
            return new Class<?>[0];
        }
        
        SlashDocContext context = contextOpt.get();
        Optional<Validated> validated = context.findAnnotation(Validated.class);
        if (validated.isPresent()) {
            // Only @Validated carries groups; @Validated without arguments yields an empty array.
            return validated.get().value();
        }
        return new Class<?>[0];
    }
    
    /**
     * 校验规则的应用逻辑。
     * 
     * 处理顺序为 ：
     * 0) 没有上下文时始终应用
     * 1) 如果上下文标注了 @Valid 则始终应用
     * 2) 如果上下文标注了 @Validated 则仅当与目标分组相交时应用
     * 3) 其他情况不应用
     */
    private boolean shouldApplyValidation(Class<?>[] annotationGroups, Class<?>[] validationGroups, 
                                        Optional<SlashDocContext> contextOpt) {
        // With no context every constraint is documented.
        if (!contextOpt.isPresent()) {
            return true;
        }
        
        SlashDocContext context = contextOpt.get();
        Optional<Valid> valid = context.findAnnotation(Valid.class);
        Optional<Validated> validated = context.findAnnotation(Validated.class);
        
        // @Valid is checked first, so when both annotations are present the constraint always
        // applies.
        if (valid.isPresent()) {
            return true;
        }
        
        if (validated.isPresent()) {
            // Compares the @Validated groups against the constraint's own groups.
            return intersectClass(validationGroups, annotationGroups);
        }
        
        return false;
    }
    
    /**
     * 判断两组分组是否相交；
     * 若任一组为空，则仅当 groupsA 为空时视为相交
     */
    private boolean intersectClass(Class<?>[] groupsA, Class<?>[] groupsB) {
        // Both non-empty: true on any shared class, e.g. Validated {Create} against constraint
        // {Create, Update} is true, against {Update} false.
        if (groupsA != null && groupsA.length != 0 && groupsB != null && groupsB.length != 0) {
            for (Class<?> a : groupsA) {
                for (Class<?> b : groupsB) {
                    if (a.equals(b)) {
                        return true;
                    }
                }
            }
            return false;
        }
        
        // If either side is empty the result depends only on groupsA: @Validated with no groups
        // applies every constraint, while @Validated(Create) against a constraint with no groups
        // gives false.
        return groupsA == null || groupsA.length == 0;
    }
    
    /**
     * 添加到必填列表 Required
     */
    private void addToRequired(Schema schema, String fieldName) {
        // The extensions map may be absent on a fresh schema, so it is created before the flag is
        // stored.
        if (schema.getExtensions() == null) {
            schema.setExtensions(new HashMap<>());
        }
        schema.getExtensions().put("x-required", true);
    }
    
    /**
     * 追加描述
     */
    private void appendDescription(Schema schema, String addition) {
        // e.g. null or "" gives "[必填]", "id" gives "id [必填]", and text already containing the
        // addition anywhere is left unchanged.
        String current = schema.getDescription();
        if (current == null || current.isEmpty()) {
            schema.setDescription("[" + addition + "]");
        } else if (!current.contains(addition)) {
            schema.setDescription(current + " [" + addition + "]");
        }
    }
    
    // 通过反射读取私有字段
    private Class<?> getRawClassFromJsonUnwrappedHandler(AnnotatedType type) {
        // Reads the private jsonUnwrappedHandler field of swagger's AnnotatedType through
        // setAccessible; if the field is absent or access is refused, the exception is logged and
        // the declared-type fallback is used.
        try {
            // 使用反射读取私有字段
            Field field = AnnotatedType.class.getDeclaredField("jsonUnwrappedHandler");
            field.setAccessible(true);
            
            Object jsonUnwrappedHandler = field.get(type);
            if (jsonUnwrappedHandler != null) {
                logger.debug("jsonUnwrappedHandler: {}", jsonUnwrappedHandler.getClass().getName());
                
                // 如果 jsonUnwrappedHandler 是 Class 类型，直接返回
                if (jsonUnwrappedHandler instanceof Class) {
                    // A Class stored directly is taken as the class that declares the property.
                    return (Class<?>) jsonUnwrappedHandler;
                }
                
                // 否则从其捕获的属性成员中取得声明该属性的类
                for (Field captured : jsonUnwrappedHandler.getClass().getDeclaredFields()) {
                    captured.setAccessible(true);
                    if (captured.get(jsonUnwrappedHandler) instanceof AnnotatedMember member) {
                        return member.getDeclaringClass();
                    }
                }
            }
        } catch (Exception e) {
            // After any failure, or when nothing matched, control falls through to the
            // declared-type lookup below.
            logger.warn("Error accessing jsonUnwrappedHandler: {}", e.getMessage(), e);
        }
        
        // 如果上述方法失败，尝试其他方式获取类信息
        return getRawClassFromAnnotatedType(type);
    }
    
    /**
     * Fallback: the property's own type, e.g. List<String> resolves to List, so the field search
     * then runs in that type rather than in the class declaring the property.
     */
    private Class<?> getRawClassFromAnnotatedType(AnnotatedType type) {
        try {
            // 尝试从类型信息中获取 Class
            if (type.getType() instanceof Class) {
                return (Class<?>) type.getType();
            } else if (type.getType() instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type.getType();
                if (pt.getRawType() instanceof Class) {
                    return (Class<?>) pt.getRawType();
                }
            }
        } catch (Exception e) {
            // Failures are logged and yield null, which makes extractFieldFromType give up.
            logger.warn("Error getting raw class from AnnotatedType: {}", e.getMessage(), e);
        }
        return null;
    }
    
    /**
     * Names without underscores, or null, come back unchanged, so callers can compare the result
     * with equals to detect a conversion.
     */
    private String convertToCamelCase(String underscoreName) {
        if (underscoreName == null || !underscoreName.contains("_")) {
            return underscoreName;
        }
        
        StringBuilder result = new StringBuilder();
        // split drops trailing empty parts, so "name_" yields just "name".
        String[] parts = underscoreName.split("_");
        
        // 第一个部分保持原样
        result.append(parts[0]);
        
        // 后续部分首字母大写
        for (int i = 1; i < parts.length; i++) {
            // Empty parts from consecutive underscores are skipped, so "a__b" becomes "aB".
            if (parts[i].length() > 0) {
                result.append(Character.toUpperCase(parts[i].charAt(0)))
                      .append(parts[i].substring(1).toLowerCase());
            }
        }
        
        return result.toString();
    }
}
