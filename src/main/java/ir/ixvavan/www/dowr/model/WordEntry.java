package ir.ixvavan.www.dowr.model;

public class WordEntry {

    public String word;
    public String translation;
    public String example;
    public String pronunciation;

    public WordEntry(String word, String translation, String example, String pronunciation) {
        this.word = word;
        this.translation = translation;
        this.example = example;
        this.pronunciation = pronunciation;
    }
}
