package com.beldelia.probe.setup;

import com.beldelia.common.app.WindowsCommandExecuter;
import com.beldelia.common.event.SREvent;
import com.beldelia.common.event.SREventListener;
import com.beldelia.common.utils.CallResult;

import java.nio.file.Path;
import java.nio.file.Paths;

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

		// workDir
		Path currentRelativePath = Paths.get(".");
		String workDir=currentRelativePath.toAbsolutePath().normalize().toString();
		
		// cmd is built but never passed on; the batch file is started by its relative name, which
		// resolves against the working directory.
		String cmd=workDir+"\\windows_service_install.bat";
		  
		// "start" opens the batch file in a separate window. The result therefore reflects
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
