/*
 * Swing applet that sends one typed line at a time to an echo server and shows the reply. On init
 * it builds a panel with outgoing and incoming fields and a Send button, then, after a ten-second
 * pause, opens a socket to echo-server.example on port 8010 and wraps its streams. The button
 * handler uses the shared socket, out and in fields that useSocket sets: it writes the outgoing
 * text, then waits for one reply line.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SocketClientYang extends JApplet implements ActionListener
{

	JLabel      text;
	JLabel      clicked;
	JButton     button;
	JPanel      panel, middle;
	JTextField  textFieldIn, textFieldOut;

	Socket socket=null;
	PrintWriter out=null;
	BufferedReader in=null;

	/**
	 * Set true before the first connection attempt, so later calls to useSocket never open a
	 * second socket, even if the first attempt failed.
	 */
	boolean socketRequested;
	
	/**
	 * The applet host calls init() after construction; it builds the panel and opens the socket.
	 */
	public SocketClientYang() {
	    socketRequested= false;
	}
	
	public void initApplet() {
	    
	    text=new JLabel("Text to send over socket:");
	    textFieldIn=new JTextField(20);
	    textFieldOut=new JTextField(20);
	    
	    button=new JButton("Send");
	    button.addActionListener(this);
	    
	    panel=new JPanel();
	    middle=new JPanel();
	    panel.setLayout(new BorderLayout());
	    // Two rows by two columns: a label beside each text field.
	    middle.setLayout(new GridLayout(2,2));
	    panel.setBackground(Color.white);
	    
	    
	    middle.add(new Label("Outgoing"));
	    middle.add(textFieldOut);
	    middle.add(new Label("Incoming"));
	    middle.add(textFieldIn);
	    middle.setVisible(true);
	    
	    getContentPane().add(panel);	    
	    panel.add("North",text);
	    panel.add("Center",middle);
	    panel.add("South",button);			    
	}

	
	public void actionPerformed(ActionEvent event) {
		if (event.getSource()==button) {
			String text = textFieldOut.getText();

			// Both streams stay null if the socket could not be opened or wrapped, so a press only
			// reports the missing connection.
			if (out == null || in == null)	// No socket was opened at startup
			{
				textFieldIn.setText("*** No connection ***");
				return;
			}

			// The writer was made with autoflush on, so println sends the line at once.
			out.println(text);		// Send to server

			System.out.println("User entered " + text);

			textFieldOut.setText("");

			// Read from server

			try					// Get Echo back
			{
				// readLine blocks the Swing event thread until the server returns a full line, so
				// the interface freezes while it waits.
				String s = in.readLine();
				if (s == null)			// The server closed the connection
					throw new IOException("Connection closed");
				textFieldIn.setText(s);
			}	
			catch(IOException e)
			{	
				System.err.println("************* Read failed *************");
				textFieldIn.setText("*** Read failed ***");
			}
		}
	}
	
	public void useSocket() {

        String hostname="";
        int serverPort=0;
        
	try{
	    if (socket == null) {
	        hostname="echo-server.example";
	    }
	    serverPort=8010;
	}
	catch(Exception e){
	    JOptionPane.showMessageDialog(null, "alert", "alert",JOptionPane.ERROR_MESSAGE);
	    System.exit(-1);
	}

	try
	{
	    // This pause runs inside init, so it delays the applet's startup by ten seconds.
	    Thread.sleep(10000);
	} catch (Exception e)
	{
	    System.out.println("Sleep Exception: " + e);
	}
	
	if(!socketRequested) {
	    socketRequested=true;
	    try
	    {
		System.out.println("Acquiring socket: " + hostname+ ":" + serverPort);
		socket=new Socket("echo-server.example", 8010);
		System.out.println("The socket is " + socket);
	    }
	    catch(UnknownHostException e)
	    {
		System.out.println("Unknown host: " + hostname + e);
	    }
	    catch(IOException e)
	    {
		System.out.println("No I/O " + e);
	    }
	    catch(Exception e)
	    {
		System.out.println("General Exception: " + e );
	    }

	    try
	    {
		Thread.sleep(1000);
		// If the socket could not be created, socket is null here and the call throws
		// NullPointerException, which the general handler catches, leaving out null.
		out=new PrintWriter(socket.getOutputStream(), true);
		System.out.println("Server: OUT stream is " + out);
	    }
	    catch(UnknownHostException e)
	    {
		System.out.println("Unknown host: " + hostname + e);
	    }
	    catch(IOException e)
	    {
		System.out.println("No I/O " + e);
	    }
	    catch(Exception e)
	    {
		System.out.println("General Exception: " + e );
	    }
		
		//Get the input stream to the socket
		
	    try
	    {
		Thread.sleep(1000);
		// Same as above: a null socket leaves in null, and actionPerformed then shows the
		// no-connection message.
		in=new BufferedReader(new InputStreamReader(socket.getInputStream()));
		System.out.println("Server: In stream is " + in);
	    }
	    catch(UnknownHostException e)
	    {
		System.out.println("Unknown host: " + hostname + e);
	    }
	    catch(IOException e)
	    {
		System.out.println("No I/O " + e);
	    }
	    catch(Exception e)
	    {
		System.out.println("General Exception: " + e );
	    }
	}
	} // end of socket

	public void finalize() throws IOException {
		System.out.println("Finalizing");
		// Closing the socket also ends its streams; nothing here closes out or in directly.
		if (socket != null)
			socket.close();
	}
	
	public void init() {
	    // The interface is built first so it exists before the slow connection step.
	    initApplet();
	    useSocket();
	}
} // end of class
