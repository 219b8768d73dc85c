/*
 * Token record with a kind, a source span and text; next links the chain that ParseException
 * walks, and toString returns the text.
 */
package unnamed;

public class Token
{
  public int kind;
  
  public int beginLine;
  
  public int beginColumn;
  
  public int endLine;
  
  public int endColumn;
  
  public String image;
  
  public Token next;
  
  public Token specialToken;
  
  public final String toString()
  {
    return image;
  }
  
  public static final Token newToken(int ofKind)
  {
    switch (ofKind) {}
    return new Token();
  }
}
