/*
 * A singleton TCP client for the message server. login stores the user and client type and
 * schedules a connection with backoff; the owner must then call retryIfDue, which runs connect
 * once the scheduled time has passed and the protocol has not stopped. connect picks a random
 * "host:port" from ServerConfig, opens the socket (5 s connect timeout, 100 s read timeout), wakes
 * the SocketReadThread and sends the login packet through MessageSender. The read thread calls
 * readAvailable, which splits incoming bytes at zero bytes into packets handed to onReceived.
 * onReceived passes each packet to protocol.processResponse, then parses it with MessageParser and
 * gives it to the listener. End of stream or a read error closes the streams and reschedules,
 * unless close() was called; destroy stops the protocol and reader and drops the singleton.
 */
package com.misavan.jiebuy.data.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.misavan.jiebuy.api.ServerConfig;
import com.misavan.jiebuy.data.net.socket.message.CimMessage;
import com.misavan.jiebuy.data.net.socket.message.MessageListener;
import com.misavan.jiebuy.data.net.socket.message.MessageParser;
import com.misavan.jiebuy.util.AuthLogger;

/**
 * socket客户端
 */
public class SocketClient {

	private static SocketClient instance = null;

	// socket连接
	private Socket socket;
	private InetSocketAddress socketAddress;
	private InputStream input;
	private OutputStream output;
	/**
	 * Collects the characters of the current packet until a zero byte ends it; closeStreams
	 * empties it, so a partial packet is lost on disconnect.
	 */
	private StringBuilder lineBuffer;
	private MessageSender protocol;
	private MessageListener messageListener = null;
	/**
	 * Set by shutdown() and cleared by closeStreams; isOnline needs this flag and a socket.
	 */
	private boolean ready;
	private byte[] readBuffer;
	/**
	 * Set only by close() and never cleared here, so after close() a disconnect no longer
	 * schedules a reconnect.
	 */
	private boolean closed;
	private SocketReadThread reader = null;

	private String username;
	private short clientType;


	// 重连
	private volatile int retryCount;
	/**
	 * Base delays in ms, indexed by retryCount - 1 and capped at the last entry.
	 */
	private final int RETRY_BACKOFF[] = new int[] {0, 1000, 3000, 8000, 15000, 25 * 1000 };
	/**
	 * -1 means no retry is scheduled.
	 */
	private long nextRetryTime;
	private long lastActivity;
	private Random random;


	public SocketClient() {
		this.nextRetryTime = -1L;
		this.retryCount = 0;
		this.socket = null;
		this.socketAddress = null;
		this.lineBuffer = new StringBuilder(300);
		this.readBuffer = new byte[8 * 1024];
		this.lastActivity = 0;
		this.protocol = new MessageSender(this);
		// The SocketReadThread starts itself in its constructor and waits until a socket exists.
		this.reader = new SocketReadThread(this);
		this.random = new Random();
		resetRetry();
	}

	public static SocketClient getInstance(){
		if(instance == null){
			instance = new SocketClient();
		}
		return instance;
	}

	private void flushLine(StringBuilder buffer) {
		// 读取流读取成功
		if (buffer.length() > 0) {
			// A parse or handler exception is only logged; the buffer is still cleared, so a bad
			// packet never merges into the next one.
			try {
				/** 有效数据缓存 */
				onReceived(buffer.toString());
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
				/** 一次只应读取一个包 */
				buffer.setLength(0);
			}
		}

	}
	
	/**
	 * 关闭客户端Socket连接
	 */
	private synchronized void closeStreams() {
		// Streams, then the socket, are closed; ready and the buffer are reset even if closing
		// throws.
		try {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			ready = false;
			lineBuffer.setLength(0);
			input = null;
			output = null;
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					this.socket = null;
					this.socketAddress = null;
				}
			}
		}
	}

	/**
	 * 重置重连计时
	 */
	public void resetRetry() {
		synchronized (this) {
			this.retryCount = 0;
			this.nextRetryTime = -1L;
		}
	}

	public void setMessageListener(MessageListener listener) {
		this.messageListener = listener;
	}

	public void send(final String xmlMsg) throws IOException {
		if(output != null){
			// Nothing is sent and no error is raised while there is no connection; text is encoded
			// with the platform default charset.
			output.write(xmlMsg.getBytes());
			AuthLogger.debug("sendMessage", xmlMsg);
		}
	}

	/**
	 * 登录
	 * 整个socket请求流程开始
	 * @param username
	 */
	public synchronized void login(String username, short clientType) {
		this.username = username;
		this.clientType = clientType;
		scheduleReconnect(true);
	}

	/**
	 * 延时连接服务器
	 * @param force true = 关闭现有连接后重新连接
	 */
	public void scheduleReconnect(boolean force) {
		// Nothing is scheduled before login has supplied a username.
		if (this.username == null) {
			return;
		}
		// A non-forced call with a live socket does nothing; a forced call closes it first.
		if (this.socket != null) {
			if (!force) {
				return;
			}
			closeStreams();
		}

		synchronized (this) {
			long retryTime;
			long currentTime;
			long shake;
			int index;

			if (1 > this.retryCount) {
				this.retryCount = 1;
			}
			/**
			 * Our retries are stored in a an array starting from index 0,
			 * but this.retryCount is a 1 based count of how many times
			 * we have been retried.
			 */
			index = 6;
			// Example of the resulting delay: retryCount 1 gives index 0, base 0 and jitter %100,
			// so 0–99 ms. retryCount 3 gives 3000 + (0–999) ms. retryCount 5 gives 15000 +
			// (0–2999) ms. Any count of 6 or more gives 25000 + (0–4999) ms.
			if (6 > this.retryCount) {
				index = this.retryCount;
			}
			index--;

			/**
			 * Get the base retry time value from our retry array
			 */

			retryTime = RETRY_BACKOFF[index];
			shake = Math.abs(this.random.nextLong());
			if (0L >= retryTime) {
				shake = shake % 100L;
			} else if (5L * 1000L > retryTime) { /** fast retry */
				shake = shake % (retryTime / 3L);
			} else if (20 * 1000L > retryTime) { /** backoff retry */
				shake = shake % (retryTime / 5L);
			} else { /** max retry */
				shake = shake % (5L * 1000L);
			}

			/**
			 * Calculate when our next retry will happen. */
			currentTime = System.currentTimeMillis();
			retryTime += shake + currentTime;
			// An earlier pending retry time is kept; the schedule only moves earlier or is set
			// when none is pending.
			if (retryTime < this.nextRetryTime || 0L > this.nextRetryTime) {
				this.nextRetryTime = retryTime;
			}
		}
	}


	/**
	 * 有效包获取
	 * 
	 * @param packet
	 * @throws IOException
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public void onReceived(final String packet) throws IOException, ParserConfigurationException, SAXException {
		AuthLogger.debug("recieveMessage", packet);
		this.lastActivity = System.currentTimeMillis();
		if (System.currentTimeMillis() - this.lastActivity >= 100 * 1000) {
			scheduleReconnect(true);
		}

		//请求事务状态处理
		protocol.processResponse(packet);


		// 解析Socket数据
		CimMessage msg = MessageParser.parse(packet);
		if(messageListener != null){
			messageListener.onMessage(msg);
		}

	}

	/**
	 * 从数组中随机取一个socket地址 */
	public String[] pickServer() {
		String strs[] = ServerConfig.serverAddresses;
		// The index is in [0, length), e.g. with 3 addresses and random 0.7, 2.1 truncates to 2;
		// the entry must have the form "host:port".
		int r = (int) (Math.random() * strs.length);
		return strs[r].split(":");
	}

	public int checkPacket(final String packet) {
		return protocol.sendRequest(packet);
	}

	/**
	 * 连接服务器
	 */
	public synchronized void connect() {
		int i;

		if (this.socket == null) {
			
			// Each attempt raises retryCount, which drives the backoff index and the give-up check
			// below.
			if(99999 > this.retryCount){
				this.retryCount++;
				AuthLogger.debug("socketConnect", "连接SOCKET-----");
			}

			try {
				String strs[] = pickServer();
				String ip = strs[0];
				int port = Integer.parseInt(strs[1]);
				AuthLogger.debug("SocketAddress", ip + ":" + port);
				Socket possibleSocket = new Socket();
				this.socketAddress = ServerConfig.socketAddress(ip, port);
				// The socket field is assigned only after connect succeeds, so hasSocket stays
				// false during the attempt and on failure.
				possibleSocket.connect(this.socketAddress,5000);
				// A read blocking longer than 100 s throws, which readAvailable treats as a
				// disconnect.
				possibleSocket.setSoTimeout(100 * 1000);
				this.socket = possibleSocket;
				this.output = this.socket.getOutputStream();
				this.input = this.socket.getInputStream();
			}catch (Exception e) {
				e.printStackTrace();
				closeStreams();
				i = this.retryCount;
				// Attempts 1–3 reschedule after a failure; from the 4th failed attempt on, the
				// queue is cleared and nothing is rescheduled until login or another forced call.
				if (3 < i) {
					protocol.clearQueue();
				} else {
					scheduleReconnect(true);
				}
			}
		}

		/**
		 * Are we connected?
		 */
		if (this.socket != null) {
			// 唤醒接收线程读取数据流
			reader.wake();

			// The login packet is sent again on every successful connect.
			sendHeartbeat();
		}
	}
	
	/**
	 * 标记连接已就绪，并重置重连计时
	 */
	public void shutdown() {
		this.ready = true;
		resetRetry();
	}
	

	
	/**
	 * 判断是否到了重连的时间
	 */
	public synchronized void retryIfDue() {
		if (0L > this.nextRetryTime) {
			return;
		}

		if (System.currentTimeMillis() >= this.nextRetryTime) {
			// Cleared before connecting so that a failure inside connect can schedule a fresh
			// time.
			this.nextRetryTime = -1L;
			if (!protocol.stopped){
				connect();
			}
		}
	}

	/**
	 * 判断网络是否通畅 */
	public boolean isOnline() {
		return hasSocket() && this.ready;
	}

	/**
	 * 判断socket是否存在
	 */
	public boolean hasSocket() {
		return (this.socket != null);
	}

	/**
	 * 读取流
	 */
	public void readAvailable() {

		int offset, ch;

		if (input == null) {
			return;
		}

		try {
			offset = input.read(readBuffer);
			// A negative count is end of stream: the server closed the connection.
			if (0 > offset) {
				handleDisconnect();
				return;
			}

			/**
			 * Parse the data into lines so we can process them
			 */
			for (int index = 0; index < offset; index++) {
				ch = readBuffer[index];
				// A zero byte ends a packet, and one read can complete several packets or end
				// mid-packet.
				if (0 == ch) {
					flushLine(lineBuffer);
				} else {
					lineBuffer.append((char) ch);
				}
			}
		} catch (Exception e) {
			handleDisconnect();
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理连接失败
	 */
	public void handleDisconnect() {

		closeStreams();
		if (!closed) {
			scheduleReconnect(true);
		}
	}

	/**
	 * Stops our reading threads and tries to shutdown client cleanly
	 */
	public void close() {
		// Resetting the retry also cancels any pending scheduled connect.
		closed = true;
		resetRetry();
		closeStreams();
	}

	public int getState() {
		return protocol.pollRequests();
	}
	

	
	/**
	 * 释放
	 */
	public void destroy() {
		try {
			if (this.protocol != null) {
				// finally makes sure the client is closed and the singleton dropped even if
				// stopping throws.
				this.protocol.stopProcessing();
			}
			if (this.reader != null) {
				this.reader.stopReading();
			}
		} finally {
			close();
			
			this.protocol = null;
			this.reader = null;

			// The next getInstance builds a new client with a new read thread.
			instance = null;
		}
	}

	/**
	 * 发送登录请求
	 */
	public void sendHeartbeat() {
		String uid = username;
		// Each call builds a login packet for the stored username and client type and hands it to
		// MessageSender.sendRequest via checkPacket.
		String cim_login_xml = CimXmlBuilder.buildLogin(uid, clientType);
		checkPacket(cim_login_xml);
	}


}
