package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text resource line by line. The whole file is read when the reader is made; lines end
 * at LF, and a CR before the LF is dropped.
 */
public final class LineReader
{
  private byte[] data;
  private int pos;

  /**
   * Throws IOException when the resource does not exist.
   */
  public LineReader(String path) throws IOException
  {
    InputStream in = getClass().getResourceAsStream(path);
    if (in == null) {
      throw new IOException("Resource not found: " + path);
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
      data = out.toByteArray();
    } finally {
      in.close();
    }
    pos = 0;
    // A UTF-8 byte order mark is skipped.
    if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB
        && (data[2] & 0xFF) == 0xBF) {
      pos = 3;
    }
  }

  /**
   * Returns the next line without its LF or CRLF, or null when no input remains.
   */
  public String readLine() throws IOException
  {
    if (data == null || pos >= data.length) {
      return null;
    }
    int start = pos;
    int end = start;
    while (end < data.length && data[end] != '\n') {
      end++;
    }
    pos = end < data.length ? end + 1 : end;
    if (end > start && data[end - 1] == '\r') {
      end--;
    }
    try {
      return new String(data, start, end - start, "UTF-8");
    } catch (IOException ex) {
      return new String(data, start, end - start);
    }
  }

  /**
   * True once every line has been read.
   */
  public boolean isEnd()
  {
    return data == null || pos >= data.length;
  }

  public void close()
  {
    data = null;
  }

  /**
   * Cuts at the first "//", even inside quoted text. For example "a // b" becomes "a ".
   */
  private static String stripComment(String s)
  {
    if (s == null) {
      return null;
    }
    for (int i = 0; i < s.length() - 1; i++) {
      if ((s.charAt(i) == '/') && (s.charAt(i + 1) == '/')) {
        return s.substring(0, i);
      }
    }

    return s;
  }

  public static String readLine(LineReader r)
  {
    return readLine(r, false);
  }

  /**
   * At end of input the last value read is used even if it is empty. With multiline, a literal
   * backslash-n becomes a newline, so "a\nb" turns into 'a', newline, 'b'.
   */
  public static String readLine(LineReader r, boolean multiline) {
    String s = "";
    try
    {
      // skip empty lines until a non-empty one or the end is reached
      do
        s = r.readLine();
      while ((!r.isEnd()) && ((s == null) || (s.length() == 0)));
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    String result;
    if ((result = stripComment(s)) != null) result = result.trim();

    if ((result != null) && (multiline)) {
      for (int i = 0; i < result.length() - 1; i++) {
        if ((result.charAt(i) == '\\') && (result.charAt(i + 1) == 'n')) {
          result = result.substring(0, i) + '\n' + result.substring(i + 2); } 
      }
    }
    return result;
  }
}
