/*
 * Loads and saves the probe's server settings in a Java properties file. read() sets host, port
 * and filePort only when host and port pass its check, and it accepts only en or tr as the
 * language. setHost updates the properties and the public fields, then writes the whole property
 * set back through save().
 */
package com.beldelia.probe;

import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.SRCloser;
import com.beldelia.common.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

/*
Config file format
-------------------
server.host=
server.port=
server.fileport=
language= en | tr

*/
public class ProbeConfiguration {
	public String language="en";
    public String host="";
    public int port=0;
    public int filePort=0;
 
    public Properties properties;
    public boolean error=false;
    public String errorMessage="";
    public String fileName="";

    public ProbeConfiguration(String configFileName) {
    	fileName=configFileName;
    	properties=new Properties();
    }
    
    public CallResult read() {
		
        // Starts from a fresh property set, seeded with the current language so that a file
        // without that key keeps it.
        properties=new Properties();

        properties.setProperty("language",language);

        InputStream input = null;
        try {
            // Read File
            input = new FileInputStream(fileName);
            properties.load(input);            

            // A missing server.host or server.port key makes getProperty return null. trim() then
            // throws, and the catch turns that into an error result.
            String hostname=properties.getProperty("server.host").trim();
            
            int importPort=Utils.toInt(properties.getProperty("server.port").trim());
            
            String lang=properties.getProperty("language");
            // Any other value, or none at all, leaves language unchanged.
            if("en".equals(lang) || "tr".equals(lang)) language=lang;

            properties.setProperty("language",language);
            
            // The host needs at least two characters; for example "a" with port 8300 is rejected,
            // and the fields keep their old values.
            boolean valid=(hostname.length()>1 && importPort>0);
            
            if(valid) {
                this.host=hostname;
                this.port=importPort;
                // The HTTP port is optional: a missing server.fileport key gives 0 and is no error.
                this.filePort=Utils.toInt(properties.getProperty("server.fileport"));
            }else {
            	return CallResult.error("Host or port is not valid in "+fileName); 
            }
          
        } catch (Exception ex) {
        	return CallResult.error(fileName+"not found:"+ex.getMessage()); 
            
        } finally {
            SRCloser.close(input);
        }
        
    	return CallResult.success(); 
    }
    
    public CallResult setHost(String host,int port) {
    	properties.setProperty("server.host",host);
        properties.setProperty("server.port",""+port);
        
        // The fields change before the save, so they hold the new values even if writing the file
        // fails.
        this.host=host;
        this.port=port;
        
    	return save();        
    }
    
    public CallResult setHost(String host,int port,int filePort) {
        properties.setProperty("server.fileport",""+filePort);
        this.filePort=filePort;
        return setHost(host,port);
    }
    
    private CallResult save() {
		try (FileOutputStream out = new FileOutputStream(fileName)) {
	        // Passing null writes no custom comment line before the properties.
	        properties.store(out, null);
   	    
		} catch (Exception e) {
			return CallResult.error(e.getMessage());
		}

		return CallResult.success();
    }
}
