/*
 * Routes a successful network result to one handler on the callback, chosen by the result's
 * numeric request code. General codes such as sign-up, session, auth, accounts, ping and config
 * call IGeneralResultInterest methods directly. Feature codes reach the callback only if it
 * implements the matching sub-interface, checked with instanceof; otherwise the result is dropped.
 * Codes 910 and 907 instead pick the target interface by the association string the request was
 * tagged with, and cast the callback to it directly.
 */
package ru.tinkoff.telegram.mt.ui;

import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IAddCardCallback;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.ICardOrderCallback;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.ICardsCallback;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IConfirmationCallback;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IGeneralResultInterest;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.ISendMoneyCallback;

/**
 * Dispatches successful network results to the matching callback method.
 */
public class Notifier
{

    /**
     * Routes the result to the handler chosen by its request code.
     *
     * @param callback receiver of the result
     * @param res      network result
     * @return whether the request code was recognized
     */
    public static boolean notify(IGeneralResultInterest callback,
                                 BaseResult res)
    {

        // Starts true and only the default branch clears it, so every listed code returns true,
        // including codes whose handler was skipped or that are ignored.
        boolean result = true;
        switch (res.getWhat())
        {
            case 900:
                callback.handleSignUp(res);
                break;
            case 901:
                callback.handleSession(res);
                break;

            case 902:
                callback.handleMobileSavePin(res);
                break;

            case 903:
                callback.handleMobileAuth(res);
                break;

            case 909:
                callback.handleAccountsFlat(res);
                break;

            case 914:
                callback.handlePing(res);
                break;
            case 916:
                callback.handleConfig(res);
                break;

            case 904:
                // A callback without IConfirmationCallback gets nothing for code 904, yet the
                // method still reports the code as recognized.
                if (callback instanceof IConfirmationCallback)
                {
                    ((IConfirmationCallback) callback).handleGetConfirmationCode(res);
                }
                break;

            case 905:
                if (callback instanceof ISendMoneyCallback)
                {
                    ((ISendMoneyCallback) callback).handleTransferAnyCardToAnyPointer(res);
                }
                break;

            case 906:
                if (callback instanceof ISendMoneyCallback)
                {
                    ((ISendMoneyCallback) callback).handleTransferAnyCardToAnyCard(res);
                }
                break;

            case 915:
                if (callback instanceof IConfirmationCallback)
                {
                    ((IConfirmationCallback) callback).handleConfirm(res);
                }
                break;

            case 911:
                if (callback instanceof ISendMoneyCallback)
                {
                    ((ISendMoneyCallback) callback).handlePaymentCommission(res);
                }
                break;

            case 912:
                if (callback instanceof ISendMoneyCallback)
                {
                    ((ISendMoneyCallback) callback).handlePaymentReceipt(res);
                }
                break;

            case 908:
                if(callback instanceof ICardsCallback){
                    ((ICardsCallback)callback).handleDetachCard(res);
                }
                break;

            case 910:
                // The association set when the request was built picks the receiver:
                // "send_money_callback" goes to ISendMoneyCallback and "cards_callback" to
                // ICardsCallback, and any other string calls nothing.
                if(res.getAssociation().equals("send_money_callback")){
                    ((ISendMoneyCallback)callback).handleSetLinkedCardPrimary(res);
                } else if(res.getAssociation().equals("cards_callback")){
                    ((ICardsCallback)callback).handleSetLinkedCardPrimary(res);
                }
                break;

            case 907:
                // "add_card_callback" is the name AddNewCardActivity returns from getCallbackName,
                // so its attach results land in its handleAttachCard.
                if(res.getAssociation().equals("add_card_callback")){
                    ((IAddCardCallback)callback).handleAttachCard(res);
                } else if(res.getAssociation().equals("send_money_callback")){
                    ((ISendMoneyCallback)callback).handleAttachCard(res);
                }
                break;

            case 919:
                if(callback instanceof ICardOrderCallback){
                    ((ICardOrderCallback)callback).handleAddApplication(res);
                }
                break;

            // Codes 913 and 917 are accepted but dispatched nowhere, so they return true with no
            // handler called.
            case 913:
            case 917:
                break;

            default:
                // Unknown codes return false, so the caller knows no handler took the result.
                result = false;
                break;
        }
        return result;
    }
}
