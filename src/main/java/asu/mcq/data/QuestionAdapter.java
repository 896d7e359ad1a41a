/*
 * Shows multiple-choice questions in a RecyclerView and rebuilds one checkbox per non-empty option
 * each time a row is bound. Each question's choices, favorite and marked state are kept on its
 * Question object. The constructors read the autoAnswer and savedSync settings, and they restore
 * favorites and saved choices from AppPrefs before any row is bound. Checkbox listeners write
 * selections back to the Question and, depending on review mode and savedSync, to AppPrefs. In
 * review mode a delete button passes the question to a callback in place of the favorite toggle.
 */
package asu.mcq.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import asu.mcq.AppPrefs;
import asu.mcq.R;
import asu.mcq.callbacks.QuestionCallback;
import asu.mcq.callbacks.StringCallback;
import asu.mcq.model.Question;
import asu.mcq.views.QuestionViewHolder;

import java.util.ArrayList;

/* RecyclerView adapter for question items */

public class QuestionAdapter extends RecyclerView.Adapter<QuestionViewHolder> {

    // store all of the question records here
    private ArrayList<Question> questions;
    private Context context;
    /**
     * When true, every bound row shows its mark checkbox; setMarkMode redraws the list so that
     * rows pick up the change.
     */
    private boolean markMode;
    /**
     * When true, option boxes get right or wrong drawables and chosen options are colored at once;
     * the value is read from settings in initialize.
     */
    private boolean autoAnswer = true;
    /**
     * Decides whether choices made in review mode are written to settings and restored from them.
     */
    private boolean savedSync = true;
    /**
     * Set only by the four-argument constructor; it swaps the favorite toggle for a delete button
     * and a subject and chapter label.
     */
    private boolean reviewMode;
    private QuestionCallback deleteListener;
    /**
     * Time in milliseconds of the last accepted favorite toggle, which isClickAllowed compares
     * against.
     */
    long lastClickTime;
    /**
     * When set, messages go to this callback instead of a Toast.
     */
    StringCallback messageSink;

    AppPrefs settings;

    public QuestionAdapter(Context context, ArrayList<Question> qset) {
        initialize(context, qset);
    }

    /**
     * reviewMode must be set before initialize, because loadState, run from there for every
     * question, skips restoring choices when reviewMode is on and savedSync is off.
     */
    public QuestionAdapter(Context context, ArrayList<Question> qset, boolean review, QuestionCallback deleteListener) {
        reviewMode = review;
        this.deleteListener = deleteListener;
        initialize(context, qset);
    }

    /**
     * @param holder
     * @param position
     */
    private void bindAnswers(QuestionViewHolder holder, int position) {
        holder.questionText.setText(questions.get(position).getText());

        //Create a checkbox on the fly for every answer
        holder.answerBoxes = new CheckBox[questions.get(position).getOptions().size()];
        // The holder may be recycled from another question, so its old checkboxes are dropped
        // before new ones are built.
        holder.answersGroup.removeAllViews();

        for (int i = 0; i < holder.answerBoxes.length; i++) {
            holder.answerBoxes[i] = (CheckBox) CheckBox.inflate(context, R.layout.check_item, null);
            String txt = questions.get(position).getOption(i);
            // A null or empty option keeps its slot in answerBoxes, so box index i still matches
            // option index i, but it is not added to the layout.
            if (txt != null && !txt.isEmpty()) {
                holder.answerBoxes[i].setText(txt);
                holder.answersGroup.addView(holder.answerBoxes[i]);
                holder.answerBoxes[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

        }
    }

    /**
     * initAllStates runs last because loadState needs both questions and settings to be assigned.
     */
    private void initialize(Context context, ArrayList<Question> qset) {
        questions = qset;
        this.context = context;
        settings = new AppPrefs(context);
        autoAnswer = settings.isAutoAnswer();
        savedSync = settings.isSavedSync();
        initAllStates();
    }

    /**
     * @param answerId
     * @param i
     * @return Returns whether a particular ID is found or not in the list
     */
    private boolean containsAnswer(ArrayList<Integer> answerId, int i) {
        for (int a : answerId) {
            if (a == i)
                return true;
        }
        return false;
    }

    /**
     * Refuses a click within 1000 ms of the last accepted favorite toggle; for example, a click at
     * 1500 ms after one at 1000 ms is refused. Only bindFavorite updates lastClickTime.
     */
    private boolean isClickAllowed() {

        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000)
            return false;
        else
            return true;
    }

    private void removeItem(Question question, boolean refresh) {
        questions.remove(question);
        if (refresh)
            notifyDataSetChanged();

    }

    private void bindDeleteButton(ImageButton button, Question question) {

        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteListener.onQuestionReady(question);
            }
        });
    }

    private void bindFavorite(CheckBox faveButton, Question question) {

        faveButton.setVisibility(View.VISIBLE);

        faveButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPressed filters out setChecked calls made from code, such as the one at the
                // end of this method during binding, so they neither save nor show a message.
                if (!compoundButton.isPressed())
                    return;
                if (!isClickAllowed()) {
                    // Puts the box back; this call is not a press, so the listener returns at the
                    // first check.
                    compoundButton.setChecked(!b);
                    return;
                }

                question.setFavorite(b);
                lastClickTime = System.currentTimeMillis();
                if (b) {
                    settings.addSaved(question.getSubject(), question.getChapter(), question.getId());
                    showMessage("Added to Favorites");

                } else {
                    settings.removeSaved(question.getSubject(), question.getChapter(), question.getId());
                    showMessage("Removed from Favorites");
                }
            }
        });
        // The listener is attached before this call, so the isPressed guard is what keeps binding
        // from writing to settings.
        faveButton.setChecked(question.isFavorite());

    }

    private void bindAnswerBoxes(final QuestionViewHolder holder, final Question question) {

        // When there is exactly one correct answer, each press clears the other boxes; with more
        // than one, several boxes may stay checked.
        final int answerCount = question.getAnswerIds().size();

        if (!reviewMode)
            bindFavorite(holder.favoriteBox, question);
        else if (reviewMode) {
            bindDeleteButton(holder.deleteButton, question);
            holder.subjectChapter.setVisibility(View.VISIBLE);
            holder.subjectChapter.setText(AppPrefs.getSubjectLabel(question.getSubject(), true) + " | " + question.getChapter());
        }

        //Set colors for correct answer
        for (int k = 0; k < holder.answerBoxes.length; k++) {

            if (holder.answerBoxes[k].getVisibility() == View.GONE)
                continue;

            if (autoAnswer) {
                // Answer IDs are 1-based and box indexes are 0-based, so box k matches ID k+1; for
                // example, IDs [2] mark only box 1 as true.
                if (containsAnswer(question.getAnswerIds(), k + 1))
                    holder.answerBoxes[k].setButtonDrawable(R.drawable.box_true);
                else
                    holder.answerBoxes[k].setButtonDrawable(R.drawable.box_false);

            }

            final boolean singleAnswer = (answerCount == 1);
            final int idx = k;

            holder.answerBoxes[k].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                    // Runs on every change, including setChecked from binding and from
                    // uncheckOthers, so the Question's flags keep pace with the boxes.
                    question.setFlag(idx, selected);
                    // Choices are saved only on user presses, and in review mode only when
                    // savedSync is on.
                    if (compoundButton.isPressed() && (!reviewMode || reviewMode && savedSync)) {
                        if (selected) {
                            settings.addChosen(question.getSubject(), question.getChapter(), question.getId(), idx);
                            if (singleAnswer) //only one correct answer: uncheck the others
                                uncheckOthers(holder, question, idx, true);
                        } else
                            settings.removeChosen(question.getSubject(), question.getChapter(), question.getId(), idx);

                    } else if (compoundButton.isPressed() && reviewMode && !savedSync && selected && singleAnswer) {
                        // In review mode without saved-sync, single choice is still enforced but
                        // nothing is saved.
                        uncheckOthers(holder, question, idx, false);
                    }

                    if (autoAnswer) {

                        if (selected) {
                            if (containsAnswer(question.getAnswerIds(), idx + 1)) {
                                // A correct choice turns the true color and bold; a wrong one gets
                                // only the false color.
                                compoundButton.setTextColor(context.getResources().getColor(R.color.true_ans));
                                compoundButton.setTypeface(null, Typeface.BOLD);
                            } else if (!containsAnswer(question.getAnswerIds(), idx + 1))
                                compoundButton.setTextColor(context.getResources().getColor(R.color.false_ans));

                        } else if (!selected) {
                            // Deselecting resets the text to black, normal weight.
                            compoundButton.setTextColor(Color.BLACK);
                            compoundButton.setTypeface(null, Typeface.NORMAL);
                        }
                    }
                }
            });

        }

        //Set help button action
        holder.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With autoAnswer on, checking the correct boxes fires their listeners, which
                // color them. Otherwise, correct boxes are colored directly and wrongly checked
                // ones turn the false color. These are not presses, so nothing is saved.
                for (int k = 0; k < holder.answerBoxes.length; k++) {
                    if (containsAnswer(question.getAnswerIds(), k + 1)) {
                        if (autoAnswer)
                            holder.answerBoxes[k].setChecked(true);
                        else {
                            holder.answerBoxes[k].setTypeface(null, Typeface.BOLD);
                            holder.answerBoxes[k].setTextColor(context.getResources().getColor(R.color.true_ans));
                        }

                    } else {
                        if (holder.answerBoxes[k].isChecked()) {
                            if (!autoAnswer)
                                holder.answerBoxes[k].setTextColor(context.getResources().getColor(R.color.false_ans));
                        }

                    }
                }
            }
        });
    }

    private void bindMarkBox(QuestionViewHolder holder, Question question) {

        boolean showMarkBox = isMarkMode();
        holder.markBox.setVisibility(showMarkBox ? View.VISIBLE : View.GONE);

        holder.markBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                question.setMarked(b);
            }
        });
        // The listener is attached first, so restoring the mark also sets the same value on the
        // Question again.
        holder.markBox.setChecked(question.isMarked());
    }

    private void showMessage(String message) {

        if (messageSink != null)
            messageSink.onTextReady(message);
        else
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * setChecked(false) fires each other box's listener without a press, which only clears its
     * flag; doSave removes their stored choices explicitly.
     */
    private void uncheckOthers(QuestionViewHolder holder, Question question, int idx, boolean doSave) {
        for (int n = 0; n < holder.answerBoxes.length; n++) {
            if (n != idx) {
                holder.answerBoxes[n].setChecked(false);
                if (doSave)
                    settings.removeChosen(question.getSubject(), question.getChapter(), question.getId(), n);
            }
        }
    }

    private void initAllStates() {
        for (int i = 0; i < questions.size(); i++)
            loadState(questions.get(i));
    }

    /**
     * Favorite state is restored in every mode; stored choice indices are 0-based, as addChosen
     * writes them, and set the matching flags.
     */
    private void loadState(Question question) {
        question.setFavorite(settings.isSaved(question.getSubject(), question.getChapter(), question.getId()));

        // Saved choices are not restored in review mode without saved-sync, which matches their
        // not being saved there.
        if (reviewMode && !savedSync)
            return;

        ArrayList<Integer> answered = settings.getChosenIndices(question.getSubject(), question.getChapter(), question.getId());

        if (answered != null) {
            for (int v : answered)
                question.setFlag(v, true);
        }
    }


    /*----------Public Methods------------------- */

    public void clearSelections() {
        for (int i = 0; i < questions.size(); i++) {
            // Only the in-memory flags are cleared; choices stored in settings are left as they
            // are.
            questions.get(i).setFlags(null);
        }
        notifyDataSetChanged();
    }

    public void removeMarkedItems() {

        // Walks backwards so that a removal does not shift indexes still to be visited; with
        // marked items at 1 and 2, a forward walk would skip the one moved into slot 1.
        for (int k = questions.size() - 1; k >= 0; k--) {
            if (questions.get(k).isMarked())
                removeQuestion(questions.get(k), false);
        }

        // setMarkMode also notifies, so the list is redrawn once more right after.
        setMarkMode(false);
        notifyDataSetChanged();
    }


    public Question getQuestionAt(int index) {
        return questions.get(index);
    }

    public ArrayList getQuestions() {

        return questions;
    }

    public boolean isMarkMode() {
        return markMode;
    }

    @Override
    public long getItemId(int index) {
        // Uses the question's database ID as the item id.
        return questions.get(index).getId();
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int i) {

        Question question = questions.get(i);

        int position = question.getPosition();

        // A position of 0 falls back to the 1-based list position.
        holder.questionNumber.setText(String.valueOf(position != 0 ? position : i + 1));
        // bindAnswers must run first, because the next two calls and the loop below read the
        // answerBoxes array it creates.
        bindAnswers(holder, i);
        bindAnswerBoxes(holder, question);
        bindMarkBox(holder, question);

        //Mark selected questions for current entry
        for (int r = 0; r < holder.answerBoxes.length; r++)
            holder.answerBoxes[r].setChecked(question.isFlagged(r));

        holder.favoriteBox.setChecked(question.isFavorite());

        holder.itemView.setTag(questions.get(i));
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_item_layout, parent, false);
        QuestionViewHolder qv = new QuestionViewHolder(view);
        return qv;
    }

    public void removeQuestion(Question question, boolean refresh) {
        removeItem(question, refresh);
        // Besides dropping the question from the list, this also removes it from the stored
        // favorites.
        settings.removeSaved(question.getSubject(), question.getChapter(), question.getId());
    }

    public void setMarkMode(boolean markMode) {
        this.markMode = markMode;
        notifyDataSetChanged();
    }

    public void setMessageSink(StringCallback messageSink) {
        this.messageSink = messageSink;
    }

    public void applyAllAnswers() {

        for (int n = 0; n < questions.size(); n++) {

            for (int v : questions.get(n).getAnswerIds())
                questions.get(n).setFlag(v - 1, true);
            notifyDataSetChanged();
        }
    }
}
