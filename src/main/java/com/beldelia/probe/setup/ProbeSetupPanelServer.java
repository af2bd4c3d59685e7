/*
 * Swing setup step that checks the probe can reach the server over TCP and HTTP, and only then
 * lets the user move on. The Next button drives the flow. While the test has not passed, a click
 * runs check(), which starts the socket. The socket callback sends a test message once connected,
 * and on the reply "0|ok" runs an HTTP download check. If that passes, success() saves the host
 * and ports and sets the connected flag, so the next click shows the "service" card. Each failure
 * goes through error(), which re-enables Next so the user can edit the fields and retry.
 */
package com.beldelia.probe.setup;

import com.beldelia.common.network.TCPRequest;
import com.beldelia.common.network.TCPRequestCallback;
import com.beldelia.common.network.TCPSocket;
import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.utils.Utils;
import com.beldelia.probe.ProbeConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class ProbeSetupPanelServer extends JPanel implements ActionListener,SetupPanel{
    private ProbeSetupGUI gui;
    private JLabel labelTitle;
    
    
    private JButton buttonNext;
    private JTextField txtHost,txtPort,txtUpdatePort;
    private TCPSocket socket;
    /**
     * Log shown in txtDebug: debug() inserts into it and clearLog() empties it at the start of
     * each attempt.
     */
    DefaultStyledDocument document = new DefaultStyledDocument();
    JTextPane txtDebug = new JTextPane(document);
    /**
     * Set only in success() and never reset here, so once a test passes every later Next click
     * advances instead of testing again.
     */
    private boolean connected = false;
    /**
     * The socket and its listener are built before the widgets, so any click on Next finds a
     * socket with its callback already attached.
     */
    public ProbeSetupPanelServer(ProbeSetupGUI gui){
        this.gui = gui;
        createSocket();
        create();
    }
    
    
    
    private void create(){
        labelTitle = new JLabel("Connect to BeldeLia Server");
        txtHost = new JTextField();
        txtPort = new JTextField("");
        txtUpdatePort  = new JTextField();
        buttonNext = new JButton("Next");
        buttonNext.addActionListener(this);
       
        JPanel panelMain = new JPanel();
        panelMain.setLayout(new BorderLayout());
        
        JPanel panelFields = new JPanel();
        JLabel labelHost = new JLabel("Host");
        JLabel labelTcpPort = new JLabel("TCP Port");
        JLabel labelHttpPort = new JLabel("HTTP Port");
        JLabel labelInfo = new JLabel("<html><strong>TCP Port</strong> is the communication port between BeldeLia Server and Probe. A permanent TCP connection is established between BeldeLia and Probe on this port.<br/> <strong>HTTP Port</strong> is BeldeLia Server's web server port where BeldeLia's web console is running.. Probe update files are downloaded from this port.</html>");
        
        
        panelFields.setLayout(new GridLayout(5,1,0,4));
        labelHost.setPreferredSize(new Dimension(100,20));
        labelTcpPort.setPreferredSize(new Dimension(100,20));
        
        
        panelFields.add(labelHost);
        panelFields.add(txtHost);
        panelFields.add(labelTcpPort);
        panelFields.add(txtPort);
        panelFields.add(labelHttpPort);
        panelFields.add(txtUpdatePort);
       
        
        JPanel panelNorth = new JPanel();
        panelNorth.setLayout(new BorderLayout());
        panelNorth.add(panelFields,BorderLayout.CENTER);
        panelNorth.add(labelInfo,BorderLayout.SOUTH);
        this.setLayout(new BorderLayout(5,5));
        this.setBorder(new EmptyBorder(20, 20, 20, 20));
        
        labelTitle.setFont(new Font("Arial",0,24));
        
        // Must run after the text fields are constructed above, because readConfig() writes into
        // them.
        readConfig();
        JPanel panelDebug = new JPanel(new BorderLayout());
        panelDebug.setBorder(new EmptyBorder(20, 0, 20, 0));
        panelDebug.add(txtDebug,BorderLayout.CENTER);
        panelMain.add(panelNorth,BorderLayout.NORTH);
        panelMain.add(panelDebug,BorderLayout.CENTER);
        txtDebug.setOpaque(false);
        this.add(labelTitle,BorderLayout.NORTH);
        this.add(panelMain,BorderLayout.CENTER);
       
        
        this.add(buttonNext,BorderLayout.SOUTH);
        
    }
    
    /**
     * Each message is inserted at offset 0, so the newest line appears at the top of the log.
     * Insert failures are only printed.
     */
    private void debug(String text,Color color){
        
        Style style = new StyleContext().addStyle("style", null);
	StyleConstants.setForeground(style, color);
        StyleConstants.setFontSize(style, 14);
        
         try {
            document.insertString(0, text+"\n",style);
        } catch (Exception ex) {
           ex.printStackTrace();
        }

    }
     private void clearLog(){
        try {
            document.remove(0, document.getLength());
        } catch (BadLocationException ex) {
           ex.printStackTrace();
        }
    }
    /**
     * Returns true so callers can report and return in one expression, the same way error() is
     * used.
     */
    private boolean print(String text){
        debug(text,Color.BLACK);
        return true;
    }
    private boolean print(String text,Color color){
        debug(text,color);
        return true;
    }
    /**
     * Returns false so a check can fail with "return error(...)". It also re-enables Next, which
     * check() disabled while the attempt runs.
     */
    private boolean error(String text){
        debug(text,Color.RED);
        buttonNext.setEnabled(true);
        return false;
    }
    /**
     * Loads config.ini and fills the three fields. The numeric ports are concatenated with "" to
     * turn them into text.
     */
    private void readConfig(){
        ProbeConfiguration config = new ProbeConfiguration("config.ini");
        config.read();
        
        txtHost.setText(config.host);
        txtPort.setText(""+config.port);
        
        txtUpdatePort.setText(""+config.filePort);
        
        
    }
    private void createSocket(){
        // connected() reports whether the TCP connection opened, and completed() delivers the
        // server's reply to the test message. On an error, completed() still returns true, while
        // connected() returns error()'s false.
        TCPRequestCallback callback = new TCPRequestCallback() {
            @Override
            public boolean completed(TCPRequest request) {
                if(request.error)
                        error(request.errorText);
                else{
                    print(request.response);
                    // Only the exact reply "0|ok" counts as a pass. Any other text is logged and
                    // re-enables Next.
                    if(request.response.equals("0|ok"))
                        updateCheck();
                    else
                        error("Unknown response:" + request.response);
                }
                return true;
            }

            @Override
            public boolean connected(TCPRequest request) {
                if(request.error)
                    return error(request.errorText);
                else
                    connectedToServer();
                return true;
            }
        };
        socket = new TCPSocket();
        socket.setListener(callback);
        
    }
    /**
     * Next is disabled for the whole attempt so a second click cannot start another connection. It
     * comes back on through error() or success().
     */
    private void check(){
        clearLog();
        buttonNext.setEnabled(false);
        // The TCP port text goes through Utils.toInt before being handed to the socket.
        socket.setHost(txtHost.getText(), Utils.toInt(txtPort.getText()));
        socket.start();
        print("Connecting to " + socket.host +":" + socket.port + "...");
    }
    /**
     * Builds the test frame as an 8-byte long 0, a single byte 0, then writeUTF of the JSON text.
     * writeUTF adds a 2-byte length before the modified UTF-8 bytes, so a JSON string of n such
     * bytes gives a frame of 11 + n bytes.
     */
    private void connectedToServer(){
        print("Connected. Sending test message...");
        TCPRequest request = new TCPRequest();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        SRJson json = new SRJson();
        json.add("CMD", "check");
        try {
            dos.writeLong(0);
            dos.writeByte(0);
            dos.writeUTF(json.toString());
            dos.flush();
            request.bytes = baos.toByteArray();
            socket.add(request);
             
           
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Runs only after the TCP test has returned "0|ok". On an HTTP failure the message names the
     * host and HTTP port the user typed.
     */
    private boolean updateCheck(){
        
        if(!updateFileCheck())
            return error("Update file download check is not successfull.Please make sure " + txtHost.getText() + ":" + txtUpdatePort.getText() + " is reachable and BeldeLia Server web service is running on this port.");
        
        success();
        return true;
    }
    
    /**
     * Fetches a fixed image path from the HTTP port. Only status 200 passes: any other code or any
     * exception goes through error(), whose false becomes the result. The finally block releases
     * the connection on every path.
     */
    private boolean updateFileCheck(){
        int httpPort = Utils.toInt(txtUpdatePort.getText());
        String link = "http://" + txtHost.getText() + ":" + httpPort + "/images/icons/dummy.png";
        print("Checking file download from BeldeLia server.");
        HttpURLConnection http = null;
        try {
            URL url = new URL(link);
            http = (HttpURLConnection)url.openConnection();
            int stat = http.getResponseCode();
            print("Response Code:" + stat);
            if(stat == 200)
                return true;
            else
                return error("Invalid response code:" + stat);

          }
        catch (Exception ex) {
            return error( link + " is not reachable. " + ex.getMessage());
        }
        finally {
            if(http != null)
                http.disconnect();
        }
        
    }
    /**
     * Saves the values typed in the fields rather than the socket's copy. The ports are parsed
     * again with Utils.toInt, the same way check() parsed the TCP port.
     */
    private void success(){
        print("Test is successfull.\nNow you can continue next step.",Color.decode("#4ba100"));
        // From here on the Next button advances rather than re-running the test.
        connected = true;
      
      
        
        ProbeConfiguration config = new ProbeConfiguration("config.ini");
        int httpPort = Utils.toInt(txtUpdatePort.getText());
        int tcpPort = Utils.toInt(txtPort.getText());
        
        
        config.setHost(txtHost.getText(),tcpPort,httpPort);
        
        buttonNext.setEnabled(true);
        
    }
    /**
     * Switches the parent setup window to its card named "service".
     */
    private void next(){
        gui.showCard("service");
    }
    @Override
    public void init(){
        System.out.println("ProbeSetupPAnelServer.show");
    }
    @Override
    public void actionPerformed(ActionEvent e) {
       // Only buttonNext is registered with this listener. The connected flag picks between
       // advancing and running the test.
       if(e.getSource() == buttonNext){
           if(connected)
               next();
           else
                check();
       }
    }
    
}
