/*
 * Observable that pushes int values to observers, and a static connection state code.
 */
package com.weltanor.onepay.BluetoothPrinter;

import java.util.Observable;

public class BluetoothStateObservable extends Observable {

    public static int BT_STATE = 0;

    public void setValue(int value){
        setChanged();
        notifyObservers(value);
    }
}
