/*
 * The message id is the only state added to the record type definition, and it stays null until
 * setMessageId is called.
 */
package sinfo.messagedef.impl;

import sinfo.messagedef.MessageDef;

/**
 * 電文定義です。レコード型定義にメッセージIDを加えます。
 */
public class MessageDefImpl extends RecordTypeDefImpl implements MessageDef {

    private static final long serialVersionUID = 4171092541838237146L;

    private String messageId;

    /**
     * Builds the record part through RecordTypeDefImpl's constructor; the message id is set
     * afterwards.
     */
    public MessageDefImpl(String name, String nameJa, String description) {
        super(name, nameJa, description);
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
