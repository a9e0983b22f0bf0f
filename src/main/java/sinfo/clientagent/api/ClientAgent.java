/*
 * Contract for the client agent: it is set up with a config, started synchronously or
 * asynchronously, and then used to send requests and receive notices; it also extends PropertySet.
 * Requests can block and return the reply, with an optional timeout, or run asynchronously,
 * returning an AsyncRequestOperation and reporting through an AsyncReplyHandler; send returns no
 * reply. Notice messages go to handlers registered per message code, and optionally per riaId.
 * Lifecycle events go to ClientAgentListener instances.
 */
package sinfo.clientagent.api;

import java.util.List;

import sinfo.common.exceptions.SystemException;

public interface ClientAgent extends PropertySet {

	ClientAgentConfig getConfig();
	
	ClientAgentStatusEnum getStatus();
	
	void initialize(ClientAgentConfig config) throws SystemException;
	
	void asyncStart();

	void doLogout();

	void doStart() throws SystemException;
    
	void stop();
	
	void logout();
	
	void fireConfigChanged();
	
	boolean hasClientAgentListener(ClientAgentListener listener);
	
	void addClientAgentListener(ClientAgentListener listener);
	
	void removeClientAgentListener(ClientAgentListener listener);
	
	/**
	 * 登録されているリスナの一覧を取得する
	 * @return 登録されているリスナの一覧
	 */
	List<ClientAgentListener> getClientAgentListeners();
	
	String createSubjectCode(String messtageCode, String riaId);
	
	boolean hasSubscription(String messageCode, String riaId);
	
	void subscribe(String messageCode, String riaId) throws SystemException;

	boolean isExistMessageHandler(final String type, final ClientAgentNoticeMessageHandler handler);
	
	void addMessageHandler(final String messageCode, ClientAgentNoticeMessageHandler messageHandler);
	
	void addMessageHandler(final String messageCode, final String riaId, ClientAgentNoticeMessageHandler messageHandler);
	
	boolean hasMessageHandler(String messageCode, String riaId,
			ClientAgentNoticeMessageHandler messageHandler);

	boolean hasMessageHandler(String messageCode,
			ClientAgentNoticeMessageHandler messageHandler);

	List<ClientAgentNoticeMessageHandler> getMessageHandlers(String messageCode, String riaId);

	List<ClientAgentNoticeMessageHandler> getMessageHandlers(
			String messageCode);

	void unsubscribe(String messageCode, String riaId);
	
	void removeMessageHandler(final String messageCode, ClientAgentNoticeMessageHandler messageHandler);
	
	void removeMessageHandler(final String messageCode, final String riaId, ClientAgentNoticeMessageHandler messageHandler);
	
	void removeMessageHandlersByCode(final String messageCode);
	
	/**
	 * This removal method returns an int, unlike the other removal methods, which return nothing.
	 */
	int removeMessageHandlersForAllTypes(ClientAgentNoticeMessageHandler messageHandler);
	
	void removeAllMessageHandlers();
	
	void removeAllMessageHandlersBy(String messageCode, String riaId);
	
	/**
	 * Both blocking request overloads declare SystemException, while the asyncRequest overloads
	 * below declare no checked exception.
	 */
	ClientAgentMessage request(ClientAgentMessage request, int timeout) throws SystemException;
	
	ClientAgentMessage request(ClientAgentMessage request) throws SystemException;
	
	void asyncLogin();
	
	void send(ClientAgentMessage request) throws SystemException;
	
	/**
	 * The overloads that take an int timeout sit beside shorter forms that leave the timeout to
	 * the implementation.
	 */
	AsyncRequestOperation asyncRequest(ClientAgentMessage request, int timeout, AsyncReplyHandler replyHandler, Object userObject);
	
	AsyncRequestOperation asyncRequest(ClientAgentMessage request, AsyncReplyHandler replyHandler, Object userObject);
}
