/*
 * Contract for objects that write themselves to an ObjectOutputStream; StreamWriter's thread calls
 * it.
 */
package dranebex.mc.console.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;

public interface Sendable {
    
    public void write(ObjectOutputStream d) throws IOException;
    
}
