/*
 * A background thread that starts itself on construction and loops until stopped. While its
 * SocketClient has no socket, it waits on a private lock until wake() is called, which connect
 * does after opening a socket. Otherwise it calls readAvailable over and over, each call blocking
 * on the socket read. An exception stops the loop and makes the owner handle the disconnect.
 */
package com.misavan.jiebuy.data.net.socket;

/**
 * socket读取数据的线程
 *
 */
public class SocketReadThread extends Thread {

    private Object lock = new Object();
    private SocketClient owner;
    public boolean stopped;

    public SocketReadThread(SocketClient owner) {
        this.owner = owner;
        start();
    }

    public void wake() {
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    public void handleError() {
        stopReading();
        this.owner.handleDisconnect();
    }


    public void stopReading() {
        this.stopped = true;
    }

    @Override
    public void run() {
        while (!this.stopped) {
            try {
                // socket为null，等待
                if (!this.owner.hasSocket()) {
                    synchronized (this.lock) {
                        // The socket is checked again inside the lock before waiting.
                        if (!this.owner.hasSocket()) {
                            this.lock.wait();
                        }
                    }
                } else {
                    this.owner.readAvailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After this the loop exits, so this thread no longer reads.
                handleError();
            }
        }

    }
}
