/*
 * Wraps springdoc's request-body calculation so that, while it runs, the current thread carries a
 * context describing the handler method and parameter being documented. Code reached during schema
 * resolution can read that context through SlashDocContextThreadLocal.get().
 */
package site.cymerex.slashdocstarter.plugin.springdoc;

import io.swagger.v3.oas.models.Components;

import org.springdoc.core.models.MethodAttributes;
import org.springdoc.core.models.ParameterInfo;
import org.springdoc.core.models.RequestBodyInfo;
import org.springdoc.core.service.GenericParameterService;
import org.springdoc.core.service.RequestBodyService;
import org.springdoc.core.utils.PropertyResolverUtils;
import org.springframework.core.MethodParameter;

import site.cymerex.slashdocstarter.context.SlashDocContext;
import site.cymerex.slashdocstarter.context.SlashDocContextThreadLocal;

/**
 * 解析 @RequestBody 的 schema 期间，当前线程持有该处理方法的 SlashDocContext
 */
public class SlashDocRequestBodyService extends RequestBodyService {

    public SlashDocRequestBodyService(GenericParameterService parameterBuilder, PropertyResolverUtils propertyResolverUtils) {
        super(parameterBuilder, propertyResolverUtils);
    }

    @Override
    public void calculateRequestBodyInfo(Components components, MethodAttributes methodAttributes,
                                         ParameterInfo parameterInfo, RequestBodyInfo requestBodyInfo) {
        MethodParameter methodParameter = parameterInfo.getMethodParameter();
        // A new context is built per call, so one body's method, parameter and index never carry
        // over into another's; the request flag marks this as input rather than a response.
        SlashDocContext context = new SlashDocContext();
        context.setCurrentMethod(methodParameter.getMethod());
        context.setCurrentParameter(methodParameter.getParameter());
        context.setParameterIndex(methodParameter.getParameterIndex());
        context.setRequest(true);
        SlashDocContextThreadLocal.set(context);
        try {
            super.calculateRequestBodyInfo(components, methodAttributes, parameterInfo, requestBodyInfo);
        } finally {
            // Cleared even when the base call throws, so later work on the same pooled thread sees
            // no stale context.
            SlashDocContextThreadLocal.remove();
        }
    }
}
