// Stand-in for JUnique (it.sauronsoftware.junique): only the members this project calls.
package it.sauronsoftware.junique;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * One lock per id across all processes of the user: the lock is a FileChannel lock on a file under
 * java.io.tmpdir/junique. A holder that gave a MessageHandler listens on a loopback port written to
 * a ".port" file beside the lock file (with its pid); sendMessage connects there and returns the
 * handler's answer.
 */
public class JUnique {
  private static final File DIR = new File(System.getProperty("java.io.tmpdir"), "junique");
  private static final Map<String, Held> HELD = new HashMap<>();

  private static class Held {
    RandomAccessFile file;
    FileLock lock;
    ServerSocket server;
  }

  public static void acquireLock(String id) throws AlreadyLockedException {
    acquireLock(id, null);
  }

  public static synchronized void acquireLock(String id, MessageHandler handler) throws AlreadyLockedException {
    if (HELD.containsKey(id)) {
      throw new AlreadyLockedException(id);
    }
    Held held = new Held();
    try {
      DIR.mkdirs();
      held.file = new RandomAccessFile(lockFile(id), "rw");
      try {
        held.lock = held.file.getChannel().tryLock();
      } catch (OverlappingFileLockException e) {
        held.lock = null;
      }
      if (held.lock == null) {
        held.file.close();
        throw new AlreadyLockedException(id);
      }
      // a port file left by an earlier holder is stale now
      Files.deleteIfExists(portFile(id).toPath());
      if (handler != null) {
        held.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread listener = new Thread(() -> listen(held.server, handler), "JUnique-" + id);
        listener.setDaemon(true);
        listener.start();
        String portAndPid = held.server.getLocalPort() + " " + ProcessHandle.current().pid();
        Files.write(portFile(id).toPath(), portAndPid.getBytes(StandardCharsets.US_ASCII));
      }
    } catch (IOException e) {
      close(held);
      throw new IllegalStateException("Cannot acquire lock " + id, e);
    }
    HELD.put(id, held);
  }

  public static synchronized void releaseLock(String id) {
    Held held = HELD.remove(id);
    if (held != null) {
      if (held.server != null) {
        portFile(id).delete();
      }
      close(held);
    }
  }

  /**
   * @return the answer of the lock holder's handler, or null if nobody holds the lock with a
   *         handler, the holder cannot be reached or the handler answered null
   */
  public static String sendMessage(String id, String message) {
    try {
      // the port file holds "port pid" of the holder; it is gone once the lock is released
      String[] portAndPid = new String(Files.readAllBytes(portFile(id).toPath()), StandardCharsets.US_ASCII).trim().split(" ");
      if (!ProcessHandle.of(Long.parseLong(portAndPid[1])).map(ProcessHandle::isAlive).orElse(false)) {
        return null;
      }
      try (Socket socket = new Socket()) {
        socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(portAndPid[0])), 5000);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        writeString(out, message);
        out.flush();
        return readString(new DataInputStream(socket.getInputStream()));
      }
    } catch (IOException | RuntimeException e) {
      return null;
    }
  }

  private static void listen(ServerSocket server, MessageHandler handler) {
    while (!server.isClosed()) {
      try (Socket socket = server.accept()) {
        String message = readString(new DataInputStream(socket.getInputStream()));
        String answer;
        try {
          answer = handler.handle(message);
        } catch (RuntimeException e) {
          answer = null;
        }
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        writeString(out, answer);
        out.flush();
      } catch (IOException e) {
        // closed server or broken connection: the loop condition decides
      }
    }
  }

  // null is sent as length -1
  private static void writeString(DataOutputStream out, String s) throws IOException {
    if (s == null) {
      out.writeInt(-1);
    } else {
      byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
      out.writeInt(bytes.length);
      out.write(bytes);
    }
  }

  private static String readString(DataInputStream in) throws IOException {
    int length = in.readInt();
    if (length < 0) {
      return null;
    }
    byte[] bytes = new byte[length];
    in.readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  private static void close(Held held) {
    try {
      if (held.server != null) {
        held.server.close();
      }
      if (held.lock != null) {
        held.lock.release();
      }
      if (held.file != null) {
        held.file.close();
      }
    } catch (IOException e) {
      // nothing left to free
    }
  }

  private static File lockFile(String id) {
    return new File(DIR, fileName(id) + ".lock");
  }

  private static File portFile(String id) {
    return new File(DIR, fileName(id) + ".port");
  }

  // hex of the id's UTF-8 bytes: safe as a file name and distinct per id
  private static String fileName(String id) {
    StringBuilder sb = new StringBuilder();
    for (byte b : id.getBytes(StandardCharsets.UTF_8)) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }
}
