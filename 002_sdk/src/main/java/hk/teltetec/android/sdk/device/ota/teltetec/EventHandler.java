/*
 * Wraps an Android Handler so that subclasses receive messages in handleMessage on a chosen
 * Looper, which is the main one by default. close sets MyHandler's reference to null, so messages
 * taken from the queue after that are dropped, and open sets it back.
 */
package hk.teltetec.android.sdk.device.ota.teltetec;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class EventHandler {
	private MyHandler handler;

	public EventHandler() {
		handler = new MyHandler(Looper.getMainLooper(), this);
	}

	public EventHandler(Looper looper) {
		handler = new MyHandler(looper, this);
	}

	public void open() {
		handler.setReference(this);
	}

	/**
	 * Messages already queued stay queued and are discarded when they arrive, so callers that want
	 * them gone also call removeMessages.
	 */
	public void close() {
		handler.setReference(null);
	}

	public Handler getHandler() {
		return handler;
	}

	public abstract void handleMessage(Message msg);

	public boolean sendMessage(Message msg) {
		return handler.sendMessage(msg);
	}

	public boolean sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		return handler.sendMessage(msg);
	}

	public boolean sendEmptyMessage(int what) {
		return handler.sendEmptyMessage(what);
	}

	public void removeMessages(int what) {
		handler.removeMessages(what);
	}

	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		return handler.sendMessageDelayed(msg, delayMillis);
	}

	public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
		return handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	private static class MyHandler extends Handler {
		EventHandler reference;

		public MyHandler(Looper looper, EventHandler h) {
			super(looper);
			reference = h;
		}

		public synchronized EventHandler getReference() {
			return reference;
		}

		public synchronized void setReference(EventHandler reference) {
			this.reference = reference;
		}

		@Override
		public void handleMessage(Message msg) {
			// Reads the reference under the same lock that setReference takes, so a close made on
			// another thread applies to every later message.
			EventHandler h = getReference();
			if (null != h) {
				h.handleMessage(msg);
			}
		}
	}

}
