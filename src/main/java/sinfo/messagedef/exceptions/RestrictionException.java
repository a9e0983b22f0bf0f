/*
 * A SystemException subclass signalling that a field value breaks its data type's restriction; its
 * four constructors pass message and/or cause straight to SystemException and add no state.
 */
package sinfo.messagedef.exceptions;

import sinfo.common.exceptions.SystemException;

/**
 * フィールド値がデータ型の制限を違反とする場合に使われる例外クラスです。
 * 
 */
public class RestrictionException extends SystemException {

    private static final long serialVersionUID = 7442307666324584698L;

    public RestrictionException() {
        super();
    }

    public RestrictionException(String message) {
        super(message);
    }

    public RestrictionException(Throwable cause) {
        super(cause);
    }

    public RestrictionException(String message, Throwable cause) {
        super(message, cause);
    }

}
