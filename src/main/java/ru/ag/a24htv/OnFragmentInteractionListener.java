/*
 * Callbacks a host implements to hear of user sign-in and logout.
 */
package ru.ag.a24htv;

public interface OnFragmentInteractionListener
{
    public void onUserAuthorized();
    public void onUserLogout();
}
