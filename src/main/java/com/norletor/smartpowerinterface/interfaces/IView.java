/*
 * Lets a hosting activity hand each power view its activity, two messengers and forwarded
 * messages.
 */
package com.norletor.smartpowerinterface.interfaces;

import android.app.Activity;
import android.os.Message;
import android.os.Messenger;

public interface IView {
    void handleMessage(Message message);

    void setAppActivity(Activity activity);

    void setMessengers(Messenger mcuMessenger, Messenger actMessenger);
}
