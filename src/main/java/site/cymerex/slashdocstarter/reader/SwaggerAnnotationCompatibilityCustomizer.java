/*
 * Copies metadata from Swagger 2 @ApiModelProperty annotations on Java fields into the component
 * schemas of a springdoc OpenAPI 3 document. customise walks every component schema and asks
 * getClassForSchema for a matching class; processSchemaProperties then pairs each property with a
 * field through getField and hands the pair to processApiModelProperty. processApiModelProperty
 * fills in the description and example where they are empty and records the other annotation
 * attributes as x- extensions. A thread-local flag makes a nested call on the same thread return
 * at once, and failures at each level are logged instead of thrown.
 */
package site.cymerex.slashdocstarter.reader;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Schema;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springdoc.core.customizers.OpenApiCustomizer;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Swagger 注解兼容性自定义器
 * <p>
 * 处理旧的 Swagger 2.x 注解与 SpringDoc OpenAPI 3.0 的兼容性
 * <p>
 * 主要解决：
 * 1. @ApiModelProperty 注解在 OpenAPI 3.0 中的兼容性
 * 2. 处理 Schema 中的属性描述信息
 */
@Component
public class SwaggerAnnotationCompatibilityCustomizer implements OpenApiCustomizer {

    private static final Logger logger = LoggerFactory.getLogger(SwaggerAnnotationCompatibilityCustomizer.class);

    /**
     * 线程本地变量，用于防止重复处理
     */
    private static final ThreadLocal<Boolean> PROCESSED_FLAG = ThreadLocal.withInitial(() -> false);

    /**
     * The flag is set before any work and removed in finally, so a re-entrant call during
     * processing is skipped, while a later separate call on the same thread runs again.
     */
    @Override
    public void customise(OpenAPI openApi) {
        // 防止重复处理
        if (PROCESSED_FLAG.get()) {
            logger.debug("Swagger注解兼容性已经处理过，跳过重复处理");
            return;
        }

        try {
            // Setting the flag inside the try means the finally clears it even when processing
            // throws.
            PROCESSED_FLAG.set(true);
            logger.debug("开始处理Swagger注解兼容性");

            Map<String, Schema> schemas = openApi.getComponents().getSchemas();
            if (schemas != null) {
                logger.debug("找到 {} 个schema", schemas.size());

                for (Map.Entry<String, Schema> entry : schemas.entrySet()) {
                    String schemaName = entry.getKey();
                    Schema schema = entry.getValue();

                    logger.debug("处理schema: {}", schemaName);

                    // 通过反射获取对应的类
                    Class<?> clazz = getClassForSchema(schemaName, schema, schemas, openApi);
                    // Schemas whose class cannot be resolved are left exactly as springdoc
                    // produced them.
                    if (clazz != null) {
                        logger.debug("找到类 {} 对应的 schema {}", clazz.getName(), schemaName);
                        processSchemaProperties(schema, clazz);
                    } else {
                        logger.debug("无法找到与schema名称 '{}' 对应的类", schemaName);
                    }
                }
            } else {
                logger.debug("没有找到任何schema");
            }

            logger.debug("完成处理Swagger注解兼容性");
        } catch (Exception e) {
            logger.warn("处理Swagger注解兼容性时发生错误: {}", e.getMessage(), e);
        } finally {
            // remove drops this thread's entry, so the next get falls back to the initial value
            // false.
            PROCESSED_FLAG.remove();
        }
    }

    /**
     * 根据 Schema 获取对应的 Java 类
     *
     * @param schemaName Schema 名称
     * @param schema     OpenAPI Schema
     * @param allSchemas 所有 Schema
     * @param openApi    OpenAPI 对象
     * @return 对应的类，找不到返回 null
     */
    private Class<?> getClassForSchema(String schemaName, Schema schema, Map<String, Schema> allSchemas, OpenAPI openApi) {
        // Four lookups run in order and the first loaded class wins: the schema name itself, the
        // schema's x-class-name extension, its x-original-class extension, then the document-level
        // x-class-mappings map. A simple name such as "User" with no package usually fails here
        // and falls through to the extensions.
        try {
            // 首先尝试直接通过类名加载
            Class<?> clazz = Class.forName(schemaName);
            logger.debug("直接通过类名找到类: {}", schemaName);
            return clazz;
        } catch (ClassNotFoundException e) {
            logger.debug("无法直接通过类名找到类: {}, 尝试其他方式", schemaName);
        } catch (Exception e) {
            // Any exception other than ClassNotFoundException ends the lookup with null, and the
            // extension lookups are not tried.
            logger.warn("获取类时发生错误: {}", e.getMessage(), e);
            return null;
        }

        // 尝试通过 Schema 的扩展属性获取类名
        if (schema.getExtensions() != null) {
            // Only a String value is used; a missing key or a value of another type falls through
            // to x-original-class.
            Object className = schema.getExtensions().get("x-class-name");
            if (className instanceof String) {
                try {
                    Class<?> clazz = Class.forName((String) className);
                    logger.debug("通过扩展属性找到类: {}", className);
                    return clazz;
                } catch (ClassNotFoundException ex) {
                    logger.debug("无法通过扩展属性找到类: {}", className);
                }
            }

            // 尝试从 x-original-class 获取
            className = schema.getExtensions().get("x-original-class");
            if (className instanceof String) {
                try {
                    Class<?> clazz = Class.forName((String) className);
                    logger.debug("通过x-original-class扩展属性找到类: {}", className);
                    return clazz;
                } catch (ClassNotFoundException ex) {
                    logger.debug("无法通过x-original-class扩展属性找到类: {}", className);
                }
            }
        }

        // 尝试通过 OpenAPI 的扩展属性获取类映射
        if (openApi.getExtensions() != null) {
            // x-class-mappings must be a Map keyed by schema name whose values are fully qualified
            // class names as Strings.
            Object classMappings = openApi.getExtensions().get("x-class-mappings");
            if (classMappings instanceof Map) {
                Map<?, ?> mappings = (Map<?, ?>) classMappings;
                Object className = mappings.get(schemaName);
                if (className instanceof String) {
                    try {
                        Class<?> clazz = Class.forName((String) className);
                        logger.debug("通过OpenAPI扩展属性找到类: {}", className);
                        return clazz;
                    } catch (ClassNotFoundException ex) {
                        logger.debug("无法通过OpenAPI扩展属性找到类: {}", className);
                    }
                }
            }
        }

        logger.debug("无法找到与schema名称 '{}' 对应的类", schemaName);
        return null;
    }

    /**
     * 处理 Schema 中的属性
     *
     * @param schema Schema
     * @param clazz  类对象
     */
    private void processSchemaProperties(Schema schema, Class<?> clazz) {
        // Schemas without properties, such as plain references or primitive types, have nothing to
        // match against fields.
        if (schema.getProperties() == null) {
            return;
        }

        try {
            Map<String, Object> properties = schema.getProperties();
            logger.debug("处理类 {} 的 {} 个属性", clazz.getName(), properties.size());

            for (Map.Entry<String, Object> propertyEntry : properties.entrySet()) {
                String propertyName = propertyEntry.getKey();
                Object propertyObject = propertyEntry.getValue();

                // 确保属性对象是 Schema 类型
                if (propertyObject instanceof Schema) {
                    Schema propertySchema = (Schema) propertyObject;

                    // 通过反射获取字段，使用更健壮的方法
                    Field field = getField(clazz, propertyName);
                    // Properties with no matching field keep their generated description and
                    // example.
                    if (field != null) {
                        processApiModelProperty(field, propertySchema);
                    } else {
                        logger.debug("无法在类 {} 中找到字段 '{}'", clazz.getName(), propertyName);
                    }
                }
            }
        } catch (Exception e) {
            // One failure stops the remaining properties of this schema only; customise goes on to
            // the next schema.
            logger.warn("处理schema属性时发生错误: {}", e.getMessage(), e);
        }
    }

    /**
     * 使用更健壮的方法获取字段
     *
     * @param clazz     类对象
     * @param fieldName 字段名
     * @return 字段对象，找不到返回 null
     */
    private Field getField(Class<?> clazz, String fieldName) {
        // Lookup order: a field declared on clazz under the exact name, then the camel-case form,
        // then ReflectionUtils.findField under both forms. findField also searches superclasses,
        // so inherited fields are found only in this last step.
        try {
            // 首先尝试直接获取声明的字段
            return clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            // 如果找不到，尝试查找可能的变体（下划线到驼峰转换）
            try {
                String camelCaseName = convertToCamelCase(fieldName);
                return clazz.getDeclaredField(camelCaseName);
            } catch (NoSuchFieldException ex) {
                // 如果还是找不到，尝试使用 Spring 的反射工具
                try {
                    // findField returns null instead of throwing when no field on the class or its
                    // superclasses matches.
                    Field field = ReflectionUtils.findField(clazz, fieldName);
                    if (field == null) {
                        // 尝试驼峰转换后的字段名
                        String camelCaseName = convertToCamelCase(fieldName);
                        field = ReflectionUtils.findField(clazz, camelCaseName);
                    }
                    return field;
                } catch (Exception exc) {
                    logger.debug("无法在类 {} 中找到字段 '{}'", clazz.getName(), fieldName);
                    return null;
                }
            }
        } catch (Exception e) {
            logger.warn("获取字段时发生错误: {}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * 将下划线命名转换为驼峰命名
     *
     * @param underscoreName 下划线命名
     * @return 驼峰命名
     */
    private String convertToCamelCase(String underscoreName) {
        // Names without an underscore, and null, come back unchanged, so getField's camel-case
        // retry repeats the same name in that case.
        if (underscoreName == null || !underscoreName.contains("_")) {
            return underscoreName;
        }

        StringBuilder result = new StringBuilder();
        // The first part keeps its case, and every later part is capitalised with the rest
        // lowercased. For example, "USER_NAME_ID" splits into ["USER","NAME","ID"] and becomes
        // "USER" + "Name" + "Id" = "USERNameId".
        String[] parts = underscoreName.split("_");
        result.append(parts[0]);

        for (int i = 1; i < parts.length; i++) {
            // Empty parts come from doubled or leading underscores and are skipped. For example,
            // "a__b" splits into ["a","","b"] and becomes "aB", and "_id" becomes "" + "Id" =
            // "Id".
            if (parts[i].length() > 0) {
                result.append(Character.toUpperCase(parts[i].charAt(0)))
                        .append(parts[i].substring(1).toLowerCase());
            }
        }

        return result.toString();
    }

    /**
     * 处理 @ApiModelProperty 注解
     *
     * @param field          字段对象
     * @param propertySchema 属性 Schema
     */
    private void processApiModelProperty(Field field, Schema propertySchema) {
        try {
            ApiModelProperty apiModelProperty = field.getAnnotation(ApiModelProperty.class);

            // Fields without the annotation leave the property schema untouched.
            if (apiModelProperty != null) {
                logger.debug("处理字段 {} 的 @ApiModelProperty 注解", field.getName());

                // 处理 value 属性 - 设置为描述
                if (!apiModelProperty.value().isEmpty()) {
                    // A description already present, for example from an OpenAPI 3 annotation,
                    // takes priority over value.
                    if (propertySchema.getDescription() == null || propertySchema.getDescription().isEmpty()) {
                        propertySchema.setDescription(apiModelProperty.value());
                        logger.debug("设置字段 {} 的描述为: {}", field.getName(), apiModelProperty.value());
                    } else {
                        logger.debug("字段 {} 的描述已存在: {}", field.getName(), propertySchema.getDescription());
                    }
                }

                // 处理 example 属性
                if (!apiModelProperty.example().isEmpty()) {
                    if (propertySchema.getExample() == null) {
                        // The example is stored as the annotation's String, not converted to the
                        // property's type.
                        propertySchema.setExample(apiModelProperty.example());
                    }
                }

                // 处理 hidden 属性
                if (apiModelProperty.hidden()) {
                    // 以扩展属性标记隐藏字段
                    if (propertySchema.getExtensions() == null) {
                        // The extensions map is created lazily, so a schema gets one only when at
                        // least one attribute needs recording.
                        propertySchema.setExtensions(new HashMap<>());
                    }
                    // x-hidden only marks the property; it stays in the schema's properties map.
                    propertySchema.getExtensions().put("x-hidden", true);
                }

                // 处理 required 属性
                if (apiModelProperty.required()) {
                    if (propertySchema.getExtensions() == null) {
                        propertySchema.setExtensions(new HashMap<>());
                    }
                    // Required is recorded as an extension; the parent schema's required list is
                    // not changed.
                    propertySchema.getExtensions().put("x-required", true);
                }

                // 处理 accessMode 属性
                if (apiModelProperty.accessMode() != ApiModelProperty.AccessMode.AUTO) {
                    if (propertySchema.getExtensions() == null) {
                        propertySchema.setExtensions(new HashMap<>());
                    }
                    propertySchema.getExtensions().put("x-accessMode", apiModelProperty.accessMode().name());
                }

                // 处理 dataType 属性
                if (!apiModelProperty.dataType().isEmpty()) {
                    if (propertySchema.getExtensions() == null) {
                        propertySchema.setExtensions(new HashMap<>());
                    }
                    propertySchema.getExtensions().put("x-dataType", apiModelProperty.dataType());
                }

                // 处理 name 属性
                if (!apiModelProperty.name().isEmpty()) {
                    if (propertySchema.getExtensions() == null) {
                        propertySchema.setExtensions(new HashMap<>());
                    }
                    propertySchema.getExtensions().put("x-name", apiModelProperty.name());
                }

                // 处理 position 属性
                if (apiModelProperty.position() != 0) {
                    if (propertySchema.getExtensions() == null) {
                        propertySchema.setExtensions(new HashMap<>());
                    }
                    propertySchema.getExtensions().put("x-position", apiModelProperty.position());
                }

                // 处理 reference 属性
                if (!apiModelProperty.reference().isEmpty()) {
                    if (propertySchema.getExtensions() == null) {
                        propertySchema.setExtensions(new HashMap<>());
                    }
                    propertySchema.getExtensions().put("x-reference", apiModelProperty.reference());
                }

                // 处理 notes 属性 - 附加到描述中
                if (!apiModelProperty.notes().isEmpty()) {
                    if (propertySchema.getExtensions() == null) {
                        propertySchema.setExtensions(new HashMap<>());
                    }
                    // 将 notes 附加到描述中
                    String description = propertySchema.getDescription();
                    if (description == null || description.isEmpty()) {
                        propertySchema.setDescription(apiModelProperty.notes());
                    } else {
                        propertySchema.setDescription(description + " (" + apiModelProperty.notes() + ")");
                    }
                }
            } else {
                logger.debug("字段 {} 没有 @ApiModelProperty 注解", field.getName());
            }
        } catch (Exception e) {
            logger.warn("处理@ApiModelProperty注解时发生错误: {}", e.getMessage(), e);
        }
    }
}
