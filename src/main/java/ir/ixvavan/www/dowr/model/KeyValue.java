/*
 * A mutable pair of a string key and a string value, with public fields.
 */
package ir.ixvavan.www.dowr.model;

public class KeyValue
{
	public String key;
	public String value;

	public KeyValue(String key, String value)
	{
		this.key=key;
		this.value=value;
	}
}
