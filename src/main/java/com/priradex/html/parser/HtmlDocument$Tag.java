package com.priradex.html.parser;

import java.util.Enumeration;

import unnamed.Attribute;
import unnamed.AttributeList;
import unnamed.HtmlTagVisitor;
import unnamed.Node;

public
class HtmlDocument$Tag extends Node 
{
  public String tagName;
  public AttributeList attributeList;
  public boolean emptyTag = false;

  public final void setEmpty(boolean ed)
  {
    emptyTag = ed;
  }

  public final void accept(HtmlTagVisitor hpv)
    {
    hpv.visitTag(this);
    }

  /**
   * Must equal the length of toString(): one space plus each attribute, then the name, "<" and
   * ">", plus "/" when empty. This assumes attr.length() matches attr.toString(). Example: empty
   * tag "br" with no attributes gives 2 + 2 + 1 = 5, as in "<br/>".
   */
  public final int getLength()
    {
    int i = 0;
    Enumeration e = attributeList.attributes.elements();
    while(e.hasMoreElements())
    {
    Attribute attr = (Attribute)e.nextElement();
    i += 1 + attr.length();
    }
    i += tagName.length() + 2 + (emptyTag ? 1 : 0); 
    return i;
    }

  public final String toString()
    {
    StringBuffer b = new StringBuffer();
    b.append("<");
    b.append(tagName);
    Enumeration e = attributeList.attributes.elements();
    while(e.hasMoreElements())
    {
    Attribute attr = (Attribute)e.nextElement();
    b.append(" ");
    b.append(attr.toString());
    }
    if (emptyTag)
      {
      b.append("/");
      }
    b.append(">");
    return b.toString();
    }

  public
    HtmlDocument$Tag(String name, AttributeList attributes)
    {
    super();
    tagName = name;
    attributeList = attributes;
    }
}
