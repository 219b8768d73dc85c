/*
 * Element holding one key and value string pair, attachable to a parent annotation.
 */
package unnamed;

class KeyValueNode extends Element {

	public String key;
	public String value;

	public final void attach(Annotation annotation) {
		parent = annotation;
	}
	
	public final void setKeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
