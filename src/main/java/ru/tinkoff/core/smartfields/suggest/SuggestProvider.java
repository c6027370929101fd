/*
 * Runs suggest queries off the calling thread and delivers the results to the adapter registered
 * for each query id. filter creates a background HandlerThread when needed and posts a delayed
 * query message, dropping any earlier pending one. That thread calls performQuery, tags the result
 * with the query id and posts it to a handler on the thread that built the provider. That handler
 * looks up the callback, sets the results on its adapter and refreshes it. After each query the
 * thread is scheduled to quit unless a new filter call comes first.
 */
package ru.tinkoff.core.smartfields.suggest;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import ru.tinkoff.core.log.Logger;

/**
 * Abstraction for suggests handling.
 * Contains a map of {@link SuggestAdapterCallback} by query id
 */
public abstract class SuggestProvider {

	private static final int QUERY = 0;
	private static final int FINISH = 1;

	/**
	 * Delay in milliseconds. A filter call within this time of the previous one replaces it, so
	 * only the latest text is queried.
	 */
	private static final int DEFAULT_DELAY = 100;

	/**
	 * Created when first needed and set to null when the thread quits; every read and write of it
	 * happens under lock.
	 */
	private Handler threadHandler;
	private final Object lock = new Object();

	/**
	 * Built with the default Handler constructor, so it is bound to the looper of the thread that
	 * constructs the provider, and results are delivered on that thread.
	 */
	private final Handler resultHandler = new ResultHandler(this);

	/**
	 * Holds one callback per query id, so registering again replaces the earlier one. Results for
	 * an id with no callback are dropped.
	 */
	private final Map<String, SuggestAdapterCallback> callbacksMap = new HashMap<String, SuggestAdapterCallback>();

	public SuggestProvider() {
	}

	/** Register adapter callback for queries with queryId */
	public void registerCallback(String queryId, SuggestAdapterCallback callback) {
		callbacksMap.put(queryId, callback);
	}

	/** Remove callback for queries with queryId */
	public void removeCallback(String queryId) {
		callbacksMap.remove(queryId);
	}

	public abstract SuggestAdapter createAdapter(Context context, SuggestAdapterCallback callback);

	public void filter(String text, String queryId) {
		filter(text, queryId, null);
	}

	protected void filter(String text, String queryId, Map<String, Object> params) {
		synchronized (lock) {
			if (threadHandler == null) {
				HandlerThread handlerThread = new HandlerThread(
						"suggest_provider_" + getClass(), Process.THREAD_PRIORITY_BACKGROUND);
				handlerThread.start();
				threadHandler = new RequestHandler(handlerThread.getLooper());
			}
			Message message = threadHandler.obtainMessage(QUERY);
			Query query = new Query();
			query.queryId = queryId;
			query.query = text;
			query.params = params;
			message.obj = query;

			// Removing QUERY discards a query that has not started yet. For example, typing "91"
			// and then "912" within 100 ms runs only "912". Removing FINISH keeps the thread alive
			// while requests keep coming.
			threadHandler.removeMessages(QUERY);
			threadHandler.removeMessages(FINISH);
			threadHandler.sendMessageDelayed(message, getDelay());
		}
	}

	protected long getDelay() {
		return DEFAULT_DELAY;
	}

	/** Perform query to DB in background thread.
	 * Do not call the method on main thread! */
	protected abstract SuggestsResults performQuery(Query query);

	private class RequestHandler extends Handler {
		public RequestHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case QUERY: {
					Query query = (Query) msg.obj;
					SuggestsResults results = null;
					try {
						// If performQuery throws, results stays null but is still posted.
						// ResultHandler ignores null, so the adapter keeps its previous list.
						results = performQuery(query);
						if (results != null) {
							results.queryId = query.queryId;
						}
					} catch (Exception e) {
						Logger.e(SuggestProvider.class.getSimpleName(), "", e);
					} finally {
						resultHandler.obtainMessage(QUERY, results).sendToTarget();
					}
					synchronized (lock) {
						if (threadHandler != null) {
							// despawn the thread if user doesn't call
							// for a new query after some time
							final int DESPAWN_DELAY = 3000;
							// The thread quits 3001 ms after a query finishes; a filter call
							// before then removes this FINISH message.
							threadHandler.sendMessageDelayed(threadHandler.obtainMessage(FINISH), DESPAWN_DELAY + 1);
						}
					}
					break;
				}
				case FINISH: {
					synchronized (lock) {
						if (threadHandler != null) {
							// Quitting the looper ends the thread. Clearing the field makes the
							// next filter call start a new one.
							threadHandler.getLooper().quit();
							threadHandler = null;
						}
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

	private static class ResultHandler extends Handler {
		private final WeakReference<SuggestProvider> weakProvider;

		private ResultHandler(SuggestProvider provider) {
			weakProvider = new WeakReference<>(provider);
		}

		@Override
		public void handleMessage(Message msg) {
			SuggestsResults results = (SuggestsResults) msg.obj;
			SuggestProvider provider = weakProvider.get();
			// The weak reference lets a pending message outlive the provider without keeping it
			// alive. If the provider has been collected, or the query produced no results, the
			// message is ignored.
			if (results != null && provider != null) {
				SuggestAdapterCallback callback = provider.callbacksMap.get(results.queryId);
				if (callback != null) {
					SuggestAdapter adapter = callback.getSuggestAdapter();
					if (adapter != null) {
						adapter.setSuggestResults(results.object);
						adapter.notifyDataSetChanged();
					}
				}
			}
			super.handleMessage(msg);
		}
	}

	/** Callback to provide the adapter for suggests displaying
	 * and to receive the picked suggest */
	public interface SuggestAdapterCallback {
		SuggestAdapter getSuggestAdapter();
		void onSuggestPicked(Object suggest);
	}

	/** A message to initiate query to DB */
	public static class Query {
		public String query;
		public String queryId;
		public Map<String, Object> params;
	}

	/** Result from DB to be pushed to corresponding adapter */
	public static class SuggestsResults {
		public Object object;
		public String queryId;
	}
}
