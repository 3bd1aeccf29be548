package dranebex.mc.console.client;

import dranebex.mc.console.utils.PluginInformationPacket;

import javax.swing.JOptionPane;

class GuiClosure17x1 implements Runnable {
	final PluginInformationPacket packet ;
	final Gui gui;
	GuiClosure17x1(Gui o,PluginInformationPacket pl){gui=o;packet=pl;}
	@Override
	public void run() {
		if(Gui.access$1200(gui).finishRequest(packet.getRequestId())) {
			final PluginInformationDialog dialog = new PluginInformationDialog(gui,packet);
			dialog.setVisible(true);
		}else {
			JOptionPane.showMessageDialog(gui, "Unmatching request!");
		}
	}

}
