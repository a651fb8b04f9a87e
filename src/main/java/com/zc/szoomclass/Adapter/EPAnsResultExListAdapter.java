/*
 * Shows one numbered cell per exercise of an exam paper, colours each cell's outline by how the
 * matching answer was judged, and gives each cell an analysis button. The row count comes from
 * ePaper.exerciseList. On each bind, eAnsList is searched for the answer whose exerciseGid equals
 * the exercise's gid. The analysis button carries the Exercise as its tag. Its click handler, set
 * once per holder, turns that tag back into a position and passes both to the listener from
 * setOnEPAnsResultExListItemClickListener.
 */
package com.zc.szoomclass.Adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.DataManager.DataModel.EAnswer;
import com.zc.szoomclass.DataManager.DataModel.ExamPaper;
import com.zc.szoomclass.DataManager.DataModel.Exercise;
import com.zc.szoomclass.Enum.EExerAnsStatus;
import com.zc.szoomclass.Enum.EExerciseType;
import com.zc.szoomclass.R;

import java.util.List;

public class EPAnsResultExListAdapter extends RecyclerView.Adapter<EPAnsResultExListAdapter.ViewHolder> {

    private ExamPaper ePaper;
    private List<EAnswer> eAnsList;
    private Context context;
    private OnEPAnsResultExListItemClickListener listener = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView indexTextView;
        public Button analysisBtn;

        public ViewHolder(View view){
            super(view);
            this.indexTextView = (TextView)view.findViewById(R.id.ep_ans_result_ex_item_index);
            this.analysisBtn = (Button)view.findViewById(R.id.ep_ans_result_ex_item_analysis_btn);
        }
    }

    public EPAnsResultExListAdapter(Context context, ExamPaper ePaper, List<EAnswer> eAnsList){
        this.context = context;
        this.ePaper = ePaper;
        this.eAnsList = eAnsList;
    }

    @Override
    public int getItemCount() {
        return this.ePaper.exerciseList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ep_ans_result_ex_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The handler goes on the button, not the row, so only taps on the analysis button reach
        // the listener.
        holder.analysisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The exercise comes from the button's tag, set during binding, because
                    // holders are reused for different positions; position stays -1 when no tag
                    // has been set.
                    Exercise exercise = (Exercise)v.getTag();
                    int position = -1;
                    if (exercise != null) {
                        // indexOf returns the first equal exercise, so with duplicates the
                        // reported position is the earliest one.
                        position = ePaper.exerciseList.indexOf(exercise);
                    }
                    listener.onAnalysisBtnClick(v, position, exercise);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Exercise exercise = this.ePaper.exerciseList.get(position);
        holder.itemView.setTag(exercise);
        holder.analysisBtn.setTag(exercise);

        // Displayed numbers are 1-based, so position 0 shows "1".
        holder.indexTextView.setText(String.valueOf(position + 1));
        EAnswer targetEAns = null;
        // Linear search on every bind that takes the first answer with a matching gid; an exercise
        // with no answer leaves targetEAns null.
        for (EAnswer eAns : eAnsList){
            if (eAns.exerciseGid.equals(exercise.gid)){
                targetEAns = eAns;
                break;
            }
        }

        // A width of 20dp is converted to pixels for the current screen density.
        int strokeWidth = KMDisplayUtil.dp2px(this.context, 20.0F);
        // The background must be a GradientDrawable or this cast throws. mutate gives this view
        // its own drawable state, so setting the stroke colour does not change other views that
        // share the same background resource.
        GradientDrawable drawable = (GradientDrawable)holder.indexTextView.getBackground().mutate();
        // The default colour is used for unanswered exercises and for any status the switch does
        // not handle.
        int colorId = R.color.colorEAnsNone;
        if (targetEAns != null) {
            EExerAnsStatus status =  targetEAns.ansStatusWithExercise(exercise);
            switch (status) {
                case Right:
                    // A right answer uses a separate colour for essay exercises and the general
                    // right colour for every other type.
                    colorId = exercise.type == EExerciseType.Essay ? R.color.colorEAnsEssayRight : R.color.colorEAnsRight;
                    break;
                case HalfWrong:
                   colorId = R.color.colorEAnsHalfWrong;
                    break;
                case Wrong:
                   colorId = R.color.colorEAnsWrong;
                    break;
            }
            // Both branches apply the stroke, so every rebind replaces the colour a recycled cell
            // carried.
            drawable.setStroke(strokeWidth, this.context.getResources().getColor(colorId));
        }else {
            drawable.setStroke(strokeWidth, this.context.getResources().getColor(colorId));
        }

    }


    public void setOnEPAnsResultExListItemClickListener(OnEPAnsResultExListItemClickListener listener) {
        this.listener = listener;
    }

    public static interface OnEPAnsResultExListItemClickListener {
        public void onAnalysisBtnClick(View view, int position, Exercise exercise);
    }

}
