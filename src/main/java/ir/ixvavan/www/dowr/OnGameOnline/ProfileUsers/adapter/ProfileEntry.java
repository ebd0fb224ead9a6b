/*
 * An immutable pair of texts for one profile row, set once by the constructor and read only
 * through the two getters.
 */
package ir.ixvavan.www.dowr.OnGameOnline.ProfileUsers.adapter;

/**
 * One row of a player's profile: text1 and text2 of the server's reply.
 */
public class ProfileEntry {
    private String name;
    private String detail;

    public ProfileEntry(String name, String detail) {
        this.name = name;
        this.detail = detail;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }
}
