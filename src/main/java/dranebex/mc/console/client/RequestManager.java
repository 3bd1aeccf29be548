/*
 * Tracks pending plugin-information requests by id and shows a progress dialog for each.
 * registerNewRequest sends the packet, starts a timer that advances the dialog and returns the id.
 * finishRequest closes and forgets that id, and clear closes all.
 */
package dranebex.mc.console.client;

import dranebex.mc.console.client.connection.ServerConnection;
import dranebex.mc.console.utils.PluginInformationPacket;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

public class RequestManager {
	
	/**
	 * Pairs a monitor with its timer; isClosed lets the timer and finishRequest tell that the
	 * dialog is already closed.
	 */
	private static class MonitorManager{
		public final ProgressMonitor mon;
		public boolean isClosed = false;
		public Timer timer ;
		public MonitorManager(ProgressMonitor mon) {
			this.mon=mon;
		}
		public void setProgress(int progress){
			if(mon.isCanceled()) {
				close();
			}
			mon.setProgress(progress);
		}
		public void close() {
			if(timer!=null) {
				timer.stop();
			}
			isClosed=true;
			mon.close();
		}
	}
	private final Map<Integer,MonitorManager> requestsMap = new HashMap<Integer,MonitorManager>();
	private int nextId = 0;
	
	public void clear() {
		for(MonitorManager mon : requestsMap.values()) {
			mon.close();
		}
		requestsMap.clear();
	}
	public boolean finishRequest(int id) {
		final MonitorManager mon = requestsMap.get(id);
		if(mon!=null) {
			// A monitor that closed on its own is only removed and reported with false.
			if(mon.isClosed) {
				requestsMap.remove(id);
				return false;
			}
			mon.close();
			requestsMap.remove(id);
			return true;
		}
		return false;
	}
	public int registerNewRequest(JFrame main,ServerConnection con,String plugin) {
		final int id = nextId++;
		final MonitorManager mon = new MonitorManager(new ProgressMonitor(main,"Getting plugin information...","",0,100));
		con.sendPacket(new PluginInformationPacket(id,plugin));
		// Ticks every 500 ms from 1 upward; after the tick that sets 100, progress is 101 and the
		// monitor closes, about 50 seconds after the request.
		mon.timer=new Timer(500,new ActionListener() {
				int progress = 1;
				@Override
				public void actionPerformed(ActionEvent e) {
					mon.mon.setProgress(progress++);
					if(progress>100) {
						mon.close();
					}
					if(mon.isClosed) mon.timer.stop();
				}
			});
		mon.timer.start();
		requestsMap.put(id, mon);
		return id;
	}
}
