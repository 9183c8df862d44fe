/*
 * Carries a list of Notice messages in a status-carrying result, kept exactly as it was passed to
 * setMessages.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.message.Notice;

import java.util.List;

public class MessageListResult extends BaseResult {

    private List<Notice> messages;

    public List<Notice> getMessages() {
        return messages;
    }

    public void setMessages(List<Notice> messages) {
        this.messages = messages;
    }
}
