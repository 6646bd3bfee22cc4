package com.hyphenate.helpdesk.model;

// Stand-in for the help-desk chat SDK's content factory (not served).
public class ContentFactory {

    /**
     * Ignores the JSON and returns an empty object; the SDK's factory fills it from the JSON.
     */
    public static VisitorInfo createVisitorInfo(String json) {
        return new VisitorInfo();
    }

    public static QueueIdentityInfo createQueueIdentityInfo(String json) {
        return new QueueIdentityInfo();
    }

    public static AgentIdentityInfo createAgentIdentityInfo(String json) {
        return new AgentIdentityInfo();
    }
}
