/*
 * Callback interface that receives a single integer result through onReceiveMid.
 */
package com.mellario.freesky.basic;

@SuppressWarnings("UnusedDeclaration")
public interface IFsSdkMidCb {

    void onReceiveMid(int result);
}
