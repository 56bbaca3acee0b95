/*
 * Builds recommended-user cards from a UserArrayList that it shares with every holder it creates.
 * Holders mutate that list on follow and ignore, and this adapter's count and bindings read the
 * list afresh. Binding fills the avatar, the name and the follow label, and shows or hides the
 * verified icon, the verification reason and the signature. Visibility is set on each path, so
 * recycled cards are reset.
 */
package cn.quabevex.app.fsmain.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quabevex.app.R;
import cn.quabevex.app.entity.User;
import cn.quabevex.app.entity.UserArrayList;

public class RecommendedUserAdapter extends RecyclerView.Adapter<RecommendedUserViewHolder> {

    private UserArrayList mUsers;
    private LayoutInflater mInflater;
    private Context mContext;
    public RecommendedUserAdapter(Context context, UserArrayList users) {
        mContext =context;
        mUsers = users;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecommendedUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView cardView = (CardView) mInflater.inflate(R.layout.explore_recommended_user_item, parent, false);
        // The holder gets this adapter and the same list, so the ignore button can remove a user
        // and notify the adapter directly.
        return new RecommendedUserViewHolder(cardView,mContext,this,mUsers);
    }

    @Override
    public void onBindViewHolder(RecommendedUserViewHolder holder, int position) {
        User user = mUsers.get(position);
        // The HD avatar URL is parsed into a Uri for the Drawee view, which loads the image
        // itself.
        Uri imageUri = Uri.parse(user.getAvatar_hd());
        holder.userAvatar.setImageURI(imageUri);
        holder.userScreenName.setText(user.getScreen_name());
        // A recycled holder may show another user's follow label.
        holder.btnFollow.setText(user.isFollowing() ? "已关注" : mContext.getString(R.string.follow));
        if(user.isVerified()){
            holder.verify_icon.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
            // between verified and unverified users.
            holder.verify_icon.setVisibility(View.INVISIBLE);
        }
        String verifiedReason = user.getVerified_reason();
        if(verifiedReason.isEmpty()){
            holder.verify_reason.setVisibility(View.GONE);
        }else {
            SpannableString spannableString  = new SpannableString("认证原因 ：" + verifiedReason);
            ForegroundColorSpan foregroundColorSpan_verified  = new ForegroundColorSpan(mContext.getResources().getColor(R.color.identification_text_color));
            // Span 0 to 4 colours only the four-character label. The space and colon after it keep
            // the default colour.
            spannableString.setSpan(foregroundColorSpan_verified,0,4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.verify_reason.setText(spannableString);
            holder.verify_reason.setVisibility(View.VISIBLE);
        }
        String userDescription = user.getDescription();
        if(userDescription.isEmpty()){
            holder.userDescription.setVisibility(View.GONE);
        }else {
            SpannableString spannableString  = new SpannableString("个性签名 :" + userDescription);
            ForegroundColorSpan foregroundColorSpan_description  = new ForegroundColorSpan(mContext.getResources().getColor(R.color.identification_text_color));
            // Same colouring as the verification label: indices 0 to 3 hold the four label
            // characters before " :".
            spannableString.setSpan(foregroundColorSpan_description,0,4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.userDescription.setText(spannableString);
            holder.userDescription.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Read from the shared list, so a removal made by a holder is reflected here before
        // notifyItemRemoved is handled.
        return mUsers.size();
    }
}
