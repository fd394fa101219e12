/*
 * Receives an upload's events; success and error each carry an integer code and a result object.
 */
package in.brabevel.pitoneerp.utils.ServerDbTransaction;

public interface CallBack {
    void onSuccess(int errorCode, Object res);
    void onStart();
    void onError(int errorCode, Object res);
}
