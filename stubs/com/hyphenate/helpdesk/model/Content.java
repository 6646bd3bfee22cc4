package com.hyphenate.helpdesk.model;

// Stand-in for the help-desk chat SDK's message contents (not served): what a message carries
// beside its body (visitor, queue or agent identity).
public interface Content {
}
