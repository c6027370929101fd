/*
 * Network callback contract: reports its own name, receives exceptions, and is asked to show or
 * dismiss a network dialog.
 */
package ru.tinkoff.telegram.mt.network;

public interface INetworkCallback
{
    public String getCallbackName();

    public void onException(final Exception e);

    public void onNetworkDialogRequested();

    public void onNetworkDialogDismissRequested();
}
