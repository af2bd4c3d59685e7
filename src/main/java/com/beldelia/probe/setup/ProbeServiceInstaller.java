package com.beldelia.probe.setup;

import com.beldelia.common.app.WindowsCommandExecuter;
import com.beldelia.common.event.SREvent;
import com.beldelia.common.event.SREventListener;
import com.beldelia.common.utils.CallResult;

/**
 * The installer starts its own thread in the constructor, so creating it is enough to run the
 * install. The listener is called from that thread, not the Swing event thread.
 */
public class ProbeServiceInstaller extends Thread{
	private SREventListener listener;
	
	public ProbeServiceInstaller(SREventListener listener) {
		this.listener=listener;
		this.start();
	}
	@Override
	public void run() {
		System.out.println("ProbeServiceInstaller.run");

		// The batch file is started by its relative name, which resolves against the working
		// directory. "start" opens it in a separate window. The result therefore reflects
		// launching it, and the install may still be running when completed() fires.
		CallResult result=WindowsCommandExecuter.executeRuntime("cmd", "/c", "start", "windows_service_install.bat");
		System.out.println("Install Execute Completed");
	
		if(result.error) {
		    this.listener.completed(SREvent.error(result.message));
		}else {
			this.listener.completed(SREvent.success());
		}

	}
	
}
