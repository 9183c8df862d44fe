package com.talrizo.core.model.message.body;

/**
 * Body for TYPE_FOLLOW; the follower is the inherited userId.
 */
public class FollowMessage extends MessageBody {

}
