/*
 * Parse error that either carries a plain message or, when built with the three-argument
 * constructor, formats its own report. In that case getMessage walks the token chain after
 * currentToken for as many tokens as the longest expected sequence. It then lists each expected
 * sequence, using tokenImage to name the token kinds, while addEscapes makes the echoed token text
 * printable inside quotes.
 */
package unnamed;

public class ParseException extends Exception
{
  /**
   * Read from the system property with \n as fallback, so report lines use the platform separator.
   */
  public String lineSeparator = System.getProperty("line.separator", "\n");
  
  /**
   * True only after the three-argument constructor; it decides whether getMessage builds a report
   * or returns the superclass message.
   */
  public boolean hasExpectations;
  
  /**
   * The last token consumed; the echoed text and the reported line and column come from the tokens
   * after it.
   */
  public Token currentToken;
  
  /**
   * Each row is one acceptable sequence of token kinds, used as indexes into tokenImage.
   */
  public int[][] expectedTokenSequences;
  
  public String[] tokenImage;
  
  public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage)
  {
    super("");
    this.hasExpectations = true;
    this.currentToken = currentToken;
    this.expectedTokenSequences = expectedTokenSequences;
    this.tokenImage = tokenImage;
  }
  
  public ParseException()
  {
    this.hasExpectations = false;
  }
  
  public ParseException(String message)
  {
    super(message);
    this.hasExpectations = false;
  }
  
  public final String getMessage()
  {
    if (!this.hasExpectations) {
      return super.getMessage();
    }
    String expected = "";
    int i = 0;
    // i ends as the longest row length, e.g. rows of length 1 and 3 give i = 3, so up to three
    // tokens are echoed.
    for (int j = 0; j < this.expectedTokenSequences.length; j++)
    {
      if (i < this.expectedTokenSequences[j].length) {
        i = this.expectedTokenSequences[j].length;
      }
      for (int k = 0; k < this.expectedTokenSequences[j].length; k++) {
        expected = new StringBuffer(String.valueOf(expected)).append(this.tokenImage[this.expectedTokenSequences[j][k]]).append(" ").toString();
      }
      // Rows whose last kind is not 0 are followed by ... in the listing.
      if (this.expectedTokenSequences[j][(this.expectedTokenSequences[j].length - 1)] != 0) {
        expected = new StringBuffer(String.valueOf(expected)).append("...").toString();
      }
      expected = new StringBuffer(String.valueOf(expected)).append(this.lineSeparator).append("    ").toString();
    }
    Token token = this.currentToken.next;
    String result = "Encountered \"";
    for (int k = 0; k < i; k++)
    {
      if (k != 0) {
        result = new StringBuffer(String.valueOf(result)).append(" ").toString();
      }
      // Stops at a kind 0 token, printing tokenImage[0] instead of its text, so the walk goes no
      // further along next.
      if (token.kind == 0)
      {
        result = new StringBuffer(String.valueOf(result)).append(this.tokenImage[0]).toString();
        break;
      }
      result = new StringBuffer(String.valueOf(result)).append(addEscapes(token.image)).toString();
      token = token.next;
    }
    // The position is always that of the first token after currentToken, however many tokens were
    // echoed.
    result = new StringBuffer(String.valueOf(result)).append("\" at line ").append(this.currentToken.next.beginLine).append(", column ").append(this.currentToken.next.beginColumn).append(".").append(this.lineSeparator).toString();
    if (this.expectedTokenSequences.length == 1) {
      result = new StringBuffer(String.valueOf(result)).append("Was expecting:").append(this.lineSeparator).append("    ").toString();
    } else {
      result = new StringBuffer(String.valueOf(result)).append("Was expecting one of:").append(this.lineSeparator).append("    ").toString();
    }
    result = new StringBuffer(String.valueOf(result)).append(expected).toString();
    return result;
  }
  
  public final String addEscapes(String text)
  {
    StringBuffer escaped = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      switch (text.charAt(i))
      {
      // NUL characters are dropped from the output.
      case '\000': 
        break;
      case '\b': 
        escaped.append("\\b");
        break;
      case '\t': 
        escaped.append("\\t");
        break;
      case '\n': 
        escaped.append("\\n");
        break;
      case '\f': 
        escaped.append("\\f");
        break;
      case '\r': 
        escaped.append("\\r");
        break;
      case '"': 
        escaped.append("\\\"");
        break;
      case '\'': 
        escaped.append("\\'");
        break;
      case '\\': 
        escaped.append("\\\\");
        break;
      default: 
        char c;
        if (((c = text.charAt(i)) < ' ') || (c > '~'))
        {
          String hex = new StringBuffer("0000").append(Integer.toString(c, 16)).toString();
          escaped.append(new StringBuffer("\\u").append(hex.substring(hex.length() - 4, hex.length())).toString());
        }
        else
        {
          escaped.append(c);
        }
        break;
      }
    }
    return escaped.toString();
  }
}
