/*
 * Maintains one TLS connection to a chat gateway for the active account. connect() opens and
 * handshakes the socket on a background thread, then starts a reader thread that feeds
 * onMessageReceived and a writer thread that drains a queue filled by sendMessage. It then queues
 * a connect message with the username and gateway token. A successful reply sets CONNECTED and
 * starts a 15-second ping timer, while a wrong_server reply redirects to another host. A null
 * message, a DisconnectMessage, or a read or write failure outside a teardown leads to
 * disconnect(), which stops the timer, threads and socket on a separate thread.
 */
package io.casper.android.chat;

import android.content.Context;
import android.os.Handler;

import io.casper.android.api.model.GatewayConfig;
import io.casper.android.chat.handler.ConnectionStateHandler;
import io.casper.android.chat.handler.PacketHandler;
import io.casper.android.chat.stream.PacketReader;
import io.casper.android.chat.stream.PacketWriter;
import io.casper.android.listeners.MessageListener;
import io.casper.android.listeners.StateListener;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.messages.ConnectMessage;
import io.casper.android.messages.ConnectResponse;
import io.casper.android.messages.DisconnectMessage;
import io.casper.android.messages.Message;
import io.casper.android.messages.PingMessage;
import io.casper.android.messages.PingResponseMessage;
import io.casper.android.log.DebugLog;
import io.casper.android.model.Account;

import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ChatSession
{
  private static final String TAG = "ChatSession";

  /**
   * Compared against ConnectResponse.getErrorType() in onMessageReceived; any other failure type
   * gets no handling beyond dispatch to the packet listener.
   */
  private static final String TYPE_AUTHENTICATION_ERROR = "authentication_failure";

  private static final String TYPE_WRONG_SERVER = "wrong_server";

  private ConnectionState mConnectionState;

  private ConnectionStateHandler mConnectionStateHandler;

  private StateListener mConnectionStateListener;

  private Context mContext;

  private GatewayConfig mMessagingGatewayInfo;

  private Thread mInboundThread;

  private PacketReader mInputStream;

  /**
   * Filled by sendMessage from any thread and drained by the writer thread; connect() and
   * disconnectAsync() both clear it.
   */
  private LinkedBlockingQueue<Message> mOutboundSCMessages;

  private Thread mOutboundThread;

  private PacketWriter mOutputStream;

  private PacketHandler mPacketHandler;

  private MessageListener mPacketListener;

  private Account mSnapchatAccount;

  private AccountStore mSnapchatAccountManager;

  private SnapchatManager mSnapchatManager;

  private SSLSocket mSocket;

  /**
   * Set from the gateway setting in the constructor and overwritten by a wrong_server redirect
   * before reconnecting.
   */
  private int mServerPort;

  private String mServerUrl;

  private Timer mTimer;

  public ChatSession(Context context) {
    mConnectionState = ConnectionState.DISCONNECTED;
    mOutboundSCMessages = new LinkedBlockingQueue<Message>();
    mTimer = new Timer();
    mContext = context;
    mSnapchatManager = new SnapchatManager(mContext);
    mSnapchatAccountManager = new AccountStore(mContext);
    mSnapchatAccount = mSnapchatAccountManager.getActiveAccount();
    mMessagingGatewayInfo = mSnapchatManager.getMessagingGatewayInfo();
    // Without an active account or gateway info, the session stays DISCONNECTED with no server
    // set, and connect() returns at once for the same reason.
    if (mSnapchatAccount == null || mMessagingGatewayInfo == null) {
      return;
    }
    // gateway server is given as "host:port"
    String[] gatewayServerParts = mMessagingGatewayInfo.getGatewayServer().split(":");
    // For "host:5000" the split gives mServerUrl "host" and port 5000; a value without a colon or
    // with a non-numeric port makes the constructor throw.
    mServerUrl = gatewayServerParts[0];
    mServerPort = Integer.valueOf(gatewayServerParts[1]);
  }

  public void connect() {
    if (mSnapchatAccount == null || mMessagingGatewayInfo == null) {
      return;
    }
    setConnectionState(ConnectionState.CONNECTING);
    // Drops messages queued while no connection was open, so they are never written to the new
    // connection.
    mOutboundSCMessages.clear();
    try {
      SSLContext sslContext = SSLContext.getDefault();
      SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
      // The socket is created unconnected here; connecting and the handshake run on the thread
      // below, so the caller does not block on network I/O.
      mSocket = (SSLSocket) sslSocketFactory.createSocket();
      mSocket.setUseClientMode(true);
      // The handshake checks that the certificate names the host connected to.
      SSLParameters sslParameters = mSocket.getSSLParameters();
      sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
      mSocket.setSSLParameters(sslParameters);
      // The failure path closes this captured socket rather than mSocket, which a later connect()
      // may have replaced.
      final SSLSocket socket = mSocket;

      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // Waits at most 20000 ms (20 s) for the TCP connection; startHandshake then completes
            // TLS before either stream is opened.
            mSocket.connect(new InetSocketAddress(mServerUrl, mServerPort), 20000);
            mSocket.startHandshake();
            mInputStream = new PacketReader(mSocket.getInputStream());
            mOutputStream = new PacketWriter(mSocket.getOutputStream());
            // Both threads start before the connect message is queued, so the writer can take it
            // and the reader is ready for the ConnectResponse.
            startInboundThread();
            startOutboundThread();
            ConnectMessage connectMessage = new ConnectMessage(mSnapchatAccount.getUsername(),
                mMessagingGatewayInfo.getGatewayAuthToken());
            connectMessage.setAppVersion(mSnapchatManager.getChatConnectAppVersion());
            connectMessage.setVersion(mSnapchatManager.getChatConnectVersion());
            connectMessage.setPlatform(mSnapchatManager.getChatConnectPlatform());
            // Only queues the message; CONNECTED is set later, when the server's ConnectResponse
            // reports success.
            sendMessage(connectMessage);
          } catch (Exception exception) {
            exception.printStackTrace();
            try {
              socket.close();
            } catch (Exception closeException) {
              closeException.printStackTrace();
            }
            // A failed connect or handshake ends in DISCONNECTED with no retry.
            setConnectionState(ConnectionState.DISCONNECTED);
          }
        }
      }).start();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Teardown runs on its own thread. Callers include the reader and writer threads, and they must
   * not block on their own shutdown. It tears down the connection current at the call, so a
   * connect() that follows keeps its new socket, threads and queued messages.
   */
  private void disconnectAsync() {
    setConnectionState(ConnectionState.DISCONNECTING);
    mOutboundSCMessages.clear();
    final Timer timer = mTimer;
    final Thread inboundThread = mInboundThread;
    final Thread outboundThread = mOutboundThread;
    final SSLSocket socket = mSocket;
    new Thread(new Runnable() {
      public void run() {
        timer.cancel();
        try {
          // If no connection was ever started, these captured fields are null and each catch
          // absorbs the NullPointerException. The interrupt wakes the writer from take(), but a
          // blocking socket read ends only when the socket is closed below.
          inboundThread.interrupt();
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        try {
          outboundThread.interrupt();
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        try {
          socket.close();
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      }
    }).start();
  }

  public void disconnect() {
    // The teardown thread may still be running, so listeners can see DISCONNECTED before the
    // socket is closed.
    disconnectAsync();
    setConnectionState(ConnectionState.DISCONNECTED);
  }

  public void setConnectionState(ConnectionState connectionState) {
    // Called from the caller's thread, the connect thread, and the reader and writer threads;
    // without a state listener the change is only logged and stored.
    DebugLog.debugFormat(TAG, "Changing State: %s", connectionState.name());
    mConnectionState = connectionState;
    if (mConnectionStateHandler != null) {
      mConnectionStateHandler.dispatchConnectionState(connectionState);
    }
  }

  public ConnectionState getConnectionState() {
    return mConnectionState;
  }

  /**
   * Listeners hear on the thread that sets them, through its Looper.
   */
  public void setConnectionStateListener(StateListener connectionStateListener) {
    mConnectionStateListener = connectionStateListener;
    // Each call replaces the handler; new Handler() needs a Looper on the calling thread and
    // throws without one.
    mConnectionStateHandler = new ConnectionStateHandler();
    mConnectionStateHandler.mHandler = new Handler();
    mConnectionStateHandler.setConnectionStateListener(mConnectionStateListener);
  }

  public void setPacketListener(MessageListener packetListener) {
    mPacketListener = packetListener;
    // Received and sent messages are posted to the Looper of the thread calling this; until it is
    // called they are not dispatched.
    mPacketHandler = new PacketHandler();
    mPacketHandler.mHandler = new Handler();
    mPacketHandler.setPacketListener(mPacketListener);
  }

  /**
   * Runs on the reader thread for each message read. A null message or a DisconnectMessage
   * disconnects without dispatching; every other message is handled by type and then passed on.
   */
  private void onMessageReceived(Message message) {
    if (message != null && !(message instanceof DisconnectMessage)) {
      if (message instanceof ConnectResponse) {
        ConnectResponse connectResponse = (ConnectResponse) message;
        if (connectResponse.isSuccess()) {
          DebugLog.debug(TAG, "Connect Response: success");
          setConnectionState(ConnectionState.CONNECTED);
          mTimer.cancel();
          // A cancelled Timer cannot schedule new tasks, so a fresh one is made; cancelling first
          // also stops any earlier ping task.
          mTimer = new Timer();
          // Delay 0 and period 15 * 1000 ms send a ping at once and then every 15 s until the
          // timer is cancelled.
          mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              final PingMessage pingMessage = new PingMessage();
              DebugLog.debugFormat(TAG, "Sending Ping: %s", pingMessage.getId());
              sendMessage(pingMessage);
            }
          }, 0,  15 * 1000);
        } else if (TYPE_WRONG_SERVER.equals(connectResponse.getErrorType())) {
          DebugLog.debugFormat(TAG, "Connect Response: %s", TYPE_WRONG_SERVER);
          // reconnect to the server named in the response
          disconnectAsync();
          final ConnectResponse.ServerAddress serverAddress = connectResponse.getServerAddress();
          mServerUrl = serverAddress.getHost();
          mServerPort = serverAddress.getPort();
          connect();
        } else if (TYPE_AUTHENTICATION_ERROR.equals(connectResponse.getErrorType())) {
          // Only logged: the state is left unchanged and the connection is not closed here.
          DebugLog.debugFormat(TAG, "Connect Response: %s", TYPE_AUTHENTICATION_ERROR);
        }
      } else if (message instanceof PingResponseMessage) {
        PingResponseMessage pingResponseMessage = (PingResponseMessage) message;
        DebugLog.debugFormat(TAG, "Received Ping Response: %s", pingResponseMessage.getPingId());
      }
      if (mPacketHandler != null)
      {
        // ConnectResponse and ping responses reach the listener too, after the handling above.
        mPacketHandler.dispatchReceived(message);
      }
      return;
    }
    disconnect();
  }

  public void sendMessage(Message message) {
    try {
      // The queue is unbounded, so put does not block; anything queued while no connection is open
      // is cleared by the next connect().
      mOutboundSCMessages.put(message);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public void startInboundThread() {
    mInboundThread = new Thread(new Runnable() {
      @Override
      public void run() {
        boolean working = true;
        // The first read failure, including one caused by closing the socket, stops the loop. It
        // disconnects unless a teardown, which interrupts this thread first, caused it.
        while (working) {
          try {
            Message scMessage = mInputStream.read();
            // An exception thrown while handling a message ends the loop through the same catch as
            // a read failure.
            onMessageReceived(scMessage);
          } catch (Exception exception) {
            working = false;
            if (!Thread.currentThread().isInterrupted()) {
              disconnect();
            }
          }
        }
      }
    });
    mInboundThread.start();
  }

  public void startOutboundThread() {
    mOutboundThread = new Thread(new Runnable() {
      @Override
      public void run() {
        boolean working = true;
        while (working) {
          try {
            Message scMessage = mOutboundSCMessages.take();
            // The sent notification follows only a write that returned without an exception.
            mOutputStream.write(scMessage);
            if (mPacketHandler != null) {
              mPacketHandler.dispatchSent(scMessage);
            }
          } catch (Exception exception) {
            // An interrupt comes from a teardown already under way.
            if (!(exception instanceof InterruptedException)) {
              // A write failure tears down the whole session, which also interrupts this thread.
              disconnect();
            }
            working = false;
          }
        }
      }
    });
    mOutboundThread.start();
  }

  public enum ConnectionState
  {
    CONNECTED, CONNECTING, DISCONNECTING, DISCONNECTED;
  }
}
