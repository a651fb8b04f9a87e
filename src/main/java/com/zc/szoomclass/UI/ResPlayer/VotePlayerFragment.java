/*
 * Shows a vote attachment as an icon, a label and an open button, reusing the office attachment
 * layout with a vote image and vote text. setVoteInfo stores the vote and resource id, and the
 * button passes them to VoteDetailActivity under the extras "VOTE" and "RESID".
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zc.szoomclass.DataManager.DataModel.VoteInfo;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Vote.VoteDetailActivity;

public class VotePlayerFragment extends Fragment{

    public ImageView typeImageView;
    public TextView tvVote;
    public Button openBtn;

    public VoteInfo voteModel;
    public String resourceId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_office, container, false);
        typeImageView = (ImageView) view.findViewById(R.id.office_player_type_imageview);
        tvVote = (TextView) view.findViewById(R.id.office_player_prompt_textview);
        openBtn = (Button) view.findViewById(R.id.office_player_open_btn);

        typeImageView.setImageResource(R.mipmap.attach_vote);
        tvVote.setText("投票");
        openBtn.setText("打开");

        // The fields are read when the button is clicked, so setVoteInfo may run before or after
        // the view is created. The null check skips the launch once the fragment is detached.
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null){
                    Intent intent = new Intent();
                    getActivity();
                    intent.setClass(getActivity(), VoteDetailActivity.class);
                    intent.putExtra("VOTE", voteModel);
                    intent.putExtra("RESID", resourceId);

                    startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * VoteInfo must be Serializable or Parcelable for the putExtra call above to compile.
     */
    public void setVoteInfo(VoteInfo voteInfo, String resId){
        voteModel = voteInfo;
        resourceId = resId;
    }
}
