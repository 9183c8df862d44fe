/*
 * Repeatedly sends one request synchronously on the thread running Worker. Each response goes to
 * the listener until it returns true or stop() is called. The wait is fastIntervalMillis until
 * thresholdMillis have passed since the loop began, then slowIntervalMillis. Exceptions from
 * sending or from the listener are swallowed, so the loop keeps going.
 */
package com.talrizo.core.network;

import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;

public class PeriodicRequester {

	Request request;
	Worker worker;
	long fastIntervalMillis;
	long slowIntervalMillis;
	long thresholdMillis;
	ResponseListener listener;

	private final class Worker implements Runnable {
		boolean running, stopRequested;
		PeriodicRequester owner;

		@Override
		public void run() {
			running = true;
			stopRequested = false;
			long startTime = System.currentTimeMillis();
			while (!stopRequested) {
				// The listener is read anew each round, so it can be swapped. A null listener
				// skips sending but still waits.
				ResponseListener listener = owner.listener;
				if (listener != null) {
					try {
						Response response = RequestSender.execute2(owner.request);
						stopRequested |= listener.onResponse(owner.request, response);
					} catch (Exception e) {
					}
				}
				// poll faster until the threshold has passed since start
				long intervalMs = System.currentTimeMillis() - startTime < owner.thresholdMillis ? owner.fastIntervalMillis : owner.slowIntervalMillis;
				long waitStart = System.currentTimeMillis();
				// Sleeps in 2.5 s steps, so the wait rounds up: a 4000 ms interval waits 5000 ms.
				// A stop request is only seen once the wait ends.
				while (System.currentTimeMillis() - waitStart < intervalMs) {
					try {
						Thread.sleep(2500L);
					} catch (Exception e) {
					}
				}
			}
			running = false;
		}

		public void requestStop() {
			stopRequested = true;
		}
	}

	public PeriodicRequester stop() {
		try{
			if (worker != null) {
				// Only sets the flag; the worker exits after its current send and wait.
				worker.requestStop();
				worker = null;
			}
		} catch (Exception ex){}
		return this;
	}

	public PeriodicRequester cancel() {
		return stop();
	}

	public interface ResponseListener {
		/**
		 * return true to stop
		 */
		public boolean onResponse(Request request, Response response);
	}
}
