package com.drarenor.app.host;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWOnLoad;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.DWServiceChainContext;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRestfulRequest;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.app.standin.PlatformStandInServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.DelegatingWebMvcConfiguration;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Stand-in for the platform host: loads the module's Spring context with its settings, calls its
 * {@link DWOnLoad} methods, serves each {@link DWRequestMapping} path as a JSON POST and the module's
 * Spring MVC controllers on an embedded Jetty.
 */
public class DWModuleHost {

    private static final Log log = LogFactory.getLog(DWModuleHost.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static boolean standInsStarted;

    public static void main(String[] args) throws Exception {
        startStandIns();
        ApplicationContext context = loadModule();
        serve(context, Integer.parseInt(DWApplicationConfigUtils.getProperty("server.port"))).join();
    }

    /** Starts the platform services' stand-in on a copy of its data file, and Elasticsearch. */
    public static synchronized void startStandIns() throws Exception {
        if (standInsStarted) {
            return;
        }
        Path tData = Files.createDirectories(Path.of("target")).resolve("platform-data.json");
        Files.copy(Path.of("stubs/platform-data.json"), tData, StandardCopyOption.REPLACE_EXISTING);
        PlatformStandInServer.start(Integer.parseInt(DWApplicationConfigUtils.getProperty("standin.port")), tData.toString());
        ElasticsearchLauncher.start();
        standInsStarted = true;
    }

    /** Loads the module's context with its settings in the environment and calls its on-load methods. */
    public static ApplicationContext loadModule() throws Exception {
        GenericXmlApplicationContext context = new GenericXmlApplicationContext();
        for (String tFile : new String[]{"processor/mdc.properties", "application.properties"}) {
            context.getEnvironment().getPropertySources().addLast(new PropertiesPropertySource(tFile, PropertiesLoaderUtils.loadAllProperties(tFile)));
        }
        context.load("classpath:mdc-context.xml");
        context.refresh();
        for (Object tBean : context.getBeansOfType(DWService.class).values()) {
            for (Class<?> tInterface : AopUtils.getTargetClass(tBean).getInterfaces()) {
                for (Method tMethod : tInterface.getMethods()) {
                    if (tMethod.isAnnotationPresent(DWOnLoad.class)) {
                        tMethod.invoke(tBean);
                    }
                }
            }
        }
        return context;
    }

    /** Calls one operation as the host does for a request: headers in the service context, body in a request. */
    public static Object call(Object pBean, Method pMethod, String pBody, Map<String, Object> pHeaders) throws Exception {
        DWServiceContext.getContext().setRequestHeader(new HashMap<>(pHeaders));
        DWServiceChainContext.getContext().getTraceElement().setName(pMethod.getAnnotation(DWRequestMapping.class) == null ? pMethod.getName() : pMethod.getAnnotation(DWRequestMapping.class).path());
        try {
            return pMethod.invoke(pBean, new DWRestfulRequest(pBody));
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    public static Server serve(ApplicationContext pContext, int pPort) throws Exception {
        ServletContextHandler tHandler = new ServletContextHandler();
        for (Object tBean : pContext.getBeansOfType(DWService.class).values()) {
            for (Class<?> tInterface : AopUtils.getTargetClass(tBean).getInterfaces()) {
                if (!tInterface.isAnnotationPresent(DWRestfulService.class)) {
                    continue;
                }
                for (Method tMethod : tInterface.getMethods()) {
                    DWRequestMapping tMapping = tMethod.getAnnotation(DWRequestMapping.class);
                    if (tMapping != null) {
                        tHandler.addServlet(new ServletHolder(new OperationServlet(tBean, tMethod)), tMapping.path());
                    }
                }
            }
        }
        AnnotationConfigWebApplicationContext tWebContext = new AnnotationConfigWebApplicationContext();
        tWebContext.setParent(pContext);
        tWebContext.register(MvcConfig.class);
        tHandler.addServlet(new ServletHolder(new DispatcherServlet(tWebContext)), "/");
        Server tServer = new Server(pPort);
        tServer.setHandler(tHandler);
        tServer.start();
        log.info("Module served on port " + pPort);
        return tServer;
    }

    /** Spring MVC over the module's controllers, which live in the parent (module) context. */
    @Configuration
    public static class MvcConfig extends DelegatingWebMvcConfiguration {
        @Override
        protected RequestMappingHandlerMapping createRequestMappingHandlerMapping() {
            RequestMappingHandlerMapping tMapping = new RequestMappingHandlerMapping();
            tMapping.setDetectHandlerMethodsInAncestorContexts(true);
            return tMapping;
        }
    }

    static class OperationServlet extends HttpServlet {
        private final Object bean;
        private final Method method;

        OperationServlet(Object pBean, Method pMethod) {
            bean = pBean;
            method = pMethod;
        }

        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            Map<String, Object> tHeaders = new HashMap<>();
            for (String tName : Collections.list(req.getHeaderNames())) {
                tHeaders.put(tName, req.getHeader(tName));
            }
            resp.setContentType("application/json;charset=UTF-8");
            if (!method.isAnnotationPresent(AllowAnonymous.class) && tHeaders.get("token") == null) {
                resp.setStatus(401);
                resp.getWriter().write("{\"message\":\"token required\"}");
                return;
            }
            String tBody = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            try {
                MAPPER.writeValue(resp.getOutputStream(), call(bean, method, tBody, tHeaders));
            } catch (Exception e) {
                log.error(method.getName() + " failed", e);
                resp.setStatus(500);
                MAPPER.writeValue(resp.getOutputStream(), Collections.singletonMap("message", String.valueOf(e.getMessage())));
            }
        }
    }
}
