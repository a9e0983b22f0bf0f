/*
 * Provides the shared bookkeeping for a client agent: per-key lists of notice-message handlers,
 * reference-counted subscriptions, registered listeners and a delegated property set. Transport
 * work is left to subclasses through doSubscribe and doUnsubscribe, and the request methods here
 * forward to overloads that take a timeout. Handler and subscription keys are either a bare
 * message type or the subject code built by createSubjectCode, so the one- and two-argument
 * handler methods reach the same entry when additionalData is null. Handler-map and
 * subscription-count changes synchronize on getSyncObject(), and getConfig returns null until
 * initialize stores a config.
 */
package sinfo.clientagent.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentConfig;
import sinfo.clientagent.api.ClientAgentListener;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentNoticeMessageHandler;
import sinfo.clientagent.api.ClientAgentStatusEnum;
import sinfo.clientagent.api.PropertySet;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;

public abstract class AbstractClientAgent implements ClientAgent
{

	@Override
	public void addMessageHandler(String msgType,
			ClientAgentNoticeMessageHandler handler)
	{
		// Lookup, lazy list creation and append happen under one lock; duplicates are not checked,
		// so adding the same handler twice puts it in the list twice.
		synchronized(getSyncObject())
		{
			List<ClientAgentNoticeMessageHandler> handlers = msgHandlers.get(msgType);
			if(handlers == null)
			{
				handlers = new ArrayList<ClientAgentNoticeMessageHandler> ();
				msgHandlers.put(msgType, handlers);
			}
			
			handlers.add(handler);
		}
	}

	@Override
	public AsyncRequestOperation asyncRequest(ClientAgentMessage requestMsg,
			AsyncReplyHandler replyHandler, Object argument)
	{
		// Supplies the default from getTimeout() to the overload that takes an explicit timeout.
		return asyncRequest(requestMsg, getTimeout(), replyHandler, argument);
	}

	@Override
	public String createSubjectCode(String msgType, String additionalData)
	{
		// Example: ("QUOTE", "X1") gives "QUOTE-X1", while a null additionalData gives plain
		// "QUOTE", which is also the key the msgType-only handler methods use.
		return (additionalData != null) ? msgType + "-" + additionalData : msgType; 
	}
	
	@Override
	public void addClientAgentListener(ClientAgentListener clientAgentListener)
	{
		// Duplicates are appended again, and removeClientAgentListener removes one occurrence per
		// call.
		listeners.add(clientAgentListener);
	}

	@Override
	public List<ClientAgentListener> getClientAgentListeners()
	{
		// Returns a snapshot copy, so callers can iterate while listeners are added or removed.
		return new ArrayList<ClientAgentListener>(listeners);
	}

	@Override
	public boolean hasClientAgentListener(ClientAgentListener clientAgentListener)
	{
		// Matches by reference identity, whereas removeClientAgentListener relies on List.remove,
		// which compares with equals.
		for(int idx = 0; idx < listeners.size(); ++idx)
		{
			if(listeners.get(idx) == clientAgentListener)
			{
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void removeClientAgentListener(ClientAgentListener clientAgentListener)
	{
		listeners.remove(clientAgentListener);
	}

	@Override
	public ClientAgentConfig getConfig()
	{
		return config;
	}

	@Override
	public List<ClientAgentNoticeMessageHandler> getMessageHandlers(String msgType)
	{
		synchronized(getSyncObject())
		{
			List<ClientAgentNoticeMessageHandler> handlers = msgHandlers.get(msgType);	
			if(handlers != null)
			{
				// A copy is returned so callers can invoke handlers outside the lock while the
				// list changes; with no entry an immutable empty list is returned.
				return new ArrayList<ClientAgentNoticeMessageHandler> (handlers);
			}
		}
		return Collections.emptyList();
	}

	@Override
	public ClientAgentStatusEnum getStatus()
	{
		return status;
	}

	@Override
	public boolean hasSubscription(String msgType, String additionalData)
	{
		String subjectCode = createSubjectCode(msgType, additionalData);
		
		SubscriptionInfo info = subscriptions.get(subjectCode);
		// Entries stay in the map after their count drops to zero, so the count, not the presence
		// of an entry, decides the answer.
		return info != null && info.count > 0;
	}

	@Override
	public void initialize(ClientAgentConfig config) throws SystemException
	{
		this.config = config;
		// Config properties are merged into the agent's own property set; a null config throws
		// NullPointerException here.
		mergeProperties(config.allProperties());
	}

	@Override
	public void logout()
	{
		doLogout();
	}

	@Override
	public void removeAllMessageHandlers()
	{
		synchronized(getSyncObject())
		{
			msgHandlers.clear();
		}
	}

	@Override
	public void removeMessageHandler(String msgType,
			ClientAgentNoticeMessageHandler handler)
	{
		synchronized(getSyncObject())
		{
			List<ClientAgentNoticeMessageHandler> handlers = msgHandlers.get(msgType);
			if(handlers != null)
			{
				// Removes only the first equal entry, and an emptied list stays in the map, unlike
				// removeMessageHandlersForAllTypes, which prunes empty keys.
				handlers.remove(handler);
			}
		}
	}

	@Override
	public int removeMessageHandlersForAllTypes(
			ClientAgentNoticeMessageHandler handler)
	{
		synchronized(getSyncObject())
		{
			int cnt = 0;
			// Scans every key and removes each reference-identical occurrence through the
			// iterators, avoiding ConcurrentModificationException. Example: a handler added twice
			// under key A and once under key B returns 3, and A and B are dropped if nothing else
			// was registered there.
			for(Iterator<Map.Entry<String, List<ClientAgentNoticeMessageHandler>>> itr = msgHandlers.entrySet().iterator(); itr.hasNext();)
			{
				Map.Entry<String, List<ClientAgentNoticeMessageHandler>> entry = itr.next();
				for(Iterator<ClientAgentNoticeMessageHandler> itr2 = entry.getValue().iterator(); itr2.hasNext();)
				{
					if(itr2.next()==handler)
					{
						++cnt;
						itr2.remove();
					}
				}
				if(entry.getValue().isEmpty())
					itr.remove();
			}
			return cnt;
		}
	}
	@Override
	public boolean isExistMessageHandler(String msgType,
			ClientAgentNoticeMessageHandler handler)
	{
		synchronized(getSyncObject())
		{
			// Checks only the bare-type entry, by identity; the two-argument hasMessageHandler
			// looks up the composed subject code instead.
			List<ClientAgentNoticeMessageHandler> handlers = msgHandlers.get(msgType);
			if(handlers != null)
			{
				
				for(ClientAgentNoticeMessageHandler _handler : handlers)
				{
					if(handler==_handler)
						return true;
				}
			}
		}
		return false;
	}

	@Override
	public void removeMessageHandlersByCode(String msgCode)
	{
		synchronized(getSyncObject())
		{
			// Drops the whole handler list for that key, whether it was stored under a bare type
			// or a composed subject code.
			msgHandlers.remove(msgCode);
		}
	}

	
	@Override
	public ClientAgentMessage request(ClientAgentMessage requestMsg)
			throws SystemException
	{
		return request(requestMsg, getTimeout());
	}

	@Override
	public void subscribe(String msgType, String additionalData)
			throws SystemException
	{
		String subjectCode = createSubjectCode(msgType, additionalData);
		boolean shouldSubscribe = false;
		synchronized(getSyncObject())
		{
			// Reference count per subject code: the first subscribe, or the first after the count
			// returned to zero, triggers doSubscribe, and later ones only increment. Example: two
			// subscribes give count 2 with one doSubscribe call, and only the second unsubscribe
			// calls doUnsubscribe.
			SubscriptionInfo info = subscriptions.get(subjectCode);
			if(info == null)
			{
				shouldSubscribe = true;
				info = new SubscriptionInfo();
				info.type = msgType;
				info.additionalData = additionalData;
				info.count = 1;
				subscriptions.put(subjectCode, info);
			}
			else
			{
				shouldSubscribe = (info.count == 0);
				++info.count;
			}
		}
		
		// doSubscribe runs outside the lock, so a concurrent unsubscribe can observe the count
		// before the transport subscription completes. If it throws, the count is lowered again.
		if(shouldSubscribe)
		{
			boolean subscribed = false;
			try
			{
				doSubscribe(msgType, additionalData);
				subscribed = true;
			}
			finally
			{
				// Giving the count back lets the next subscribe see zero and retry doSubscribe;
				// the exception itself still propagates out of the finally.
				if(!subscribed)
				{
					synchronized(getSyncObject())
					{
						SubscriptionInfo info = subscriptions.get(subjectCode);
						if(info != null)
						{
							--info.count;
						}
					}
				}
			}
		}
	}

	@Override
	public void unsubscribe(String msgCode, String additionalData)
	{
		String subjectCode = createSubjectCode(msgCode, additionalData);
		boolean shouldUnsubscribe = false;
		synchronized(getSyncObject())
		{
			SubscriptionInfo info = subscriptions.get(subjectCode);
			if(info != null)
			{
				// Unknown subjects are ignored; otherwise the count is decremented and
				// doUnsubscribe runs only when it reaches exactly zero, outside the lock like
				// doSubscribe.
				--info.count;
				shouldUnsubscribe = (info.count == 0);
				// A negative count means more unsubscribes than subscribes; it is reported to
				// standard error with a timestamp and left as is.
				if(info.count < 0)
				{
					System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("]")
						.append("[ERROR]unexpected unsubscribe for <").append(subjectCode).append(">: ")
						.append("already unsubscribed, current subscription count is ").append(String.valueOf(info.count)).println();
				}
			}
		}
		
		if(shouldUnsubscribe)
		{
			doUnsubscribe(msgCode, additionalData);
		}
	}
	
	/// 
	/// @return default timeout for request messages etc
	/// 
	protected int getTimeout()
	{
		// Returns the timeout field, which this class never assigns, so it stays 0 unless
		// something else sets it.
		return this.timeout;
	}
	
	//////////////////////////////////////////////////////////////////////////
	///// PropertySet delegation
	//////////////////////////////////////////////////////////////////////////
	

	@Override
	public void addProperties(Map<String, String> other)
	{
		// The PropertySet methods below forward unchanged to propSet, a SimplePropertySet by
		// default.
		propSet.addProperties(other);
	}

	@Override
	public String getProperty(String name)
	{
		return propSet.getProperty(name);
	}

	@Override
	public boolean hasProperty(String name)
	{
		return propSet.hasProperty(name);
	}

	@Override
	public void mergeProperties(Map<String, String> other)
	{
		propSet.mergeProperties(other);
	}

	@Override
	public void removeProperty(String name)
	{
		propSet.removeProperty(name);
	}

	@Override
	public void setProperty(String name, String value)
	{
		propSet.setProperty(name, value);
	}
	
	@Override
	public Map<String, String> allProperties()
	{
		return propSet.allProperties();
	}
	///////////////////////////////////////////
	///// end of PropertySet delegation
	//////////////////////////////////////////

	@Override
	public void addMessageHandler(String msgType, String additionalData,
			ClientAgentNoticeMessageHandler handler)
	{
		// Same steps as the single-key addMessageHandler but keyed by the composed subject code,
		// so handlers for different additionalData values under one type are kept apart.
		String subjectCode = createSubjectCode(msgType, additionalData);
		synchronized(getSyncObject())
		{
			List<ClientAgentNoticeMessageHandler> handlers = msgHandlers.get(subjectCode);
			if(handlers == null)
			{
				handlers = new ArrayList<ClientAgentNoticeMessageHandler> ();
				msgHandlers.put(subjectCode, handlers);
			}
			
			handlers.add(handler);
		}
	}

	@Override
	public void removeMessageHandler(String msgType, String additionalData,
			ClientAgentNoticeMessageHandler handler)
	{
		String subjectCode = createSubjectCode(msgType, additionalData);
		synchronized(getSyncObject())
		{
			List<ClientAgentNoticeMessageHandler> handlers = msgHandlers.get(subjectCode);
			if(handlers != null)
			{
				handlers.remove(handler);
			}
		}
	}

	@Override
	public boolean hasMessageHandler(String msgType,
			ClientAgentNoticeMessageHandler handler)
	{
		synchronized(getSyncObject())
		{
			// Same identity check as isExistMessageHandler, against the bare-type key.
			List<ClientAgentNoticeMessageHandler> handlers = msgHandlers.get(msgType);
			if(handlers != null)
			{
				for(ClientAgentNoticeMessageHandler _handler : handlers)
				{
					if(handler==_handler)
						return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasMessageHandler(String msgType, String additionalData,
			ClientAgentNoticeMessageHandler handler)
	{
		String subjectCode = createSubjectCode(msgType, additionalData);
		synchronized(getSyncObject())
		{
			List<ClientAgentNoticeMessageHandler> handlers = msgHandlers.get(subjectCode);
			if(handlers != null)
			{
				for(ClientAgentNoticeMessageHandler _handler : handlers)
				{
					if(handler==_handler)
						return true;
				}
			}
		}
		return false;
	}

	@Override
	public void removeAllMessageHandlersBy(String msgType, String additionalData)
	{
		String subjectCode = createSubjectCode(msgType, additionalData);
		synchronized(getSyncObject())
		{
			msgHandlers.remove(subjectCode);
		}
	}

	@Override
	public List<ClientAgentNoticeMessageHandler> getMessageHandlers(String msgType, String additionalData)
	{
		String subjectCode = createSubjectCode(msgType, additionalData);
		synchronized(getSyncObject())
		{
			List<ClientAgentNoticeMessageHandler> handlers = msgHandlers.get(subjectCode);
			if(handlers == null)
			{
				return Collections.emptyList();
			}
			return new ArrayList<ClientAgentNoticeMessageHandler> (handlers);
		}
	}

	/////////////////////////////////////////////////////////////////////////
	//// subscription utility
	/////////////////////////////////////////////////////////////////////////
	/**
	 * A utility class describing a subscription.
	 */
	public static class SubscriptionInfo
	{
		/**
		 * Number of outstanding subscribes for the subject; subscribe and unsubscribe change it
		 * under the agent's sync lock.
		 */
		public int count;
		public String type;
		private String additionalData;
		
		public SubscriptionInfo()
		{
			count = 0;
		}
		
		/**
		 * count keeps its default 0 here, so an entry built this way counts as not subscribed.
		 */
		public SubscriptionInfo(String type,String additionalData)
		{
			this.type=type;
			this.additionalData=additionalData;
			
		}
		/**
		 * @return the type
		 */
		public String getType()
		{
			return type;
		}
		/**
		 * @param type the type to set
		 */
		public void setType(String type)
		{
			this.type = type;
		}
		/**
		 * @return the additionalData
		 */
		public String getAdditionalData()
		{
			return additionalData;
		}
		/**
		 * @param additionalData the additionalData to set
		 */
		public void setAdditionalData(String additionalData)
		{
			this.additionalData = additionalData;
		}
		/**
		 * @return the count
		 */
		public int getCount()
		{
			return count;
		}
		/**
		 * @param count the count to set
		 */
		public void setCount(int count)
		{
			this.count = count;
		}
		
	}
	
	/**
	 * Called by subscribe outside the lock, only when the count changes from zero to one; throwing
	 * makes subscribe roll the count back.
	 */
	protected abstract void doSubscribe(String msgType, String additionalData)
			throws SystemException;
	/**
	 * Called by unsubscribe outside the lock when the count reaches zero.
	 */
	protected abstract void doUnsubscribe(String msgType, String additionalData);
	
	
	//////////////////////////////////////////////////////////////////////////////
	
	protected ClientAgentConfig config;
	/**
	 * status and timeout are read in this class but never assigned here.
	 */
	protected ClientAgentStatusEnum status;
	protected int timeout;
	/// message subscription related data members
	private Map<String, List<ClientAgentNoticeMessageHandler>> msgHandlers
		= new HashMap<String, List<ClientAgentNoticeMessageHandler>>();
	
	/**
	 * Maps subject code to its reference count; this class never removes entries.
	 */
	protected Map<String, SubscriptionInfo> subscriptions
		= new HashMap<String, SubscriptionInfo>();
	protected PropertySet propSet = new SimplePropertySet();
	
	protected List<ClientAgentListener> listeners
		= new ArrayList<ClientAgentListener>();
	
	/**
	 * All handler-map and subscription-count updates lock on the returned object, so overriding it
	 * moves those methods onto a different monitor.
	 */
	public Object getSyncObject()
	{
		return this;
	}
}
