/*
 * Holds a name with an optional value, printed as name or name=value.
 */
package unnamed;

public class Attribute {
	public String name;
	public String value;
	public boolean hasValue;
	
	public Attribute(String name) {
		this.name = name;
		hasValue = false;
	}
	
	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
		hasValue = true;
	}
	
	/**
	 * Counts the = sign: name id with value x gives 2+1+1 = 4, the length of id=x.
	 */
	public final int length() {
		if (hasValue)
			return name.length()+1+value.length();
		else
			return name.length();
	}
	
	public final String toString() {
		if(hasValue)
			return name + "=" + value;
		else
			return name;
	}
}
