package com.hyphenate.helpdesk.model;

// Stand-in for the help-desk chat SDK's queue identity (not served): the queue a message asks for.
public class QueueIdentityInfo implements Content {

    public String queueName;

    public QueueIdentityInfo queueName(String queueName) {
        this.queueName = queueName;
        return this;
    }
}
