/*
 * An IOException whose message ends in " @line:col" and whose printStackTrace also prints the
 * wrapped cause.
 */
package unnamed;

import java.io.IOException;

public class ParseException extends IOException
{
  private Exception cause;

  public ParseException(String str, Exception ex, int ln, int col)
  {
    super((str == null ? "ParseException" : str) + " @" + ln + ":" + col);
    cause = ex;
  }

  public void printStackTrace()
  {
    super.printStackTrace();
    if (cause != null)
    {
      cause.printStackTrace();
    }
  }
}
