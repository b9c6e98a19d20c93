// Stand-in for the IDE's shared texts (io.toro.coder.messages).
package io.toro.coder.messages;

public final class Messages {

  private Messages() {
  }

  public static String install() {
    return "Install";
  }

  public static String close() {
    return "Close";
  }

  public static String uploadSuccess() {
    return "Upload succeeded";
  }

  public static String uploadFailed() {
    return "Upload failed";
  }
}
