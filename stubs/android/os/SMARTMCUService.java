/*
 * Stand-in for the panel's MCU, a device that can't run here. The platform registers it as the
 * system service "SMARTMCUService"; under Robolectric a run does. Its messenger keeps the
 * subscribers (what 1 adds replyTo, what 2 removes it) and every other request it receives, and
 * it sends power-state messages to its subscribers.
 */
package android.os;

import java.util.ArrayList;
import java.util.List;

public class SMARTMCUService extends ISMARTMCUService.Stub {

    private final List<Messenger> mSubscribers = new ArrayList<>();

    private final List<Message> mRequests = new ArrayList<>();

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mSubscribers.add(msg.replyTo);
            } else if (msg.what == 2) {
                mSubscribers.remove(msg.replyTo);
            } else {
                // The handled message is recycled afterwards, so a copy is kept.
                mRequests.add(Message.obtain(msg));
            }
        }
    });

    @Override
    public Messenger getMessenger() {
        return mMessenger;
    }

    public List<Messenger> getSubscribers() {
        return mSubscribers;
    }

    /** The requests received, oldest first. */
    public List<Message> getRequests() {
        return mRequests;
    }

    /** Sends a power-state message (1001, 1009, 1010, 1011) with arg1 to every subscriber. */
    public void sendPowerState(int what, int arg1) throws RemoteException {
        for (Messenger subscriber : new ArrayList<>(mSubscribers)) {
            subscriber.send(Message.obtain(null, what, arg1, 0));
        }
    }
}
