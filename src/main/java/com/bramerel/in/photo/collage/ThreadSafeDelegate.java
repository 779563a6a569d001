/*
 * Forwards logEvent, start and stop to a wrapped Delegate by queuing each call as a Task on
 * ThreadRunner, with start going through submitPriority. The delegate field is read only when a
 * task runs, so setDelegate also redirects calls already queued but not yet run. getInstance
 * lazily creates one shared instance and returns null if first called with a null context.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

public final class ThreadSafeDelegate implements Delegate {

	public Context context;

	public Delegate delegate;

	public ThreadSafeDelegate(Context context) {
		this.context = context;

		delegate = new ConcreteDelegate(context);
	}

	public synchronized ConcreteDelegate asConcrete(Context context){
		return (ConcreteDelegate) delegate;
	}

	public void setDelegate(Delegate delegate){
		this.delegate = delegate;
	}

	@Override
	public void logEvent(final Object event) {
		ThreadRunner.submit(new Task() {

			@Override
			public void run() {
				delegate.logEvent(event);
			}
		});
	}

	@Override
	public  void start() {
		ThreadRunner.submitPriority(new Task() {

			@Override
			public void run() {
				delegate.start();
			}
		});
	}

	@Override
	public void stop() {
		ThreadRunner.submit(new Task() {

			@Override
			public void run() {
				delegate.stop();
			}
		});
	}

	public static ThreadSafeDelegate instance;

	public static synchronized ThreadSafeDelegate getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new ThreadSafeDelegate(context);
		}
		return instance;

	}
}
