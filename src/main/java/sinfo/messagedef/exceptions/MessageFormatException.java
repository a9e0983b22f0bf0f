/*
 * A SystemException subclass signalling a wrongly defined message structure; its four constructors
 * pass the message and/or cause straight to the matching SystemException constructor and add no
 * state.
 */
package sinfo.messagedef.exceptions;

import sinfo.common.exceptions.SystemException;

/**
 * 電文構造の定義が誤っている場合に使われる例外クラスです。
 * 
 */
public class MessageFormatException extends SystemException {

    private static final long serialVersionUID = -7084760141193252944L;

    public MessageFormatException() {
        super();
    }

    public MessageFormatException(String message) {
        super(message);
    }

    public MessageFormatException(Throwable cause) {
        super(cause);
    }

    public MessageFormatException(String message, Throwable cause) {
        super(message, cause);
    }

}
