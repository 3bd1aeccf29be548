/*
 * Carries one log entry for the clipboard, either as the stored LogRecord or as its prepared
 * string form, depending on the flavor requested.
 */
package dranebex.mc.console.client;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.LogRecord;

public class LogMessageTransferable implements Transferable {
	/**
	 * Built per instance; getTransferData maps index 0 to the stored LogRecord and index 1 to the
	 * string.
	 */
	DataFlavor flavors[] = { new DataFlavor(LogRecord[].class, "Log message array") ,DataFlavor.stringFlavor};

	private final String strMsg;
	private final LogRecord logMsg;
	LogMessageTransferable(String strMsg,LogRecord logMsg){
		this.strMsg=strMsg;
		this.logMsg=logMsg;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for(DataFlavor data:flavors) {
			if(data.equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if(flavor.equals(flavors[0]))
			return logMsg;
		if(flavor.equals(flavors[1]))
			return strMsg;
		throw new UnsupportedFlavorException(flavor);
	}

}
