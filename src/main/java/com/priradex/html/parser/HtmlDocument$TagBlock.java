package com.priradex.html.parser;

import unnamed.AttributeList;
import unnamed.HtmlEndTag;
import unnamed.HtmlNodeList;
import unnamed.HtmlTagVisitor;
import unnamed.Node;

public
class HtmlDocument$TagBlock extends Node
{
	public HtmlDocument$Tag startTag;
    public HtmlEndTag endTag;
    public HtmlNodeList body;
    
    public final void accept(HtmlTagVisitor hpv)
    {
       hpv.visitTagBlock(this);
    }
    
    /**
     * The start and end tags are built from the same name, so the block always closes the element
     * it opens.
     */
    public
	HtmlDocument$TagBlock(String name, AttributeList attrList, HtmlNodeList body)
	{
		super();
		startTag = new HtmlDocument$Tag(name, attrList);
		endTag = new HtmlEndTag(name);
        this.body = body;
	}
}
