package ru.tinkoff.telegram.mt.ui.apiCallbacks;

import ru.tinkoff.telegram.mt.network.INetworkCallback;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;

/**
 * Receives the OK results of the requests every screen may send (see Notifier).
 */
public interface IGeneralResultInterest extends INetworkCallback {

    void handleSignUp(BaseResult res);

    void handleSession(BaseResult res);

    void handleMobileSavePin(BaseResult res);

    void handleMobileAuth(BaseResult res);

    void handleAccountsFlat(BaseResult res);

    void handlePing(BaseResult res);

    void handleConfig(BaseResult res);

    void downloadConfig();

    void resolveAuthorization();
}
