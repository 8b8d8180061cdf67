/*
 * Stand-in for the platform's binder interface of the MCU service, registered as
 * "SMARTMCUService". Only the members the app calls.
 */
package android.os;

public interface ISMARTMCUService {

    Messenger getMessenger() throws RemoteException;

    abstract class Stub extends Binder implements ISMARTMCUService {

        /** Null for a null binder, or for one that is not an MCU service. */
        public static ISMARTMCUService asInterface(IBinder obj) {
            return (obj instanceof ISMARTMCUService) ? (ISMARTMCUService) obj : null;
        }
    }
}
