package com.hyphenate.helpdesk.model;

// Stand-in for the help-desk chat SDK's visitor information (not served).
public class VisitorInfo implements Content {

    public String nickName, name, email, phone;

    public VisitorInfo nickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public VisitorInfo name(String name) {
        this.name = name;
        return this;
    }

    public VisitorInfo email(String email) {
        this.email = email;
        return this;
    }

    public VisitorInfo phone(String phone) {
        this.phone = phone;
        return this;
    }
}
