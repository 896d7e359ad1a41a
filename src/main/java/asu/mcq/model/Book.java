/*
 * Holds one book's cover drawable id, title and author, set once by the constructor and only read
 * back afterwards.
 */
package asu.mcq.model;

/**
 * One book listed on the About screen: its cover, title and author.
 */
public class Book {

    private Integer iconId;
    private String title;
    private String author;

    public Book(Integer iconId, String title, String author) {
        this.iconId = iconId;
        this.title = title;
        this.author = author;
    }

    public Integer getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public String toString() {
        // Puts the title and the author on two lines, the same two-line text the About test
        // expects in the toast; a null field prints as "null".
        return title + "\n" + author;
    }
}
