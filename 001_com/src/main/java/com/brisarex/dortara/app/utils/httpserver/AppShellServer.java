/*
 * Passes startup arguments between processes over a loopback socket. runServer starts a thread
 * that accepts connections, reads one line from each, splits it on spaces into DortaRa arguments
 * and forwards their string form to the main app instance. sendToDortaRa is the client side and
 * writes one line to localhost port 6789.
 */
package com.brisarex.dortara.app.utils.httpserver;

import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.DortaRaArgs;
import com.google.common.base.Throwables;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppShellServer {
  private static final Logger log = LogManager.getLogger(AppShellServer.class);

  public static void runServer(int port) {
    Thread thread = new ShellServerThread(port);
    thread.start();
  }

  private static class ShellServerThread extends Thread {
    ServerSocket serverSocket;

    /**
     * Binding happens on the calling thread, so a failure to open the port surfaces from runServer
     * as an unchecked exception before the thread starts. A backlog of 0 lets ServerSocket use its
     * default.
     */
    public ShellServerThread(int port) {
      try {
        this.serverSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
      } catch (IOException e1) {
        throw Throwables.propagate(e1);
      }
    }

    @Override public void run() {
      // Each I/O error is logged and the loop goes on accepting connections.
      while (true) {
        try {
          Socket connectionSocket = serverSocket.accept();
          BufferedReader inFromClient =
              new BufferedReader(new InputStreamReader(connectionSocket.getInputStream()));
          String clientSentence = inFromClient.readLine();
          // a client that closes without sending a line must not stop the server
          if (clientSentence == null) {
            continue;
          }
          // Each single space separates arguments; for example, '-open -in x.pdf' becomes three
          // tokens.
          DortaRaArgs recivedArguments = DortaRaArgs.create(clientSentence.split(" "));
          AppContext.instancesManager.getMainAppInstance().sendArguments(recivedArguments.toString());
        } catch (IOException e) {
          log.error(e.getLocalizedMessage(), e);
        }
      }
    }
  }

  public static void sendToDortaRa(String args) {
    try (Socket clientSocket = new Socket("localhost", 6789);
        DataOutputStream outToServer = new DataOutputStream(clientSocket.getOutputStream())) {
      // The trailing newline ends the line that the server's readLine waits for.
      outToServer.writeBytes(args + '\n');
    } catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }

  /**
   * Sends a sample open request to a running server.
   */
  public static void main(String[] args) throws Exception {
    AppShellServer.sendToDortaRa("-open -in c:\\tmp\\aaa.pdf");
  }
}
