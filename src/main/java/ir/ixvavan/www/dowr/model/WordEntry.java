/*
 * A plain holder for one word entry's title, image URL, description and creation text, all stored
 * exactly as given.
 */
package ir.ixvavan.www.dowr.model;

public class WordEntry {

    public String title;
    public String imageUrl;
    public String description;
    public String created;

    public WordEntry(String title, String imageUrl, String description, String created) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.description = description;
        this.created = created;
    }
}
