package com.priradex.html.parser;

import unnamed.HtmlTagVisitor;
import unnamed.Node;

public
class HtmlDocument$Text extends Node
{
	public String text;
	
    public final void accept(HtmlTagVisitor hpv)
    {
       hpv.visitText(this);
    }

	/**
	 * The raw text length, which is exactly the length of toString().
	 */
	public final int getLength()
	{
		return text.length();
	}
 
    public final String toString()
    {
    	return text;
    }
 
    public
	HtmlDocument$Text(String text)
	{
		super();
		this.text = text;
    }  
}
