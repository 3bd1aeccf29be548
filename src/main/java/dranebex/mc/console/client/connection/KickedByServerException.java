/*
 * Raised when the server refuses login or ends the session; the worker logs its message and
 * reports KICK.
 */
package dranebex.mc.console.client.connection;

class KickedByServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public KickedByServerException(String msg) {
		super(msg);
	}
}
