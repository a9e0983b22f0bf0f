/*
 * Tracks error state for client-agent components and decides whether an exception reaches the
 * configured ClientAgentErrorShower. Each error type owns one int in errorFlags, indexed by
 * parsing the type's code, with bit n set for component n and bit 31 acting as a global flag that
 * hasErrorOfType treats as set for every component. showError classifies the exception by walking
 * its cause chain, suppresses repeat network failures while a flag is set, and suppresses any
 * error whose internal code is still in errorsBeingShown until notifyErrorAlertDismissed removes
 * it. Flag and shown-set access synchronize on this instance.
 */
package sinfo.clientagent.impl;

import java.net.BindException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.UnresolvedAddressException;
import java.util.HashSet;
import java.util.Set;

import sinfo.clientagent.api.ClientAgentErrorManager;
import sinfo.clientagent.api.ClientAgentErrorShower;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.common.exceptions.SystemException;

public class ClientAgentErrorManagerImpl implements ClientAgentErrorManager
{
	public ClientAgentErrorManagerImpl()
	{
		// Starts with no flag set for any error type.
		for(int idx = 0; idx < this.errorFlags.length; ++idx)
			errorFlags[idx] = 0;
		errorsBeingShown = new HashSet<String> ();
	}
	
	@Override
	public void clearErrorForAllComponents(ClientAgentErrorTypeEnum errorType)
	{
		if(verbose > 0)
		{
			System.out.append("[errorManager]cleared ").append(errorType.getName()).append(" error flag for all components").println();
		}
		
		// The type code must parse to 0..7, the length of errorFlags, or parseInt or the array
		// access throws.
		int idx = Integer.parseInt(errorType.getCode());
		synchronized(this)
		{
			// Zeroing the word clears every component bit and the global bit for this type.
			errorFlags[idx] = 0;
		}
	}

	@Override
	public void clearErrorOfType(ClientAgentErrorTypeEnum errorType,int componentCode)
	{
		int idx = Integer.parseInt(errorType.getCode());
		synchronized(this)
		{
			if(verbose > 0)
			{
				// bit 31 is the global flag shared by all components
				if((errorFlags[idx] & 0x80000000) != 0)
				{
					System.out.append("[errorManager]cleared ").append(errorType.getName()).append(" global error flag for all componenets(")
						.append("31").append(")").println();
				}
				if((errorFlags[idx] & (1 << componentCode)) != 0)
				{
					System.out.append("[errorManager]cleared ").append(errorType.getName()).append(" error flag for component ")
						.append(String.valueOf((componentCode))).println();
				}
			}
			// Clears the component's bit and also the global bit 31. Example: 0x80000005 (bits 31,
			// 2 and 0) cleared for component 2 becomes 0x00000001. Java masks int shift counts to
			// five bits, so componentCode 33 acts like 1.
			errorFlags[idx] = errorFlags[idx] & (~ (0x80000000 | (1 << componentCode)));
		}
	}

	@Override
	public int getErrorDomainCode(String errorDomain)
	{
		// Three specific domain strings map to 1, 2 and 101, and any other domain also yields 1; a
		// null domain throws NullPointerException.
		if(errorDomain.equals("jp.co.sinfo.java"))
		{
			return 1;
		}
		if(errorDomain.equals("jp.co.sinfo.database"))
		{
			return 2;
		}
		if(errorDomain.equals("jp.co.sinfo.ClientAgent.ErrorDomain"))
		{
			return 101;
		}
		
		return 1;
	}

	@Override
	public String getInternalErrorCode(SystemException ex)
	{
		// Example: component 3, domain code 2 and error code 1000 give "3:2:1000", the key used in
		// errorsBeingShown.
		return ex.getComponentCode() + ":" + getErrorDomainCode(ex.getDomain()) + ":" + ex.getErrorCode();
	}

	@Override
	public boolean hasErrorOfType(ClientAgentErrorTypeEnum errorType,
			int componentCode)
	{
		int idx = Integer.parseInt(errorType.getCode());
		synchronized(this)
		{
			// True when the component's bit or the global bit is set; for example a word of
			// 0x80000000 reports an error for every component.
			return errorFlags[idx] != 0 
				&& ((errorFlags[idx] & (0x80000000 | (1 << componentCode))) != 0);
		}
	}

	@Override
	public boolean isNetworkFailure(SystemException ex)
	{
		// flags[0] holds the network-failure result; the no-route flag in flags[1] is not used
		// here.
		boolean[] flags = new boolean[2];
		checkNetworkFailure(ex, flags);
		return flags[0];
	}

	private void checkNetworkFailure(Exception ex, boolean[] flags)
	{
		boolean networkFailure = false;
		boolean noRouteToHost = false;

		// Walks the exception and each of its causes, so a match at any depth counts. A
		// SystemException matches on a fixed set of error codes, or on an error-type hint in its
		// user info equal to NETWORK_FAILURE's code.
		for (Throwable e = ex; e != null; e = e.getCause()) {
			if (e instanceof SystemException) {
				SystemException sysEx = (SystemException)e;
				int errCode = sysEx.getErrorCode();
				if (errCode == 1000
						|| errCode == 1
						|| errCode == 10
						|| errCode == 12
						|| errCode == 9
						|| sysEx.getUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint") != null
								&& sysEx.getUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint").equals(ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode())) {
					networkFailure = true;
				}
			}
			else if (e instanceof NoRouteToHostException) {
				// Tested before the SocketException branch because NoRouteToHostException is a
				// SocketException subclass, and only this case sets the no-route flag that
				// showError turns into the global bit.
				networkFailure = true;
				noRouteToHost = true;
			}
			else if (e instanceof UnknownHostException
					|| e instanceof SocketTimeoutException
					|| e instanceof BindException
					|| e instanceof ConnectException
					|| e instanceof MalformedURLException
					|| e instanceof PortUnreachableException
					|| e instanceof UnknownServiceException
					|| e instanceof UnresolvedAddressException
					|| e instanceof AsynchronousCloseException
					|| e instanceof ClosedChannelException
					|| e instanceof SocketException) {
				networkFailure = true;
			}
			// Stops once both flags are true, since later causes cannot change the result.
			if (networkFailure && noRouteToHost)
				break;
		}
		flags[0] = networkFailure;
		flags[1] = noRouteToHost;
	}

	@Override
	public void notifyErrorAlertDismissed(SystemException ex)
	{
		String errorCode = getInternalErrorCode(ex);
		
		synchronized(this)
		{
			// Lets the same internal error code be shown again.
			this.errorsBeingShown.remove(errorCode);
		}
	}

	@Override
	public void setErrorOfType(ClientAgentErrorTypeEnum errorType,int componentCode)
	{
		int idx = Integer.parseInt(errorType.getCode());
		synchronized(this)
		{
			if(verbose > 0 && ((errorFlags[idx] & (1 << componentCode)) == 0))
			{
				System.out.append("[errorManager]set ").append(errorType.getName()).append(" error flag for component ").append(String.valueOf(componentCode)).println();
			}
			// Sets only the given bit; componentCode 31 sets the global flag, as showError does
			// for no-route failures.
			errorFlags[idx] = errorFlags[idx] | (1 << componentCode);
		}
	}

	@Override
	public int showError(SystemException ex, boolean flag)
	{
		if(verbose > 0)
		{
			ex.printStackTrace();
		}
		
		boolean[] flags = new boolean[2];
		checkNetworkFailure(ex, flags);
		boolean isNetworkFailure = flags[0];
		boolean isGlobalError = flags[1];
		int componentCode = ex.getComponentCode();
		ClientAgentErrorTypeEnum errorType;
		String errorCode = getInternalErrorCode(ex);
		// A network failure is shown once per component: while the component or global bit is set,
		// repeats return 0; the first one sets the bit, and a no-route failure also sets bit 31 so
		// other components are suppressed too.
		if(isNetworkFailure)
		{
			errorType = ClientAgentErrorTypeEnum.NETWORK_FAILURE;
			if(hasErrorOfType(errorType, componentCode))
			{
				if(verbose > 0)
				{
					System.out.append("[errorManager]ignored network failure ").append(errorCode).append(", ").append(ex.getDomain()).append(ex.getLocalizedMessage()).println();
				}
				
				return 0;
			}
			else
			{
				setErrorOfType(errorType, componentCode);
				if(isGlobalError)
				{
					setErrorOfType(errorType, 31);
				}
			}
		}
		else
		{
			// Other errors set no flag and are limited only by the errorsBeingShown check.
			errorType = ClientAgentErrorTypeEnum.SYSTEM_ERROR;
		}
		
		///// check if this error was already shown
		synchronized(this)
		{
			// The code is recorded before the shower is called, so an identical error arriving
			// meanwhile is dropped; it stays recorded until notifyErrorAlertDismissed.
			if(this.errorsBeingShown.contains(errorCode))
			{
				if(verbose > 0)
				{
					System.out.append("[errorManager]ignored error ").append(errorCode).append("@").append(ex.getDomain()).append(", already being shown");
				}
				return 0;
			}
			
			this.errorsBeingShown.add(errorCode);
		}
		
		ClientAgentErrorShower errorShower;
		// Reads the field once into a local so the null check and the call see the same shower;
		// without a shower 0 is returned.
		if((errorShower = this.errorShower) != null)
		{
			return errorShower.showError(this, ex, errorType, flag);
		}
		
		return 0;
	}

	public ClientAgentErrorShower getErrorShower()
	{
		return errorShower;
	}

	public void setErrorShower(ClientAgentErrorShower errorShower)
	{
		this.errorShower = errorShower;
	}

	public int getVerbose()
	{
		return verbose;
	}

	public void setVerbose(int verbose)
	{
		this.verbose = verbose;
	}

	private ClientAgentErrorShower errorShower;
	private int verbose;
	/**
	 * One bit mask per error type, indexed by the parsed type code.
	 */
	protected int[] errorFlags = new int[8];
	private Set<String> errorsBeingShown;
}
