/*
 * Queues products under the lock of mQueue and hands them, in insertion order, to one callback on
 * a single worker thread. addProduct starts that thread when none is running. consumeLoop takes
 * products one by one, and the thread ends once the idle timeout passes with the queue empty,
 * clearing mWorker so the next addProduct starts a fresh one.
 */
package com.ixvatra.security.util;

import java.util.LinkedList;

/**
 * A queue whose products are consumed one at a time, in order, on a worker thread that starts
 * with the first product and ends after it has been idle for a while.
 */
public class AsyncConsumer<T> {

	public interface ConsumerCallback<T> {
		void consumeProduct(T product);
	}

	public static class Builder<T> {
		private ConsumerCallback<T> mCallback;
		/**
		 * Thirty seconds, passed unchanged by build to the consumer.
		 */
		private long mIdleTimeoutMs = 30 * 1000;

		public Builder<T> mCallback(ConsumerCallback<T> callback) {
			mCallback = callback;
			return this;
		}

		public AsyncConsumer<T> build() {
			if (mCallback == null) {
				throw new IllegalStateException("AsyncConsumer needs a callback");
			}
			return new AsyncConsumer<T>(mCallback, mIdleTimeoutMs);
		}
	}

	private final ConsumerCallback<T> mCallback;
	private final long mIdleTimeoutMs;
	private final LinkedList<T> mQueue = new LinkedList<T>();
	private Thread mWorker;

	private AsyncConsumer(ConsumerCallback<T> callback, long idleTimeoutMs) {
		mCallback = callback;
		mIdleTimeoutMs = idleTimeoutMs;
	}

	public void addProduct(T product) {
		synchronized (mQueue) {
			mQueue.addLast(product);
			mQueue.notifyAll();
			// mWorker is set and cleared only under mQueue's lock, so a product added just as the
			// worker gives up starts a new thread rather than waiting unconsumed.
			if (mWorker == null) {
				mWorker = new Thread(new Runnable() {
					@Override
					public void run() {
						consumeLoop();
					}
				}, "AsyncConsumer");
				mWorker.start();
			}
		}
	}

	private void consumeLoop() {
		while (true) {
			T product;
			synchronized (mQueue) {
				// The deadline is set anew before each take, so the timeout counts idle time since
				// the last product was taken, not the thread's age.
				long deadline = System.currentTimeMillis() + mIdleTimeoutMs;
				while (mQueue.isEmpty()) {
					long wait = deadline - System.currentTimeMillis();
					if (wait <= 0) {
						mWorker = null;
						return;
					}
					try {
						// notifyAll in addProduct wakes this wait early; any wakeup re-checks the
						// queue against the same deadline.
						mQueue.wait(wait);
					} catch (InterruptedException e) {
						mWorker = null;
						return;
					}
				}
				product = mQueue.removeFirst();
			}
			// The callback runs outside the lock so a slow consumer never blocks addProduct; a
			// RuntimeException is printed and the loop moves on to the next product.
			try {
				mCallback.consumeProduct(product);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
