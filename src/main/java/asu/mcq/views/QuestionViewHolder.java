/*
 * Keeps references to the views inside one question item, found once by id when the holder is
 * built, so later binding reuses them without searching again.
 */
package asu.mcq.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asu.mcq.R;

public class QuestionViewHolder extends RecyclerView.ViewHolder {
    public TextView questionText;
    public TextView questionNumber;
    public TextView subjectChapter;
    public ImageButton helpButton;
    public ImageButton deleteButton;
    public CheckBox favoriteBox;
    public CheckBox markBox;
    public LinearLayout answersGroup;
    public CheckBox answerBoxes[];


    /**
     * Holds the views of one question item.
     */

    public QuestionViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * findViewById returns null for any id that is not in itemView's hierarchy, which leaves that
     * field null.
     */
    private void bindViews(View itemView) {
        questionText = itemView.findViewById(R.id.question);
        questionNumber = itemView.findViewById(R.id.q_no);
        subjectChapter = itemView.findViewById(R.id.subject_chapter);
        helpButton = itemView.findViewById(R.id.help);
        deleteButton = itemView.findViewById(R.id.delete);
        // The mark box is bound to the save id and the favorite box to the check_q id, so the
        // layout ids and the field names do not match one for one.
        markBox = itemView.findViewById(R.id.save);
        favoriteBox = itemView.findViewById(R.id.check_q);
        answersGroup = itemView.findViewById(R.id.answers_group);
    }
}
