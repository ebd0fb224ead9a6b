package ir.ixvavan.www.dowr.model;

public class WordEntry {

    public String word;
    public String translation;
    public String example;
    public String pronunciation;

    public WordEntry(String title, String imageUrl, String description, String created) {
        this.word = title;
        this.translation = imageUrl;
        this.example = description;
        this.pronunciation = created;
    }
}
