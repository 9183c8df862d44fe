package com.talrizo.core.model;

/**
 * Extra content attached to a topic, feed or banner.
 */
public class TopicExtra extends BaseModel {

}
