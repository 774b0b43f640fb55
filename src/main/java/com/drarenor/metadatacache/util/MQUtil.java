/*
 * Publishes a message string to RabbitMQ using the exchange, queue and routing key held in
 * MdcApplicationParameter, building a fresh MqPublishParam for each call and returning the boolean
 * that publishMessage gives back.
 */
package com.drarenor.metadatacache.util;

import com.drarenor.metadatacache.MdcApplicationParameter;
import com.drarenor.metadatacache.model.MqPublishParam;
import com.drarenor.metadatacache.mq.RabbitMqManager;

/**
 * 透過 RabbitMQ 發送 API metadata 異動訊息
 */
public class MQUtil {

    public static boolean sendApiMetadata(String pMessage) {
        MqPublishParam tParam = new MqPublishParam();
        tParam.setExchangeName(MdcApplicationParameter._MQ_EXCHANGE_NAME);
        tParam.setQueueName(MdcApplicationParameter._MQ_QUEUE_NAME);
        tParam.setRoutingKey(MdcApplicationParameter._MQ_ROUTING_KEY);
        tParam.setMessage(pMessage);
        return RabbitMqManager.getRabbitMQManager().publishMessage(tParam);
    }
}
