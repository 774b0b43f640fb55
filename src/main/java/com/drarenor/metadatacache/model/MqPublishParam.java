/*
 * Plain holder, not an entity, for the exchange, queue, routing key and message of one RabbitMQ
 * publish.
 */
package com.drarenor.metadatacache.model;

import lombok.Getter;
import lombok.Setter;

/**
 * RabbitMQ 發送參數
 */
@Getter
@Setter
public class MqPublishParam {
    private String exchangeName;
    private String queueName;
    private String routingKey;
    private String message;
}
