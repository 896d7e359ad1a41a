/*
 * Holds one multiple-choice question: its text, option strings, per-option Boolean flags, answer
 * ids, subject, chapter, year, and favorite and marked states. The constructor sets only id,
 * chapter and subject, so the lists stay null until their setters run. Flags track options by
 * index: setFlag sizes a new flag list from the option count, and isFlagged checks indexes against
 * it, so options should be set first.
 */
package asu.mcq.model;

import java.util.ArrayList;

public class Question {


    private int id;
    private int position;
    private String text;
    private ArrayList<String> options;
    private String subject;
    private String chapter;
    private int year;
    private boolean favorite;
    private ArrayList<Boolean> flags;
    private ArrayList<Integer> answerIds;
    private boolean marked;


    /**
     * The book argument is not stored. Position and year stay 0, and both booleans stay false.
     */
    public Question(int id, String chapter, String book, String subject) {
        setId(id);
        setChapter(chapter);
        setSubject(subject);
    }


    private void setChapter(String chapter) {
        this.chapter = chapter;
    }

    private void setSubject(String subject) {
        this.subject = subject;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    /**
     * Returns an empty string instead of null when options is unset, when n is at or past the end,
     * or when that slot holds null; with three options, getOption(3) gives "".
     */
    public String getOption(int n) {
        if (options != null && n < options.size()) {
            if (options.get(n) != null) {
                return options.get(n);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public ArrayList<Integer> getAnswerIds() {
        return answerIds;
    }



    public String getChapter() {
        return chapter;
    }

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public String getSubject() {
        return subject;
    }

    public int getYear() {
        return year;
    }

    /**
     * Returns false when i is at or past the option count or when no flag list is set; otherwise
     * it reads the stored flag.
     */
    public boolean isFlagged(int i) {
        if (i < options.size() && flags != null) {
            return flags.get(i);
        } else {
            return false;
        }
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public void setFlags(ArrayList<Boolean> flags) {
        this.flags = flags;
    }

    /**
     * When no flag list exists, it first builds one with a false entry per option. For example,
     * four options and setFlag(2, true) give [false, false, true, false], while an index at or
     * past the list size is ignored.
     */
    public void setFlag(int index, boolean flag){
        if(flags == null){
            flags = new ArrayList<>();
            for(int i=0;i<options.size();i++){
                flags.add(false);
            }
        }
        if(index >= flags.size()){
            return;
        }
        else {
            flags.set(index, flag);
        }
    }

    public void setAnswerIds(ArrayList<Integer> answerIds) {
        this.answerIds = answerIds;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
