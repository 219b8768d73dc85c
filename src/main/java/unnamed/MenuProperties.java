package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

//A class that represents a set of properties with optional defaults. The properties can be loaded from an input stream.

public class MenuProperties extends Hashtable 
{

  /**
   * Consulted by getProperty only when this table has no entry; may be null.
   */
  protected MenuProperties defaults;

  /**
   * creates an empty property list with no default values
   */
  public MenuProperties() {
    this((MenuProperties)null);
  }
  
  /**
   * creates an empty property list with the specified defaults.
   * @param inputDef the defaults
   */
  public MenuProperties(MenuProperties inputDef) {
    defaults = inputDef;
  }

//Loads a property list from the input stream, which is closed afterwards.
  public final synchronized void load(InputStream inputStream) 
	  throws IOException 
  {
    String key, git, tmp;
    
    BufferedReader reader = new BufferedReader(new
          InputStreamReader(inputStream, "UTF8"));
    try {
      
      int len, posStart, posEnd;
      String temp;
      
      while (true) {
	  temp = reader.readLine();
	  
	  if(temp == null)
	      break;  //done reading properties file.
	  
	  len = temp.length();
	  if (len > 0) {
	      posStart = 0;
	      posEnd = len;
	      git = temp.substring(posStart, posEnd);
	      
	      char c = git.charAt(0);
	      // Lines starting with '#' or '!' are comments and are ignored.
	      if ( !(c == '#' || c == '!') ) {
		  git = temp;
		  // Joins continuation lines: the trailing backslash is dropped and the next line's
		  // leading whitespace is trimmed. At end of input the missing line counts as empty.
		  while (isContinuationLine(git)) {
		      temp = reader.readLine();
		      if (temp == null)
			  temp = new String("");
		      
		      key = git.substring(0, git.length()-1);
		      int start=0;
		      while (start < temp.length()) {
			  char c2 = temp.charAt(start);
			  if (" \t\r\n\f".indexOf(c2) == -1)
			      break;  /*out of while*/
			  
			  start++;
		      }
		      tmp = temp.substring(start, temp.length());
		      git = new String(new StringBuffer(String.valueOf(key)).append(tmp).toString());
		  }
		  
		  
		  len = git.length();
		  posStart = 0;
		  while (posStart < len) {
		      c = git.charAt(posStart);
		      if (" \t\r\n\f".indexOf(c) == -1)
			  break;  /*out of while*/
		      
		      posStart++;
		  }
		  
		  if (posStart != len) {
		      posEnd = posStart;
		      
		      while (posEnd < len) {
			  c = git.charAt(posEnd);
			  // A backslash also skips the next char, so an escaped '=', ':' or space stays inside
			  // the key.
			  if ( c == '\\')
			      posEnd++;
			  else if ("=: \t\r\n\f".indexOf(c) != -1)
			      break;  /*out of while*/
			  
			  posEnd++;
		      }
		      
		      int k = posEnd;
		      while (k < len) {
			  c = git.charAt(k);
			  if (" \t\r\n\f".indexOf(c) == -1)
			      break;  /*out of while*/
			  
			  k++;
		      }
		      
		      // Separator is whitespace, then at most one '=' or ':', then more whitespace.
		      if (k < len)
			  if ("=:".indexOf(git.charAt(k)) != -1)
			      k++;
		      
		      while (k < len) {
			  c = git.charAt(k);
			  if (" \t\r\n\f".indexOf(c) == -1)
			      break;  /*out of while*/
			  
			  k++;
		      }
		      
		      key = git.substring(posStart, posEnd);
		      // A key that runs to the end of the line gets an empty value.
		      git = posEnd < len ? git.substring(k, len) : "";
		      put(unescape(key), unescape(git));
		  }
	      }
	  }
      }
    } finally {
      reader.close();
    }
  }

//Searches for the property with the specified key in this property list.

  public final String getProperty(String key) {
    String s = (String) super.get(key);
    // Falls back through the chain of defaults, so the nearest table with the key wins.
    if (s == null && defaults != null) 
      return defaults.getProperty(key);
    else
      return s;
  }

//Tests if this line of input is the start of a multi-line property.
  private final boolean isContinuationLine(String s) {
    int i = 0;
    for (int k = s.length()-1; k >= 0 && s.charAt(k--) == '\\'; )
      i += 1;

    return i % 2 == 1;
  } 

//Removes escape chars (backslashes and unicode), returns unescaped string.
  private final String unescape(String s) {
    char c;
    int len = s.length();
    StringBuffer sbuf = new StringBuffer(len);

    for (int k=0; k < len; ) {
      c = s.charAt(k++);
      if (c == '\\') {
	c = s.charAt(k++);
	if (c == 'u') {
	  c = 0;
	  for (int j=0; j < 4; j++) {
	    char c2 = s.charAt(k++);
	    lp: switch(c2) {
	      case '0'         : case '1'         : case '2'         : case '3'         :
	      case '4'         : case '5'         : case '6'         : case '7'         :
	      case '8'         : case '9'         :
		c = (char) ((c << 4) + c2 - '0');
		break lp;
	      case 'a'         : case 'b'         : case 'c'         : case 'd'         :
	      case 'e'         : case 'f'         :
		c = (char) ((c << 4) + 10 + c2 - 'a');
		break;
	      case 'A'         : case 'B'         : case 'C'         : case 'D'         :
	      case 'E'         : case 'F'         : 
		c = (char) ((c << 4) + 10 + c2 - 'A');
		break;
	      default:
		throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
	    } // end switch
	  }
	  sbuf.append((char) c);
	}

	else {
	  if (c == 't') c = '\t';
	  else if (c == 'r') c = '\r';
	  else if (c == 'n') c = '\n';
	  else if (c == 'f') c = '\f';
	  sbuf.append(c);
	}
      }
      else
	sbuf.append(c);
    }

    return sbuf.toString();
  }
  
  private static char[] hexDigits = {
    '0', '1', '2', '3', '4', '5', '6', '7', 
    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' 
  };
}
