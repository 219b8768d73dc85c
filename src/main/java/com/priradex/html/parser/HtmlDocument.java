/*
 * Holds a parsed HTML page as a node list, which tokens() walks in stored order, and defines three
 * node kinds: a single tag, a tag block and a run of text. Each kind's accept calls the matching
 * visitor method, so a visitor handles each node by its kind without casts. A Tag renders as
 * "<name attr .../>", and getLength counts the same characters without building the string. A
 * TagBlock makes its start and end tags from one name, so the two always match.
 */
package com.priradex.html.parser;

import java.util.Enumeration;

import unnamed.Attribute;
import unnamed.AttributeList;
import unnamed.HtmlEndTag;
import unnamed.HtmlNodeList;
import unnamed.HtmlTagVisitor;
import unnamed.Node;

/**
 * A parsed HTML page: its nodes in document order, and the node classes of its start tags, tag
 * blocks and text.
 */
public class HtmlDocument
{
  public HtmlNodeList elements;

  public HtmlDocument(HtmlNodeList elements)
  {
    this.elements = elements;
  }

  public final Enumeration tokens()
  {
    return elements.elements();
  }

  public
  static class Tag extends Node 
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
     * Per attribute, one is counted for the separating space plus the attribute's length. Then the
     * name, two for the angle brackets and one for a trailing slash are added. For example, an
     * empty "br" tag with no attributes gives 2 + 2 + 1 = 5, the length of "<br/>".
     */
    public final int getLength()
      {
      int i = 0;
      // attributeList must be non-null here and in toString, or the call throws a
      // NullPointerException.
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
      // The slash goes just before the closing bracket, which is the one character getLength adds
      // for emptyTag.
      if (emptyTag)
        {
        b.append("/");
        }
      b.append(">");
      return b.toString();
      }

    public
      Tag(String name, AttributeList attributes)
      {
      super();
      tagName = name;
      attributeList = attributes;
      }
  }

  public
  static class TagBlock extends Node
  {
  	public Tag startTag;
      public HtmlEndTag endTag;
      public HtmlNodeList body;
    
      public final void accept(HtmlTagVisitor hpv)
      {
         hpv.visitTagBlock(this);
      }
    
      public
  	TagBlock(String name, AttributeList attrList, HtmlNodeList body)
  	{
  		super();
  		// The body is stored as given; only the start and end tags are built here.
  		startTag = new Tag(name, attrList);
  		endTag = new HtmlEndTag(name);
          this.body = body;
  	}
  }

  public
  static class Text extends Node
  {
  	public String text;
	
      public final void accept(HtmlTagVisitor hpv)
      {
         hpv.visitText(this);
      }

  	public final int getLength()
  	{
  		return text.length();
  	}
 
      public final String toString()
      {
      	return text;
      }
 
      public
  	Text(String text)
  	{
  		super();
  		this.text = text;
      }  
  }
}
