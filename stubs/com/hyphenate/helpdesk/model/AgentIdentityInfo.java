package com.hyphenate.helpdesk.model;

// Stand-in for the help-desk chat SDK's agent identity (not served): the agent a message asks for.
public class AgentIdentityInfo implements Content {

    public String agentName;

    public AgentIdentityInfo agentName(String agentName) {
        this.agentName = agentName;
        return this;
    }
}
