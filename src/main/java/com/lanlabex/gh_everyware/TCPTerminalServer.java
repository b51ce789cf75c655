/*
 * Implements ServerModel over a plain TCP socket to a rotor controller that speaks
 * semicolon-terminated text commands. connect opens the socket and starts a ServiceThread. That
 * thread creates the reader and writer, starts a one-second Swing Timer that sends the position
 * query, adds one rotor, and then reads character by character. Each reply ending in ';' becomes a
 * "POINT" ActionEvent. turnRotor, stopRotor and the poll all write through the same writer, which
 * exists only once the thread has started. Connection state is reported to the ConnectionManager
 * field. The preset, user and password methods do nothing, and setStack and setSwitch throw.
 */
package com.lanlabex.gh_everyware;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Set;

import javax.swing.Timer;

public class TCPTerminalServer extends ServerModel
{

   /**
    * This unit-separator character delimits fields in incoming command strings and in the "POINT"
    * events built here.
    */
   public static final String US = "\u001F";
   private Socket s;
   private boolean isConnecting = false;
   private boolean isDisconnecting;
   private BufferedReader in = null;
   private PrintWriter out = null;
   private ServiceThread serviceThread;
   /**
    * The timer ticks every 1000 ms on the event thread. ServiceThread.run starts it after out
    * exists, and an IOException from a tick stops polling and disconnects.
    */
   private Timer pollTimer = new Timer(1000, new ActionListener()
   {
      public void actionPerformed(ActionEvent evt)
      {
         try
         {
            pollTimerActionPerformed(evt);
         }
         catch (IOException ex)
         {
            ex.printStackTrace();
            //disable timer
            stopPollTimer();
            //disconnect
            disconnect();
         }
      }
   });

   public TCPTerminalServer(ConnectionManager connectionManager, InetAddress address, int port)
   {
      super(connectionManager, address, port);
   }

   public void stopPollTimer()
   {
      pollTimer.stop();
   }

   /**
    * The Socket constructor blocks until it connects or fails. On failure s is left null and a
    * disconnect message is sent.
    */
   public void connect()
   {
      try
      {
         isConnecting = true;
         synchronized (this)
         {
            s = new Socket(address, port);
         }
      }
      catch (UnknownHostException uhe)
      {
         //host not found
         fireDisconnectMessage();
         s = null;
         synchronized (this)
         {
            // This wakes any thread waiting on this object's monitor.
            notifyAll();
         }
      }
      catch (IOException e)
      {
         //network I/O error
         fireDisconnectMessage();
         s = null;
      }
      // The service thread is started only for a socket that opened.
      if (s != null)
      {
         serviceThread = new ServiceThread(s);
         serviceThread.setServerModel(this);
         serviceThread.start();
         isConnecting = false;
      }
      else
      {
         fireDisconnectMessage();
      }
   }

   /**
    * Closing the socket makes the service thread's blocking read fail, which ends its loop and
    * runs its cleanup. The finally block runs even after the catch's return, so a disconnect
    * message is sent either way.
    */
   public void disconnect()
   {
      isDisconnecting = true;
      try
      {
         if (serviceThread != null)
         {
            Socket sock = serviceThread.getSocket();
            if (sock != null)
            {
               sock.close();
            }
         }
      }
      catch (Exception e)
      {
         isDisconnecting = false;
         e.printStackTrace();
         return;
      }
      finally
      {
         isDisconnecting = false;
         fireDisconnectMessage();
      }
   }

   /**
    * This looks the key up in rotornames.ini in the user directory and falls back to the key
    * itself when it is absent or the file cannot be read.
    */
   private String getRotorFromFile(String str)
   {
      Properties prop = new Properties();
      try
      {
         prop.load(new FileInputStream(RotorUI.getUserDirectory() + "rotornames.ini"));
         return prop.getProperty(str, str);
      }
      catch (IOException e)
      {
         e.printStackTrace();
         return str;
      }
   }

   public void stopRotor(String command)
   {
      // A lone ";" is written as the stop command, and the command argument is not used.
      out.print(";");
      out.flush();
   }

   /**
    * The heading comes from the third unit-separated field and is rounded and zero-padded to three
    * digits. For example, "7.6" rounds to 8 and gives "AP2008\r;", while "123.4" gives
    * "AP2123\r;". Only NumberFormatException is caught, so a command with fewer than three fields
    * throws to the caller.
    */
   public void turnRotor(String command)
   {
      try
      {
         String strs[] = command.split(US);
         int heading = (int) Math.round(Double.parseDouble(strs[2]));
         String headingString;
         if (heading < 10)
         {
            headingString = "00" + heading;
         }
         else if (heading < 100)
         {
            headingString = "0" + heading;
         }
         else
         {
            headingString = "" + heading;
         }

         String bareRotorCommand = "AP2" + headingString + "\r;";

         out.print(bareRotorCommand);
         out.flush();
      }
      catch (NumberFormatException nfe)
      {
         nfe.printStackTrace();
      }

   }

   /**
    * isConnecting only matters once s is non-null, and an open socket counts as active regardless
    * of it.
    */
   public boolean isActive()
   {
      if (s != null)
      {
         return !s.isClosed() || isConnecting;
      }
      else
      {
         return false;
      }
   }

   public void toPresetRotor(String command)
   {
   }

   public void toDec(String command)
   {
   }

   public void getPresets(String command)
   {
   }

   public void fireConnectMessage()
   {
      connectionManager.serverHasConnected(getName());
   }

   public void fireDisconnectMessage()
   {
      connectionManager.serverHasDisconnected(getName());
   }

   /**
    * The server is marked invalid with the ConnectionManager before the socket is closed.
    */
   public void fireInvalidMessage()
   {
      connectionManager.setInvalid(getName());
      disconnect();
   }

   public void setUser(String user)
   {
   }

   public void setPassword(byte[] pass)
   {
   }

   /**
    * One thread serves each connection and is named after the server's host and port.
    */
   class ServiceThread extends Thread
   {

      Socket socket;
      ServerModel ipConnection;

      ServiceThread(Socket socket)
      {
         this.socket = socket;
         setName(TCPTerminalServer.this.getName());
      }

      public Socket getSocket()
      {
         return socket;
      }

      public Set getRotors()
      {
         return TCPTerminalServer.this.getRotorNames();
      }

      public void setServerModel(ServerModel sm)
      {
         ipConnection = sm;
      }

      public ServerModel getServerModel()
      {
         return ipConnection;
      }

      public void run()
      {
         try
         {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
            pollTimer.start();
            fireConnectMessage();
            // The display name comes from rotornames.ini, or is the server name itself when there
            // is no mapping.
            String newRotor = getMappedName(ipConnection.getName());
            String rotor = newRotor + '\u001E' + address + ":" + port;
            // The rotor is registered under the mapped name, a U+001E separator, a colon and the
            // port.
            addRotor(getMappedName(ipConnection.getName()) + '\u001E' + ":" + port);
            // This tells listeners that the rotor list changed; the event id has no meaning
            // elsewhere in this code.
            fireActionEvent(new ActionEvent(this, 384923, "UPDATE_ROTORS"));
            String dataString = "";
            while (socket.isConnected())
            {
               // read blocks until one character arrives or returns -1 when the stream ends.
               int read = in.read();   //read one character
               if (read == -1)
               {    //end of stream, the server closed the connection
                  break;
               }
               char ch = (char) read;
               dataString += ch;    //add it to string
               if (ch == ';')
               {    //found a semicolon, so process the string
                  // Semicolons become spaces and only the last four characters are kept. For
                  // example, "AI2123;" becomes "AI2123 ", then "123 ", which parseDouble trims and
                  // reads as 123.0.
                  dataString = dataString.replaceAll(";", " ");
                  // Text of three characters or fewer is not cleared and stays in front of the
                  // next reply; only the final four characters of that reply are parsed.
                  if (dataString.length() > 3)
                  {    //remove non-data characters
                     dataString = dataString.substring(dataString.length() - 4);
                     try
                     {
                        double degrees = Double.parseDouble(dataString);
                        // The event command is "POINT", the rotor string, the degrees and 0, each
                        // separated by the unit separator.
                        fireActionEvent(new ActionEvent(this, 476392, "POINT" + US + rotor + US + "" + degrees + "" + US + "" + 0));
                     }
                     catch (NumberFormatException nfe)
                     {
                        dataString = "";
                        nfe.printStackTrace();
                     }
                     dataString = "";
                  }
               }
            }
         }
         catch (java.net.SocketException se)
         {
            if (se.getMessage().contains("Connection reset"))
            {
            }
            //call connectionManager's disconnect
            fireDisconnectMessage();
         }
         catch (IOException ioe)
         {
            ioe.printStackTrace();
            //call connectionManager's disconnect
            fireDisconnectMessage();
         }
         finally
         {
            // Polling stops first so the timer does not write to a closed stream. Any exception
            // from the closes is only printed.
            stopPollTimer();
            try
            {
               fireDisconnectMessage();
               out.close();
               in.close();
               s.close();
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Each timer tick sends one position query.
    */
   public void pollTimerActionPerformed(ActionEvent evt) throws IOException
   {
      queryPosition();
   }

   /**
    * If rotornames.ini is missing, this creates it holding only a comment header and returns the
    * input unchanged. Any other read error also returns the input.
    */
   private String getMappedName(String string)
   {
      Properties prop = new Properties();
      try
      {
         String value;

         FileInputStream fis = new FileInputStream(RotorUI.getUserDirectory() + "rotornames.ini");
         try
         {
            prop.load(fis);
         }
         finally
         {
            fis.close();
         }

         value = prop.getProperty(string);
         if (value == null)
         {
            return string;
         }
         else
         {
            return value;
         }
      }
      catch (FileNotFoundException ex)
      {
         {
            try
            {
               File f = new File(RotorUI.getUserDirectory() + "rotornames.ini");
               f.createNewFile();
               FileOutputStream fos = new FileOutputStream(RotorUI.getUserDirectory() + "rotornames.ini");
               try
               {
                  prop.store(fos, "File maps TCP Terminal server names to IP addresses.");
               }
               finally
               {
                  fos.close();
               }
               ex.printStackTrace();
            }
            catch (FileNotFoundException ex1)
            {
               ex1.printStackTrace();
            }
            catch (IOException ex1)
            {
               ex1.printStackTrace();
            }
         }
      }
      catch (IOException ex)
      {
         ex.printStackTrace();
      }
      return string;
   }

   /**
    * The reply to this query is parsed by the service thread's read loop, not here.
    */
   private void queryPosition()
   {
      out.print("AI2;");
      out.flush();
   }

   @Override
   public void setStack(String command)
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public void setSwitch(String string)
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }
}
