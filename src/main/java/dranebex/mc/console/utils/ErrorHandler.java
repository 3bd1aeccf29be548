/*
 * Callbacks that StreamWriter's sender thread calls on an IOException and when it exits.
 */
package dranebex.mc.console.utils;

public interface ErrorHandler {

    public void onError(Exception ex);
    
    public void onStop();
    
}
