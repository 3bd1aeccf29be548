/*
 * Empty marker interface that chat, kick, ping and other packets implement.
 */
package dranebex.mc.console.utils;

public interface ClientToServerPacket {
}
