package unnamed;

import java.io.IOException;

public final class LineReader
{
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

  public static String readLine(LineReader2 r)
  {
    return readLine(r, false);
  }

  /**
   * At end of input the last value read is used even if it is empty. With multiline, a literal
   * backslash-n becomes a newline, so "a\nb" turns into 'a', newline, 'b'.
   */
  public static String readLine(LineReader2 r, boolean multiline) {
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
