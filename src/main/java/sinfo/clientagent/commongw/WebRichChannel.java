/*
 * Keeps a streaming connection to a socket.io style server alive on a dedicated thread and turns
 * the frames it pushes into notices for the owning agent. start() launches the thread, which logs
 * in to collect cookies and fetches a socket id and timeouts. It then repeatedly opens a GET
 * stream on that id, reads it line by line until the server ends it, and reconnects. Frames whose
 * first byte marks a notice are parsed as JSON by handleRealDataChunk, reshaped by
 * convertToInternalNotice and handed to the agent. While a stream is open, a timer task posts
 * keep-alive frames and subscribe() posts subscribe frames from a small pool, all sharing the
 * socket id, cookies and sequence counter through channelInfo under syncObject. Unrecoverable
 * errors go through handleWebrichError to internalStopOnError, which clears running so the thread
 * winds down.
 */
package sinfo.clientagent.commongw;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import sinfo.clientagent.api.ClientAgentErrorManager;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;
import sinfo.clientagent.api.JsonMessageParser;
import sinfo.clientagent.api.MessageKindEnum;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.SimpleObjectCache;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StreamUtil;
import sinfo.common.util.SystemUtil;

/**
 * Webrich共通GW版通信部品。
 * <br/>webrichへのログイン、socket.io初期化、ロングポーリング通信も担う。
 */
public class WebRichChannel {

	/** 状態：初期 */
	public static final int CHANNEL_STAGE_INITIAL                = 0;
	/** 状態：ログイン */
	public static final int CHANNEL_STAGE_LOGIN                  = 1;
	/** 状態：socket-Id取得中 */
	public static final int CHANNEL_STAGE_ACQUIRING_SOCKET_ID    = 2;
	/** 状態：socketIOチャネル接続中 */
	public static final int CHANNEL_STAGE_OPENING_ASYNC_CHANNEL  = 3;
	/** 状態：サービス準備完イ */
	public static final int CHANNEL_STAGE_READY                  = 4;
	
	/**
	 * A received line whose first char is this value carries several frames and is split on it;
	 * any other line is treated as a single frame.
	 */
	public static final char MULTI_NOTICE_DELIMITER = 0xfffd;
	
	private String baseUrl;
	
	private String userAgent;
	private String userId;
	private String password;
	
	/**
	 * Login connection timeout in seconds; webrichLogin multiplies it by 1000.
	 */
	private int timeout = 10;       // 10s
	private int realChannelLifeTime = 65;
	/**
	 * Limit on consecutive streaming connection attempts: handleWebrichError retries only while
	 * retryTimes is below it, so with 3 the third failure in a row stops the service.
	 */
	private int maxRetryCount = 3;
	
	/**
	 * Guarded by syncObject; set by start() and cleared only by internalStopOnError, and tested by
	 * the channel thread and the heartbeat task to decide whether to go on.
	 */
	private boolean running = false;
	/**
	 * Cleared before each streaming connection and set by handleRealDataChunk when a frame of type
	 * 1, 5 or 6 arrives; if a stream ends while it is still false, the channel is treated as
	 * broken and stopped.
	 */
	private boolean tunnelRealReady;              // webrichトンネルがレートで準備さえいた事象
	/**
	 * Identity of the thread allowed to run channelThreadProc; internalStopOnError nulls it, so a
	 * thread that no longer matches leaves its loops and does not touch the shared stream.
	 */
	private Thread channelThread;
	private int channelStage = CHANNEL_STAGE_INITIAL;
	/**
	 * Shared counter numbering outgoing keep-alive and subscribe frames; it is incremented under
	 * syncObject so each request takes the next number.
	 */
	private int sequenceNum = 0;
	/**
	 * Channel currently in use, published once a socket id is acquired and nulled on stop;
	 * handleWebrichError compares against it to ignore errors from a channel that was replaced.
	 */
	private ChannelInfo channelInfo;
	
	/**
	 * The single live heartbeat task; sendHeartbeat skips any task that is no longer this one.
	 */
	private TimerTask heartbeatSendingTimer;
	/**
	 * Five worker threads run subscribe requests and the stream close done during a stop, so
	 * callers do not wait on the network.
	 */
	private ExecutorService outgoingPool = Executors.newFixedThreadPool(5);
	
	// トレースフラグ
	private int verbose;
	
	// channel thread用同期オブジェクト
	private Object syncObject = new Object();
	
	// 上位親
	private CommonGwClientAgentImpl agent;
	/**
	 * Field names for list-shaped PRICE bodies, matched to body entries by position in
	 * convertToInternalNotice.
	 */
	private List<String> rateItemList;
	/**
	 * Field names for list-shaped TRADEPRICE bodies, used the same way as rateItemList.
	 */
	private List<String> tradePriceItemList;
	
	/**
	 * Decodes JSON frames; the cache converter turns raw byte ranges into UTF-8 strings, and its
	 * null branch is not reached in practice because every Java platform must support UTF-8.
	 */
	private JsonMessageParser parser = new JsonMessageParser(new SimpleObjectCache(new SimpleObjectCache.RawDataToObjectConverter(){
		@Override
		public Object rawDataToObject(byte[] buf, int off, int len) {
			try {
				return new String(buf, off, len, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
	}, 8 * 1024));
	
	static class BufferInfo {
		public byte[] buf;
		public int size;
		public boolean eof;
	}
	
	/**
	 * Per-channel state from the socket id handshake plus the login cookies; retryTimes counts
	 * consecutive failed stream attempts and lastInputStream holds the open stream so a stop from
	 * another thread can close it.
	 */
	static class ChannelInfo {
		String socketId;
		int heartbeatTimeout;
		int connectionTimeout;
		int retryTimes;
		InputStream lastInputStream;
		
		List<String> cookies;
	}
	
	
		
	/**
	 * コンストラクタ。
	 */
	public WebRichChannel() {}
	
	/**
	 * 開始する。
	 */
	public void start() {
		// Testing and setting running under the lock means concurrent calls start at most one
		// channel thread.
		synchronized(syncObject) {
			if (running) {
				if (verbose > 0) {
					System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ")
						.append(Thread.currentThread().getName()).append("]")
						.println("ignored webrich start request: already running");
				}
				return;
			}
			running = true;
			channelThread = new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream streamToClose = null;
					try {
						channelThreadProc();
					} catch (InterruptedIOException interruptedException) { // webrichチャネル終了
					} catch (Throwable e) {
						System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]")
							.append("exiting webrich channel thread due to unexpected exception");
						System.err.println(ClientAgentUtil.getStatckTraceString(e));
						// Unexpected failures are wrapped and routed as INITIAL-stage errors,
						// which always stop the service and notify the agent.
						SystemException wrapped = ClientAgentUtil.wrapException(e);
						wrapped.setComponentCode(2);
						handleWebrichError(null, CHANNEL_STAGE_INITIAL, wrapped);
					} finally {
						synchronized (syncObject) {
							// Only the owning thread, or any thread once ownership has been
							// cleared, may detach the remembered stream, so a thread replaced by a
							// newer start() leaves the newer channel's stream alone.
							if ((channelThread == null || channelThread == Thread.currentThread()) && channelInfo != null && channelInfo.lastInputStream != null) {
								streamToClose = channelInfo.lastInputStream;
								channelInfo.lastInputStream = null;
								channelInfo = null;
							}
						}
						// Closed after leaving the lock so a slow close does not hold up other
						// users of syncObject.
						StreamUtil.safeCloseStream(streamToClose);
					}
				}
			}, "webrich");
			channelThread.start();
		}
	}
	
	
	/**
	 * 停止する。
	 */
	public void stop() {
		// A null error marks a normal stop; the agent still receives handleRealServiceStopped with
		// null.
		internalStopOnError(null);
	}
	
	/**
	 * Exposed so callers can wait on the same monitor that internalStopOnError notifies.
	 */
	public Object getSyncObject() {
		return syncObject;
	}

	private void resetHeartbeatSendingTimer() {
		synchronized(syncObject) {
			// Cancelling the previous task first keeps one heartbeat per channel; sendHeartbeat
			// also drops any task that is not the current one.
			if (heartbeatSendingTimer != null) {
				heartbeatSendingTimer.cancel();
			}
			heartbeatSendingTimer =new TimerTask() {
				@Override
				public void run() {
					// A task still firing after a stop cancels itself so the shared timer stops
					// calling it.
					if (!running) {
						if (heartbeatSendingTimer != null) {
							heartbeatSendingTimer.cancel();
							heartbeatSendingTimer = null;
						}
						return;
					}
					
					sendHeartbeat(this);
				}
			};
			Timer timerScheduler = SystemUtil.getTimerScheduler("heartbeatSending."+"Timer");
			// First beat after 5 s, then every 5 s, on a timer obtained by name from SystemUtil.
			timerScheduler.schedule(heartbeatSendingTimer, 5 * 1000, 5 * 1000);
		}
	}
	
	/**
	 * Body of the channel thread: login, socket id, then a loop of streaming reads. It returns
	 * when isChannelThreadRunning turns false and lets InterruptedIOException escape so start()
	 * treats it as a normal end.
	 */
	private void channelThreadProc() throws InterruptedIOException {
		if (verbose > 0) {
			System.out.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ")
				.append(Thread.currentThread().getName()).append("]");
			System.out.append("entered webrich channel thread").println();
		}
		
		List<String> cookies = null;
		ChannelInfo nextChannel = null;
		InputStream streamToClose = null;
		// A stream left over from an earlier channel is detached under the lock and closed outside
		// it before starting fresh.
		synchronized (syncObject) {
			if (channelInfo != null && channelInfo.lastInputStream != null) {
				streamToClose = channelInfo.lastInputStream;
				channelInfo.lastInputStream = null;
				channelInfo = null;
			}
		}
		StreamUtil.safeCloseStream(streamToClose);
		InputStream currentInput = null;
		
		HttpsURLConnection httpsUrlconnection = null;
		BufferedReader bfReader = null;
		// Each error handler below ends with continue; for login and socket id failures
		// handleWebrichError has already stopped the service, so the loop test fails and the
		// thread exits instead of looping.
		while (isChannelThreadRunning()) {
			setChannelStage(CHANNEL_STAGE_LOGIN);
				
			ClientAgentErrorManager errorManager = agent.getErrorManager();
			// Errors of these types left from earlier attempts are cleared before a new login.
			errorManager.clearErrorOfType(ClientAgentErrorTypeEnum.NETWORK_FAILURE, 2);
			errorManager.clearErrorOfType(ClientAgentErrorTypeEnum.SYSTEM_ERROR, 2);
			
			// 1.webrichログイン
			if (verbose > 0) {
				System.out.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ")
				.append(Thread.currentThread().getName()).append("]");
				System.out.append("starting webrich real service from login...").println();
			}
			try {
				cookies = webrichLogin();
			} catch (SystemException e) {
				handleWebrichError(null, CHANNEL_STAGE_LOGIN, e);
				continue;
			}
			// A stop requested while the login request was in flight is honoured before the socket
			// id request is made.
			if (!isChannelThreadRunning()) {
				break;
			}
			
			if (verbose > 0) {
				System.out.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ")
				.append(Thread.currentThread().getName()).append("]");
				System.out.append("acquiring webrich socketId...").println();
			}
			setChannelStage(CHANNEL_STAGE_ACQUIRING_SOCKET_ID);
			// 2.webrichトンネルのsocket-Idを取得
			try {
				nextChannel = acquireWebrichChannelInfo(cookies);
				// The login cookies travel with the channel so heartbeats and subscribes can reuse
				// them.
				nextChannel.cookies = cookies;
			} catch (SystemException e) {
				handleWebrichError(null, CHANNEL_STAGE_ACQUIRING_SOCKET_ID, e);
				continue;
			}
			if (verbose > 0) {
				System.out.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ")
				.append(Thread.currentThread().getName()).append("]");
				System.out.append("acquired webrich socketId ").append(nextChannel.socketId).println();
			}
			// Publishing the channel here lets subscribe and heartbeat requests use the socket id
			// even before the stream is open.
			synchronized(syncObject) {
				channelInfo = nextChannel;
			}
			// チャネルのs-Id取得完了
			// 3.socket-Idに基づいてrichトンネルを開き、受信スレッドを起動
			
			BufferInfo bufferInfo = new BufferInfo();
			bufferInfo.buf = new byte[1024];
			bufferInfo.size = 0;
			long previousConnectTime = 0;
			boolean onConnectedCalled = false;
			while (isChannelThreadRunning()) {
				// The attempt is counted before it is made; with maxRetryCount 3, attempts one and
				// two retry on failure and the third failure stops.
				nextChannel.retryTimes++;
				try {
					if (verbose >= 3) {
						System.out.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ")
							.append(Thread.currentThread().getName()).append("]");
						System.out.append("trying to create webrich  push channel...").append(nextChannel.socketId).println();
					}
					setChannelStage(CHANNEL_STAGE_OPENING_ASYNC_CHANNEL);
					tunnelRealReady = false;
					long now = DateTimeUtil.currentTimeMiliSec();
					// Attempts are spaced at least 300 ms apart: previous at 1000 and now at 1100
					// sleeps 200 ms. previousConnectTime keeps the time taken before the sleep.
					if (now < previousConnectTime + 300) {
						long sleepTime = previousConnectTime + 300 - now;
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
						}
					}
					previousConnectTime = now;
					
					// Each attempt opens a fresh streaming GET on the socket id; every login
					// cookie string goes out as its own Cookie header.
					httpsUrlconnection = (HttpsURLConnection) new URL(baseUrl + "socket.io/1/xhr-streaming/" + nextChannel.socketId).openConnection();
					httpsUrlconnection.setRequestMethod("GET");
					httpsUrlconnection.addRequestProperty("Connection", "Keep-Alive");
					if (userAgent != null) {
						httpsUrlconnection.addRequestProperty("User-Agent", userAgent);
					}
					httpsUrlconnection.addRequestProperty("Accept", "*/*");
					for (String cookie: cookies) {
						httpsUrlconnection.addRequestProperty("Cookie", cookie);
					}
					httpsUrlconnection.addRequestProperty("Content-Type", "text/plain;charset=UTF-8");
					// for post get content
					httpsUrlconnection.addRequestProperty("Content-Length", "0");
					
					httpsUrlconnection.connect();
					if(verbose >= 5) {
						System.out.append("[")
						.append("a new httpsUrlconnection is connected and will be closed after 45s...")
						.append("]")
						.println();
					}
					
					// A non-200 answer is raised as a network failure in the OPENING stage, so it
					// counts against the retry budget instead of stopping at once.
					int statusCode = httpsUrlconnection.getResponseCode();
					if (statusCode != 200) { // recoverble exception
						SystemException re = new SystemException(
								2,
								"jp.co.sinfo.ClientAgent.ErrorDomain", 
								3, 
								String.format("failed to request %s, statusCode=%d", httpsUrlconnection.getURL(), statusCode),
								null);
						re.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
						re.setUserInfo("statusCode", String.valueOf(statusCode));
						
						handleWebrichError(nextChannel, CHANNEL_STAGE_OPENING_ASYNC_CHANNEL, re);
						closeConnection(null, httpsUrlconnection);
						continue;
					}
					
					currentInput = httpsUrlconnection.getInputStream();
					errorManager.clearErrorOfType(ClientAgentErrorTypeEnum.NETWORK_FAILURE, 2);
					errorManager.clearErrorOfType(ClientAgentErrorTypeEnum.SYSTEM_ERROR, 2);
				} catch (IOException e) {
					if (verbose >= 1) {
						System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ")
						.append(Thread.currentThread().getName()).append("]");
						System.err.println(ClientAgentUtil.getStatckTraceString(e));
					}
					closeConnection(null, httpsUrlconnection);
					// IO failures while connecting use the same retry budget as bad status codes.
					handleWebrichError(nextChannel, CHANNEL_STAGE_OPENING_ASYNC_CHANNEL, new SystemException(2, "jp.co.sinfo.ClientAgent.ErrorDomain", 1000, e.getLocalizedMessage(), e));
					continue;
				}
				// Reaching here resets the count, so the retry limit applies to consecutive
				// failures only.
				nextChannel.retryTimes = 0;								
				// Stage, stream and heartbeat change together under the lock so
				// internalStopOnError, running on another thread, finds this stream through
				// channelInfo and can close it.
				synchronized(syncObject) {
					setChannelStage(CHANNEL_STAGE_READY);
					nextChannel.lastInputStream = currentInput;
					resetHeartbeatSendingTimer();
				}
													
				bufferInfo.eof = false;
				// onConnected fires only for the first successful stream of this login; reconnects
				// after a stream ends normally stay silent.
				if (!onConnectedCalled) {
					if (verbose >= 1) {
						System.out.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
						System.out.println("calling onConnected");
					}
					onConnectedCalled = true;
					agent.handleRealServiceConnected();
				} else {
					if (verbose >= 1) {
						System.out.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
						System.out.println("did NOT call onConnected: already called");
					}
				}
				
				try {
					// Read data when push 
					// Timeout: 45s
					
					if (isChannelThreadRunning()) {
						bfReader = new BufferedReader(new InputStreamReader(currentInput, Charset.forName("UTF-8")));				
						String line = null;
						while (isChannelThreadRunning()) {							//受信動作
							line = bfReader.readLine();
							// A null line means the server closed this stream; the read loop exits
							// and the next pass of the outer loop reconnects.
							if (line == null) {
								break;
							}
							if(verbose >= 5) {
								System.out.append("[")
								.append("httpsUrlconnection read line start...")
								.append("]")
								.println();
							}
							if (line == null) {
								break;
							} else if (line.length() == 0) {
								continue;
							}
							if(verbose >= 5) {
								System.out.append("[")
								.append("httpsUrlconnection read line data...")
								.append("]")
								.println();
							}
							// 可能的に末尾nl無。
							if (line.charAt(0) == MULTI_NOTICE_DELIMITER) {
								String[] chunks = line.split(String.valueOf(MULTI_NOTICE_DELIMITER)); 
								for (int i = 0; i < chunks.length; i++) {
									String chunk = chunks[i];
									if (chunk.startsWith("5:")) {
										ClientAgentMessage notice = handleRealDataChunk(chunk);
										if (notice == null) {
											if(verbose >= 5) {
												System.out
												.append("[")
												.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
												.append("][thr ")
												.append(Thread.currentThread().getName())
												.append("]")
												.append("ignored real data chunk1")
												.append("<")
												.append(chunk)
												.append(">")
												.println();
											}
										}
									} else {
										if(verbose >= 5) {
											System.out
											.append("[")
											.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
											.append("][thr ")
											.append(Thread.currentThread().getName())
											.append("]")
											.append("ignored real data chunk2")
											.append("<")
											.append(chunk)
											.append(">")
											.println();
										}								
									}
								}
								
							} else {
								// A single frame goes to handleRealDataChunk whatever its type,
								// which is where 1:, 5: and 6: frames mark the tunnel ready.
								ClientAgentMessage notice = handleRealDataChunk(line);
								if (notice == null) {
									if(verbose >= 5) {
										System.out
										.append("[")
										.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
										.append("][thr ")
										.append(Thread.currentThread().getName())
										.append("]")
										.append("ignored real data chunk0")
										.append("<")
										.append(line)
										.append(">")
										.println();
									}
								}
							}
							
						}
						if(verbose >= 5) {
							System.out
							.append("[")
							.append("httpsUrlconnection is timeout(->45s) to be closed...")
							.append("]")
							.println();
						}
					}
					// A stream that ended without any of those frames means the socket id was not
					// accepted, so a READY-stage error stops the service instead of reconnecting.
					if (!tunnelRealReady) {
						if (verbose >= 1) {
							System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ")
							.append(Thread.currentThread().getName()).append("]");
							System.err.println("Maybe invalid tunnel key detected, you had better relogin");
						}
						handleWebrichError(nextChannel, CHANNEL_STAGE_READY,
								new SystemException(2, 
										"jp.co.sinfo.ClientAgent.ErrorDomain", 
										1000, 
										String.format("real channel cannot get ready, socketId %s maybe invalidated, webrich relogin is required", nextChannel.socketId),
										null));
					}						
				} catch (InterruptedIOException interruptedException) { // webrichチャネル終了
					// Rethrown so start() ends the thread without reporting an error.
					throw interruptedException;
				} catch (IOException e) {
					if (verbose >= 1) {
						System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ")
						.append(Thread.currentThread().getName()).append("]");
						System.err.println(ClientAgentUtil.getStatckTraceString(e));
					}
					// A read failure on an open stream is not retried; the READY stage always
					// stops.
					closeConnection(bfReader, httpsUrlconnection);		
					handleWebrichError(nextChannel, CHANNEL_STAGE_READY, new SystemException(2, "jp.co.sinfo.ClientAgent.ErrorDomain", 1000, e.getLocalizedMessage(), e));
					continue;
				}
			}
			// Whatever connection is left is closed once the read loop ends.
			closeConnection(bfReader, httpsUrlconnection);
		}
		closeConnection(bfReader, httpsUrlconnection);	
		if (verbose > 0) {
			System.out.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ")
				.append(Thread.currentThread().getName()).append("]");
			System.out.append("exiting webrich channel thread").println();
		}
	}

	/**
	 * Detaches and closes the remembered stream only when this thread owns the channel, then
	 * closes the reader and disconnects; an IOException from those is printed and not rethrown.
	 */
	private void closeConnection(BufferedReader bfReader, HttpsURLConnection httpsUrlconnection) {
		try {
			if(verbose > 5) {
				System.out.append("closeConnection->close the Connection").println();
			}
			synchronized(syncObject) {
				if ((channelThread == null || channelThread == Thread.currentThread()) && channelInfo != null && channelInfo.lastInputStream != null){
					try {
						channelInfo.lastInputStream.close();
					} catch (Exception exception){
						
					} finally {
						channelInfo.lastInputStream = null;
					}
				}
			}
			
			if (bfReader != null){
				bfReader.close();
			}
			if (httpsUrlconnection != null) {
				httpsUrlconnection.disconnect();
			}
		}catch(IOException ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Parses one frame and forwards it to the agent, returning the converted notice, or null when
	 * the frame is not a notice, holds no JSON object, fails to parse or does not convert.
	 */
	private ClientAgentMessage handleRealDataChunk(String chunk) {

		// This encodes as UTF-8, matching the parser, so for ASCII prefixes and braces, byte positions
		// line up with character positions.
		byte[] chunkBytes = chunk.getBytes(Charset.forName("UTF-8"));
		if (chunkBytes.length >= 2) {
			// a '1:', '5:' or '6:' frame means the tunnel is ready
			if ((chunkBytes[0] == '1' || chunkBytes[0] == '5' || chunkBytes[0] == '6') && chunkBytes[1] == ':') {
				tunnelRealReady = true;
			}
		}
		// Only frames whose first byte is the notice type go on; an empty chunk skips this test
		// but then finds no brace and returns null.
		if (chunkBytes.length > 0 && chunkBytes[0] != 0x35) { // 5:->notice
			return null;
		}
		
		// check "{" at start of msg, may start with "5:217-+"
		int i = 0;
		// The prefix before the first '{' is skipped, so "5:12+::{...}" is parsed from the brace
		// onward.
		for(i = 0; i < chunkBytes.length; ++i) {
			if(chunkBytes[i] == 0x7B) { // '{'
				break;
			}
		}
		if(i < chunkBytes.length) {
			try {
				// {"name":"event","args":[{"meta":{"notificationType":"PRICE"},"body":{"BS":1,"BU":1,"BV":"13150","ET":0,"Ha":0,"LV":"11","LVl":"23","LVt":0,"LVtm":"000000","LW":0,"NT":0,"NV":"0","NVl":"","RV":"139.357","RVl":"","SV":"22567342","SVl":"","TV":"3131000","TVl":"","UA":1,"Z5":1,"ZAl":"107.13","ZBl":"107.15"}}]}
				ClientAgentMessage fullNotice = parser.parseJsonMessage(chunkBytes, i, chunkBytes.length - i, 30);
				if (verbose >= 5) {
					ClientAgentUtil.dumpMessage(fullNotice, "rawnotice", System.out);
				}
				ClientAgentMessage converted = convertToInternalNotice(fullNotice);
				// A well-formed frame that lacks the expected notice shape is dropped without
				// notifying the agent.
				if (converted == null) {
					if (verbose >= 1) {
						System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]").append("ignored invalid webrich notice!");
					}
					return null;
				}
				
				if (verbose >= 3) {
					ClientAgentUtil.dumpMessage(fullNotice, "notice", System.out);
				}
				
				// The agent runs on the channel thread, so slow handling delays reading the next
				// line.
				agent.handleRealNotice(converted);
				return converted;
			} catch (SystemException e) {
				if (verbose >= 1) {
					System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]").append("real notice parsing error:");
					System.err.println(ClientAgentUtil.getStatckTraceString(e));
				}
				
				// Parse errors are logged and swallowed so one bad frame does not end the stream.
				return null;
			}
			
		}
		
		return null;
	}
	
	// return cookies
	private List<String> webrichLogin() throws SystemException {
		// POSTs the form-encoded account id and password to app/login with the configured timeout
		// in milliseconds and returns every Set-Cookie value of a 200 response; IO failures become
		// a SystemException with code 1000.
		HttpURLConnection loginConnection = (HttpURLConnection) CommonGwClientAgentUtil.createWebRichLoginConnection(baseUrl + "app/login", timeout * 1000, userAgent);
		OutputStream os = null;
		InputStream in = null;
		try {
			// Both values are URL-encoded as UTF-8 so characters such as '&' or '=' cannot split
			// the form body.
			String reqData = String.format("accountId=%s&password=%s", URLEncoder.encode(userId, "UTF-8"), URLEncoder.encode(password, "UTF-8"));
			if (verbose >= 1) {
				// the request body carries the password, so it is not dumped
				ClientAgentUtil.dumpRequestInfo("app/login", loginConnection, null, 0, 0);
			}
			os = loginConnection.getOutputStream();
			os.write(reqData.getBytes());
		} catch (IOException e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}
			throw new SystemException(2, "jp.co.sinfo.ClientAgent.ErrorDomain", 1000, e.getLocalizedMessage(), e);
		}
		try {
			in = loginConnection.getInputStream();
			ByteBuffer buf = StreamUtil.readStreamDataUntillEOF(in, 512);
			if (verbose >= 1) {
				ClientAgentUtil.dumpResponseInfo("app/login", loginConnection, buf.array(), buf.arrayOffset(), buf.remaining());
			}
			int statusCode = loginConnection.getResponseCode();
			// Non-200 answers become a code 3 error tagged as a network failure; for 3xx the
			// Location header is attached so the caller can see the redirect target.
			if (statusCode != 200) {
				String redirectUrl = null;
				if (statusCode >= 300 && statusCode < 400) {
					redirectUrl = loginConnection.getHeaderField("location");
				}
				
				SystemException re = new SystemException(
						2,
						"jp.co.sinfo.ClientAgent.ErrorDomain", 
						3, 
						String.format("failed to request %s, statusCode=%d", loginConnection.getURL(), statusCode),
						null);
				re.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
				re.setUserInfo("statusCode", String.valueOf(statusCode));
				if (redirectUrl != null) {
					re.setUserInfo("redirect-location", redirectUrl);
				}
				
				throw re;
			}
			
			List<String> cookies = new ArrayList<String>();
			// Header names are compared ignoring case, and the null key that HttpURLConnection
			// uses for the status line is skipped; a response without cookies yields an empty
			// list.
			for (Map.Entry<String, List<String>> entry: loginConnection.getHeaderFields().entrySet()) {
				String headerName = entry.getKey();
				if (headerName == null) {
					continue; // skip invalid header name
				}
				if(headerName.equalsIgnoreCase("set-cookie")) {
					cookies.addAll(entry.getValue());
				}
			}
			
			return cookies;
		} catch (IOException e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}
			throw new SystemException(2, "jp.co.sinfo.ClientAgent.ErrorDomain", 1000, e.getLocalizedMessage(), e);
		} finally {
			// Both streams are closed whether the request succeeded or failed.
			StreamUtil.safeCloseStream(os);
			StreamUtil.safeCloseStream(in);
		}
	}

	/**
	 * Requests socket.io/1/ with the login cookies and passes the whole response body to
	 * parseWebrichChannelInfo; status and IO errors are reported the same way as in webrichLogin.
	 */
	private ChannelInfo acquireWebrichChannelInfo(List<String> cookies) throws SystemException {
		OutputStream os = null;
		InputStream in = null;
		HttpURLConnection acquireConnection = (HttpURLConnection) CommonGwClientAgentUtil.createWebRichChannelConnection(baseUrl + "socket.io/1/", userAgent, cookies);
		if (verbose >= 1) {
			ClientAgentUtil.dumpRequestInfo("acquireSocketId", acquireConnection, null, 0, 0);
		}
		try {
			// Opening the output stream connects; a failure here is reported before any response
			// is read.
			os = acquireConnection.getOutputStream();
		} catch (IOException e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}
			SystemException re = new SystemException(2, "jp.co.sinfo.ClientAgent.ErrorDomain", 1000, e.getLocalizedMessage(), e);
			StreamUtil.safeCloseStream(os);
			throw re;
		}
		try {
			in = acquireConnection.getInputStream();
			ByteBuffer buf = StreamUtil.readStreamDataUntillEOF(in, 512);
			if (verbose >= 1) {
				ClientAgentUtil.dumpResponseInfo("acquireSocketId", acquireConnection, buf.array(), buf.arrayOffset(), buf.remaining());
			}
			
			int statusCode = acquireConnection.getResponseCode();
			if (statusCode != 200) {
				String redirectUrl = null;
				if (statusCode >= 300 && statusCode < 400) {
					redirectUrl = acquireConnection.getHeaderField("location");
				}
				
				SystemException re = new SystemException(
						2,
						"jp.co.sinfo.ClientAgent.ErrorDomain", 
						3, 
						String.format("failed to request %s, statusCode=%d", acquireConnection.getURL(), statusCode),
						null);
				re.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
				re.setUserInfo("statusCode", String.valueOf(statusCode));
				if (redirectUrl != null) {
					re.setUserInfo("redirect-location", redirectUrl);
				}
				
				throw re;
			}
			
			return parseWebrichChannelInfo(buf.array(), buf.arrayOffset(), buf.remaining());
		} catch (IOException e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}
			throw new SystemException(2, "jp.co.sinfo.ClientAgent.ErrorDomain", 1000, e.getLocalizedMessage(), e);
		} finally {
			StreamUtil.safeCloseStream(os);
			StreamUtil.safeCloseStream(in);
		}
	}

	/**
	 * Posts one keep-alive frame on the current socket id. Values are copied under the lock and
	 * the network call runs outside it, so a concurrent stop is not blocked; every failure is only
	 * logged and the next tick tries again.
	 */
	private void sendHeartbeat(TimerTask timer) {
		HttpURLConnection heartbeatConnection = null;
		String requestUrl = null;
		String socketId = null;
		int sequence = 0;
		int connectionTimeout = 0;
		List<String> cookies = null;
		synchronized (syncObject) {
			// A task replaced by resetHeartbeatSendingTimer may still fire once; this check makes
			// it do nothing.
			if (timer != heartbeatSendingTimer) {
				return;
			}
			
			if (channelInfo == null || channelInfo.socketId == null) {
				return;
			}
			
			socketId = channelInfo.socketId;
			// Taken from the same counter as subscribe frames, so each outgoing frame gets the
			// next number.
			sequence = ++sequenceNum;
			connectionTimeout = channelInfo.connectionTimeout;
			cookies = channelInfo.cookies;
		}
		
		String reqData = String.format("5:%d+::{\"name\":\"keepAlive\",\"args\":[{\"meta\":{},\"body\":{\"secureKey\":\"%s\"}}]}", sequence, userId);
		
		requestUrl = baseUrl + "socket.io/1/xhr-streaming/" + socketId;
		
		OutputStream os = null;
		InputStream in = null;
		try {
			// connectionTimeout from the handshake is in seconds; 10 becomes a 10000 ms timeout.
			heartbeatConnection = (HttpURLConnection) CommonGwClientAgentUtil.createWebRichRequestConnection(requestUrl, connectionTimeout * 1000, userAgent, cookies);
			if (verbose >= 5) {
				byte[] sendData = reqData.getBytes();
				ClientAgentUtil.dumpRequestInfo("heartbeat", heartbeatConnection, sendData, 0, sendData.length);
			}
			os = heartbeatConnection.getOutputStream();
			os.write(reqData.getBytes());
			
			in = heartbeatConnection.getInputStream();
			// The reply is read to the end and used only for tracing.
			ByteBuffer data = StreamUtil.readStreamDataUntillEOF(in, 64);
			if (verbose >= 5) {
				ClientAgentUtil.dumpResponseInfo("heartbeat", heartbeatConnection, data.array(), data.arrayOffset(), data.remaining());
			}
		} catch (IOException e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}
		} catch (SystemException e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}		
		} catch (Throwable e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}
		} finally {
			StreamUtil.safeCloseStream(in);
			StreamUtil.safeCloseStream(os);
		}
	}

	/**
	 * Queues the request on the pool and returns at once; the caller gets no result and failures
	 * are only logged.
	 */
	public void subscribe(final String subscribeKey) {
		synchronized (syncObject) {
			outgoingPool.submit(new Runnable() {
				@Override
				public void run() {
					try {
						doSubscribe(subscribeKey, false);
					} catch (Throwable e) {
						if (verbose >= 1) {
							System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
							System.err.println(ClientAgentUtil.getStatckTraceString(e));
						}
					}
				}
			});
		}
	}
	
	public void unsubscribe(final String subscribeKey) {
		synchronized (syncObject) {
			outgoingPool.submit(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}
	
	/**
	 * Returns false when no socket id has been acquired yet, in which case nothing is sent, or
	 * when the request fails; returns true once the frame is written and the reply read. The flag
	 * picks the event name.
	 */
	private boolean doSubscribe(String key, boolean unsubscribe) throws SystemException {
		HttpURLConnection subscribeConnection = null;
		String requestUrl = null;
		String socketId = null;
		int sequence = 0;
		int connectionTimeout = 0;
		List<String> cookies = null;
		synchronized (syncObject) {
			
			if (channelInfo == null || channelInfo.socketId == null) {
				return false;
			}
			
			socketId = channelInfo.socketId;
			sequence = ++sequenceNum;
			connectionTimeout = channelInfo.connectionTimeout;
			cookies = channelInfo.cookies;
		}
		
		// The frame, numbered with sequence, names the subscribe or unsubscribe event and carries
		// the key as its body.
		String reqData = String.format("5:%d+::{\"name\":\"%s\",\"args\":[{\"meta\":{},\"body\":\"%s\"}]}", sequence, (unsubscribe? "unsubscribe": "subscribe"), key);
		
		requestUrl = baseUrl + "socket.io/1/xhr-streaming/" + socketId;
		
		OutputStream os = null;
		InputStream in = null;
		try {
			subscribeConnection = (HttpURLConnection) CommonGwClientAgentUtil.createWebRichRequestConnection(requestUrl, connectionTimeout * 1000, userAgent, cookies);
			
			if (verbose >= 4) {
				byte[] sendData = reqData.getBytes();
				ClientAgentUtil.dumpRequestInfo((unsubscribe? "unsubscribe": "subscribe"), subscribeConnection, sendData, 0, sendData.length);
			}
			
			os = subscribeConnection.getOutputStream();
			os.write(reqData.getBytes());
			
			in = subscribeConnection.getInputStream();
			ByteBuffer data = StreamUtil.readStreamDataUntillEOF(in, 64);
			
			if (verbose >= 4) {
				ClientAgentUtil.dumpResponseInfo((unsubscribe? "unsubscribe": "subscribe"), subscribeConnection, data.array(), data.arrayOffset(), data.remaining());
			}
			
			return true;
		} catch (IOException e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}
		} catch (SystemException e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}		
		} catch (Throwable e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}
		} finally {
			StreamUtil.safeCloseStream(in);
			StreamUtil.safeCloseStream(os);
		}
		
		return false;
	}
	
	/**
	 * Splits the handshake reply on ':'; fewer than four parts is an error with code 7. Example:
	 * "abc:30:15:x" gives socket id abc, heartbeat 30 and connection timeout 15, and a non-numeric
	 * part falls back to 60 or 10.
	 */
	private ChannelInfo parseWebrichChannelInfo(byte[] buf, int off, int len) throws SystemException {
		
		String infoStr = new String(buf, off, len);
		//mjRWFO4pG10QnXrlCoiF:60:10:websocket,xhr-polling
		String[] items = infoStr.split(":");
		if (items.length < 4) {
			throw new SystemException(2, "jp.co.sinfo.ClientAgent.ErrorDomain", 7, "invalid webrich socketid info", null);
		}
		
		ChannelInfo info = new ChannelInfo();
		info.retryTimes = 0;
		info.socketId = items[0];
		try {
			info.heartbeatTimeout = Integer.parseInt(items[1]);
		} catch (NumberFormatException e) {
			info.heartbeatTimeout = 60;
		}
		try {
			info.connectionTimeout = Integer.parseInt(items[2]);
		} catch (NumberFormatException e) {
			info.connectionTimeout = 10;
		}
		
		return info;
	}

	/**
	 * Decides between retrying and stopping. A null currentInfo comes from stages with no channel
	 * yet; a non-null one that is no longer channelInfo belongs to a channel already stopped or
	 * replaced, so its error is ignored.
	 */
	private void handleWebrichError(ChannelInfo currentInfo, int failStage, SystemException re) {
		if (currentInfo != null) { // inside channel thread
			if (currentInfo != channelInfo) { // other channel thread instance exists, just quit
				return;
			}
		}
		
		// Only OPENING_ASYNC_CHANNEL can retry, and only while the channel's retryTimes is below
		// maxRetryCount; every other stage stops the service.
		switch(failStage) {
		case CHANNEL_STAGE_INITIAL:
			internalStopOnError(re);
			break;
		case CHANNEL_STAGE_LOGIN: // error occurred
			internalStopOnError(re);
			break;
		case CHANNEL_STAGE_ACQUIRING_SOCKET_ID: // error occurred
			internalStopOnError(re);
			break;
		case CHANNEL_STAGE_OPENING_ASYNC_CHANNEL: // error occurred
			// Retrying means doing nothing here: the caller's continue makes the next attempt.
			if (currentInfo != null && currentInfo.retryTimes < maxRetryCount) { // ignored and retry now
				if (verbose >= 1) {
					String socketId = (currentInfo != null && currentInfo.socketId != null) ? currentInfo.socketId : "";
					System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]")
					.append("ignored error for ").append(socketId).append(", ")
					.append("will retry connecting real channel...").append("<").append(ClientAgentUtil.getStatckTraceString(re)).append(">").println();
				}
			} else {
				if (verbose >= 1) {
					String socketId = (currentInfo != null && currentInfo.socketId != null) ? currentInfo.socketId : "";
					System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]")
					.append("retry out for ").append(socketId).append(", give up now").println();
				}
				internalStopOnError(re);
			}
			break;
		case CHANNEL_STAGE_READY: // error occurred
			internalStopOnError(re);
			break;
		default:
			internalStopOnError(re);			
		}
	}
	
	/**
	 * Clears running, interrupts the channel thread, closes its current stream on the outgoing pool
	 * to unblock its reads, cancels the heartbeat and wakes waiters on syncObject. The agent is
	 * notified outside the lock, and a null re means a normal stop.
	 */
	private void internalStopOnError(SystemException re) {
		if (verbose >= 1) {
			System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("][thr ").append(Thread.currentThread().getName()).append("]");
			if (re != null) {
				System.err.append("stopping webrich real service due to");
				System.err.println(ClientAgentUtil.getStatckTraceString(re));
			} else {
				System.err.println("normal stopping webrich real service");
			}
		}
		InputStream streamToClose = null;
		synchronized(syncObject) {
			// Cleared under the lock so each loop and timer task that tests it stops at its next
			// check.
			this.running = false;
			if (channelThread != null) {
				channelThread.interrupt();
				// Nulling channelThread makes isChannelThreadRunning false for the old thread even
				// if start() runs again before it exits.
				channelThread = null;
			}
			if (channelInfo != null) {
				streamToClose = channelInfo.lastInputStream;
				channelInfo.lastInputStream = null;
				channelInfo = null;
			}
			if (heartbeatSendingTimer != null) {
				heartbeatSendingTimer.cancel();
				heartbeatSendingTimer = null;
			}
			// getChannelStage reports INITIAL from here on until a new thread sets the stage
			// again.
			channelStage = CHANNEL_STAGE_INITIAL;
			syncObject.notifyAll();
		}
		
		if (streamToClose != null) {
			final InputStream closing = streamToClose;
			outgoingPool.submit(new Runnable() {
				@Override
				public void run() {
					StreamUtil.safeCloseStream(closing);
				}
			});
		}
		agent.handleRealServiceStopped(re);
	}


	/**
	 * @return verbose
	 */
	public int getVerbose() {
		return verbose;
	}

	/**
	 * @param verbose セットする verbose
	 */
	public void setVerbose(int verbose) {
		this.verbose = verbose;
	}

	/**
	 * @return baseUrl
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * @param baseUrl セットする baseUrl
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public boolean isRunning() {
		synchronized (syncObject) {
			return running;
		}
	}

	/**
	 * True only for the thread created by the latest start() and only while running; a thread left
	 * over from an earlier start sees false and winds down.
	 */
	private boolean isChannelThreadRunning() {
		synchronized (syncObject) {
			return running && channelThread == Thread.currentThread();
		}
	}

	public int getChannelStage() {
		synchronized (syncObject) {
			return channelStage;
		}
	}
	
	public void setChannelStage(int stage) {
		synchronized (syncObject) {
			this.channelStage = stage;
		}
	}
	
	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}


	public CommonGwClientAgentImpl getAgent() {
		return agent;
	}

	public void setAgent(CommonGwClientAgentImpl agent) {
		this.agent = agent;
	}

	/**
	 * @return maxRetryCount
	 */
	public int getMaxRetryCount() {
		return maxRetryCount;
	}

	/**
	 * @param maxRetryCount セットする maxRetryCount
	 */
	public void setMaxRetryCount(int maxRetryCount) {
		this.maxRetryCount = maxRetryCount;
	}

	/**
	 * @return rateItemList
	 */
	public List<String> getRateItemList() {
		return rateItemList;
	}

	/**
	 * @param rateItemList セットする rateItemList
	 */
	public void setRateItemList(List<String> rateItemList) {
		this.rateItemList = rateItemList;
	}

	/**
	 * @return tradePriceItemList
	 */
	public List<String> getTradePriceItemList() {
		return tradePriceItemList;
	}

	/**
	 * @param tradePriceItemList セットする tradePriceItemList
	 */
	public void setTradePriceItemList(List<String> tradePriceItemList) {
		this.tradePriceItemList = tradePriceItemList;
	}

	/**
	 * Checks for a string name and a non-empty args list whose first entry holds a meta record
	 * with a string notificationType and a body; any missing piece returns null.
	 */
	public ClientAgentMessage convertToInternalNotice(ClientAgentMessage fullNotice) {
		// {"name":"event","args":[{"meta":{"notificationType":"PRICE"},"body":{"BS":1,"BU":1,"BV":"13150","ET":0,"Ha":0,"LV":"11","LVl":"23","LVt":0,"LVtm":"000000","LW":0,"NT":0,"NV":"0","NVl":"","RV":"139.357","RVl":"","SV":"22567342","SVl":"","TV":"3131000","TVl":"","UA":1,"Z5":1,"ZAl":"107.13","ZBl":"107.15"}}]}
		if (!fullNotice.hasField("name") || !(fullNotice.getFieldValue("name") instanceof String)) {
			return null;
		}
		
		if (!fullNotice.hasField("args")) {
			return null;
		}
		Object argsObj = fullNotice.getFieldValue("args");
		if (!(argsObj instanceof List<?>)) {
			return null;
		}
		@SuppressWarnings("unchecked")
		List<Object> argList = (List<Object>) argsObj;
		if (argList.size() < 1) {
			return null;
		}
		
		Object arg0 = argList.get(0);
		if (!(arg0 instanceof RecordData)) {
			return null;
		}
		RecordData arg0Record = (RecordData)arg0;
		
		if (!arg0Record.hasField("meta") || !(arg0Record.getFieldValue("meta") instanceof RecordData)) {
			return null;
		}
		RecordData metaRecord = (RecordData) arg0Record.getFieldValue("meta");
		if (!metaRecord.hasField("notificationType") || !(metaRecord.getFieldValue("notificationType") instanceof String)) {
			return null;
		}
		String notificationType = (String) metaRecord.getFieldValue("notificationType"); // PRICE, TRADEPRICE, ...
		
		if (!arg0Record.hasField("body")) {
			return null;
		}
		Object bodyObj = arg0Record.getFieldValue("body");
		String eventName = (String) fullNotice.getFieldValue("name");
		// List bodies are mapped by position onto rateItemList for PRICE or tradePriceItemList for
		// TRADEPRICE; other types, or a body shorter than the name list, return null.
		if (bodyObj instanceof List<?>) { //TODO: how to uniform notice message??? internal key???
			//notificationType == "PRICE": ["USD.JPY","100.40900","100.42900","100.03023","100.06227",0,0,false,false]
			@SuppressWarnings("unchecked")
			List<Object> bodyList = (List<Object>) bodyObj;
			List<String> fieldNameList = null;
			
			if ("PRICE".equals(notificationType)) {
				fieldNameList = rateItemList;
			} else if ("TRADEPRICE".equals(notificationType)) {
				fieldNameList = tradePriceItemList;
			}
			if (fieldNameList == null || bodyList.size() < fieldNameList.size()) {
				return null;
			}
			
			ClientAgentMessage internalNotice = new MappedMessage();
			ClientAgentMessageHeader header = internalNotice.getHeader();
			header.setMessageKind(MessageKindEnum.NOTICE);
			// Example: names [k, a, b] and body ["X", 1, 2, 9] give type price, realkey X and
			// fields k=X, a=1, b=2; the trailing 9 is not copied.
			header.setMessageTypeId(notificationType.toLowerCase());// price, tradeprice, ...
			header.setFieldValue("<realkey>", (String)bodyList.get(0));
			
			// Every meta entry, notificationType included, is copied into the header.
			for (String realHeaderFieldName: metaRecord.getFieldNames()) { // header前置該当
				Object realHeaderFieldValue = metaRecord.getFieldValue(realHeaderFieldName);
				header.setFieldValue(realHeaderFieldName, realHeaderFieldValue);
			}
			for (int i = 0; i < fieldNameList.size(); i++) {
				String fieldName = fieldNameList.get(i);
				internalNotice.setFieldValue(fieldName, bodyList.get(i));
			}
			
			return internalNotice;
		} else if (bodyObj instanceof RecordData) { 
			RecordData body = (RecordData) bodyObj;
			
			if (!body.hasField("NdNotification") || !(body.getFieldValue("NdNotification") instanceof RecordData)) {
				return null;
			}
			
			RecordData bodyContent = (RecordData) body.getFieldValue("NdNotification");
			ClientAgentMessage internalNotice = new MappedMessage();
			ClientAgentMessageHeader header = internalNotice.getHeader();
			header.setMessageKind(MessageKindEnum.NOTICE);
			header.setMessageTypeId(eventName);
			header.setFieldValue("<realkey>", agent.createSubjectCode(eventName, notificationType));
			
			for (String realHeaderFieldName: metaRecord.getFieldNames()) { // header前置該当
				Object realHeaderFieldValue = metaRecord.getFieldValue(realHeaderFieldName);
				header.setFieldValue(realHeaderFieldName, realHeaderFieldValue);
			}
			
			// The NdNotification fields are copied flat into the message, with nested values
			// passed through unchanged.
			for (String fieldName: bodyContent.getFieldNames()) {
				Object fieldVal = bodyContent.getFieldValue(fieldName);
				internalNotice.setFieldValue(fieldName, fieldVal);
			}
			
			return internalNotice;
		}
		
		// Bodies that are neither a list nor a record are dropped.
		return null;
	}
}
