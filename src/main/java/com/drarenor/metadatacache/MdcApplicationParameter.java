/*
 * Holds message-queue, Redis, timeout and host settings as public static fields that other code
 * reads directly. Spring first calls setApplicationContext, which stores the context in
 * MdcSpringContextUtil, and then afterPropertiesSet, which runs loadParameters. loadParameters
 * reads each raw string through MdcSpringContextUtil.getProperty and copies or parses it into the
 * public fields. Until the bean is initialized, those fields stay null, and _TIME_RANDOM stays 0.
 */
package com.drarenor.metadatacache;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.module.DWModulePropertiesUtils;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.util.MdcSpringContextUtil;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component("mdcApplicationParameter")
public class MdcApplicationParameter implements InitializingBean, ApplicationContextAware {

    //region properties key
    private static String PK_MQ_PORT = DWModulePropertiesUtils.getProperty("processor", "mdc", "mq.port");
    private static String PK_MQ_USERNAME = DWModulePropertiesUtils.getProperty("processor", "mdc", "mq.username");
    private static String PK_MQ_PASSWORD = DWModulePropertiesUtils.getProperty("processor", "mdc", "mq.password");
    private static String PK_MQ_HOST = DWModulePropertiesUtils.getProperty("processor", "mdc", "mq.host");
    private static String PK_MQ_VIRTUAL_HOST = DWModulePropertiesUtils.getProperty("processor", "mdc", "mq.virtual.host");
    private static String PK_MQ_EXCHANGE_NAME = DWModulePropertiesUtils.getProperty("processor", "mdc", "mq.exchange.name");
    private static String PK_MQ_EXCHANGE_TYPE = DWModulePropertiesUtils.getProperty("processor", "mdc", "mq.exchange.type");
    private static String PK_MQ_QUEUE_NAME = DWModulePropertiesUtils.getProperty("processor", "mdc", "mq.queue.name");
    private static String PK_MQ_ROUTING_KEY = DWModulePropertiesUtils.getProperty("processor", "mdc", "mq.routing.key");
    private static String PK_ERP_LIST = DWModulePropertiesUtils.getProperty("processor", "mdc", "erp.list");

    private static String tRedisHost = DWModulePropertiesUtils.getProperty("processor", "mdc", "spring.redis.host");
    private static String tRedisDb= DWModulePropertiesUtils.getProperty("processor", "mdc", "spring.redis.database");
    private static String tRedisPort= DWModulePropertiesUtils.getProperty("processor", "mdc", "spring.redis.port");
    private static String tRedisPassword= DWModulePropertiesUtils.getProperty("processor", "mdc", "spring.redis.password");
    /**
     * Unlike the keys above, the two timing values are read from the application-wide config
     * rather than the module properties.
     */
    private static String TIME_OUT = DWApplicationConfigUtils.getProperty("time.out");
    private static String TIME_RANDOM = DWApplicationConfigUtils.getProperty("time.random");

    private static String PK_CAC_HOST = DWModulePropertiesUtils.getProperty("processor", "mdc", "cacUrl");
    private static String PK_EOC_HOST = DWModulePropertiesUtils.getProperty("processor", "mdc", "eocUrl");
    private static String PK_IAM_HOST = DWModulePropertiesUtils.getProperty("processor", "mdc", "iamUrl");
    //endregion

    //region parameter value
    public static String _MQ_PORT;
    /**
     * Public parsed values, written only by loadParameters. Reading them before this bean
     * initializes gives null, or 0 for the primitive _TIME_RANDOM.
     */
    public static String _MQ_USERNAME;
    public static String _MQ_PASSWORD;
    public static String _MQ_HOST;
    public static String _MQ_VIRTUAL_HOST;
    public static String _MQ_EXCHANGE_NAME;
    public static String _MQ_EXCHANGE_TYPE;
    public static String _MQ_QUEUE_NAME;
    public static String _MQ_ROUTING_KEY;
    public static String _ERP_LIST;

    public static String _REDIS_HOST;
    public static String _REDIS_PORT;
    public static String _REDIS_PASSWORD;
    /**
     * Redis database index as an Integer. It defaults to 0 when the property is absent.
     */
    public static Integer _REDIS_DB;
    public static Long _TIME_OUT;
    /**
     * A primitive int, so it is never null, unlike the boxed fields around it.
     */
    public static int _TIME_RANDOM;

    public static String _CAC_HOST;
    public static String _EOC_HOST;
    public static String _IAM_HOST;
    //endregion

    public void loadParameters() {
        // Each key is looked up through MdcSpringContextUtil, which relies on the context that
        // setApplicationContext stored earlier in the Spring lifecycle.
        PK_MQ_PORT = MdcSpringContextUtil.getProperty("mq.port");
        PK_MQ_USERNAME = MdcSpringContextUtil.getProperty("mq.username");
        PK_MQ_PASSWORD = MdcSpringContextUtil.getProperty("mq.password");
        PK_MQ_HOST = MdcSpringContextUtil.getProperty("mq.host");
        PK_MQ_VIRTUAL_HOST = MdcSpringContextUtil.getProperty("mq.virtual.host");
        PK_MQ_EXCHANGE_NAME = MdcSpringContextUtil.getProperty("mq.exchange.name");
        PK_MQ_EXCHANGE_TYPE = MdcSpringContextUtil.getProperty("mq.exchange.type");
        PK_MQ_QUEUE_NAME = MdcSpringContextUtil.getProperty("mq.queue.name");
        PK_MQ_ROUTING_KEY = MdcSpringContextUtil.getProperty("mq.routing.key");
        PK_ERP_LIST = MdcSpringContextUtil.getProperty("erp.list");

        tRedisHost=MdcSpringContextUtil.getProperty("spring.redis.host");
        tRedisDb= MdcSpringContextUtil.getProperty("spring.redis.database");
        tRedisPort=MdcSpringContextUtil.getProperty("spring.redis.port");
        tRedisPassword=MdcSpringContextUtil.getProperty("spring.redis.password");
        TIME_OUT = MdcSpringContextUtil.getProperty("time.out");
        TIME_RANDOM = MdcSpringContextUtil.getProperty("time.random");

        PK_CAC_HOST = MdcSpringContextUtil.getProperty("cacUrl");
        PK_EOC_HOST = MdcSpringContextUtil.getProperty("eocUrl");
        PK_IAM_HOST = MdcSpringContextUtil.getProperty("iamUrl");

        _MQ_PORT = PK_MQ_PORT;
        _MQ_USERNAME = PK_MQ_USERNAME;
        _MQ_PASSWORD = PK_MQ_PASSWORD;
        _MQ_HOST = PK_MQ_HOST;
        _MQ_VIRTUAL_HOST = PK_MQ_VIRTUAL_HOST;
        _MQ_EXCHANGE_NAME = PK_MQ_EXCHANGE_NAME;
        _MQ_EXCHANGE_TYPE = PK_MQ_EXCHANGE_TYPE;
        _MQ_QUEUE_NAME = PK_MQ_QUEUE_NAME;
        _MQ_ROUTING_KEY = PK_MQ_ROUTING_KEY;
        _ERP_LIST = PK_ERP_LIST;

        _REDIS_HOST = tRedisHost;
        // Preset to 0 so that a missing "spring.redis.database" selects database 0. For example, a
        // value of "3" yields 3. A non-numeric or empty value makes parseInt throw
        // NumberFormatException, which aborts bean initialization.
        _REDIS_DB = 0;
        if (null != tRedisDb){
            _REDIS_DB = Integer.parseInt(tRedisDb);
        }
        _REDIS_PORT = tRedisPort;
        _REDIS_PASSWORD = tRedisPassword;
        // A null property falls back to the MdcConstant defaults. Only null is checked, so an
        // empty or non-numeric string throws NumberFormatException here.
        _TIME_OUT = null == TIME_OUT ? MdcConstant.TIME_OUT.longValue() : Long.parseLong(TIME_OUT);
        _TIME_RANDOM = null == TIME_RANDOM ? MdcConstant.TIME_RANDOM : Integer.parseInt(TIME_RANDOM);

        _CAC_HOST = PK_CAC_HOST;
        _EOC_HOST = PK_EOC_HOST;
        _IAM_HOST = PK_IAM_HOST;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this once, after dependency injection, so loadParameters runs only after
        // the context has been stored.
        loadParameters();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring invokes this ApplicationContextAware callback before afterPropertiesSet, so the
        // static context is assigned by the time loadParameters reads properties.
        MdcSpringContextUtil.context = applicationContext;
    }
}
