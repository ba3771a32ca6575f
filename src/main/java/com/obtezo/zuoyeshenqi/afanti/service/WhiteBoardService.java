package com.obtezo.zuoyeshenqi.afanti.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import unnamed.Log2;
import unnamed.SocketPacket;
import unnamed.UdpPacket;

/**
 * Local service that owns the whiteboard connections while a session runs: the TCP socket to the
 * session server (framed {@link SocketPacket}s) and, in UDP mode, a datagram channel for the
 * drawing data. Everything received goes to the listener on the main thread, where the screens
 * that listen update their views.
 */
public class WhiteBoardService extends Service {
    private static final String TAG = "WhiteBoardService";

    public static final int TYPE_TCP = 0;
    public static final int TYPE_UDP = 1;

    private static final int CONNECT_TIMEOUT_MS = 10000;
    /** A TCP read that sees nothing for this long reports a timeout. */
    private static final int READ_TIMEOUT_MS = 30000;
    private static final int MAX_FRAME = 1024 * 1024;
    private static final long DEFAULT_UDP_PING_MS = 5000;
    /** UDP counts as usable while an answer arrived within this time. */
    private static final long UDP_ALIVE_MS = 15000;

    /** Receives what the connections report; called on the main thread. */
    public interface ServiceListener {
        void onSocketTimeout(int type);

        void onSocketClosed(int type);

        void onDataReceived(byte[] data, int length);

        void onUdpDataReceived(byte[] data, int length);
    }

    /** The listener of the socket model. */
    public interface SocketListener extends ServiceListener {
    }

    public class LocalBinder extends Binder {
        public WhiteBoardService getService() {
            return WhiteBoardService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Gson gson = new Gson();
    private volatile ServiceListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private ExecutorService sender = Executors.newSingleThreadExecutor();
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private volatile Socket socket;
    private volatile Thread tcpReader;

    private volatile DatagramSocket udpSocket;
    private volatile InetSocketAddress udpAddress;
    private volatile byte[] udpToken;
    private volatile Thread udpReader;
    private volatile long lastUdpReceived = 0;
    private volatile long udpPingInterval = DEFAULT_UDP_PING_MS;
    private ScheduledFuture<?> udpPing;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        shutdown();
        super.onDestroy();
    }

    public void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Connects the TCP socket in the background and starts reading frames. Packets sent before
     * the connection is up wait for it (they are sent in order on one thread).
     */
    public synchronized void openSocket(final String host, final int port) {
        closeSocket();
        if (sender.isShutdown()) {
            // a new session after shutdown() gets fresh workers
            sender = Executors.newSingleThreadExecutor();
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        final Socket s = new Socket();
        socket = s;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                    s.setSoTimeout(READ_TIMEOUT_MS);
                    s.setTcpNoDelay(true);
                } catch (IOException e) {
                    Log2.error(TAG, "connect failed: " + e);
                    closeQuietly(s);
                    if (socket == s) {
                        notifyClosed(TYPE_TCP);
                    }
                    return;
                }
                Thread reader = new Thread(new TcpReader(s), "wb-tcp-reader");
                tcpReader = reader;
                reader.start();
            }
        });
    }

    /** Closes the TCP socket without reporting it as closed. */
    public synchronized void closeSocket() {
        final Socket s = socket;
        socket = null;
        tcpReader = null;
        if (s != null) {
            try {
                // closed after the frames already queued for it (such as a leave) went out
                sender.execute(new Runnable() {
                    @Override
                    public void run() {
                        closeQuietly(s);
                    }
                });
            } catch (RejectedExecutionException e) {
                closeQuietly(s);
            }
        }
    }

    /** Queues a frame for the TCP socket; dropped when no socket is open. */
    public void sendPacket(final SocketPacket packet) {
        final Socket s = socket;
        if (s == null || packet == null) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (!s.isConnected() || s.isClosed()) {
                    return;
                }
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(packet.toBytes());
                    out.flush();
                } catch (IOException e) {
                    Log2.error(TAG, "send failed: " + e);
                }
            }
        });
    }

    /**
     * Sets the UDP endpoint and the 16-byte token of the session and opens the datagram socket.
     */
    public synchronized void connect(String host, int port, byte[] token) {
        closeUdp();
        udpAddress = InetSocketAddress.createUnresolved(host, port);
        udpToken = token;
        try {
            udpSocket = new DatagramSocket();
        } catch (IOException e) {
            Log2.error(TAG, "udp socket failed: " + e);
            udpSocket = null;
        }
    }

    /**
     * Starts receiving on the UDP channel and pinging the server, so that NAT keeps the path
     * open. {@code pingSeconds} &lt;= 0 uses the default interval.
     */
    public synchronized void startUdp(int clientType, int pingSeconds) {
        final DatagramSocket ds = udpSocket;
        if (ds == null || udpAddress == null) {
            return;
        }
        udpPingInterval = pingSeconds > 0 ? pingSeconds * 1000L : DEFAULT_UDP_PING_MS;
        if (udpReader == null) {
            Thread reader = new Thread(new UdpReader(ds), "wb-udp-reader");
            udpReader = reader;
            reader.start();
        }
        scheduleUdpPing(0);
    }

    /** True while the UDP channel answers. */
    public boolean isUdpAvailable() {
        return udpSocket != null && lastUdpReceived > 0
                && SystemClock.uptimeMillis() - lastUdpReceived < UDP_ALIVE_MS;
    }

    /** Sends an empty datagram (a ping) after the delay and then every ping interval. */
    public synchronized void scheduleUdpPing(long delayMs) {
        if (udpPing != null) {
            udpPing.cancel(false);
        }
        if (udpSocket == null || scheduler.isShutdown()) {
            return;
        }
        udpPing = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                sendUdp(new UdpPacket(udpToken, ""));
            }
        }, delayMs, udpPingInterval, TimeUnit.MILLISECONDS);
    }

    /** Sends one board-message fragment over UDP. */
    public void sendUdpMessage(final WhiteBoardSocketData.WBSocketDataUdpMessage message) {
        if (message == null || udpSocket == null) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                sendUdp(new UdpPacket(udpToken, gson.toJson(message)));
            }
        });
    }

    /** Closes both channels and stops the background work. */
    public synchronized void shutdown() {
        closeSocket();
        closeUdp();
        scheduler.shutdownNow();
        sender.shutdown();
    }

    private synchronized void closeUdp() {
        if (udpPing != null) {
            udpPing.cancel(false);
            udpPing = null;
        }
        DatagramSocket ds = udpSocket;
        udpSocket = null;
        udpReader = null;
        lastUdpReceived = 0;
        if (ds != null) {
            ds.close();
        }
    }

    private void sendUdp(UdpPacket packet) {
        DatagramSocket ds = udpSocket;
        InetSocketAddress address = udpAddress;
        if (ds == null || address == null) {
            return;
        }
        try {
            if (address.isUnresolved()) {
                address = new InetSocketAddress(address.getHostName(), address.getPort());
                if (address.isUnresolved()) {
                    Log2.error(TAG, "udp host unresolved: " + address.getHostName());
                    return;
                }
                udpAddress = address;
            }
            byte[] data = packet.toBytes();
            ds.send(new DatagramPacket(data, data.length, address));
        } catch (IOException e) {
            Log2.error(TAG, "udp send failed: " + e);
        }
    }

    private void notifyClosed(final int type) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ServiceListener l = listener;
                if (l != null) {
                    l.onSocketClosed(type);
                }
            }
        });
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Reads frames until the socket is closed; a closed socket that is still current is reported. */
    private class TcpReader implements Runnable {
        private final Socket s;

        TcpReader(Socket s) {
            this.s = s;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] header = new byte[SocketPacket.HEADER_SIZE];
                while (socket == s) {
                    try {
                        in.readFully(header);
                    } catch (SocketTimeoutException e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                ServiceListener l = listener;
                                if (l != null && socket == s) {
                                    l.onSocketTimeout(TYPE_TCP);
                                }
                            }
                        });
                        continue;
                    }
                    int bodyLength = ByteBuffer.wrap(header).getInt();
                    if (bodyLength < 0 || bodyLength > MAX_FRAME) {
                        throw new IOException("bad frame length " + bodyLength);
                    }
                    final byte[] frame = new byte[SocketPacket.HEADER_SIZE + bodyLength];
                    System.arraycopy(header, 0, frame, 0, header.length);
                    in.readFully(frame, SocketPacket.HEADER_SIZE, bodyLength);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            ServiceListener l = listener;
                            if (l != null && socket == s) {
                                l.onDataReceived(frame, frame.length);
                            }
                        }
                    });
                }
            } catch (IOException e) {
                Log2.info(TAG, "tcp read ended: " + e);
            }
            if (socket == s) {
                closeSocket();
                notifyClosed(TYPE_TCP);
            }
        }
    }

    private class UdpReader implements Runnable {
        private final DatagramSocket ds;

        UdpReader(DatagramSocket ds) {
            this.ds = ds;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[64 * 1024];
            while (udpSocket == ds) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    ds.receive(packet);
                } catch (IOException e) {
                    break;
                }
                lastUdpReceived = SystemClock.uptimeMillis();
                final byte[] data = new byte[packet.getLength()];
                System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        ServiceListener l = listener;
                        if (l != null) {
                            l.onUdpDataReceived(data, data.length);
                        }
                    }
                });
            }
        }
    }
}
