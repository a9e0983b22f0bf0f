/*
 * Keeps an in-memory registry of data type and message definitions and answers lookups by name, by
 * message ID or as full lists. Data types sit in a name map plus an ordered list; messages sit in
 * a name map, an ID map and an ordered list. Construction and clear both seed the four built-in
 * simple types through init.
 */
package sinfo.messagedef.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.api.MessageKindEnum;
import sinfo.common.exceptions.SystemException;
import sinfo.messagedef.DataTypeDef;
import sinfo.messagedef.MessageDef;
import sinfo.messagedef.MessageDefManager;

/**
 * 電文管理マネージャークラス。
 * 
 * 
 */
public class MessageDefManagerImpl implements MessageDefManager {

    private Map<String, DataTypeDef> dataTypeMap = new HashMap<String, DataTypeDef>();

    private List<DataTypeDef> dataTypes = new ArrayList<DataTypeDef>();

    private Map<String, MessageDef> msgDefMap = new HashMap<String, MessageDef>();

    private Map<String, MessageDef> msgIdMap = new HashMap<String, MessageDef>();

    private List<MessageDef> msgDefList = new ArrayList<MessageDef>();

    public MessageDefManagerImpl() {
        init();
    }

    /**
     * 指定されたメッセージＩＤの電文定義を検索して返します。
     * 
     * @param id
     *            検索対象となるメッセージＩＤ
     * @param isRequest
     *            true=request,
     * 
     * @return 該当するMessageDef
     */
    @Override
    public MessageDef getMessageDefById(String id, boolean isRequest) {
        MessageDef def = null;
        if (isRequest) {
            // A request lookup appends Q to match the key addMessageType stores for request-like
            // kinds: id A01 with isRequest true reads key A01Q, with false reads A01; an unknown
            // key yields null.
            def = msgIdMap.get(id + "Q");
        } else {
            def = msgIdMap.get(id);
        }
        return def;
    }

    /**
     * すべての電文定義のリストを返します。
     * 
     * @return すべての電文定義のリスト
     */
    @Override
    public List<MessageDef> getMessageDefList() {
        // Returns the live list in registration order, so changes made by callers alter the
        // manager's contents.
        return msgDefList;
    }

    /**
     * データ型名で、データ型定義を検索して返します。
     * 
     * @param name
     *            データ型名
     * 
     * @return 該当するデータ型定義
     */
    @Override
    public DataTypeDef getDataTypeDefByName(String name) {
        return dataTypeMap.get(name);
    }

    /**
     * すべてのデータ型定義のリストを返します。
     * 
     * @return すべてのデータ型定義のリスト
     */
    @Override
    public List<DataTypeDef> getDataTypeDefList() {
        return dataTypes;
    }

    /**
     * データ型定義をマネージャーに登録します。
     * 
     * @param def
     *            データ型定義
     * @throws SystemException
     *             メッセージ定義で例外が発生したとき
     */
    public void addDataType(DataTypeDef def) throws SystemException {
        // A name already registered is rejected before any map or list is touched, keeping
        // dataTypeMap and dataTypes in step.
        if (dataTypeMap.containsKey(def.getName())) {
            throw new SystemException("duplicated data type " + def.getName());
        }
        dataTypeMap.put(def.getName(), def);
        dataTypes.add(def);
    }

    /**
     * 電文定義をマネージャーに登録します。
     * 
     * @param def
     *            電文定義
     * @throws SystemException
     *             メッセージ定義で例外が発生したとき
     */
    public void addMessageType(MessageDef def) throws SystemException {
        if (msgDefMap.containsKey(def.getName())) {
            throw new SystemException("duplicated message name " + def.getName());
        }

        // getKind must not return null, since equals is called on it below.
        String kind = def.getKind();
        String messageId = def.getMessageId();
        if(kind.equals(MessageKindEnum.BRIDGE_REQUEST.getName()) 
                || kind.equals(MessageKindEnum.ORDERGW_REQUEST.getName())
                || kind.equals(MessageKindEnum.REQUEST.getName())
                ){
            messageId = messageId + "Q";
        }
        // The duplicate check uses the suffixed ID, so a reply A01 and a request stored as A01Q
        // can coexist, but two requests with ID A01 cannot; both checks run before any put, so a
        // rejected def leaves all three collections unchanged.
        if (msgIdMap.containsKey(messageId)) {
            throw new SystemException("duplicated message id " + messageId);
        }
        msgDefMap.put(def.getName(), def);
        msgDefList.add(def);
        msgIdMap.put(messageId, def);
    }

    /**
     * 保存しているすべてのデータを削除します。
     * 
     */
    public void clear() {
        dataTypeMap.clear();
        dataTypes.clear();
        msgDefList.clear();
        msgDefMap.clear();
        msgIdMap.clear();
        // After emptying everything, init re-registers the four built-in simple types, so a
        // cleared manager still knows them.
        init();
    }

    /**
     * 基本的なデータ型をマネージャーに登録します。
     * 
     */
    private void init() {
        try {
            addDataType(SimpleTypeDefImpl.STRING_TYPE);
            addDataType(SimpleTypeDefImpl.DECIMAL_TYPE);
            addDataType(SimpleTypeDefImpl.BOOLEAN_TYPE);
            addDataType(SimpleTypeDefImpl.INTEGER_TYPE);
        } catch (SystemException e) {
            // 特に何もしない。例外が起こらないのが正常
        }
    }

    @Override
    public void validate() throws SystemException {
        for (DataTypeDef def : getDataTypeDefList()) {
        }

        for (DataTypeDef def : getDataTypeDefList()) {

        }
    }

    @Override
    public MessageDef getMessageDefByName(String name) {
        return msgDefMap.get(name);
    }

}
