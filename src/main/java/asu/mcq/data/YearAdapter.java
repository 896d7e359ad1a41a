/*
 * Shows one button per year label. Tapping a button opens SubjectsListActivity with the subjects
 * that AppPrefs returns for that year's index in the array.
 */
package asu.mcq.data;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import asu.mcq.AppPrefs;
import asu.mcq.R;
import asu.mcq.SubjectsListActivity;

public class YearAdapter extends RecyclerView.Adapter<YearAdapter.YearViewHolder> {

    String[] years;

    public YearAdapter(String[] years) {
        this.years = years;
    }

    @Override
    public int getItemCount() {
        return years.length;
    }

    @Override
    public void onBindViewHolder(final YearViewHolder holder, final int position) {

        holder.yearButton.setText(years[position]);
        holder.yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.itemView.getContext(), SubjectsListActivity.class);
                // position is the index into years captured at bind time; it picks the subjects
                // passed in the "subjects" extra.
                intent.putExtra("subjects", AppPrefs.getSubjectsForYear(position));
                holder.itemView.getContext().startActivity(intent);
            }
        });
        // The row's tag is the year label shown on its button.
        holder.itemView.setTag(years[position]);
    }

    @Override
    public YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.year_item, parent, false);
        YearViewHolder cardViewHolder = new YearViewHolder(view);
        return cardViewHolder;
    }

    /**
     * Holds the button found by its id in the year_item layout, so binding does not look it up
     * again.
     */
    public static class YearViewHolder extends RecyclerView.ViewHolder {

        Button yearButton;

        YearViewHolder(View itemView) {
            super(itemView);

            yearButton = itemView.findViewById(R.id.button);
        }
    }
}
