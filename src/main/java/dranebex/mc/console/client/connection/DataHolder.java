/*
 * Bundles the object streams opened by a successful login with the StreamWriter that queues
 * outgoing packets, so the connection worker reads packets from one and sends through the other.
 */
package dranebex.mc.console.client.connection;

import dranebex.mc.console.utils.ErrorHandler;
import dranebex.mc.console.utils.StreamWriter;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class DataHolder {
	private final ObjectOutputStream out;
	private final ObjectInputStream in;
	private final ErrorHandler err;
	private final StreamWriter toServer;

	DataHolder(ObjectOutputStream out, ObjectInputStream in, ErrorHandler err) {
		this.out = out;
		this.in = in;
		this.err = err;
		// The writer wraps the same output stream that getOut returns.
		this.toServer = new StreamWriter(err, out);
	}

	public ObjectOutputStream getOut() {
		return out;
	}

	public ObjectInputStream getIn() {
		return in;
	}

	public StreamWriter getToServerStream()
	{
		return toServer;
	}
}
