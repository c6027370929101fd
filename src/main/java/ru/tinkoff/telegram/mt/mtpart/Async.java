/*
 * Each request runs on its own new thread; its result is stamped with the request's what,
 * association, additions and argument, then posted to the main looper. Callbacks are matched by
 * the request's association: network and error callbacks through getCallbackName(), with the one
 * registered last winning, and result callbacks by map key. A progress dialog is requested before
 * the thread starts and dismissed on delivery, before any outcome is dispatched.
 */
package ru.tinkoff.telegram.mt.mtpart;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tinkoff.telegram.mt.network.INetworkCallback;
import ru.tinkoff.telegram.mt.network.Network;
import ru.tinkoff.telegram.mt.network.parse.DefaultParsers;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.network.responses.ResultCode;
import ru.tinkoff.telegram.mt.ui.ErrorNotifier;
import ru.tinkoff.telegram.mt.ui.Notifier;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IErrorsInterest;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IGeneralResultInterest;

/**
 * Runs requests off the UI thread and hands their outcome, on the UI thread, to the callbacks
 * registered under the request's association: OK results through Notifier, other codes through
 * ErrorNotifier, failures to onException.
 * Register and execute on the UI thread.
 */
public class Async {

    public interface IRequestExecutor {
        void execute(Network.RequestImpl request);
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final List<INetworkCallback> networkCallbacks = new ArrayList<>();
    private final List<IErrorsInterest> errorCallbacks = new ArrayList<>();
    private final Map<String, IGeneralResultInterest> resultCallbacks = new HashMap<>();

    public void registerNetworkCallback(INetworkCallback callback) {
        // Removing first avoids duplicates and moves a callback that is registered again to the
        // end, where find() looks first.
        networkCallbacks.remove(callback);
        networkCallbacks.add(callback);
    }

    public void unregisterNetworkCallback(INetworkCallback callback) {
        networkCallbacks.remove(callback);
    }

    public void registerErrorCallback(IErrorsInterest callback) {
        errorCallbacks.remove(callback);
        errorCallbacks.add(callback);
    }

    public void unregisterErrorCallback(IErrorsInterest callback) {
        errorCallbacks.remove(callback);
    }

    public void registerResultCallback(String name, IGeneralResultInterest callback) {
        // Only one result callback per name: a new one replaces the old.
        resultCallbacks.put(name, callback);
    }

    public void unregisterResultCallback(String name) {
        resultCallbacks.remove(name);
    }

    public void executeRequest(final Network.RequestImpl request) {
        // The dialog owner is looked up again in deliver(), so if it unregisters in the meantime
        // the dismissal goes to whichever callback has that name then, or to none.
        final INetworkCallback dialogOwner = find(networkCallbacks, request.getAssociation());
        if (request.isShowDialog() && dialogOwner != null) {
            dialogOwner.onNetworkDialogRequested();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseResult result = null;
                Exception failure = null;
                try {
                    result = Network.execute(request, DefaultParsers.BASE_RESULT_PARSER);
                    // A null parse result makes these calls throw, and that exception is caught
                    // below like a network failure.
                    result.setWhat(request.getWhat());
                    result.setAssociation(request.getAssociation());
                    result.setAdditions(request.getAdditions());
                    result.setArgument(request.getArgument());
                } catch (Exception e) {
                    failure = e;
                }
                final BaseResult res = result;
                final Exception e = failure;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(request, res, e);
                    }
                });
            }
        }).start();
    }

    /**
     * A failure reaches only a network callback; an OK result reaches only the result callback;
     * any other code goes to the error callback. With no matching callback, the outcome is
     * dropped.
     */
    private void deliver(Network.RequestImpl request, BaseResult res, Exception e) {
        String name = request.getAssociation();
        INetworkCallback network = find(networkCallbacks, name);
        if (request.isShowDialog() && network != null) {
            network.onNetworkDialogDismissRequested();
        }
        if (e != null) {
            if (network != null) network.onException(e);
        } else if (res.getResultCode() == ResultCode.OK) {
            IGeneralResultInterest target = resultCallbacks.get(name);
            if (target != null) Notifier.notify(target, res);
        } else {
            IErrorsInterest errors = find(errorCallbacks, name);
            // When ErrorNotifier returns false for the code, it is reported as an exception
            // carrying the source's resultCode; if no error callback is registered, nothing is
            // reported at all.
            if (errors != null && !ErrorNotifier.notify(errors, res) && network != null) {
                network.onException(new IllegalStateException("Unexpected result code "
                        + res.getSource().optString("resultCode")));
            }
        }
    }

    /**
     * Searching from the end makes the most recent registration win. A null association never
     * matches, since equals(null) is false.
     */
    private static <T extends INetworkCallback> T find(List<T> callbacks, String name) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).getCallbackName().equals(name)) {
                return callbacks.get(i);
            }
        }
        return null;
    }
}
