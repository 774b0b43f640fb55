/*
 * Holds one process-wide RabbitMQ connection and publishes text messages through it with broker
 * confirmation. Loading the class runs the private constructor, which reads
 * MdcApplicationParameter, opens the connection and declares the exchange, queue and binding. If
 * that fails, the instance stays null and every getRabbitMQManager call throws. Each
 * publishMessage call opens and closes its own channel on the shared connection.
 */
package com.drarenor.metadatacache.mq;

import com.drarenor.metadatacache.MdcApplicationParameter;
import com.drarenor.metadatacache.model.MqPublishParam;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RabbitMqManager {

    protected final Log log = LogFactory.getLog(getClass());

    private static RabbitMqManager rabbitMQManager = null;
    private final Connection connection;

    static {
        try {
            rabbitMQManager = new RabbitMqManager();
        } catch (Exception e) {
            // The failure is only printed, not rethrown, so the class still loads and the problem
            // surfaces later through getRabbitMQManager.
            e.printStackTrace();
        }

    }

    public static RabbitMqManager getRabbitMQManager() {
        if (rabbitMQManager == null)
            throw new RuntimeException("RabbitMQ created failed");
        return rabbitMQManager;
    }

    private RabbitMqManager() throws Exception {
        // The host is the only setting checked here; a non-numeric port makes Integer.parseInt
        // throw, and the static block catches that too.
        if(null == MdcApplicationParameter._MQ_HOST || MdcApplicationParameter._MQ_HOST.length() == 0){
           throw new RuntimeException("mdc rabbitmq properties config error");
        }
        ConnectionFactory factory = new ConnectionFactory();
        factory.setUsername(MdcApplicationParameter._MQ_USERNAME);
        factory.setPassword(MdcApplicationParameter._MQ_PASSWORD);
        factory.setHost(MdcApplicationParameter._MQ_HOST);
        // An empty virtual host leaves the factory's default in place.
        if (!MdcApplicationParameter._MQ_VIRTUAL_HOST.isEmpty()) {
            factory.setVirtualHost(MdcApplicationParameter._MQ_VIRTUAL_HOST);
        }
        factory.setPort(Integer.parseInt(MdcApplicationParameter._MQ_PORT));
        this.connection = factory.newConnection();
        // This short-lived channel declares a durable exchange, a durable, non-exclusive,
        // non-auto-delete queue and their binding, then closes; the connection stays open for
        // publishing.
        try (Channel tChannel = this.connection.createChannel()) {
            tChannel.exchangeDeclare(MdcApplicationParameter._MQ_EXCHANGE_NAME, MdcApplicationParameter._MQ_EXCHANGE_TYPE, true);
            tChannel.queueDeclare(MdcApplicationParameter._MQ_QUEUE_NAME, true, false, false, null);
            tChannel.queueBind(MdcApplicationParameter._MQ_QUEUE_NAME, MdcApplicationParameter._MQ_EXCHANGE_NAME, MdcApplicationParameter._MQ_ROUTING_KEY);

        } catch (Exception e) {
            log.error("Creat queue failed.", e);
            throw e;
        }
    }

    public boolean publishMessage(MqPublishParam publishParam) {
        boolean result = false;
        // Invalid input throws to the caller, while a failure during publishing is logged and
        // reported as false.
        if (null == publishParam.getMessage() || publishParam.getMessage().isEmpty()) {
            throw new RuntimeException("message can't be empty");
        }
        if (publishParam.getQueueName() == null || publishParam.getQueueName().isEmpty()) {
            throw new RuntimeException("queueName can't be empty");
        } else if (publishParam.getRoutingKey() == null || publishParam.getRoutingKey().isEmpty()) {
            throw new RuntimeException("routingKey can't be empty");
        }
        try (Channel channel = connection.createChannel()) {
            // Confirm mode makes waitForConfirmsOrDie block until the broker acknowledges. A nack
            // or error throws, so result stays false.
            channel.confirmSelect();
            // getBytes() encodes the message with the platform default charset.
            channel.basicPublish(publishParam.getExchangeName(), publishParam.getRoutingKey(), null, publishParam.getMessage().getBytes());
            channel.waitForConfirmsOrDie();
            result = true;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return result;
    }
}
