/*
 * A mutable string key and value pair whose value is also exposed through getValue.
 */
package ir.ixvavan.www.dowr.model;

public class LabeledValue {

    public String key;
    public String value;

    public String getValue() {
        return value;
    }

    public LabeledValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
