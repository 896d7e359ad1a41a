/*
 * Keeps the app's settings and the user's per-question state in one private SharedPreferences file
 * named "Data", and maps internal subject codes to display labels. Chosen answers and saved
 * questions are each stored as a single string, under "CHOOSEN" and "SAVED". Each entry is wrapped
 * in parentheses with its fields split by "-:-", and entries are joined by "=:=", for example
 * "(S-:-C-:-7-:-2)=:=(S-:-C-:-9-:-1)". The add methods append an entry only when its exact text is
 * absent, the remove methods cut it out and repair the separators, and the getters split the
 * string back into entries or SavedItem objects. Every write calls commit(), so it is on disk when
 * the method returns.
 */
package asu.mcq;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Instance methods that touch preferences or files need the Context given here; the two static
 * subject helpers need none.
 */
public class AppPrefs {

    Context context;
    /**
     * Overwritten by every getPrefs call; the other methods read through getPrefs rather than this
     * field.
     */
    private SharedPreferences prefs;

    public AppPrefs(Context context) {
        this.context = context;
    }

    /**
     * Matches the code case-insensitively in a fixed chain of checks. For example, "onephysio"
     * gives "Year 1 | Physiology" with addYear true and "Physiology" with false. Any code that
     * matches none of the checks falls through to the Subject_Name_Not_Listed label, and a null
     * code throws NullPointerException at the first equalsIgnoreCase.
     */
    public static String getSubjectLabel(String subjectName, boolean addYear) {

        if (subjectName.equalsIgnoreCase("OneAnatomy")) {
            return addYear ? "Year 1 | Anatomy" : "Anatomy";
        }
        if (subjectName.equalsIgnoreCase("OnePhysio")) {
            return addYear ? "Year 1 | Physiology" : "Physiology";
        }
        if (subjectName.equalsIgnoreCase("OneBiochem")) {
            return addYear ? "Year 1 | Biochemistry" : "Biochemistry";
        }
        if (subjectName.equalsIgnoreCase("OneHisto")) {
            return addYear ? "Year 1 | Histology" : "Histology";
        }

        // now these subjects only for year2
        if (subjectName.equalsIgnoreCase("TwoAnatomy")) {
            return addYear ? "Year 2 | Anatomy" : "Anatomy";
        }
        if (subjectName.equalsIgnoreCase("TwoPhysio")) {
            return addYear ? "Year 2 | Physiology" : "Physiology";
        }
        if (subjectName.equalsIgnoreCase("TwoBiochem")) {
            return addYear ? "Year 2 |  Biochemistry" : "Biochemistry";
        }
        if (subjectName.equalsIgnoreCase("TwoHisto")) {
            return addYear ? "Year 2 | Histology" : "Histology";
        }
        if (subjectName.equalsIgnoreCase("TwoPsycho")) {
            return addYear ? "Year 2 | Psychology" : "Psychology";
        }
        // now these subjects only for year3
        if (subjectName.equalsIgnoreCase("ThreePatho")) {
            return addYear ? "Year 3 | Pathology" : "Pathology";
        }
        if (subjectName.equalsIgnoreCase("ThreeMicrobio")) {
            return addYear ? "Year 3 | Microbiology" : "Microbiology";
        }
        if (subjectName.equalsIgnoreCase("ThreePara")) {
            return addYear ? "Year 3 | Parasitology" : "Parasitology";
        }
        if (subjectName.equalsIgnoreCase("ThreePharma")) {
            return addYear ? "Year 3 | Pharmacology" : "Pharmacology";
        }
        // now these subjects only for year4
        if (subjectName.equalsIgnoreCase("Fourophthalmo")) {
            return addYear ? "Year 4 | Ophthalmology" : "Ophthalmology";
        }
        if (subjectName.equalsIgnoreCase("Fourent")) {
            return addYear ? "Year 4 | ENT" : "ENT";
        }
        if (subjectName.equalsIgnoreCase("FourCommunity")) {
            return addYear ? "Year 4 | Community Medicine" : "Community Medicine";
        }
        if (subjectName.equalsIgnoreCase("FourForensic")) {
            return addYear ? "Year 4 | Forensic" : "Forensic";
        }
        // now these subjects only for year5
        if (subjectName.equalsIgnoreCase("FiveInternal")) {
            return addYear ? "Year 5 | Internal Medicine" : "Internal Medicine";
        }
        if (subjectName.equalsIgnoreCase("FivePediatric")) {
            return addYear ? "Year 5 | Pediatrics" : "Pediatrics";
        }

        return addYear ? "Year -1 | Subject_Name_Not_Listed" : "Subject_Name_Not_Listed";

    }

    /**
     * Takes a zero-based year index: 0 gives the first-year codes, 4 the fifth-year codes, and any
     * other value returns null, so callers must check for it. The codes are the ones
     * getSubjectLabel compares without regard to case, which is why "FourENT" here still maps to
     * the "Fourent" label.
     */
    public static String[] getSubjectsForYear(int year) {
        switch (year) {
            case 0:
                return new String[]{"OneAnatomy", "OnePhysio", "OneBiochem", "OneHisto"};
            case 1:
                return new String[]{"TwoAnatomy", "TwoPhysio", "TwoBiochem", "TwoHisto", "TwoPsycho"};
            case 2:
                return new String[]{"ThreePatho", "ThreePara", "ThreePharma", "ThreeMicrobio"};
            case 3:
                return new String[]{"FourENT", "Fourophthalmo", "FourCommunity"};
            case 4:
                return new String[]{"FiveInternal", "FivePediatric"};
            default:
                return null;
        }
    }

    /**
     * Records one chosen option for a question. The whole entry, parentheses included, is searched
     * for, so choosing option 2 twice stores it once, while options 2 and 3 for the same question
     * are both kept.
     */
    public void addChosen(String subject, String chapter, int questionId, int option) {
        String s = "(" + subject + "-:-" + chapter + "-:-" + questionId + "-:-" + option + ")";
        String c = getPrefs().getString("CHOOSEN", null);
        if (c != null) {
            if (c.contains(s)) {
                return;
            } else {
                // Later entries go after a "=:=" separator; the first entry has none, so the
                // stored string never starts with one after an add.
                c += "=:=" + s;
            }
        } else {
            c = s;
        }

        // commit() writes synchronously, so a getChosenIndices call made right after sees the new
        // entry.
        getPrefs().edit().putString("CHOOSEN", c).commit();

    }

    /**
     * Same scheme as addChosen but with three fields and no option, so a question is saved at most
     * once per subject and chapter.
     */
    public void addSaved(String subject, String chapter, int questionId) {
        String s = "(" + subject + "-:-" + chapter + "-:-" + questionId + ")";
        String c = getPrefs().getString("SAVED", null);
        if (c != null) {
            if (c.contains(s)) {
                return;
            } else {
                c += "=:=" + s;
            }
        } else {
            c = s;
        }

        getPrefs().edit().putString("SAVED", c).commit();

    }

    /**
     * Putting a null String through the editor removes the key, after which getSavedList and
     * getSavedItems return null.
     */
    public void clearSaved() {
        getPrefs().edit().putString("SAVED", null).commit();
    }

    /**
     * Defaults to false until setOldDatabasesCleared stores a value; clearAll wipes it back to
     * that default.
     */
    public boolean isOldDatabasesCleared() {
        return getPrefs().getBoolean("CHECK2", false);
    }

    /**
     * Returns the option indices chosen for one question in stored order. For example, question 7
     * with "(S-:-C-:-7-:-2)=:=(S-:-C-:-7-:-4)" stored gives [2, 4]. When nothing is stored, the
     * default "" becomes a single empty entry that matches no prefix, so the result is an empty
     * list rather than null.
     */
    public ArrayList<Integer> getChosenIndices(String subject, String chapter, int questionId) {
        ArrayList<Integer> list = new ArrayList<>();
        // The prefix ends with "-:-" so question 1 does not match question 12. "(S-:-C-:-1-:-" is
        // not a prefix of "(S-:-C-:-12-:-4)".
        String ss = "(" + subject + "-:-" + chapter + "-:-" + questionId + "-:-";
        String c = getPrefs().getString("CHOOSEN", "");
        ArrayList<String> ss_list = new ArrayList<>();
        if (c != null) {
            if (c.contains("=:=")) {
                // String.split takes a regex, but "=:=" has no special characters, so it splits on
                // the literal separator.
                String[] arr = c.split("=:=");
                for (String s : arr) {
                    ss_list.add(s);
                }
            } else {
                ss_list.add(c);
            }
        } else {
            return null;
        }
        // collect the option index of every entry that belongs to this question
        for (String s : ss_list) {
            if (s.startsWith(ss)) {
                // Strips the parentheses. arr[3] is the option index.
                String r = s.substring(1, s.length() - 1);
                String[] arr = r.split("-:-");
                list.add(Integer.parseInt(arr[3]));
            }
        }
        return list;

    }

    public String getSalt() {
        return "SALT_PLACEHOLDER";

    }

    public String getSecretKey() {
        return "SECRET_KEY_PLACEHOLDER";
    }

    /**
     * Every read and write in the class goes through here, using the Context given to the
     * constructor.
     */
    public SharedPreferences getPrefs() {
        // The preferences are fetched again on every call.
        prefs = context.getSharedPreferences("Data", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Splits the stored "SAVED" string into raw parenthesized entries such as "(S-:-C-:-7)".
     * Unlike getChosenIndices, it returns null when nothing is stored, so callers must check
     * before iterating.
     */
    public ArrayList<String> getSavedList() {
        ArrayList<String> result = new ArrayList<>();
        String saved = getPrefs().getString("SAVED", null);
        if (saved == null) {
            return null;
        }

        if (saved.contains("=:=")) {
            String[] arr = saved.split("=:=");
            for (String s2 : arr) {
                result.add(s2);
            }

        } else {
            result.add(saved);
        }
        return result;
    }

    /**
     * Same split as getSavedList, but each entry is parsed into a SavedItem; it also returns null
     * when nothing is saved.
     */
    public ArrayList<SavedItem> getSavedItems() {
        ArrayList<SavedItem> result = new ArrayList<>();
        String saved = getPrefs().getString("SAVED", null);
        if (saved == null) {
            return null;
        }

        if (saved.contains("=:=")) {
            String[] arr = saved.split("=:=");
            for (String s2 : arr) {
                result.add(new SavedItem(s2));
            }

        } else {
            result.add(new SavedItem(saved));
        }
        return result;
    }

    /**
     * Defaults to true when the key is unset; setAutoAnswer writes it.
     */
    public boolean isAutoAnswer() {
        return getPrefs().getBoolean("AUTOANSWER", true);
    }

    /**
     * Defaults to true when the key is unset.
     */
    public boolean isAzkar() {
        return getPrefs().getBoolean("AZKAR", true);
    }

    public boolean isSavedSync() {
        return getPrefs().getBoolean("SAVED_SYNC", true);
    }

    /**
     * Defaults to false, unlike the three flags above.
     */
    public boolean isMultiAnsNotify() {
        return getPrefs().getBoolean("MultiAnsNotify", false);
    }

    /**
     * Looks for a saved entry of this subject and chapter whose third field equals questionId as a
     * number. For question 7, "(S-:-C-:-7)" matches while "(S-:-C-:-70)" does not. getSavedList is
     * called once for the null check and again for the loop, and each call reads and splits the
     * stored string.
     */
    public boolean isSaved(String subject, String chapter, int questionId) {
        if (getSavedList() != null) {
            for (String s2 : getSavedList()) {
                // Subject and chapter are matched as the entry's whole first two fields; the
                // question ID is then compared exactly.
                if (s2.startsWith("(" + subject + "-:-" + chapter + "-:-")) {

                    String r = s2.substring(1, s2.length() - 1);
                    String[] arr = r.split("-:-");
                    // arr[2] is the question ID of a saved entry.
                    int k = Integer.parseInt(arr[2]);
                    if (k == questionId) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Defaults to false until setSkipSplash stores true.
     */
    public boolean isSkipSplash() {
        return getPrefs().getBoolean("SKIP_SPLASH", false);
    }

    public boolean isUserLearnedDrawer() {
        return getPrefs().getBoolean("USER_LEARNED_DRAWER", false);
    }

    /**
     * Removes one chosen option. replace drops every copy of the entry, and then the separators
     * left around the gap are repaired. From "(A)=:=(B)=:=(C)", removing (B) leaves
     * "(A)=:==:=(C)", which collapses to "(A)=:=(C)". Removing (A) leaves a leading "=:=" that is
     * stripped, and removing (C) leaves a trailing one.
     */
    public void removeChosen(String subject, String chapter, int questionId, int option) {
        String s = "(" + subject + "-:-" + chapter + "-:-" + questionId + "-:-" + option + ")";

        String c = getPrefs().getString("CHOOSEN", null);
        if (c == null) {
            return;
        }

        String lastResult = c.replace(s, "");
        String result = lastResult;


        // replaceFirst removes only the first separator, which is the one left at the very start.
        if (lastResult.startsWith("=:=")) {
            result = lastResult.replaceFirst("=:=", "");
        }

        if (lastResult.endsWith("=:=")) {
            // String has no replaceLast, so a marker character is appended to make the trailing
            // separator the only match of "=:=x"; entries begin with "(", so no other separator is
            // followed by x.
            lastResult += "x";
            result = lastResult.replace("=:=x", "");
        }
        if (lastResult.contains("=:==:=")) {
            result = lastResult.replace("=:==:=", "=:=");
        }

        // An emptied list is stored as null, which removes the key, so the getters see nothing
        // stored.
        if (result.equals("")) {
            result = null;
        }
        getPrefs().edit().putString("CHOOSEN", result).commit();
    }

    /**
     * Mirrors removeChosen with the three-field saved entry and the same separator repair.
     */
    public void removeSaved(String subject, String chapter, int questionId) {
        String s = "(" + subject + "-:-" + chapter + "-:-" + questionId + ")";

        String c = getPrefs().getString("SAVED", null);
        if (c == null) {
            return;
        }

        String lastResult = c.replace(s, "");
        String result = lastResult;


        if (lastResult.startsWith("=:=")) {
            result = lastResult.replaceFirst("=:=", "");
        }

        if (lastResult.endsWith("=:=")) {
            lastResult += "x";
            result = lastResult.replace("=:=x", "");
        }
        if (lastResult.contains("=:==:=")) {
            result = lastResult.replace("=:==:=", "=:=");
        }

        if (result.equals("")) {
            result = null;
        }
        getPrefs().edit().putString("SAVED", result).commit();
    }

    public void setSkipSplash(boolean skipSplash) {
        getPrefs().edit().putBoolean("SKIP_SPLASH", skipSplash).commit();
    }

    public void setAutoAnswer(boolean value) {
        getPrefs().edit().putBoolean("AUTOANSWER", value).commit();
    }

    /**
     * Wipes every preference key, including flags such as CHECK2 and SKIP_SPLASH, so their getters
     * return their defaults again.
     */
    public void clearAll() {
        getPrefs().edit()
                .clear()
                .commit();

        // Deletes every file in the app's databases directory, after the preferences are cleared.
        // A missing directory lists as null and has nothing to delete.
        File location = new File(context.getFilesDir().getParentFile().getPath() + "/databases/");
        File[] files = location.listFiles();
        if (files != null)
            for (File file : files) {
                // File.delete does not remove a directory that still has contents.
                file.delete();
            }
    }

    public void setOldDatabasesCleared(boolean value) {
        getPrefs().edit().putBoolean("CHECK2", value).commit();
    }

    public void setUserLearnedDrawer(boolean userLearnedDrawer) {
        getPrefs().edit().putBoolean("USER_LEARNED_DRAWER", userLearnedDrawer).commit();
    }

    public void setSavedSync(boolean value) {
        getPrefs().edit().putBoolean("SAVED_SYNC", value).commit();
    }

    public void setMultiAnsNotify(boolean value) {
        getPrefs().edit().putBoolean("MultiAnsNotify", value).commit();
    }


    /**
     * Parses one raw saved entry such as "(S-:-C-:-12)" into subject S, chapter C and question 12.
     * The entry needs its parentheses and at least three fields; otherwise substring, the array
     * index or parseInt throws. As an inner class it is created through an AppPrefs instance, as
     * getSavedItems does.
     */
    public class SavedItem {
        private String chapter;
        private int questionId;
        private String subject;

        public SavedItem(String v) {
            String r = v.substring(1, v.length() - 1);
            String regex = "-:-";
            // Pattern.quote makes split treat the separator as literal text rather than a regex.
            String[] arr = r.split(Pattern.quote(regex));
            subject = arr[0];
            chapter = arr[1];
            questionId = Integer.parseInt(arr[2]);
        }

        public String getChapter() {
            return chapter;
        }

        public int getQuestionId() {
            return questionId;
        }

        public String getSubject() {
            return subject;
        }
    }


}
