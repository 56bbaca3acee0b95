/*
 * Holds one recommended-user card's views and handles its follow and ignore buttons. It keeps the
 * adapter's own user list and the adapter itself. Clicks use the holder's current adapter position
 * to find the user: follow marks that user and relabels the button, while ignore removes the user
 * from the shared list and then notifies the adapter.
 */
package cn.quabevex.app.fsmain.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quabevex.app.R;
import cn.quabevex.app.entity.User;
import cn.quabevex.app.entity.UserArrayList;
import cn.quabevex.app.utils.Util;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

class RecommendedUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    SimpleDraweeView userAvatar;
    TextView userScreenName;
    ImageView verify_icon;
    TextView verify_reason;
    TextView userDescription;
    Button btnFollow;
    /**
     * This is the adapter's list object, so changes made here are seen by onBindViewHolder and
     * getItemCount.
     */
    private ArrayList<User> mUsers;
    private RecommendedUserAdapter mAdapter;
    private Context mContext;

    RecommendedUserViewHolder(View itemView,Context context, RecommendedUserAdapter recommendedUserAdapter,UserArrayList users) {
        super(itemView);
        mUsers = users;
        mAdapter = recommendedUserAdapter;
        mContext =context;
        userAvatar = (SimpleDraweeView) itemView.findViewById(R.id.interest_user_avatar);
        userScreenName = (TextView) itemView.findViewById(R.id.interest_user_name);
        verify_icon = (ImageView) itemView.findViewById(R.id.interest_user_ver_icon);
        verify_reason = (TextView) itemView.findViewById(R.id.verify_reason);
        userDescription = (TextView) itemView.findViewById(R.id.user_description);
        btnFollow= (Button) itemView.findViewById(R.id.btn_follow);
        btnFollow.setOnClickListener(this);
        Button btnIgnore = (Button) itemView.findViewById(R.id.btn_ignore);
        // Both buttons share this listener, and onClick tells them apart by view id. The ignore
        // button only needs the listener, so it is not kept as a field.
        btnIgnore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A card already being removed has no position, and no user to act on.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        switch (v.getId()){
            case R.id.btn_follow:
                // Following only shows a toast, marks the user and relabels this button.
                Util.showToast(mContext,"关注该用户",Toast.LENGTH_LONG);
                // Setting the flag lets a later rebind of this position show "已关注" through the
                // adapter.
                mUsers.get(getAdapterPosition()).setFollowing(true);
                ((TextView)v).setText("已关注");
                break;
            case R.id.btn_ignore:
                // The list shrinks before the adapter is notified, so the item count already
                // excludes the removed user when the RecyclerView asks. The position is read
                // before notifying and is still unchanged at that point.
                mUsers.remove(getAdapterPosition());
                mAdapter.notifyItemRemoved(getAdapterPosition());
                break;
        }
    }
}
