/*
 * RecyclerView view holder for one feed row. The constructor looks up the child views by id and
 * registers this holder as the click listener on the avatar, the user name and the right-hand
 * source label. onClick switches on the clicked view's id and shows a short toast; for the source
 * label, the toast shows the string stored in that view's tag.
 */
package cn.quabevex.app.fsmain;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.quabevex.app.R;
import cn.quabevex.app.utils.Util;
import cn.quabevex.app.widget.QuabeVexImageGroup;

import com.facebook.drawee.view.SimpleDraweeView;

class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context context;

    TextView userName;
    SimpleDraweeView avatar;
    TextView postTime;
    TextView postFromLeft;
    TextView postFromRight;
    TextView contentWeiboText;
    QuabeVexImageGroup contentWeiboImage;

    ListItemViewHolder(View itemView, Context context) {
        super(itemView);
        // The context is kept only as the target for toasts in onClick.
        this.context = context;

        avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_avatar);
        avatar.setOnClickListener(this);

        userName = (TextView) itemView.findViewById(R.id.user_screen_name);
        userName.setOnClickListener(this);

        postTime = (TextView) itemView.findViewById(R.id.post_time);
        postFromLeft = (TextView) itemView.findViewById(R.id.post_from_left);
        postFromRight = (TextView) itemView.findViewById(R.id.post_from_right);
        postFromRight.setOnClickListener(this);

        contentWeiboText = (TextView) itemView.findViewById(R.id.content_weibo_text);

        contentWeiboImage = (QuabeVexImageGroup) itemView.findViewById(R.id.content_weibo_image);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weibo_content_view:
                Util.showToast(context, "打开微博详情", Toast.LENGTH_SHORT);
                break;
            case R.id.iv_user_avatar:
                Util.showToast(context, "user avatar", Toast.LENGTH_SHORT);
                break;
            case R.id.user_screen_name:
                Util.showToast(context, "user name", Toast.LENGTH_SHORT);
                break;
            case R.id.post_from_right:
                // The tag is cast to String, so whatever binds this holder must store a String
                // there; any other type throws ClassCastException.
                String sourceHref = (String) v.getTag();
                Util.showToast(context, sourceHref, Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }

    }
}
