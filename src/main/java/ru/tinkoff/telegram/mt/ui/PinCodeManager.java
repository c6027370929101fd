/*
 * Builds and sends PIN-related requests through the supplied executor, hashing every PIN with
 * Utils.md5 before it goes into a request. Each request is tagged with the interaction's callback
 * name so its result can be routed back. currentPin keeps the PIN last passed to doMobileAuth, and
 * changePinCode sends its hash as the old PIN; the field is "1111" after construction and after
 * saveAuthOnceInfo. A default-preferences flag, "has_auth_by_pin_once", decides together with the
 * old session whether a PIN entry is needed.
 */
package ru.tinkoff.telegram.mt.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import ru.tinkoff.telegram.mt.mtpart.Async;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;
import ru.tinkoff.telegram.mt.network.Network;
import ru.tinkoff.telegram.mt.network.Requests;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IGeneralResultInterest;
import ru.tinkoff.telegram.mt.utils.Utils;

public class PinCodeManager
{

    /**
     * Value stored under GOAL in a request's additions, so the result handler can tell a PIN
     * change from a first save.
     */
    public static String GOAL_CHANGE_PIN = "change_pin";

    public static String GOAL = "goal";

    private Async.IRequestExecutor executor;

    private IGeneralResultInterest interaction;

    private String currentPin;

    public PinCodeManager(Async.IRequestExecutor executor, IGeneralResultInterest interaction){
        this.executor = executor;
        this.interaction = interaction;
        // Until doMobileAuth stores a real PIN, changePinCode sends the hash of this value as the
        // old PIN.
        currentPin = "1111";
    }

    public void doMobileAuth(String pinCode, Context parentActivity){
        // Remembered so a later changePinCode can prove the current PIN.
        currentPin = pinCode;
        String pinHash = Utils.md5(pinCode);

        // The stored old session goes with the PIN hash, and the request is built anonymously,
        // unlike the save requests that use buildOn.
        String session = MtAppPart.getMtAppInstance(parentActivity).getOldSession();
        Network.RequestImpl request = Requests.REQUEST_MOBILE_AUTH.prepare(pinHash, session)
                .buildAnonymousOn(parentActivity);
        request.setAssociation(interaction.getCallbackName());
        request.setShowDialog(true);
        executor.execute(request);
    }

    public void changePinCode(String newPinCode, Context parentActivity){
        // Argument order is new PIN hash first, then current PIN hash.
        Network.RequestImpl saveRequest = Requests.REQUEST_MOBILE_SAVE_PIN.prepare(Utils.md5(newPinCode),
                Utils.md5(currentPin)).buildOn(parentActivity);
        Bundle bundle = new Bundle();
        bundle.putString(GOAL, GOAL_CHANGE_PIN);
        saveRequest.setAdditions(bundle);
        saveRequest.setAssociation(interaction.getCallbackName());
        executor.execute(saveRequest);
    }

    public void savePinCode(String enterPin, Context parentActivity){
        // A null old PIN marks a first-time save rather than a change.
        Network.RequestImpl saveRequest = Requests.REQUEST_MOBILE_SAVE_PIN.prepare(Utils.md5(enterPin), null)
                .buildOn(parentActivity);
        saveRequest.setAssociation(interaction.getCallbackName());
        executor.execute(saveRequest);
    }


    public boolean shouldEnterPin(Context context){
        // True only when an old session exists and the flag has not yet been set.
        return MtAppPart.getMtAppInstance(context).hasOldSession() &&
                !PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("has_auth_by_pin_once", false);
    }

    public void saveAuthOnceInfo(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("has_auth_by_pin_once", true)
                .apply();
        // Resets the remembered PIN once auth is recorded.
        currentPin = "1111";
    }

}
