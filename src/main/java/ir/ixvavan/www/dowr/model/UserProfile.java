/*
 * A plain holder with public fields and no constructor of its own, so every field starts null
 * until it is set.
 */
package ir.ixvavan.www.dowr.model;

/**
 * The user's row of the user table, every value as text. A null field is left as stored when
 * DatabaseHelper.saveUser writes it.
 */
public class UserProfile {

    public String userId;
    public String moarefId;
    public String mobile;
    public String email;
    public String name;
    /** "1" boy, "0" girl. */
    public String sex;
    public String coin;
    public String age;
}
